/*
 * Serializable bean holding the summary fields of one record, each stored and returned as given
 * with no validation. Numeric fields are primitives that read 0 until set, while time values are
 * kept as text.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class OutVo implements Serializable{
	/**
	 * Uses the same fixed value of 1L as OutDetailVo and RepairVo, which keeps serialized forms
	 * compatible while it stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int ID;
	private String Biaoti; //主题
	private String Xingming; //申请人
	private String Kaishitime;
	private String Fanxiaotime;
	private String OutDate;
	private String daike;
	private int Zhuangtai;
	/**
	 * A long here, unlike OutDetailVo where UserID is a String, so moving an id between the two
	 * needs a conversion.
	 */
	private long UserID;
	private String SDatetime;
	private int TimeType;
	private int Isfanxiao;
	private String PicUrl;
	private int Pos;
	
	/**
	 * A primitive int, separate from the text time fields; nothing here links them.
	 */
	private int time;
	
	
	
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public int getPos() {
		return Pos;
	}
	public void setPos(int pos) {
		Pos = pos;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getBiaoti() {
		return Biaoti;
	}
	public void setBiaoti(String biaoti) {
		Biaoti = biaoti;
	}
	public String getXingming() {
		return Xingming;
	}
	public void setXingming(String xingming) {
		Xingming = xingming;
	}
	public String getKaishitime() {
		return Kaishitime;
	}
	public void setKaishitime(String kaishitime) {
		Kaishitime = kaishitime;
	}
	public String getFanxiaotime() {
		return Fanxiaotime;
	}
	public void setFanxiaotime(String fanxiaotime) {
		Fanxiaotime = fanxiaotime;
	}
	/**
	 * The accessors are spelled ZhuangTai while the field is Zhuangtai. Under JavaBeans naming the
	 * property is therefore zhuangTai, and tools that bind by accessor names use that spelling.
	 */
	public int getZhuangTai() {
		return Zhuangtai;
	}
	public void setZhuangTai(int zhuangTai) {
		this.Zhuangtai = zhuangTai;
	}
	public long getUserID() {
		return UserID;
	}
	public void setUserID(long userID) {
		UserID = userID;
	}
	public String getSDatetime() {
		return SDatetime;
	}
	public void setSDatetime(String sDatetime) {
		SDatetime = sDatetime;
	}
	public int getIsfanxiao() {
		return Isfanxiao;
	}
	public void setIsfanxiao(int isfanxiao) {
		Isfanxiao = isfanxiao;
	}
	public String getDaike() {
		return daike;
	}
	public void setDaike(String daike) {
		this.daike = daike;
	}

	public String getOutDate() {
		return OutDate;
	}

	public void setOutDate(String outDate) {
		OutDate = outDate;
	}

	public int getTimeType() {
		return TimeType;
	}

	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
}
