/*
 * Fetches students grouped by class from the server and shows them in an expandable list. The
 * adapter is attached first, then the request is sent. On success the Data array is parsed with
 * Gson into class entries, given to the adapter, and the first group is expanded. Server errors
 * are shown as a toast, and parse or JSON errors are only logged.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.TCSAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentClassVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TCSChooesActivity extends UMBaseActivity {

    private EXListView children_list;
    private TCSAdapter commTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tcs);
        initView();
    }


    private void initView() {

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        children_list = (EXListView) findViewById(R.id.tcs_list);
        initData();

    }

    @SuppressLint("NewApi")
    private void myChildrenList() {
        MyApplication.getInstance().addHearder();
        // The response is expected to carry a HasError flag plus either Message and ErrorCode or a
        // Data array.
        MyApplication.client.get(Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_GetStudentList", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                // The progress dialog is closed before parsing, so it also goes away on error
                // responses.
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(TCSChooesActivity.this, jsonObject.getString("Message"),
                                jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        // isNull(0) is true for an empty array, so an empty Data leaves the list
                        // as it was; a missing or non-array Data throws and is caught below.
                        if (ja != null && !ja.isNull(0)) {
                            List<TeacherCommentStudentClassVO> student = gson.fromJson(ja.toString(), new TypeToken<List<TeacherCommentStudentClassVO>>() {
                            }.getType());
                            commTextAdapter.setClasses(student);
                            commTextAdapter.notifyDataSetChanged();
                            if (student.size() > 0) {
                                // Opens the first class so its students show without a tap; the
                                // size check avoids expanding when the parsed list is empty.
                                children_list.expandGroup(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // The adapter is set before the request so the callback always has an adapter to fill.
        commTextAdapter = new TCSAdapter(this);
        children_list.setAdapter(commTextAdapter);
        myChildrenList();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


}
