/*
 * Serializable data holder for one comment record; its getters and setters only read and write
 * fields, with no checks or conversion, so whatever a caller stores, including null, is returned
 * unchanged.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class CommentVO implements Serializable {

	/**
	 * The two IDs are primitive longs, so an object whose ID was never set reports 0 rather than
	 * null.
	 */
	private long CommentID;
	private long CF_ID;
	private String AddUser;
	private String UserType;
	private String User_ID;
	private String URL;
	private String CommentContent;
	/**
	 * The time is kept as text and never parsed here, so comparing two AddTime values compares
	 * strings.
	 */
	private String AddTime;
	private String TrueName;
	/**
	 * CanBeDel is a String while IsDel below is an int that defaults to 0, so callers must read
	 * each flag in its own type.
	 */
	private String CanBeDel;
	private int IsDel;

	public int getIsDel() {
		return IsDel;
	}

	public long getCF_ID() {
		return CF_ID;
	}

	public long getCommentID() {
		return CommentID;
	}

	public void setIsDel(int IsDel) {
		this.IsDel = IsDel;
	}

	public void setCommentID(long commentID) {
		CommentID = commentID;
	}

	public String getAddUser() {
		return AddUser;
	}

	public void setAddUser(String addUser) {
		AddUser = addUser;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getCanBeDel() {
		return CanBeDel;
	}

	public void setCanBeDel(String canBeDel) {
		CanBeDel = canBeDel;
	}

}
