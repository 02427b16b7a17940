/*
 * Serializable bean for the summary of one record, and the parent of RepairDetailVo, which adds
 * detail fields on top. Every accessor stores or returns its field unchanged. Numeric fields are
 * primitives that read 0 until set, and dates and times are text.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class RepairVo implements Serializable{
	/**
	 * Fixed at 1L, so serialized forms stay compatible while this value and the field layout are
	 * kept.
	 */
	private static final long serialVersionUID = 1L;
	private int Baoxiuid; //保修流程id
	private String Zhuti; //主题
	private String Shengqingren; //申请人
	private String Baoxiushijian; //保修时间
	private String ApplyDepart; //申请部门
	private String AcceptDepart;
	private int Zhuangtai;
	/**
	 * Held as a long, matching OutVo and unlike the String UserID in OutDetailVo.
	 */
	private long UserID;
	private String SDatetime;
	private int TimeType;
	/**
	 * A plain int with no range check, so any value, including a negative one, is stored as given.
	 */
	private int Satisfaction;
	private String PicUrl;
	private int Pos;
	
	/**
	 * An int kept apart from the text SDatetime; the class never computes one from the other.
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
	public int getBaoxiuid() {
		return Baoxiuid;
	}
	public void setBaoxiuid(int baoxiuid) {
		Baoxiuid = baoxiuid;
	}
	
	public int getZhuangtai() {
		return Zhuangtai;
	}
	public void setZhuangtai(int zhuangtai) {
		this.Zhuangtai = zhuangtai;
	}
	public long getUserID() {
		return UserID;
	}
	public void setUserID(long userID) {
		UserID = userID;
	}
	public String getZhuti() {
		return Zhuti;
	}
	public void setZhuti(String zhuti) {
		Zhuti = zhuti;
	}
	public String getShengqingren() {
		return Shengqingren;
	}
	public void setShengqingren(String shengqingren) {
		Shengqingren = shengqingren;
	}
	public String getBaoxiushijian() {
		return Baoxiushijian;
	}
	public void setBaoxiushijian(String baoxiushijian) {
		Baoxiushijian = baoxiushijian;
	}
	public String getSDatetime() {
		return SDatetime;
	}
	public void setSDatetime(String sDatetime) {
		SDatetime = sDatetime;
	}
	public String getApplyDepart() {
		return ApplyDepart;
	}
	public void setApplyDepart(String applyDepart) {
		ApplyDepart = applyDepart;
	}
	public String getAcceptDepart() {
		return AcceptDepart;
	}
	public void setAcceptDepart(String acceptDepart) {
		AcceptDepart = acceptDepart;
	}
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	public int getSatisfaction() {
		return Satisfaction;
	}
	public void setSatisfaction(int satisfaction) {
		Satisfaction = satisfaction;
	}
}
