/*
 * A parent of a student, stored locally and also passed between screens. Only the identity and
 * link fields (User_ID, SID, classid, URL) have setters, while name, relation, phone and type are
 * read as received.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 学生家长。xUtils 以 User_ID 为主键保存（写库时 User_ID 临时拼上学生 SID），按 SID 查询。
 */
public class ParentVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The primary key. Because SID is joined into it when writing, one parent linked to two
	 * students gives two distinct keys and two rows.
	 */
	@Id
	private String User_ID;
	/**
	 * The field that local queries filter on to fetch the parents of one student.
	 */
	private String SID;
	private String classid;
	private String URL;
	private String TrueName;
	private String UserName;//手机号
	private String Rela;//关系
	private String Phone;
	private String Type;

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getTrueName() {
		return TrueName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getRela() {
		return Rela;
	}

	public String getPhone() {
		return Phone;
	}

	public String getType() {
		return Type;
	}
}
