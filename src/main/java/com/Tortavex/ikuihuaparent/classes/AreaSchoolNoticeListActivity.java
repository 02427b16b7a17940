/*
 * Shows a pull-to-refresh list of area and school notices, loaded from the server 20 at a time.
 * apiGetRepairList fetches a page and parses the notices. It adds them to repairList and moves
 * pageNo. It then posts to the handler, which sorts, numbers and redraws the list on the main
 * thread. A refresh comes from a pull or from a REPAIR_LIST_REFRESH broadcast, and load-more asks
 * for the page in pageNo. Tapping a row marks it read and opens the detail screen. The row is
 * redrawn as read when that screen returns.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.AreaSchoolNoticeAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.AreaSchoolNoticeVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSchoolNoticeListActivity extends UMBaseActivity implements XListView.IXListViewListener {

	private RelativeLayout title_rl;

	private RelativeLayout nodata_RL;

	// titleBar上面的文字
	private TextView tv_title;

	// 公文列表
	private List<AreaSchoolNoticeVO> repairList = new ArrayList<AreaSchoolNoticeVO>();

	// 通知提示框
	private PopupWindow popupWindow;

	private XListView mSwipeListView;
	private AreaSchoolNoticeAdapter repairAdapter;

	private String MainType;

	private LinearLayout tv_right_view;
	private ImageView IM;
	private ImageView IM2;

	private String user_type;
	
	private ImageView add_notification_image;
	
	/**
	 * Holds Data.totalRecords from the last successful response that carried Data.
	 */
	private int totalRecords;
	
	 /**
	  * Cleared by the first request, so the blocking progress dialog appears only for the initial
	  * load and not for later refresh or load-more calls.
	  */
	 private boolean isInit=true;
    /**
     * Next page that onLoadMore requests. It starts at 1 and is 2 after the first load or any
     * refresh, and it rises by one with each append.
     */
    private int pageNo=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_layout);
		// The receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired across the activity's lifetime.
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("REPAIR_LIST_REFRESH");
        registerReceiver(broadcastReceiver, intentFilter);
		initView();
	}
	private void initView() {
		nodata_RL = (RelativeLayout) getView(R.id.nodata_RL);
		IM = (ImageView) getView(R.id.IM);
		IM2 = (ImageView) getView(R.id.IM2);
		
		add_notification_image = (ImageView)findViewById(R.id.add_notification_image);
		
		View view = LayoutInflater.from(this).inflate(R.layout.remove_red_pop,
				null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// The popup is not focusable, so touches outside it still reach the activity, where
		// onTouchEvent and the item click dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		user_type = MyApplication.USER_INFO.getUserType();

		this.tv_title = (TextView) this.findViewById(R.id.tv_title);
		this.tv_title.setText("局校公文");

		repairAdapter = new AreaSchoolNoticeAdapter(this.repairList, this);
		this.mSwipeListView = (XListView) this.findViewById(R.id.recent_listview);
		// Load-more starts off and is switched on only after a response brings a full page.
		this.mSwipeListView.setPullLoadEnable(false);
		this.mSwipeListView.setPullRefreshEnable(true);
		this.mSwipeListView.setXListViewListener(this);
		this.mSwipeListView.setAdapter(this.repairAdapter);
		this.tv_right_view = (LinearLayout) this.findViewById(R.id.tv_right_view);
		
		add_notification_image.setVisibility(View.GONE);

		this.mSwipeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// While the popup is showing, a tap only dismisses it and opens nothing.
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							// The clicked position is shifted down by one to index repairList, so
							// position 1 is element 0. The read flag is set locally before launch,
							// and onActivityResult redraws the row.
							repairList.get(position - 1).setIf_reader(1);
							AreaSchoolNoticeVO repairVo = repairList
									.get((position - 1));

							Intent intent = new Intent(
									AreaSchoolNoticeListActivity.this,
									AreaSchoolDetailActivity.class);
							intent.putExtra("ASNoticeID", repairVo.getAS_Notice_ID()
									+ "");

							AreaSchoolNoticeListActivity.this.startActivityForResult(
									intent, 1000);

						}

					}

				});
		// The first load is an append of page 1, not a refresh, so pageNo goes from 1 to 2.
		apiGetRepairList(MainType,1,false);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Requests one page and, on a good reply, replaces or extends repairList. It always ends by
	 * posting message 1 to stop the refresh spinner, and it posts message 0 first when Data was
	 * present.
	 */
	public void apiGetRepairList(String MainType,int page,final boolean isRefre) {


		 if (isInit) {
	            CommonUtils.showProgressDialog(this, "");
	            isInit=false;
	        }   
		
		// The page size of 20 here must match the modulo 20 test below, or load-more will be
		// enabled wrongly.
		MyApplication.client.get(Constant.BASE_URL+ "API/OAAsNotice/EXY_Get_OAAsNotice?pageNo="+page+"&pageSize=20",new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
						AreaSchoolNoticeListActivity.this.handler
								.sendEmptyMessage(1);

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CommonUtils.cancelProgressDialog();

						super.onSuccess(statusCode, content);

						try {
							
							JSONObject jsonObject = new JSONObject(
									content);
							boolean haserr = jsonObject
									.getBoolean("HasError");

							// A server-reported error is shown as a toast, and the list and pageNo
							// stay as they were.
							if (haserr) {
								
								LogUtil.showToast(
										AreaSchoolNoticeListActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								AreaSchoolNoticeListActivity.this.handler
										.sendEmptyMessage(1);

							} else {
								Gson gson = new Gson();
								List<AreaSchoolNoticeVO> temp_noticeList = new ArrayList<AreaSchoolNoticeVO>();
								// With no Data key, neither the list nor pageNo changes, and only
								// message 1 is sent.
								if(jsonObject.has("Data")){
									
									JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
									// A Gson failure leaves temp_noticeList empty, so nothing is
									// added and load-more is turned off.
									try {
										temp_noticeList = gson.fromJson(
												ja.toString(),
												new TypeToken<List<AreaSchoolNoticeVO>>() {
												}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// With pageSize 20, a page of 20 turns load-more on, while 13
									// or 0 items mean the last page was reached.
									if(temp_noticeList.size()==0||temp_noticeList.size()%20!=0){
										
										mSwipeListView.setPullLoadEnable(false);
										
									}else{
										
										mSwipeListView.setPullLoadEnable(true);
									}
									
									
									// A refresh clears and refills and points pageNo at page 2; an
									// append advances it.
									if (isRefre) {
										repairList.clear();
										pageNo = 2;
									}else{
										pageNo +=1;
									}
									repairList.addAll(temp_noticeList);
									
									// getJSONObject and getInt throw if these keys are missing.
									// The outer catch then stops the spinner, but the list has
									// already been changed.
									totalRecords=jsonObject.getJSONObject("Data").getInt("totalRecords");
									handler.sendEmptyMessage(0);
								}
								AreaSchoolNoticeListActivity.this.handler
										.sendEmptyMessage(1);

							}
						} catch (Exception e) {
							// Any parse error lands here, which closes the dialog and stops the
							// spinner so the list never stays stuck refreshing.
							CommonUtils.cancelProgressDialog();
							AreaSchoolNoticeListActivity.this.handler
									.sendEmptyMessage(1);
							e.printStackTrace();
						}

					}

				});

	}
	
	/**
	 * Created on the main thread, so the network callbacks reach the views through it. Message 0
	 * re-sorts, renumbers and redraws the list, and message 1 only stops the refresh.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				
				AreaSchoolNoticeListActivity.this.mSwipeListView.stopRefresh();

				// Sorts the whole list in place by ascending pos after every load, so appended
				// pages are merged and not just placed at the end.
				Collections.sort(AreaSchoolNoticeListActivity.this.repairList,
						new AreaSchoolNoticeListActivity.CFVOComparator());

				// Entries published "今天" and all others are numbered with separate counters. For
				// example, the sequence today, other, today gets times 1, 1, 2.
				int i = 0;
				int j = 0;
				for (AreaSchoolNoticeVO repairVo : repairList) {
					// If an item has no publicTime, startsWith throws, and that item keeps its old
					// time while the loop goes on.
					try {

						if (repairVo.getPublicTime()
								.startsWith("今天")) {
							i++;
							repairVo.setTime(i);
						} else {
							j++;
							repairVo.setTime(j);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (AreaSchoolNoticeListActivity.this.repairList.size() > 0) {
					AreaSchoolNoticeListActivity.this.nodata_RL.setVisibility(View.GONE);
				} else {
					AreaSchoolNoticeListActivity.this.nodata_RL.setVisibility(View.VISIBLE);
				}
				// The adapter gets the same list instance it was built with, so later in-place
				// changes show up on the next notify.
				AreaSchoolNoticeListActivity.this.repairAdapter.setNoticeList(repairList);
				AreaSchoolNoticeListActivity.this.repairAdapter.notifyDataSetChanged();
				
				
				break;
				
			case 1:
				
				AreaSchoolNoticeListActivity.this.mSwipeListView.stopRefresh();
				
				break;
				

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Redraws so that the read flag set at click time appears once the detail screen closes.
		repairAdapter.notifyDataSetChanged();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Matches the registerReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	class CFVOComparator implements Comparator<AreaSchoolNoticeVO> { // 按 pos 排序

		/**
		 * Null entries sort first. For example, null against a notice gives -1, and two nulls give
		 * 0. Other entries are ordered by ascending pos without subtraction, so large pos values
		 * cannot overflow.
		 */
		public int compare(AreaSchoolNoticeVO cf1, AreaSchoolNoticeVO cf2) {
			if (cf1 == null || cf2 == null) {
				return cf1 == cf2 ? 0 : (cf1 == null ? -1 : 1);
			}
			return cf1.getPos() < cf2.getPos() ? -1
					: (cf1.getPos() > cf2.getPos() ? 1 : 0);
		}

	}

	@Override
	public void onRefresh() {
			// A refresh asks for page 1 and, on success, clears the list before adding and resets
			// pageNo to 2.
			apiGetRepairList(MainType,1,true);
	}

	@Override
	public void onLoadMore() {
			// Asks for the page stored in pageNo, which the previous successful load advanced.
			apiGetRepairList(MainType,pageNo,false);
	}
	/**
	 * Any REPAIR_LIST_REFRESH broadcast reloads page 1 as if the user had pulled down.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// 刷新列表的广播 
            if ("REPAIR_LIST_REFRESH".equals(intent.getAction())) {  
            	onRefresh();
            }  
        }  
    };  

}
