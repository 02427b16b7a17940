/*
 * Carries one season entry: its SeasonID, the Class_ID it belongs to, a Name and a Season_Name,
 * all Strings with plain accessors.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class SeasonVo implements Serializable{

	/**
	 * The fixed serialVersionUID lets serialized instances still load after compatible field
	 * changes; changing the number makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 6337793993423283307L;
	private String SeasonID;

	private String Class_ID;
	
	private String Name;
	
	private String Season_Name;
	
	
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	public void setSeason_Name(String season_Nam) {
		Season_Name = season_Nam;
	}
	
	
}
