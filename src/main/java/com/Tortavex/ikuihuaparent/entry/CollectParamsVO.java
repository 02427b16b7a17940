/*
 * Serializable parameter set for one collected item: content, type, source IDs and types,
 * description, thumbnail and full URLs, content length and source user. All fields are set and
 * read through plain accessors with no checks. IDs here are long, while CollectionListVo keeps the
 * matching Fa_ fields as int.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class CollectParamsVO implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable across compatible member changes.
	 */
	private static final long serialVersionUID = 1L;
	private String Fa_Content;
	private int Fa_Type;
	/**
	 * This is a long, so copying it into CollectionListVo's int Fa_Source_ID needs a cast that
	 * keeps only the low 32 bits: 4294967297L becomes 1.
	 */
	private long Fa_Source_ID;
	private int Fa_SingleSourceType;
	private String Fa_Desc;
	private String Fa_MiniURL;
	private String Fa_URL;
	/**
	 * Content length is held as text rather than a number, so any arithmetic on it needs parsing
	 * first.
	 */
	private String Fa_ContentLength;
	private int Fa_SourceType;
	private String Fa_SourceTrueName;
	private long Fa_SourceUserID;

	public long getFa_SourceUserID() {
		return Fa_SourceUserID;
	}

	public void setFa_SourceUserID(long fa_SourceUserID) {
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

	public long getFa_Source_ID() {
		return Fa_Source_ID;
	}

	public void setFa_Source_ID(long fa_Source_ID) {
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

}
