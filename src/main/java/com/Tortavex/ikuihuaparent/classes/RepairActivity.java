/*
 * Shows the server's repair records, 20 per page, in a pull-to-refresh list, and opens a detail or
 * new-repair screen on tap. apiGetRepairList requests a page, parses the JSON reply into RepairVo
 * objects with Gson, and either replaces or appends to repairList, which the adapter also
 * displays. It then posts messages to handler: message 0 sorts and numbers the list and redraws
 * it, and message 1 only stops the refresh indicator. A pull-down or a "REPAIR_LIST_REFRESH"
 * broadcast reloads page 1, while load-more requests pageNo. While the popup window is showing,
 * taps on the add button or a list item only dismiss it.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.RepairAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.RepairVo;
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

public class RepairActivity extends UMBaseActivity implements XListView.IXListViewListener {

    private XListView mSwipeListView;
    private RepairAdapter repairAdapter;
    /**
     * The same list instance is filled by the network callback, sorted and numbered in the
     * handler, and handed to the adapter.
     */
    private List<RepairVo> repairList = new ArrayList<RepairVo>();
    /**
     * Only the first request shows the progress dialog, and later refreshes and page loads run
     * without one.
     */
    private boolean isInit = true;
    /**
     * Holds the next page to request on load-more. It starts at 1 and becomes 2 once the initial
     * load succeeds.
     */
    private int pageNo = 1;
    private String MainType;
    private RelativeLayout nodata_RL;
    private ImageView IM;
    private ImageView IM2;
    private RelativeLayout title_rl;
    private TextView tv_title;
    private String user_type;
    private int totalRecords;
    private LinearLayout tv_right_view;
    private ImageView add_notification_image;
    private PopupWindow popupWindow;
    /**
     * Read from each successful response's Data object and passed on to the detail screen.
     */
    private int quanxian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_layout);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REPAIR_LIST_REFRESH");
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
        initView();
    }

    private void initView() {
        nodata_RL = (RelativeLayout) getView(R.id.nodata_RL);
        IM = (ImageView) getView(R.id.IM);
        IM2 = (ImageView) getView(R.id.IM2);
        add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
        View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
        popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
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
        tv_title = (TextView) findViewById(R.id.tv_title);
        repairAdapter = new RepairAdapter(repairList, this);
        mSwipeListView = (XListView) findViewById(R.id.recent_listview);
        // Load-more stays off until a response brings back a full page.
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(repairAdapter);
        tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
        add_notification_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    Intent class_repair_layout = new Intent();
                    class_repair_layout.setClass(RepairActivity.this, RepairPublicActivity.class);
                    class_repair_layout.putExtra("repairType", 1);
                    startActivity(class_repair_layout);
                }
            }
        });
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    // List positions are one higher than repairList indexes, so position 1 maps to
                    // index 0.
                    RepairVo repairVo = repairList.get(position - 1);
                    Intent intent = new Intent(RepairActivity.this, RepairDetailActivity.class);
                    intent.putExtra("repairVo", repairVo);
                    intent.putExtra("quanxian", quanxian);
                    startActivity(intent);
                }
            }
        });
        // The initial load asks for page 1 without the refresh flag, so it appends to the empty
        // list and moves pageNo from 1 to 2. MainType does not appear in the request URL.
        apiGetRepairList(MainType, 1, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes an open popup before normal handling
        // continues.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored, even though the filter registers only this one.
            if ("REPAIR_LIST_REFRESH".equals(intent.getAction())) {
              onRefresh();
            }
        }
    };

    /**
     * Fetches one page of 20 records and routes the outcome to handler. When isRefre is true the
     * list is replaced, and otherwise the page is appended.
     */
    public void apiGetRepairList(final String MainType, final int page, final boolean isRefre) {
        if (isInit) {
            CommonUtils.showProgressDialog(RepairActivity.this, "");
            isInit = false;
        }
        // For page 3 the request ends in "GetSRepairlist?pageNo=3&pageSize=20".
        MyApplication.client.get(Constant.BASE_URL + "APi/Repair/GetSRepairlist?pageNo=" + page + "&pageSize=20", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
                // On a network failure the list is left as it was and only the refresh indicator
                // is stopped.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A reply without HasError throws here, and the outer catch then just stops
                    // the refresh.
                    Boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(RepairActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        handler.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        List<RepairVo> temp_noticeList = new ArrayList<RepairVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
                            try {
                                // If Gson cannot parse the array, temp_noticeList stays the empty
                                // list created above, so nothing is added.
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<RepairVo>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A page of 20 enables load-more, while a page of 13 or 0 disables it.
                            // Any nonzero multiple of 20, such as 40, also enables it.
                            if (temp_noticeList.size() == 0 || (temp_noticeList.size() % 20 != 0)) {
                                mSwipeListView.setPullLoadEnable(false);
                            } else {
                                mSwipeListView.setPullLoadEnable(true);
                            }
                            // A refresh replaces the list with page 1 and sets pageNo to 2. Any other load
                            // appends and advances pageNo, so the first load moves it from 1 to 2.
                            if (isRefre) {
                                repairList.clear();
                                pageNo = 2;
                            } else {
                                pageNo++;
                            }
                            repairList.addAll(temp_noticeList);
                            // These keys are read only after repairList has already been changed
                            // for this response.
                            quanxian = jsonObject.getJSONObject("Data").getInt("quanxian");
                            totalRecords = jsonObject.getJSONObject("Data").getInt("totalRecords");
                            handler.sendEmptyMessage(0);
                        }
                        // This is sent after message 0 too. Both run in order on the handler's
                        // thread, so message 1 repeats the stopRefresh call.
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

    /**
     * Created with the default constructor while the activity is built, so messages from the HTTP
     * callbacks run on that thread, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();
                    // Orders records by ascending pos. Collections.sort is stable, so records with
                    // equal pos keep the order they arrived in.
                    Collections.sort(repairList, new CFVOComparator());
                    // Two counters number the records separately: timeType 1 records get one
                    // sequence and all others get a second. For timeTypes [1, 2, 1] the times
                    // become 1, 1, 2.
                    int i = 0;
                    int j = 0;
                    for (RepairVo repairVo : repairList) {
                        try {
                            if(repairVo.getTimeType()==1) {
                                i++;
                                repairVo.setTime(i);
                            }else{
                                j++;
                                repairVo.setTime(j);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The no-data view is shown only when the merged list is empty.
                    if (repairList.size() > 0) {
                        nodata_RL.setVisibility(View.GONE);
                    } else {
                        nodata_RL.setVisibility(View.VISIBLE);
                    }
                    // Passes the same list the adapter was built with, and notifyDataSetChanged
                    // then redraws the rows.
                    repairAdapter.setNoticeList(repairList);
                    repairAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mSwipeListView.stopRefresh();
                    break;
            }
        }
    };

    /**
     * Orders RepairVo objects by ascending getPos value.
     */
    class CFVOComparator implements Comparator<RepairVo> {
        @Override
        public int compare(RepairVo v1, RepairVo v2) {
            // If either value is null the result is -1 whatever the argument order.
            if (v1 == null || v2 == null) {
                return -1;
            }
            if (v2.getPos() > v1.getPos()) {
                return -1;
            }
            if (v1.getPos() > v2.getPos()) {
                return 1;
            }
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1 with the refresh flag, so the list is cleared and pageNo is reset
        // to 2 on success.
        apiGetRepairList(MainType, 1, true);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded, and a successful response advances pageNo
        // by one.
        apiGetRepairList(MainType, pageNo, false);
    }
}
