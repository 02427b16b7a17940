/*
 * Shows the members awaiting verification returned by the server, newest invitation first.
 * initView binds an adapter to an empty list and fetches the list; the response is parsed with
 * Gson and passed to the handler, which sorts and displays it. The adapter receives the same
 * handler, and a message with what 1 broadcasts "VALIDATION_REFRESH" and fetches the list again.
 * When a fetched list is empty, the activity broadcasts the same action and closes.
 */
package com.Tortavex.ikuihuaparent.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.ValidationAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ValidationVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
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

public class ValidationActivity extends UMBaseActivity {

    private ListView validation_list;
    /**
     * Replaced by a new list on each successful parse, so the adapter must be given it again
     * through setVVOList.
     */
    private List<ValidationVO> VVOList;
    private ValidationAdapter validationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);
        initView();
    }

    private void initView() {
        // 返回
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        validation_list = (ListView) findViewById(R.id.validation_list);
        VVOList = new ArrayList<>();
        // handler is a field initialised when the activity is constructed, so it is already set
        // here even though it is declared below.
        validationAdapter = new ValidationAdapter(ValidationActivity.this, VVOList, handler);
        validation_list.setAdapter(validationAdapter);
        validation_list.setDividerHeight(0);
        // The first fetch starts as soon as the views are wired.
        GetClassUserCheckList();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Sorting happens on the main thread just before the list is handed to the
                    // adapter.
                    Collections.sort(VVOList, new ValidationVOComparator());
                    validationAdapter.setVVOList(VVOList);
                    validationAdapter.notifyDataSetChanged();
                    // An empty result means nothing is left to verify: other screens are told to
                    // refresh through the broadcast, and this one closes.
                    if(VVOList.size() <= 0){
                        Intent intent = new Intent();
                        intent.setAction("VALIDATION_REFRESH");
                        sendBroadcast(intent);
                        finish();
                        LogUtil.showTost("验证已经被处理！");
                    }
                    break;
                // After a message with what 1, listeners are told to refresh and the list is
                // fetched again, which may end in case 0 closing the screen.
                case 1:
                    Intent intent = new Intent();
                    intent.setAction("VALIDATION_REFRESH");
                    sendBroadcast(intent);
                    GetClassUserCheckList();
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
    }

    /**
     * 按邀请时间倒序排序
     */
    class ValidationVOComparator implements Comparator<ValidationVO> {
        /**
         * Example: lhs without a time and rhs with one gives 1, so lhs sorts later; two items
         * without times give 0 and, since Collections.sort is stable, keep their server order.
         */
        @Override
        public int compare(ValidationVO lhs, ValidationVO rhs) {
            // The list is sorted by InviteTime in descending order. Items without a time are
            // placed after all items that have one.
            if (null != rhs.getInviteTime() && null != lhs.getInviteTime())
                return rhs.getInviteTime().compareTo(lhs.getInviteTime());
            else if (null == rhs.getInviteTime() && null == lhs.getInviteTime())
                return 0;
            else
                return null == lhs.getInviteTime() ? 1 : -1;
        }
    }

    /**
     * 获取班级成员待验证列表
     */
    private void GetClassUserCheckList() {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(ValidationActivity.this, "");
        // Headers are set on the shared client before the request; the progress dialog shown here
        // is closed in both callbacks.
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/Class/ApiGetClassUserCheckList",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        CommonUtils.cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(ValidationActivity.this,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                // A missing or non-array Data throws here and is caught below, so
                                // no message is sent.
                                JSONArray jo = jsonObject.getJSONArray("Data");
                                if (null != jo) {
                                    Gson gson = new Gson();
                                    try {
                                        // If parsing fails, VVOList keeps its previous contents,
                                        // and message 0 still redisplays them.
                                        VVOList = gson.fromJson(jo.toString(), new TypeToken<List<ValidationVO>>() {
                                        }.getType());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }

                });
    }
}
