/*
 * Serializable holder for one entry with a work ID, a class name and class ID, two date or time
 * strings and a sign flag; every field is text, and the accessors do no checks.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class HomewokVO implements Serializable {

	private String WorkMain_ID;
	private String ClassName;
	/**
	 * PublishTimeLog and PublicDate are separate strings, and neither is derived from the other
	 * here.
	 */
	private String PublishTimeLog;
	private String Class_ID;
	private String PublicDate;
	/**
	 * IsSign is text, so callers must test it by comparing strings rather than as a boolean.
	 */
	private String IsSign;

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}

	public String getPublicDate() {
		return PublicDate;
	}

	public void setPublicDate(String publicDate) {
		PublicDate = publicDate;
	}

	public String getPublishTimeLog() {
		return PublishTimeLog;
	}

	public void setPublishTimeLog(String publishTimeLog) {
		PublishTimeLog = publishTimeLog;
	}

	public String getWorkMain_ID() {
		return WorkMain_ID;
	}

	public void setWorkMain_ID(String workMain_ID) {
		WorkMain_ID = workMain_ID;
	}

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

}
