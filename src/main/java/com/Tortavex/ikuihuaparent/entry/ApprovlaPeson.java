/*
 * Serializable record of one person in an approval: IDs, name, their HandleSuggestion text and
 * their own attachment list, so each person's files stay separate from the record-level ones in
 * ApprovalVO.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 审批人员信息
 *
 */
public class ApprovlaPeson implements Serializable {
	private static final long serialVersionUID = 1L;
	private long ChengbanID;// 承办人ID
	private int UserID;// 人员ID
	private String TrueName;// 姓名
	private String HandleSuggestion; //审批内容
	/**
	 * Null until set, so a person with no files may carry null rather than an empty list.
	 */
	private List<ApprovalAttachment> ListURL; //附件

	public long getChengbanID() {
		return ChengbanID;
	}
	public void setChengbanID(long chengbanID) {
		ChengbanID = chengbanID;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getHandleSuggestion() {
		return HandleSuggestion;
	}
	public void setHandleSuggestion(String handleSuggestion) {
		HandleSuggestion = handleSuggestion;
	}
	public List<ApprovalAttachment> getListURL() {
		return ListURL;
	}
	public void setListURL(List<ApprovalAttachment> listURL) {
		ListURL = listURL;
	}
	
}
