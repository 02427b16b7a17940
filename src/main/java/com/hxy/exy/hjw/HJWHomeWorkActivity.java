/*
 * Homework web screen. It loads the url from the intent, or else the homework index under
 * Constant.BASE_URL with the user's HTML version as its query. A MyWebViewInterface is exposed to
 * the page as "Android". Gallery, camera and recorder results come back through onActivityResult,
 * which turns each into a file path and passes it to webCallBack with type 1. temp_file is static
 * and also saved in the instance state, so a camera result survives a recreated screen.
 */
package com.hxy.exy.hjw;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;

import java.io.File;

/**
 * 作业（网页）：打开传入的 url（菜单的 MenuUrl），没有时打开作业列表页。
 * 网页经 MyWebViewInterface 选相册图片、拍照或录音，取得的文件路径在 onActivityResult 里交回网页。
 */
public class HJWHomeWorkActivity extends BaseWebActivity {

	/** 拍照时 MyWebViewInterface.camera 记下的照片文件名，照片存在 Constant.SD_DATA_PIC 下 */
	public static String temp_file;

	// 作业列表页
	private static final String HOMEWORK_INDEX = "www/homework/HomeworkIndex.html";

	// 与 MyWebViewInterface 打开相册、相机、录音时的请求码相同
	private static final int PHOTO_REQUEST_GALLERY = 101;
	private static final int PHOTO_REQUEST_CAMERA = 102;
	private static final int PHOTO_REQUEST_SOUND = 103;

	private MyWebViewInterface webViewInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved name is restored only when the static is empty, for example after the process
		// was recreated while the camera was open. A value still in memory wins.
		if (savedInstanceState != null && temp_file == null) {
			temp_file = savedInstanceState.getString("temp_file");
		}
		// Read after super.onCreate, which has already bound the static WebView to this screen.
		WebView baseWebView = getBaseWebView();
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			// The query is "?" plus the version, or just "?" when there is no user or no version.
			String H5Ver = "?";
			if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getHtmlVersion() != null) {
				H5Ver += MyApplication.USER_INFO.getHtmlVersion();
			}
			url = Constant.BASE_URL + HOMEWORK_INDEX + H5Ver;
		}
		webViewInterface = new MyWebViewInterface(this);
		// The interface is added before loadUrl, so the page's script finds Android on its first
		// load.
		baseWebView.addJavascriptInterface(webViewInterface, "Android");
		baseWebView.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("temp_file", temp_file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick sends nothing to the page.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				path = getImagePath(data.getData());
			}
			break;
		case PHOTO_REQUEST_CAMERA:
			// The camera writes to the file named before it started, so the result intent is not
			// read.
			path = new File(Constant.SD_DATA_PIC, temp_file).getPath();
			break;
		case PHOTO_REQUEST_SOUND:
			if (data != null) {
				VoiceVo voice = (VoiceVo) data.getSerializableExtra("voice");
				path = voice.getFilePath();
			}
			break;
		default:
			break;
		}
		if (path != null) {
			webViewInterface.webCallBack(path, 1);
		}
	}

	/**
	 * 相册返回的 content:// 地址换成文件路径
	 */
	private String getImagePath(Uri uri) {
		// The Uri's own path is kept when the query returns no cursor or no row.
		String path = uri.getPath();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
