/*
 * Represents a teacher or user entry in a selectable list, with a name, types, a class id, check
 * and class flags and a URL. User_ID carries the xUtils @Id annotation, which makes it the primary
 * key when the bean is stored through that library. Identity rests on User_ID alone: equals and
 * hashCode both use it, so entries can be found in hashed collections.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class TeacherVO implements Serializable {
	@Id
	private String User_ID;
	private String URL;
	private String Type;
	private String TrueName;
	private String classid;
	private String UserType;
	private boolean isCheck = false;
	private String UserName;
	private boolean isClass;
	
	/**
	 * The accessors for isClass are isClass and setClass, so bean tools see a property named
	 * class.
	 */
	public boolean isClass() {
		return isClass;
	}
	public void setClass(boolean isClass) {
		this.isClass = isClass;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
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
	/**
	 * Two entries are equal when their User_IDs match, whatever their names or check state, so a
	 * HashSet keeps only one entry per User_ID.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null	|| (!(o instanceof TeacherVO)))
			return false;
		if (this == o)
			return true;
		if (User_ID.equals(((TeacherVO) o)
				.getUser_ID())) {
			return true;
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Uses the same single field as equals; a null User_ID hashes to 0, so this method does
		// not throw for it.
		return User_ID == null ? 0 : User_ID.hashCode();
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	

}
