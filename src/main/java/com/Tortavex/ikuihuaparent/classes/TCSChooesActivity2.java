/*
 * Shows students grouped by class in an expandable list, with the server query filtered by an
 * appraisal type passed in the intent. The type is read in onCreate before initView, because the
 * request is sent from initData during view setup. On success the Data array is parsed into class
 * entries, given to the adapter, and the first group is expanded. An empty Data array shows the
 * nono view instead.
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

public class TCSChooesActivity2 extends UMBaseActivity {

    private EXListView children_list;
    private TCSAdapter commTextAdapter;
    /**
     * Empty-state view: it is hidden when data arrives and shown when the Data array is empty.
     */
    RelativeLayout nono;
    /**
     * Overwritten in onCreate by the intent's Atype extra, which defaults to 0 when absent, so the
     * initial 1 is never used for the request.
     */
    int Atype = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tcs);
        // Must be read before initView, since initView sends the request with this value.
        Atype = getIntent().getIntExtra("Atype", 0);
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
        nono = (RelativeLayout) findViewById(R.id.nono);
        children_list = (EXListView) findViewById(R.id.tcs_list);
        initData();

    }

    @SuppressLint("NewApi")
    private void myChildrenList(int Atype) {
        MyApplication.getInstance().addHearder();
        // The type is sent as the AType query parameter, for example AType=2 for an extra of 2.
        MyApplication.client.get(Constant.BASE_URL + "api/WHAppraise/WH_GetStudentList?AType=" + Atype, new AsyncHttpResponseHandler() {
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
                        LogUtil.showToast(TCSChooesActivity2.this, jsonObject.getString("Message"),
                                jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        // isNull(0) is true for an empty array, which routes an empty result to
                        // the nono view; a missing Data throws and is caught below.
                        if (ja != null && !ja.isNull(0)) {
                            nono.setVisibility(View.GONE);
                            List<TeacherCommentStudentClassVO> student = gson.fromJson(ja.toString(), new TypeToken<List<TeacherCommentStudentClassVO>>() {
                            }.getType());
                            commTextAdapter.setClasses(student);
                            commTextAdapter.notifyDataSetChanged();
                            if (student.size() > 0) {
                                // Opens the first class so its students show without a tap, and
                                // only when the parsed list has entries.
                                children_list.expandGroup(0);
                            }
                        } else {
                            // A server error or a parse failure leaves this view in its previous
                            // state; only an empty array shows it.
                            nono.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        commTextAdapter = new TCSAdapter(this);
        children_list.setAdapter(commTextAdapter);
        myChildrenList(Atype);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


}
