/*
 * Serializable bean holding five String values, each with a plain getter and setter. It has the
 * same field set as NoticeCommentVO, but the two are unrelated types, so one cannot be passed
 * where the other is expected.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class NISHuifuVO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String PicUrl;
	private String Xingming;
	private String Neirong;

	private String Shijian;

	private String SDatetime;
	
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
