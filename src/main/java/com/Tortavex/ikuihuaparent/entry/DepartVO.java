/*
 * Serializable holder for a named group keyed by Class_ID; it carries a list of TeacherVO members
 * and a selection flag, and its accessors only store and return values.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class DepartVO implements Serializable {

	private String Class_ID;
	private String Name;
	private String UserType;
	private String User_ID;
	private List<TeacherVO> DepartUserInfo;
	private boolean isCheck=false;
	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public List<TeacherVO> getDepartUserInfo() {
		return DepartUserInfo;
	}

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getDepartUserInfo.
	 */
	public void setDepartUserInfo(List<TeacherVO> departUserInfo) {
		DepartUserInfo = departUserInfo;
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * The flag starts false, and isCheck/setCheck follow the usual boolean bean naming.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
