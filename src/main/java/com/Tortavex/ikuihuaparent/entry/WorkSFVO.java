/*
 * Describes one file entry by file name, URL, two thumbnail URLs, a SourceType and a
 * ContentLength, all Strings with direct getters and setters and no validation.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class WorkSFVO implements Serializable {

	/**
	 * ContentLength is text, so a size must be parsed before any numeric use; it is null until
	 * set.
	 */
	private String ContentLength ;
	private String SF_FileName ;
	private String URL;
	private String Thumb_Url_60;
	private String Thumb_Url_100 ;
	private String SourceType ;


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

	public String getSourceType() {
		return SourceType;
	}

	public void setSourceType(String sourceType) {
		SourceType = sourceType;
	}

	public String getContentLength() {
		return ContentLength;
	}

	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}


}
