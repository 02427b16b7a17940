/*
 * Represents a student together with the student's parents, class and season, plus a selection
 * flag and status codes used when students are placed in classes. SID carries the xUtils @Id
 * annotation, which makes it the primary key when the bean is stored through that library's
 * database layer. equals compares students by SID alone. Class_Name is bound to the JSON key
 * "Name" through Gson's @SerializedName; the other fields use their own names as keys under Gson's
 * default naming, so renaming one changes the key it reads.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class StudentVO implements Serializable{
	private static final long serialVersionUID = 7054589655764027668L;
	@Id
	private String SID;
	private String SName;
	private String URL;
	private List<ParentVO> Parent;
	private String Class_ID;
	private String Class_NO;
	@SerializedName(value="Name")
	private String Class_Name;
	private String SeasonID;
	private String Season_Name;
	private String ParentPhone;
	/**
	 * EnterParentCount is an int, so it reads 0 when no count was supplied.
	 */
	private int EnterParentCount;
	private String UserType;
	private String TrueName;
	/**
	 * CanJoin holds its status code as a String, so compare it with "0", "1" or "2" as text.
	 */
	private String CanJoin;//分班页面的Status = 1 分班，Status = 2 不能转班,Status=0 不处理
	private String Status;//区分是分班还是转班
	/**
	 * isCheck is local selection state that starts false on each new instance; because its
	 * accessors are isCheck and setCheck, bean tools see a property named check.
	 */
	private boolean isCheck = false;//分班时判断是否被选中
	private String UserID;
	
	
	public String getCanJoin() {
		return CanJoin;
	}
	public void setCanJoin(String canJoin) {
		CanJoin = canJoin;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public int getEnterParentCount() {
		return EnterParentCount;
	}
	public void setEnterParentCount(int enterParentCount) {
		EnterParentCount = enterParentCount;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getSName() {
		return SName;
	}
	public void setSName(String sName) {
		SName = sName;
	}
	public List<ParentVO> getParent() {
		return Parent;
	}
	public void setParent(List<ParentVO> parent) {
		Parent = parent;
	}
	public String getParentPhone() {
		return ParentPhone;
	}
	public void setParentPhone(String parentPhone) {
		ParentPhone = parentPhone;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClass_NO() {
		return Class_NO;
	}
	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}
	public String getClass_Name() {
		return Class_Name;
	}
	public void setClass_Name(String className) {
		Class_Name = className;
	}
	public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	public void setSeason_Name(String season_Nam) {
		Season_Name = season_Nam;
	}
	/**
	 * Two students are equal when their SIDs match, whatever their names, classes or selection
	 * state, so list calls such as contains or remove find a student by SID even when other fields
	 * differ. The null and type test runs first, so any argument that is not a StudentVO returns
	 * false before the cast.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null	|| (!(o instanceof StudentVO)))
			return false;
		if (this == o)
			return true;
		if (SID.equals(((StudentVO) o)
				.getSID())) {
			return true;
		}
		return false;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	
}
