/*
 * Serializable record for one class: number, city, status, season, nickname and permission flags
 * as strings, a check flag for selection, and lists of TeacherVO, StudentVO and untyped objects.
 * Class_ID is its key in two ways. xUtils uses it as the database primary key through @Id. equals
 * and hashCode compare only Class_ID, so collections treat two instances with the same Class_ID as
 * one.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class ClassVO implements Serializable {

	/**
	 * This explicit value keeps serialized copies readable while the class changes compatibly;
	 * change it only when old copies must be rejected.
	 */
	private static final long serialVersionUID = 7330285663388236328L;
	@Id
	private String Class_ID;
	private String Class_NO;
	private String CityCode;
	private String CityName;
	private String Status;
	private String UserType;
	private String User_ID;
	private String Name;
	private String Creator;
	private String SeasonID;
	private String Season_Name;
	
	private String Class_NickName;
	private String CanSendMsg;
	private String CanCall;
	/**
	 * Starts false and changes only through setCheck; it plays no part in equals or hashCode.
	 */
	private boolean isCheck = false;
	private String Type;
	/**
	 * Untyped list, so callers must cast each element on read; like ClassUser and ClassStudent, it
	 * is stored and returned by reference.
	 */
	private List<Object> objs;
	private List<TeacherVO> ClassUser;
	private List<StudentVO> ClassStudent;

	private String IsJoin;
	private String TrueName;
	
	public List<Object> getObjs() {
		return objs;
	}
	
	public void setObjs(List<Object> objs) {
		this.objs = objs;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getCanSendMsg() {
		return CanSendMsg;
	}
	public void setCanSendMsg(String canSendMsg) {
		CanSendMsg = canSendMsg;
	}
	public String getCanCall() {
		return CanCall;
	}
	public void setCanCall(String canCall) {
		CanCall = canCall;
	}
	public List<TeacherVO> getClassUser() {
		return ClassUser;
	}
	public void setClassUser(List<TeacherVO> classUser) {
		ClassUser = classUser;
	}
	public List<StudentVO> getClassStudent() {
		return ClassStudent;
	}
	public void setClassStudent(List<StudentVO> classStudent) {
		ClassStudent = classStudent;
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

	public void setSeason_Name(String season_Name) {
		Season_Name = season_Name;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
	
	public String getClass_NickName() {
		return Class_NickName;
	}

	public void setClass_NickName(String class_NickName) {
		Class_NickName = class_NickName;
	}
	
	public String getClass_NO() {
		return Class_NO;
	}

	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}

	/**
	 * Returns false for null or non-ClassVO arguments and true for the same instance. Otherwise
	 * only Class_ID is compared, so this instance's Class_ID must be non-null or a
	 * NullPointerException is thrown. Two classes with Class_ID "7" but different names are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof ClassVO))
			return false;

		if (this == obj)
			return true;
		else if (Class_ID.equals(((ClassVO) obj).getClass_ID()))
			return true;
		else
			return false;
	}

	/**
	 * Uses Class_ID, or 0 when it is null, matching equals so that hashed sets hold one entry per
	 * Class_ID.
	 */
	@Override
	public int hashCode() {
		return Class_ID == null ? 0 : Class_ID.hashCode();
	}
	
	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getCreator() {
		return Creator;
	}

	public void setCreator(String creator) {
		Creator = creator;
	}

	public String getIsJoin() {
		return IsJoin;
	}

	public void setIsJoin(String isJoin) {
		IsJoin = isJoin;
	}

	public String getCityCode() {
		return CityCode;
	}

	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	
	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
