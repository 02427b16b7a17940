/*
 * Shows the notice list of one class or system group, passed in as the "noticeVO" extra, and
 * fetches it page by page from the ClassNotice API into noticeList. initView reads the group,
 * wires up the pull-to-refresh list, the publish button and row clicks, then requests the first
 * page. onRefresh and onLoadMore call the same request method with a different cursor. The HTTP
 * callback fills noticeList and posts message 0, so the handler ends the refresh animation and
 * rebinds the adapter. CreateTimelog is the paging cursor that both paths share.
 */
package com.Tortavex.ikuihuaparent.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassSystemAdapter;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassSystemNoticeActivity extends UMBaseActivity implements XListView.IXListViewListener{
	
	private LinearLayout tv_right_view;
	private XListView mSwipeListView;
	private TextView tv_title;
	private ClassSystemAdapter classSystemAdapter;
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	/**
	 * Paging cursor. "0" asks for the newest page; after each page it holds the CreateTimelog of
	 * that page's last notice, which onLoadMore sends to get what follows.
	 */
	private String CreateTimelog;
	/**
	 * The group notice that opened this screen. Its GroupID, GroupName and FromType drive every
	 * request, the title and the FromType given to opened rows.
	 */
	private NoticeVO noticevo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClassSystemNoticeActivity.this.onBackPressed();
			}
		});

		CreateTimelog = "0";

		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText(noticevo.getGroupName());
		classSystemAdapter = new ClassSystemAdapter(noticeList, this);
		
		mSwipeListView = (XListView) findViewById(R.id.recent_listview);
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(classSystemAdapter);
		
		tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
		
		// FromType "4" hides the publish button for any user. Otherwise user type "1" shows it and
		// "2" hides it, and any other value keeps the visibility set in the layout.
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

				Intent intent2=new Intent();
				intent2.setClass(ClassSystemNoticeActivity.this, ZonePublishActivity.class);
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticevo);
				startActivity(intent2);
			}
		});
		
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row positions are one ahead of noticeList indices, so position 1 opens
				// noticeList.get(0).
				NoticeVO noticeVO=noticeList.get(position-1);
				// The row's unread badge is hidden at once, and the notice inherits the group's
				// FromType before it is passed on.
				view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
				noticeVO.setFromType(noticevo.getFromType());
				Intent intent=new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.putExtra("className", noticevo.getGroupName());
				// MainType "0" opens the notice detail and "1" the score table; any other type
				// makes the click do nothing.
				if("0".equals(noticeVO.getMainType())){
					intent.setClass(ClassSystemNoticeActivity.this, ClassSystemDetailActivity.class);
				}else if( "1".equals(noticeVO.getMainType())){
					intent.setClass(ClassSystemNoticeActivity.this, ScoreTableActivity.class);
				}else{
					return;
				}
				startActivity(intent);
				
			}});
		
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(), "0",true);
        
	}
	
	public void apiGetClassOrSystemNoticeList(String GroupID,String Timelog,final boolean isRefre) {
		
		AsyncHttpClient client = MyApplication.client;
		// url
		String path = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetClassOrSystemNoticeList?GroupID="+GroupID
				+"&CreateTimelog="+Timelog;
		client.get(path, new AsyncHttpResponseHandler() {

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
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A server-reported error only shows a toast, and the list stays as it
							// was; a response without "Data" also changes nothing.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ClassSystemNoticeActivity.this,
										jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								Gson gson=new Gson();
								List<NoticeVO> temp_noticeList=new ArrayList<NoticeVO>();
								if(jsonObject.has("Data")){
									JSONArray ja=jsonObject.getJSONArray("Data");
									try {
										temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<NoticeVO>>() {}.getType());
										// The cursor comes from this page's last notice. For an
										// empty page, get(-1) throws and is caught below, so the
										// cursor keeps its previous value.
										CreateTimelog=temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// a full page of 20 means more may follow
									if(temp_noticeList.size()==0||temp_noticeList.size()%20!=0){
										// Example: 13 items gives 13 % 20 = 13, so load-more is
										// turned off; 20 or 40 items turn it on; 0 items turn it
										// off.
										mSwipeListView.setPullLoadEnable(false);
									}else{
										mSwipeListView.setPullLoadEnable(true);
									}
									// A refresh replaces the list, while load-more appends the new
									// page after the existing items.
									if(isRefre){
										noticeList.clear();
									}
									noticeList.addAll(temp_noticeList);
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

	/**
	 * Pull-to-refresh restarts from cursor "0" and replaces the whole list.
	 */
	@Override
	public void onRefresh() {
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(), "0", true);
	}

	/**
	 * Load-more continues from the cursor left by the last page and appends.
	 */
	@Override
	public void onLoadMore() {
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(), CreateTimelog, false);
	}
	
	/**
	 * Message 0 ends the pull-to-refresh animation and rebinds noticeList. The Handler is bound to
	 * the looper of the thread that constructs the activity, which is the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				classSystemAdapter.setNoticeList(noticeList);
				classSystemAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

}
