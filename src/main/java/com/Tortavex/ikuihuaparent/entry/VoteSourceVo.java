/*
 * Describes one file attached to a vote, as listed in VotingDetailVo's Sourcefile, by an int
 * SF_ID, a file name, an ICO_Name, a URL and two thumbnail URLs, each exposed through a plain
 * getter and setter with no checks.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class VoteSourceVo implements Serializable{

	/**
	 * 资料
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * SF_ID is the only int field; it reads 0 until set, which can't be told apart from a real ID
	 * of 0.
	 */
	private int  SF_ID;
	private String  SF_FileName;
	private String  ICO_Name;
	private String  URL;
	private String  Thumb_Url_60;
	private String  Thumb_Url_100;

	public String getSF_FileName() {
		return SF_FileName;
	}
	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
	}
	public String getICO_Name() {
		return ICO_Name;
	}
	public void setICO_Name(String iCO_Name) {
		ICO_Name = iCO_Name;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getThumb_Url_60() {
		return Thumb_Url_60;
	}
	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public int getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}


}
