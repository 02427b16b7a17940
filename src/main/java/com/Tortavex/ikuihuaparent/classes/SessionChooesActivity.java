/*
 * Shows a list of sessions for one city so the user can pick one. onCreate reads the "citycode"
 * intent extra and inflates the layout, then initView wires the back button and calls initData,
 * which attaches an empty CommTextAdapter before getSessionList starts the request. getSessionList
 * sends a GET with the city code in the query string and reads the reply's HasError, Message,
 * ErrorCode and Data fields; on success Gson turns Data into SessionVO objects and the adapter
 * gets them. A progress dialog is shown before the request and dismissed in both callbacks.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.CommTextAdapter;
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

public class SessionChooesActivity extends UMBaseActivity{

	private ListView sessionListView;
	CommTextAdapter commTextAdapter;
	private String cityCode;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, cityCode stays null, and the string concatenation in
		// getSessionList then sends the literal text "null" as CityCode.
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
		commTextAdapter = new CommTextAdapter(this, "", "");
		// The adapter is attached empty so the list exists before data arrives; getSessionList
		// fills this same instance later, so it relies on initData having created commTextAdapter
		// first.
		sessionListView.setAdapter(commTextAdapter);
		getSessionList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 获取学期列表
    public void getSessionList() {
 		CommonUtils.showProgressDialog(SessionChooesActivity.this, "");
		// 获取网络配置
 		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/GetCloudSeasonList?CityCode="+ cityCode, new AsyncHttpResponseHandler() {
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
					
					// getBoolean throws if HasError is absent or not a boolean, which lands in the
					// catch below and leaves the list empty.
					boolean hasError = jsonObject.getBoolean("HasError");
					if(hasError){
						LogUtil.showToast(SessionChooesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						// A missing or non-array Data makes getJSONArray throw, and the catch
						// handles that case.
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						
						if (joArray != null) {
							// The array is turned back into text so Gson can map each element to
							// SessionVO; the TypeToken keeps the element type that erasure would
							// otherwise lose.
							List<Object> session = gson.fromJson(joArray.toString(), new TypeToken<List<SessionVO>>() {}.getType());
							commTextAdapter.setCommInfos(session);
							// Without this call the ListView keeps drawing the old, empty data
							// set.
							commTextAdapter.notifyDataSetChanged();
							CommonUtils.cancelProgressDialog();
						}
					}
				}catch (Exception e){
					// Parse failures are only printed, so the user sees no message and the list
					// stays empty.
					e.printStackTrace();
	 				CommonUtils.cancelProgressDialog();
				}
				
				
 			}
		});
	}
}
