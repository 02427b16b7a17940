/*
 * Describes one term record with its ID, name, in-use flag, order, year and city code, each stored
 * as a String and exposed through a getter and setter pair.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 学期实体类
 */
public class SessionVO implements Serializable{

	private String SeasonID;

	private String Season_Name;
	
	private String Season_IsUsed;
	
	/**
	 * Season_Order and Season_Year are Strings, so sorting by them compares text: "10" comes
	 * before "9" unless callers parse the values to numbers first.
	 */
	private String Season_Order;
	
	private String Season_Year;
	
	private String CityCode;

	public String getSeasonID() {
		return SeasonID;
	}

	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}

	public String getSeason_Name() {
		return Season_Name;
	}

	public void setSeason_Name(String season_Name) {
		Season_Name = season_Name;
	}

	public String getSeason_IsUsed() {
		return Season_IsUsed;
	}

	public void setSeason_IsUsed(String season_IsUsed) {
		Season_IsUsed = season_IsUsed;
	}


	public String getSeason_Order() {
		return Season_Order;
	}

	public void setSeason_Order(String season_Order) {
		Season_Order = season_Order;
	}

	public String getSeason_Year() {
		return Season_Year;
	}

	public void setSeason_Year(String season_Year) {
		Season_Year = season_Year;
	}

	public String getCityCode() {
		return CityCode;
	}

	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}



}
