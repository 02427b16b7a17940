/*
 * Shows a pull-to-refresh list of notices loaded from the server and opens a detail screen when
 * one is tapped. onResume, onRefresh and the publish broadcast each reload the first page by
 * calling apiGetClassOrSystemNoticeList with cursor "0", which replaces the list, while onLoadMore
 * sends the saved CreateTimelog cursor to append the next page. Each successful response is parsed
 * into the shared noticeList, which the adapter also holds. Handler message 0 or 1 then renumbers
 * the items and switches empty-state panels according to MainType and user_type. apiMarkAsRead
 * flags every loaded notice as read and redraws through the same handler message.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassNotificationToPersonAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.message.ClassNotificationDetailActivity;
import com.Tortavex.ikuihuaparent.message.ScoreTableActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the XListView as its listener, so pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
@SuppressLint("InflateParams") public class ClassNotificationToPersonActivity extends Fragment implements
        XListView.IXListViewListener {

    /**
     * Built with the same noticeList instance the fragment edits, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    private ClassNotificationToPersonAdapter classSystemAdapter;

    private XListView mSwipeListView;

    /**
     * Cleared on refresh and appended on load more; the click handler indexes into it, so its
     * order must match the rows on screen.
     */
    private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();

    /**
     * "5", "6" and "8" select the detail screen and the empty-state panel; types 1 and 2 also send
     * it as a query parameter. When the constructor leaves it null, initView reads it from the
     * host Activity's "fromType" extra.
     */
    private String MainType;
    private View view;
    /**
     * Paging cursor: initView resets it to "0", and each parsed response sets it to the last
     * notice's timelog, which onLoadMore sends back to the server.
     */
    private String  CreateTimelog;

    private LinearLayout no_class_notification_parent, no_class_notification_teacher, no_school_notification, no_class_grade_teacher, no_class_grade_parent;
    private TextView tishi1, tishi2;
    private Button learn_send_homework;
    /**
     * Taken from the host Activity's "noticeVO" extra; for type other than 3, the click handler
     * copies its fromType and group name onto the tapped notice.
     */
    private NoticeVO noticevo;
    private String user_type;

    /**
     * Also chooses which endpoint apiGetClassOrSystemNoticeList calls.
     */
    private int type; // 1：班级，2：学校 , 3 学生的班级通知
    /**
     * 是否初始化View
     */
    private boolean isInit = true;

    /**
     * Any sender of this action string forces a reload from the first page, replacing the current
     * list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
                onRefresh();
            }
        }
    };

    /**
     * Leaves MainType null, so initView falls back to the Activity intent for it.
     */
    public ClassNotificationToPersonActivity(int type) {
        this.type = type;
    }

    public ClassNotificationToPersonActivity(int type, String MainType) {
        super();
        this.type = type;
        this.MainType = MainType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
        // Registered on the host Activity here and unregistered in onDestroy; the two must stay
        // paired or the receiver outlives the fragment.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_class_noticetion_layout, container, false);
        initView();
        return view;
    }

    /**
     * MainType must be resolved before the adapter is built, because the adapter receives it in
     * its constructor.
     */
    @SuppressWarnings("static-access") private void initView() {
        no_class_notification_parent = (LinearLayout) view.findViewById(R.id.no_class_notification_parent);
        no_class_notification_teacher = (LinearLayout) view.findViewById(R.id.no_class_notification_teacher);
        no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
        no_class_grade_teacher = (LinearLayout) view.findViewById(R.id.no_class_grade_teacher);
        learn_send_homework = (Button) view.findViewById(R.id.learn_send_homework);
        no_class_grade_parent = (LinearLayout) view.findViewById(R.id.no_class_grade_parent);
        tishi1 = (TextView) view.findViewById(R.id.tishi1);
        tishi2 = (TextView) view.findViewById(R.id.tishi2);
        CreateTimelog = "0";
        Intent intent = getActivity().getIntent();
        if (MainType == null) {
            MainType = intent.getStringExtra("fromType");
        }
        user_type = MyApplication.USER_INFO.getUserType();
        noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
        classSystemAdapter = new ClassNotificationToPersonAdapter(noticeList, getActivity(), MainType);
        mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
        // Load-more stays off until a response shows a full page; see the page-size check in the
        // success callback.
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(classSystemAdapter);

        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are offset by one, so position 1 maps to noticeList index 0.
                NoticeVO noticeVO = noticeList.get(position - 1);
                // Hides the unread badge on the tapped row right away; the server is not told
                // here.
                view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
                Intent intent = new Intent();
                // Type 3 skips this block, so the intent's noticeVO is not used for student
                // notices.
                if (type != 3) {
                    noticeVO.setFromType(noticevo.getFromType());
                    intent.putExtra("className", noticevo.getGroupName());
                }
                intent.putExtra("noticeVO", noticeVO);
                // MainType "5" and "6" open ClassNotificationDetailActivity, and "5" with type 3
                // also passes type 3 to it. MainType "8" opens ScoreTableActivity.
                if ("5".equals(MainType)) {
                    if (type == 3) {
                        intent.putExtra("type", 3);
                        intent.setClass(getActivity(), ClassNotificationDetailActivity.class);
                    } else {
                        intent.setClass(getActivity(), ClassNotificationDetailActivity.class);
                    }
                } else if ("6".equals(MainType)) {
                    intent.setClass(getActivity(), ClassNotificationDetailActivity.class);
                } else if ("8".equals(MainType)) {// 8 成绩单
                    intent.setClass(getActivity(), ScoreTableActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 班级列表
     */
    public void apiGetClassOrSystemNoticeList(final String MainType, String Timelog, final boolean isRefre) {
        // Both response callbacks cancel this dialog.
        CommonUtils.showProgressDialog(getActivity(), "");
        String url = null;
        // Types 1 and 2 hit the class and school endpoints with MainType. Type 3 hits the student
        // endpoint with GroupID=0 and no MainType.
        if(type == 1){
            url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetNoticeListInfo?MainType=" + MainType +
                    "&CreateTimelog=" + Timelog;
        }
        if(type == 2){
            url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetSchoolNoticeListInfo?MainType=" + MainType
                    + "&CreateTimelog=" + Timelog;
        }
        if(type == 3){
            url = Constant.BASE_URL + "/API/StuStudy/EXY_Get_StuNoticeList?GroupID=0&CreateTimelog=" + Timelog;
        }
        // Both callbacks stop refresh and load-more, so the list's spinner ends whichever gesture
        // started the request.
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Server envelope: when HasError is true, the Message and ErrorCode are shown
                    // in a toast and the list is left unchanged.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
                        // The list is changed and the handler is messaged only when the response
                        // contains Data.
                        if (jsonObject.has("Data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            try {
                                temp_noticeList = gson.fromJson(jsonArray.toString( ), new TypeToken<List<NoticeVO>>( ) {
                                }.getType( ));
                                // With an empty array, index -1 throws and the catch below absorbs
                                // it. temp_noticeList then stays the empty parsed list and
                                // CreateTimelog keeps its previous value.
                                CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
                            } catch (Exception e) {
                                e.printStackTrace( );
                            }

                            // Pages come in twenties: 20 or 40 items enable load-more, while 13 or
                            // 0 items disable it.
                            if (temp_noticeList.size() != 0 && (temp_noticeList.size() % 20) == 0) {
                                mSwipeListView.setPullLoadEnable(true);
                            } else {
                                mSwipeListView.setPullLoadEnable(false);
                            }
                            // A refresh replaces the list; load-more keeps the existing items and
                            // appends.
                            if (isRefre) {
                                noticeList.clear( );
                            }
                            noticeList.addAll(temp_noticeList);
                            // Message 0 redraws a non-empty list; message 1 handles the empty
                            // case.
                            if (noticeList.size( ) > 0) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment.
     */
    @SuppressLint("SimpleDateFormat") Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();
                    // Notices dated today and older notices are numbered separately in list order.
                    // For example, today, old, today, old, old gives 1, 1, 2, 2, 3.
                    int i = 0;
                    int j = 0;
                    for (NoticeVO noticeVO: noticeList) {
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf1.format(new Date( ));
                        try {
                            // Compares the first ten characters of the converted date's string
                            // form with today's yyyy-MM-dd. If a timelog cannot be parsed, the
                            // exception is caught and that notice is not numbered.
                            String time = DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog( ))).toString( ).subSequence(0, 10) + "";
                            if (today.equals(time)) {
                                i++;
                                noticeVO.setTime(i);
                            } else {
                                j++;
                                noticeVO.setTime(j);
                            }
                        } catch (Exception e) {
                            e.printStackTrace( );
                        }
                    }
                    // Both class-notice panels are hidden first, so the checks below start from a
                    // known state.
                    no_class_notification_teacher.setVisibility(View.GONE);
                    no_class_notification_parent.setVisibility(View.GONE);
                    classSystemAdapter.setNoticeList(noticeList);
                    classSystemAdapter.notifyDataSetChanged();

                    // Each block pairs a MainType with a user_type value ("1" or "2") and shows
                    // its panel only when the list is empty.
                    if ("6".equals(MainType) && "1".equals(user_type)) {
                        if (noticeList.size( ) <= 0) {
                            no_school_notification.setVisibility(View.VISIBLE);
                        } else {
                            no_school_notification.setVisibility(View.GONE);
                        }
                    }
                    if ("5".equals(MainType) && "1".equals(user_type)) {
                        if (noticeList.size( ) <= 0) {
                            no_class_notification_teacher.setVisibility(View.VISIBLE);
                        } else {
                            no_class_notification_teacher.setVisibility(View.GONE);
                        }
                    }
                    if ("5".equals(MainType) && "2".equals(user_type)) {
                        if (noticeList.size( ) <= 0) {
                            no_class_notification_parent.setVisibility(View.VISIBLE);
                        } else {
                            no_class_notification_parent.setVisibility(View.GONE);
                        }
                    }
                    // Runs after the user_type checks and, for MainType "5", decides the teacher
                    // panel whatever the user_type is. When the list is empty, it also sets the
                    // panel's text and hides the second hint.
                    if ("5".equals(MainType)) {// 班级通知
                        if (noticeList.size( ) <= 0) {
                            no_class_notification_teacher.setVisibility(View.VISIBLE);
                            tishi1.setText("没有收到班级通知");
                            tishi2.setVisibility(View.GONE);
                        } else {
                            no_class_notification_teacher.setVisibility(View.GONE);
                        }
                    }
                    if ("8".equals(MainType) && "2".equals(user_type)) {
                        if (noticeList.size( ) <= 0) {
                            no_class_grade_parent.setVisibility(View.VISIBLE);
                        } else {
                            no_class_grade_parent.setVisibility(View.GONE);
                        }
                    }
                    // When the list is empty, the button is made visible along with the panel; the
                    // else branch changes only the panel.
                    if ("8".equals(MainType) && "1".equals(user_type)) {
                        if (noticeList.size( ) <= 0) {
                            no_class_grade_teacher.setVisibility(View.VISIBLE);
                            learn_send_homework.setVisibility(View.VISIBLE);
                        } else {
                            no_class_grade_teacher.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Message 1 updates only the MainType "5" panel and does not touch the adapter.
                case 1:
                    if ("5".equals(MainType)) {
                        if (noticeList.size( ) <= 0) {
                            no_class_notification_teacher.setVisibility(View.VISIBLE);
                            tishi1.setText("没有收到班级通知");
                            tishi2.setVisibility(View.GONE);
                        } else {
                            no_class_notification_teacher.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success, every loaded notice gets read status "1" locally, and message 0 redraws and
     * renumbers the list without a new fetch.
     */
    public void apiMarkAsRead(String MainType) {
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassNotice/ApiMarkAsRead?MainType=" + MainType,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        CommonUtils.cancelProgressDialog();
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            } else {
                                Iterator<NoticeVO> iterator = noticeList.iterator();
                                while (iterator.hasNext()) {
                                    NoticeVO vo = iterator.next();
                                    vo.setReadStatus("1");
                                }
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            CommonUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes, including after returning from a
        // detail screen.
        apiGetClassOrSystemNoticeList(MainType, "0", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Called both by the list's pull-down gesture and by the publish broadcast.
     */
    @Override public void onRefresh() {
        apiGetClassOrSystemNoticeList(MainType, "0", true);
    }

    /**
     * Sends the last saved cursor with refresh set to false, so the new page is appended after the
     * current items.
     */
    @Override public void onLoadMore() {
        apiGetClassOrSystemNoticeList(MainType, CreateTimelog, false);
    }
}
