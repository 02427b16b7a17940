/*
 * Shows a school home tab with a status-bar spacer, an avatar button, a title and a WebView that
 * loads the office page. Creating the view for the first time starts a class-list request. However
 * that request ends (failure, error reply, success or a parse exception), message 0 then goes to
 * the handler, which loads the page and the avatar. On success, the page therefore loads only
 * after the class list is stored in MyApplication.USER_INFO. An AVATAR_REFRESH broadcast sets a
 * new timestamp and redraws the avatar, and page scripts can call back into Java through the
 * object exposed as Android.
 */
package com.Tortavex.ikuihuaschool.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.Tortavex.ikuihuaschool.act.OANewActivity;
import com.Tortavex.ikuihuaschool.act.TeacherMyActivity;
import com.Tortavex.ikuihuaschool.view.MyChromeClient;
import com.Tortavex.ikuihuaschool.view.MyWebViewClient;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Fragment1 extends BaseFragment implements View.OnClickListener {
	private final static String TAG = "Fragment1";
	private View rootView;

	RelativeLayout left_top_avatar;
	protected TextView tv_title; // 标题

	protected ImageView user_avatar_img;

	protected TextView tv_right; // title的右侧按钮
	
	// webview
	protected WebView baseWebView;
	protected ProgressBar progressBar;

	/**
	 * Timestamp appended to the avatar URL. It starts at construction time and each AVATAR_REFRESH
	 * broadcast replaces it, so the image request goes to a new URL instead of one already cached.
	 */
	long time = System.currentTimeMillis();
	private View tran_view_top;
	private View topView;
	/**
	 * Reacts only to AVATAR_REFRESH. The broadcast's time extra becomes the new timestamp, or the
	 * current time if the extra is absent, and then the avatar is reloaded.
	 */
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("AVATAR_REFRESH".equals(action)) {
				time = intent.getLongExtra("time", System.currentTimeMillis());
				showAvatar();
			}
		}
	};
	/**
	 * Message 0 is the only code handled. It is sent when the class-list request finishes and runs
	 * page loading and avatar display through this handler.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					initData();
					showAvatar();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is created again, so initView and its class-list
		// request run only for the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment1, container, false);
			initView();
		}
		// A reused view may still be attached to its former container. Detaching it first avoids
		// returning a view that already has a parent, which the framework rejects when adding it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Registration happens on every onCreateView call and is paired with the unregister in
		// onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("AVATAR_REFRESH");
		getActivity().registerReceiver(myreceiver, filter);
		return rootView;
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. When no such resource exists
	 * the identifier is 0, the method returns 0 and the spacer collapses to zero height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


	@SuppressWarnings("deprecation")
	private void initView() {
		topView=rootView.findViewById(R.id.top_view);
		tran_view_top = rootView.findViewById(R.id.tran_view_top_message);
		// Sizes the spacer to exactly the status bar height so the header content starts below it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);

		user_avatar_img = (ImageView) rootView
				.findViewById(R.id.user_avatar_img);

		left_top_avatar = (RelativeLayout) rootView
				.findViewById(R.id.left_top_avatar);
		left_top_avatar.setOnClickListener(this);

		tv_title = (TextView) rootView.findViewById(R.id.tv_title); // 标题栏
		tv_title.setText(MainActivity.schoolName);
		tv_right = (TextView) rootView.findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		

		progressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);
		baseWebView = (WebView) rootView.findViewById(R.id.base_webView);
		baseWebView.setWebChromeClient(new MyChromeClient(getActivity(),
				progressBar));
		baseWebView.setWebViewClient(new MyWebViewClient(getActivity()));
		WebSettings webSettings = baseWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置js支持
		// Automatic image loading is on for KitKat (API 19) and later and off for earlier
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			baseWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			baseWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// Passing true shows the progress dialog and makes every outcome of the request send
		// message 0, which is what loads the page.
		getUserClassList(true);
	}

	private void initData() {
		//webview
		String H5Ver="?";
		if (MyApplication.USER_INFO != null
				&& MyApplication.USER_INFO.getHtmlVersion() != null) {
			H5Ver=H5Ver+MyApplication.USER_INFO.getHtmlVersion();
		}
		String url= Constant.BASE_URL+ "www/office/officeIndex.html"+H5Ver;
		Log.i(TAG, "" + url);
		baseWebView.loadUrl(url);
		// Exposes a WebViewInterface built on the hosting activity to page scripts under the name
		// Android.
		baseWebView.addJavascriptInterface(new WebViewInterface(getActivity()), "Android");
	}


	// 显示头像
	protected void showAvatar() {
		AQuery aqAvatar = MyApplication.AQUERY;
		// If the thumbnail URL is null or empty, img_url stays empty and only the timelog query
		// string is requested.
		String img_url = "";
		if (MyApplication.USER_INFO.getThumb_Url_100() != null
				&& !"".equals(MyApplication.USER_INFO.getThumb_Url_100())) {
			img_url = MyApplication.USER_INFO.getThumb_Url_100();
		}
		BitmapAjaxCallback cb = new BitmapAjaxCallback();
		cb.animation(AQuery.FADE_IN_NETWORK);
		// For example, with time 1000 the request goes to the thumbnail URL followed by
		// ?timelog=1000, so each refresh time gives a distinct URL.
		img_url += "?timelog=" + time;
		// Loads into user_avatar_img through the shared AQuery using the app's memory and file
		// cache flags, a target width of 128 and Constant.defPicId as the fallback image, fading
		// in when the image comes from the network.
		aqAvatar.id(user_avatar_img).image(img_url, Constant.MEMCACHE,
				Constant.FILECACHE, 128, Constant.defPicId, cb);

	}

	@Override
	public void onClick(View v) {
		// tv_right opens OANewActivity with TYPE set to test. The avatar area opens
		// TeacherMyActivity. Other ids do nothing.
		switch (v.getId()) {
		case R.id.tv_right:
			Intent intent = new Intent(getActivity(),
					OANewActivity.class);
			intent.putExtra("TYPE", "test");
			startActivity(intent);
			break;
		case R.id.left_top_avatar:// 头像
			Intent i = new Intent(getActivity(),
					TeacherMyActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	// 教师获取班级列表
	public void getUserClassList(final boolean isInit) {
		MyApplication.getInstance().addHearder();
		if(isInit){
			CommonUtils.showProgressDialog(getActivity(), "");
		}
		String url = Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// The dialog is closed on the failure path as well as the success path.
				CommonUtils.cancelProgressDialog();// 取消进度条显示
				if(isInit){
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();// 取消进度条显示
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// An error reply is shown in a toast built from its Message and ErrorCode, and
					// the stored class list is left as it was.
					if (jsonObject.getBoolean("HasError")) {// 返回有错
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						if(isInit){
							handler.sendEmptyMessage(0);
						}
					} else {
						// Data is deserialized with Gson into ClassVO objects, and that list
						// replaces the class list held by MyApplication.USER_INFO.
						JSONArray ja = jsonObject.getJSONArray("Data");
						if (ja != null) {
							Gson gson = new Gson();
							List<ClassVO> UserClass = gson
									.fromJson(ja.toString(),
											new TypeToken<List<ClassVO>>() {
											}.getType());
							MyApplication.USER_INFO.setUserClass(UserClass);
						}
						if(isInit){
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					// Any JSON or Gson error lands here. Unlike the other paths, this one sends
					// message 0 even when isInit is false.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();// 取消进度条显示
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// Analytics start before the framework's onResume and end after onPause, bracketing the
		// visible period under the name SchoolMainActivity.
		MobclickAgent.onPageStart("SchoolMainActivity"); // 统计页面
		super.onResume();
		
		// Fills location with the spacer's on-screen x and y. A y above 0 means the layout already
		// sits below the status bar, so the spacer is hidden. A y of 0 means the layout reaches
		// the top edge, so the spacer stays visible to fill that strip.
		tran_view_top.getLocationOnScreen(location);
		// 赋值全局变量
		tran_view_top.setAlpha(255);
		topView.setAlpha(255);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		} else {
			tran_view_top.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolMainActivity"); // 统计页面
	}

	/**
	 * Reused buffer for getLocationOnScreen: index 0 holds x and index 1 holds y.
	 */
	private int[] location = new int[2];
	
	/**
	 * JS与JAVA交互接口
	 */
	private class WebViewInterface extends MyWebViewInterface{
		/**
		 * Context used to start activities from script calls. initData passes the hosting activity
		 * here.
		 */
		Context mContext;
		WebViewInterface(Context c) { 
			super(c);
			mContext=c;
		}  
	    /**
	     * 跳转到邦网详情
	     * @param id 该条记录id
	     */	
		@JavascriptInterface
		public void api_gotoblogDetail(int id,boolean isShow) {
			Intent intent = new Intent(mContext, OADetailActivity.class);
			intent.putExtra("TYPE", "BW");
			intent.putExtra("id", id);
			intent.putExtra("isShow", isShow);
			mContext.startActivity(intent);
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver was registered with the activity in onCreateView.
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}
}
