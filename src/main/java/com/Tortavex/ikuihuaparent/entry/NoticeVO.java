/*
 * Serializable bean for one notice, together with its read and unread student lists, attachments,
 * scores and comments. Scalar data, including flags, dates and counts, is kept as text exactly as
 * set. List fields hold whatever list reference the setter received. Identity rests on MainID
 * alone, because equals and hashCode both use only that field. Public static key strings sit
 * beside the fields so that outside code can refer to them without an instance.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class NoticeVO implements Serializable {
	/**
	 * Each key constant holds the literal text shown. These are plain static fields, so any code
	 * can reassign them, and every later reader sees the new value.
	 */
	public static String User_ID_STR = "User_ID";
	public static String UserType_STR = "UserType";
	public static String GroupID_STR = "GroupID";
	public static String IsSign_STR = "IsSign";
	public static String URL_STR = "URL";
	public static String GroupName_STR = "GroupName";
	public static String FromType_STR = "FromType";
	public static String OrderNo_STR = "OrderNo";
	public static String MainID_STR = "MainID";
	public static String SContent_STR = "SContent";
	public static String CreateTimelog_STR = "CreateTimelog";
	public static String IsTop_STR = "IsTop";
	public static String IsDelete_STR = "IsDelete";

	/**
	 * Yes/no style values such as CanDel, IsSign and IsReply are strings here, and the class gives
	 * no meaning to their content.
	 */
	private String CanDel;
	private String IsSign;
	private String SContent;
	private String GroupID;
	private String GroupName;
	private String IsReply;
	private String TrueName;
	private String URL;
	private String NewDate;
	private String AddDate;
	private String MainID;
	/**
	 * Read and UnRead are also text and are kept apart from ReadCount and UnReadCount below. The
	 * class never derives one from another, or from the student lists.
	 */
	private String Read;
	private String UnRead;
	private String MainType;
	private String FromType;
	private String OrderNO;
	private String AddUser;
	private String CreateTimelog;

	private String PicUrl;
	private String Title;
	private String intro;
	private String imgurl;
	private String num;
	private String Thumb_Url_60;
	private String Class_ID;
	private String UnReadCount;
	private String ReadCount;
	private String UserType;
	private String User_ID;

	/**
	 * IsTop and IsDelete are stored as set and play no part in equals.
	 */
	private String IsTop;
	private String IsDelete;

	private String ReadStatus;

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getCanDel() {
		return CanDel;
	}

	public void setCanDel(String canDel) {
		CanDel = canDel;
	}

	/**
	 * The getters return the stored list itself, not a copy, so adding to or clearing the returned
	 * list changes this notice.
	 */
	private List<StudentVO> ReadStudentList;
	private List<StudentVO> UnreadStudentList;
	
	public List<StudentVO> getReadStudentList() {
		return ReadStudentList;
	}

	public void setReadStudentList(List<StudentVO> readStudentList) {
		ReadStudentList = readStudentList;
	}

	public List<StudentVO> getUnreadStudentList() {
		return UnreadStudentList;
	}

	public void setUnreadStudentList(List<StudentVO> unreadStudentList) {
		UnreadStudentList = unreadStudentList;
	}

	/**
	 * Attachments of the notice; each element carries its own file name, URLs and id.
	 */
	private List<NoticeSourceVO> ClassNoticeSF;
	
	public List<NoticeSourceVO> getClassNoticeSF() {
		return ClassNoticeSF;
	}

	public void setClassNoticeSF(List<NoticeSourceVO> classNoticeSF) {
		ClassNoticeSF = classNoticeSF;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getFromType() {
		return FromType;
	}

	public void setFromType(String fromType) {
		FromType = fromType;
	}

	public String getMainID() {
		return MainID;
	}

	public void setMainID(String mainID) {
		MainID = mainID;
	}

	public String getSContent() {
		return SContent;
	}

	public void setSContent(String sContent) {
		SContent = sContent;
	}

	public String getNewDate() {
		return NewDate;
	}

	public void setNewDate(String newDate) {
		NewDate = newDate;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getCreateTimelog() {
		return CreateTimelog;
	}

	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}

	public String getOrderNO() {
		return OrderNO;
	}

	public void setOrderNO(String orderNO) {
		OrderNO = orderNO;
	}

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

	public String getMainType() {
		return MainType;
	}

	public void setMainType(String mainType) {
		MainType = mainType;
	}

	// 成绩数据
	private List<ScoreVO> ScoreList;

	public List<ScoreVO> getScoreList() {
		return ScoreList;
	}

	public void setScoreList(List<ScoreVO> scoreList) {
		ScoreList = scoreList;
	}

	/**
	 * The same reference is equal at once. Otherwise, any NoticeVO whose MainID string matches
	 * counts as equal, even if every other field differs. Example: notices with MainID "42" titled
	 * A and B are equal, and a HashSet keeps only the first. The receiver's MainID is called
	 * directly, so it must be set before comparing with a different instance. A null argument or a
	 * non-NoticeVO gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof NoticeVO) {
			if (this == o){
			 	isEquals = true;
			} else {
				if (MainID.equals(((NoticeVO) o).getMainID())) {
					isEquals = true;
				}
			}
		}
		return isEquals;
	}

	/** Follows equals: notices with equal MainID strings give the same hash. */
	@Override
	public int hashCode() {
		// A null MainID hashes to 0, so hashing never throws even when MainID is unset.
		return MainID == null ? 0 : MainID.hashCode();
	}

	/**
	 * No-arg constructor: every String and List field starts as null and the int starts at 0, to
	 * be filled through setters.
	 */
	public NoticeVO(){
	}

	/**
	 * A primitive int kept separately from the text date fields. It defaults to 0 and is not tied
	 * to any of them here.
	 */
	private int time;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getAddUser() {
		return AddUser;
	}

	public void setAddUser(String addUser) {
		AddUser = addUser;
	}

	public String getRead() {
		return Read;
	}

	public void setRead(String read) {
		Read = read;
	}

	public String getUnRead() {
		return UnRead;
	}

	public void setUnRead(String unRead) {
		UnRead = unRead;
	}

	public String getReadStatus() {
		return ReadStatus;
	}

	public void setReadStatus(String readStatus) {
		ReadStatus = readStatus;
	}

	public String getIsReply() {
		return IsReply;
	}

	public void setIsReply(String isReply) {
		IsReply = isReply;
	}

	public String getThumb_Url_60() {
		return Thumb_Url_60;
	}

	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}

	public String getUnReadCount() {
		return UnReadCount;
	}

	public void setUnReadCount(String unReadCount) {
		UnReadCount = unReadCount;
	}

	public String getReadCount() {
		return ReadCount;
	}

	public void setReadCount(String readCount) {
		ReadCount = readCount;
	}

	private List<CommentVO> Comment;

	public List<CommentVO> getComment() {
		return Comment;
	}

	public void setComment(List<CommentVO> comment) {
		Comment = comment;
	}

	public String getIsTop() {
		return IsTop;
	}

	public void setIsTop(String isTop) {
		IsTop = isTop;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	/**
	 * Stored independently of URL; neither value is derived from the other.
	 */
	private String PageURL;

	public String getPageURL() {
		return PageURL;
	}

	public void setPageURL(String pageURL) {
		PageURL = pageURL;
	}
}
