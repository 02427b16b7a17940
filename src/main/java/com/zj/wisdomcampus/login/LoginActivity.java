/*
 * Runs the school login screen. It restores the last account, school, server address and role from
 * shared preferences, fills the form, and lets the user pick a school either through a chooser
 * activity or through a "CHANGE_SCHOOL" broadcast. userLogin sends the credentials as a GET
 * request to Constant.BASE_URL and parses the JSON reply. A full login is stored in preferences
 * and in a local account table, and a message to the main-thread handler then opens the screen for
 * the role. The role string lastType is shared by the toggle, the request and that screen choice.
 */
package com.zj.wisdomcampus.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.AccountVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btn_login;
	private ClearEditText et_username, et_password;
	private TextView forget_pwd, choice_school,guide;
	private Button btn_register;
	public LoginActivity loginContext;
	private ToggleButton toggle_role;
	private ScrollView scrollView;
	
	/** 上次登录账号信息 **/
	private SharedPreferences preference = null;
	/**
	 * Values restored in onCreate and changed by the school picker and the role toggle. They are
	 * written back to preferences only after a successful login, so an abandoned selection is lost
	 * on the next launch.
	 */
	private String lastUsername, lastPassword, lastType, lastSchoolname,lastSchoolid, lastUrl,lastCity,DPMAUserID,DPMAUserType;
	
	/**
	 * Taken from the "ADD" extra. When true, a title bar with a back button is shown, the
	 * register, forgot-password and guide entries are hidden, and back simply closes the screen.
	 */
	private boolean fromADD=false;
	/**
	 * Taken from the "LostToken" extra. It blanks the restored school name and id, so the
	 * empty-school check in onClick forces a new choice before login.
	 */
	private boolean LostToken=false;
	private ImageView showPwd;
	private boolean isShowPwd=false;
	
	/**
	 * Updates the school fields and label from the broadcast extras. Unlike onActivityResult, it
	 * leaves Constant.BASE_URL unchanged.
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("CHANGE_SCHOOL".equals(action)){
				lastSchoolname = intent.getStringExtra("name");
				lastSchoolid = intent.getStringExtra("id");
				lastUrl = intent.getStringExtra("url");
				lastCity = intent.getStringExtra("city");
				choice_school.setText(lastSchoolname);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginContext = this;
		setContentView(R.layout.activity_school_login);
		fromADD=getIntent().getBooleanExtra("ADD", false);
		LostToken=getIntent().getBooleanExtra("LostToken",false);
		IntentFilter intentFilter = new IntentFilter("CHANGE_SCHOOL");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it. Older versions use plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(broadcastReceiver, intentFilter);
		preference = getSharedPreferences(Constant.PREFS_NAME, Activity.MODE_PRIVATE);
		lastUsername = preference.getString("LastUserName", "");
		lastPassword = preference.getString("LastPassword", "");
		lastSchoolname = preference.getString("LastSchoolName", "");
		lastSchoolid = preference.getString("LastSchoolId", "");
		lastCity = preference.getString("LastCity","");
		lastUrl = preference.getString("LastUrl", "");
		// Defaults to "1", so a first launch shows the toggle checked and logs in with identity 1.
		lastType = preference.getString("LastType", "1");
		// An empty stored URL means no school was saved yet, so BASE_URL keeps whatever value it
		// already had.
		if(!"".equals(lastUrl))
			Constant.BASE_URL = lastUrl;
		if(LostToken){
			lastSchoolname="";
			lastSchoolid="";
		}
		// The order matters: initView copies the last* fields into the widgets, so it must run
		// after the preference reads and the LostToken reset.
		initDB();
		initView();
		setView();
	}

	DbUtils db;

	/**
	 * 初始化本地DB
	 */
	private void initDB() {
		// Opens the database "AccountDb" at version 2. createTableIfNotExist leaves an existing
		// table alone. A failure here is only logged, and the later saveOrUpdate in userLogin has
		// its own catch.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(loginContext);
		config.setDbName("AccountDb");
		config.setDbVersion(2);
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(AccountVO.class);
		} catch (Exception e) {
			Log.e("LoginActivity", "account table create exception");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.checkSDCard(this);
		CommonUtils.validateInternet(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(loginContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(loginContext);
	}

	RelativeLayout rel_title;
	RelativeLayout layout_back;
	
	private void initView() {
		showPwd=(ImageView)findViewById(R.id.showPwd);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		et_username.setText(lastUsername);
		et_password = (ClearEditText) findViewById(R.id.et_passwor);
		et_password.setNoClear(true,showPwd);
		et_password.setText(lastPassword);
		toggle_role=(ToggleButton)findViewById(R.id.toggle_role);
		// Any stored type other than "1" leaves the toggle unchecked. lastType keeps that stored
		// value until the toggle is tapped.
		if("1".equals(lastType))
			toggle_role.setChecked(true);
		toggle_role.setOnClickListener(this);
		choice_school = (TextView) findViewById(R.id.choice_school);
		choice_school.setOnClickListener(this);
		choice_school.setText(lastSchoolname);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register=(Button)findViewById(R.id.btn_register);
		scrollView=(ScrollView)findViewById(R.id.scrollview);
		forget_pwd=(TextView)findViewById(R.id.forget_pwd);
		guide=(TextView)findViewById(R.id.guide);
		if(fromADD){
			rel_title=(RelativeLayout)findViewById(R.id.rel_title);
			rel_title.setVisibility(View.VISIBLE);
			layout_back=(RelativeLayout)findViewById(R.id.layout_back);
			layout_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			btn_register.setVisibility(View.GONE);
			forget_pwd.setVisibility(View.GONE);
			guide.setVisibility(View.GONE);
		}
	}

	private void setView() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		guide.setOnClickListener(this);
		showPwd.setOnClickListener(this);
		// Both touch listeners return false so the touch still reaches the field. They only
		// schedule the delayed scroll.
		et_username.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		et_password.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changeScrollView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_school:
			Intent intent = new Intent(this, ChoiceSchoolActivity.class);
			// Passes the current school to the chooser so it can show it. The choice comes back in
			// onActivityResult under request code 100.
			if(!"".equals(choice_school.getText())&&!"".equals(choice_school.getTag())){
				intent.putExtra("name", lastSchoolname);
				intent.putExtra("city", lastCity);
				intent.putExtra("id", lastSchoolid);
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_login:
			// The trim check rejects input made only of spaces. The username is then sent trimmed,
			// but the password is sent exactly as typed.
			if (!"".equals(et_username.getText().toString().trim()) && !et_username.getText().toString().isEmpty()) {
				if (!"".equals(et_password.getText().toString().trim()) && !et_password.getText().toString().isEmpty()) {
					if ("".equals(choice_school.getText().toString().trim())) {
						CommonUtils.showToast(this, "请您先选择学校");
						return;
					}
					// Without a network connection, the wireless settings are opened and no
					// request is sent.
					if(CommonUtils.validateInternet(loginContext))
						userLogin(et_username.getText().toString().trim(),et_password.getText().toString(),lastType);
					else
						CommonUtils.openWirelessSet(loginContext);
				}else{
					CommonUtils.showToast(this, "请确认您输入的密码是否为空");
				}
			}else{
				CommonUtils.showToast(this, "请确认您输入的手机号是否为空");
			}
			
			break;
		case R.id.btn_register:
			Intent registIntent=new Intent(this,RegistPhoneActivity.class);
			startActivity(registIntent);
			break;
		case R.id.forget_pwd:
			Intent intent2 = new Intent(this, ForgetPwdActivity.class);
			intent2.putExtra("LastSchoolname",lastSchoolname);
			intent2.putExtra("LastCity",lastCity);
			intent2.putExtra("LastSchoolid",lastSchoolid);
			startActivity(intent2);
			break;
		// Tapping this icon empties the password field and puts the cursor in it.
		case R.id.showPwd:
			et_password.setText("");
			et_password.setFocusable(true);
			et_password.setFocusableInTouchMode(true);
			et_password.requestFocus();
			break;
		case R.id.toggle_role:
			// onClick runs after the toggle has already flipped, so isChecked is the new state:
			// checked gives "1" and unchecked gives "4".
			if(toggle_role.isChecked()){
				lastType="1";
			}else{
				lastType="4";
			}
			break;
		case R.id.guide:
			Intent web_intent = new Intent(this, OADetailActivity.class);
			web_intent.putExtra("TYPE", "CZZN");
			startActivity(web_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes the username and password as UTF-8 URL parameters; for example, "a b" becomes "a+b".
	 * If encoding throws, both stay empty strings. A progress dialog stays up until a callback or
	 * a handler message cancels it.
	 */
	public void userLogin(final String UserName, final String Password,final String utype) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String uName="",pWord="";
		try {
			uName=URLEncoder.encode(UserName, "utf8");
			pWord=URLEncoder.encode(Password, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("test", "J_PUSHUSER_ID:"+Constant.J_PUSHUSER_ID);
        // The request goes to whichever server BASE_URL currently holds. The role is sent as
        // identity and the push id as PushChannelId.
        String url = Constant.BASE_URL + "APi/Authority/CheckSUserLoginAuto?UserName=" + uName + "&Password="+ pWord+"&identity="+utype+ "&PushChannelId=" + Constant.J_PUSHUSER_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString) {
				super.onSuccess(statusCode, responseString);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// When HasError is true, the server's Message is shown and no handler message
					// is sent, so the screen stays as it is.
					if (jsonObject.getBoolean("HasError")) {
						CommonUtils.showToast(LoginActivity.this, jsonObject.getString("Message"));
					} else{
						JSONObject jo = jsonObject.getJSONObject("Data");
						// IsRegister "0" is a completed login and "1" leads to the binding screen.
						// Any other value only closes the dialog.
						if (jo != null&&jo.getString("IsRegister").equals("0")) {
							Gson gson = new Gson();
							MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
							// The user type from the reply is replaced by the role chosen on this
							// screen, and that value is used in the account id below.
							MyApplication.USER_INFO.setUserType(lastType);
							// 记录登录信息
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("LastUserName", UserName);
							editor.putString("LastPassword", Password);
							editor.putString("LastSchoolName", lastSchoolname);
							editor.putString("LastUrl", lastUrl);
							editor.putString("LastSchoolId", lastSchoolid);
							editor.putString("LastCity", lastCity);
							editor.putString("LastType", lastType);
							editor.putString("UserToken",MyApplication.USER_INFO.getUserToken());
							editor.commit();
							try {
								AccountVO accountVO = new AccountVO();
								accountVO.setCurrent(true);
								accountVO.setPhone(UserName);
								accountVO.setPwd(Password);
								accountVO.setSchoolID(MyApplication.USER_INFO.getSchool_ID());
								accountVO.setSchoolName(MyApplication.USER_INFO.getSchool_Name());
								accountVO.setServerAddr(lastUrl);
								accountVO.setUserName(MyApplication.USER_INFO.getTrueName());
								accountVO.setUserType(MyApplication.USER_INFO.getUserType());
								// The id is school id + username + user type; for example, "12" +
								// "alice" + "1" gives "12alice1". saveOrUpdate therefore updates
								// the row for the same account, school and role instead of adding
								// another. A database failure is caught, so navigation still
								// happens.
								accountVO.setID(MyApplication.USER_INFO
										.getSchool_ID()
										+ UserName
										+ MyApplication.USER_INFO
												.getUserType());
								accountVO.setUrl(MyApplication.USER_INFO.getURL());
								// 更新or添加
								db.saveOrUpdate(accountVO);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						} else if(jo!=null&&jo.getString("IsRegister").equals("1")){
							// These fields carry the binding data to handler case 1, which runs
							// after this callback returns.
							lastPassword=Password;
							DPMAUserID=jo.getString("DPMAUserID");
							DPMAUserType=jo.getString("DPMAUserType");
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, such as a missing key, sends message 3, which clears the
					// chosen school.
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				// A network failure also sends message 3, so the user must pick a school again
				// before retrying.
				handler.sendEmptyMessage(3);
				CommonUtils.showToast(LoginActivity.this, "服务访问异常");
				CommonUtils.cancelProgressDialog();
			}

		});
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Every message closes the progress dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			CommonUtils.cancelProgressDialog();
			switch (what) {
			case 0:
				Intent mainIntent;
				// Role "1" opens the school main screen with the school name; any other role opens
				// the parent main screen. The login screen is finished, so back does not return to
				// it.
				if ("1".equals(lastType)){
					mainIntent = new Intent(loginContext, MainActivity.class);
					mainIntent.putExtra("schoolName", MyApplication.USER_INFO.getSchool_Name());
				}else{
					mainIntent = new Intent(loginContext, com.Tortavex.ikuihuaparent.MainActivity.class);
				}
				loginContext.startActivity(mainIntent);
				loginContext.finish();
				break;
			case 1:
				Intent i = new Intent(loginContext,RegistBindActivity.class);
				i.putExtra("DPMAUserID", DPMAUserID);
				i.putExtra("DPMAUserType", DPMAUserType);
				i.putExtra("LastSchoolname", lastSchoolname);
				i.putExtra("Password", lastPassword);
				// The binding screen is opened without finishing this one, so back returns to the
				// filled login form.
				loginContext.startActivity(i);
				break;
			case 3:
				lastSchoolname="";
				lastSchoolid="";
				choice_school.setText("");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * backFlag stays true for 1500 ms after a back press outside ADD mode.
	 */
	boolean backFlag=false;
	Handler backHandler=new Handler();
	/**
	 * Waits 300 ms and then scrolls to an absolute position (y = 100), so repeated touches do not
	 * scroll any further.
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
		// Matches the registration in onCreate. The progress dialog is closed so it does not
		// outlive the activity.
		unregisterReceiver(broadcastReceiver);
		CommonUtils.cancelProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				Log.i("test", "url:"+data.getStringExtra("url"));
				lastSchoolname=data.getStringExtra("name");
				lastSchoolid=data.getStringExtra("id");
				lastUrl=data.getStringExtra("url");
				lastCity = data.getStringExtra("city");
				choice_school.setText(lastSchoolname);
				Constant.BASE_URL = lastUrl;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Outside ADD mode, the first press shows a hint toast. A second press within 1500 ms
		// opens the home screen without finishing this activity.
		if(fromADD){
			super.onBackPressed();
		}else{
			if(!backFlag){
				Toast.makeText(this, "再按一次回到桌面", 1000).show();
			}else{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				
			}
			backFlag=true;
			backHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backFlag=false;
				}
			}, 1500);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only ACTION_DOWN and always passes the event on, so taps still reach their views
		// after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Compares window coordinates with strict bounds. For a field at left 40, top 300, size
		// 600×100, a tap at (50, 350) is inside and keeps the keyboard, while a tap at (50, 400)
		// lies on the edge and hides it.
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void HideSoftInput(IBinder token) {
		// A view that is not attached has no token, so nothing is hidden. HIDE_NOT_ALWAYS leaves a
		// keyboard open if it was shown with SHOW_FORCED.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
