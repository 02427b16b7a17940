/*
 * Opens the form page for creating an item of the kind named by the TYPE extra, and saves it on
 * request. The header text button tells the page to submit by calling a type-specific JavaScript
 * save function. The page reaches native code through the Android bridge to start a file picker. A
 * picked file comes back in onActivityResult and is handed to the static mUploadMessage callback.
 * Back always asks for confirmation before the screen closes.
 */
package com.Tortavex.ikuihuaschool.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyChromeClient;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.zj.wisdomcampus.R;

public class OANewActivity extends BaseWebActivity implements OnClickListener{
	private WebView baseWebView;
	private String type;
	/**
	 * Static, so it is shared by every instance of this activity. onActivityResult delivers to it
	 * at most once and then clears it.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	MyChromeClient myChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("TYPE");
		baseWebView = getBaseWebView();
		String url = "";
		// The icon is swapped for a text button that triggers saving.
		img_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		String H5Ver = "?";
		if (MyApplication.USER_INFO!=null&&MyApplication.USER_INFO.getHtmlVersion()!=null) {
			H5Ver += MyApplication.USER_INFO.getHtmlVersion();
		}
		if("GG".equals(type)) {
			url = "www/office/announce/announceAdd.html" + H5Ver;
		} else if("TZ".equals(type)) {
			url = "www/office/notice/NoticeAdd.html" + H5Ver;
		} else if("BX".equals(type)) {
			url = "www/office/repair/RepairAdd.html" + H5Ver;
		} else if("WC".equals(type)) {
			url = "www/office/out/OutAdd.html" + H5Ver;
		} else if("QJ".equals(type)) {
			url = "www/office/Leave/LeaveAdd.html" + H5Ver;
		} else if("BW".equals(type)){
			// Only BW reads AreaOrSchool, with a default of 1. The value goes into the URL
			// fragment after the version query, for example blogAdd.html?12#/?AreaOrSchool=1.
			int AreaOrSchool = getIntent().getIntExtra("AreaOrSchool", 1);
			url = "www/office/blog/blogAdd.html"+H5Ver+"#/?AreaOrSchool="+AreaOrSchool;
		} else if("PW".equals(type)){
			url = "www/office/Approval/ApprovalAdd.html" + H5Ver;
		} else if("QXTZ".equals(type)) {
			url = "www/SchoolNotice/SchoolNoticeAdd.html" + H5Ver;
		} else if("test".equals(type)){
			// The test page gets no version query.
			url = "www/test.html";
		}
		// Kept in a field because the bridge's openFileChooser calls into it.
		myChromeClient = new MyChromeClient(OANewActivity.this, progressBar);
		baseWebView.setWebChromeClient(myChromeClient);
		baseWebView.addJavascriptInterface(new WebViewInterface(OANewActivity.this), "Android");
		baseWebView.loadUrl(Constant.BASE_URL + url);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// A fast repeat tap shows a toast and returns before any script runs.
			if (CommonUtils.isFastDoubleClick()) {
				LogUtil.showTost("请勿重复点击");
				return;
			}
			try {
				if ("GG".equals(type)) {
					baseWebView.loadUrl("javascript:api_addAnnounceInfo()");
				} else if ("BX".equals(type)) {
					baseWebView.loadUrl("javascript:api_addRepairInfo()");
				} else if ("WC".equals(type)) {
					baseWebView.loadUrl("javascript:api_addOutInfo()");
				} else if ("QJ".equals(type)) {
					baseWebView.loadUrl("javascript:api_addAskLeave()");
				} else if ("TZ".equals(type)) {
					baseWebView.loadUrl("javascript:api_SaveNotice()");
				}else if ("BW".equals(type)) {
					baseWebView.loadUrl("javascript:api_Saveblog()");
				}else if ("PW".equals(type)) {
					baseWebView.loadUrl("javascript:api_SaveApproval()");
				}else if ("QXTZ".equals(type)) {
					baseWebView.loadUrl("javascript:api_SaveAnnounce()");
				}
				// Disabled after the call for every type, including types with no save branch.
				// Later taps on this button are ignored, and nothing in this class enables it
				// again.
				tv_right.setClickable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 101 is handled. A cancelled or empty result still reaches the callback
		// as null, so a pending page request always gets an answer.
		if (requestCode == 101) {
			if (null != mUploadMessage) {
				Uri result;
				if (intent != null && resultCode == RESULT_OK) {
					result = intent.getData();
				} else {
					result = null;
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}
	
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;
		WebViewInterface(Context c) {
			super(c);
			mContext = c;
		}
		
		@JavascriptInterface
		public void openFileChooser() {
			// Passes the current static callback to the chrome client.
			myChromeClient.openFileChooser(mUploadMessage);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Never walks WebView history: every back press goes through the confirm dialog.
		tipSaveEdit();
	}
	
	private void tipSaveEdit(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		// Confirm closes the dialog and finishes the activity; cancel only closes the dialog.
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
}
