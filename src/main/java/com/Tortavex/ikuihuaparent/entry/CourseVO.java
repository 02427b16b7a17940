/*
 * A subject entry that can carry the term it belongs to. ID and name are settable, while
 * Season_Name is only read.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 学科。
 */
public class CourseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Course_ID;
	private String Course_Name;
	/**
	 * Pairs the subject with a term, so the same Course_ID can appear once per term.
	 */
	private String SeasonID;
	private String Season_Name;

	public String getCourse_ID() {
		return Course_ID;
	}

	public void setCourse_ID(String course_ID) {
		Course_ID = course_ID;
	}

	public String getCourse_Name() {
		return Course_Name;
	}

	public void setCourse_Name(String course_Name) {
		Course_Name = course_Name;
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
}
