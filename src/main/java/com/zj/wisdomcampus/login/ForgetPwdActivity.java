/*
 * Runs a two-step password reset: the first panel takes a phone number and an SMS code, and the
 * second takes the new password twice. Tapping the resend button requests a code through
 * registerSendCode and starts a one-second countdown on the button label. btn_step1 calls
 * validateCode; on success it posts message 11 to `handler`, which swaps the first panel for the
 * second. btn_step2 checks the two passwords and calls userReset, whose success posts message 0 to
 * finish the screen. Picking a school replaces the static Constant.BASE_URL, so every later
 * request goes to that school's server.
 */
package com.zj.wisdomcampus.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AgreementActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class ForgetPwdActivity extends UMBaseActivity implements OnClickListener {

	private RelativeLayout layout_back;
	/** 请重置密码界面 - 输入手机号和验证码界面 */
	private LinearLayout step1;
	/** 请重置密码界面 - 输入新密码界面 */
	private LinearLayout step2;
	/** 发送验证码 */
	private Button resendCode;
	/** 第一步确定 */
	private Button btn_step1;
	/** 第二步确定 */
	private Button btn_step2;
	/** 手机号码输入框 */
	private ClearEditText phone;
	/** 验证码输入框 */
	private ClearEditText checkCode;
	/** 新密码输入框 */
	private ClearEditText pwd1;
	/** 确认密码输入框 */
	private ClearEditText pwd2;
	/** 标题 - 忘记密码 */
	private TextView tv_title;

	/** 键盘输入控制类 */
	private InputMethodManager inputmanger;

	// 手机号码
	String phoneNumber;
	// 验证码
	String checkCodeStr;
	/**
	 * Set only after both step-two checks pass, just before userReset is called.
	 */
	String password;

	/** 选择学校 */
	private TextView choice_school;

	/**
	 * The school name, id and city start from the launching Intent and are replaced by the school
	 * picker's result; lastUrl is only ever set from that result.
	 */
	private String lastSchoolname;
	private String lastSchoolid;
	private String lastUrl;
	private String lastCity;

	/**
	 * Points at this activity; it is used as the Context for the picker Intent and by `handler` to
	 * finish the screen.
	 */
	public ForgetPwdActivity forgetContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forget);
		forgetContext = this;
		// 获取上次选中的学校信息
		Intent i = getIntent();
		lastSchoolname = i.getStringExtra("LastSchoolname");
		lastSchoolid = i.getStringExtra("LastSchoolid");
		lastCity = i.getStringExtra("LastCity");
		// Must run after the extras are read, because initView shows lastSchoolname on the school
		// label.
		initView();

	}

	/**
	 * 关闭软件盘
	 */
	private void closeKeyBoard() {
		// Needs initView to have run first, since it reads the window token of each of the four
		// input fields.
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(pwd1.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(pwd2.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(checkCode.getWindowToken(), 0);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		// 返回键
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		// 步骤布局
		step1 = (LinearLayout) findViewById(R.id.step1);
		step2 = (LinearLayout) findViewById(R.id.step2);

		// 发送验证码
		resendCode = (Button) findViewById(R.id.resend_code);
		resendCode.setOnClickListener(this);

		// 第一步确定
		btn_step1 = (Button) findViewById(R.id.btn_step1);
		btn_step1.setOnClickListener(this);

		// 第二步确定
		btn_step2 = (Button) findViewById(R.id.btn_step2);
		btn_step2.setOnClickListener(this);

		// 手机号
		phone = (ClearEditText) findViewById(R.id.phone);
		// 验证码
		checkCode = (ClearEditText) findViewById(R.id.check_code);
		// 密码1
		pwd1 = (ClearEditText) findViewById(R.id.pass1);
		// 密码2
		pwd2 = (ClearEditText) findViewById(R.id.pass2);

		// 选择学校
		choice_school = (TextView) findViewById(R.id.choice_school);
		// 根据上次登录显示上次使用的学校
		if (!"".equals(lastSchoolname)) {
			// When the name is empty, the label keeps the text set by the layout.
			choice_school.setText(lastSchoolname);
		}
		choice_school.setOnClickListener(this);
		findViewById(R.id.layout_agreement).setOnClickListener(this);

		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);

		// 默认密码界面不显示
		step1.setVisibility(View.VISIBLE);
		// Exactly one panel is visible at a time; doBack and `handler` decide what to do from
		// which panel is shown.
		step2.setVisibility(View.GONE);

		// 设置密码框提示语
		pwd1.setHint("输入密码");
		pwd2.setHint("确认密码");

		
		//将密码框改为密文显示
		pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		// 默认标签文字
		tv_title.setText("忘记密码");
	}

	/**
	 * Countdown shared by the resend click (set to 59), each timer tick (minus one, never below 0)
	 * and a failed send (set to 0).
	 */
	int seconds = 59;// 重新发送秒

	/**
	 * 重新发送验证码 计时
	 */
	private void resendTimer() {
		// Removing any pending tick first keeps repeated calls from stacking, so only one tick is
		// queued per second.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 1000);
	}

	Handler timerHandler = new Handler();
	/**
	 * Each tick lowers seconds and reschedules itself, so it keeps firing after reaching 0 until
	 * onDestroy removes it. Starting from 59, tick one shows "58秒后可重新获取", tick 58 shows "1秒…", and
	 * tick 59 reaches 0 and shows "重新获取验证码".
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			timerHandler.post(new Runnable() {
				public void run() {
					if (seconds >= 1) {
						seconds--;
					}
					if (seconds > 0) {
						resendCode.setText(seconds + "秒后可重新获取");
					} else {
						resendCode.setText("重新获取验证码");
					}
					resendTimer();
				}
			});

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回键
			// 关闭键盘
			closeKeyBoard();
			doBack();
			break;

		case R.id.choice_school:// 选择学校
			Intent intent = new Intent(forgetContext, ChoiceSchoolActivity.class);
			// Passes the stored school name, city and id as extras; request code 100 is the one
			// onActivityResult checks.
			if (!"".equals(choice_school.getText()) && !"".equals(choice_school.getTag())) {
				intent.putExtra("name", lastSchoolname);
				intent.putExtra("city", lastCity);
				intent.putExtra("id", lastSchoolid);
			}
			startActivityForResult(intent, 100);
			break;

		case R.id.resend_code:// 发送验证码
			// 取到手机号码
			phoneNumber = phone.getText().toString().trim();
			// 发送验证码
			if (phoneNumber != null && !phoneNumber.isEmpty() && !"".equals(phoneNumber)) {
				// A label containing "秒" means a countdown is running, so taps are ignored until
				// it ends. The first label set here contains the same character, so the guard
				// holds from the very first second. The timer starts before the request is sent.
				if (!resendCode.getText().toString().contains("秒") && CommonUtils.validateInternet(this)) {
					resendCode.setText("59秒后可重发验证码");
					seconds = 59;
					resendTimer();
					// 请求发送验证码
					registerSendCode(phoneNumber);
				}
			} else {
				LogUtil.showTost("请输入手机号");
			}
			break;
		case R.id.btn_step1:// 确定 1

			// 关闭键盘
			closeKeyBoard();
			// 取到手机号码和验证码
			phoneNumber = phone.getText().toString().trim();
			// Unlike the phone number, the code is not trimmed before it is checked and sent.
			checkCodeStr = checkCode.getText().toString();
			// 判断验证码
			if (checkCodeStr == null || checkCodeStr.isEmpty()) {
				LogUtil.showTost("请确认您输入的验证码是否为空");
				return;
			}
			// 提交验证方法
			validateCode(phoneNumber, checkCodeStr);
			break;

		case R.id.btn_step2:// 确定 2
			// 关闭键盘
			closeKeyBoard();
			String pwdStr = pwd1.getText().toString();
			// 验证判定
			if (pwdStr == null || pwdStr.isEmpty() || pwdStr.length() < 6 || pwdStr.length() > 16) {
				LogUtil.showTost("密码为6-16位数字或字母");
				return;
			}
			// Exact comparison with the confirm field, with no trimming on either side.
			if (!pwdStr.equals(pwd2.getText().toString())) {
				LogUtil.showTost("请确认您两次输入的密码是否相同");
				return;
			}
			// phoneNumber still holds the value read when btn_step1 was tapped; the phone field is
			// not read again here.
			password = pwdStr;
			// 提交修改密码
			userReset(phoneNumber, password);

			break;
		case R.id.layout_agreement:// 查看服务协议
			
			closeKeyBoard();
			//查看系统服务协议
			Intent intent_fuwu = new Intent(this, AgreementActivity.class);
			startActivity(intent_fuwu);

			break;
		}
	}

	// 忘记密码 请求
	public void userReset(String UserName, String Password) {
		// Every request in this class adds the shared client's headers first. The progress dialog
		// opened here is closed on failure, on success, or again in `handler`.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "APi_V2/User/ResetPassWord?mobile=" + Uri.encode(UserName) + "&Password=" + Uri.encode(Password);
		// Uri.encode already escapes spaces in the parameters, so this only changes spaces that
		// come from BASE_URL.
		url = url.replaceAll(" ", "%20");
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
					// The server reports errors with a HasError flag. If it is true, its Message
					// is shown as a toast; if it is false, message 0 closes the screen. A body
					// that cannot be parsed leaves the outcome unknown, so a retry hint is shown.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
					LogUtil.showTost("密码重置结果未知，请稍后重试");
				}
			}
		});
	}

	/**
	 * 返回键的操作
	 */
	private void doBack() {

		// From the first panel the screen closes. From the second, the user returns to the first
		// panel and must validate the code again to come back.
		if (step1.isShown()) {
			finish();
		} else if (step2.isShown()) {
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {

		// 返回键操作
		doBack();
	}

	/****************** 以下为和服务器端交互 *****************/

	// 发送验证码
	public void registerSendCode(String Mobile) {
		if (CommonUtils.validateInternet(this)) {
			MyApplication.getInstance().addHearder();
			String url = Constant.BASE_URL + "APi_V2/User/SendVerifyCode?mobile=" + Uri.encode(Mobile);
			url = url.replaceAll(" ", "%20");
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Setting 0 makes the next tick restore "重新获取验证码", which lets the user retry
					// right away.
					seconds = 0;
					LogUtil.showTost("验证码发送失败，请重试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
							// With ErrorCode 2001, the server message is shown and "验证码已发送" is
							// still reported afterwards.
							if (jsonObject.getInt("ErrorCode") == 2001) {
								handler.sendEmptyMessage(13);
							}
						} else {
							handler.sendEmptyMessage(13);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}

			});
		}
	}

	// 验证输入的手机号和验证码是否匹配
	public void validateCode(String Mobile, String CheckCode) {
		if (CommonUtils.validateInternet(this)) {
			// Keeps the submitted code in the CheckCode field, which is separate from
			// checkCodeStr.
			this.CheckCode = CheckCode;
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			// Both values are URL-encoded, and isLost is always sent as 0 from here.
			String url = Constant.BASE_URL + "APi_V2/User/ValidateVerifyCode?mobile=" + Uri.encode(Mobile) + "&strCode=" + Uri.encode(CheckCode) + "&isLost=0";
			url = url.replaceAll(" ", "%20");
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
							LogUtil.showTost(jsonObject.getString("Message"));
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}
	}

	/** 与服务器的交互 */
	private Handler handler = new Handler() {
		// Built with the no-argument Handler on the main thread, so network callbacks can post
		// codes here and have the UI changed on that thread: 0 means reset done, 11 means code
		// valid, 12 means go to login and 13 means code sent.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 密码重置
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost("密码重置成功");
				forgetContext.finish();

				break;
			case 11:// 验证码验证成功
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
				// The title changes for step two.
				tv_title.setText("输入密码");
				CommonUtils.cancelProgressDialog();
				break;
			case 12:// 返回登录界面
				CommonUtils.cancelProgressDialog();
				Intent i = new Intent();
				i.setClass(ForgetPwdActivity.this, LoginActivity.class);
				startActivity(i);
				ForgetPwdActivity.this.finish();
				break;
			case 13:// 验证码已发送
				LogUtil.showTost("验证码已发送");
				break;
			default:
				break;
			}
		}
	};

	private String CheckCode;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the self-rescheduling timer so it does not go on updating resendCode after the
			// activity is destroyed.
			timerHandler.removeCallbacks(timerRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request code leaves the stored school unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Log.i("test", "url:" + data.getStringExtra("url"));
			// 接收从其他activity传递过来的值
			lastSchoolname = data.getStringExtra("name");
			lastSchoolid = data.getStringExtra("id");
			lastUrl = data.getStringExtra("url");
			lastCity = data.getStringExtra("city");
			choice_school.setText(lastSchoolname);
			// BASE_URL is a static field, so any code that reads it after this point, including
			// every request in this class, uses the chosen school's URL.
			Constant.BASE_URL = lastUrl;
			// 发送广播
			data.setAction("CHANGE_SCHOOL");
			sendBroadcast(data);
		}
	}
}
