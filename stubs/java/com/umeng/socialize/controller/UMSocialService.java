// Stand-in for Umeng social's service: sharing to QQ/QZone/WeChat/SMS and QQ/WeChat sign-in are outside
// services. Sign-in completes with the identity a run or a test hands over by setSignInIdentity (an error
// when none was handed); the share board is not shown, the share is only logged.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	private static volatile String[] identity;	// uid, access token, nickname, avatar address

	/** The account the QQ/WeChat sign-in answers with (either platform); a null uid means none: sign-in then fails. */
	public static void setSignInIdentity(String uid, String accessToken, String nickname, String avatarUrl) {
		identity = uid == null ? null : new String[] { uid, accessToken, nickname, avatarUrl };
	}

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Sets what is shared to the content's platform, replacing the earlier one. */
	public void setShareMedia(BaseShareContent content) {
		shareMedia.put(content.getTargetPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			Log.i("UMSocialService", descriptor + " share to " + platform + ": " + shareMedia.get(platform));
		}
	}

	/** Signs in to platform; the listener hears back on the main thread. */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final String[] id = identity;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (id == null) {
					listener.onError(new SocializeException("no account to sign in with"), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", id[0]);
				value.putString("access_token", id[1]);
				value.putString(platform == SHARE_MEDIA.WEIXIN ? "unionid" : "openid", id[0]);
				listener.onComplete(value, platform);
			}
		});
	}

	/** The signed-in account's nickname and avatar (status 200), or no info when there is no account. */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		final String[] id = identity;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (id == null) {
					listener.onComplete(-1, null);
					return;
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				if (platform == SHARE_MEDIA.WEIXIN) {
					info.put("nickname", id[2]);
					info.put("headimgurl", id[3]);
				} else {
					info.put("screen_name", id[2]);
					info.put("profile_image_url", id[3]);
				}
				listener.onComplete(200, info);
			}
		});
	}
}
