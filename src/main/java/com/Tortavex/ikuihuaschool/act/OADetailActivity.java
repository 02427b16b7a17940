/*
 * Maps the TYPE extra to one detail page under BASE_URL (or a guide or caller-given URL), builds
 * its query from that type's extras and loads it in the base web view. The right-hand "操作" button
 * calls the page's api_showActionSheet, and its visibility is set per type. A DETAIL_REFRESH
 * broadcast reloads the page through api_reloadDetail, and leaving by back broadcasts LIST_REFRESH
 * except for CZZN. The "Android" bridge lets the page open OAReplyActivity or OAEditActivity.
 */
package com.Tortavex.ikuihuaschool.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.zj.wisdomcampus.R;

public class OADetailActivity extends BaseWebActivity implements View.OnClickListener{

	private WebView baseWebView;
	private String type;
	private int i_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		tv_right.setText("操作");
		tv_right.setOnClickListener(this);
		
		// H5Ver is "?" plus the user's HTML version when known, otherwise just "?". For example,
		// version 3 with type BX, id 12, ruid 34 and root 1 gives BASE_URL +
		// "www/office/repair/repairDetail.html?3#/?id=12&UID=34&Root=1".
		String H5Ver = "?";
		if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getHtmlVersion() != null) {
			H5Ver += MyApplication.USER_INFO.getHtmlVersion();
		}
		String url = "";
		Intent intent = getIntent();
		
		// Each branch reads its own extras with its own id type (String, int or long) and a
		// default of 0. The right-hand button is hidden, shown, or shown only when isShow or
		// showMenu is true; KB4P and ZHFX leave it as the base class set it. A type matching no
		// branch leaves url empty.
		type = intent.getStringExtra("TYPE");
		if("XW".equals(type)){
			tv_right.setVisibility(View.GONE);
			String id = intent.getStringExtra("id");
			url = Constant.BASE_URL + "www/office/ExternalAnnounce/ExternalDetail.html"+H5Ver+"#/?id=" + id;
			
		}else if("BW".equals(type)){
			int id = intent.getIntExtra("id", 0);
			if (intent.getBooleanExtra("isShow", false)) {
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			url = Constant.BASE_URL + "www/office/blog/blogDetail.html"+H5Ver+"#/?id=" + id;
			
		}else if("PW".equals(type)){
			long id = intent.getLongExtra("id", 0);
			if(intent.getBooleanExtra("showMenu", false)){
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			url = Constant.BASE_URL + "www/office/Approval/ApprovalDetail.html"+H5Ver+"#/?id=" + id;
			
		}else if("GG".equals(type)){
			String id = intent.getStringExtra("id");
			// This local int shadows the type field, so the field keeps the TYPE string that
			// onBackPressed checks.
			int type = intent.getIntExtra("type", 0);
			tv_right.setVisibility(View.VISIBLE);
			url = Constant.BASE_URL + "www/office/announce/announceDetail.html"+H5Ver+"#/?id=" + id + "&type=" + type;
			
		}else if("TZ".equals(type)){
			String id = intent.getStringExtra("id");
			int type = intent.getIntExtra("type", 0);
			tv_right.setVisibility(View.VISIBLE);
			url = Constant.BASE_URL + "www/office/notice/NoticeDetail.html"+H5Ver+"#/?id=" + id + "&type=" + type;
			
		}else if("BX".equals(type)){
			if(intent.getBooleanExtra("showMenu", false)){
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			int id = intent.getIntExtra("id", 0);
			// i_id is set only for BX, WC, QJ and QXTZ; the bridge's edit callbacks send it on.
			i_id = id;
			long ruid = intent.getLongExtra("ruid", 0);
			int root = intent.getIntExtra("root", 0);
			url = Constant.BASE_URL + "www/office/repair/repairDetail.html"+H5Ver+"#/?id=" + id + "&UID=" + ruid + "&Root=" + root ;
			
		}else if("WC".equals(type)){
			int id = intent.getIntExtra("id", 0);
			i_id = id;
			long ruid = intent.getLongExtra("ruid", 0);
			int root = intent.getIntExtra("root", 0);
			if(intent.getBooleanExtra("showMenu", false)){
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			url = Constant.BASE_URL + "www/office/out/OutDetail.html"+H5Ver+"#/?id=" + id + "&UID=" + ruid + "&Root=" + root ;
			
		}else if("QJ".equals(type)){
			int id = intent.getIntExtra("id", 0);
			i_id = id;
			long ruid = intent.getLongExtra("ruid", 0);
			int root = intent.getIntExtra("root", 0);
			if(intent.getBooleanExtra("showMenu", false)){
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			url = Constant.BASE_URL + "www/office/Leave/LeaveDetail.html"+H5Ver+"#/?id=" + id + "&UID=" + ruid + "&Root=" + root ;
			
		}else if("CZZN".equals(type)){
			tv_right.setVisibility(View.GONE);
			url = Constant.BASE_GUIDE_ADDR;
			
		}else if("XTXX".equals(type)){
			tv_right.setVisibility(View.GONE);
			// XTXX loads whatever URL the caller passed, which decides below whether the bridge is
			// attached.
			url = intent.getStringExtra("URL");
			
		}else if("QXTZ".equals(type)){
			if(intent.getBooleanExtra("showMenu", false)){
				tv_right.setVisibility(View.VISIBLE);
			}else{
				tv_right.setVisibility(View.GONE);
			}
			int id = intent.getIntExtra("id", 0);
			i_id = id;
			int root = intent.getIntExtra("root", 0);
			url = Constant.BASE_URL + "www/SchoolNotice/SchoolNoticeInfo.html" + H5Ver + "#/?id=" + id + "&Root=" + root;
		
		} else if ("WDKB".equals(type)) {
			tv_right.setVisibility(View.GONE);
			url = Constant.BASE_URL + "www/office/TArrangeCourse/TArrangeCourseDetail.html";

		} else if ("KB4P".equals(type)) {
			long userId = intent.getLongExtra("id", 0);  
			url = Constant.BASE_URL + "www/office/PaCurriculum/PaCurriculumDetail.html#?id=" + userId;
		}else if("ZHFX".equals(type)){
			long sid = intent.getLongExtra("sid", 0);
			int cid = intent.getIntExtra("cid", 0);
			long cysid = intent.getLongExtra("cysid", 0);
			url=Constant.BASE_URL+"www/office/ScoreAnalysis/ScoreAnalysisDetail.html#?sid="+sid+"&cid="+cid+"&cysid="+cysid;
		}
		baseWebView.loadUrl(url);
		// The Android bridge is attached for every type except XTXX, and for XTXX only when its
		// URL starts with BASE_URL.
		if (!"XTXX".equals(type) || (url != null && url.startsWith(Constant.BASE_URL))) {
			baseWebView.addJavascriptInterface(new WebViewInterface(this),"Android");
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("DETAIL_REFRESH");
		// Registered here and unregistered in onDestroy; while registered, a DETAIL_REFRESH
		// broadcast calls the page's api_reloadDetail.
		registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("DETAIL_REFRESH".equals(action)) {
				baseWebView.loadUrl("javascript:api_reloadDetail()");
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_right:
				try{
					// The action sheet itself lives in the page; this only invokes its
					// api_showActionSheet function.
					baseWebView.loadUrl("javascript:api_showActionSheet()");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// CZZN closes without broadcasting. Every other type lets the base class handle back and
		// then broadcasts LIST_REFRESH for list screens to react to.
		if("CZZN".equals(type)){
			OADetailActivity.this.finish();
		}else{
			super.onBackPressed();
			Intent intent = new Intent();
			intent.setAction("LIST_REFRESH");
			sendBroadcast(intent);
		}
	}
	
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;
		WebViewInterface(Context c) {
	        super(c);
			mContext = c;
	    }
		
		@JavascriptInterface
		public void api_gotoApprovalReply(String id, int type){
			// Opens OAReplyActivity as an approval reply (TYPE PW) with the id and type that the
			// page passed.
			Intent intent = new Intent(mContext,OAReplyActivity.class);
			intent.putExtra("TYPE", "PW");
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			mContext.startActivity(intent);
		}
		
		@JavascriptInterface
		public void api_gotoRepairEdit(int id){
			// The id argument from JavaScript is not used. The intent carries i_id from onCreate,
			// which stays 0 for types that never set it.
			Intent intent = new Intent(mContext, OAEditActivity.class);
			intent.putExtra("TYPE", "BX");
			intent.putExtra("id", i_id);
			mContext.startActivity(intent);
		}
		
		@JavascriptInterface
		public void api_gotoLeaveEdit(int id){
			Intent intent = new Intent(mContext, OAEditActivity.class);
			intent.putExtra("TYPE", "QJ");
			intent.putExtra("id", i_id);
			mContext.startActivity(intent);
		}
		
	}
}
