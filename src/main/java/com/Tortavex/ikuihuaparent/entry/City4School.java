/*
 * Serializable pairing of a name string with a list of School4City entries; the list is stored and
 * returned by reference.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class City4School implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable after compatible member changes.
	 */
	private static final long serialVersionUID = 1L;
	private String Mingcheng;
	private List<School4City> SchoolsData;

	public String getMingcheng() {
		return Mingcheng;
	}

	public void setMingcheng(String mingcheng) {
		this.Mingcheng = mingcheng;
	}

	public List<School4City> getSchoolsData() {
		return SchoolsData;
	}

	public void setSchoolsData(List<School4City> schoolsData) {
		this.SchoolsData = schoolsData;
	}

}
