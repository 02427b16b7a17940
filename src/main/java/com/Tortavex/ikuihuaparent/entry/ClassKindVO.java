/*
 * Serializable bag of string fields for one class category: IDs, name, status, order, module,
 * type, creator, date and user. Each field is read and written through plain accessors with no
 * checks.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and any added
 * or removed member changes it.
 */
public class ClassKindVO implements Serializable {

	/**
	 * 班级分类对象
	 */
	private String ClassKindID;
	private String ClassKindName;
	private String KindStatus;
	/**
	 * Class_id here differs in case from Class_ID in ClassVO and CFVO; its accessors are
	 * getClass_id and setClass_id.
	 */
	private String Class_id;
	/**
	 * ClassOrder is text, so ordering by it compares characters: "10" sorts before "9" unless it
	 * is parsed to a number first.
	 */
	private String ClassOrder;
	private String ModuleID;
	private String KindType;
	private String CreateUser;
	private String CreateDate;
	private String KindUser;

	public String getClassKindID() {
		return ClassKindID;
	}

	public void setClassKindID(String classKindID) {
		ClassKindID = classKindID;
	}

	public String getClassKindName() {
		return ClassKindName;
	}

	public void setClassKindName(String classKindName) {
		ClassKindName = classKindName;
	}

	public String getKindStatus() {
		return KindStatus;
	}

	public void setKindStatus(String kindStatus) {
		KindStatus = kindStatus;
	}

	public String getClass_id() {
		return Class_id;
	}

	public void setClass_id(String class_id) {
		Class_id = class_id;
	}

	public String getClassOrder() {
		return ClassOrder;
	}

	public void setClassOrder(String classOrder) {
		ClassOrder = classOrder;
	}

	public String getModuleID() {
		return ModuleID;
	}

	public void setModuleID(String moduleID) {
		ModuleID = moduleID;
	}

	public String getKindType() {
		return KindType;
	}

	public void setKindType(String kindType) {
		KindType = kindType;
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

	public String getKindUser() {
		return KindUser;
	}

	public void setKindUser(String kindUser) {
		KindUser = kindUser;
	}

}
