/*
 * One timetable row, read through getters only, so every cell is null unless the data that built
 * the row supplied it.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * 课程表的一行：节次和周一到周五的课程名。
 */
public class CurriculumVO {

	/**
	 * Index is a String, so period labels are kept exactly as received.
	 */
	private String Index;
	private String ClassName1;
	private String ClassName2;
	private String ClassName3;
	private String ClassName4;
	private String ClassName5;

	public String getIndex() {
		return Index;
	}

	public String getClassName1() {
		return ClassName1;
	}

	public String getClassName2() {
		return ClassName2;
	}

	public String getClassName3() {
		return ClassName3;
	}

	public String getClassName4() {
		return ClassName4;
	}

	public String getClassName5() {
		return ClassName5;
	}
}
