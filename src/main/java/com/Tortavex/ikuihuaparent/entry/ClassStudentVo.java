/*
 * A student row from the class list. Server fields and the locally computed pinyin and sort fields
 * sit side by side, so a sorter can fill the latter after parsing without a second type.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 班级学生（GetKCStudentList 的一项），拼音和排序字母由本地填入。
 */
public class ClassStudentVo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * SID is the student identifier as a string and is the value used to look up related data.
	 */
	private String SID;
	private String SName;
	/**
	 * Phone and PhoneNumber are separate fields, each with its own accessor pair, and neither is
	 * derived from the other here.
	 */
	private String Phone;
	private String PhoneNumber;
	private String URL;
	/**
	 * These stay null until local code sets them, because they are not part of the server item.
	 */
	private String allPinyin;
	private String firstPinyin;
	/**
	 * Set through setSortLetters alongside the pinyin fields.
	 */
	private String sortLetters;

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getSName() {
		return SName;
	}

	public void setSName(String sName) {
		SName = sName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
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
