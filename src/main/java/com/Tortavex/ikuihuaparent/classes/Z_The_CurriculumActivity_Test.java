/*
 * Loads a class timetable from the server once, when the screen is created, and shows it in a list
 * under a title. The Intent's isStudent flag and optional ClassYS_ID decide which endpoint
 * GetTArrangeCourseDetail calls and which JSON keys it reads. The network callback appends the
 * parsed CurriculumVO rows to the shared list and posts message 1. The handler then sets the title
 * and refreshes the adapter on the UI thread.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.Z_curriculum_itemAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CurriculumVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程安排
 */
public class Z_The_CurriculumActivity_Test extends UMBaseActivity {
    private TextView title;
    private ListView listView;
    private Z_curriculum_itemAdapter z_curriculumAdapter;
    /**
     * Shared with the adapter and only ever appended to; initView runs only from onCreate, so
     * there is one fetch per activity.
     */
    private List<CurriculumVO> list = new ArrayList<>();
    /**
     * title1 and className are set by the network callback and read in the handler, one or the
     * other depending on isStudent.
     */
    String title1;
    String className;
    /**
     * Selects the student endpoints and the ClassName and CurriculumData keys instead of Title and
     * ArrangeData.
     */
    private boolean isStudent = false;
    /**
     * Read from the Intent only for students; for other users it stays 0.
     */
    int ClassYS_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_the_curriculum);

        isStudent = getIntent().getBooleanExtra("isStudent", false);
        if (isStudent) {
            ClassYS_ID = getIntent().getIntExtra("ClassYS_ID", 0);
        }
        initView();
    }

    private void initView() {
        // 返回
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.course_list);
        z_curriculumAdapter = new Z_curriculum_itemAdapter(list, this);
        listView.setAdapter(z_curriculumAdapter);
        // 接口请求课程安排数据
        GetTArrangeCourseDetail();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 课程安排
     */
    private void GetTArrangeCourseDetail() {
        MyApplication.getInstance().addHearder();
        String url;
        // Teachers always use TArrangeCourse; students with ClassYS_ID 0 use StuStudy, and a
        // nonzero id such as 42 selects PaCurriculum with ?ClassYS_ID=42.
        if (isStudent) {
            if (ClassYS_ID == 0)
                url = Constant.BASE_URL + "/API/StuStudy/GetClassCurriculum";
            else
                url = Constant.BASE_URL + "/API/PaCurriculum/GetClassCurriculum?ClassYS_ID=" + ClassYS_ID;
        } else {
            url = Constant.BASE_URL + "/API/TArrangeCourse/GetTArrangeCourseDetail";
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                try {
                    JSONObject jsonObject = new JSONObject(arg1);

                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(Z_The_CurriculumActivity_Test.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<CurriculumVO> temp_noticeList = new ArrayList<>();
                        // Without a Data key nothing is added, no message is sent and the title
                        // stays unset.
                        if (jsonObject.has("Data")) {// 判断一下是否有Data字段
                            JSONObject jo = jsonObject.getJSONObject("Data");
                            JSONArray ja;
                            if (!isStudent) {
                                title1 = jo.getString("Title");
                                ja = jo.getJSONArray("ArrangeData");
                            } else {
                                className = jo.getString("ClassName");
                                ja = jo.getJSONArray("CurriculumData");
                            }
                            // If Gson fails, the temporary list stays empty, so no rows are added,
                            // but message 1 is still sent and the title is still updated.
                            try {
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<CurriculumVO>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.addAll(temp_noticeList);
                            // The list is changed inside the callback, but the adapter is only
                            // notified later, when the handler processes the message.
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so message 1 is handled on the
     * UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isStudent) {
                        title.setText(className);
                    } else
                        title.setText(title1);
                    // setDatas receives the same list the adapter was built with, and
                    // notifyDataSetChanged redraws the rows.
                    z_curriculumAdapter.setDatas(list);
                    z_curriculumAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
