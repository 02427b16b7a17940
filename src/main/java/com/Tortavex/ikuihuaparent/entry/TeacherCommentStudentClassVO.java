/*
 * Groups students under one class: a ClassYS_ID and a ClassName with a list of
 * TeacherCommentStudentVO entries. Here ClassStuName is that list of student objects, while in
 * TeacherCommentVO a field of the same name is a String.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class TeacherCommentStudentClassVO implements Serializable{
	
	private int ClassYS_ID;
	
	private String 	ClassName;
	
	private List<TeacherCommentStudentVO> ClassStuName;

	public int getClassYS_ID() {
		return ClassYS_ID;
	}

	public void setClassYS_ID(int classYS_ID) {
		ClassYS_ID = classYS_ID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public List<TeacherCommentStudentVO> getClassStuName() {
		return ClassStuName;
	}

	public void setClassStuName(List<TeacherCommentStudentVO> classStuName) {
		ClassStuName = classStuName;
	}

}
