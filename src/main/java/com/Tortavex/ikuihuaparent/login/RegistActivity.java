/*
 * Drives a phone-number account flow in four modes chosen by intent extras: new registration,
 * forgotten-password reset, initial-password change, and binding a QQ or weixin login to an
 * account. Registration and reset walk three panels in order: step1 requests an SMS code for the
 * phone, step2 validates that code, and step3 collects and submits the password. Change and bind
 * modes open directly on step3. Each network call goes through the shared async client and reports
 * its outcome as a numeric message to the handler field, which switches panels or starts the next
 * screen. The phone number and validated code stay in fields between steps, and a one-second
 * handler loop drives the resend-code countdown label.
 */
package com.Tortavex.ikuihuaparent.login;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.AgreementActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BindVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends UMBaseActivity implements View.OnClickListener{
	private static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private RelativeLayout layout_back;
	private LinearLayout layout_agreement;
	private LinearLayout step1, step2, step3;
	private Button btn_step1, btn_step2, btn_step3;
	private TextView send_number_desc, tv_title;
	private ClearEditText phone,  pwd1, pwd2, checkCode;
	private Button resendCode;

	/**
	 * Set by the step1 click, or from pwd1 in bind mode, and reused by resend, validateCode, the
	 * step3 submit and the code-sent label.
	 */
	String phoneNumber;
	String checkCodeStr;
	String password;
	/**
	 * Holds the code passed to validateCode; userRegister and setUserPwd send this field, so they
	 * depend on step2 having run first, while checkCodeStr is only the text read on the step2
	 * click.
	 */
	private String CheckCode;

	/**
	 * Each flag is false unless the launching intent sets it, and none of them changes after
	 * onCreate.
	 */
	private Boolean isForgetPwd = false;
	private Boolean isChangePwd = false;
	private Boolean loginWithBind = false;
	private Boolean loginRegisterBind = false;

	private InputMethodManager inputmanger;
	/**
	 * "qq" or "weixin" selects the QQ_* or WX_* constants in the bind and register-bind paths; any
	 * other value, including null, sends no request there.
	 */
	private String loginWay;
	
	/**
	 * Reads the mode extras before initView, because initView chooses the visible panel, hints and
	 * title from them; a missing boolean extra defaults to false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_sms);
		Intent intentValue = getIntent();
		isForgetPwd = intentValue.getBooleanExtra("IS_FORGET_PWD", false);
		isChangePwd = intentValue.getBooleanExtra("IS_CHANGE_PWD", false);
		loginWithBind = intentValue.getBooleanExtra("LOGIN_WITH_BIND", false);
		loginRegisterBind = intentValue.getBooleanExtra("LOGIN_REGISTER_BIND", false);
		loginWay = intentValue.getStringExtra("login_way");

		initView();
	}

	/**
	 * Hides the soft keyboard against each input's window token, and runs before every click
	 * action so the keyboard does not cover the next panel.
	 */
	private void closeKeyBoard(){
		//关闭软键盘
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(pwd1.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(pwd2.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(checkCode.getWindowToken(), 0);
	}
	
	/**
	 * Binds the views and registers this activity as the click listener for back, agreement,
	 * resend and the three step buttons, then sets up one of four modes. Change and bind modes
	 * show only step3, forget and register start at step1, and only register shows the agreement
	 * link.
	 */
	private void initView(){
		layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		layout_agreement = (LinearLayout)findViewById(R.id.layout_agreement);
		layout_agreement.setOnClickListener(this);
		
		step1 = (LinearLayout)findViewById(R.id.step1);
		step2 = (LinearLayout)findViewById(R.id.step2);
		step3 = (LinearLayout)findViewById(R.id.step3);

		resendCode = (Button)findViewById(R.id.resend_code);
		resendCode.setOnClickListener(this);

		btn_step1 = (Button)findViewById(R.id.btn_step1);
		btn_step1.setOnClickListener(this);
		
		btn_step2 = (Button)findViewById(R.id.btn_step2);
		btn_step2.setOnClickListener(this);
		
		btn_step3 = (Button)findViewById(R.id.btn_step3);
		btn_step3.setOnClickListener(this);
		
		phone = (ClearEditText)findViewById(R.id.phone);
		checkCode = (ClearEditText)findViewById(R.id.check_code);
		pwd1 = (ClearEditText)findViewById(R.id.pass1);
		pwd2 = (ClearEditText)findViewById(R.id.pass2);
		
		send_number_desc = (TextView)findViewById(R.id.send_number_desc);
		tv_title = (TextView)findViewById(R.id.tv_title);

		if(isChangePwd){
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.VISIBLE);
			pwd1.setHint("新密码");
			pwd2.setHint("确认新密码");
			pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tv_title.setText("初始密码重置");
		}else if(loginWithBind){
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.VISIBLE);
			pwd1.setHint("输入手机号码");
			pwd2.setHint("密码");
			pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC);
			pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tv_title.setText("绑定并登陆");
		}else if(isForgetPwd){
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
			pwd1.setHint("输入密码");
			pwd2.setHint("确认密码");
			tv_title.setText("找回密码");
			pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
			pwd1.setHint("输入密码");
			pwd2.setHint("确认密码");
			pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tv_title.setText("注册");
			layout_agreement.setVisibility(View.VISIBLE);
		}
		
	}

	// 定时开始
	int seconds = 59;
	Handler timerHandler = new Handler();
	/**
	 * Each run posts a second runnable to the same handler, which lowers seconds by one but never
	 * below zero, refreshes the label and reschedules through resendTimer, so the loop keeps
	 * ticking every second even at zero. Example: starting at 59, one second later the label reads
	 * 58; when seconds drops from 1 to 0 the label switches to the send-again text.
	 */
	Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			timerHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (seconds>=1) {
						seconds--;
					}
					if (seconds>0) {
						resendCode.setText(seconds+"秒后可重发验证码");
					}else {
						resendCode.setText("再次发送验证码");
					}
					resendTimer();
				}
			});
		}
	};
	
	/**
	 * Removing the pending runnable before posting keeps a single timer chain, so repeated clicks
	 * restart the count instead of making it tick twice per second.
	 */
	private void resendTimer() {
		// 定时执行操作
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 1000);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: //返回键
			// 关闭软键盘
			closeKeyBoard();
			doBack();
			break;

		// The label holds the "秒" character only while counting down, so a press during the
		// countdown, or without network, does nothing. Otherwise the count restarts at 59 and the
		// code is resent to the phoneNumber captured in step1, using the forget endpoint only when
		// isForgetPwd is set.
		case R.id.resend_code: //重新发送
			if (!resendCode.getText().toString().contains("秒") && CommonUtils.validateInternet(this)) {// 在×秒后可重发验证码时不重发
				resendCode.setText("59秒后可重发验证码");
				seconds = 59;
				resendTimer();
				if (isForgetPwd) {
					// 忘记密码
					forgetSendCode(phoneNumber);
				} else {
					// 注册
					registerSendCode(phoneNumber);
				}
			}
			break;
		// The countdown restarts before the phone number is checked, so it also runs when the
		// field is empty or the click is rejected as a fast repeat.
		case R.id.btn_step1://注册第一步申请验证码
			closeKeyBoard();
			resendCode.setText("59秒后可重发验证码");
			seconds = 59;
			resendTimer();
			// Trimming means a field containing only spaces counts as empty.
			phoneNumber = phone.getText().toString().trim();
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				if (CommonUtils.isFastDoubleClick()) {// 禁止重复点击
					LogUtil.showTost("请勿重复点击");
					break;
				}
				if (isForgetPwd) {
					// 忘记密码
					forgetSendCode(phoneNumber);
				} else {
					// 注册
					registerSendCode(phoneNumber);
				}
			} else {
				LogUtil.showTost("请确认您输入的手机号是否为空");
			}
            break;
		case R.id.btn_step2: //注册第二步跳转
			closeKeyBoard();
			// The code is sent untrimmed, exactly as typed, and validateCode keeps it for the
			// final step.
			checkCodeStr = checkCode.getText().toString();//验证码
			if (checkCodeStr != null && !checkCodeStr.isEmpty()) {
				// 检查验证码
				validateCode(phoneNumber, checkCodeStr);
			} else {
				LogUtil.showTost("请确认您输入的验证码是否为空");
			}
			break;
		case R.id.layout_agreement:
			closeKeyBoard();
			Intent intent = new Intent(RegistActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_step3: //注册第三步完成
			closeKeyBoard();
			// Bind mode skips the password rules: it logs in with the phone from pwd1 and the
			// password from pwd2, tagged with open type "1" for qq or "2" for weixin.
			if(loginWithBind){
				phoneNumber = pwd1.getText().toString().trim();
				String pwdStr2 = pwd2.getText().toString();
				if("qq".equals(loginWay)){
					userLogin(phoneNumber, pwdStr2, Constant.J_PUSHUSER_ID, Constant.QQ_OPEN_ID, "1");
				}else if("weixin".equals(loginWay)){
					userLogin(phoneNumber, pwdStr2, Constant.J_PUSHUSER_ID, Constant.WX_OPEN_ID, "2");
				}
				break;
			}
			String pwdStr = pwd1.getText().toString();
			if (pwdStr != null && !pwdStr.isEmpty()) {
				// Only the length is tested, 6 to 16 characters inclusive: "abc12" (5) is
				// rejected, "abcdef" (6) passes, and then both fields must match exactly.
				if (pwdStr.length()>=6&&pwdStr.length()<=16) {
					if (pwdStr.equals(pwd2.getText().toString())) {
						password = pwdStr;
						// This dialog is closed by the handler on success, or by the failure and
						// parse-error paths of the request that follows.
						CommonUtils.showProgressDialog(RegistActivity.this, "请稍候");
						// Forget mode is tested before change and register-bind modes;
						// register-bind and plain registration both call userRegister and differ
						// only in what its success path does.
						if (isForgetPwd) {
							// 忘记密码
							setUserPwd(phoneNumber, password);
						} else if(isChangePwd){
							//初始密码重置
							initUserPwd(password);
						} else if(loginRegisterBind){
							//登录并绑定
							userRegister(phoneNumber, password, Constant.J_PUSHUSER_ID);
						} else {
							// 注册
							userRegister(phoneNumber, password, Constant.J_PUSHUSER_ID);
						}
					} else {
						LogUtil.showTost("请确认您两次输入的密码是否相同");
					}
				}else {
					LogUtil.showTost("密码为6-16位数字或字母");
				}
			} else {
				LogUtil.showTost("密码为6-16位数字或字母");
			}
			break;

		default:
			break;
		}
	}

    /**
     * Sends the credentials and push channel id as a GET to the login API. On success the Data
     * object becomes the shared USER_INFO, and openType "1" or "2" posts message 41 or 51 so the
     * handler links the QQ or weixin account next; any other openType stops after storing the
     * user.
     */
    public void userLogin(String UserName, String Password, String PushChannelId, final String openId, final String openType){
        MyApplication.getInstance().addHearder();
        String url = Constant.BASE_URL+"Api_V2/User/ApiUserLogin";
        RequestParams params = new RequestParams();
        params.put("UserName", UserName);
        params.put("Password", Password);
        params.put("PushChannelId", PushChannelId);

        MyApplication.client.get(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                handler.sendEmptyMessage(3);
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean hasError=jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        handler.sendEmptyMessage(3);
                    } else {
                        JSONObject jo = jsonObject.getJSONObject("Data");
                        List<ClassVO> UserClass = null;
                        List<BindVO> UserBind = null;
                        if(null != jo){
                            Gson gson = new Gson();
                            // Each list is parsed in its own try, so a malformed UserClass or
                            // UserBind array leaves only that list null and the rest of the user
                            // still loads.
                            try {
                                if(jo.has("UserClass"))
                                    UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(), new TypeToken<List<ClassVO>>() {}.getType());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                if(jo.has("UserBind"))
                                    UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(), new TypeToken<List<BindVO>>() {}.getType());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // USER_INFO is built from the whole Data object, then its two lists
                            // are replaced with the separately parsed ones, which are null when
                            // the key is absent or failed to parse.
                            MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
                            MyApplication.USER_INFO.setUserClass(UserClass);
                            MyApplication.USER_INFO.setUserBind(UserBind);
                        }

                        if("1".equalsIgnoreCase(openType)) {
                            handler.sendEmptyMessage(41);
                        }else if("2".equalsIgnoreCase(openType)) {
                            handler.sendEmptyMessage(51);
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
     * Posts the open id, open type, avatar URL and nickname to link a third-party identity. It
     * opens its own progress dialog and on success posts message 31, so the handler routes by the
     * stored user's flags.
     */
    public void addThirdPartyLogin(String OpenId, String OpenType, String AvatarSrc, String NickName) {

        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");

        RequestParams params=new RequestParams();
        params.put("OpenId", OpenId);
        params.put("OpenType", OpenType);
        params.put("URL", AvatarSrc);
        params.put("NickName", NickName);

        MyApplication.client.post(Constant.BASE_URL+"Api_V2/Common/ApiAddThirdPartyLogin",params, new AsyncHttpResponseHandler(){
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
                    boolean hasError=jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        CommonUtils.cancelProgressDialog();
                    } else {
                        handler.sendEmptyMessage(31);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

	//注册
	public void userRegister(String UserName, String Password, String PushChannelId){
		// Registers the phone with the password, the code kept by validateCode and the push
		// channel id. Its success path parses the user exactly as userLogin does, then in
		// register-bind mode continues to the QQ or weixin link via message 41 or 51, and
		// otherwise posts message 0.
		MyApplication.getInstance().addHearder();
		
		String url = Constant.BASE_URL + "Api_V2/User/ApiUserRegister";
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Password", Password);
		params.put("CheckCode", CheckCode);
		params.put("PushChannelId", PushChannelId);
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError=jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<ClassVO> UserClass = null;
						List<BindVO> UserBind = null;
						if(null != jo){
							Gson gson = new Gson();
							try {
								if(jo.has("UserClass"))
									UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(), new TypeToken<List<ClassVO>>() {}.getType());
							}catch (Exception e){
								e.printStackTrace();
							}
							try {
								if(jo.has("UserBind"))
									UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(), new TypeToken<List<BindVO>>() {}.getType());
							}catch (Exception e){
								e.printStackTrace();
							}

							MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
							MyApplication.USER_INFO.setUserClass(UserClass);
							MyApplication.USER_INFO.setUserBind(UserBind);
						}

						if(loginRegisterBind){
							if("qq".equals(loginWay)){
								handler.sendEmptyMessage(41);
							}else if("weixin".equals(loginWay)){
								handler.sendEmptyMessage(51);
							}

						}else {
							handler.sendEmptyMessage(0);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	//初始密码重置
	public void initUserPwd(String Password) {
		// Posts only the new password to the user-update API, with no user name in the params;
		// success posts message 21, which opens BindActivity.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		
		MyApplication.getInstance().addHearder();
		RequestParams params=new RequestParams();
		params.put("Password", Password);
		MyApplication.client.post(Constant.BASE_URL+"Api_V2/User/ApiUpUser", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError=jsonObject.getBoolean("HasError");
					if(hasError){
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					}else{
						handler.sendEmptyMessage(21);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	//重置密码
	public void setUserPwd(String UserName, String Password) {
		// Resets the password for the phone using the kept check code. On success the server's
		// Message is shown as a toast, and message 12 returns to LoginActivity.
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/User/ApiSetUserPwd";
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Password", Password);
		params.put("CheckCode", CheckCode);
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError=jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(12);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Change and bind modes have a single panel, so back closes the activity. Otherwise it moves
	 * back one panel, step3 to step2 and step2 to step1, and leaves only from step1; isShown is
	 * true only when the panel and all its parents are visible.
	 */
	private void doBack() {
		if (isChangePwd || loginWithBind) {
			finish();
		} else {
			if (step1.isShown()) {
				onBackPressed();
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
	}

	
	// 注册：第一步 申请验证码
	public void registerSendCode(String Mobile) {
		// Returns silently when validateInternet fails. On success, or on error code 2001, message
		// 13 moves the flow to step2.
		if (!CommonUtils.validateInternet(this)) {
			return;
		}
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/User/RegisterSendCode";
		RequestParams params = new RequestParams();
		params.put("Mobile", Mobile);
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Zeroing seconds makes the next timer tick show the send-again label, so the user
				// can retry at once instead of waiting out the count.
				seconds = 0;
				LogUtil.showTost("验证码发送失败，请重试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError=jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
						// A response with HasError but no ErrorCode throws here, and the catch
						// only closes the dialog.
						if(jsonObject.getInt("ErrorCode")==2001)
						handler.sendEmptyMessage(13);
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

	/**
	 * 忘记密码：第一步申请验证码
	 * @param Mobile
	 */
	public void forgetSendCode(String Mobile) {
		// Works the same way as registerSendCode but calls the forget endpoint, and any HasError
		// response keeps the user on step1.
		if (!CommonUtils.validateInternet(this)) {
			return;
		}
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/User/ForgetSendCode";
		RequestParams params = new RequestParams();
		params.put("Mobile", Mobile);
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				seconds = 0;
				LogUtil.showTost("验证码发送失败，请重试");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError=jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						handler.sendEmptyMessage(13);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//验证短信验证码
	public void validateCode(String Mobile,String CheckCode) {
		// The code is stored before the request is sent; on success, message 11 shows step3 and
		// retitles the screen.
		if (!CommonUtils.validateInternet(this))
			return;

		this.CheckCode=CheckCode;
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		
		String url = Constant.BASE_URL + "Api_V2/SMS/ValidateCode";
		RequestParams params = new RequestParams();
		params.put("Mobile", Mobile);
		params.put("CheckCode", CheckCode);
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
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
					boolean hasError=jsonObject.getBoolean("HasError");

					if (hasError) {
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
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Only the default framework state is saved; the mode flags come back from the intent in
	 * onCreate, while phoneNumber and CheckCode live only in fields.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Removes the pending tick so the countdown stops rescheduling itself after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			timerHandler.removeCallbacks(timerRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity, and every
	 * result code from the request callbacks is handled there, where views can be changed. The
	 * codes are 0 after registration, 11 code valid, 12 password reset, 13 code sent, 21 initial
	 * password changed, 31 third-party link done, and 41 and 51 to link QQ or weixin; any other
	 * code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				// In change-password mode this opens BindActivity directly; otherwise it moves on
				// only when the response filled USER_INFO, and stays here if it did not.
				if(isChangePwd){
					Intent intent_change = new Intent();
					intent_change.setClass(RegistActivity.this, BindActivity.class);
					RegistActivity.this.startActivity(intent_change);
					RegistActivity.this.finish();
				}else if(loginRegisterBind){
					if(MyApplication.USER_INFO!=null){
						Intent intent_change = new Intent();
						intent_change.setClass(RegistActivity.this, RoleActivity.class);
						intent_change.putExtra("FROME", "regist");
						RegistActivity.this.startActivity(intent_change);
						RegistActivity.this.finish();
					}
				} else {
					if(MyApplication.USER_INFO!=null){
						Intent intent = new Intent();
						intent.setClass(RegistActivity.this, BindActivity.class);
						RegistActivity.this.startActivity(intent);
						RegistActivity.this.finish();
					}
				}
				break;
			case 11:
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.GONE);
				step3.setVisibility(View.VISIBLE);
				tv_title.setText("输入密码");
				CommonUtils.cancelProgressDialog();
				break;
			case 12:
				CommonUtils.cancelProgressDialog();
				Intent intent_change_pwd = new Intent();
				intent_change_pwd.setClass(RegistActivity.this, LoginActivity.class);
				RegistActivity.this.startActivity(intent_change_pwd);
				RegistActivity.this.finish();
				break;
			// Moves to step2 and shows the number the code went to; no dialog is cancelled here
			// because the send requests do not open one.
			case 13:
				LogUtil.showTost("验证码已发送");
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
				step3.setVisibility(View.GONE);
				send_number_desc.setText("我们已将验证码发送至手机\n"+phoneNumber);
				break;
			case 21: //初始密码重置成功后，进入绑定页面
				CommonUtils.cancelProgressDialog();
				Intent intent_init = new Intent();
				intent_init.setClass(RegistActivity.this, BindActivity.class);
				RegistActivity.this.startActivity(intent_init);
				RegistActivity.this.finish();
				break;
			// IsChangePwd "1" reopens this activity in change-password mode. "0" goes to
			// RoleActivity when UserType is "0" or IsInitialize is "1", and to MainActivity
			// otherwise. This activity is not finished, and any other IsChangePwd value leaves the
			// user here.
			case 31:
				//第三方登录关联成功后
				if(null != MyApplication.USER_INFO){
					if ("1".equals(MyApplication.USER_INFO.getIsChangePwd())) {//初始密码未重置
						Intent intent_change = new Intent(RegistActivity.this, RegistActivity.class);
						intent_change.putExtra("IS_CHANGE_PWD", true);
						RegistActivity.this.startActivity(intent_change);
					} else if ("0".equals(MyApplication.USER_INFO.getIsChangePwd())) {//初始密码已重置

						if ("0".equals(MyApplication.USER_INFO.getUserType())) {//用户类别
							Intent intent_change = new Intent(RegistActivity.this, RoleActivity.class);
							intent_change.putExtra("FROME", "regist");
							RegistActivity.this.startActivity(intent_change);
						} else if ("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())) {//1=未初始化
							Intent intent_change = new Intent(RegistActivity.this, RoleActivity.class);
							intent_change.putExtra("FROME", "regist");
							RegistActivity.this.startActivity(intent_change);
						} else {
							Intent i01 = new Intent(RegistActivity.this, MainActivity.class);
							RegistActivity.this.startActivity(i01);
						}
					}
				}
				CommonUtils.cancelProgressDialog();
				break;
			// These cases choose the QQ or weixin constants for the open id, avatar and nickname
			// passed to addThirdPartyLogin.
			case 41:
				addThirdPartyLogin(Constant.QQ_OPEN_ID, "1", Constant.QQ_AVATAR_SRC, Constant.QQ_NICK_NAME);
				break;
			case 51:
				addThirdPartyLogin(Constant.WX_OPEN_ID, "2", Constant.WX_AVATAR_SRC, Constant.WX_NICK_NAME);
				break;
			default:
				break;
			}
		}
	};
	
}
