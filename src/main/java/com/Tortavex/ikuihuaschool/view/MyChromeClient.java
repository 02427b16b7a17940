/*
 * Chrome client for the web screens. It shows load progress on the given bar, hands page titles to
 * the activity's setTitle, and opens the system file picker. The picked file reaches the page
 * through a public static mUploadMessage field on the activity's class, found by reflection.
 * onShowFileChooser declines when the activity has no such field.
 */
package com.Tortavex.ikuihuaschool.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

/**
 * 加载进度显示在标题栏下的进度条上，网页标题交给界面的 setTitle，网页选文件时打开系统文件选择。
 */
public class MyChromeClient extends WebChromeClient {

	/** 选文件的请求码，OANewActivity、OAReplyActivity 的 onActivityResult 按它把结果交给网页 */
	private static final int FILE_CHOOSER_REQUEST = 101;

	private Activity mActivity;
	private ProgressBar mProgressBar;

	public MyChromeClient(Activity activity, ProgressBar progressBar) {
		mActivity = activity;
		mProgressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// At 100 the bar is hidden instead of updated. Any lower value shows the bar again, so a
		// new load brings it back.
		if (newProgress == 100) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		mActivity.setTitle(title);
	}

	/**
	 * 打开系统文件选择(请求码 101)。选中的文件由界面的 onActivityResult 交给它的静态字段
	 * mUploadMessage(OANewActivity、OAReplyActivity)，所以 uploadMsg 记到那个字段上。
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		Field field = getUploadMessageField();
		if (field != null) {
			try {
				// The field is static, so set takes null as the receiver. A callback already
				// stored there is replaced.
				field.set(null, uploadMsg);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		// Android delivers the picker's result to the activity's onActivityResult with this
		// request code, not to this class.
		mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST);
	}

	/**
	 * 网页里的 <input type="file">。只有有 mUploadMessage、能接收 101 结果的界面才打开选择。
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (getUploadMessageField() == null) {
			// Returning false tells the WebView that no chooser was opened here.
			return false;
		}
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// This adapts the single-Uri callback to the array form. A cancelled pick, which
				// arrives as null, is passed on as null rather than as an empty array.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		});
		return true;
	}

	/** 界面类的 public static mUploadMessage，没有时为 null */
	private Field getUploadMessageField() {
		try {
			// getField finds only public fields, inherited ones included, so a private or missing
			// field gives null.
			return mActivity.getClass().getField("mUploadMessage");
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
