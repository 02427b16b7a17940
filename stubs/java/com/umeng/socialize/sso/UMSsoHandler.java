// Stand-in for Umeng social: base of the platform handlers (QQ, QZone, WeChat, SMS) the app adds to the service.
// The stand-in service signs in and shares by itself, so adding a handler and the SSO callback do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
