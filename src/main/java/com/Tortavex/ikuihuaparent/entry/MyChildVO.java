/*
 * Carries one child's class and identity values as a serializable bean of six String fields. Each
 * field is read and written through a plain getter and setter with no checks, so any value, null
 * included, is stored exactly as given.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 孩子信息
 * */
public class MyChildVO implements Serializable{
	
	/**
	 * Fixed value, so the serialization stream identity does not shift when the class is
	 * recompiled with the same fields.
	 */
	private static final long serialVersionUID = 8353834041038432702L;
	private String Class_ID;
	private String Class_NO;
	private String Name;
	private String Class_NickName;
	private String SID;
	private String TrueName;
	
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClass_NO() {
		return Class_NO;
	}
	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getClass_NickName() {
		return Class_NickName;
	}
	public void setClass_NickName(String class_NickName) {
		Class_NickName = class_NickName;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	
}
