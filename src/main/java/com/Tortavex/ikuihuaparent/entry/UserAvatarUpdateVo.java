package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 头像更新时间（xUtils 表 UserAvatarDB），按 ID 或 URL / URL2 查询。
 */
public class UserAvatarUpdateVo {

	@Id
	private String ID;
	private String URL;
	private String URL2;
	private String Time;

	public String getTime() {
		return Time;
	}
}
