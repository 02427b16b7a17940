/*
 * A saved login account kept as a database row. Apart from ID, which is the key, its fields are
 * copied in and out through accessors when accounts are saved or restored.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 本地保存的登录帐号（xUtils 数据库 AccountDb 的一张表，ID 为主键）。
 * ID 由学校ID + 登录名 + 用户类型拼成。
 */
public class AccountVO {

	/**
	 * xUtils uses this field as the primary key, so two accounts with the same ID string share one
	 * row.
	 */
	@Id
	private String ID;
	private String Phone;//登录名
	private String Pwd;
	private String SchoolID;
	private String SchoolName;
	/**
	 * Kept with the account so each saved login records its own school server.
	 */
	private String ServerAddr;//学校服务器地址
	private String UserName;//真实姓名
	private String UserType;
	private String Url;//头像
	/**
	 * Defaults to false until setCurrent(true) marks the row.
	 */
	private boolean isCurrent;//当前登录帐号

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}

	public String getServerAddr() {
		return ServerAddr;
	}

	public void setServerAddr(String serverAddr) {
		ServerAddr = serverAddr;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
}
