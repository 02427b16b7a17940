/*
 * Shows one page of votes fetched from the server and hides the ones the current user has deleted
 * on this device. Resume, pull-to-refresh and the "CLASS_CF_REFRESH_FRAM_PUBLISH" broadcast all
 * reload from the start, while load-more passes the create time of the last item shown. Each
 * response is checked against the local "RedDB" table under a per-user key, so rows flagged as
 * deleted are dropped and the rest are saved. Every change to votingVos, from a fetch or a
 * long-press delete, ends with message 0 to the handler, which redraws the adapter and switches
 * the empty-list views.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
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

import com.Tortavex.ikuihuaparent.adapter.VotingAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.VotingVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingListActivity extends Fragment implements XListView.IXListViewListener {
    private XListView mSwipeListView;
    private String user_id, user_type;
    private Button learn_send_homework;
    private VotingAdapter votingAdapter;
    private LinearLayout no_class_grade_parent;
    private LinearLayout no_class_notification_parent;
    private LinearLayout no_class_notification_teacher;
    private LinearLayout no_school_notification;
    private LinearLayout no_class_grade_teacher;
    private String MainType;
    private NoticeVO noticevo;
    private View view;
    private String CreateTimelog;
    private DbUtils db;
    private List<VotingVo> votingVos = new ArrayList<VotingVo>();
    private VotingVo deleteVo;
    private boolean isInit = true;
    /**
     * Picks the endpoint in apiGetVotingList: 1 is the class vote list and 2 is the school vote
     * list. With any other value the URL stays null.
     */
    private int type;
    private Dialog builder;

    /**
     * Takes a constructor argument, so a system-recreated instance would lack it; the hosting
     * pager activity calls super.onCreate(null) so pages are always built through this
     * constructor.
     */
    public VotingListActivity(int type) {
        this.type = type;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reloads the first page only
     * while the fragment exists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
                onRefresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // Opens the local xUtils database that holds one VotingVo row per vote and user, used only
        // to remember local deletions. A failure to create the table is printed, and db is still
        // used afterwards.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity().getApplicationContext());
        config.setDbName("RedDB");
        config.setDbVersion(3);
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(VotingVo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_voting_list, container, false);
        initView();
        return view;
    }

    private void initView() {
        no_class_grade_teacher = (LinearLayout) view.findViewById(R.id.no_class_grade_teacher);
        learn_send_homework = (Button) view.findViewById(R.id.learn_send_homework);
        no_class_grade_parent = (LinearLayout) view.findViewById(R.id.no_class_grade_parent);
        no_class_notification_parent = (LinearLayout) view.findViewById(R.id.no_class_notification_parent);
        no_class_notification_teacher = (LinearLayout) view.findViewById(R.id.no_class_notification_teacher);
        no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);

        // "0" asks for the newest page; after each successful fetch it holds the last item's
        // create time, which onLoadMore sends as the cursor.
        CreateTimelog = "0";
        Intent intent = getActivity().getIntent();
        MainType = getActivity().getIntent().getStringExtra("fromType");
        user_type = MyApplication.USER_INFO.getUserType();
        user_id = MyApplication.USER_INFO.getUser_ID();

        noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
        // The adapter is given the same list instance that fetches and deletes change, and the
        // handler hands it over again before each redraw.
        votingAdapter = new VotingAdapter(votingVos, getActivity());
        // 设置适配器
        mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(votingAdapter);

        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 is the list header
                final VotingVo votingVo = votingVos.get(position - 1);
                // Hides the unread badge on the tapped row at once. The ID sent is the plain
                // server ID, because the fetch loop restores it after its database work.
                view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(getActivity(), VotingDetailActivity.class);
                intent.putExtra("VoteID", votingVo.getID());
                startActivity(intent);
            }
        });
        mSwipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the delete click arrives later through clickListenter,
                // after the dialog is shown. The same minus-one offset for the header row applies.
                deleteVo = votingVos.get(position - 1);
                builder = new Dialog(getActivity(), R.style.Dialog);
                CommonUtils.showFunctionDialog(getActivity(), clickListenter, builder, false, false, false, false, true, false, false);
                return true;
            }
        });
    }

    /**
     * 获取投票列表
     */
    public void apiGetVotingList(String MainType, String Timelog, final boolean isRefre) {
        // Only the first fetch shows the blocking progress dialog; later refreshes rely on the
        // list's own pull indicators.
        if (isInit) {
            CommonUtils.showProgressDialog(getActivity(), "");
            isInit = false;
        }
        String url = null;
        // Page size is fixed at 20. Timelog must be numeric, because Long.parseLong throws before
        // any request is sent. For example, Timelog "0" with type 1 gives
        // ".../API/Vote/ApiVoteListInfo?Top=20&CreateTimelog=0".
        if (type == 1) {
            url = Constant.BASE_URL + "API/Vote/ApiVoteListInfo?Top=" + 20 + "&CreateTimelog="
                    + Long.parseLong(Timelog);
        }
        if (type == 2) {
            url = Constant.BASE_URL + "API/Vote/ApiSchoolVoteListInfo?Top=" + 20 + "&CreateTimelog="
                    + Long.parseLong(Timelog);
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
                mSwipeListView.stopLoadMore();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Stops both pull indicators on any reply, before the body is checked, so a server
                // error does not leave the list spinning.
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
                mSwipeListView.stopLoadMore();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The server wraps every reply in HasError, Message, ErrorCode and Data. An
                    // error is only shown as a toast, and the list is left unchanged.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(getActivity(),
                                jsonObject.getString("Message"),
                                jsonObject.getString("ErrorCode"));
                    } else {

                        Gson gson = new Gson();
                        List<VotingVo> temp_noticeList = new ArrayList<VotingVo>();
                        List<VotingVo> temp_noticeList2 = new ArrayList<VotingVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                // The JSON is parsed twice to get two separate object lists.
                                // temp_noticeList is what gets displayed, while temp_noticeList2
                                // has its IDs rewritten for the database. Removing from the first
                                // list with an object from the second depends on VotingVo's
                                // equality matching across the two copies.
                                temp_noticeList = gson.fromJson(ja.toString(),
                                        new TypeToken<List<VotingVo>>() {
                                        }.getType());
                                temp_noticeList2 = gson.fromJson(ja.toString(),
                                        new TypeToken<List<VotingVo>>() {
                                        }.getType());
                                // With an empty Data array, get(-1) throws into the inner catch,
                                // so the cursor keeps its old value and nothing is saved.
                                CreateTimelog = temp_noticeList.get(
                                        temp_noticeList.size() - 1).getCreateTimelog();

                                for (VotingVo votingVo : temp_noticeList2) {
                                    String id = votingVo.getID();
                                    // The database key is the server ID followed by user_id and
                                    // user_type. For example, "15" + "203" + "2" gives "152032",
                                    // so each account on the device keeps its own deletion flags.
                                    votingVo.setID(id + user_id + user_type);
                                    VotingVo dbVotingVo = db.findById(VotingVo.class, id + user_id + user_type);
                                    if (dbVotingVo != null) {
                                        // 已被本地删除的不再显示
                                        if (dbVotingVo.isDelete()) {
                                            // The server ID is restored before remove so that the
                                            // object matches its twin in temp_noticeList.
                                            votingVo.setID(id);
                                            temp_noticeList.remove(votingVo);
                                        } else {
                                            db.saveOrUpdate(votingVo);
                                        }
                                    } else {
                                        // 保存数据
                                        db.saveOrUpdate(votingVo);
                                    }
                                    // Restores the server ID on every path, so the objects left in
                                    // the list carry the ID the server and the detail screen
                                    // expect.
                                    votingVo.setID(id);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Load-more is enabled only for a full page, meaning a nonzero
                            // multiple of 20: 20 rows enable it and 13 disable it. The count is
                            // taken before locally deleted rows are removed, so a full page with
                            // hidden rows still allows paging.
                            if (temp_noticeList2.size() == 0
                                    || temp_noticeList2.size() % 20 != 0) {
                                mSwipeListView.setPullLoadEnable(false);
                            } else {
                                mSwipeListView.setPullLoadEnable(true);
                            }
                            // A refresh replaces the list and load-more appends to it. Both happen
                            // before the handler redraws.
                            if (isRefre) {
                                votingVos.clear();
                            }
                            votingVos.addAll(temp_noticeList);
                            // The redraw goes through the handler rather than touching the adapter
                            // directly; this is the same path used by delete and mark-as-read.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key is only logged, and the list keeps its
                    // previous contents.
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 班级通知标记为已读
     */
    public void apiMarkAsRead(String MainType) {

        // Calls the mark-as-read endpoint with MainType as a query parameter. On success it
        // triggers the same redraw message as a fetch.
        MyApplication.client.get(Constant.BASE_URL + "/Api/ClassNotice/ApiMarkAsRead"
                        + "?MainType=" + MainType,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        CommonUtils.cancelProgressDialog();
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(getActivity(),
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                for (VotingVo vo : votingVos) {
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
        // 重新加数据
        super.onResume();
        // Reloads from the first page each time the fragment resumes, so returning from the detail
        // or publish screens shows fresh data.
        apiGetVotingList(MainType, "0", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles only message 0. It hands votingVos to the adapter and redraws, then shows the
     * teacher empty view for user_type "1" or the parent one otherwise, and hides both when the
     * list has items.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();
                    // 為xlistview添加數據
                    votingAdapter.setVotingVos(votingVos);
                    votingAdapter.notifyDataSetChanged();
                    if (votingVos.size() <= 0) {
                        if ("1".equals(user_type)) {
                            no_class_notification_teacher
                                    .setVisibility(View.VISIBLE);
                        } else {
                            no_class_notification_parent
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        no_class_notification_parent.setVisibility(View.GONE);
                        no_class_notification_teacher.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        apiGetVotingList(MainType, "0", true);
    }

    @Override
    public void onLoadMore() {
        // Sends the stored create time of the last loaded item, so the server returns the next
        // older page, which is appended.
        apiGetVotingList(MainType, CreateTimelog, false);
    }

    /**
     * 逻辑删除
     */
    private View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the dialog's delete_text button acts here; any other view ID is ignored.
            switch (v.getId()) {
                case R.id.delete_text:
                    String id = deleteVo.getID();
                    // Switches to the per-user database key and sets the delete flag. Later
                    // fetches then find this row and filter the vote out instead of showing it.
                    deleteVo.setID(id + user_id + user_type);
                    deleteVo.setDelete(true);
                    // 保存修改删除后的VO（删除中间数据）
                    try {
                        db.saveOrUpdate(deleteVo);
                        // The server ID is restored before removal so that the in-memory item is
                        // found. If the save throws, the item stays in the list, but the dialog is
                        // still dismissed.
                        deleteVo.setID(id);
                        votingVos.remove(deleteVo);
                        handler.sendEmptyMessage(0);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    builder.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
