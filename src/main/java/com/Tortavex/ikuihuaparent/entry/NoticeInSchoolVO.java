/*
 * Serializable summary of one in-school notice: its identity, title, author, timing, status and
 * read counters. Each value sits in a private field behind a plain getter and setter. It is the
 * base class of NoticeInSchoolDetailVO, which adds the full content and attached lists. Ints
 * default to 0 and strings to null until set.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class NoticeInSchoolVO implements Serializable{
	private static final long serialVersionUID = 1L;
	private int ID;
	private String PubicDate;
	private String Xingming;
	private int Zhuangtai;
	private int TimeType;
	/**
	 * Lower-case rowid is its own field, separate from ID; setting one does not affect the other.
	 */
	private int rowid;
	/**
	 * Departname here and DepartName below differ only in letter case and are separate fields.
	 * getDepartname and getDepartName each return their own, so a value set through one accessor
	 * pair is not seen through the other.
	 */
	private String Departname;
	private String Shijian;
	private String Biaoti;
	private String PicUrl;
	
	private int NoReadNum;      //未读人数
	private int IsReadNum;      //已读人数
	private int ReplayNum;      //评论数
	private int ReaderNum;      //阅读量
	
	private String DepartName;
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
	public String getPubicDate() {
		return PubicDate;
	}
	public void setPubicDate(String pubicDate) {
		PubicDate = pubicDate;
	}
	public int getZhuangtai() {
		return Zhuangtai;
	}
	public void setZhuangtai(int zhuangtai) {
		Zhuangtai = zhuangtai;
	}
	public String getDepartname() {
		return Departname;
	}
	public void setDepartname(String departname) {
		Departname = departname;
	}
	public String getShijian() {
		return Shijian;
	}
	public void setShijian(String shijian) {
		Shijian = shijian;
	}
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	public int getNoReadNum() {
		return NoReadNum;
	}
	public void setNoReadNum(int noReadNum) {
		NoReadNum = noReadNum;
	}
	public int getIsReadNum() {
		return IsReadNum;
	}
	public void setIsReadNum(int isReadNum) {
		IsReadNum = isReadNum;
	}
	public int getReplayNum() {
		return ReplayNum;
	}
	public void setReplayNum(int replayNum) {
		ReplayNum = replayNum;
	}
	public int getReaderNum() {
		return ReaderNum;
	}
	public void setReaderNum(int readerNum) {
		ReaderNum = readerNum;
	}
	public String getDepartName() {
		return DepartName;
	}
	public void setDepartName(String departName) {
		DepartName = departName;
	}
	public int getRowid() {
		return rowid;
	}
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	/**
	 * Declared among the methods but still an ordinary instance field like the rest; its int value
	 * defaults to 0 until setTime runs.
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

}
