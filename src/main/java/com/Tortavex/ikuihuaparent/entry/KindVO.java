/*
 * Serializable holder for one kind record with its ID, name, description, status, order, parent
 * and creator details; every field is a String, and every accessor just assigns or returns it.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class KindVO implements Serializable {

	private String KindID;
	private String KindName;
	private String KindDesc;
	private String KindStatus;
	private String ClassKindID;
	/**
	 * KindOrder is text, so sorting on it as a String is lexicographic unless it is parsed first;
	 * "10" then comes before "9".
	 */
	private String KindOrder;
	/**
	 * ParentID is a plain string; nothing here resolves it or checks it against any KindID.
	 */
	private String ParentID;
	private String CreateUser;
	private String CreateDate;

	public String getKindID() {
		return KindID;
	}

	public void setKindID(String kindID) {
		KindID = kindID;
	}

	public String getKindName() {
		return KindName;
	}

	public void setKindName(String kindName) {
		KindName = kindName;
	}

	public String getKindDesc() {
		return KindDesc;
	}

	public void setKindDesc(String kindDesc) {
		KindDesc = kindDesc;
	}

	public String getKindStatus() {
		return KindStatus;
	}

	public void setKindStatus(String kindStatus) {
		KindStatus = kindStatus;
	}

	public String getClassKindID() {
		return ClassKindID;
	}

	public void setClassKindID(String classKindID) {
		ClassKindID = classKindID;
	}

	public String getKindOrder() {
		return KindOrder;
	}

	public void setKindOrder(String kindOrder) {
		KindOrder = kindOrder;
	}

	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

}
