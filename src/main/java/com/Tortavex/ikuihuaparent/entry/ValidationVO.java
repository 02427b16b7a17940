/*
 * Represents one request record tying a user (User_ID, TrueName, URL) to a class (Class_ID,
 * ClassName), with Request text and the ID, name and time of an inviting user. All ten fields are
 * Strings with direct accessors and no logic, so values pass through unchanged and unset ones are
 * null.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class ValidationVO implements Serializable{
	private static final long serialVersionUID = 8439736111067941697L;
	
	private String CUSRID ;
	private String Class_ID ;
	private String ClassName ;
	private String User_ID ;
	private String TrueName ;
	private String URL;
	private String Request ;
	/**
	 * InviteUserID, InviteUserName and InviteTime are stored independently; nothing here checks
	 * that an ID and a name belong together, and InviteTime is plain text with no date parsing.
	 */
	private String InviteUserID;
	private String InviteUserName;
	private String InviteTime;
	
	
	public String getCUSRID() {
		return CUSRID;
	}
	public void setCUSRID(String cUSRID) {
		CUSRID = cUSRID;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getInviteTime() {
		return InviteTime;
	}
	public void setInviteTime(String inviteTime) {
		InviteTime = inviteTime;
	}
	public String getInviteUserID() {
		return InviteUserID;
	}
	public void setInviteUserID(String inviteUserID) {
		InviteUserID = inviteUserID;
	}
	public String getInviteUserName() {
		return InviteUserName;
	}
	public void setInviteUserName(String inviteUserName) {
		InviteUserName = inviteUserName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getRequest() {
		return Request;
	}
	public void setRequest(String request) {
		Request = request;
	}

}
