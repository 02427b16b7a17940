/*
 * Holds one entry in a list of teacher evaluations: student and teacher IDs and names, the date
 * and the evaluation text, review status and permission flags, timestamps, a list position and two
 * display colours. TeacherWordsListVO2 groups these entries by year and semester. Fields are
 * declared at several points among the accessors, but each is still a plain value with its own
 * getter and setter.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class TeacherWordsListVO implements Serializable {

	private int CID;
	
	private long SID;
	
	private long TID;
	
	private String SName;
	
	private String TName;
	
	private String AddDate;		//添加日期
	
	private String AppraiseContent;   //评语内容
	
	/**
	 * SColor is the background colour given with the entry, while Color, declared near the end,
	 * marks special rows; both are ints and read 0 until set.
	 */
	private int SColor;				//老师添加学生作品时的底色
	
	/**
	 * Status is an int, so it reads 0 until set, which is none of the codes listed beside it.
	 */
	private int Status;				//状态，1=审核中，2=审核通过，3=审核驳回
	
	/**
	 * AType is a single String even though ten meanings are listed for it; nothing here splits or
	 * checks it, so callers must parse it themselves.
	 */
	private String AType;		//参数：1:是否允许修改， 2:是否需要审核， 3:审核人类型， 4:审核人ID， 5:可审核类型， 
								//6:是否仅整体操作，7:整体状态码过滤，8:明细状态码过滤，9:显示用户昵称，10 家长接收信息时间 
	private String AStatus;
	
	/**
	 * IsAbleDel and IsAbleAudit are int flags, 0 by default, so a missing value reads the same as
	 * 0.
	 */
	private int IsAbleDel;
	
	private int IsAbleAudit;
	
	private long Timelog;
	private String AuditRemark;//添加教师点评理由、点评内容
	public String getAuditRemark() {
		return AuditRemark;
	}
	public void setAuditRemark(String auditRemark) {
		AuditRemark = auditRemark;
	}
	public int getSColor() {
		return SColor;
	}
	public void setSColor(int sColor) {
		SColor = sColor;
	}
	public int getCID() {
		return CID;
	}
	public void setCID(int cID) {
		CID = cID;
	}
	public long getSID() {
		return SID;
	}
	public void setSID(long sID) {
		SID = sID;
	}
	public long getTID() {
		return TID;
	}
	public void setTID(long tID) {
		TID = tID;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getIsAbleDel() {
		return IsAbleDel;
	}
	public void setIsAbleDel(int isAbleDel) {
		IsAbleDel = isAbleDel;
	}
	public int getIsAbleAudit() {
		return IsAbleAudit;
	}
	public void setIsAbleAudit(int isAbleAudit) {
		IsAbleAudit = isAbleAudit;
	}


	public long getTimelog() {
		return Timelog;
	}
	public void setTimelog(long timelog) {
		Timelog = timelog;
	}

	/**
	 * time is an int separate from the long Timelog; each is set on its own, and nothing here
	 * keeps them in step.
	 */
	private int time;
	/**
	 * iIndex holds a position supplied by the caller; its accessors are getiIndex and setiIndex
	 * with a lowercase i, and that is the name reflection and bean tools see.
	 */
	private int iIndex;
	
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getiIndex() {
		return iIndex;
	}
	public void setiIndex(int iIndex) {
		this.iIndex = iIndex;
	}
	
	private int WHA_ID;
	
	private String CName;

	public int getWHA_ID() {
		return WHA_ID;
	}
	public void setWHA_ID(int wHA_ID) {
		WHA_ID = wHA_ID;
	}
	public String getCName() {
		return CName;
	}
	public void setCName(String cName) {
		CName = cName;
	}
	public String getSName() {
		return SName;
	}
	public void setSName(String sName) {
		SName = sName;
	}
	public String getTName() {
		return TName;
	}
	public void setTName(String tName) {
		TName = tName;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
	public String getAppraiseContent() {
		return AppraiseContent;
	}
	public void setAppraiseContent(String appraiseContent) {
		AppraiseContent = appraiseContent;
	}
	public String getAType() {
		return AType;
	}
	public void setAType(String aType) {
		AType = aType;
	}
	public String getAStatus() {
		return AStatus;
	}
	public void setAStatus(String aStatus) {
		AStatus = aStatus;
	}
	
	//将列表中特殊行按照color显示颜色
	private int Color;
	
	public int getColor() {
		return Color;
	}
	public void setColor(int color) {
		Color = color;
	}

	
}
