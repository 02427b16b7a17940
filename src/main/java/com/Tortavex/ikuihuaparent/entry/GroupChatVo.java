/*
 * A chat group entry. The IDs are longs, so large server values fit without overflow, and only the
 * icon field can be changed after the object is built.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 群聊（ApiGetChatList 的一项）。GroupType 0 自定义群，1 班级群，2 部门群；ImageURL 为本地图标资源。
 */
public class GroupChatVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private long GroupID;
	private String GroupName;
	/**
	 * Compared as an int, with the group kinds listed in the class comment.
	 */
	private int GroupType;
	private long ClassID;
	private String Timelog;
	/**
	 * Holds a drawable resource ID, not a web address. It is the one field assigned after parsing,
	 * through setImageURL.
	 */
	private int ImageURL;

	public long getGroupID() {
		return GroupID;
	}

	public String getGroupName() {
		return GroupName;
	}

	public int getGroupType() {
		return GroupType;
	}

	public long getClassID() {
		return ClassID;
	}

	public String getTimelog() {
		return Timelog;
	}

	public int getImageURL() {
		return ImageURL;
	}

	public void setImageURL(int imageURL) {
		ImageURL = imageURL;
	}
}
