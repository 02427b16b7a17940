/*
 * A single third-party binding entry. It has only getters, so its values come from whatever builds
 * it from the response.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 第三方登录绑定（UserBind 数组的一项）。OpenType "1" 为 QQ，"2" 为微信。
 */
public class BindVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible between builds of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String OpenID;
	private String OpenType;
	private String NickName;

	public String getOpenID() {
		return OpenID;
	}

	public String getOpenType() {
		return OpenType;
	}

	public String getNickName() {
		return NickName;
	}
}
