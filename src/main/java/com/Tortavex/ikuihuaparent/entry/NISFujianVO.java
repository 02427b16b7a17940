/*
 * Serializable bean of four String fields, each behind a getter and setter that store and return
 * the value unchanged.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class NISFujianVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Mingcheng;
	private String Dizhi;
	private String Tubiao;
	/**
	 * Stored as a plain String; no format or URL check happens here.
	 */
	private String Thumb_Url_100;
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public String getMingcheng() {
		return Mingcheng;
	}
	public void setMingcheng(String mingcheng) {
		Mingcheng = mingcheng;
	}
	public String getDizhi() {
		return Dizhi;
	}
	public void setDizhi(String dizhi) {
		Dizhi = dizhi;
	}
	public String getTubiao() {
		return Tubiao;
	}
	public void setTubiao(String tubiao) {
		Tubiao = tubiao;
	}
	
	
}
