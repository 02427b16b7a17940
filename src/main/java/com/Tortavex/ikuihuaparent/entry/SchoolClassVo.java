/*
 * A class or grade entry for a school. Server fields and locally computed pinyin and sort fields
 * live together so the list can be sorted and indexed after parsing.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 学校班级（GetKCClassList 的一项），ClassType "0" 为年级标题。拼音和排序字母由本地填入。
 */
public class SchoolClassVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ClassID;
	private String ClassName;
	/**
	 * Compared as the string "0" to tell grade header rows from class rows, which lets one list
	 * mix both.
	 */
	private String ClassType;
	private String PhoneNumber;
	/**
	 * Null until set locally, and used for sorting and searching by pinyin.
	 */
	private String allPinyin;
	private String firstPinyin;
	private String sortLetters;

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getClassType() {
		return ClassType;
	}

	public void setClassType(String classType) {
		ClassType = classType;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getAllPinyin() {
		return allPinyin;
	}

	public void setAllPinyin(String allPinyin) {
		this.allPinyin = allPinyin;
	}

	public String getFirstPinyin() {
		return firstPinyin;
	}

	public void setFirstPinyin(String firstPinyin) {
		this.firstPinyin = firstPinyin;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
