/*
 * Shows a paged list of mailbox messages loaded from the server, using one endpoint for user type
 * "1" and another for every other user type. apiGetRepairList requests one page of 10 items. Its
 * callback appends the items to repairList, clearing the list first on a refresh, and then posts
 * message 0 to the handler. Message 0 sorts the list, renumbers it and updates the adapter;
 * message 1 only stops the pull-to-refresh indicator. Pull-to-refresh, load-more and two
 * broadcasts start reloads; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.XZboxAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.XZmailBoxVO;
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

/**
 * @Description：信箱留言列表Activity
 */
public class XZMailBox extends UMBaseActivity implements XListView.IXListViewListener {
    /**
     * Key under which the tapped item is passed as a Serializable extra to
     * XZMailBoxDetailActivity.
     */
    public static final String SER_KEY = "com.tutor.objecttran.ser";
    /**
     * Page of the last request: reset to 1 on refresh, incremented by load-more, and decremented
     * again when a load-more request fails.
     */
    private int pageNo = 1;
    /**
     * Passed to every apiGetRepairList call, but the request URL is built without it.
     */
    private String MainType;
    private XZboxAdapter repairAdapter;

    private XListView mSwipeListView;
    private ImageView add_notification_image;

    /**
     * Makes the progress dialog appear only for the first request, not for later refreshes or page
     * loads.
     */
    private boolean isInit = true;

