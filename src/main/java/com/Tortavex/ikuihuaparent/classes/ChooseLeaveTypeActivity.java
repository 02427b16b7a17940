/*
 * Shows a list of leave types to choose from. onCreate builds the list from five fixed entries and
 * hands it to ChooseLeaveTypeAdapter, together with the single-choice flag from the intent.
 * getLeaveType can fetch more types from one of two server endpoints, chosen by the fromParent
 * extra, and append them to the same list. After appending, it posts message 0 to the handler,
 * which passes the list to the adapter and refreshes the rows. The static TEMP_TYPE list is shared
 * across instances and emptied each time this screen is created.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseLeaveTypeAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.LeaveTypeVO;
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

public class ChooseLeaveTypeActivity extends UMBaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so its contents outlive any single instance of this activity and are reachable
	 * through the class; onCreate clears it.
	 */
	public static List<LeaveTypeVO> TEMP_TYPE = new ArrayList<LeaveTypeVO>();
	ChooseLeaveTypeAdapter chooseTypeAdapter;
	ListView listView;
	boolean isSingle;
	boolean fromParent;
	private TextView tv_title;
	private List<LeaveTypeVO> leaveTypeVOs = new ArrayList<LeaveTypeVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		// Clearing here drops anything left over from an earlier visit to this screen.
		TEMP_TYPE.clear();
		LeaveTypeVO leaveTypeVO = new LeaveTypeVO(1, "公假");
		LeaveTypeVO leaveTypeVO2 = new LeaveTypeVO(2, "事假");
		LeaveTypeVO leaveTypeVO3 = new LeaveTypeVO(3, "病假");
		LeaveTypeVO leaveTypeVO4 = new LeaveTypeVO(4, "其他");
		// The entries are added in the order 1, 2, 3, 5, 4, so "other" (id 4) appears last, after
		// the swap leave (id 5).
		LeaveTypeVO leaveTypeVO5 = new LeaveTypeVO(5, "对调假");
		leaveTypeVOs.add(leaveTypeVO);
		leaveTypeVOs.add(leaveTypeVO2);
		leaveTypeVOs.add(leaveTypeVO3);
		leaveTypeVOs.add(leaveTypeVO5);
		leaveTypeVOs.add(leaveTypeVO4);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tv_title = (TextView) getView(R.id.tv_title);
		tv_title.setText("选择请假类型");
		Intent intent = getIntent();
		// Both extras default to false when missing. isSingle is passed to the adapter before the
		// adapter is attached.
		isSingle = intent.getBooleanExtra("isSingle", false);
		fromParent = intent.getBooleanExtra("fromParent", false);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView rightView = (TextView) findViewById(R.id.tv_right);
		// The right-hand button is made invisible, so its finish listener cannot be triggered by a
		// tap while the button stays hidden.
		rightView.setVisibility(android.view.View.INVISIBLE);
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		chooseTypeAdapter = new ChooseLeaveTypeAdapter(this, leaveTypeVOs);
		chooseTypeAdapter.setIsSingle(isSingle);
		listView.setAdapter(chooseTypeAdapter);
	}

	private void getLeaveType() {
		CommonUtils.showProgressDialog(this, "");
		String url = "";
		// A true fromParent selects the student leave-type endpoint; otherwise the general
		// leave-type endpoint is used.
		if (fromParent) {
			url = Constant.BASE_URL + "/Api/AppLeave/ApiStudentLeaveType";
		} else {
			url = Constant.BASE_URL + "/Api/AppLeave/ApiLeaveType";
		}
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					public void onSuccess(int arg0, String arg1) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// When HasError is true, the server's message and error code are shown
							// as a toast and the list is left unchanged.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ChooseLeaveTypeActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								Gson gson = new Gson();
								List<LeaveTypeVO> temp_noticeList = new ArrayList<LeaveTypeVO>();
								if (jsonObject.has("Data")) {
									JSONArray ja = jsonObject.getJSONArray("Data");
									try {
										temp_noticeList = gson
												.fromJson(
														ja.toString(),
														new TypeToken<List<LeaveTypeVO>>() {
														}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Server types are appended after the five fixed ones, and
									// each call appends again. If Gson fails, an empty list is
									// appended and the refresh message is still sent.
									leaveTypeVOs.addAll(temp_noticeList);
									handler.sendEmptyMessage(0);
								}
							}
						} catch (Exception e) {
							// A malformed body or a missing HasError key ends here without
							// changing the list.
							CommonUtils.cancelProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Hands the adapter the same list object that was just extended, then redraws the
				// rows.
				chooseTypeAdapter.setObjs(leaveTypeVOs);
				chooseTypeAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
}
