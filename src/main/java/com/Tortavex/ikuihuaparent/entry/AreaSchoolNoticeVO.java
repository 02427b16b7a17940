/*
 * Serializable holder for one notice: integer IDs, a read flag, a range and a position, the title,
 * publish date, publish time and kind name as strings, plus a picture URL, a name string and an
 * int time. Every value goes through a plain getter and setter pair that stores it without checks.
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * members changes it and makes earlier serialized copies unreadable.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class AreaSchoolNoticeVO implements Serializable {

	private int AS_Notice_ID;
	private int teacher_Id;
	private int if_reader;
	private String Title;
	private String PublicDate;
	private String PublicTime;
	private String Kind_name;
	private int Notice_Rang;
	private int Pos;

	/**
	 * Accessors may sit above the fields they use because Java resolves field names across the
	 * whole class body; PicUrl is declared further down.
	 */
	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}

	private String asName;
	private String PicUrl;
	private int time;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getPos() {
		return Pos;
	}

	public void setPos(int pos) {
		Pos = pos;
	}

	public int getAS_Notice_ID() {
		return AS_Notice_ID;
	}

	public void setAS_Notice_ID(int aS_Notice_ID) {
		AS_Notice_ID = aS_Notice_ID;
	}

	public int getTeacher_Id() {
		return teacher_Id;
	}

	public void setTeacher_Id(int teacher_Id) {
		this.teacher_Id = teacher_Id;
	}

	public int getIf_reader() {
		return if_reader;
	}

	public void setIf_reader(int if_reader) {
		this.if_reader = if_reader;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getPublicDate() {
		return PublicDate;
	}

	public void setPublicDate(String publicDate) {
		PublicDate = publicDate;
	}

	public String getPublicTime() {
		return PublicTime;
	}

	public void setPublicTime(String publicTime) {
		PublicTime = publicTime;
	}

	public String getKind_name() {
		return Kind_name;
	}

	public void setKind_name(String kind_name) {
		Kind_name = kind_name;
	}

	public int getNotice_Rang() {
		return Notice_Rang;
	}

	public void setNotice_Rang(int notice_Rang) {
		Notice_Rang = notice_Rang;
	}

	public String getAsName() {
		return asName;
	}

	public void setAsName(String asName) {
		this.asName = asName;
	}

}
