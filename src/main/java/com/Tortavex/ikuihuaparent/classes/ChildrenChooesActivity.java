/*
 * Shows the user's children in a list filled from the server's student class list. fromType comes
 * from the launching intent and goes into a CommTextAdapter, which is bound to the list before the
 * request starts. A reply without HasError is parsed by Gson into StudentVO items and given to the
 * adapter; an error reply is shown with its message and error code.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.CommTextAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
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
 * 选择孩子
 *
 */
public class ChildrenChooesActivity extends UMBaseActivity {

	private CommTextAdapter commTextAdapter;
	private ListView children_list;
	private TextView tv_title;
	private List<StudentVO> childrenList = new ArrayList<>();
	private String fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_role);

		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择孩子");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Must be read before initData, because the adapter is built with this value.
		fromType = getIntent().getStringExtra("fromType");
		children_list = (ListView) findViewById(R.id.role_list);

		initData();
	}

	@SuppressLint("NewApi")
	private void myChildrenList() {
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/Personal/ApiAppStudentClassList", new AsyncHttpResponseHandler() {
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
                        LogUtil.showToast(ChildrenChooesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
						// JSONArray.isNull is true both for a null element and for an index out of
						// range, so an empty Data array leaves the list as it was.
						if (ja != null && !ja.isNull(0)) {
							// Typed as List<Object> to match what setCommInfos takes; the elements
							// are still StudentVO objects built by Gson.
							List<Object> student=gson.fromJson(ja.toString(),
									new TypeToken<List<StudentVO>>() {
									}.getType());

							commTextAdapter.setCommInfos(student);
							commTextAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

	}

	private void initData() {
		commTextAdapter = new CommTextAdapter(this,"", fromType);
		children_list.setAdapter(commTextAdapter);
		myChildrenList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
