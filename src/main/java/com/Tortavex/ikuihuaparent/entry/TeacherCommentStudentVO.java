/*
 * Pairs a student's SID, held as a long, with the student's name, for the student lists in
 * TeacherCommentStudentClassVO.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class TeacherCommentStudentVO implements Serializable{

	private long SID;
	
	private String StuName;

	
	
	
	public long getSID() {
		return SID;
	}
	
	public void setSID(long sID) {
		SID = sID;
	}
	
	public String getStuName() {
		return StuName;
	}
	
	public void setStuName(String stuName) {
		StuName = stuName;
	}
	
	
}
