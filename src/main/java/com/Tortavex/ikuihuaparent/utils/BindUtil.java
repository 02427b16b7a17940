/*
 * Links a QQ or WeChat account to the logged-in user in two asynchronous steps: OAuth through the
 * shared social service, then a profile fetch. Tokens, ids, nicknames and avatars go into static
 * fields of Constant. The flow ends by starting BindDetailActivity for a result with the caller's
 * request code. A progress dialog is cancelled on error, on cancel, when the uid is missing and
 * after the profile arrives.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.login.BindDetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * 已登录用户绑定 QQ/微信：授权、取昵称头像，再打开绑定详情页。
 * 与登录页的第三方登录一样把授权结果存进 Constant 的 QQ_* / WX_*。
 */
public class BindUtil {

	/** 与登录页相同的友盟登录服务 */
	private static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	/** 由它打开绑定详情页 */
	private static Activity context;

	public BindUtil(Activity activity) {
		// Stores the activity statically as a fallback for getUmengUserInfo.
		context = activity;
	}

	/**
	 * 对 platform 授权并取用户信息，完成后以 requestCode 为请求码打开 BindDetailActivity（我的资料页凭结果 1 得知绑定完成）。
	 * requestCode：88 绑定 QQ、99 绑定微信（绑定页）；100 绑定 QQ、101 绑定微信（我的资料页，带 FromMy）。
	 */
	public static void umengLogin(final SHARE_MEDIA platform, final int requestCode, final Activity activity) {
		CommonUtils.showProgressDialog(activity, "");
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if (SHARE_MEDIA.QQ == platform) {
					Constant.QQ_ACCESS_TOKEN = value.getString("access_token");
					Constant.QQ_OPEN_ID = value.getString("openid");
				} else if (SHARE_MEDIA.WEIXIN == platform) {
					Constant.WX_ACCESS_TOKEN = value.getString("access_token");
					// For WeChat the unionid, not the openid, is stored as the open id.
					Constant.WX_OPEN_ID = value.getString("unionid");
				}
				// A missing uid counts as failed authorisation even if a token arrived.
				if (StringUtil.notEmpty(value.getString("uid"))) {
					getUmengUserInfo(platform, requestCode, activity);
				} else {
					CommonUtils.cancelProgressDialog();
					Toast.makeText(activity, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				CommonUtils.cancelProgressDialog();
			}
		});
	}

	/** 取昵称和头像，存好后打开绑定详情页 */
	private static void getUmengUserInfo(final SHARE_MEDIA platform, final int requestCode, final Activity activity) {
		CommonUtils.showProgressDialog(activity, "获取授权信息...");
		mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				CommonUtils.cancelProgressDialog();
				// With no profile data the flow stops quietly; the dialog is already closed.
				if (info == null) {
					return;
				}
				if (SHARE_MEDIA.WEIXIN == platform) {
					Constant.WX_NICK_NAME = String.valueOf(info.get("nickname"));
					Constant.WX_AVATAR_SRC = String.valueOf(info.get("headimgurl"));
				} else if (SHARE_MEDIA.QQ == platform) {
					Constant.QQ_NICK_NAME = String.valueOf(info.get("screen_name"));
					Constant.QQ_AVATAR_SRC = String.valueOf(info.get("profile_image_url"));
				}
				// Uses the passed activity and falls back to the one given to the constructor.
				Activity from = activity != null ? activity : context;
				Intent intent = new Intent(from, BindDetailActivity.class);
				// The request code sets both flags: 88 or 100 mean QQ and any other code means
				// WeChat, while 100 or 101 add FromMy. For example, 101 gives bind_weixin plus
				// FromMy.
				if (requestCode == 88 || requestCode == 100) {
					intent.putExtra("bind_qq", true);
				} else {
					intent.putExtra("bind_weixin", true);
				}
				if (requestCode == 100 || requestCode == 101) {
					intent.putExtra("FromMy", true);
				}
				from.startActivityForResult(intent, requestCode);
			}
		});
	}
}
