/*
 * Base screen for web pages: a title bar under a transparent status bar, a progress bar, and a
 * JavaScript-enabled WebView wired to MyChromeClient and MyWebViewClient. Its own views are copied
 * into the public static fields in onCreate and again in onResume. Static callers therefore reach
 * whichever instance last came to the front. The static flags canBack and popBack, changed through
 * the setters, decide what the back key does.
 */
package com.Tortavex.ikuihuaschool.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

/**
 * 网页界面的基类：标题栏(返回、标题、右侧按钮)、进度条和 WebView。
 * 标题栏控件和 WebView 是静态的，供 MyWebViewInterface 的 js 接口使用，指向当前在前台的网页界面。
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseWebActivity extends Activity implements View.OnClickListener {

	public static View webView_title; // 标题栏
	public static TextView tv_back;
	public static TextView tv_title;
	public static TextView tv_title2; // 编辑状态的标题
	public static TextView tv_right; // 标题栏右侧文字按钮
	public static ImageView img_right; // 标题栏右侧添加按钮
	public static ImageView img_menu;
	private static WebView baseWebView;

	/** js 显示标题时为 true：返回键先后退网页 */
	private static boolean canBack = true;
	/** js 进入编辑状态时为 true：返回键等于点"取消" */
	private static boolean popBack = false;

	protected ProgressBar progressBar;

	// 本界面自己的控件，回到前台时重新指给上面的静态字段
	private View mTitleView;
	private TextView mBack, mTitle, mTitle2, mRight;
	private ImageView mImgRight, mImgMenu;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a translucent status bar the content draws underneath it. The spacer sized by
		// getStatusBarHeight keeps the title bar below it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_base_web);

		// 状态栏透明，顶部留出状态栏高度
		View tran_view_top = findViewById(R.id.tran_view_top);
		tran_view_top.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

		mTitleView = findViewById(R.id.webView_title);
		mBack = (TextView) findViewById(R.id.web_tv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle2 = (TextView) findViewById(R.id.tv_title2);
		mRight = (TextView) findViewById(R.id.tv_right);
		mImgRight = (ImageView) findViewById(R.id.img_right);
		mImgMenu = (ImageView) findViewById(R.id.img_menu);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		mWebView = (WebView) findViewById(R.id.base_webView);
		mBack.setOnClickListener(this);
		bindStaticViews();
		// The flags are static, so each new web screen resets them: back moves through page
		// history and no edit state is active.
		canBack = true;
		popBack = false;

		mWebView.setWebChromeClient(new MyChromeClient(this, progressBar));
		mWebView.setWebViewClient(new MyWebViewClient(this));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // 本地(SD 卡)上的网页
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding again on resume points the statics back at this screen after another web screen
		// has taken them.
		bindStaticViews();
	}

	private void bindStaticViews() {
		webView_title = mTitleView;
		tv_back = mBack;
		tv_title = mTitle;
		tv_title2 = mTitle2;
		tv_right = mRight;
		img_right = mImgRight;
		img_menu = mImgMenu;
		baseWebView = mWebView;
	}

	public static WebView getBaseWebView() {
		return baseWebView;
	}

	public static void setCanBack(boolean canBack) {
		BaseWebActivity.canBack = canBack;
	}

	public static void setPopBack(boolean popBack) {
		BaseWebActivity.popBack = popBack;
	}

	/**
	 * 网页标题(MyChromeClient.onReceivedTitle)显示在标题栏上
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Only the title view changes; the Activity's own title handling is not called.
		mTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Edit state comes first. Page history is used only when canBack allows it and there is a
		// page to go back to; otherwise the screen closes.
		if (popBack) {
			// 编辑状态：同标题栏的"取消"
			mBack.performClick();
		} else if (canBack && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension. If it is not found, the result is 0
		// and the spacer takes no height.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