    private RelativeLayout layout_back;
    private LinearLayout tv_right_view;
    /**
     * The same list instance is given to the adapter, so changes made by the network callback and
     * the handler show up once the adapter is notified.
     */
    private List<XZmailBoxVO> repairList = new ArrayList<XZmailBoxVO>();
    LinearLayout  no_class_notification_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_layout2);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REPAIR_LIST_REFRESH");
        // XZMailBoxAddActivity sends this action after a successful post, so a new message appears
        // without a manual refresh.
        intentFilter.addAction("TEACHER_WORD_REFRESH");
        registerReceiver(broadcastReceiver, intentFilter);

        initView();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        this.tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
        // The same user-type test selects the teacher endpoint in apiGetRepairList, so type "1"
        // users also lose the right-hand header view.
        if ("1".equals(MyApplication.USER_INFO.getUserType())) {
            tv_right_view.setVisibility(View.GONE);
        } else {
            tv_right_view.setVisibility(View.VISIBLE);
        }
        this.layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        no_class_notification_parent=(LinearLayout)findViewById(R.id.no_class_notification_parent);
        add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
        this.mSwipeListView = (XListView) findViewById(R.id.recent_listview);
        // Load-more stays off until a response returns a full page.
        this.mSwipeListView.setPullLoadEnable(false);
        this.mSwipeListView.setPullRefreshEnable(true);
        this.mSwipeListView.setXListViewListener(this);

        repairAdapter = new XZboxAdapter(repairList, this);
        mSwipeListView.setAdapter(repairAdapter);
        add_notification_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent class_repair_layout = new Intent();
				class_repair_layout.setClass(XZMailBox.this, XZMailBoxAddActivity.class);
				startActivity(class_repair_layout);
            }
        });
        
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list's header row takes position 0, so one is subtracted to index
				// repairList; tapping the first item (position 1) opens repairList.get(0).
				XZmailBoxVO  noticeVO=repairList.get(position-1);
				Intent intent = new Intent(XZMailBox.this, XZMailBoxDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_KEY, noticeVO);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
        

        // The first load appends page 1 to the still-empty list, and because isInit is true it
        // also shows the progress dialog.
        apiGetRepairList(MainType, 1, false);
    }

    @Override
    public void onRefresh() {
        this.pageNo = 1;
        // Passing true makes the callback clear the list before adding page 1, so refreshed items
        // are not duplicated.
        apiGetRepairList(MainType, 1, true);
    }

    @Override
    public void onLoadMore() {
        // The counter moves forward before the request is sent, and onFailure rolls it back so a
        // retry asks for the same page.
        this.pageNo++;
        apiGetRepairList(MainType, this.pageNo, false);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 means new data was merged into repairList; message 1 means a request
            // finished, whether or not it had data.
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();

                    // 按位置重新排序
                    Collections.sort(repairList, new CFVOComparator());
                    // 重新修改排序
                    int i = 0;
                    int j=0;
                    // Numbering runs in the sorted order, with a separate counter for timeType 1
                    // and for all other types; timeTypes [1, 2, 1] get times 1, 1, 2.
                    for (XZmailBoxVO repairVo : repairList) {
                    	try{
                    		if(repairVo.getTimeType()==1){
                    			i++;
                    			repairVo.setTime(i);
                    		}else{
                    			j++;
                    			repairVo.setTime(j);
                    		}
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    }
                    
                    // On an empty list the placeholder is shown and the adapter is still notified.
                    if(repairList.size()>0){
                    	no_class_notification_parent.setVisibility(View.GONE);
                    	repairAdapter.setNoticeList(repairList);
                        repairAdapter.notifyDataSetChanged();
                    }else{
                    	no_class_notification_parent.setVisibility(View.VISIBLE);
                        repairAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    mSwipeListView.stopRefresh();
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    // 网络请求，信箱留言列表
    public void apiGetRepairList(String MainType, int page, final boolean isRefre) {
        if (isInit) {
            CommonUtils.showProgressDialog(XZMailBox.this, "");
            isInit = false;
        }
        String url;
        if ("1".equals(MyApplication.USER_INFO.getUserType())) {//老师
        	url = Constant.BASE_URL + "api/PSMail/WH_GetTeaSuggestionList?pageNo=" + page + "&pageSize=10";
		}else{
	        url = Constant.BASE_URL + "api/PSMail/WH_GetPaSuggestionList?pageNo=" + page + "&pageSize=10";
		}
        
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
                // Only a failed load-more (not a refresh, not page 1) is rolled back, so pageNo
                // never drops below 1.
                if (!isRefre && pageNo > 1) {
                    pageNo--;
                }
                mSwipeListView.stopLoadMore();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(XZMailBox.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        handler.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        List<XZmailBoxVO> noticeList = new ArrayList<XZmailBoxVO>();
                        if (jsonObject.has("Data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("Data");
                            JSONArray ja = jsonData.getJSONArray("dataList");
                            List<XZmailBoxVO> temp_noticeList = gson.fromJson(ja.toString(),
                                    new TypeToken<List<XZmailBoxVO>>() {
                                    }.getType());
                            // A page whose size is a nonzero multiple of 10 turns load-more on;
                            // sizes 10 and 20 enable it, while 7 and 0 disable it.
                            if (temp_noticeList.size() != 0 && temp_noticeList.size() % 10 == 0) {
                                mSwipeListView.setPullLoadEnable(true);
                            } else {
                                mSwipeListView.setPullLoadEnable(false);
                            }

                            // The list is cleared only after a successful parse, so a failed
                            // refresh leaves the old items on screen.
                            if (isRefre) {
                                repairList.clear();
                            }
                            repairList.addAll(temp_noticeList);
                            handler.sendEmptyMessage(0);
                        }
                        // Sent on every error-free response, after message 0 when Data was
                        // present, so the indicator also stops when Data is missing.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions trigger the same full refresh back to page 1.
            if ("REPAIR_LIST_REFRESH".equals(intent.getAction())) {
                onRefresh();
            }if ("TEACHER_WORD_REFRESH".equals(intent.getAction())) {
                onRefresh();
            }
        }
    };

    /**
     * Orders items by ascending getPos(); null items come before non-null ones.
     */
    class CFVOComparator implements Comparator<XZmailBoxVO> {
        @Override
        public int compare(XZmailBoxVO lhs, XZmailBoxVO rhs) {

            if (lhs == null || rhs == null) {
                // Both null compare equal; if only lhs is null it sorts first (-1), otherwise rhs
                // is the null one (1).
                return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
            }
            return lhs.getPos() < rhs.getPos() ? -1 : (lhs.getPos() > rhs.getPos() ? 1 : 0);
        }
    }
}
