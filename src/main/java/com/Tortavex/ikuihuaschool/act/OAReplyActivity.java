/*
 * Opens a reply form for an approval item and saves it on request. For TYPE PW, the int type extra
 * chooses one of three reply pages, and the String id is placed in the URL fragment. The header
 * text button then asks the page to run api_SaveApprovalReply. File picking follows the same path
 * as in OANewActivity: the page calls openFileChooser, and onActivityResult hands the chosen Uri,
 * or null, to the static callback.
 */
package com.Tortavex.ikuihuaschool.act;

import android.content.Context;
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
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyChromeClient;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.zj.wisdomcampus.R;

public class OAReplyActivity extends BaseWebActivity implements OnClickListener{
	private WebView baseWebView;
	private String type;
	public static ValueCallback<Uri> mUploadMessage;
	MyChromeClient myChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		String H5Ver = "?";
		if (MyApplication.USER_INFO!=null&&MyApplication.USER_INFO.getHtmlVersion()!=null) {
			H5Ver += MyApplication.USER_INFO.getHtmlVersion();
		}
		myChromeClient = new MyChromeClient(OAReplyActivity.this, progressBar);
		// The chrome client and the bridge are set before any page is loaded below.
		baseWebView.setWebChromeClient(myChromeClient);
		baseWebView.addJavascriptInterface(new WebViewInterface(OAReplyActivity.this), "Android");
		Intent intent = getIntent();
		type = intent.getStringExtra("TYPE");
		if("PW".equals(type)){
			String id = intent.getStringExtra("id");
			// This local int shadows the String field type; the field still holds the TYPE extra
			// used in onClick.
			int type = intent.getIntExtra("type", 0);
			String url = "";
			// Values 1, 2 and 3 pick the page. Any other value, including the default 0, leaves
			// url empty, and that empty string is what gets loaded.
			if(type == 1) {
				// For example, id 57 with version 12 gives ...ApprovalZhubanReply.html?12#/?id=57.
				url = Constant.BASE_URL + "www/office/Approval/ApprovalZhubanReply.html" + H5Ver + "#/?id="+ id;
			} else if(type == 2) {
				url = Constant.BASE_URL + "www/office/Approval/ApprovalChengbanReply.html" + H5Ver + "#/?id="+ id;
			} else if(type == 3) {
				url = Constant.BASE_URL + "www/office/Approval/ApprovalReaderReply.html" + H5Ver + "#/?id="+ id;
			}
			baseWebView.loadUrl(url);
		}
		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// Unlike in OANewActivity, the button stays clickable after saving, so only the
			// double-click check limits repeat saves.
			if (CommonUtils.isFastDoubleClick()) {
				LogUtil.showTost("请勿重复点击");
				return;
			}
			try {
				if ("PW".equals(type)) {
					baseWebView.loadUrl("javascript:api_SaveApprovalReply()");
				} 
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Same rule as OANewActivity: request code 101 only, null on cancel, and the static
		// callback is cleared after delivery.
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
			myChromeClient.openFileChooser(mUploadMessage);
		}
	}
}
