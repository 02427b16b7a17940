/*
 * Holds a compact user record of eight String fields, covering user, type, class and SID
 * identifiers, a URL, two names and an initialize flag, with direct getters and setters. Nothing
 * is validated or converted; a getter returns exactly what was last set, or null.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class UserVO  implements Serializable{
	/**
	 * The explicit value 1L pins the serialization version instead of letting the JVM compute one
	 * from the class shape; altering it breaks reading older serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	private String UserID;
	private String UserType;
	private String ClassID;
	private String SID;
	private String URL;
	private String TrueName;
	private String UserName;
	private String IsInitialize;
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getClassID() {
		return ClassID;
	}
	public void setClassID(String classID) {
		ClassID = classID;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getIsInitialize() {
		return IsInitialize;
	}
	public void setIsInitialize(String isInitialize) {
		IsInitialize = isInitialize;
	}
}
