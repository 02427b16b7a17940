/*
 * Plain holder for one published item: Kind_name, a Notice_Rand number, title, publish date and
 * time, SRC and the publisher's name, each with a getter and setter.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * Unlike the approval classes this one is not Serializable, so it cannot be passed to
 * Intent.putExtra as a Serializable extra without changing the class.
 */
public class AreaSchoolDetailVO {
	
	private String Kind_name;
	private int Notice_Rand;
	private String Title;
	private String PublicDate;
	private String SRC;
	private String PublicTime;
	private String asName;// 发布人姓名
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
	public String getSRC() {
		return SRC;
	}
	public void setSRC(String sRC) {
		SRC = sRC;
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
	public int getNotice_Rand() {
		return Notice_Rand;
	}
	public void setNotice_Rand(int notice_Rand) {
		Notice_Rand = notice_Rand;
	}
	public String getAsName() {
		return asName;
	}
	public void setAsName(String asName) {
		this.asName = asName;
	}
	
	
}
