/*
 * Serializable bean for one school entry. Every field, including the two pinyin strings, is set
 * and read through plain accessors with no conversion.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 城市下学校vo
 */

public class School4City implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both pinyin fields are stored as given, and nothing here derives them from Mingcheng, so
	 * they stay null until they are set explicitly.
	 */
	private String allPinyin;
	private String firstPinyin;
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

	private String Biaoshi;
	
	private String Mingcheng;
	
	private String Dizhi;
	
	private String Leixing;

	public String getBiaoshi() {
		return Biaoshi;
	}

	public void setBiaoshi(String biaoshi) {
		Biaoshi = biaoshi;
	}

	public String getMingcheng() {
		return Mingcheng;
	}

	public void setMingcheng(String mingcheng) {
		Mingcheng = mingcheng;
	}

	public String getDizhi() {
		return Dizhi;
	}

	public void setDizhi(String dizhi) {
		Dizhi = dizhi;
	}

	public String getLeixing() {
		return Leixing;
	}

	public void setLeixing(String leixing) {
		Leixing = leixing;
	}

	
}
