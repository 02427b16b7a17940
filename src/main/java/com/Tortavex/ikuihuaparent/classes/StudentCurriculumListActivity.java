/*
 * Loads the student's class list from the server once, when the screen is created, and shows it in
 * a list. A successful response has its Data.dataList array parsed with Gson. The items are
 * appended to the activity's list, and message 1 is sent to the handler, which gives that list to
 * the adapter and redraws. Tapping a row opens the curriculum screen for that class's ClassYS_ID
 * in student mode.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.CurriculumListAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.StudentCurriculumVO;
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

public class StudentCurriculumListActivity extends UMBaseActivity {

	private RelativeLayout layout_back;
	private ListView listView;
	private CurriculumListAdapter adapter;
	/**
	 * Backing data for both the adapter and the item-click lookup, so a tapped position indexes
	 * the same entries the adapter was given.
	 */
	private List<StudentCurriculumVO> list = new ArrayList<StudentCurriculumVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentcurriculumlist);
		initView();
		GetStudentClassList();
	}
	
	private void initView(){
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		listView = (ListView)findViewById(R.id.xlistview);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		adapter = new CurriculumListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(StudentCurriculumListActivity.this, Z_The_CurriculumActivity_Test.class);
				// Opens the curriculum screen for the tapped class, with isStudent set so it shows
				// the student view.
				intent.putExtra("ClassYS_ID", list.get(position).getClassYS_ID());
				intent.putExtra("isStudent", true);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Headers are added to the shared client before the GET is sent.
	 */
	private void GetStudentClassList(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "/API/PaCurriculum/GetStudentClassList", new AsyncHttpResponseHandler() {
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
					// A server-side error shows its message and code and leaves the list
					// unchanged.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(StudentCurriculumListActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<StudentCurriculumVO> temp_noticeList = new ArrayList<StudentCurriculumVO>();
						if (jsonObject.has("Data")) {
							JSONObject jd = jsonObject.getJSONObject("Data");
							JSONArray ja = jd.getJSONArray("dataList");
							// A Gson parse failure is logged and leaves temp_noticeList empty, so
							// nothing is appended but the refresh still runs.
							try {
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<StudentCurriculumVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Results are appended, not replaced; a response without Data sends no
							// refresh at all.
							list.addAll(temp_noticeList);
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
	 * Message 1 hands the list to the adapter and redraws it; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.setDatas(list);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
