/*
 * Shows one of several office and school list pages in the inherited WebView, choosing the page
 * path and header icons from the TYPE extra in onCreate. The page calls back through the Android
 * JavaScript bridge, whose navigation methods open OADetailActivity or ZoneDetailActivity with
 * typed extras. The header add icon opens OANewActivity with the same TYPE. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, tells the page to reload its list. A popup
 * opened from the menu icon asks the page to mark all items read.
 */
package com.Tortavex.ikuihuaschool.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.Tortavex.ikuihuaparent.classes.ZoneDetailActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.zj.wisdomcampus.R;

public class OAListActivity extends BaseWebActivity implements OnClickListener{
	private WebView baseWebView;
	private String type;
	private String url = "";
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it lives for the
	 * activity's whole lifetime. Either action runs the page's own api_refreshList function
	 * instead of reloading the URL, so the loaded page itself is not replaced.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("LIST_REFRESH".equals(action)||"BLOG_DELETE_REFRESH".equals(action)) {
				baseWebView.loadUrl("javascript:api_refreshList()");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		// TYPE selects the page below. A value matching no branch leaves url empty, so the WebView
		// loads Constant.BASE_URL alone, and the header icons keep the visibility the layout gave
		// them.
		type = getIntent().getStringExtra("TYPE");
		if("XW".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/office/ExternalAnnounce/ExternalIndex.html";
		} else if("GG".equals(type)) {
			// Only GG and TZ show the menu icon and connect it to the popup; the other types never
			// attach a listener to img_menu.
			img_right.setVisibility(View.VISIBLE);
			img_menu.setVisibility(View.VISIBLE);
			img_menu.setOnClickListener(this);
			url = "www/office/announce/announceIndex.html";
		} else if("TZ".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			img_menu.setVisibility(View.VISIBLE);
			img_menu.setOnClickListener(this);
			url = "www/office/notice/NoticeIndex.html";
		} else if("BX".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			url = "www/office/repair/repairIndex.html";
		} else if("WC".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			url = "www/office/out/OutIndex.html";
		} else if("QJ".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			url = "www/office/Leave/LeaveIndex.html";
		} else if("BW".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			url = "www/office/blog/blogIndex.html";
		} else if("PW".equals(type)) {
			img_right.setVisibility(View.VISIBLE);
			url = "www/office/Approval/ApprovalIndex.html";
		} else if("QXTZ".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/SchoolNotice/SchoolNotice.html";
		} else if("BJCJ".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/ClassScore/ClassScore.html";
		} else if("XSKQ".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/StudentCard/StudentCard.html";
		} else if("KB4P".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/office/PaCurriculum/PaCurriculumList.html";
		} else if("ZHFX".equals(type)) {
			img_right.setVisibility(View.GONE);
			url = "www/office/ScoreAnalysis/ScoreAnalysisList.html";
		}
		// Attached for every type, even where img_right was hidden, because onClick opens
		// OANewActivity from it with the current TYPE.
		img_right.setOnClickListener(this);
		// Appends the user's HTML version as a query string. For example, version 12 gives
		// ...ExternalIndex.html?12. With no user info or no version, the URL ends in a bare ?.
		String H5Ver = "?";
		if (MyApplication.USER_INFO!=null&&MyApplication.USER_INFO.getHtmlVersion()!=null) {
			H5Ver += MyApplication.USER_INFO.getHtmlVersion();
		}
		baseWebView.loadUrl(Constant.BASE_URL + url + H5Ver);
		// Page scripts call the WebViewInterface methods through the global name Android.
		baseWebView.addJavascriptInterface(new WebViewInterface(OAListActivity.this), "Android");
		IntentFilter filter = new IntentFilter();
		filter.addAction("LIST_REFRESH");
		filter.addAction("BLOG_DELETE_REFRESH");
		registerReceiver(receiver, filter);
		// The popup's whole content view is one click target. Tapping it closes the popup and then
		// asks the page to run api_SchoolInfoAllRead.
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Posting queues the script call on the WebView's message queue, so it runs after
				// the current click handling returns.
				baseWebView.post(new Runnable() {
					@Override
					public void run() {
						baseWebView.loadUrl("javascript:api_SchoolInfoAllRead()");
					}
				});
			}
		});
		// Built once here and reused on each menu tap: onClick toggles it and onDestroy dismisses
		// it if it is still showing. The constructor's focusable true is overridden by
		// setFocusable(false) two lines later.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
	}
	private PopupWindow popupWindow;
	/**
	 * Holds the last value the page passed to api_gotoblogAdd.
	 */
	private int AreaOrSchool;
	@Override
	public void onClick(View v) {
		// Every click goes to BaseWebActivity first; the two ids below are then handled here.
		super.onClick(v);
		switch(v.getId()) {
			case R.id.img_right:
				Intent i = new Intent(OAListActivity.this, OANewActivity.class);
				i.putExtra("TYPE", type);
				startActivity(i);
				break;
			case R.id.img_menu:
				if (popupWindow.isShowing()){
					popupWindow.dismiss();
				} else{
					// Opens below the menu icon, shifted 30 pixels down.
					popupWindow.showAsDropDown(v, 0, 30);
				}
				break;
			default:break;
		}
	}
	
	/**
	 * Bridge exposed to page scripts. WebView calls these methods on a background thread, not the
	 * UI thread. The navigation methods build an Intent and start an activity through mContext,
	 * which is this activity.
	 */
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;
		WebViewInterface(Context c) {
			super(c);
			mContext = c;
		}
		
		@JavascriptInterface
		public void api_gotoExternalDetail(String id) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "XW");
			i.putExtra("id", id);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoblogDetail(String id,boolean showMenu) {
			CFVO cfvo = new CFVO();
			cfvo.setCF_ID(id);
			cfvo.setDefValue();
			Intent intent = new Intent();
			intent.putExtra("cfvo", cfvo);
			intent.putExtra("fromTeacherBlog", true);
			intent.setClass(mContext, ZoneDetailActivity.class);
			mContext.startActivity(intent);
		}
		
		@JavascriptInterface
		public void api_gotoAnnounceDetail(String id, int type){
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "GG");
			i.putExtra("type", type);
			i.putExtra("id", id);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoNoticeDetail(String id, int type){
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "TZ");
			i.putExtra("type", type);
			i.putExtra("id", id);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoRepairDetail(int id,long ruid, int root,boolean showMenu) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "BX");
			i.putExtra("id", id);
			i.putExtra("ruid", ruid);
			i.putExtra("root", root);
			i.putExtra("showMenu", showMenu);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoOutDetail(int id,long ruid, int root,boolean showMenu) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "WC");
			i.putExtra("id", id);
			i.putExtra("ruid", ruid);
			i.putExtra("root", root);
			i.putExtra("showMenu", showMenu);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoLeaveDetail(int id,long ruid, int root,boolean showMenu) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "QJ");
			i.putExtra("id", id);
			i.putExtra("ruid", ruid);
			i.putExtra("root", root);
			i.putExtra("showMenu", showMenu);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoschoolnoticeInfo(int id, int root,boolean showMenu) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "QXTZ");
			i.putExtra("id", id);
			i.putExtra("root", root);
			i.putExtra("showMenu", showMenu);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoApprovalDetail(long id,boolean showMenu) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "PW");
			i.putExtra("id", id);
			i.putExtra("showMenu", showMenu);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoCurriculumDetail(long id) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "KB4P");
			i.putExtra("id", id);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoScoreDetail(long sid, int cid, long cysid) {
			Intent i = new Intent(mContext, OADetailActivity.class);
			i.putExtra("TYPE", "ZHFX");
			i.putExtra("sid", sid);
			i.putExtra("cid", cid);
			i.putExtra("cysid", cysid);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void api_gotoblogAdd(int AreaOrSchool) {
			// Writes the outer activity's field from the bridge thread.
			Log.i("BaseWebActivity", "AreaOrSchool:"+ AreaOrSchool);
			OAListActivity.this.AreaOrSchool = AreaOrSchool;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Steps back through in-page navigation first, and leaves the activity only once the
		// WebView has no history left.
		if (baseWebView.canGoBack()) {
			baseWebView.goBack();
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate. The field is set at construction and never
		// reassigned, so the null check never skips it.
		super.onDestroy();
		if(receiver != null) unregisterReceiver(receiver);
		// A popup still showing is dismissed so its window does not outlive the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
