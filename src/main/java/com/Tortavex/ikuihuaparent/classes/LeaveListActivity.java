/*
 * Shows a pull-to-refresh list of leave records fetched from the server twenty at a time, and
 * opens a detail screen when a row is tapped. onResume, onRefresh and the OA_REFRESH_FRAM_PUBLISH
 * broadcast all reset pageNo to 1 and ask for a fresh list. onLoadMore asks for the next page to
 * append. apiGetleaveList parses each reply into leaveList and hands off to the handler, which
 * numbers the rows and updates the adapter. pageNo, leaveList, CreateTimelog and authority are
 * shared between the request callbacks and the UI code.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.LeaveListAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.LeaveVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LeaveListActivity extends Fragment implements XListView.IXListViewListener {

    private TextView tv_title;
    private View rootView;
    private RelativeLayout nodata_RL;
    private ImageView IM;
    private ImageView IM2;
    private TextView remind_TV;
    /**
     * Creation time of the last row in the most recently parsed non-empty page. initView resets it
     * to 0, and onLoadMore passes it to the request.
     */
    private Long CreateTimelog;

    private XListView mSwipeListView;
    /**
     * Backing list shared with the adapter: a refresh clears it before adding page 1, and a
     * load-more appends to it.
     */
    private List<LeaveVO> leaveList = new ArrayList<LeaveVO>();

    private LeaveListAdapter leaveListAdapter;
    private boolean fromParent = false;
    /**
     * Cleared after the first request, so the progress dialog appears only on the first load and
     * not on later refreshes or pages.
     */
    private boolean isInit = true;

    /**
     * 1-based page index placed in the request URL; refresh and onResume set it to 1, onLoadMore
     * increments it, and a failed load-more decrements it back.
     */
    private int pageNo = 1;
    /**
     * Read from Data.quanxian of the last successful response and forwarded to the detail screen
     * on item click.
     */
    private int authority = 0;
    private RelativeLayout title_rl;
    private String MainType;
    private String user_type;

    private int type;

    @SuppressLint("ValidFragment")
    public LeaveListActivity(boolean fromParent, int type) {
        this.fromParent = fromParent;
        this.type = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OA_REFRESH_FRAM_PUBLISH");
        // The receiver is registered on the host activity and stays there until onDestroy
        // unregisters it.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_leave_fragment, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        nodata_RL = (RelativeLayout) rootView.findViewById(R.id.nodata_RL);
        IM = (ImageView) rootView.findViewById(R.id.IM);
        IM2 = (ImageView) rootView.findViewById(R.id.IM2);
        remind_TV = (TextView) rootView.findViewById(R.id.remind_TV);
        CreateTimelog = 0L;

        user_type=MyApplication.USER_INFO.getUserType();

        leaveListAdapter = new LeaveListAdapter(leaveList, getActivity(), fromParent);
        mSwipeListView = (XListView) rootView.findViewById(R.id.recent_listview);
        mSwipeListView.setPullLoadEnable(false);// 禁掉加载更多
        mSwipeListView.setPullRefreshEnable(true);// 启动下拉刷新
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(leaveListAdapter);

        // Only applies when fromParent is set: user type "2" shows IM2, and any other type shows
        // IM.
        if (fromParent) {
            if("2".equals(user_type)) {
                IM2.setVisibility(View.VISIBLE);
                IM.setVisibility(View.INVISIBLE);
                remind_TV.setText("暂无内容");
            } else {
                IM2.setVisibility(View.INVISIBLE);
                IM.setVisibility(View.VISIBLE);
                remind_TV.setText("暂无内容");
            }
        }


        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list view has a header row, so positions are shifted by one
                LeaveVO leaveVO = leaveList.get(position - 1);
                Intent intent = new Intent(getActivity(), LeaveDetailActivity.class);
                intent.putExtra("fromParent", fromParent);
                intent.putExtra("type", type);
                intent.putExtra("leaveVO", leaveVO);
                intent.putExtra("authority", authority);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page pageNo with a page size of 20. With isRefre true the result replaces
     * leaveList; with false it is appended.
     */
    public void apiGetleaveList(String MainType, Long Timelog, final boolean isRefre) {
        if (isInit) {
            CommonUtils.showProgressDialog(getActivity(), "");
            isInit = false;
        }

        String url = Constant.BASE_URL + "API/AskLeave/GetSQjgllist" + "?pageNo=" + pageNo + "&pageSize=20";

        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
                // A failed load-more undoes the increment from onLoadMore, so the next pull asks
                // for the same page again.
                if (!isRefre) {
                    pageNo--;
                    mSwipeListView.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(arg0, arg1);
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    // A server-reported error is shown as a toast and rolls pageNo back, the same
                    // as a network failure.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        mSwipeListView.stopRefresh();
                        if (!isRefre) {
                            pageNo--;
                            mSwipeListView.stopLoadMore();
                        }
                    } else {
                        Gson gson = new Gson();
                        List<LeaveVO> temp_noticeList = new ArrayList<LeaveVO>();

                        if (jsonObject.has("Data")) {
                            JSONObject ja1 = jsonObject.getJSONObject("Data");
                            authority = ja1.getInt("quanxian");
                            JSONArray ja = ja1.getJSONArray("dataList");
                            // parsed is set before the last element is read. An empty page
                            // therefore still counts as parsed: get(-1) throws, is caught, and
                            // CreateTimelog stays unchanged. A Gson failure leaves parsed false.
                            boolean parsed = false;
                            try {
                                temp_noticeList = gson.fromJson(ja.toString(),
                                        new TypeToken<List<LeaveVO>>() {
                                        }.getType());
                                parsed = true;
                                CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A page whose size is a multiple of 20 enables load-more; for
                            // example, 20 rows enable it, while 13 or 0 rows disable it.
                            if (temp_noticeList.size() == 0) {
                                mSwipeListView.setPullLoadEnable(false);
                            } else if ((temp_noticeList.size() % 20 == 0)) {
                                mSwipeListView.setPullLoadEnable(true);
                            } else {
                                mSwipeListView.setPullLoadEnable(false);
                            }
                            // The list is cleared only after a successful parse, so a refresh
                            // whose page fails to parse keeps the rows already shown.
                            if (isRefre && parsed) {
                                leaveList.clear();
                            }
                            leaveList.addAll(temp_noticeList);
                            // The empty-state panel follows the whole accumulated list, not just
                            // this page.
                            if (leaveList.size() > 0) {
                                nodata_RL.setVisibility(View.GONE);
                            } else {
                                nodata_RL.setVisibility(View.VISIBLE);
                            }

                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // A malformed response only dismisses the dialog and prints the trace.
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from page 1 and replaces the list.
        pageNo = 1;
        apiGetleaveList(MainType, 0L, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OA_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
                onRefresh();
            }
        }
    };


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    mSwipeListView.stopRefresh();
                    // Numbers the rows in two separate sequences, one for time type 1 and one for
                    // all other types. For example, types 1,3,1,2 get numbers 1,1,2,2. The
                    // numbering runs over the whole list after every page, so appended rows
                    // continue the counts.
                    int todayCount = 0, otherCount = 0;
                    for (Iterator<LeaveVO> iterator = leaveList.iterator(); iterator.hasNext(); ) {
                        LeaveVO leaveVO = iterator.next();
                        try {
                            if (leaveVO.getTimeType() == 1) {
                                todayCount=todayCount+1;
                                leaveVO.setTime(todayCount);
                            } else {
                                otherCount=otherCount+1;
                                leaveVO.setTime(otherCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    leaveListAdapter.setLeaveList(leaveList);
                    leaveListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * XListView pull-to-refresh callback, also invoked by the refresh broadcast.
     */
    public void onRefresh() {
        this.pageNo = 1;
        apiGetleaveList(MainType,0L,true);
    }

    // 加载
    public void onLoadMore() {
        // pageNo is advanced before the request; the failure paths decrement it again.
        pageNo++;
        apiGetleaveList(MainType,CreateTimelog,false);
    }

    /**
     * Puts rows with isSign "0" first, then orders rows by CreateTimelog from newest to oldest; if
     * either side is null it returns -1.
     */
    class CFVOComparator implements Comparator<LeaveVO> {
        @Override
        public int compare(LeaveVO lhs, LeaveVO rhs) {
            if (lhs != null && rhs != null) {
                if ("0".equals(lhs.getIsSign()) && !"0".equals(rhs.getIsSign())) {
                    return -1;
                } else if (!"0".equals(lhs.getIsSign()) && "0".equals(rhs.getIsSign())) {
                    return 1;
                } else {
                    return rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
                }
            }
            return -1;
        }
    }
}
