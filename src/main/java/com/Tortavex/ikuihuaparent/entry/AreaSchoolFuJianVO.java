/*
 * Plain holder for one file: its SF_ID and SF_FileName, a full URL and three thumbnail URL fields
 * suffixed 60, 100 and 200.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * Not Serializable, unlike ApprovalAttachment, which holds similar file data under different field
 * names.
 */
public class AreaSchoolFuJianVO {
	
	private String SF_FileName;
	private int SF_ID;
	private String URL;
	private String Thumb_Url_60;
	private String Thumb_Url_100;
	private String Thumb_Url_200;
	
	public int getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}
	public String getSF_FileName() {
		return SF_FileName;
	}
	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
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
	public String getThumb_Url_200() {
		return Thumb_Url_200;
	}
	public void setThumb_Url_200(String thumb_Url_200) {
		Thumb_Url_200 = thumb_Url_200;
	}
	
	
}
