// Stand-in for Umeng social: the WeChat platform handler (app id and secret); setToCircle(true) makes it the Moments one.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	final String appId, appSecret;
	boolean refreshTokenAvailable = true;
	boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
