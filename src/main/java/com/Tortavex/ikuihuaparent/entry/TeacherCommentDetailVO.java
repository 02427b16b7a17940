/*
 * Extends TeacherCommentVO with an IsAddOption flag and a list of replies, so one detail object
 * carries every base comment field plus its replies; the list stays null until set.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.util.List;

public class TeacherCommentDetailVO extends TeacherCommentVO{//老师评语实体类

	private int IsAddOption;
	
	private List<TeacherComment4CommentVO> TeaReplys;
	
	
	public int getIsAddOption() {
		return IsAddOption;
	}
	public void setIsAddOption(int isAddOption) {
		IsAddOption = isAddOption;
	}
	public List<TeacherComment4CommentVO> getTeaReplys() {
		return TeaReplys;
	}
	public void setTeaReplys(List<TeacherComment4CommentVO> teaReplys) {
		TeaReplys = teaReplys;
	}

	
	
}
