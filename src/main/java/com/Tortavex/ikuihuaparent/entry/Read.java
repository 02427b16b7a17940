/*
 * One person in a read or completion list. Fields can be set one at a time, so code can assemble a
 * row itself as well as receive one.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 阅读/完成情况中的一个人。
 */
public class Read implements Serializable {

	private static final long serialVersionUID = 1L;
	private String UserID;
	private String TrueName;
	private String URL;
	private String WorkID;
	/**
	 * A String, so the caller decides which values mean done.
	 */
	private String Status;

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public void setWorkID(String workID) {
		WorkID = workID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
