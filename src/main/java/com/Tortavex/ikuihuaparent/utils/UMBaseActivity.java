/*
 * Base activity for ordinary screens. On create it makes the status bar translucent and tints it
 * with top_bar_color. It reports each resume and pause to MobclickAgent for page statistics, and
 * getView saves subclasses a cast on findViewById.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

/**
 * 普通界面的基类：友盟页面统计，状态栏透明并以标题栏颜色着色，getView 按 id 取控件。
 */
public class UMBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS 从 API 19 起才有
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// setAttributes is what pushes the edited flags back to the window.
			win.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
	}

	/**
	 * findViewById，返回调用处需要的控件类型
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller's assignment, not here.
		return (T) findViewById(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// The pause is reported before super.onPause, while the resume is reported after
		// super.onResume, so the statistics call sits inside the activity's active span.
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
