// Stand-in for Umeng analytics: page and session statistics are an outside service; every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
