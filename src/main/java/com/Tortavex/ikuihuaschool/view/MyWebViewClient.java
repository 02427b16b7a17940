/*
 * Keeps http, https and file links inside the WebView and hands every other scheme to the system
 * with ACTION_VIEW. After a page finishes, it turns image loading back on if it was off.
 */
package com.Tortavex.ikuihuaschool.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页内的链接在本 WebView 里打开；tel:、mailto: 等其它协议交给系统。
 */
public class MyWebViewClient extends WebViewClient {

	private Activity mActivity;

	public MyWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
			// Returning false lets the WebView load the link itself.
			return false;
		}
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// True even when no app handles the link, so the WebView never tries to load the unknown
		// scheme.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// API 19 以下先不自动加载图片(见 setLoadsImagesAutomatically)，页面加载完再加载
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}
	}
}
