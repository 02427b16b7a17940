/*
 * One score line pairing a person, a subject and a score. Only the name has a setter.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 成绩单的一项。
 */
public class ScoreVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String TrueName;
	private String CourseName;
	/**
	 * Kept as a String, so non-numeric marks are shown as received.
	 */
	private String Score;

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getCourseName() {
		return CourseName;
	}

	public String getScore() {
		return Score;
	}
}
