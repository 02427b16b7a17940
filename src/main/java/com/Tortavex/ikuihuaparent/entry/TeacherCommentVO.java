/*
 * Carries one teacher comment on a student: the comment text, the author's ID and name, the time
 * as both a String and a long, a read flag, a ClassStuName string and a URL.
 * TeacherCommentDetailVO extends this class, so a field added here also appears on every detail
 * object and changes the serialized form of both.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class TeacherCommentVO implements Serializable{//老师评语实体类

	private long SID;
	
	private long CreateTimelog;
	
	private String AddTime;
	
	private String TWord;
	
	private int YMT_ID;
	
	private int IsRead;
	
	private String ClassStuName;
	
	private String TeaTrueName;
	
	private int AddUser;
	
	private String URL;
	//时间戳
	private int time;
	
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
    /**
     * time is an int and CreateTimelog is a long; each is set on its own, and neither is computed
     * from the other here.
     */
    public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getYMT_ID() {
		return YMT_ID;
	}
	public void setYMT_ID(int yMT_ID) {
		YMT_ID = yMT_ID;
	}
	public String getTWord() {
		return TWord;
	}
	public void setTWord(String tWord) {
		TWord = tWord;
	}
	public String getClassStuName() {
		return ClassStuName;
	}
	public void setClassStuName(String classStuName) {
		ClassStuName = classStuName;
	}

	public long getSID() {
		return SID;
	}
	public void setSID(long sID) {
		SID = sID;
	}
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public String getTeaTrueName() {
		return TeaTrueName;
	}
	public void setTeaTrueName(String teaTrueName) {
		TeaTrueName = teaTrueName;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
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

	
}
