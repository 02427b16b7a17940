/*
 * Runs a phone-binding screen where the user requests an SMS verification code and then submits it
 * to the server. Identity values from the launching intent (user ID, user type, school name,
 * password) go into the request query strings. A countdown keeps the resend button disabled after
 * each request, driven by the shared seconds field, a self-rescheduling runnable and the
 * send-failure callback. Network callbacks report back by sending what-codes 13 (code sent) and 0
 * (validated) to an inner Handler. On code 0 the handler opens one of two main screens, chosen by
 * user type, and finishes this activity.
 */
package com.zj.wisdomcampus.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AgreementActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegistBindActivity extends UMBaseActivity implements View.OnClickListener {
	/**
	 * Set to this instance in onCreate so the inner handler can start activities and finish the
	 * screen through it.
	 */
	public RegistBindActivity registContext;
	private LinearLayout step1;
	private LinearLayout step2;
	private LinearLayout step3;
	private Button btn_step1;
	private Button btn_step2;
	private Button btn_step3;
	private Button resendCode;
	private TextView send_number_desc;
	private RelativeLayout layout_back;

	private ClearEditText phone;
	private ClearEditText checkCode;
	private ClearEditText pwd1;
	private ClearEditText pwd2;
	private TextView tv_title;

	/**
	 * Remaining countdown seconds, shared by the resend click (resets to 59), the timer tick
	 * (decrements) and the send-failure callback (forces 0).
	 */
	int seconds = 59;
	Handler timerHandler = new Handler();
	private InputMethodManager inputmanger;
	String phoneNumber;
	String password;
	String checkCodeStr;

	/**
	 * Filled from the launching intent's extras and later placed in request URLs; a missing extra
	 * stays null and is sent as the text "null".
	 */
	private String DPMAUserID;
	private String DPMAUserType;
	private String lastSchoolname;
	private String Password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_bind);
		registContext = this;
		// Extras must be read before initView and before any request, because both request methods
		// build their URLs from these fields.
		Intent i = getIntent();
		DPMAUserID = i.getStringExtra("DPMAUserID");
		DPMAUserType = i.getStringExtra("DPMAUserType");
		lastSchoolname = i.getStringExtra("LastSchoolname");
		Password = i.getStringExtra("Password");
		initView();
	}

	/**
	 * Hides the soft keyboard for whichever of the four fields holds focus; each click branch
	 * calls it before acting.
	 */
	private void closeKeyBoard() {
		// 隐藏键盘
		inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(pwd1.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(pwd2.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(checkCode.getWindowToken(), 0);
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		step1 = (LinearLayout) findViewById(R.id.step1);
		step2 = (LinearLayout) findViewById(R.id.step2);
		step3 = (LinearLayout) findViewById(R.id.step3);
		resendCode = (Button) findViewById(R.id.resend_code);
		resendCode.setOnClickListener(this);
		btn_step1 = (Button) findViewById(R.id.btn_step1);
		btn_step1.setOnClickListener(this);
		btn_step2 = (Button) findViewById(R.id.btn_step2);
		btn_step2.setOnClickListener(this);
		phone = (ClearEditText) findViewById(R.id.phone);
		checkCode = (ClearEditText) findViewById(R.id.check_code);
		pwd1 = (ClearEditText) findViewById(R.id.pass1);
		pwd2 = (ClearEditText) findViewById(R.id.pass2);
		send_number_desc = (TextView) findViewById(R.id.send_number_desc);
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.layout_agreement).setOnClickListener(this);
		// Only step1 starts visible, which makes doBack finish the activity on the first back
		// press unless another step has been shown.
		step1.setVisibility(View.VISIBLE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		pwd1.setHint("输入密码");
		pwd2.setHint("确认密码");
		pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tv_title.setText("绑定手机号");
	}

	/**
	 * Removing pending callbacks first keeps ticks from stacking, so repeated resend clicks still
	 * give one tick per second.
	 */
	private void resendTimer() {
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 1000);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			closeKeyBoard();
			doBack();
		} else if (v.getId() == R.id.resend_code) {
			closeKeyBoard();
			// The phone number is read and checked before the countdown starts, so an empty field
			// neither disables the button nor sends a request.
			phoneNumber = phone.getText().toString().trim();
			if (phoneNumber == null || phoneNumber.isEmpty()) {
				LogUtil.showTost("请确认您输入的手机号是否为空");
				return;
			}
			if (CommonUtils.isFastDoubleClick()) {
				LogUtil.showTost("请勿重复点击");
				return;
			}
			if (!CommonUtils.validateInternet(this)) {
				return;
			}
			// Starting at 59 gives a first tick after about one second that shows 58; the button
			// is re-enabled on the tick that takes seconds from 1 to 0.
			resendCode.setText("59秒后可重发验证码");
			resendCode.setEnabled(false);
			seconds = 59;
			resendTimer();

			// 发送验证码（获取验证码）
			registerSendCode(phoneNumber);
		} else if (v.getId() == R.id.btn_step1) {
			closeKeyBoard();
			// The phone number is read again here because the user may have edited it after
			// requesting the code; the push channel sent with it is Constant.J_PUSHUSER_ID.
			phoneNumber = phone.getText().toString().trim();
			checkCodeStr = checkCode.getText().toString();
			if (checkCodeStr == null || checkCodeStr.isEmpty()) {
				LogUtil.showTost("请确认您输入的验证码是否为空");
			} else {
				validateCode(phoneNumber, checkCodeStr, Constant.J_PUSHUSER_ID);
			}
		} else if (v.getId() == R.id.btn_step2) {
			closeKeyBoard();
		} else if (v.getId() == R.id.layout_agreement) {
			closeKeyBoard();
			startActivity(new Intent(RegistBindActivity.this, AgreementActivity.class));
		} else if (v.getId() == R.id.btn_step3) {
			closeKeyBoard();
		}
	}

	/**
	 * isShown also checks ancestor visibility, and the steps are tested in order, so exactly one
	 * branch runs for the visible step.
	 */
	private void doBack() {
		if (step1.isShown()) {
			finish();
		} else if (step2.isShown()) {
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
		} else if (step3.isShown()) {
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			step3.setVisibility(View.GONE);
		}
	}

	/**
	 * Each tick posts its work to the same handler and then calls resendTimer, so the chain keeps
	 * repeating once per second until onDestroy removes it.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			timerHandler.post(new Runnable() {
				public void run() {
					// 倒计时
					if (seconds >= 1) {
						seconds--;
					}
					if (seconds > 0) {
						resendCode.setText(seconds + "秒后可重发验证码");
					} else {
						resendCode.setText("再次发送验证码");
						resendCode.setEnabled(true);
					}
					resendTimer();
				}
			});
		}
	};

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 发送手机号验证码
	 */
	public void registerSendCode(final String Mobile) {
		// The request is skipped with no message when there is no connection; the caller has
		// already started the countdown by then.
		if (CommonUtils.validateInternet(this)) {
			MyApplication.getInstance().addHearder();
			// Both parameters pass through encodeParam; the space replacement afterwards can only
			// affect the base URL, because encoded values contain no spaces.
			String url = Constant.BASE_URL + "api/Authority/SendVerifyCode?mobile=" + encodeParam(Mobile) + "&dpmaUserType=" + encodeParam(DPMAUserType);
			url = url.replaceAll(" ", "%20");
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Zeroing the counter makes the next timer tick re-enable the resend button,
					// so a failed send does not lock the user out for the full minute.
					seconds = 0;
					LogUtil.showTost("验证码发送失败，请重试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A missing HasError field or a body that is not JSON throws and is
						// handled in the catch below. An error response shows the server Message,
						// and when ErrorCode equals 2001 it also shows the code-sent toast.
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
							int ErrorCode = jsonObject.getInt("ErrorCode");
							if (ErrorCode == 2001) {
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

	/**
	 * 校验手机号验证码
	 */
	public void validateCode(final String Mobile, final String CheckCode, final String PushChannelId) {
		if (CommonUtils.validateInternet(this)) {
			MyApplication.getInstance().addHearder();
			// The dialog opened here is closed on failure, on success and again in the catch, so
			// every path that returns closes it.
			CommonUtils.showProgressDialog(this, "");
			String url = Constant.BASE_URL + "api/Authority/ValidateVerifyCodeAuto?mobile=" + encodeParam(Mobile) + "&strCode=" + encodeParam(CheckCode)+"&strPwd="+encodeParam(Password)+"&dpmaUserID=" + encodeParam(DPMAUserID) + "&dpmaUserType=" + encodeParam(DPMAUserType)
			 + "&PushUserId=" + "0" + "&PushChannelId=" + encodeParam(PushChannelId);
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
						boolean error = jsonObject.getBoolean("HasError");
						if (error) {
							LogUtil.showTost(jsonObject.getString("Message"));
						} else {
							// getJSONObject throws when Data is missing or not an object, so that
							// case goes to the catch and no navigation message is sent.
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
								// The user type from the intent overrides whatever the server
								// returned, and the handler later uses that same value to choose
								// the main screen.
								MyApplication.USER_INFO.setUserType(DPMAUserType);
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}
	}

	/**
	 * String.valueOf turns null into "null". URLEncoder uses form encoding, so spaces become "+";
	 * replacing them gives percent encoding, e.g. "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc",
	 * and the literal plus is unaffected because it was already %2B.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Created on the main thread with the activity, so the network callbacks' messages are handled
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:

				CommonUtils.cancelProgressDialog();
				break;
			case 13:
				LogUtil.showTost("验证码已发送");
				break;
			case 0:
				CommonUtils.cancelProgressDialog();
				// A user type of "1" opens the imported MainActivity with the school name as an
				// extra. Any other value, including null, opens the MainActivity in the other
				// package without extras.
				if ("1".equals(DPMAUserType)) {
					Intent mainIntent = new Intent(registContext, MainActivity.class);
					mainIntent.putExtra("schoolName", lastSchoolname);
					registContext.startActivity(mainIntent);
				} else {
					Intent mainIntent2 = new Intent(registContext, com.Tortavex.ikuihuaparent.MainActivity.class);
					registContext.startActivity(mainIntent2);
				}

				// Finishing removes this screen from the back stack, so back from the main screen
				// does not return to binding.
				registContext.finish();
				break;
			case 12:
				CommonUtils.cancelProgressDialog();
				Intent i = new Intent();
				i.setClass(RegistBindActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放时停止所有的handler计时器
		try {
			// Stops the self-rescheduling tick chain; without this it would keep posting and
			// updating the button after the activity is destroyed.
			timerHandler.removeCallbacks(timerRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
