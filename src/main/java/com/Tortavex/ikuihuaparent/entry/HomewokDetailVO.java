/*
 * Serializable holder for one work item: its course, a name, SRC, a memo, two count strings and
 * two lists (WorkSFVO and WorkSubmitVo). Equality and hashing depend only on WorkClassRID, so
 * hash-based collections treat entries with the same WorkClassRID as one.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

/**
 * This suppresses the warning about the missing serialVersionUID, so the serialized version is
 * computed from the class shape and changes whenever the fields change.
 */
@SuppressWarnings("serial")
public class HomewokDetailVO implements Serializable {
	private String WorkClassRID;
	private String Course_ID;
	private String Course_Name;
	private String TrueName;
	private String CanDel;
	private String SRC;
	private String Memo_1;
	/**
	 * The two counts are independent strings; nothing here keeps them in step with the size of
	 * WorkSubmitList.
	 */
	private String WorkSubmitYCount;
	private String WorkSubmitNCount;
	private List<WorkSFVO> WorkSF;
	private List<WorkSubmitVo> WorkSubmitList;
	 
	private int IsSubmit = 0;
	
	public String getMemo_1() {
		return Memo_1;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getWorkSubmitYCount() {
		return WorkSubmitYCount;
	}

	public void setWorkSubmitYCount(String workSubmitYCount) {
		WorkSubmitYCount = workSubmitYCount;
	}

	public String getWorkSubmitNCount() {
		return WorkSubmitNCount;
	}

	public void setWorkSubmitNCount(String workSubmitNCount) {
		WorkSubmitNCount = workSubmitNCount;
	}

	public List<WorkSFVO> getWorkSF() {
		return WorkSF;
	}

	public void setWorkSF(List<WorkSFVO> workSF) {
		WorkSF = workSF;
	}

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

	public String getWorkClassRID() {
		return WorkClassRID;
	}

	public void setWorkClassRID(String workClassRID) {
		WorkClassRID = workClassRID;
	}

	public String getCanDel() {
		return CanDel;
	}

	public void setCanDel(String canDel) {
		CanDel = canDel;
	}

	public String getSRC() {
		return SRC;
	}

	public void setSRC(String sRC) {
		SRC = sRC;
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof HomewokDetailVO)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		// Only WorkClassRID is compared, so two objects with different courses, names or lists are
		// still equal when that ID matches.
		if (WorkClassRID.equals(((HomewokDetailVO) o).getWorkClassRID())){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals uses, with null mapped to 0, so equal objects
		// share a hash code.
		return WorkClassRID == null ? 0 : WorkClassRID.hashCode();
	}

	public List<WorkSubmitVo> getWorkSubmitList() {
		return WorkSubmitList;
	}

	public void setWorkSubmitList(List<WorkSubmitVo> workSubmitList) {
		WorkSubmitList = workSubmitList;
	}

	public int getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		IsSubmit = isSubmit;
	}

}
