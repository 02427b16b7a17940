/*
 * Splash screen. It sets Constant.IS_RUNNING, loads the face tables and posts a delayed start of
 * LoginActivity, which finishes the splash when it runs.
 */
package com.zj.wisdomcampus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.zj.wisdomcampus.login.LoginActivity;

/**
 * 启动页：标记程序已启动（两个首页据此判断是否要重启程序），加载表情表，稍后进入登录页。
 */
public class SplashActivity extends Activity {

	// 启动页停留时间
	private static final long SPLASH_DELAY = 2000;

	private Handler handler = new Handler();

	/**
	 * Kept in a field so that onDestroy removes exactly this callback.
	 */
	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_school);
		Constant.IS_RUNNING = true;
		// 表情选择和聊天显示用的表情表
		CommonUtils.initFaceMap(this);
		CommonUtils.initFaceGifMap(this);
		// Runs on the main thread after 2000 ms, unless it is removed before then.
		handler.postDelayed(toLogin, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 启动页被关掉（返回键）时不再进入登录页
		handler.removeCallbacks(toLogin);
	}
}
