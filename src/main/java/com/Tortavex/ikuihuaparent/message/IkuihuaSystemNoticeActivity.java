/*
 * Shows one notice group's messages in a pull-to-refresh list and opens a detail screen for a
 * tapped message. The group NoticeVO arrives in the launching intent and supplies the title, the
 * group ID for every request, and the from-type that decides whether the publish button shows.
 * apiGetClassOrSystemNoticeList fetches one page: a refresh replaces noticeList, a load-more
 * appends to it, and the handler then rebinds the adapter. CreateTimelog carries the last item's
 * timestamp from one page request to the next.
 */
package com.Tortavex.ikuihuaparent.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.IkuihuaSystemAdapter;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IkuihuaSystemNoticeActivity extends UMBaseActivity implements XListView.IXListViewListener{
 
	private XListView mSwipeListView;
	private IkuihuaSystemAdapter ikuihuaSystemAdapter;
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	/**
	 * Paging cursor: set to "0" in initView, replaced by the last loaded item's CreateTimelog
	 * after each page, and sent by onLoadMore.
	 */
	private String CreateTimelog;
	private NoticeVO noticevo;
	private TextView tv_title;
	private LinearLayout tv_right_view;
	
	/**
	 * True until the first request, so the progress dialog appears only for the initial load, not
	 * for refreshes or load-more.
	 */
	private boolean isInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		initView();
	}
	private void initView(){
		RelativeLayout layout_back =(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		CreateTimelog = "0";
		// The intent must carry a "noticeVO", since the title, the group ID and the from-type are
		// all read from it.
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		tv_title = (TextView) findViewById(R.id.tv_title);	
		tv_title.setText(noticevo.getGroupName());
		ikuihuaSystemAdapter = new IkuihuaSystemAdapter(noticeList,IkuihuaSystemNoticeActivity.this);
		mSwipeListView = (XListView)findViewById(R.id.recent_listview);
		// Load-more starts disabled and is turned on only after a page arrives whose size suggests
		// more data.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(ikuihuaSystemAdapter);
		tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
		// From-type "4" hides the publish button whatever the user type. Otherwise user type "1"
		// shows it, "2" hides it, and any other type keeps the layout's own visibility.
		if("4".equals(noticevo.getFromType())){
			tv_right_view.setVisibility(View.INVISIBLE);
		}else if("1".equals(MyApplication.USER_INFO.getUserType())){        	
			tv_right_view.setVisibility(View.VISIBLE);
		}else if("2".equals(MyApplication.USER_INFO.getUserType())){
			tv_right_view.setVisibility(View.INVISIBLE);
		}
		tv_right_view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
            	intent2.setClass(IkuihuaSystemNoticeActivity.this,ZonePublishActivity.class);
            	intent2.putExtra("FROM_TYPE", "0");
            	// The publish screen gets the same group notice, with FROM_TYPE "0".
            	intent2.putExtra("noticeVO", noticevo);
            	startActivity(intent2);
				
			}
		});
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of noticeList indices, so the row at position 1
				// maps to noticeList.get(0).
				NoticeVO noticeVO= noticeList.get(position-1);
				// The unread badge is hidden on the row view at once; the adapter's data is not
				// changed here.
				view.findViewById(R.id.system_item_msgUnReadNum).setVisibility(View.GONE);
				// The tapped item takes the group's from-type before it is passed on.
				noticeVO.setFromType(noticevo.getFromType());
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.putExtra("className", noticevo.getGroupName());
					// Main type "0" opens the web detail and "1" opens the score table. Any other
					// type returns without starting anything.
					if("0".equals(noticeVO.getMainType())){
						intent.setClass(IkuihuaSystemNoticeActivity.this, OADetailActivity.class);
						intent.putExtra("TYPE", "XTXX");
						// A null or empty page URL falls back to the default message detail page
						// under BASE_URL.
						if(noticeVO.getPageURL() != null && !"".equals(noticeVO.getPageURL()))
						{
							intent.putExtra("URL",noticeVO.getPageURL());
						}
						else
						{
							intent.putExtra("URL",Constant.BASE_URL+"www/message/messageDetail.html");
						}
					}else if("1".equals(noticeVO.getMainType())){
						intent.setClass(IkuihuaSystemNoticeActivity.this, ScoreTableActivity.class);
					}else{
						return;
					}
					startActivity(intent);	
			}
		});
		// The initial load uses cursor "0" and isRefre true, the same call that onRefresh makes.
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),"0",true);
	}
	/**
	 * Built on the main thread, so message 0 stops the refresh spinner and rebinds the adapter
	 * there, after the response handler has updated noticeList.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				ikuihuaSystemAdapter.setNoticeList(noticeList);
				ikuihuaSystemAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取Notice列表
	 */
	public void apiGetClassOrSystemNoticeList(String GroupID,String Timelog,final boolean isRefre){
		// Headers are added to the shared client before each request.
		MyApplication.getInstance().addHearder();
		if(isInit){
			CommonUtils.showProgressDialog(IkuihuaSystemNoticeActivity.this,"");
			isInit = false;
		}
		
		MyApplication.client.get(Constant.BASE_URL+"Api_V2/ClassNotice/ApiGetClassOrSystemNoticeList?GroupID="+GroupID+"&CreateTimelog="+Timelog, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				Log.i("test","系统消息列表"+ content);	
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);				
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(IkuihuaSystemNoticeActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {	
						Gson gson = new Gson();
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						if(jsonObject.has("Data")){
							JSONArray ja = jsonObject.getJSONArray("Data");							
							try {
								temp_noticeList = (List<NoticeVO>) gson.fromJson(ja.toString(), new TypeToken<List<NoticeVO>>() {}.getType());
								// The cursor becomes the last element's timestamp. An empty Data
								// array makes this lookup throw inside the inner try, so the
								// cursor keeps its previous value and the empty batch is still
								// merged below.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
							} catch (Exception e) {
								e.printStackTrace();
							}
		                    // A full page means more may follow: 20 or 40 items enable load-more,
		                    // while 0 or 13 disable it.
		                    if(temp_noticeList.size() == 0 || temp_noticeList.size()%20 != 0)
		                    {
		                    	mSwipeListView.setPullLoadEnable(false);
		                    }
		                    else
		                    {
		                    	mSwipeListView.setPullLoadEnable(true);
		                    }
		                    // A refresh clears the list first so the new page replaces the old
		                    // rows; load-more skips this and appends.
		                    if(isRefre){
		                    	noticeList.clear();
		                    }
		                    noticeList.addAll(temp_noticeList);
		                    // The handler is signalled only when Data is present. An error
		                    // response or a missing Data key leaves the list and the adapter as
		                    // they were.
		                    handler.sendEmptyMessage(0);		                  
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}				
			}
		});
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}

	@Override
	public void onRefresh() {
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),"0",true);
	}

	@Override
	public void onLoadMore() {
		// Sends the previous page's cursor with isRefre false, so the next batch is appended.
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),CreateTimelog,false);
	}
}
