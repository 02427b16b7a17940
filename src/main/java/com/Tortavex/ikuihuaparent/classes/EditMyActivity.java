/*
 * Shows and edits the signed-in user's profile. It loads the profile from the server into the
 * shared MyApplication.USER_INFO object, fills the form from it in showView, and posts the edited
 * name, sex, course, birthday and email back through UpUserInfo. Network callbacks pass UI work to
 * myhandler by message code, so a load, an unbind or a save each ends in one handler branch. A new
 * avatar is picked or captured, cropped by the system, written to a local file and uploaded, with
 * each step chained by request codes in onActivityResult. Values captured in showView are compared
 * on back press to decide whether to ask before leaving.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BindVO;
import com.Tortavex.ikuihuaparent.entry.CourseVO;
import com.Tortavex.ikuihuaparent.utils.BindUtil;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.DownloadIMGService;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMSecondBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.time.ScreenInfo;
import com.Tortavex.ikuihuaparent.view.time.WheelMain;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息页
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class EditMyActivity extends UMSecondBaseActivity implements OnClickListener{

	// Opened in onCreate and written by UpUserInfo, which resets the "userinfodian" int to 0 after
	// a save with a non-empty name.
	private SharedPreferences preference = null;
	RelativeLayout layout_back,layout_mail,layout_nickname,layout_gender,layout_subject,layout_birthday;
	PopupWindow popupWindow;
	private ClassPopupAdapter classPopupAdapter;
	// Dialog content views are inflated fresh each time a dialog opens, so no state carries over
	// between openings.
	private View avatar_dialog,gender_dialog,birthday_dialog;
	// One dialog holder shared by the avatar, gender, birthday and unbind dialogs;
	// showDialog replaces it, and every button cancels whichever dialog was shown last.
	private Dialog builder = null;
	private WheelMain wheelMain;

	TextView user_name,user_phone,user_avatar_identity;
	ImageView user_avatar;
	EditText et_nickname,et_mail;
	TextView tv_birthday , tv_qq, tv_wx;
	TextView tv_gender,tv_subject;
	private TextView confirm, cancel;
	TextView tv_qq_bind,tv_wx_bind,tv_sub;
	RelativeLayout my_name_layout;
	View subject_line;

	// Timestamp string set by saveBitmap and built into the saved avatar file name.
	String currentTime;
	// Assigned only in the camera branch of onActivityResult and deleted once the crop result
	// arrives.
	private File tempFile;
	// Replaced as a whole by each successful getCourseList response; the subject popup lists it in
	// order.
	private List<CourseVO> courses;
	// The course sent on save when uType is "1"; set by showView, the popup, the course list
	// reload or a newly created course.
	private CourseVO selectCourse;
	// "1" means male and "0" female, as written by showView and genderDialog; sent as Sex on save.
	String gender_type;
	// Request codes that onActivityResult uses to route camera, gallery and crop results.
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	// Request code 15 for CreateCourseActivity, answered with result code 1 when a course was
	// added.
	private static final int ADD_COURSE = 0x0f;// 添加科目
	private Bitmap bitmap;
	private List<BindVO> BVOList;
	// The QQ and WeChat bindings found in showView; the unbind dialog passes one of them to
	// RemoveThirdPartyLogin.
	BindVO BVOQQ,BVOWX;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	// Decide whether tapping a bind button starts a login or opens the unbind dialog; the handler
	// clears them after an unbind.
	boolean hasQQbind = false,hasWXbind = false;
	// Snapshot of the shown texts taken at the end of showView; onBackPressed compares it with the
	// current texts.
	private String firatName;
	private String firstGender;
	private String firstSubject;
	private String firstBirthDay;
	private String firstEmail;
	// Filled from the form on back press only to compare with the snapshot.
	private String changeName;
	private String changeGender;
	private String changeSubject;
	private String changeBirthDay;
	private String changeEmail;
	private boolean isChange = false;
	String uType;
	// Set before the course list reloads after a course was added; getCourseList consumes it and
	// clears it.
	private boolean forResult = false;
	private View tran_view_top;

	// Appended to the avatar URL as a timelog query value. It comes from the "time" extra or the
	// launch time, and uploadAvatar renews it after a new photo.
	long time;
	// Reused buffer for getLocationOnScreen in onResume and showView.
	private int [] location = new int[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// uType and the preferences are read before initView, because initView uses uType to
		// decide whether to show the subject row and fetch courses.
		super.onCreate(savedInstanceState);
		// The translucent status bar lets the layout draw under it; tran_view_top, sized to the
		// status bar height, fills that strip.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_edit_my);
		preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
		uType = getIntent().getStringExtra("uType");
		time = getIntent().getLongExtra("time", System.currentTimeMillis());
		classPopupAdapter = new ClassPopupAdapter(EditMyActivity.this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the strip already sits below the top of the screen (y > 0), the window is not drawing
		// under the status bar, so the spacer is hidden.
		tran_view_top.getLocationOnScreen(location);
		if(location[1] > 0){
			tran_view_top.setVisibility(View.GONE);
		}
	}





	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 1 and 2 arrive from RemoveThirdPartyLogin as the parsed OpenType of the
			// removed binding.
			case 1: // QQ解绑
				tv_qq.setText("QQ绑定");
				tv_qq_bind.setText("绑定");
				tv_qq_bind.setTextColor(getResources().getColor(R.color.btn_green_color));
				hasQQbind = false;
				break;
			case 2: // 微信解绑
				tv_wx.setText("微信绑定");
				tv_wx_bind.setText("绑定");
				tv_wx_bind.setTextColor(getResources().getColor(R.color.btn_green_color));
				hasWXbind = false;
				break;
			// After a course list load with no courses and no selection, an empty CourseVO is set
			// so the save path still has an object to read a Course_ID from.
			case 4:
				if(courses.size() == 0 && selectCourse == null){
					selectCourse = new CourseVO();
				}
				break;
			case 5: //发送修改信息成功
				user_name.setText(MyApplication.USER_INFO.getTrueName());
				// Result code 101 tells the caller the profile was saved, before this screen
				// closes.
				setResult(101);
				finish();
				break;
			case 0:
				showView();
				break;
			case 12:
				LogUtil.showTost("解析数据异常");
				break;
			}
		}
	};
	/**
	 * 初始化数据
	 */
	private void initView() {
		// Binds views, wires listeners and starts the network loads; getUserInfo is called last
		// because its result fills the views bound here.
		tran_view_top = findViewById(R.id.tran_view_top);
		// The spacer is given the full width and exactly the status bar height.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		BVOList = new ArrayList<BindVO>();
		courses = new ArrayList<CourseVO>();
		my_name_layout = (RelativeLayout)findViewById(R.id.my_name_layout);
		String url1 = MyApplication.USER_INFO.getThemes_URL();
		DownloadIMGService.setLayoutBack(my_name_layout, url1);
		//返回键
		layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		user_avatar_identity = (TextView)findViewById(R.id.user_avatar_identity);
		layout_back.setOnClickListener(this);

		// 头像
		user_avatar = (ImageView)findViewById(R.id.user_avatar);
		user_avatar.setOnClickListener(this);

		user_name = (TextView)findViewById(R.id.user_name);
		user_phone = (TextView)findViewById(R.id.user_phone);
		subject_line = findViewById(R.id.subject_line);
		// 昵称整体布局
		layout_nickname = (RelativeLayout)findViewById(R.id.my_nickname);
		// 性别整体布局
		layout_gender = (RelativeLayout)findViewById(R.id.my_gender);
		// 科目整体布局
		layout_subject = (RelativeLayout)findViewById(R.id.my_subject);
		// A uType of "2" hides the subject row and its divider and skips the course fetch; any
		// other value loads the course list.
		if("2".equalsIgnoreCase(uType)){
			layout_subject.setVisibility(View.GONE);
			subject_line.setVisibility(View.GONE);
		}else{
			getCourseList();
		}
		// 生日整体布局
		layout_birthday = (RelativeLayout)findViewById(R.id.my_birthday);
		// 邮箱整体布局
		layout_mail = (RelativeLayout)findViewById(R.id.my_mail);
		layout_mail.setOnClickListener(this);
		et_nickname = (EditText)findViewById(R.id.et_nickname);
		// Nickname and email share one focus listener that hides the hint while the field is
		// focused.
		et_nickname.setOnFocusChangeListener(mOnFocusChangeListener);
		tv_gender = (TextView)findViewById(R.id.tv_gender);
		tv_subject = (TextView)findViewById(R.id.tv_subject);
		tv_subject.setOnClickListener(this);
		tv_birthday = (TextView)findViewById(R.id.tv_birthday);
		et_mail = (EditText)findViewById(R.id.et_mail);
		et_mail.setOnFocusChangeListener(mOnFocusChangeListener);

		tv_sub = (TextView)findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);

		// QQ
		tv_qq = (TextView)findViewById(R.id.my_qq);

		tv_qq_bind = (TextView)findViewById(R.id.my_qq_bind);
		tv_qq_bind.setOnClickListener(this);

		// WX
		tv_wx = (TextView)findViewById(R.id.my_WX);
		tv_wx_bind = (TextView)findViewById(R.id.my_WX_bind);
		tv_wx_bind.setOnClickListener(this);
		getUserInfo();
	}

	// On focus gain the hint is stored in the view's tag and cleared; on focus loss it is restored
	// from that tag, which the gain step must have set first.
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			String hint;
			if (hasFocus) {
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The progress dialog opened here is closed in both the failure and success callbacks.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL +"Api_V2/Personal/ApiGetUserInfo" , new AsyncHttpResponseHandler(){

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
					// A HasError response only shows its Message; nothing in USER_INFO changes and
					// the form is not refilled.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						Gson gson = new Gson();
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<BindVO> UserBind = null;
						if(jo != null){
							// Binding parsing has its own try block, so a missing or malformed
							// UserBind array leaves the bindings null while the name and course
							// are still stored.
							try {
								UserBind = gson.fromJson(jo.getJSONArray("UserBind")
										.toString(),
										new TypeToken<List<BindVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							MyApplication.USER_INFO.setCourseName(jo.getString("CourseName"));
							MyApplication.USER_INFO.setTrueName(jo.getString("TrueName"));
							MyApplication.USER_INFO.setUserBind(UserBind);
							// Code 0 makes the handler run showView with the freshly stored
							// values.
							myhandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(12);
				}
			}

		});
	}

	/**
	 * 提交用户信息
	 */
	private void UpUserInfo(final String ...values) {
		// values holds, in order, TrueName, Sex, Course, BirthDay and Email; the caller must pass
		// all five entries.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		params.put("TrueName", values[0]);
		params.put("Sex", values[1]);
		// Course is sent only for uType "1", so values[2] is ignored for other user types.
		if("1".equalsIgnoreCase(uType)){
			params.put("Course", values[2]);
		}
		params.put("BirthDay", values[3]);
		params.put("Email", values[4]);
		MyApplication.client.post(Constant.BASE_URL + "Api_V2/User/ApiUpUser", params, new AsyncHttpResponseHandler() {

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
					// The server's message is toasted whether or not the save failed.
					LogUtil.showToast(EditMyActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					if (!jsonObject.getBoolean("HasError")) {
						// On success USER_INFO is updated with what was sent, so later screens see
						// the new values without reloading.
						MyApplication.USER_INFO.setTrueName(values[0]);
						// The preference flag is reset only when a non-empty name was saved.
						if(!"".equals(values[0])){
							SharedPreferences.Editor editor = preference.edit();
							editor.putInt("userinfodian", 0);
							editor.commit();
						}
						MyApplication.USER_INFO.setSex(values[1]);
						if("1".equalsIgnoreCase(uType)){
							MyApplication.USER_INFO.setCourse(values[2]);
						}
						MyApplication.USER_INFO.setBirthDay(values[3]);
						MyApplication.USER_INFO.setEmail(values[4]);
						myhandler.sendEmptyMessage(5);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(12);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: // 返回键
			// Routed through onBackPressed so the unsaved-changes check also runs for the
			// on-screen back button.
			onBackPressed();
			break;
		// Confirm from the birthday wheel dialog copies the picked date into the field and closes
		// the shared dialog.
		case R.id.confirm: // 确认选择时间
			String time = wheelMain.getTime();
			tv_birthday.setText(time);
			builder.cancel();
			break;
		case R.id.tv_sub: // 保存并提交按钮
			// Built in the order UpUserInfo expects.
			String [] arg = new String[5];
			arg[0] = et_nickname.getText().toString();	
			arg[1] = gender_type;
			// For other user types an empty course is sent, although UpUserInfo does not send it
			// either.
			if("1".equalsIgnoreCase(uType)){
				arg[2] = selectCourse.getCourse_ID();
			}else{
				arg[2] = "";
			}
			arg[3] = tv_birthday.getText().toString();
			String mail = et_mail.getText().toString();
			// An empty email is allowed and sent as ""; a non-empty one must pass
			// CommonUtils.isEmail, otherwise a toast is shown and nothing is sent.
			if(!"".equals(mail)){
				if(CommonUtils.isEmail(mail)){
					arg[4] = mail;
				}else{
					LogUtil.showTost("请检查邮箱格式!");
					break;
				}
			}else{
				arg[4] = "";
			}

			UpUserInfo(arg);
			break;
		case R.id.user_avatar: // 弹出修改头像对话框
			initDialog();
			break;
		case R.id.tv_gender: // 性别选择对话框
			genderDialog();
			break;
		case R.id.tv_subject: // 科目选择
			// The courses are copied into a generic list, and a trailing CourseVO named "添加学科..."
			// is added as the entry that opens course creation.
			List<Object> objs = new ArrayList<Object>();
			for(CourseVO course:courses){
				objs.add(course);
			}
			CourseVO c = new CourseVO();
			c.setCourse_Name("添加学科...");
			objs.add(c);
			getPopupWindow(objs,selectCourse);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			break;
		case R.id.tv_birthday: //出生日期选择
			selectTime();
			break;
		case R.id.my_qq_bind: // QQ绑定
			// Each bind button either confirms an unbind or starts a third-party login, depending
			// on the current flag.
			if(hasQQbind){
				unBindDialog("QQ");
			}else{
				new BindUtil(this);
				// Request codes 100 for QQ and 101 for WeChat come back to onActivityResult, where
				// result code 1 reloads the profile.
				BindUtil.umengLogin(SHARE_MEDIA.QQ, 100, this);
			}
			break;
		case R.id.my_WX_bind: // 微信绑定
			if(hasWXbind){
				unBindDialog("WX");
			}else{
				new BindUtil(this);
				BindUtil.umengLogin(SHARE_MEDIA.WEIXIN, 101, this);
			}
			break;
		case R.id.cancel: // 取消
			builder.cancel();
			break;
		default:
			break;
		}
	}

	// Asks whether to discard edits; confirming closes the screen without saving, and cancelling
	// only closes the prompt.
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			// RESULT_CANCELED tells the caller nothing was saved.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 解绑第三方
	 */
	private void RemoveThirdPartyLogin(final BindVO bVO) {
		// Removes one third-party binding on the server, identified by its OpenId and OpenType.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		params.put("OpenId", bVO.getOpenID());
		params.put("OpenType", bVO.getOpenType());
		MyApplication.client.post(Constant.BASE_URL +"Api_V2/Common/ApiRemoveThirdPartyLogin" ,params, 
				new AsyncHttpResponseHandler(){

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
						LogUtil.showToast(EditMyActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						// OpenType becomes the handler code, so "1" resets the QQ row and "2" the
						// WeChat row; a non-numeric type throws, is caught and posts code 12.
						myhandler.sendEmptyMessage(Integer.parseInt(bVO.getOpenType()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(12);
				}
			}

		});
	}

	/**
	 * 显示页面数据
	 */
	protected void showView() {
		// Fills every field from USER_INFO, sets the click listeners for gender and birthday, and
		// records the snapshot used by onBackPressed.
		if(MyApplication.USER_INFO.getTrueName() != null && !"".equals(MyApplication.USER_INFO.getTrueName())){
			user_name.setText(MyApplication.USER_INFO.getTrueName());
		}else{
			user_name.setText("请完善真实姓名");
		}
		// The identity badge uses the teacher background only when the user type is "1"; any other
		// or null type gets the parent background.
		if(MyApplication.USER_INFO.getUserType() != null && "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())){
			user_avatar_identity.setBackgroundResource(R.drawable.bg_id_teacher);
		}else{
			user_avatar_identity.setBackgroundResource(R.drawable.bg_id_parents);
		}

		// 设置隐藏手机号中间四位
		if(MyApplication.USER_INFO.getUserName() != null){
			// The user name holds the phone number, and its middle four digits are masked, so
			// "12345678901" is shown as "123****8901".
			String mobile = MyApplication.USER_INFO.getUserName();
			String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			user_phone.setText("  手机号："+maskNumber);
		}

		// 输入昵称
		et_nickname.setText(MyApplication.USER_INFO.getTrueName());
		et_nickname.setSelection(et_nickname.getText().length());
		// 性别选择
		gender_type = MyApplication.USER_INFO.getSex();
		String sxyStr = "";
		if("1".equalsIgnoreCase(gender_type)){
			sxyStr = "男";
		}else if("0".equalsIgnoreCase(gender_type)){
			sxyStr = "女";
		}else{
			sxyStr = "请选择性别";
		}
		tv_gender.setText(sxyStr);
		tv_gender.setOnClickListener(this);
		// 选择科目
		selectCourse = new CourseVO();
		if(MyApplication.USER_INFO.getCourseName() != "" && MyApplication.USER_INFO.getCourse() != ""){
			selectCourse.setCourse_ID(MyApplication.USER_INFO.getCourse());
			selectCourse.setCourse_Name(MyApplication.USER_INFO.getCourseName());
			tv_subject.setText(MyApplication.USER_INFO.getCourseName());
		}

		tv_birthday.setText(MyApplication.USER_INFO.getBirthDay());
		tv_birthday.setOnClickListener(this);		
		// 填写邮箱
		et_mail.setText(MyApplication.USER_INFO.getEmail());	
		et_mail.setSelection(et_mail.getText().length());
		// 绑定信息
		if(MyApplication.USER_INFO.getUserBind() != null){
			BVOList = MyApplication.USER_INFO.getUserBind();
			for(int i = 0; i < BVOList.size(); i ++){
				BindVO bVO = BVOList.get(i);
				// Each binding with OpenType "1" fills the QQ row and each with "2" fills the
				// WeChat row; if several match, the last one wins.
				if(bVO.getOpenType() == "1" || "1".equals(bVO.getOpenType())){
					BVOQQ=bVO;
					tv_qq.setText("QQ(" + bVO.getNickName()+")");
					tv_qq_bind.setText("解绑");
					tv_qq_bind.setTextColor(getResources().getColor(R.color.my_info_text));
					hasQQbind = true;
				}else if(bVO.getOpenType() == "2" || "2".equals(bVO.getOpenType())){
					BVOWX=bVO;
					tv_wx.setText("微信(" + bVO.getNickName()+")");
					tv_wx_bind.setText("解绑");
					tv_wx_bind.setTextColor(getResources().getColor(R.color.my_info_text));
					hasWXbind = true;
				}
			}
		}

		// With no 100-pixel thumbnail URL the request goes out with only the timelog query, and
		// AQuery falls back to Constant.defPicId.
		String imgUrl="";
		if(MyApplication.USER_INFO.getThumb_Url_100() != null && !"".equals(MyApplication.USER_INFO.getThumb_Url_100())){
			imgUrl = MyApplication.USER_INFO.getThumb_Url_100();
		}

		BitmapAjaxCallback callback = new BitmapAjaxCallback();
		callback.animation(AQuery.FADE_IN_NETWORK);

		// The timelog query makes the URL differ whenever time changes, so an image cached under
		// an earlier URL is not reused.
		MyApplication.AQUERY.id(user_avatar).image(imgUrl+"?timelog="+time, Constant.MEMCACHE, Constant.FILECACHE, 128, Constant.defPicId, callback);

		// The snapshot is taken after the fields are filled, so only later user edits count as
		// changes.
		this.firatName = et_nickname.getText().toString();
		this.firstGender = tv_gender.getText().toString();
		this.firstSubject = tv_subject.getText().toString();
		this.firstBirthDay = tv_birthday.getText().toString();
		this.firstEmail = et_mail.getText().toString();

		// Same spacer check as onResume, repeated here once the content has been laid out with
		// data.
		tran_view_top.getLocationOnScreen(location);
		if(location[1] > 0){
			tran_view_top.setVisibility(View.GONE);
		}
	}

	// Opens the bottom date wheel dialog; its confirm and cancel buttons are routed to this
	// activity's onClick by their ids.
	public void selectTime() {
		birthday_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_selecttime, null);
		confirm = (TextView) birthday_dialog.findViewById(R.id.confirm);
		cancel = (TextView) birthday_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(birthday_dialog);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so the wheel starts on today's date as Calendar reports
		// it.
		wheelMain.initDateTimePicker(2, year, month, day);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showDialog(birthday_dialog);
	}

	/**
	 * 性别选择
	 * */
	public void genderDialog() {
		// Reuses the avatar dialog layout: the tip row sets male "1", the confirm row sets female
		// "0", and the cancel row only closes the dialog.
		gender_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		TextView gender_tip = (TextView) gender_dialog.findViewById(R.id.delete_tip);
		TextView gender_confirm = (TextView) gender_dialog.findViewById(R.id.delete_confirm);
		TextView gender_cancel = (TextView) gender_dialog.findViewById(R.id.delete_cancel);
		gender_confirm.setText("女");
		gender_cancel.setText("取消");
		gender_tip.setText("男");
		gender_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				tv_gender.setText("男");
				gender_type = "1";
			}
		});
		gender_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				tv_gender.setText("女");
				gender_type = "0";
			}
		});
		gender_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(gender_dialog);
	}

	// Asks before unbinding; "WX" is shown as 微信 and any other type is shown as given, but only
	// "QQ" and "WX" trigger a removal.
	public void unBindDialog(final String type) {
		gender_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		TextView gender_tip = (TextView) gender_dialog.findViewById(R.id.delete_tip);
		TextView gender_confirm = (TextView) gender_dialog.findViewById(R.id.delete_confirm);
		TextView gender_cancel = (TextView) gender_dialog.findViewById(R.id.delete_cancel);
		gender_confirm.setText("确定");
		gender_cancel.setText("取消");
		gender_tip.setText("确定要解除" + ("WX".equals(type) ? "微信" : type) + "的绑定吗？");
		gender_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				if("QQ".equals(type)){
					RemoveThirdPartyLogin(BVOQQ);
				}else if("WX".equals(type)){
					RemoveThirdPartyLogin(BVOWX);
				}
			}
		});
		gender_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(gender_dialog);
	}

	public void showDialog(View view) {
		// Each call creates a new Dialog and overwrites builder, so the cancel calls in the button
		// handlers close the most recently shown dialog.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The content is given the full screen width in pixels, so the bottom sheet spans the
		// screen.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				dm.widthPixels,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		builder.setContentView(view, layoutParams);
		if (builder != null) {
			builder.show();
		}
	}

	public void initDialog() {
		// The tip row opens the gallery, the confirm row opens the camera, and both close the
		// dialog first.
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		TextView avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		TextView avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		TextView avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("拍照");
		avatar_cancel.setText("取消");
		avatar_tip.setText("从相册中选择");
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				gallery(v);
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				camera(v);
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	/**
	 * 从相册中选择
	 * */
	public void gallery(View view){
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picked image comes back under PHOTO_REQUEST_GALLERY and goes straight to crop.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 照相获取图片
	 * */
	public void camera(View view){
		// When external storage is mounted, the photo is written to temp_photo.jpg under
		// Constant.SD_DATA_PIC, the same file onActivityResult looks for.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			new FileUtils();
			File file = new File(Constant.SD_DATA_PIC,
					PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 截取图片
	 * */
	private void crop(Uri uri) {
		// 裁剪图片意图
		try {
			// Asks a system crop activity for a 1:1 image scaled to 250 by 250; a missing crop
			// activity throws here and is only logged.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);// 取消人脸识别
			// return-data makes the crop result carry the bitmap in the "data" extra, which
			// onActivityResult reads under PHOTO_REQUEST_CUT.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传头像截图
	 * */
	public void uploadAvatar(final String picName) {
		// Posts the saved crop file as SourceFile; a missing file throws FileNotFoundException, an
		// IOException, so no request is sent.
		try {
			File file = new File(Constant.SD_DATA_PIC, picName);
			MyApplication.getInstance().addHearder();
			RequestParams params = new RequestParams();

			params.put("SourceFile", file);
			MyApplication.client.post(Constant.BASE_URL +"Api_V2/Personal/ApiChangeUserPhoto" ,params, 
					new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// The progress dialog is closed here, although this upload path never opens
					// one itself.
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showToast(EditMyActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						} else {
							JSONObject jo = jsonObject.getJSONObject("Data");

							// The three returned avatar URLs are stored in USER_INFO before the
							// view is refreshed.
							MyApplication.USER_INFO.setURL(jo.get("URL").toString());

							MyApplication.USER_INFO.setThumb_Url_60(jo.get("Thumb_Url_60").toString());

							MyApplication.USER_INFO.setThumb_Url_100(jo.get("Thumb_Url_100").toString());
							String imgUrl = jo.get("Thumb_Url_100").toString();
							if(imgUrl != null){
								BitmapAjaxCallback callback = new BitmapAjaxCallback();
								callback.animation(AQuery.FADE_IN_NETWORK);
								// A new time gives the reloaded avatar a fresh URL, and the same
								// value is broadcast so other screens can request the same URL.
								time = System.currentTimeMillis();
								MyApplication.AQUERY.id(user_avatar).image(imgUrl + "?timelog="+time, Constant.MEMCACHE, Constant.FILECACHE, 128, Constant.defPicId, callback);
							}
							// AVATAR_REFRESH carries the new time under "time" for any receiver
							// that shows the avatar.
							Intent intent = new Intent();
							intent.putExtra("time", time);
							intent.setAction("AVATAR_REFRESH");
							sendBroadcast(intent);
						}
						// The local file is deleted once any parseable response has arrived,
						// whether or not the server reported an error.
						deletePic(picName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * 删除图片
	 * @param picName 
	 * */
	protected void deletePic(String picName) {
		try {
			// The path is built by joining SD_DATA_PIC and the name as strings, not by
			// File(parent, child) as in uploadAvatar.
			File f = new File(Constant.SD_DATA_PIC+picName);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否装有sd卡
	 * @return 有／没有
	 * */
	private boolean hasSdcard() {
		// Storage counts as usable only in the MEDIA_MOUNTED state, so read-only mounts also
		// report no card.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存截图
	 * */
	private void saveBitmap() {
		Long timeStamp = System.currentTimeMillis();
		// The timestamp makes each avatar file name distinct, and any file already using the same
		// name is deleted first.
		currentTime = DateUtil.getMillon(timeStamp);
		Log.e("test", "保存图片"+currentTime);
		String picName = "avatar" + currentTime+ ".jpg";
		File f = new File(Constant.SD_DATA_PIC, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Written in PNG format, for which the quality argument of compress has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The upload starts even if writing the file failed; in that case uploadAvatar finds no
		// file and stops.
		uploadAvatar(picName);
	}

	private void getPopupWindow(List<Object> objs,Object obj) {
		// The popup is built when none is showing, so the next open rebuilds it with the current
		// courses and selection.
		if (popupWindow == null || !popupWindow.isShowing()) {
			initPopuptWindow(objs,obj);
		}
	}

	private void initPopuptWindow(final List<Object> objs, Object selectObj) {
		// Builds a full-screen course list popup; tapping the background or an item dismisses it
		// and sets popupWindow to null.
		View contactView = LayoutInflater.from(EditMyActivity.this).inflate(R.layout.class_pop_window, null);
		try {
			// The soft keyboard is hidden first; if no view has focus, the call throws and the
			// popup still opens.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) contactView.findViewById(R.id.listview);
		View bgView = contactView.findViewById(R.id.pop_bg_view);
		TextView title = (TextView) contactView.findViewById(R.id.title);
		// The one adapter created in onCreate is reused and given the new list and selection each
		// time.
		classPopupAdapter.setObjs(objs);
		classPopupAdapter.setSelectObj(selectObj);
		title.setText("选择学科");
		listView.setAdapter(classPopupAdapter);
		bgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry named "添加学科..." opens CreateCourseActivity instead of becoming the
				// selection; any other entry is shown and selected at once.
				Object object = objs.get(position);
				CourseVO cv = (CourseVO)object;
				if(cv.getCourse_Name().contains("添加学科...")){
					Intent intent = new Intent();
					intent.setClass(EditMyActivity.this, CreateCourseActivity.class);
					startActivityForResult(intent, ADD_COURSE);
				}else{
					tv_subject.setText(((CourseVO)object).getCourse_Name());
					selectCourse = (CourseVO)object;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The popup covers the whole display; focusable plus a background drawable lets an outside
		// touch or the back key dismiss it.
		popupWindow = new PopupWindow(contactView,display.getWidth(), display.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	public void getCourseList(){
		// Loads the selectable courses without a progress dialog; failures are ignored and the
		// previous list stays.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL +"Api_V2/Common/ApiGetCourseList" , new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							try {
								// If the Data array cannot be parsed, courses keeps its previous
								// value and the selection step below works on that.
								courses = gson.fromJson(jsonObject.getJSONArray("Data").toString(),
										new TypeToken<List<CourseVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The last course in the returned list becomes the selection when
							// none is set yet, or after a course was added (it comes last).
							if((selectCourse == null || forResult) && courses.size() > 0){
								selectCourse = courses.get(courses.size()-1);
								forResult = false;
							}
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
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CreateCourseActivity returns 1 with the new course under "crousevo", which has no
		// Course_ID yet. The list reload runs asynchronously and, on success, selects the last
		// course, the one just added, with its ID.
		if(requestCode == ADD_COURSE && resultCode == 1){
			forResult = true;
			getCourseList();
			// The new course is shown at once, before the reload replaces it with the list entry
			// that carries an ID.
			selectCourse = (CourseVO)data.getSerializableExtra("crousevo");
			tv_subject.setText(selectCourse.getCourse_Name());
		} else if (requestCode == PHOTO_REQUEST_GALLERY) {
			// The gallery result is checked only for data, not for resultCode; a cancelled pick
			// normally returns no data.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The camera result is read back from the fixed temp file; if the camera could not
			// write it, only a log line is produced.
			if (hasSdcard()) {
				tempFile = new File(Constant.SD_DATA_PIC, PHOTO_FILE_NAME);
				if(tempFile.exists()){
					crop(Uri.fromFile(tempFile));
				} else {
					Log.i("test", "无法剪裁图片");
				}
			} else {
				Toast.makeText(EditMyActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				if (data != null) {
					// The cropped bitmap is shown on the avatar right away, then the temp photo is
					// deleted.
					bitmap = data.getParcelableExtra("data");
					user_avatar.setImageBitmap(bitmap);
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(data != null && bitmap != null){
					// Saves and uploads whenever the crop returned a bitmap, even if a later step
					// above failed.
					saveBitmap();
				}
			}
		}else if((requestCode==100 || requestCode==101) && resultCode==1){
			LogUtil.showTost("绑定完成");
			getUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unused")
	@Override
	public void onBackPressed() {
		// Reads the five shown texts and compares each with the snapshot from showView, stopping
		// at the first difference.
		this.changeName = et_nickname.getText().toString();
		this.changeGender = tv_gender.getText().toString();
		this.changeSubject = tv_subject.getText().toString();
		this.changeBirthDay = tv_birthday.getText().toString();
		this.changeEmail = et_mail.getText().toString();
		// A null snapshot entry, as when showView has not run yet, is skipped; for example a
		// nickname changed from "A" to "B" sets isChange.
		if(this.firatName!=null && !this.firatName.equals(this.changeName)){
			isChange = true;
		}else if(this.firstGender!=null && !this.firstGender.equals(this.changeGender)){
			isChange = true;
		}else if(this.firstSubject!=null && !this.firstSubject.equals(this.changeSubject)){
			isChange = true;
		}else if(this.firstBirthDay!=null && !this.firstBirthDay.equals(this.changeBirthDay)){
			isChange = true;
		}else if(this.firstEmail!=null && !this.firstEmail.equals(this.changeEmail)){
			isChange = true;
		}else{
			isChange = false;
		}
		
		// Without changes the screen closes at once; otherwise tipSaveEdit asks whether to discard
		// them.
		if(!isChange){
			finish();
		}else{
			tipSaveEdit();
		}
	}
}
