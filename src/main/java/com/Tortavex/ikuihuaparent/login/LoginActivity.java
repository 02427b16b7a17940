/*
 * Runs the login screen, which offers a username/password login and QQ or WeChat login through the
 * Umeng social SDK, and then sends the user to the next screen. A manual login calls userLogin,
 * which sends an HTTP GET. A third-party login runs umengLogin, then getUmengUserInfo, then
 * handler message 55 or 44, then getThirdPartyLoginInfo, which ends with message 551, 441, 66 or
 * 77. Each path stores the parsed user in MyApplication.USER_INFO and posts a code to the static
 * handler, which chooses the next activity. The static handler and static methods reach the
 * activity only through loginContext, so onCreate must run before any of them.
 */
package com.Tortavex.ikuihuaparent.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.ParentBaseInfoActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherBaseInfoActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BindVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMSecondBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends UMSecondBaseActivity implements View.OnClickListener {

	/**
	 * One shared controller used both by umengLogin to start authorization and by onActivityResult
	 * to hand the SSO result back, so both reach the same SDK configuration.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	/**
	 * Holds only the LastUserName key here; it is written after a successful manual login and read
	 * back on the next launch.
	 */
	private SharedPreferences preference = null;

	private Button btn_login;
	private Button btn_register;
	private ClearEditText et_username;
	private ClearEditText et_passwor;
	private TextView forget_pwd;
	/**
	 * Empty string when nobody has logged in yet, so the username field starts blank.
	 */
	private String lastUsername;
	private TextView qqLogin, weixinLogin;
	private ScrollView scrollView;

	/**
	 * Set in onCreate and used by the static handler and static methods to start activities, show
	 * toasts and call finish; it points at the most recently created instance.
	 */
	public static LoginActivity loginContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so that any static callback that arrives later already has a context.
		loginContext = this;
		setContentView(R.layout.activity_login);
		this.preference = this.getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
		// Must be read before initView, because initView copies this field into the username box.
		this.lastUsername = this.preference.getString("LastUserName", "");
		initView();
		setView();
		// The platforms are registered at creation so they already exist when the user taps the QQ
		// or WeChat button.
		addWXPlatform();
		addQZoneQQPlatform();
	}

	// 添加微信平台
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this, appId, appSecret);
		// 是否提示用户刷新用户
		wxHandler.setRefreshTokenAvailable(false);
		// A second handler with the same id and secret and setToCircle(true) registers the moments
		// variant beside the plain chat handler.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(LoginActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	// 添加QQ平台
	private void addQZoneQQPlatform() {
		// The QQ and QZone handlers below share this id and key.
		String appId = "YOUR_QQ_APP_ID", appKey = "YOUR_QQ_APP_KEY";
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(LoginActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	@Override
	protected void onStart() {
		// These checks run on every onStart, so they also repeat when the user returns from
		// settings or another screen.
		super.onStart();
		// 检查SD卡
		CommonUtils.checkSDCard(LoginActivity.this);
		// 验证网络状态
		CommonUtils.validateInternet(LoginActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run after setContentView; it also attaches the click listener for the two third-party
	 * buttons, and setView attaches the rest.
	 */
	private void initView() {
		qqLogin = (TextView) findViewById(R.id.qq_login);
		qqLogin.setOnClickListener(this);
		weixinLogin = (TextView) findViewById(R.id.weixin_login);
		weixinLogin.setOnClickListener(this);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		et_username.setText(lastUsername);
		et_passwor = (ClearEditText) findViewById(R.id.et_passwor);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);

	}

	/**
	 * Touching either field, or the password field gaining or losing focus, schedules the delayed
	 * scroll in changeScrollView. The touch listeners return false, so the edit texts still handle
	 * the touch themselves.
	 */
	private void setView() {
		btn_login.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		et_username.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});

		et_passwor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		et_passwor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changeScrollView();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 登录
			// The trimmed check rejects input made only of whitespace, for example "   ". The
			// untrimmed text is what gets sent, so a name like " abc " goes to the server with its
			// spaces.
			if (et_username.getText().toString().trim().isEmpty() || et_username.getText().toString().isEmpty()) {
				LogUtil.showTost("请确认您输入的手机号是否为空");
			} else if (et_passwor.getText().toString().trim().isEmpty() || et_passwor.getText().toString().isEmpty()) {
				LogUtil.showTost("请确认您输入的密码是否为空");
			} else {
				// The request is sent only if the network check passes; otherwise the wireless
				// settings screen is opened and nothing is sent.
				if (CommonUtils.validateInternet(loginContext)) {
					userLogin(et_username.getText().toString(), et_passwor.getText().toString(), Constant.J_PUSHUSER_ID);
				} else {
					CommonUtils.openWirelessSet(loginContext);
				}
			}
			break;
		case R.id.btn_register:// 注册
			Intent intent_regist = new Intent(this, RegistActivity.class);
			startActivity(intent_regist);
			break;
		case R.id.forget_pwd: // 忘记密码
			// The forgot-password screen is the registration activity started with the
			// IS_FORGET_PWD flag.
			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("IS_FORGET_PWD", true);
			startActivity(intent);
			break;
		case R.id.qq_login: // QQ第三方登录
			// The int argument comes back later as the handler message code: 55 leads to the QQ
			// lookup (OpenType "1") and 44 to the WeChat lookup (OpenType "2").
			umengLogin(SHARE_MEDIA.QQ, 55, this);
			break;
		case R.id.weixin_login: // 微信第三方登录
			umengLogin(SHARE_MEDIA.WEIXIN, 44, this);
			break;
		default:
			break;
		}

	}

	/**
	 * Adds the client header and shows the progress dialog. The credentials and push channel are
	 * sent as query parameters. The async response is then turned into handler message 0 (success)
	 * or 3 (failure, which only dismisses the dialog).
	 */
	public void userLogin(final String UserName, final String Password, String PushChannelId) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(LoginActivity.this, "");
		String uName = "";
		String pWord = "";
		try {
			// Encoding keeps reserved characters from breaking the query: "a b&c" becomes
			// "a+b%26c". If encoding throws, both values stay empty strings and the request is
			// still sent.
			uName = URLEncoder.encode(UserName, "utf8");
			pWord = URLEncoder.encode(Password, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Constant.BASE_URL + "Api_V2/User/ApiUserLogin?UserName=" + uName + "&Password=" + pWord
				+ "&PushChannelId=" + PushChannelId;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			// Either way, message 3 dismisses the dialog. A failure text equal to "TimeOut" in any
			// letter case gets the timeout toast; any other failure gets the generic one.
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Log.e("test", "login-onFailure:" + arg1);
				handler.sendEmptyMessage(3);
				if ("TimeOut".equalsIgnoreCase(arg1)) {
					LogUtil.showTost("连接超时");
				} else {
					LogUtil.showTost("登录失败");
				}
			};

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("test", "手动登录" + arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// A true HasError shows the server's Message text and ends with message 3.
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(3);
					} else {
						// getJSONObject throws when Data is missing or not an object, so that case
						// goes to the outer catch and sends message 3.
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<ClassVO> UserClass = null;
						List<BindVO> UserBind = null;
						if (jo != null) {
							Gson gson = new Gson();
							if (jo.has("UserClass")) {
								// Each list has its own try, so a malformed UserClass or UserBind
								// array leaves that list null and the login still succeeds.
								try {
									UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(),
											new TypeToken<List<ClassVO>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (jo.has("UserBind")) {
								try {
									UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(),
											new TypeToken<List<BindVO>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The name is saved only after a successful response, so the next
							// launch prefills the last working username; commit writes
							// synchronously.
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("LastUserName", UserName);
							editor.commit();
							// USER_INFO is first built from the whole Data object, and then both
							// lists are replaced by the separately parsed ones, which may be null.
							MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
							MyApplication.USER_INFO.setUserClass(UserClass);
							MyApplication.USER_INFO.setUserBind(UserBind);
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * Routes every login result by message code. The Handler has no explicit looper, so it binds
	 * to the thread that first initializes this class. Code 3 only dismisses the progress dialog;
	 * 55/44 start the server lookup; the other codes start the next activity.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 登陆成功
				// Case 0 chooses a screen: IsChangePwd "1" opens the change-password screen. With
				// "0", UserType "0" opens role selection, and UserType "1" or "2" opens the
				// teacher or parent base-info screen when IsInitialize is "1", otherwise the main
				// screen. For example, IsChangePwd "0", UserType "2" and IsInitialize "0" open
				// MainActivity.
				if (MyApplication.USER_INFO != null) {
					if ("1".equals(MyApplication.USER_INFO.getIsChangePwd())) {
						Intent intent = new Intent(loginContext, RegistActivity.class);
						intent.putExtra("IS_CHANGE_PWD", true);
						loginContext.startActivity(intent);
					} else if ("0".equals(MyApplication.USER_INFO.getIsChangePwd())) {
						// 不是第一次登陆，按用户类型跳转
						if ("0".equals(MyApplication.USER_INFO.getUserType())) {
							Intent intent = new Intent(loginContext, RoleActivity.class);
							intent.putExtra("FROME", "login");
							loginContext.startActivity(intent);
						} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
							if("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())){
								Intent intent = new Intent(loginContext, TeacherBaseInfoActivity.class);
								intent.putExtra("FROMLOGIN", true);
								loginContext.startActivity(intent);
							}else{
								Intent intent = new Intent(loginContext, MainActivity.class);
								loginContext.startActivity(intent);
							}
						} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
							if("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())){
								Intent intent = new Intent(loginContext, ParentBaseInfoActivity.class);
								intent.putExtra("FROMLOGIN", true);
								loginContext.startActivity(intent);
							}else{
								Intent intent = new Intent(loginContext, MainActivity.class);
								loginContext.startActivity(intent);
							}
						}
					}
				}
				// This runs whatever branch was taken, so after case 0 the login screen always
				// closes, even when no value above matched and no activity was started.
				CommonUtils.cancelProgressDialog();
				loginContext.finish();
				break;
			case 3: // 请求失败
				CommonUtils.cancelProgressDialog();
				break;

			// Constant.QQ_OPEN_ID was filled by umengLogin's onComplete before this message was
			// sent.
			case 55:
				// QQ第三方登录
				getThirdPartyLoginInfo(Constant.QQ_OPEN_ID, "1", Constant.J_PUSHUSER_ID);
				break;

			case 44:
				// 微信第三方登录
				getThirdPartyLoginInfo(Constant.WX_OPEN_ID, "2", Constant.J_PUSHUSER_ID);
				break;

			case 441:
				// 微信登陆成功
				if (MyApplication.USER_INFO != null) {
					if ("0".equals(MyApplication.USER_INFO.getUserType())) { // 未选择角色，跳转去选择角色的页面
						Intent intent = new Intent(loginContext, RoleActivity.class);
						intent.putExtra("FROME", "login");
						loginContext.startActivity(intent);
					} else {
						if("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())){
							Intent intent = new Intent(loginContext, RoleActivity.class);
							intent.putExtra("FROME", "login");
							loginContext.startActivity(intent);
						}else{
							Intent intent = new Intent(loginContext, MainActivity.class);
							loginContext.startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(loginContext, BindDetailActivity.class);
					intent.putExtra("login_way", "weixin");
					loginContext.startActivity(intent);
				}
				CommonUtils.cancelProgressDialog();
				break;

			case 551:
				// QQ登陆成功
				if (MyApplication.USER_INFO != null) {
					if ("0".equals(MyApplication.USER_INFO.getUserType())) { // 未选择角色，跳转去选择角色的页面
						Intent intent = new Intent(loginContext, RoleActivity.class);
						intent.putExtra("FROME", "login");
						loginContext.startActivity(intent);
					} else {
						if("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())){
							Intent intent = new Intent(loginContext, RoleActivity.class);
							intent.putExtra("FROME", "login");
							loginContext.startActivity(intent);
						}else{
							Intent intent = new Intent(loginContext, MainActivity.class);
							loginContext.startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(loginContext, BindDetailActivity.class);
					intent.putExtra("login_way", "qq");
					loginContext.startActivity(intent);
				}
				CommonUtils.cancelProgressDialog();
				break;
			// Sent after message 3, which has already dismissed the dialog, so this case only
			// opens the bind screen.
			case 66: // QQ未与应用绑定，跳转至绑定页面
				Intent intent = new Intent(loginContext, BindDetailActivity.class);
				intent.putExtra("login_way", "qq");
				loginContext.startActivity(intent);
				break;

			case 77: // 微信未与应用绑定，跳转至绑定页面
				Intent intent77 = new Intent(loginContext, BindDetailActivity.class);
				intent77.putExtra("login_way", "weixin");
				loginContext.startActivity(intent77);
				break;

			case 88:
				// 绑定QQ
				Intent intent88 = new Intent(loginContext, BindDetailActivity.class);
				// Codes 88 to 101 each open the bind screen with a bind_qq or bind_weixin flag;
				// 100 and 101 also add FromMy.
				intent88.putExtra("bind_qq", true);
				loginContext.startActivity(intent88);
				break;
			case 99:
				Intent intent99 = new Intent(loginContext, BindDetailActivity.class);
				intent99.putExtra("bind_weixin", true);
				loginContext.startActivity(intent99);
				break;
			case 100:
				Intent intent100 = new Intent(loginContext, BindDetailActivity.class);
				intent100.putExtra("bind_qq", true);
				intent100.putExtra("FromMy", true);
				loginContext.startActivity(intent100);
				break;
			case 101:
				Intent intent101 = new Intent(loginContext, BindDetailActivity.class);
				intent101.putExtra("bind_weixin", true);
				intent101.putExtra("FromMy", true);
				loginContext.startActivity(intent101);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Posts on the static handler with a 300 ms delay. scrollTo takes an absolute position, so
	 * repeated touches all land at y=100 and do not add up.
	 */
	private void changeScrollView() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 100);
			}
		}, 300);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing when the screen is destroyed.
		CommonUtils.cancelProgressDialog();
	}

	/* 微信，qq的sso认证需要添加onactivityresult方法处理回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * True for 1.5 s after a back press; a second press within that time goes to the home screen.
	 */
	boolean backFlag = false;
	Handler backHandler = new Handler();

	@Override
	public void onBackPressed() {
		if (!backFlag) {
			// The first press only shows a toast. Pressing again inside the window sends an
			// ACTION_MAIN/CATEGORY_HOME intent, which leaves this activity on the back stack
			// instead of finishing it.
			Toast.makeText(this, "再按一次回到桌面", 1000).show();
		} else {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
		backFlag = true;
		// Every press schedules its own reset, so an older reset can clear the flag early. For
		// example, presses at 0 s and 1.4 s are followed by a reset at 1.5 s.
		backHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				backFlag = false;
			}
		}, 1500);
	}

	/** 微信，qq的授权&获取用户的信息 */
	public static void umengLogin(final SHARE_MEDIA platform, final int what, final Context context) {
		CommonUtils.showProgressDialog(context, "");
		mController.doOauthVerify(LoginActivity.loginContext, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// An empty or missing uid counts as a failed authorization, even when a token was
				// returned.
				String uid = value.getString("uid");
				if(SHARE_MEDIA.QQ == platform){
					Constant.QQ_ACCESS_TOKEN = value.getString("access_token");
					Constant.QQ_OPEN_ID = value.getString("openid");
				}else if(SHARE_MEDIA.WEIXIN == platform){
					Constant.WX_ACCESS_TOKEN = value.getString("access_token");
					Constant.WX_OPEN_ID = value.getString("unionid");
				}
				if (!TextUtils.isEmpty(uid)) {
					Log.i("test", "获取授权信息 =uid:" + uid);
					getUmengUserInfo(platform, what, context);
				} else {
					CommonUtils.cancelProgressDialog();
					Toast.makeText(LoginActivity.loginContext, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				CommonUtils.cancelProgressDialog();
			}
		});
	}

	/**
	 * Fetches the platform profile and copies the nickname and avatar into Constant. It then posts
	 * the given code (55 or 44) whether or not those keys were present; the status value is not
	 * checked. A null info map posts 3 instead.
	 */
	public static void getUmengUserInfo(final SHARE_MEDIA platform, final int what, final Context context) {
		CommonUtils.showProgressDialog(LoginActivity.loginContext, "获取授权信息...");
		mController.getPlatformInfo(LoginActivity.loginContext, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (info != null) {
					if (SHARE_MEDIA.WEIXIN == platform) {
						try {
							for (Map.Entry<String, Object> entry : info.entrySet()) {
								String str = entry.getKey();
								// Keys are matched with contains, not equals, so any key that
								// includes the text counts. When several keys match, the last one
								// in the map's iteration order wins.
								if (str.contains("nickname")) {
									Constant.WX_NICK_NAME = String.valueOf(entry.getValue()).trim();
								} else if (str.contains("headimgurl")) {
									Constant.WX_AVATAR_SRC = String.valueOf(entry.getValue()).trim();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (SHARE_MEDIA.QQ == platform) {
						try {
							for (Map.Entry<String, Object> entry : info.entrySet()) {
								String str = entry.getKey();
								if (str.contains("screen_name")) {
									Constant.QQ_NICK_NAME = String.valueOf(entry.getValue()).trim();
								} else if (str.contains("profile_image_url")) {
									Constant.QQ_AVATAR_SRC = String.valueOf(entry.getValue()).trim();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Message msg = new Message();
					msg.what = what;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * 第三方登录，检测是否已绑定
	 * 
	 * @param OpenId
	 * @param OpenType
	 *            1:QQ 2:微信
	 * @param PushChannelId
	 */
	private static void getThirdPartyLoginInfo(String OpenId, final String OpenType, final String PushChannelId) {
		String url = Constant.BASE_URL + "Api_V2/Common/ApiGetThirdPartyLoginInfo?OpenId=" + OpenId + "&OpenType="
				+ OpenType + "&PushChannelId=" + PushChannelId;
		url = url.replaceAll(" ", "%20");
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				handler.sendEmptyMessage(3);
			}

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean HasError = jsonObject.getBoolean("HasError");
					// On error, 3 is sent first to dismiss the dialog, and then 66 (QQ) or 77
					// (WeChat) opens the bind screen.
					if (HasError) {
						handler.sendEmptyMessage(3);
						if ("1".equals(OpenType)) {
							handler.sendEmptyMessage(66);
						} else if ("2".equals(OpenType)) {
							handler.sendEmptyMessage(77);
						}
						return;
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<ClassVO> UserClass = null;
						List<BindVO> UserBind = null;
						if (jo != null) {
							Gson gson = new Gson();
							// Unlike userLogin, these list parses have no try of their own, so a
							// malformed array fails the whole login through the outer catch.
							if (jo.has("UserClass")) {
								UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(),
										new TypeToken<List<ClassVO>>() {
										}.getType());
							}
							if (jo.has("UserBind")) {
								UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(),
										new TypeToken<List<BindVO>>() {
										}.getType());
							}
							// USER_INFO is set before 551/441 is posted; those cases read it to
							// choose between role selection and the main screen.
							MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
							MyApplication.USER_INFO.setUserClass(UserClass);
							MyApplication.USER_INFO.setUserBind(UserBind);
							if ("1".equals(OpenType)) {
								handler.sendEmptyMessage(551);
							} else if ("2".equals(OpenType)) {
								handler.sendEmptyMessage(441);
							}
							return;
						}
					}
				} catch (Exception e) {
					// A parse failure sends 3 and shows the generic login-failed toast; no bind
					// screen is opened.
					e.printStackTrace();
					handler.sendEmptyMessage(3);
					LogUtil.showTost("登录失败");
				}

			}

		});
	}
}
