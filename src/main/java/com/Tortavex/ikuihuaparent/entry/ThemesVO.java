/*
 * Holds one theme record as eleven String properties, each with a plain getter and setter and no
 * logic between them. Every setter stores its argument as given, null included, and the matching
 * getter hands it back unchanged, so flag, time and status text is never parsed here. Implementing
 * Serializable lets instances go through Java object serialization.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class ThemesVO implements Serializable{
	/**
	 * The fixed serialVersionUID keeps the serialized form recognisable across builds; changing it
	 * makes previously written instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1364409923340774808L;
	private String	ThemesID ;
	private String ThemesName ;
	private String ThemesDesc ;
	private String ThemesURL ;
	private String ThemesThumbURL ;
	/**
	 * ThemesIsNew and ThemesIsMember are Strings rather than booleans, so any text, including
	 * null, is accepted and returned as is.
	 */
	private String ThemesIsNew ;
	private String ThemesIsMember ;
	private String ThemesAddTime ;
	private String ThemesAddUser ;
	private String ThemesUserType ;
	private String ThemesStatus ;
	public String getThemesID() {
		return ThemesID;
	}
	public void setThemesID(String themesID) {
		ThemesID = themesID;
	}
	public String getThemesName() {
		return ThemesName;
	}
	public void setThemesName(String themesName) {
		ThemesName = themesName;
	}
	public String getThemesDesc() {
		return ThemesDesc;
	}
	public void setThemesDesc(String themesDesc) {
		ThemesDesc = themesDesc;
	}
	public String getThemesURL() {
		return ThemesURL;
	}
	public void setThemesURL(String themesURL) {
		ThemesURL = themesURL;
	}
	public String getThemesThumbURL() {
		return ThemesThumbURL;
	}
	public void setThemesThumbURL(String themesThumbURL) {
		ThemesThumbURL = themesThumbURL;
	}
	public String getThemesIsNew() {
		return ThemesIsNew;
	}
	public void setThemesIsNew(String themesIsNew) {
		ThemesIsNew = themesIsNew;
	}
	public String getThemesIsMember() {
		return ThemesIsMember;
	}
	public void setThemesIsMember(String themesIsMember) {
		ThemesIsMember = themesIsMember;
	}
	public String getThemesAddTime() {
		return ThemesAddTime;
	}
	public void setThemesAddTime(String themesAddTime) {
		ThemesAddTime = themesAddTime;
	}
	public String getThemesAddUser() {
		return ThemesAddUser;
	}
	public void setThemesAddUser(String themesAddUser) {
		ThemesAddUser = themesAddUser;
	}
	public String getThemesUserType() {
		return ThemesUserType;
	}
	public void setThemesUserType(String themesUserType) {
		ThemesUserType = themesUserType;
	}
	public String getThemesStatus() {
		return ThemesStatus;
	}
	public void setThemesStatus(String themesStatus) {
		ThemesStatus = themesStatus;
	}
	
}
