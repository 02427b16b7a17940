/*
 * Describes one menu entry as a serializable bean: its identity, display name, target URL, parent
 * link, ordering and several int status codes. Each value sits in a private field behind a plain
 * getter and setter. Numeric fields default to 0 and strings to null until set.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class MenuVO implements Serializable  {
	/**
	 * Fixed explicitly, so the serialization stream identity stays 1 instead of being derived from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private int MenuID;						//菜单ID
	private int imageID;					//菜单对应的图片ID
	private String MenuName;				//显示为角标的，菜单名称
	private int MenuType;					//菜单类型（外链还是内部功能）	1：外链	2:内部功能（需要和功能名称对应起来）
	private String MenuUrl;					//菜单的跳转URL地址
	/**
	 * MenuParentID, MenuStatus, MenuDefault and MenuOrder are plain ints with no range checks;
	 * whatever value a setter receives is stored as is.
	 */
	private int MenuParentID;	
	private int MenuStatus;	
	private String MenuIcon;	
	private int MenuDefault;		
	private String MenuDesc;	
	private int MenuOrder;
	private int LimitStatus;			//如果值为4则需要加载未读消息数，如果为3，则做数字处理
	/**
	 * Kept apart from MenuStatus and LimitStatus; the three are set and read independently.
	 */
	private int Status;
	/**
	 * Stored as a String, not an int, so code that compares or indexes positions must convert it
	 * first.
	 */
	private String position;//所在gridview的位置，用于页面跳转

	public int getMenuID() {
		return MenuID;
	}

	public void setMenuID(int menuID) {
		MenuID = menuID;
	}

	public String getMenuName() {
		return MenuName;
	}

	public void setMenuName(String menuName) {
		MenuName = menuName;
	}

	public int getMenuType() {
		return MenuType;
	}

	public void setMenuType(int menuType) {
		MenuType = menuType;
	}

	public String getMenuUrl() {
		return MenuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		MenuUrl = menuUrl;
	}

	public int getMenuParentID() {
		return MenuParentID;
	}

	public void setMenuParentID(int menuParentID) {
		MenuParentID = menuParentID;
	}

	public int getMenuStatus() {
		return MenuStatus;
	}

	public void setMenuStatus(int menuStatus) {
		MenuStatus = menuStatus;
	}

	public String getMenuIcon() {
		return MenuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		MenuIcon = menuIcon;
	}

	public int getMenuDefault() {
		return MenuDefault;
	}

	public void setMenuDefault(int menuDefault) {
		MenuDefault = menuDefault;
	}

	public String getMenuDesc() {
		return MenuDesc;
	}

	public void setMenuDesc(String menuDesc) {
		MenuDesc = menuDesc;
	}

	public int getMenuOrder() {
		return MenuOrder;
	}

	public void setMenuOrder(int menuOrder) {
		MenuOrder = menuOrder;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public int getLimitStatus() {
		return LimitStatus;
	}

	public void setLimitStatus(int limitStatus) {
		LimitStatus = limitStatus;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
}
