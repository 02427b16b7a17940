/*
 * Lets the user pick one or more classes for ZonePublishActivity. On create, the shared selection
 * in ZonePublishActivity.selectObjs is copied into the static TEMP_CLASS working copy, and the
 * teacher's class list is requested. The reply is parsed into USER_CLASS and handler message 0
 * shows it through ChooseClassAdapter; every failure path sends 1, which only closes the progress
 * dialog. In multi-select mode the right-hand view copies TEMP_CLASS back into selectObjs, while
 * back closes without copying and drops any changes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseClassAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择班级
 */
public class ChooseClassActivity extends UMBaseActivity implements
		OnClickListener {

	ListView listView;

	ChooseClassAdapter chooseClassAdapter;

	/**
	 * Only ever appended to, so it holds the classes from this instance's single request.
	 */
	public List<ClassVO> USER_CLASS = new ArrayList<>();
	boolean isSingle;
	
	/**
	 * Working copy of the selection; it reaches selectObjs only through the right-hand view in
	 * multi-select mode.
	 */
	public static List<ClassVO> TEMP_CLASS = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		// Cleared first so a selection left from an earlier visit does not carry over.
		TEMP_CLASS.clear();
		TEMP_CLASS.addAll(ZonePublishActivity.selectObjs);

		// The request starts before initView builds the adapter; this works because the reply's
		// message is handled on the main thread only after onCreate returns.
		myClassesList();
		initView();
	}

	private void initView() {
		isSingle = getIntent().getBooleanExtra("isSingle", false);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView rightView = (TextView) findViewById(R.id.tv_right);
		// In single mode the view is invisible, and even if it were clicked it would close without
		// copying.
		if (isSingle) {
			rightView.setVisibility(View.INVISIBLE);
		} else {
			rightView.setVisibility(View.VISIBLE);
		}
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSingle) {
					ZonePublishActivity.selectObjs.clear();
					ZonePublishActivity.selectObjs.addAll(TEMP_CLASS);
				}
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listview);

		chooseClassAdapter = new ChooseClassAdapter(this);
		chooseClassAdapter.setIsSingle(isSingle);
		listView.setAdapter(chooseClassAdapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layout_back:
			break;
		}

	}

	private void myClassesList() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		AsyncHttpClient client = MyApplication.client;
		client.get(Constant.BASE_URL + "Api_V2/Personal/ApiAppTeacherClassList", new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
							    LogUtil.showToast(ChooseClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							    handler.sendEmptyMessage(1);
							} else {
								JSONArray ja = jsonObject.getJSONArray("Data");
								List<ClassVO> tempclassesList = new ArrayList<>();
								Gson gson = new Gson();
								// As with isNull elsewhere, an empty Data array counts as no
								// classes and sends message 1.
								if (ja != null && !ja.isNull(0)) {
									try {
										tempclassesList = gson.fromJson(
												ja.toString(),
												new TypeToken<List<ClassVO>>() {
												}.getType());
										USER_CLASS.addAll(tempclassesList);
										// Also replaces the class list kept in the global user
										// info with this reply.
										MyApplication.USER_INFO.setUserClass(tempclassesList);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}

					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				// Both message paths close the progress dialog opened in myClassesList.
				chooseClassAdapter.setObjs(USER_CLASS);
				chooseClassAdapter.notifyDataSetChanged();
				break;
			case 1:
				CommonUtils.cancelProgressDialog();
				break;
			}
		};
	};

}
