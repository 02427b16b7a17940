/*
 * Groups TeacherWordsListVO entries under a ClassYear and a Semester, both Strings. Children stays
 * null until set and is returned as the same list that was set, so edits to it change this group.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class TeacherWordsListVO2 implements Serializable{

	private String ClassYear;
	
	private String Semester;
	
	private List<TeacherWordsListVO> Children;

	public String getClassYear() {
		return ClassYear;
	}

	public void setClassYear(String classYear) {
		ClassYear = classYear;
	}

	public String getSemester() {
		return Semester;
	}

	public void setSemester(String semester) {
		Semester = semester;
	}

	public List<TeacherWordsListVO> getChildren() {
		return Children;
	}

	public void setChildren(List<TeacherWordsListVO> children) {
		Children = children;
	}
	
	
	
}
