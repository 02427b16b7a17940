/*
 * Colors one activity's window status bar. Tinting must first be switched on with
 * setStatusBarTintEnabled; until then setStatusBarTintResource does nothing.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：启用后把窗口状态栏设成指定颜色。
 */
public class SystemBarTintManager {

	private final Window mWindow;
	private boolean mStatusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mWindow = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	/**
	 * 启用着色时，把状态栏设为颜色资源 res 的颜色。
	 */
	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintEnabled) {
			// The window has to draw the system bar backgrounds itself, or setStatusBarColor has
			// no visible effect.
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			mWindow.setStatusBarColor(mWindow.getContext().getResources().getColor(res));
		}
	}
}
