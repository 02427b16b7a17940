/*
 * Serializable record for one item with a title, publisher, course, class and sign-up dates. It
 * also holds lists of GoodVO, CommentVO and NoticeSourceVO entries, alongside separate string
 * fields. Static constants spell out field names as strings. Identity rests on CF_ID alone: equals
 * and hashCode both use it, so sets and maps treat two instances with the same CF_ID as one. After
 * setDefValue, most getters return "" instead of null.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class CFVO implements Serializable {
	/**
	 * Each constant's value is the exact name of a field in this class, e.g. GOODS_STR holds
	 * "good_str" and CF_ID_STR holds "CF_ID". PublishUserType, CanDel, CanJoin, EnterDate,
	 * EnterEDate, isExpend, CanDelete and the three lists have no constant.
	 */
	public static String CF_ID_STR = "CF_ID";
	public static String Title_STR = "Title";
	public static String PublishUser_STR = "PublishUser";
	public static String PublishUserID_STR = "PublishUserID";
	public static String PublishDate_STR = "PublishDate";
	public static String CourseName_STR = "CourseName";
	public static String IsShowCourse_STR = "IsShowCourse";
	public static String EnterNameCount_STR = "EnterNameCount";
	public static String IsShowEnter_STR = "IsShowEnter";
	public static String URL_STR = "URL";
	public static String Class_ID_STR = "Class_ID";
	public static String ClassName_STR = "ClassName";
	public static String CreateTimelog_STR = "CreateTimelog";
	public static String ClassKindID_STR = "ClassKindID";
	public static String ClassKindName_STR = "ClassKindName";
	public static String GOODS_STR = "good_str";
	public static String COMMENT_STR = "comment_str";
	public static String SOURCE_STR = "source_str";
	public static String User_ID_STR = "User_ID";
	private String User_ID;
	private String CF_ID;
	private String Title;
	private String PublishUser;
	private String PublishDate;
	private String CourseName;
	private String IsShowCourse;
	private String EnterNameCount;
	private String IsShowEnter;
	private String URL;
	private String Class_ID;
	private String ClassName;
	private String CreateTimelog;
	private String ClassKindID;
	private String ClassKindName;
	/**
	 * good_str, comment_str and source_str are strings held apart from the goods, comments and
	 * sources lists; no method here derives one from the other, so setting a list leaves its
	 * string unchanged.
	 */
	private String good_str;
	private String comment_str;
	private String source_str;
	private String PublishUserID;// 创建人
	private String PublishUserType; // 用户类型
	private String CanDel;
	private String CanJoin;
	private String EnterDate; // 开始日期
	private String EnterEDate;// 截至日期
	/**
	 * Starts false, and setDefValue leaves it untouched, so a reset keeps the current expanded
	 * state.
	 */
	private boolean isExpend = false;
	/**
	 * Boolean held separately from the string CanDel; setDefValue sets this to false and CanDel to
	 * "", and nothing else keeps the two in step.
	 */
	private boolean CanDelete;

	/**
	 * The three lists start null, and setDefValue does not touch them; the getters hand back the
	 * stored list itself, so edits made through a getter change this object.
	 */
	private List<GoodVO> goods;
	private List<CommentVO> comments;
	private List<NoticeSourceVO> sources;

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getGood_str() {
		return good_str;
	}

	public void setGood_str(String good_str) {
		this.good_str = good_str;
	}

	public String getComment_str() {
		return comment_str;
	}

	public void setComment_str(String comment_str) {
		this.comment_str = comment_str;
	}

	public String getSource_str() {
		return source_str;
	}

	public void setSource_str(String source_str) {
		this.source_str = source_str;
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

	public String getCanDel() {
		return CanDel;
	}

	public void setCanDel(String canDel) {
		CanDel = canDel;
	}

	public String getCanJoin() {
		return CanJoin;
	}

	public void setCanJoin(String canJoin) {
		CanJoin = canJoin;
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

	public List<GoodVO> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodVO> goods) {
		this.goods = goods;
	}

	public List<CommentVO> getComments() {
		return comments;
	}

	public void setComments(List<CommentVO> comments) {
		this.comments = comments;
	}

	public List<NoticeSourceVO> getSources() {
		return sources;
	}

	public void setSources(List<NoticeSourceVO> sources) {
		this.sources = sources;
	}

	/**
	 * Equality follows CF_ID alone: once the IDs match, both remaining branches return true
	 * whatever Class_ID holds. For example, an instance with CF_ID "5" and Class_ID "1" equals one
	 * with CF_ID "5" and Class_ID "2". Comparing against a distinct CFVO calls CF_ID.equals, so
	 * this instance's CF_ID must be non-null there or a NullPointerException is thrown. Null and
	 * non-CFVO arguments return false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj)
			return false;

		if (obj instanceof CFVO) {
			if (this == obj)
				return true;
			else if (!CF_ID.equals(((CFVO) obj).getCF_ID()))
				return false;
			else if (CF_ID.equals(((CFVO) obj).getCF_ID())
					&& (Class_ID == null || Class_ID.equals(((CFVO) obj).getClass_ID())))
				return true;
			else
				return true;
		} else
			return false;
	}

	/**
	 * Hashes CF_ID, or returns 0 when it is null, which agrees with equals because equal instances
	 * share CF_ID.
	 */
	@Override
	public int hashCode() {
		return CF_ID == null ? 0 : CF_ID.hashCode();
	}

	public String getEnterEDate() {
		return EnterEDate;
	}

	public void setEnterEDate(String enterEDate) {
		EnterEDate = enterEDate;
	}

	public String getEnterDate() {
		return EnterDate;
	}

	public void setEnterDate(String enterDate) {
		EnterDate = enterDate;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	public boolean getCanDelete() {
		return CanDelete;
	}

	public void setCanDelete(boolean canDelete) {
		CanDelete = canDelete;
	}

	/**
	 * Sets every string field except CF_ID and User_ID to "" and sets CanDelete to false. CF_ID,
	 * User_ID, isExpend and the three lists keep their values, so the ID survives a reset.
	 */
	public void setDefValue() {
		Title = "";
		PublishUserID = "";
		PublishUserType = "";
		PublishUser = "";
		PublishDate = "";
		CourseName = "";
		IsShowCourse = "";
		EnterNameCount = "";
		IsShowEnter = "";
		URL = "";
		Class_ID = "";
		ClassName = "";
		CreateTimelog = "";
		ClassKindID = "";
		ClassKindName = "";
		CanDel = "";
		CanDelete = false;
		CanJoin = "";
		good_str = "";
		comment_str = "";
		source_str = "";
		EnterDate = "";
		EnterEDate = "";
	}
}
