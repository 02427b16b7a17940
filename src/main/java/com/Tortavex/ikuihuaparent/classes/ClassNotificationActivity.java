/*
 * Shows the notice list for one group passed in as the "noticeVO" extra, fetching pages from the
 * ClassNotice API into an XListView backed by ClassNotificationAdapter. initView wires the views
 * and starts the first load; onRefresh reloads from cursor "0", and onLoadMore sends the
 * CreateTimelog of the last notice received as the next cursor. Each parsed response updates the
 * shared noticeList and posts message 0 to handler, which numbers notices within date groups and
 * then refreshes the adapter. While the popup is open, taps on items, the header button or the
 * background only close it.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassNotificationAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.message.ClassSystemDetailActivity;
import com.Tortavex.ikuihuaparent.message.ScoreTableActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNotificationActivity extends UMBaseActivity implements
        XListView.IXListViewListener {
    private ClassNotificationAdapter classSystemAdapter;

    private XListView mSwipeListView;
    private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
    /**
     * Paging cursor for onLoadMore: set to "0" in initView, then replaced by the last notice's
     * CreateTimelog after every parsed page, refreshes included.
     */
    private String CreateTimelog;
    private TextView tv_title;
    private LinearLayout tv_right_view;
    /**
     * Group-level notice from the intent; it supplies the title, the GroupID for every request and
     * the fromType copied onto opened items.
     */
    private NoticeVO noticevo;
    private PopupWindow popupWindow;
    private ImageView remove_all_red_btn;
    private RelativeLayout title_rl;
    /**
     * Lets only the first request show the blocking progress dialog; later loads rely on the
     * list's own refresh header.
     */
    private boolean isInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_noticetion_layout);
        initView();

    }

    private void initView() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.remove_red_pop, null);
        popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is outside-touchable but not focusable, so it takes no key focus; taps
        // elsewhere reach the listeners below, which dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
        remove_all_red_btn.setVisibility(View.GONE);
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Opens the popup 30 pixels below the button.
                    popupWindow.showAsDropDown(v, 0, 30);
                }
            }
        });
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // Starting cursor, so the first request and any refresh begin from the newest page.
        CreateTimelog = "0";
        noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(noticevo.getGroupName());

        classSystemAdapter = new ClassNotificationAdapter(noticeList, this);
        mSwipeListView = (XListView) findViewById(R.id.recent_listview);
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(classSystemAdapter);
        tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);

        // Groups with fromType "4" never show the publish button; otherwise user type "1" shows
        // it, "2" hides it, and any other type keeps the layout's default visibility.
        if ("4".equals(noticevo.getFromType())) {
            tv_right_view.setVisibility(View.INVISIBLE);
        } else {
            if ("1".equals(MyApplication.USER_INFO.getUserType())) {
                tv_right_view.setVisibility(View.VISIBLE);
            } else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
                tv_right_view.setVisibility(View.INVISIBLE);
            }
        }

        tv_right_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the popup is open only closes it and does not start the publish
                // screen.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {

                        Intent intent2 = new Intent();
                        intent2.setClass(ClassNotificationActivity.this,
                                ZonePublishActivity.class);
                        intent2.putExtra("FROM_TYPE", "0");
                        intent2.putExtra("noticeVO", noticevo);
                        startActivity(intent2);
                }

            }
        });
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // position is offset by the list's refresh header
                    NoticeVO noticeVO = noticeList.get(position - 1);
                    // Only this row's badge view is hidden; the noticeVO object itself is not
                    // changed to mark it read.
                    view.findViewById(R.id.recent_item_msgUnReadNum)
                            .setVisibility(View.GONE);

                    // Each opened item carries the group's fromType, so the detail screen sees the
                    // same origin as the list.
                    noticeVO.setFromType(noticevo.getFromType());

                    Intent intent = new Intent();
                    intent.putExtra("noticeVO", noticeVO);
                    intent.putExtra("className", noticevo.getGroupName());

                    // mainType "0" opens the detail screen and "1" the score table; any other
                    // value returns without navigating, although the badge has already been
                    // hidden.
                    if ("0".equals(noticeVO.getMainType())) {
                        intent.setClass(ClassNotificationActivity.this,
                                ClassSystemDetailActivity.class);

                    } else if ("1".equals(noticeVO.getMainType())) {
                        intent.setClass(ClassNotificationActivity.this,
                                ScoreTableActivity.class);
                    } else {
                        return;
                    }

                    startActivity(intent);
                }
            }
        });
        // Initial load: cursor "0" with isRefre true, so the list is replaced rather than appended
        // to.
        apiGetClassOrSystemNoticeList(noticevo.getGroupID(), "0", true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches not consumed by the list or buttons land here and close an open popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Timelog is the paging cursor ("0" for the newest page); isRefre true replaces noticeList,
     * false appends to it.
     */
    public void apiGetClassOrSystemNoticeList(String GroupID, String Timelog,
                                              final boolean isRefre) {
        MyApplication.getInstance().addHearder();
        if (isInit) {
            CommonUtils.showProgressDialog(this, "");
            isInit = false;
        }

        MyApplication.client.get(
                Constant.BASE_URL
                        + "Api_V2/ClassNotice/ApiGetClassOrSystemNoticeList?"
                        + "GroupID=" + GroupID + "&CreateTimelog=" + Timelog,
                new AsyncHttpResponseHandler() {
                    // On a network failure the spinner and refresh header stop and the current
                    // list stays as it was.
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                        mSwipeListView.stopRefresh();
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        CommonUtils.cancelProgressDialog();
                        mSwipeListView.stopRefresh();
                        super.onSuccess(arg0, arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(arg1);
                            // A server-reported error shows Message and ErrorCode as a toast and
                            // leaves the list untouched.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(
                                        ClassNotificationActivity.this,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                Gson gson = new Gson();
                                List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
                                // A reply without "Data" changes nothing and sends no handler
                                // message.
                                if (jsonObject.has("Data")) {
                                    JSONArray ja = jsonObject
                                            .getJSONArray("Data");
                                    try {
                                        temp_noticeList = gson
                                                .fromJson(
                                                        ja.toString(),
                                                        new TypeToken<List<NoticeVO>>() {
                                                        }
                                                                .getType());
                                        // The last notice's timestamp becomes the next cursor. For
                                        // an empty array, get(-1) throws and is caught here, so
                                        // the cursor keeps its old value and the list stays empty.
                                        CreateTimelog = temp_noticeList.get(
                                                temp_noticeList.size() - 1)
                                                .getCreateTimelog();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // a full page of 20 means more may follow
                                    if (temp_noticeList.size() != 0
                                            && temp_noticeList.size() % 20 == 0) {
                                        mSwipeListView.setPullLoadEnable(true);
                                    } else {
                                        mSwipeListView.setPullLoadEnable(false);
                                    }
                                    // A refresh clears before adding; a load-more keeps the
                                    // earlier pages and appends.
                                    if (isRefre)
                                        noticeList.clear();
                                    noticeList.addAll(temp_noticeList);
                                    // Grouping and the adapter refresh happen in handler's case 0,
                                    // after the list has been updated.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed body cancels the dialog again and leaves noticeList as
                            // it was before the parse.
                            CommonUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Case 0 is the only message sent from this activity. It walks the whole noticeList, so
     * numbering follows list order across every page loaded so far.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();
                    // running counters per group: today, yesterday, same date, other
                    int i = 0;
                    int j = 0;
                    int m = 0;
                    int n = 0;
                    for (NoticeVO noticeVO : noticeList) {
                        // Today's date as yyyy-MM-dd, compared against the first 10 characters of
                        // each notice's converted timestamp.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf1.format(new Date());
                        try {
                            // Example: three notices from today followed by two from yesterday get
                            // times 1, 2, 3 and then 1, 2, since each group has its own counter.
                            if (today.equals(DateUtil
                                    .timestampt2Date(
                                            Long.parseLong(noticeVO
                                                    .getCreateTimelog()))
                                    .toString().subSequence(0, 10))) {

                                noticeVO.setTime(++i);
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    // Parsing the formatted string gives midnight of today, which
                                    // is the base date passed to getWeekOfDay along with the
                                    // notice's timestamp.
                                    Date date1 = sdf1.parse(today);
                                    String s = DateUtil.getWeekOfDay(date1, Long.parseLong(noticeVO
                                            .getCreateTimelog()));
                                    // Notices for which getWeekOfDay returns this literal are
                                    // counted by j.
                                    if ("昨天".equals(s)) {

                                            noticeVO.setTime(++j);

                                    } else if (DateUtil.isSameDate(today,
                                            DateUtil.timestampt2Date(Long
                                                    .parseLong(noticeVO
                                                            .getCreateTimelog())))) {

                                            noticeVO.setTime(++n);

                                    } else {

                                            // All remaining notices share counter m.
                                            noticeVO.setTime(++m);
                                    }

                                } catch (Exception e) {
                                    // If the timestamp cannot be parsed, this notice is skipped
                                    // and keeps whatever time it already had.
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter receives the same list instance the activity keeps changing, so
                    // it must be notified after each change.
                    classSystemAdapter.setNoticeList(noticeList);
                    classSystemAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed on destroy so its window does not outlive the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from cursor "0" and replaces the list.
        apiGetClassOrSystemNoticeList(noticevo.getGroupID(), "0", true);
    }

    @Override
    public void onLoadMore() {
        // Loads the page after the last notice received, appending to the list.
        apiGetClassOrSystemNoticeList(noticevo.getGroupID(), CreateTimelog,
                false);
    }

}
