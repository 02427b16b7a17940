/*
 * Shows the school portal page for the signed-in user's school. It loads either a downloaded H5
 * package or the copy bundled in assets. The close button finishes the activity, and the title is
 * fixed.
 */
package com.Tortavex.ikuihuaschool.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;

import java.io.File;

@SuppressLint("SdCardPath")
public class SchoolPortalActivity extends BaseWebActivity {
	private WebView baseWebView;
	private SharedPreferences preference = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		preference = getSharedPreferences(Constant.PREFS_NAME, Activity.MODE_PRIVATE);
		String h5version_old = "1.0.1"; //指定内置H5版本号
		String h5version_now = preference.getString("H5V1", "");
		File file = new File(getFilesDir(), "1"); // 下载的H5包在应用自己的目录，别的应用写不进去
		String url = "";
		// Versions are compared as strings; for example, a stored H5V1 of 1.0.2 wins over the
		// built-in 1.0.1. An empty stored value or a missing directory falls back to the asset
		// copy.
		if (!h5version_now.equals("") && (h5version_now.compareTo(h5version_old) > 0) && file.exists()) { //优先加载外部H5
			// School id and name are appended to the fragment as they are, without URL encoding.
			url = "file://" + file + "/mobile/index.html#/mobile/index?id="+MyApplication.USER_INFO.getSchool_ID()+"&name="+MyApplication.USER_INFO.getSchool_Name();
		} else {
			url = "file:///android_asset/exyshouye/mobile/index.html#/mobile/index?id="+MyApplication.USER_INFO.getSchool_ID()+"&name="+MyApplication.USER_INFO.getSchool_Name();
		}
		baseWebView.loadUrl(url);
		tv_back.setVisibility(View.GONE);
		tv_right.setText("关闭");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText("校园门户");
	}
}
