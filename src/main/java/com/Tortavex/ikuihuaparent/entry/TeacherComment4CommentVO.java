/*
 * Holds one reply to a comment: the reply text, its type and author, the author's name, the reply
 * time as text and as a long timestamp, a read flag, an IsAddOption flag and a URL.
 * TeacherCommentDetailVO keeps these in its TeaReplys list. YMT_ID has the same name and type as
 * the field in TeacherCommentVO.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 家长回复对象
 */
public class TeacherComment4CommentVO implements Serializable{
	private int YMTR_ID;
	
	private int YMT_ID;
	
	private String TWordReply;
	
	private int ReplyType;
	
	private int ReplyUser;
	
	private String ReplyTrueName;
	
	private String ReplyTime;
	
	/**
	 * IsRead and IsAddOption are int flags, so each reads 0 until it is set.
	 */
	private int IsRead;
	
	/**
	 * CreateTimelog is a long, while ReplyTime is a String; the two are set separately, so nothing
	 * here keeps them in step.
	 */
	private long CreateTimelog;
	
	private int IsAddOption;
	
	private String URL;
	
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public int getYMTR_ID() {
		return YMTR_ID;
	}
	public void setYMTR_ID(int yMTR_ID) {
		YMTR_ID = yMTR_ID;
	}
	public int getYMT_ID() {
		return YMT_ID;
	}
	public void setYMT_ID(int yMT_ID) {
		YMT_ID = yMT_ID;
	}
	public String getTWordReply() {
		return TWordReply;
	}
	public void setTWordReply(String tWordReply) {
		TWordReply = tWordReply;
	}
	public int getReplyType() {
		return ReplyType;
	}
	public void setReplyType(int replyType) {
		ReplyType = replyType;
	}
	public int getReplyUser() {
		return ReplyUser;
	}
	public void setReplyUser(int replyUser) {
		ReplyUser = replyUser;
	}
	public String getReplyTrueName() {
		return ReplyTrueName;
	}
	public void setReplyTrueName(String replyTrueName) {
		ReplyTrueName = replyTrueName;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	public int getIsRead() {
		return IsRead;
	}
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
	public long getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(long createTimelog) {
		CreateTimelog = createTimelog;
	}
	public int getIsAddOption() {
		return IsAddOption;
	}
	public void setIsAddOption(int isAddOption) {
		this.IsAddOption = isAddOption;
	}

}
