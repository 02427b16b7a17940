/*
 * Serializable record of one attached file: name, numeric SFID, extension, a main URL, a
 * Thumb_Url_100 URL and an icon URL, set and read through plain accessors.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 文件信息
 *
 */
public class ApprovalAttachment implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; adding or
	 * renaming a field makes previously serialized copies fail to load.
	 */
	private String FileName;// 文件名称
	private int SFID;// 文件ID
	private String FileExtName;// 文件后缀名 
	private String URL;
	private String Thumb_Url_100;
	private String IconURL;
	
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public int getSFID() {
		return SFID;
	}
	public void setSFID(int sFID) {
		SFID = sFID;
	}
	public String getFileExtName() {
		return FileExtName;
	}
	public void setFileExtName(String fileExtName) {
		FileExtName = fileExtName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public String getIconURL() {
		return IconURL;
	}
	public void setIconURL(String iconURL) {
		IconURL = iconURL;
	}
	
	
	
}
