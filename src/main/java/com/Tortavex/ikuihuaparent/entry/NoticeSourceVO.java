/*
 * Plain serializable bean for one attachment of a notice. Each field is read and written through a
 * matching getter and setter that store or return the value exactly as given, with no checks,
 * copying or conversion.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class NoticeSourceVO implements Serializable {

	private String ICO_Name;

	private String SF_FileName;

	private String URL;

	private String Thumb_Url_60;
	private String Thumb_Url_100;

	/**
	 * Length and type stay as text; nothing here parses them, so any numeric use needs its own
	 * conversion.
	 */
	private String ContentLength;
	private String Type;
	/**
	 * A primitive int, so an id that was never set reads as 0.
	 */
	private int SF_ID;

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

	public String getContentLength() {
		return ContentLength;
	}

	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public int getSF_ID() {
		return SF_ID;
	}

	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}

}
