/*
 * Loads the appraisal records for the id passed as "SID" and shows them in an expandable list,
 * with the "nono" panel shown when there are none. onCreate reads SID, initView wires the views,
 * and initData creates and attaches the adapter before starting the request, because the handler
 * writes into that adapter when the response arrives. The HTTP callback replaces the contents of
 * the shared child list and posts message 1, which either fills the list and expands its first
 * group or shows the empty panel.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.TCSAdapter2;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO2;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherWordsTView extends UMBaseActivity {
	private EXListView children_list;
	private TCSAdapter2 commTextAdapter;
	/**
	 * Defaults to 0 when the extra is missing, and the request is still sent with SID=0.
	 */
	long SID;
	RelativeLayout nono;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tcs3);
		SID = getIntent().getLongExtra("SID", 0L);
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
		children_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Returning false leaves child clicks to the list's default handling.
				return false;
			}
		});
		nono = (RelativeLayout) findViewById(R.id.nono);
		initData();
	}
	@SuppressLint("NewApi")
	private void myChildrenList(long sid2) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL+"api/WHAppraise/WH_GetPaAppraise?SID="+sid2,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						// A failure only dismisses the dialog; no message is posted, so the views
						// keep their current state.
						CommonUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError") == true) {
								LogUtil.showToast(TeacherWordsTView.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								JSONArray jo1 = jsonObject.getJSONArray("Data");
								// org.json's getJSONArray throws when "Data" is missing or is not
								// an array, so that case goes to the catch block and no message is
								// posted.
								if(jo1!=null){
									Gson gson = new Gson();
									List<TeacherWordsListVO2> classyear = gson.fromJson(jo1.toString(), 
											new TypeToken<List<TeacherWordsListVO2>>() {
									}.getType());
									// Replaces rather than appends, so a reload does not duplicate
									// records.
									child.clear();
									child.addAll(classyear);
								}
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}


				});
	}
	List<TeacherWordsListVO2> child = new ArrayList<TeacherWordsListVO2>();
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Hidden first, then shown again below only when there are no records.
				nono.setVisibility(View.GONE);
				if(child.size()>0){
					commTextAdapter.setClasses(child);
					commTextAdapter.notifyDataSetChanged();
					// Only the first group is opened automatically.
					if(child.size()>0)children_list.expandGroup(0);
				}else{
					nono.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	private void initData() {
		// Created before the request starts, so the handler always finds an adapter.
		commTextAdapter = new TCSAdapter2(this);
		children_list.setAdapter(commTextAdapter);
		myChildrenList(SID);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
