/*
 * Extends NoticeInSchoolVO with detail-level values: four more String fields and four lists
 * holding NoticeCommentVO, NISFujianVO, NISHuifuVO and NISZhuangtaiVO entries. Inherited fields
 * such as ID and Biaoti are private to the parent and are reached only through its accessors. Each
 * list element type shown implements Serializable, so a detail object can be serialized whole as
 * long as the list implementations are serializable too.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.util.List;

public class NoticeInSchoolDetailVO extends NoticeInSchoolVO{
	/**
	 * Each class in the hierarchy carries its own private serialVersionUID; this one has the same
	 * value as the parent's but is a separate constant.
	 */
	private static final long serialVersionUID = 1L;
	private String SDatetime;
	private String Bumen;
	private String TeacherID;
	private String Neirong;
	/**
	 * These lists stay null until their setters run, and each setter keeps the caller's list
	 * reference rather than a copy.
	 */
	private List<NoticeCommentVO> Comment;
	private List<NISFujianVO> Fujiandata;
	private List<NISHuifuVO> Huifudata;
	private List<NISZhuangtaiVO> ZhuangtaiData;

	public List<NoticeCommentVO> getComment() {
		return Comment;
	}
	public void setComment(List<NoticeCommentVO> comment) {
		Comment = comment;
	}
	public String getBumen() {
		return Bumen;
	}
	public void setBumen(String bumen) {
		Bumen = bumen;
	}
	public String getNeirong() {
		return Neirong;
	}
	public void setNeirong(String neirong) {
		Neirong = neirong;
	}
	public String getSDatetime() {
		return SDatetime;
	}
	public void setSDatetime(String sDatetime) {
		SDatetime = sDatetime;
	}
	public String getTeacherID() {
		return TeacherID;
	}
	public void setTeacherID(String teacherID) {
		TeacherID = teacherID;
	}
	public List<NISFujianVO> getFujiandata() {
		return Fujiandata;
	}
	public void setFujiandata(List<NISFujianVO> fujiandata) {
		Fujiandata = fujiandata;
	}
	public List<NISHuifuVO> getHuifudata() {
		return Huifudata;
	}
	public void setHuifudata(List<NISHuifuVO> huifudata) {
		Huifudata = huifudata;
	}
	public List<NISZhuangtaiVO> getZhuangtaiData() {
		return ZhuangtaiData;
	}
	public void setZhuangtaiData(List<NISZhuangtaiVO> zhuangtaiData) {
		ZhuangtaiData = zhuangtaiData;
	}

}
