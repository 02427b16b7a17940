/*
 * Serializable holder for one work record: IDs, a student name and a teacher name, a status, two
 * time strings, and two separate WorkSFVO lists, each beside its own SRC string. The accessors
 * only assign or return values, so nothing here ties a list to its SRC string or one ID to
 * another.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class HomeWorkTotalVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible when fields change; change it
	 * only if older serialized objects should be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String AddTime;
	/**
	 * AddTimeCN is a second time string that is set on its own; nothing here derives it from
	 * AddTime, so the two can disagree if only one is updated.
	 */
	private String AddTimeCN;
	private String Status;
	private String SID;
	private String CommentUserID;
	private String StuTrueName;
	private String TeaTrueName;
	private String Work_ID;
	private String EvaluateSRC;
	private String SubmitSRC;
	/**
	 * The evaluate and submit source lists each have their own setter and stored reference, so
	 * passing a list to the wrong setter mixes the two.
	 */
	private List<WorkSFVO> WorkEvaluateSource;
	private List<WorkSFVO> WorkSubmitSource;
    private String Submit_ID;
   
	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getCommentUserID() {
		return CommentUserID;
	}

	public void setCommentUserID(String commentUserID) {
		CommentUserID = commentUserID;
	}

	public String getStuTrueName() {
		return StuTrueName;
	}

	public void setStuTrueName(String stuTrueName) {
		StuTrueName = stuTrueName;
	}

	public String getTeaTrueName() {
		return TeaTrueName;
	}

	public void setTeaTrueName(String teaTrueName) {
		TeaTrueName = teaTrueName;
	}

	public String getWork_ID() {
		return Work_ID;
	}

	public void setWork_ID(String work_ID) {
		Work_ID = work_ID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getAddTimeCN() {
		return AddTimeCN;
	}

	public void setAddTimeCN(String addTimeCN) {
		AddTimeCN = addTimeCN;
	}

	public String getSubmitSRC() {
		return SubmitSRC;
	}

	public void setSubmitSRC(String submitSRC) {
		SubmitSRC = submitSRC;
	}

	public String getEvaluateSRC() {
		return EvaluateSRC;
	}

	public void setEvaluateSRC(String evaluateSRC) {
		EvaluateSRC = evaluateSRC;
	}

	public List<WorkSFVO> getWorkSubmitSource() {
		return WorkSubmitSource;
	}

	public void setWorkSubmitSource(List<WorkSFVO> workSubmitSource) {
		WorkSubmitSource = workSubmitSource;
	}

	public List<WorkSFVO> getWorkEvaluateSource() {
		return WorkEvaluateSource;
	}

	public void setWorkEvaluateSource(List<WorkSFVO> workEvaluateSource) {
		WorkEvaluateSource = workEvaluateSource;
	}

	public String getSubmit_ID() {
		return Submit_ID;
	}

	public void setSubmit_ID(String submit_ID) {
		Submit_ID = submit_ID;
	}
	
	
}
