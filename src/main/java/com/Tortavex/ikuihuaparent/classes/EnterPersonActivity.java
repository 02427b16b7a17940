/*
 * Shows who has signed up for the forum item passed in the "cfvo" intent extra, and lets the user
 * join or leave it. onResume fetches the sign-up record for the item's CF_ID and Class_ID. The
 * success callback parses the first Data element into entervo, including its teacher and student
 * lists, then posts message 0 to handler. handleMessage rebuilds the adapter rows, the three
 * counts and the apply button from entervo. Clicking the button calls apiAddEnterName, and a
 * successful call fetches the record again so the screen shows the new state.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.EnterAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.EnterVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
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

public class EnterPersonActivity extends UMBaseActivity {
	/**
	 * Read from the intent in initview; supplies CF_ID and Class_ID for every request this screen
	 * makes.
	 */
	private CFVO cfvo;
	/**
	 * Replaced on each successful fetch; read by handleMessage and by the apply button's click
	 * listener.
	 */
	private EnterVO entervo;
	/**
	 * Flat row list for the adapter: the EnterVO header first, then all teachers, then all
	 * students.
	 */
	private List<Object> objs = new ArrayList<Object>();
	private EnterAdapter enteradapter;
	private ListView enter_list;
	public TextView studentCount, parentCount, teacherCount;
	private TextView btn_apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_person);
		initview();
	}

	/**
	 * 初始化视图
	 */
	private void initview() {
		// This must be set before onResume runs, because onResume reads cfvo to build the request.
		cfvo = (CFVO) getIntent().getSerializableExtra("cfvo");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		enter_list = (ListView) findViewById(R.id.enter_list);
		enter_list.setDividerHeight(0);
		studentCount = (TextView) findViewById(R.id.student_count);
		parentCount = (TextView) findViewById(R.id.parent_count);
		teacherCount = (TextView) findViewById(R.id.teacher_count);
		btn_apply = (TextView) findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-initiator ("0") can toggle. A joined user ("1", case-insensitive)
				// sends Type "0", and anyone else sends Type "1".
				if("0".equals(entervo.getIsInitiator())){
					if("1".equalsIgnoreCase(entervo.getJoinEnterName())){
						apiAddEnterName(cfvo.getCF_ID(),"0");
					}else{
						apiAddEnterName(cfvo.getCF_ID(),"1");
					}
				}
				
			}
		});
		enteradapter = new EnterAdapter(EnterPersonActivity.this);
		enter_list.setAdapter(enteradapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches every time the screen returns to the foreground, so counts and sign-up state
		// are current.
		apiGetEnterNamePerson(cfvo.getCF_ID(), cfvo.getClass_ID());
	}

	public void apiGetEnterNamePerson(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();

		CommonUtils.showProgressDialog(EnterPersonActivity.this, "");
		String url = Constant.BASE_URL + "Api_V2/AppCloudForum/ApiGetEnterNamePerson?CF_ID=" + CF_ID + "&Class_ID="
				+ Class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Response envelope: a HasError flag, a Message string to show on error, and a
					// Data array on success.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						JSONObject obj = null;
						if (jsonArray != null) {
							// Only the first element of Data is used.
							obj = jsonArray.getJSONObject(0);
							Gson gson = new Gson();
							if (obj != null) {
								// Gson maps the top-level fields. The nested arrays are parsed
								// again with TypeToken to get typed lists, each in its own try, so
								// a bad teacher array does not stop the student parsing.
								entervo = gson.fromJson(obj.toString(), EnterVO.class);
								try {
									if (obj.has("EnterTeacher")) {
										JSONArray teacherArr = obj.getJSONArray("EnterTeacher");
										List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),
												new TypeToken<List<TeacherVO>>() {
												}.getType());

										entervo.setEnterTeacher(teachers);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									if (obj.has("EnterStudent")) {
										JSONArray studentArr = obj.getJSONArray("EnterStudent");
										List<StudentVO> enterStudent = gson.fromJson(studentArr.toString(),
												new TypeToken<List<StudentVO>>() {
												}.getType());
										entervo.setEnterStudent(enterStudent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The UI update runs in handleMessage, after entervo has been
								// fully built.
								handler.sendEmptyMessage(0);
							}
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
	 * Message 0 redraws the screen from entervo. Message 1 starts a refetch. This handler is also
	 * handed to the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Clearing first stops a refetch from adding the same rows a second time.
				objs.clear();
				objs.add(entervo);
				objs.addAll(entervo.getEnterTeacher());
				objs.addAll(entervo.getEnterStudent());
				parentCount.setText("家长(" + entervo.getParCount() + ")");
				teacherCount.setText("老师(" + entervo.getTeaCount() + ")");
				studentCount.setText("学生(" + entervo.getStuCount() + ")");
				// An initiator ("1") sees no button. Any other value shows it.
				if("1".equals(entervo.getIsInitiator())){
					btn_apply.setVisibility(View.GONE);
				}else{
					btn_apply.setVisibility(View.VISIBLE);
				}
				
				// "0" means not joined, so the button is red and says "我要报名". Any other value
				// gives the grey "取消报名" style.
				if("0".equals(entervo.getJoinEnterName())){
					btn_apply.setBackgroundResource(R.drawable.btn_bg_red);
					btn_apply.setText("我要报名");
					btn_apply.setTextColor(getResources().getColor(R.color.white));
				}else{
					btn_apply.setBackgroundResource(R.drawable.btn_bg_circle_grey);
					btn_apply.setText("取消报名");
					btn_apply.setTextColor(getResources().getColor(R.color.grey));
				}
				
				enteradapter.setCfvo(cfvo);
				enteradapter.setEntervo(entervo);
				enteradapter.setObjs(objs);
				enteradapter.setHandler(handler);
				// The adapter receives the same objs list on every refresh; this call redraws it.
				enteradapter.notifyDataSetChanged();
				break;
			case 1:
				apiGetEnterNamePerson(cfvo.getCF_ID(), cfvo.getClass_ID());
				break;
			default:
				break;
			}
		}
	};
	
	public void apiAddEnterName(String CF_ID, String Type) {
		MyApplication.getInstance().addHearder();
		// Type comes from the button click. No progress dialog is shown here, but the refetch that
		// follows success shows one.
		String url = Constant.BASE_URL + "Api_V2/Common/ApiAddEnterName?CF_ID=" + CF_ID + "&Type="+ Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						// On success the screen refetches to pick up the new counts and button
						// state. On error the server message is shown and the state stays as it
						// was.
						apiGetEnterNamePerson(cfvo.getCF_ID(), cfvo.getClass_ID());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
