/*
 * Represents one chat message as a serializable bean whose identity is its CreateTimelog string.
 * Both equals and hashCode use only that field, and the xUtils @Id annotation marks it as the
 * database key. Two instances with the same CreateTimelog therefore count as one message in sets,
 * maps and list lookups, whatever their content or send state. The message kind is worked out on
 * read from whether SContent has text, separately from the stored mType field.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape, and adding or removing
 * members changes it.
 */
public class MessageVO implements Serializable{
	private String AddDate;//adddate CreateTimelog AddUser UserType
	private int ContentType;
	private int IsMine;

	@Id
	private String CreateTimelog;
	private String URL;
	private String AddUser;
	private String UserType;
	private String SContent;
	private String GroupURL;

	private String GroupThumb_Url_60;

	private String GroupThumb_Url_100;
	private boolean isDelete = false;//是否删除标示
	private int isSend;//0已发送、1为发送中、2为发送失败
	
	private String GroupICO_Name;
	private String mType;
	private String ContentLength;	
	
	private String GroupID;
	private String User_ID;
	
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	public int getIsMine() {
		return IsMine;
	}
	public void setIsMine(int isMine) {
		IsMine = isMine;
	}
	/**
	 * Returns the stored mType as set by setmType; this is unrelated to getMType, which ignores
	 * the field.
	 */
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	/**
	 * Works out the type from the content instead of the stored field. When StringUtil.notEmpty
	 * accepts SContent, the result is "TEXT"; otherwise it is "PIC". For example, SContent "hi"
	 * gives TEXT, while an SContent that notEmpty rejects gives PIC.
	 */
	public String getMType() {
		return StringUtil.notEmpty(SContent)?"TEXT":"PIC";
	}
	public MessageVO() {
		super();
	}
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
	}
	public String getAddUser() {
		return AddUser;
	}
	public void setAddUser(String addUser) {
		AddUser = addUser;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getGroupURL() {
		return GroupURL;
	}
	public void setGroupURL(String groupURL) {
		GroupURL = groupURL;
	}
	public String getGroupThumb_Url_60() {
		return GroupThumb_Url_60;
	}
	public void setGroupThumb_Url_60(String groupThumb_Url_60) {
		GroupThumb_Url_60 = groupThumb_Url_60;
	}
	public String getGroupThumb_Url_100() {
		return GroupThumb_Url_100;
	}
	public void setGroupThumb_Url_100(String groupThumb_Url_100) {
		GroupThumb_Url_100 = groupThumb_Url_100;
	}

	public String getGroupICO_Name() {
		return GroupICO_Name;
	}

	public void setGroupICO_Name(String groupICO_Name) {
		GroupICO_Name = groupICO_Name;
	}
	@Override
	public boolean equals(Object o) {
		// Rejects other types first; instanceof is already false for null, so that check also
		// covers the null case.
		if(o == null || !(o instanceof MessageVO)){
			return false;
		}
		if(this == o){
			return true;
		}
		MessageVO m = (MessageVO) o;
		// Only CreateTimelog decides equality. For example, two messages both stamped "1001" are
		// equal even if one has SContent "hi" and the other has none.
		if(CreateTimelog.equals(m.getCreateTimelog())){
			return true;
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Returns 0 for a null key and otherwise the string's hash, so equal messages always share
		// a hash code.
		return CreateTimelog == null ? 0 : CreateTimelog.hashCode();
	}
	public int getContentType() {
		return ContentType;
	}
	public void setContentType(int contentType) {
		ContentType = contentType;
	}
	public String getContentLength() {
		return ContentLength;
	}
	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}
	public int getIsSend() {
		return isSend;
	}
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	public String getGroupID() {
		return GroupID;
	}
	public void setGroupID(String groupID) {
		GroupID = groupID;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	
}
