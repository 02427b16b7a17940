/*
 * Shows a read-only profile of the user passed in the launching Intent: avatar, name, an ID
 * labelled teacher or parent, gender, subject, birthday and email. onCreate reads "uType" and then
 * calls initView, which binds the views and posts message 0 so the handler fills them through
 * showView. For any uType other than "2", getCourseList fetches the subject list over HTTP. Its
 * success callback stores the parsed list and posts message 4, which replaces selectCourse.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BindVO;
import com.Tortavex.ikuihuaparent.entry.CourseVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.time.WheelMain;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类名：个人信息 功能 1、个人信息获取
 * 
 */
@SuppressLint("ResourceAsColor")
public class ViewOthersActivity extends UMBaseActivity implements
		View.OnClickListener {
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	UserInfo userInfo;
	ImageView user_avatar;
	TextView user_name, user_id,tv_sub;
	TextView tv_gender,tv_subject,tv_birthday;
	/**
	 * Cleared by handler messages 1 and 2, which also reset the matching row to its unbound label.
	 */
	boolean hasQQbind = false;
	boolean hasWXbind = false;
	TextView tv_wx, tv_wx_bind, tv_qq, tv_qq_bind;
	EditText et_mail,et_nickname;
	RelativeLayout layout_gender,layout_subject,layout_birthday,layout_mail,layout_nickname;
	View subject_line;
	/* 头像文件 */
	private File tempFile;
	private RelativeLayout layout_back;
	BindVO BVOQQ, BVOWX;
	private List<BindVO> BVOList = new ArrayList<BindVO>();
	private View gender_dialog,birthday_dialog;
	private Dialog builder = null;
	private TextView cancel, confirm;
	/**
	 * Replaced as a whole by getCourseList's parsed response; handler message 4 reads it.
	 */
	private List<CourseVO> courses = new ArrayList<CourseVO>();
	/**
	 * Set first by showView from userInfo, then overwritten by message 4 once the course list
	 * arrives.
	 */
	private CourseVO selectCourse;
	private WheelMain wheelMain;
	String currentTime,uType;
	private ClassPopupAdapter classPopupAdapter;// 科目
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showView();
				break;
			case 1:
				tv_qq.setText("QQ绑定");
				tv_qq_bind.setText("绑定");
				tv_qq_bind.setTextColor(getResources().getColor(R.color.btn_green_color));
				hasQQbind = false;
				break;
			case 2:
				tv_wx.setText("微信绑定");
				tv_wx_bind.setText("绑定");
				tv_wx_bind.setTextColor(getResources().getColor(R.color.btn_green_color));
				hasWXbind = false;
				break;
			case 4:
				// An empty list still yields a non-null, blank CourseVO. Otherwise the first
				// fetched course replaces whatever showView derived from userInfo.
				if(courses.size()==0){
					selectCourse = new CourseVO();
				}
				else{
					selectCourse = courses.get(0);
				}
				break;
			case 5:
				user_name.setText(userInfo.getTrueName());
				break;
			case 12:
				LogUtil.showTost("解析数据异常");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my);
		// Read before initView, because initView decides on it whether to hide the subject row.
		uType = getIntent().getStringExtra("uType");
		classPopupAdapter = new ClassPopupAdapter(this);
		initView();
	}

	private void initView() {
		// Must be present in the extras, because showView dereferences it with no null check.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		user_avatar.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);
		user_id = (TextView) findViewById(R.id.user_account);
		subject_line=findViewById(R.id.subject_line);
		
		layout_nickname = (RelativeLayout) findViewById(R.id.my_nickname); 
		layout_gender = (RelativeLayout) findViewById(R.id.my_gender); 
		layout_subject = (RelativeLayout) findViewById(R.id.my_subject); 
		// Calling equalsIgnoreCase on the literal tolerates a null uType, which takes the else
		// branch and fetches courses.
		if("2".equalsIgnoreCase(uType)){
			layout_subject.setVisibility(View.GONE);
			subject_line.setVisibility(View.GONE);
		}else{
			getCourseList();
		}
		layout_birthday = (RelativeLayout) findViewById(R.id.my_birthday); 
		layout_mail = (RelativeLayout) findViewById(R.id.my_mail); 
		layout_mail.setOnClickListener(this);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_subject.setOnClickListener(this);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		
		et_mail = (EditText) findViewById(R.id.et_mail);

		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);

		tv_qq = (TextView) findViewById(R.id.my_qq);
		tv_qq_bind = (TextView) findViewById(R.id.my_qq_bind);
		tv_qq_bind.setOnClickListener(this);
		tv_wx = (TextView) findViewById(R.id.my_WX);
		tv_wx_bind = (TextView) findViewById(R.id.my_WX_bind);
		tv_wx_bind.setOnClickListener(this);
		// Posting instead of calling showView directly defers filling the views to a later pass of
		// the main message loop, after onCreate returns.
		myhandler.sendEmptyMessage(0);

	}

	@Override
	public void onClick(View v) {
		// Several other views register this listener, but only the back layout has a case here.
		// Their clicks fall through without effect.
		switch (v.getId()) {
		case R.id.layout_back:
			finish(); // 关闭activity
			break;
		}
	}

	protected void showView() {
		// The two true flags ask AQuery to cache the avatar both in memory and in files.
		MyApplication.AQUERY.id(user_avatar).image(userInfo.getURL(), true, true);
		user_name.setText(userInfo.getTrueName());
		// Only "1" gets the teacher label; any other value, including null, is labelled parent.
		if ("1".equalsIgnoreCase(userInfo.getUserType())) {
			user_id.setText("教师 ID " + userInfo.getUser_ID());
		} else {
			user_id.setText("家长 ID " + userInfo.getUser_ID());
		}
		et_nickname.setText(userInfo.getTrueName());
		// Places the cursor after the prefilled name.
		et_nickname.setSelection(et_nickname.getText().length());
		// Only "1" shows male; any other value, including null, shows female.
		tv_gender.setText(("1".equalsIgnoreCase(userInfo.getSex())) ? "男" : "女");
		selectCourse = new CourseVO();
		// Only the empty string is excluded here, so a null name or ID still passes and is copied
		// into selectCourse.
		if (!"".equals(userInfo.getCourseName()) && !"".equals(userInfo.getCourse())) {
			selectCourse.setCourse_ID(userInfo.getCourse());// 科目ID
			selectCourse.setCourse_Name(userInfo.getCourseName()); // 科目名
			tv_subject.setText(userInfo.getCourseName());
		}
		tv_birthday.setText(userInfo.getBirthDay());
		tv_birthday.setOnClickListener(this);
		et_mail.setText(userInfo.getEmail());
		et_mail.setSelection(et_mail.getText().length());

	}

	
	/**
	 * 获取科目信息
	 */
	public void getCourseList() {
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/Common/ApiGetCourseList";
		// On failure nothing changes: courses stays as it was, message 4 is never sent, and
		// selectCourse keeps showView's value.
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("test", "学科信息" + content);
				try {
					JSONObject object = new JSONObject(content);
					// A body without "HasError", or one that is not JSON, throws here and reaches
					// the outer catch, which posts no message.
					boolean hasError = object.getBoolean("HasError");
					if (!hasError) {
						Gson gson = new Gson();
						if (object.has("Data")) {
							// If Gson fails, courses keeps its previous content.
							try {
								courses = gson.fromJson(object.getJSONArray(
										"Data").toString(),
										new TypeToken<List<CourseVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after a Gson failure, so message 4 then falls back to the
							// earlier list or to a blank CourseVO.
							myhandler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
