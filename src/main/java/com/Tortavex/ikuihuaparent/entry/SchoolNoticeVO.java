/*
 * Holds one school notice as a plain bean: who published it and when, the class and lesson it
 * belongs to, how enrolment is shown, and the likes, comments and attached material listed under
 * it. Each field is read and written only through its own getter and setter, and none of them
 * computes or checks anything. The class is Serializable, so a whole notice, including its three
 * lists, can be written out as one object. No serialVersionUID is declared, so the serialized form
 * uses the computed one, and that changes whenever the field set changes.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class SchoolNoticeVO implements Serializable{
	private String Title;
	private String PublishUserID;//发布人ID
	private String PublishUserType;//发布人类型
	private String PublishUser;// 发布人
	private String PublishDate;//发布时间
	private String CourseName;//课时名称
	/**
	 * IsShowCourse and IsShowEnter hold their flags as Strings, so callers must compare them with
	 * "1" or "0" as text; an unset flag stays null and does not default to "0".
	 */
	private String IsShowCourse;//1:显示课时名称 0:不显示课时名称
	private String EnterNameCount;//报名人数
	private String IsShowEnter;//1:显示报名情况 0:不显示报名情况
	private String URL;//跳转页面地址	
	private String Class_ID; //班级唯一编号
	private String ClassName; //班级名称
	private String CreateTimelog; //上课时间或者课程安排中的上课时间
	/**
	 * ClassKindID is also a String code, so a check for an ordinary course compares it with "0" as
	 * text, not as a number.
	 */
	private String ClassKindID; //课程类型ID，普通课程为0，12：体验课，13：请假课，14：补课
	private String ClassKindName; //课程类型名称，普通课程为空，12：体验课，13：请假课，14：补课
	private String CF_ID; //排课编号
	/**
	 * Good, Comment and SourceFile are stored and returned as the same list objects passed to the
	 * setters, so they stay null until set, and edits made through a returned list change this
	 * notice.
	 */
	private List<GoodVO> Good; //点赞数据列表
	private List<CommentVO> Comment; //评论数据列表
	private List<NoticeSourceVO> SourceFile;// 素材
	private String EnterDate;//报名开始时间
	private String EnterEDate;//报名结束时间
	/**
	 * The flags mix types: CanDelete and AmIIsSign are booleans that default to false, while
	 * AmIIsPraise and IfPublish are ints that default to 0, so each must be tested in its own
	 * form.
	 */
	private boolean  CanDelete;
	private String CF_IDEncrypt;
	private String Class_IDEncrypt;
    private boolean  	   AmIIsSign;
	private int 	  AmIIsPraise;
	private int IfPublish;//是否发布公告，0：否，1：是
	private String content;//内容
	/**
	 * TimeType is an int, so it reads 0 until set, and 0 is none of the codes listed beside it.
	 */
	private int TimeType;//时间类型--- 1 发布时间，2：上课时间，3：课程安排中的上课时间
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getIfPublish() {
		return IfPublish;
	}
	public void setIfPublish(int ifPublish) {
		IfPublish = ifPublish;
	}
	public String getCF_IDEncrypt() {
		return CF_IDEncrypt;
	}
	public void setCF_IDEncrypt(String cF_IDEncrypt) {
		CF_IDEncrypt = cF_IDEncrypt;
	}
	public String getClass_IDEncrypt() {
		return Class_IDEncrypt;
	}
	public void setClass_IDEncrypt(String class_IDEncrypt) {
		Class_IDEncrypt = class_IDEncrypt;
	}
	public int getAmIIsPraise() {
		return AmIIsPraise;
	}
	public void setAmIIsPraise(int amIIsPraise) {
		AmIIsPraise = amIIsPraise;
	}
	public boolean isCanDelete() {
		return CanDelete;
	}
	public void setCanDelete(boolean canDelete) {
		CanDelete = canDelete;
	}
	public boolean isAmIIsSign() {
		return AmIIsSign;
	}
	public void setAmIIsSign(boolean amIIsSign) {
		AmIIsSign = amIIsSign;
	}
	public List<GoodVO> getGood() {
		return Good;
	}
	public void setGood(List<GoodVO> good) {
		Good = good;
	}
	public String getCF_ID() {
		return CF_ID;
	}
	public void setCF_ID(String cF_ID) {
		CF_ID = cF_ID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPublishUserID() {
		return PublishUserID;
	}
	public void setPublishUserID(String publishUserID) {
		PublishUserID = publishUserID;
	}
	public String getPublishUserType() {
		return PublishUserType;
	}
	public void setPublishUserType(String publishUserType) {
		PublishUserType = publishUserType;
	}
	public String getPublishUser() {
		return PublishUser;
	}
	public void setPublishUser(String publishUser) {
		PublishUser = publishUser;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getIsShowCourse() {
		return IsShowCourse;
	}
	public void setIsShowCourse(String isShowCourse) {
		IsShowCourse = isShowCourse;
	}
	public String getEnterNameCount() {
		return EnterNameCount;
	}
	public void setEnterNameCount(String enterNameCount) {
		EnterNameCount = enterNameCount;
	}
	public String getIsShowEnter() {
		return IsShowEnter;
	}
	public void setIsShowEnter(String isShowEnter) {
		IsShowEnter = isShowEnter;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getClassKindID() {
		return ClassKindID;
	}
	public void setClassKindID(String classKindID) {
		ClassKindID = classKindID;
	}
	public String getClassKindName() {
		return ClassKindName;
	}
	public void setClassKindName(String classKindName) {
		ClassKindName = classKindName;
	}
	public List<CommentVO> getComment() {
		return Comment;
	}
	public void setComment(List<CommentVO> comment) {
		Comment = comment;
	}
	public List<NoticeSourceVO> getSourceFile() {
		return SourceFile;
	}
	public void setSourceFile(List<NoticeSourceVO> sourceFile) {
		SourceFile = sourceFile;
	}
	public String getEnterDate() {
		return EnterDate;
	}
	public void setEnterDate(String enterDate) {
		EnterDate = enterDate;
	}
	public String getEnterEDate() {
		return EnterEDate;
	}
	public void setEnterEDate(String enterEDate) {
		EnterEDate = enterEDate;
	}
	//时间戳
	private int time;
	/**
	 * time is an int timestamp kept apart from the String date fields above; nothing here derives
	 * it from PublishDate or CreateTimelog, so it must be set on its own.
	 */
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	
	
}
