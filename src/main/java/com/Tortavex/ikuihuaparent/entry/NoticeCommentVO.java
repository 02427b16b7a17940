/*
 * Serializable bean of five String fields with plain accessors, used as the element type of
 * NoticeInSchoolDetailVO's Comment list. It declares no serialVersionUID, so Java derives one from
 * the class shape, and any field change alters it.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

//通知评论
public class NoticeCommentVO implements Serializable{
	private String Neirong;

	private String Shijian;

	private String SDatetime;

	private String PicUrl;

	private String Xingming;
	
	public String getXingming() {
		return Xingming;
	}

	public void setXingming(String xingming) {
		Xingming = xingming;
	}

	public String getNeirong() {
		return Neirong;
	}

	public void setNeirong(String neirong) {
		Neirong = neirong;
	}

	public String getShijian() {
		return Shijian;
	}

	public void setShijian(String shijian) {
		Shijian = shijian;
	}

	public String getSDatetime() {
		return SDatetime;
	}

	public void setSDatetime(String sDatetime) {
		SDatetime = sDatetime;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
}
