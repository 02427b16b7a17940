/*
 * Shows the repair (BX) or leave (QJ) edit page for the id extra under BASE_URL, with "?" and the
 * user's HTML version inserted before the hash. The right-hand "保存" button then triggers the
 * page's save function. Any other TYPE loads nothing, but the bridge and the button are still set
 * up.
 */
package com.Tortavex.ikuihuaschool.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.zj.wisdomcampus.R;

public class OAEditActivity extends BaseWebActivity implements View.OnClickListener{

	private WebView baseWebView;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		
		String H5Ver = "?";
		if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getHtmlVersion() != null) {
			H5Ver += MyApplication.USER_INFO.getHtmlVersion();
		}
		String url = "";
		Intent intent = getIntent();
		
		type = intent.getStringExtra("TYPE");
		if("BX".equals(type)){
			int id = intent.getIntExtra("id", 0);
			url = Constant.BASE_URL + "www/office/repair/repairEdit.html"+H5Ver+"#/?id=" + id ;
			baseWebView.loadUrl(url);
		}else if("QJ".equals(type)){
			int id = intent.getIntExtra("id", 0);
			url = Constant.BASE_URL + "www/office/Leave/LeaveEdit.html"+H5Ver+"#/?id=" + id ;
			baseWebView.loadUrl(url);
		}
		
		baseWebView.addJavascriptInterface(new WebViewInterface(this),"Android");

		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_right:
				// A fast second tap only shows a toast. Otherwise the page's api_editRepairInfo or
				// api_editLeaveInfo is called and the button is made unclickable, so the save
				// cannot be sent again from here; nothing in this class makes it clickable again.
				if (CommonUtils.isFastDoubleClick()) {
					LogUtil.showTost("请勿重复点击");
				} else {
					try {
						if ("BX".equals(type)) {
							baseWebView.loadUrl("javascript:api_editRepairInfo()");
						} else if ("QJ".equals(type)) {
							baseWebView.loadUrl("javascript:api_editLeaveInfo()");
						}
						tv_right.setClickable(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Adds nothing to MyWebViewInterface; onCreate exposes it to the page under the name Android.
	 */
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;
		WebViewInterface(Context c) {
	        super(c);
			mContext = c;
	    }
		
	}
	
}
