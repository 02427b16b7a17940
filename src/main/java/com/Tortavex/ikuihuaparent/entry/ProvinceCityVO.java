/*
 * A province with its city list. Code and name are settable, and the city list is attached
 * separately after the cities have been built.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市。Cities 由调用方逐个解析 City 数组后设置。
 */
public class ProvinceCityVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ProvinceCode;
	private String ProvinceName;
	/**
	 * Null until setCities is called. The setter keeps the caller's list itself, so later changes
	 * to that list show through here.
	 */
	private List<CityVO> Cities;

	public String getProvinceCode() {
		return ProvinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		ProvinceCode = provinceCode;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public List<CityVO> getCities() {
		return Cities;
	}

	public void setCities(List<CityVO> cities) {
		Cities = cities;
	}
}
