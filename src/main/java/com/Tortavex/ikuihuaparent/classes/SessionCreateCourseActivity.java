/*
 * Shows a list of sessions for choosing one while creating a course. onCreate inflates the shared
 * session layout, and initView wires the back button and calls initData. initData attaches an
 * empty SessionCommTextAdapter and then getSessionList fetches the list from a fixed endpoint with
 * no query parameters. The reply's HasError flag decides between a toast of Message and ErrorCode
 * and parsing Data into SessionVO objects for the adapter. A progress dialog spans the request and
 * is dismissed in both callbacks.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.SessionCommTextAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.SessionVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionCreateCourseActivity extends UMBaseActivity{

	private ListView sessionListView;
	SessionCommTextAdapter commTextAdapter;
	private String cityCode;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityCode = getIntent().getStringExtra("citycode");
		setContentView(R.layout.activity_choose_session);
		initView();
	}
	
	private void initView() {
		sessionListView = (ListView) findViewById(R.id.sessionListView);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		         finish();
			}
		});
		// 初始化数据
		initData();
	}

	private void initData() {
		commTextAdapter = new SessionCommTextAdapter(this, "", "");
		// The request can only fill the list because the adapter is created and attached before
		// getSessionList runs.
		sessionListView.setAdapter(commTextAdapter);
		getSessionList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 获取学期列表
    public void getSessionList() {
 		// Shown here and dismissed first thing in onFailure and onSuccess, so it closes whatever
 		// the reply holds.
 		CommonUtils.showProgressDialog(SessionCreateCourseActivity.this, "");
		// 获取网络配置
 		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/AppCloudWork/ApiGetSeasonList", new AsyncHttpResponseHandler() {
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
					
					// A reply without a boolean HasError throws here and ends in the catch,
					// leaving the list empty.
					boolean hasError = jsonObject.getBoolean("HasError");
					if(hasError){
						// Error replies show the server's Message and ErrorCode, and the list is
						// left as it was.
						LogUtil.showToast(SessionCreateCourseActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						
						if (joArray != null) {
							// Gson maps the re-serialized array to SessionVO objects through the
							// TypeToken, which keeps the generic element type at runtime.
							List<Object> session = gson.fromJson(joArray.toString(), new TypeToken<List<SessionVO>>() {}.getType());
							commTextAdapter.setCommInfos(session);
							// Makes the ListView redraw from the new list held by the adapter.
							commTextAdapter.notifyDataSetChanged();
							CommonUtils.cancelProgressDialog();
						}
					}
				}catch (Exception e){
					// Any exception from parsing or the adapter is printed only; no message
					// reaches the user.
					e.printStackTrace();
	 				CommonUtils.cancelProgressDialog();
				}
				
				
 			}
		});
	}
}
