/*
 * A city code and name pair, exposed read-only through getters and serializable so it can be
 * passed between components.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 城市（ApiGetProvinceCityList 的 City / HotCity 数组的一项）。
 */
public class CityVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String CityCode;
	private String CityName;

	public String getCityCode() {
		return CityCode;
	}

	public String getCityName() {
		return CityName;
	}
}
