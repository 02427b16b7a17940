/*
 * Holds one leave or report record as a serializable bean. Each value sits in its own field and is
 * read or written through a matching getter and setter that does nothing beyond plain assignment.
 * Several fields are public, so callers may also read or write them directly and skip the
 * accessors; both routes reach the same field. No constructor or initializer sets anything, so
 * unset object fields read as null and unset numeric fields as 0 or 0.0.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class LeaveVO implements Serializable{
	/**
	 * Declared explicitly, so the serialization stream identity stays 1 across edits to the field
	 * list instead of being recomputed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String BeginDate;
	//请假周报撤销报表的参数
	private String Name;
	private String ApplyDate;//申请日期
	private String ApplyTime;
	private String Class_ID;
	
	//素材库的参数
	public String Biaoti;
	
	private String PicUrl;//报表首页的头像地址
	private String SID;
	/**
	 * String status, kept apart from the int Zhuangtai below even though the two names differ only
	 * in letter case. Each has its own accessor pair, getZhuangTai/setZhuangTai versus
	 * getZhuangtai/setZhuangtai, so writing one never changes the other.
	 */
	private String ZhuangTai;
	public String Xingming;//报表首页的名字
	/**
	 * Stored as a double, so fractional values such as 1.5 are kept exactly as set rather than
	 * truncated.
	 */
	public double Tianshu;//报表首页的请假天数
	
	public int Zhuangtai;//审批状态
	public int TimeType;//是否上下午
	public int ID;//报表的ID
	public String UserID;//报表的UserID
	public String Lxname;//请假类型名称
	public int Leixing;//请假类型的编号
	private String URL;//地址
	private int time;//持续时间
	private String intro;//审批内容
	/**
	 * Primitive long, so it reads as 0 until set, unlike the boxed AddUser and CreateTimelog
	 * below, which read as null.
	 */
	private long MainID;
	private String Title;
	private String ApplyDays;
	/**
	 * Separate from ApplyDate above: getApplydate and getApplyDate read different fields, so a
	 * value set through setApplyDate leaves this one null.
	 */
	private String Applydate;
	private int Sys_Config_Value;
	private String Sys_Config_Dec;
	/**
	 * A third status field, an int independent of both ZhuangTai and Zhuangtai; nothing here keeps
	 * the three in step.
	 */
	private int Status;
	private String ParentName;
	/**
	 * Boxed Long, so getAddUser returns null until set; a caller that unboxes the result into a
	 * primitive long must handle that case first.
	 */
	private Long AddUser;
	private String IsSign;
	private String TrueName;
	/**
	 * Also a boxed Long and null until set, so the same null check applies before unboxing.
	 */
	private Long CreateTimelog;
	private String SContent;
	public int Pos;
	
	/**
	 * Three separate lists of NoticeSourceVO, each null until its setter runs. Each setter stores
	 * the reference it receives rather than a copy, so later changes to the caller's list show
	 * through the matching getter.
	 */
	private List<NoticeSourceVO> NSF;
	private List<NoticeSourceVO> SSF;
	private List<NoticeSourceVO> TSF;
	
	private int IsDel;
	private int IsApprove;//是否审批 0 未审批 1 已审批
	/**
	 * Holds its own value independently of intro above; setting one does not fill the other.
	 */
	private String Flow_intro; //审批内容
	
	private String OneName;//审批人名称	（主审批）多级审批
	private String TwoName;//审批人名称	（副审批）多级审批
	
	private String Substitute_Users;//被征对人名称
	
	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}



	public String getBiaoti() {
		return Biaoti;
	}

	public void setBiaoti(String biaoti) {
		Biaoti = biaoti;
	}

	public int getPos() {
		return Pos;
	}

	public void setPos(int pos) {
		Pos = pos;
	}

	public int getTimeType() {
		return TimeType;
	}

	public void setTimeType(int timeType) {
		TimeType = timeType;
	}

	public String getXingming() {
		return Xingming;
	}

	public void setXingming(String xingming) {
		Xingming = xingming;
	}

	public int getZhuangtai() {
		return Zhuangtai;
	}

	public void setZhuangtai(int zhuangtai) {
		Zhuangtai = zhuangtai;
	}

	public double getTianshu() {
		return Tianshu;
	}

	public void setTianshu(double tianshu) {
		Tianshu = tianshu;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getLxname() {
		return Lxname;
	}

	public void setLxname(String lxname) {
		Lxname = lxname;
	}

	public int getLeixing() {
		return Leixing;
	}

	public void setLeixing(int leixing) {
		Leixing = leixing;
	}

	public List<NoticeSourceVO> getNSF() {
		return NSF;
	}

	public void setNSF(List<NoticeSourceVO> nSF) {
		NSF = nSF;
	}

	public List<NoticeSourceVO> getSSF() {
		return SSF;
	}

	public void setSSF(List<NoticeSourceVO> sSF) {
		SSF = sSF;
	}

	public List<NoticeSourceVO> getTSF() {
		return TSF;
	}

	public void setTSF(List<NoticeSourceVO> tSF) {
		TSF = tSF;
	}

	public int getIsDel() {
		return IsDel;
	}

	public void setIsDel(int isDel) {
		IsDel = isDel;
	}

	public int getIsApprove() {
		return IsApprove;
	}

	public void setIsApprove(int isApprove) {
		IsApprove = isApprove;
	}

	public String getFlow_intro() {
		return Flow_intro;
	}

	public void setFlow_intro(String flow_intro) {
		Flow_intro = flow_intro;
	}

	public String getOneName() {
		return OneName;
	}

	public void setOneName(String oneName) {
		OneName = oneName;
	}

	public String getTwoName() {
		return TwoName;
	}

	public void setTwoName(String twoName) {
		TwoName = twoName;
	}

	public String getSubstitute_Users() {
		return Substitute_Users;
	}

	public void setSubstitute_Users(String substitute_Users) {
		Substitute_Users = substitute_Users;
	}

	public long getMainID() {
		return MainID;
	}

	public void setMainID(long mainID) {
		MainID = mainID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getApplyDays() {
		return ApplyDays;
	}

	public void setApplyDays(String applyDays) {
		ApplyDays = applyDays;
	}

	public String getApplyDate() {
		return ApplyDate;
	}

	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}

	public int getSys_Config_Value() {
		return Sys_Config_Value;
	}

	public void setSys_Config_Value(int sys_Config_Value) {
		Sys_Config_Value = sys_Config_Value;
	}

	public String getSys_Config_Dec() {
		return Sys_Config_Dec;
	}

	public void setSys_Config_Dec(String sys_Config_Dec) {
		Sys_Config_Dec = sys_Config_Dec;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getZhuangTai() {
		return ZhuangTai;
	}

	public void setZhuangTai(String zhuangTai) {
		ZhuangTai = zhuangTai;
	}

	public Long getAddUser() {
		return AddUser;
	}

	public void setAddUser(Long addUser) {
		AddUser = addUser;
	}

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public Long getCreateTimelog() {
		return CreateTimelog;
	}

	public void setCreateTimelog(Long createTimelog) {
		CreateTimelog = createTimelog;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSContent() {
		return SContent;
	}

	public void setSContent(String sContent) {
		SContent = sContent;
	}

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getParentName() {
		return ParentName;
	}

	public void setParentName(String parentName) {
		ParentName = parentName;
	}

	public String getApplydate() {
		return Applydate;
	}

	public void setApplydate(String applydate) {
		Applydate = applydate;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}


	
}
