/*
 * Screen for creating a teacher course: on start it registers a receiver for COURSE_SELECT_SESSION
 * broadcasts and fetches the season list, preselecting the first season. selectSessionVO is the
 * shared state: the list fetch and the receiver both write it, and the submit handler reads it.
 * Tapping tv_right checks the trimmed name and the selection, then calls addTeacherCourse. On
 * success that call returns a CourseVO to the caller and finishes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CourseVO;
import com.Tortavex.ikuihuaparent.entry.SessionVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCourseActivity extends UMBaseActivity implements
		View.OnClickListener {

	private EditText course_name;
	private TextView choose_session;
	private TextView tv_right;
	/**
	 * Replaced wholesale by the Gson result in getSessionList; only its first element is ever
	 * read.
	 */
	List<SessionVO> sessiones = new ArrayList<SessionVO>();
	/**
	 * Null until the season list arrives or a selection broadcast comes in; submitting while it is
	 * null only shows a toast.
	 */
	private SessionVO selectSessionVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_course);
		IntentFilter filter = new IntentFilter();
		filter.addAction("COURSE_SELECT_SESSION");

		// Registered before initView attaches listeners, so a selection broadcast sent after
		// choose_session is tapped reaches this screen.
		registerReceiver(receiver, filter);
		initView();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("COURSE_SELECT_SESSION".equals(action)) {
				// Overwrites the season preselected from the list, so the latest broadcast wins
				// over the first-entry default.
				selectSessionVO = (SessionVO) intent
						.getSerializableExtra("sessionvo");
				choose_session.setText(selectSessionVO.getSeason_Name() + "");
			}
		}
	};

	private void initView() {
		course_name = (EditText) findViewById(R.id.course_name);

		choose_session = (TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				unregisterReceiver(receiver);
				CreateCourseActivity.this.onBackPressed();
			}

		});

		initDate();
	}

	private void initDate() {
		getSessionList();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// already unregistered by the back button
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Only the course name is URL-encoded (UTF-8) and SeasonID is appended raw, e.g. "Math 1" with
	 * season "3" gives "?SeasonID=3&Course_Name=Math+1".
	 */
	public void addTeacherCourse(final String SeasonID, final String Course_Name) {
		CommonUtils.showProgressDialog(CreateCourseActivity.this, "");
		MyApplication.getInstance().addHearder();

		String encodeCourse = "";
		try {
			encodeCourse = URLEncoder.encode(Course_Name, "utf8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = Constant.BASE_URL
				+ "Api_V2/AppCloudWork/ApiAddTeacherCourse?SeasonID="
				+ SeasonID + "&Course_Name=" + encodeCourse;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg1, String arg2) {
				super.onFailure(arg1, arg2);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						final String Message = jsonObject.getString("Message");
						final String ErrorCode = jsonObject
								.getString("ErrorCode");
						LogUtil.showToast(CreateCourseActivity.this, Message,
								ErrorCode);
					} else {
						Intent intent = new Intent();
						CourseVO couserVO = new CourseVO();
						couserVO.setCourse_Name(Course_Name);
						couserVO.setSeasonID(SeasonID);
						intent.putExtra("crousevo", couserVO);
						// Uses result code 1 rather than RESULT_OK (-1), so the caller must
						// compare against 1 and read the CourseVO under the key "crousevo".
						setResult(1, intent);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// Trimming makes a whitespace-only name count as empty.
			String course = course_name.getText().toString().trim();
			// The name is checked before the season, so when both are missing only the empty-name
			// toast appears.
			if (course == "" || "".equals(course)) {
				LogUtil.showTost("学科不能为空");
				return;
			} else if (selectSessionVO == null) {
				LogUtil.showTost("请选择学段");
				return;
			} else {
				addTeacherCourse(selectSessionVO.getSeasonID(), course);
			}
			break;
		case R.id.choose_session:
			Intent intent = new Intent();
			intent.putExtra("citycode", "");
			intent.setClass(CreateCourseActivity.this,
					SessionCreateCourseActivity.class);
			// Started without requesting a result; the chosen season comes back only through the
			// COURSE_SELECT_SESSION receiver.
			startActivity(intent);
			break;
		}
	}

	/**
	 * Fetches the season list, parses the "Data" array into SessionVO objects with Gson, and
	 * preselects index 0 so the form starts with a valid season.
	 */
	public void getSessionList() {

		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiGetSeasonList";

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg1, String arg2) {
				super.onFailure(arg1, arg2);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						final String Message = jsonObject.getString("Message");
						final String ErrorCode = jsonObject
								.getString("ErrorCode");
						LogUtil.showToast(CreateCourseActivity.this, Message,
								ErrorCode);
					} else {
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (joArray != null) {
							sessiones = gson.fromJson(joArray.toString(),
									new TypeToken<List<SessionVO>>() {
									}.getType());
							// An empty "Data" array makes get(0) throw, which is caught here, so
							// the label and selectSessionVO keep their earlier values.
							try {
								selectSessionVO = sessiones.get(0);
								choose_session.setText(selectSessionVO
										.getSeason_Name());
							} catch (Exception e) {
								e.printStackTrace();
							}
							CommonUtils.cancelProgressDialog();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		}
	};
}
