/*
 * Loads the URL from the intent's url extra into the web view that BaseWebActivity provides.
 */
package com.Tortavex.ikuihuaschool.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.Tortavex.ikuihuaschool.view.BaseWebActivity;

public class AwardActivity extends BaseWebActivity {

	private WebView baseWebView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		url = getIntent().getStringExtra("url");
		getIntent().getStringExtra("sd");
		getIntent().getStringExtra("sj");

		baseWebView.loadUrl(url);

	}

}
