/*
 * Holds one mailbox message: a TCID number, title, content, sender name and phone, submit date and
 * reply content. Alongside these it keeps int status, reply and publish codes, the name strings
 * KindName, StatusName and TypeName, the ordering values iIndex and Pos, and the time values
 * timelog, TimeType and Time. Every accessor is a bare assignment or read, so codes, names and
 * positions stay as the caller set them. Some fields, such as ifPublish, Pos, TimeType and Time,
 * are declared between methods rather than at the top.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class XZmailBoxVO implements Serializable{

	private int TCID ;           //int[8]  变量序号
	private String Title ;       //varchar[50]  邮件标题
	private String Content ;     //text    邮件内容
	private String UserName ;    //varchar[30]  姓名
	private String UserTel ;      //varchar[20] 手机
	private String SubmitDate ;   //datetime  提交日期
	private String RContent ;     //text    回复内容

	/**
	 * iIndex is set independently of TCID and Pos; nothing here derives one from another.
	 */
	private int iIndex;//原顺序

	/**
	 * timelog is a long, unlike the String SubmitDate; the two are set separately and nothing
	 * keeps them in step.
	 */
	private long timelog;

	/**
	 * Status and IsReply are ints, while StatusName is a String; setting Status does not update
	 * StatusName, so the two can disagree unless both are set.
	 */
	private int Status;
	private int IsReply;
	private String KindName ;
	private String StatusName;
	private String TypeName;

	public int getTCID() {
		return TCID;
	}
	public void setTCID(int tCID) {
		TCID = tCID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserTel() {
		return UserTel;
	}
	public void setUserTel(String userTel) {
		UserTel = userTel;
	}
	public String getSubmitDate() {
		return SubmitDate;
	}
	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}
	public String getRContent() {
		return RContent;
	}
	public void setRContent(String rContent) {
		RContent = rContent;
	}

	/**
	 * setIfPublish stores any int without checking it against the two values noted beside the
	 * field.
	 */
	private int ifPublish;//0，1    不公开,公开
	public int getIfPublish() {
		return ifPublish;
	}
	public void setIfPublish(int ifPublish) {
		this.ifPublish = ifPublish;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getKindName() {
		return KindName;
	}
	public void setKindName(String kindName) {
		KindName = kindName;
	}
	public String getStatusName() {
		return StatusName;
	}
	public void setStatusName(String statusName) {
		StatusName = statusName;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public int getIsReply() {
		return IsReply;
	}
	public void setIsReply(int isReply) {
		IsReply = isReply;
	}
	public int getiIndex() {
		return iIndex;
	}
	public void setiIndex(int iIndex) {
		this.iIndex = iIndex;
	}
	private int Pos;//定位时的位置记录
	public int getPos() {
		return Pos;
	}


	/**
	 * TimeType and Time are read and written independently; this class defines no rule linking
	 * them.
	 */
	private int TimeType;
	private int Time;

	public void setPos(int pos) {
		Pos = pos;
	}
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}

	public long getTimelog() {
		return timelog;
	}
	public void setTimelog(long timelog) {
		this.timelog = timelog;
	}

}
