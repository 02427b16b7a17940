/*
 * A read marker for one voice message, stored as a database row keyed by id so that each message
 * and user combination has one row.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 聊天语音的已读标记（xUtils 表）。id 为 消息时间 + 用户ID + 用户类型。
 */
public class ReadVo {

	/**
	 * The primary key. Writing a marker with an existing id targets that same row.
	 */
	@Id
	private String id;
	private String GroupID;
	private String use_id;
	private String use_type;
	/**
	 * Defaults to false, so a marker counts as read only after setRead(true).
	 */
	private boolean isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public void setUse_id(String use_id) {
		this.use_id = use_id;
	}

	public void setUse_type(String use_type) {
		this.use_type = use_type;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
