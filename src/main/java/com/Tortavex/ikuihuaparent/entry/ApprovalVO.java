/*
 * Serializable model of one approval record and the people involved in it. It nests ApprovlaPeson
 * lists (ListChengban, ListWeidu, ListYidu) and ApprovalAttachment lists for the issuer's files
 * and the main handler's reply files. Every field, the lists included, is filled from outside
 * through setters, and the class computes nothing itself, so counts such as YueduNum are not kept
 * in step with the list sizes.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 审批信息
 *
 */
public class ApprovalVO implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime computes one from the fields; changing this
	 * long field list changes that value and stops older serialized copies from loading.
	 */
	private long ArchivesID;// 审批ID
	private String QianfaUrl;// 签发人头像
	private String ArchivesName;// 档案名称
	private String QianfaName;// 签发人
	private String ZhubanName;// 主办人
	private String ChengbanName;// 承办人
	private int YueduNum;// 阅读人数
	private String Shijian;// 时间
	/**
	 * Shijian and LongTime are both strings; the timestamp is held as text and must be parsed
	 * before any numeric comparison.
	 */
	private String LongTime;//时间戳
	private String AddSuggestion;//补充说明
	private String PicUrl;//背景图片地址
	private String ActHanleSuggestion;
	/**
	 * Stored as int rather than boolean, so the class puts no limit on the value; callers decide
	 * which values allow deleting or replying.
	 */
	private int IsAbleDel;
	private int IsAbleReply;
	/**
	 * List fields are null until their setter runs, and the getters return the stored list itself,
	 * so changing a returned list changes this object.
	 */
	private List<ApprovlaPeson> ListChengban;
	private List<ApprovlaPeson> ListWeidu;
	private List<ApprovlaPeson> ListYidu;
	private List<ApprovalAttachment> ListURL; //签发人的附件
	private List<ApprovalAttachment> ListZhubanURL;//主办人对附件的回复

	
	/**
	 * Read together with Time: TimeType 1 with Time 3 means three hours, and TimeType 2 with Time
	 * 3 means three days.
	 */
	private int TimeType;// 0分钟，1小时，2天
	private int Time;// 时间数
	
	private int ArchivesStatus;// 审批状态
	private long ZhubanID;// 主办人ID
	private int UserRole;// 主办人身份
	/**
	 * List bookkeeping rather than approval data; it stays correct only while the list it came
	 * from keeps the same order.
	 */
	private int Pos;//审批发布列表中的位置
	
	
	public int getPos() {
		return Pos;
	}
	public void setPos(int pos) {
		Pos = pos;
	}
	public long getArchivesID() {
		return ArchivesID;
	}
	public void setArchivesID(long archivesID) {
		ArchivesID = archivesID;
	}
	public String getArchivesName() {
		return ArchivesName;
	}
	public void setArchivesName(String archivesName) {
		ArchivesName = archivesName;
	}
	public String getQianfaName() {
		return QianfaName;
	}
	public void setQianfaName(String qianfaName) {
		QianfaName = qianfaName;
	}
	public String getZhubanName() {
		return ZhubanName;
	}
	public void setZhubanName(String zhubanName) {
		ZhubanName = zhubanName;
	}
	public String getChengbanName() {
		return ChengbanName;
	}
	public void setChengbanName(String chengbanName) {
		ChengbanName = chengbanName;
	}
	public int getYueduNum() {
		return YueduNum;
	}
	public void setYueduNum(int yueduNum) {
		YueduNum = yueduNum;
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
	public int getArchivesStatus() {
		return ArchivesStatus;
	}
	public void setArchivesStatus(int archivesStatus) {
		ArchivesStatus = archivesStatus;
	}
	public long getZhubanID() {
		return ZhubanID;
	}
	public void setZhubanID(long zhubanID) {
		ZhubanID = zhubanID;
	}
	
	
	public int getUserRole() {
		return UserRole;
	}
	public void setUserRole(int userRole) {
		UserRole = userRole;
	}
	
	 
	public String getQianfaUrl() {
		return QianfaUrl;
	}
	public void setQianfaUrl(String qianfaUrl) {
		QianfaUrl = qianfaUrl;
	}
	public String getAddSuggestion() {
		return AddSuggestion;
	}
	public void setAddSuggestion(String addSuggestion) {
		AddSuggestion = addSuggestion;
	}
	public String getLongTime() {
		return LongTime;
	}
	public void setLongTime(String longTime) {
		LongTime = longTime;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public String getActHanleSuggestion() {
		return ActHanleSuggestion;
	}
	public void setActHanleSuggestion(String actHanleSuggestion) {
		ActHanleSuggestion = actHanleSuggestion;
	}
	public int getIsAbleDel() {
		return IsAbleDel;
	}
	public void setIsAbleDel(int isAbleDel) {
		IsAbleDel = isAbleDel;
	}
	public int getIsAbleReply() {
		return IsAbleReply;
	}
	public void setIsAbleReply(int isAbleReply) {
		IsAbleReply = isAbleReply;
	}
	public List<ApprovlaPeson> getListChengban() {
		return ListChengban;
	}
	public void setListChengban(List<ApprovlaPeson> listChengban) {
		ListChengban = listChengban;
	}
	public List<ApprovlaPeson> getListWeidu() {
		return ListWeidu;
	}
	public void setListWeidu(List<ApprovlaPeson> listWeidu) {
		ListWeidu = listWeidu;
	}
	public List<ApprovlaPeson> getListYidu() {
		return ListYidu;
	}
	public void setListYidu(List<ApprovlaPeson> listYidu) {
		ListYidu = listYidu;
	}
	public List<ApprovalAttachment> getListURL() {
		return ListURL;
	}
	public void setListURL(List<ApprovalAttachment> listURL) {
		ListURL = listURL;
	}
	public List<ApprovalAttachment> getListZhubanURL() {
		return ListZhubanURL;
	}
	public void setListZhubanURL(List<ApprovalAttachment> listZhubanURL) {
		ListZhubanURL = listZhubanURL;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}

	
	
}
