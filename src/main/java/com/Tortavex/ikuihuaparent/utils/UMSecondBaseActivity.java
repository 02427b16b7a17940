/*
 * Base activity for screens that lay their header under the status bar themselves. It reports
 * resume and pause to MobclickAgent, and getStatusBarHeight lets subclasses pad the header by the
 * bar's height.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 自己处理状态栏的界面(头部背景图一直铺到状态栏下)的基类：友盟页面统计和状态栏高度。
 */
public class UMSecondBaseActivity extends Activity {

	/**
	 * 状态栏高度(px)，平台没有 status_bar_height 时为 0
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
