/*
 * Serializable row for one collected item as listed back. It holds the Fa_ fields of
 * CollectParamsVO plus its own ID, the owning user and user type, add time, time log and status.
 * It also carries Thumb_Url_100, a URL, a list of URLs, a file name and size, and a checked flag.
 * Everything goes through plain accessors. No equals or hashCode is defined, so lists compare
 * entries by identity, and contains or remove only finds the same instance.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class CollectionListVo implements Serializable {

	/**
	 * An explicit 1 keeps serialized copies readable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private String Fa_Content;
	/**
	 * IDs here are int, unlike the long IDs in CollectParamsVO; values above 2147483647 do not
	 * fit, and a cast from long keeps only the low 32 bits.
	 */
	private int Fa_ID;
	private int Fa_Type;
	private int Fa_Source_ID;
	private int Fa_SingleSourceType;
	private String Fa_Desc;
	private int Fa_UserID;
	private String Fa_AddTime;
	private int Fa_Status;
	private int Fa_UserType;
	private String Fa_MiniURL;
	private String Fa_URL;
	/**
	 * The content length and SF_Size are strings, so comparing them as text puts "100" before
	 * "20"; parse them before sorting by size.
	 */
	private String Fa_ContentLength;
	private int Fa_SourceType;
	private String Fa_SourceTrueName;
	private int Fa_SourceUserID;
	private String Thumb_Url_100;
	private String Fa_TimeLog;
	private String Url;
	/**
	 * Stored and returned by reference, so adding to the list obtained from getUrls changes this
	 * object; it starts null and is separate from the single Url string.
	 */
	private List<String> urls;
	private String SF_FileName;
	private String SF_Size;
	/**
	 * Starts false and changes only through setChecked; as a non-transient instance field, it is
	 * saved with the rest when the object is serialized.
	 */
	private boolean checked = false;

	public int getFa_ID() {
		return Fa_ID;
	}

	public void setFa_ID(int fa_ID) {
		Fa_ID = fa_ID;
	}

	public int getFa_SourceUserID() {
		return Fa_SourceUserID;
	}

	public void setFa_SourceUserID(int fa_SourceUserID) {
		Fa_SourceUserID = fa_SourceUserID;
	}

	public int getFa_SourceType() {
		return Fa_SourceType;
	}

	public void setFa_SourceType(int fa_SourceType) {
		Fa_SourceType = fa_SourceType;
	}

	public String getFa_SourceTrueName() {
		return Fa_SourceTrueName;
	}

	public void setFa_SourceTrueName(String fa_SourceTrueName) {
		Fa_SourceTrueName = fa_SourceTrueName;
	}

	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}

	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}

	public int getFa_Source_ID() {
		return Fa_Source_ID;
	}

	public void setFa_Source_ID(int fa_Source_ID) {
		Fa_Source_ID = fa_Source_ID;
	}

	public String getFa_Content() {
		return Fa_Content;
	}

	public void setFa_Content(String fa_Content) {
		Fa_Content = fa_Content;
	}

	public int getFa_Type() {
		return Fa_Type;
	}

	public void setFa_Type(int fa_Type) {
		Fa_Type = fa_Type;
	}

	public String getFa_Desc() {
		return Fa_Desc;
	}

	public void setFa_Desc(String fa_Desc) {
		Fa_Desc = fa_Desc;
	}

	public int getFa_UserID() {
		return Fa_UserID;
	}

	public void setFa_UserID(int fa_UserID) {
		Fa_UserID = fa_UserID;
	}

	public int getFa_UserType() {
		return Fa_UserType;
	}

	public void setFa_UserType(int fa_UserType) {
		Fa_UserType = fa_UserType;
	}

	public String getFa_MiniURL() {
		return Fa_MiniURL;
	}

	public void setFa_MiniURL(String fa_MiniURL) {
		Fa_MiniURL = fa_MiniURL;
	}

	public String getFa_URL() {
		return Fa_URL;
	}

	public void setFa_URL(String fa_URL) {
		Fa_URL = fa_URL;
	}

	public String getFa_AddTime() {
		return Fa_AddTime;
	}

	public void setFa_AddTime(String fa_AddTime) {
		Fa_AddTime = fa_AddTime;
	}

	public String getFa_TimeLog() {
		return Fa_TimeLog;
	}

	public void setFa_TimeLog(String fa_TimeLog) {
		Fa_TimeLog = fa_TimeLog;
	}

	public int getFa_Status() {
		return Fa_Status;
	}

	public void setFa_Status(int fa_Status) {
		Fa_Status = fa_Status;
	}

	public int getFa_SingleSourceType() {
		return Fa_SingleSourceType;
	}

	public void setFa_SingleSourceType(int fa_SingleSourceType) {
		Fa_SingleSourceType = fa_SingleSourceType;
	}

	public String getFa_ContentLength() {
		return Fa_ContentLength;
	}

	public void setFa_ContentLength(String fa_ContentLength) {
		Fa_ContentLength = fa_ContentLength;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public String getSF_FileName() {
		return SF_FileName;
	}

	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
	}

	public String getSF_Size() {
		return SF_Size;
	}

	public void setSF_Size(String sF_Size) {
		SF_Size = sF_Size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
