/*
 * Serializable holder that pairs a name and publisher details with three counts and two member
 * lists, one of TeacherVO and one of StudentVO. Each accessor only stores or returns its field,
 * with no validation.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class EnterVO implements Serializable {
	private String JoinEnterName;
	private String TrueName;
	private String User_ID;
	private String PublishUserType;
	/**
	 * IsInitiator is a String, not a boolean, so any test on it must compare text.
	 */
	private String IsInitiator;
	/**
	 * The counts are strings, so code that adds or orders them must parse them first; compared as
	 * text, "12" sorts before "9".
	 */
	private String TeaCount;
	private String ParCount;
	private String StuCount;
	private String URL;
	private List<TeacherVO> EnterTeacher;
	private List<StudentVO> EnterStudent;

	public String getJoinEnterName() {
		return JoinEnterName;
	}

	public void setJoinEnterName(String joinEnterName) {
		JoinEnterName = joinEnterName;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getPublishUserType() {
		return PublishUserType;
	}

	public void setPublishUserType(String publishUserType) {
		PublishUserType = publishUserType;
	}

	public String getIsInitiator() {
		return IsInitiator;
	}

	public void setIsInitiator(String isInitiator) {
		IsInitiator = isInitiator;
	}

	public String getTeaCount() {
		return TeaCount;
	}

	public void setTeaCount(String teaCount) {
		TeaCount = teaCount;
	}

	public String getParCount() {
		return ParCount;
	}

	public void setParCount(String parCount) {
		ParCount = parCount;
	}

	public String getStuCount() {
		return StuCount;
	}

	public void setStuCount(String stuCount) {
		StuCount = stuCount;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public List<TeacherVO> getEnterTeacher() {
		return EnterTeacher;
	}

	/**
	 * Both list setters store the reference they are given, so this holder shares those lists with
	 * whoever passed them in.
	 */
	public void setEnterTeacher(List<TeacherVO> enterTeacher) {
		EnterTeacher = enterTeacher;
	}

	public List<StudentVO> getEnterStudent() {
		return EnterStudent;
	}

	public void setEnterStudent(List<StudentVO> enterStudent) {
		EnterStudent = enterStudent;
	}

}
