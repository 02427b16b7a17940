/*
 * A school entry from a search result, with settable ID, name and phone plus pinyin and sort
 * fields that local code fills for ordering and quick search.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 学校（SearchSchools 的一项），拼音和排序字母由本地填入。
 */
public class SchoolVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String SchoolID;
	private String SchoolName;
	private String PhoneNumber;
	/**
	 * Not part of the server item, so these remain null until local code assigns them.
	 */
	private String allPinyin;
	private String firstPinyin;
	private String sortLetters;

	public String getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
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
