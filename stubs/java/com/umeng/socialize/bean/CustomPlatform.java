// Stand-in for Umeng social: an extra entry (keyword, label, icon) of the share board, with its click listener.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
	public final String mKeyword;
	public final String mShowWord;
	public final int mIcon;
	public int mGrayIcon;
	public SocializeListeners.OnSnsPlatformClickListener mClickListener;

	public CustomPlatform(String keyword, String showWord, int icon) {
		mKeyword = keyword;
		mShowWord = showWord;
		mIcon = icon;
	}
}
