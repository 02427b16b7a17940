/*
 * Serializable bean for one detail record, with each field stored and returned unchanged through
 * its getter and setter.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class OutDetailVo implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable while this value is kept and the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int ID;
	private String Shiyou;
	private String Daike;
	/**
	 * Time values here are plain text as set; nothing in the class parses or compares them.
	 */
	private String Waichutime;
	private String FanxiaoTime;
	/**
	 * Zhuangtai is a primitive int, so it reads as 0 when never set.
	 */
	private int Zhuangtai;
	private String WDatetime;
	private String FDatetime;
	/**
	 * UserID is text here, while OutVo keeps it as a long.
	 */
	private String UserID;

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getShiyou() {
		return Shiyou;
	}
	public void setShiyou(String shiyou) {
		Shiyou = shiyou;
	}
	public String getDaike() {
		return Daike;
	}
	public void setDaike(String daike) {
		Daike = daike;
	}
	public String getWaichutime() {
		return Waichutime;
	}
	public void setWaichutime(String waichutime) {
		Waichutime = waichutime;
	}
	public String getFanxiaoTime() {
		return FanxiaoTime;
	}
	public void setFanxiaoTime(String fanxiaoTime) {
		FanxiaoTime = fanxiaoTime;
	}
	public int getZhuangtai() {
		return Zhuangtai;
	}
	public void setZhuangtai(int zhuangtai) {
		Zhuangtai = zhuangtai;
	}
	public String getWDatetime() {
		return WDatetime;
	}
	public void setWDatetime(String wDatetime) {
		WDatetime = wDatetime;
	}
	public String getFDatetime() {
		return FDatetime;
	}
	public void setFDatetime(String fDatetime) {
		FDatetime = fDatetime;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}

}
