/*
 * Runs a three-step phone registration screen. In step one the user enters a school key code, a
 * phone number and an SMS code; the server checks them and returns the school name, school ID and
 * the base URL for later calls. Step two takes a password of 6 to 16 characters typed twice. Step
 * three gets a class, a child and a role from picker activities that broadcast their choices back.
 * Confirm then sends one registration request and opens the main screen. Values from each step
 * stay in fields until the end, and a Handler's message codes switch which step layout is visible.
 */
package com.zj.wisdomcampus.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.Tortavex.ikuihuaparent.classes.ClassStudentActivity;
import com.Tortavex.ikuihuaparent.classes.RoleChooesActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolClassActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

/**
 * Entered values live in fields so later steps can reuse them: step one fills phoneNumber,
 * checkCodeStr, SchoolID and SchoolName, step two fills password, and the broadcasts fill ClassID,
 * SID and identity. addIdentity reads all of these.
 */
public class RegistPhoneActivity extends UMBaseActivity implements View.OnClickListener{

	/**
	 * Set to this in onCreate; handler case 4 uses it to start and finish.
	 */
	public RegistPhoneActivity registContext;
	private LinearLayout step1, step2, step3;
	private Button btn_step1, btn_step2, resendCode;
	private RelativeLayout layout_back, choose_class, choose_student, choose_identity;
	private TextView tv_title, school_tip,school_name, class_name, child_name, id_name, confirm;
	private ClearEditText schoolCode, phone, checkCode, pwd1, pwd2;
	String SchoolID,SchoolName,checkCodeStr,password, phoneNumber, schoolCodeStr;
	
	private String identity;
	private String ClassID, ClassName, SName, SID;
	private String lastSchoolname;
	
	private InputMethodManager inputmanger;
	private String DPMAUserType;
	private String DPMAUserID;
	/**
	 * Taken from the launching intent; it is separate from the lower-case password, which step two
	 * sets and addIdentity sends.
	 */
	private String Password;
	
	/**
	 * Class, student and role pickers report back through these broadcasts. The first two actions
	 * are compared case-sensitively and the role action case-insensitively. Setting ClassID here
	 * is what lets choose_student and confirm pass their checks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("CHOOSE_CLASS".equals(action)){
				ClassID = intent.getStringExtra("ClassID");
				ClassName = intent.getStringExtra("ClassName");
				class_name.setText(ClassName);
			}
			if("CHOOSE_STUDENT".equals(action)){
				SName = intent.getStringExtra("SName");
				SID = intent.getStringExtra("SID");
				child_name.setText(SName);
			}
			
			//邀请家长选择角色
			if("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)){
				identity = intent.getStringExtra("rolestr");
				id_name.setText(identity);
			}
		}
	};
	/**
	 * Countdown for the resend button, reset to 59 in the resend_code branch before each send
	 * request.
	 */
	int seconds = 59;
	/**
	 * Created with the activity, so its runnables run on that thread's looper and may update
	 * views.
	 */
	Handler timerHandler = new Handler();
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		registContext = this;
		
		Intent i = getIntent();
		DPMAUserID = i.getStringExtra("DPMAUserID");
		DPMAUserType = i.getStringExtra("DPMAUserType");
		lastSchoolname = i.getStringExtra("LastSchoolname");
		Password = i.getStringExtra("Password");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHOOSE_CLASS");
		intentFilter.addAction("CHOOSE_STUDENT");
		//邀请家长中天添加角色
		intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
		// Registered in onCreate and unregistered in onDestroy, so choices arrive only while this
		// screen exists.
		registerReceiver(receiver, intentFilter);
		
		initView();
	}
	
	/**
	 * Hides the soft keyboard for each of the five input fields; called at the start of most click
	 * branches before a request or step change.
	 */
	private void closeKeyBoard() {
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputmanger.hideSoftInputFromWindow(pwd1.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(pwd2.getWindowToken(), 0);
		inputmanger.hideSoftInputFromWindow(phone.getWindowToken(), 0); 
		inputmanger.hideSoftInputFromWindow(checkCode.getWindowToken(), 0); 
		inputmanger.hideSoftInputFromWindow(schoolCode.getWindowToken(), 0); 
	}
	
	/**
	 * 初始化控件，设置监听器
	 */
	private void initView() {
		id_name = (TextView) getView(R.id.id_name);
		choose_identity = (RelativeLayout) getView(R.id.choose_identity);
		choose_identity.setOnClickListener(this);
		
		child_name = (TextView) getView(R.id.child_name);
		choose_student = (RelativeLayout) getView(R.id.choose_student);
		choose_student.setOnClickListener(this);
		
		class_name = (TextView) getView(R.id.class_name);
		confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		choose_class = (RelativeLayout) getView(R.id.choose_class);
		choose_class.setOnClickListener(this);
		school_name = (TextView) getView(R.id.school_name);
		
		step1 = (LinearLayout) findViewById(R.id.step1);
		step2 = (LinearLayout) findViewById(R.id.step2);
		step3 = (LinearLayout) findViewById(R.id.step3);
		
		resendCode = (Button) findViewById(R.id.resend_code);
		resendCode.setOnClickListener(this);
		btn_step1 = (Button) findViewById(R.id.btn_step1);
		btn_step1.setOnClickListener(this);
		btn_step2 = (Button) findViewById(R.id.btn_step2);
		btn_step2.setOnClickListener(this);
		schoolCode = (ClearEditText) findViewById(R.id.school_code);
		phone = (ClearEditText) findViewById(R.id.phone);
		checkCode = (ClearEditText) findViewById(R.id.check_code);
		
		pwd1 = (ClearEditText) findViewById(R.id.pass1);
		pwd2 = (ClearEditText) findViewById(R.id.pass2);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		school_tip = (TextView) findViewById(R.id.school_tip);
		school_tip.setOnClickListener(this);
		findViewById(R.id.layout_agreement).setOnClickListener(this);
		
		// doBack tests isShown on step1, then step2, then step3, so these visibilities decide
		// which back branch runs first.
		step1.setVisibility(View.VISIBLE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		
		pwd1.setHint("输入密码");
		pwd2.setHint("确认密码");
		// Both the transformation method and the input type are set so the two fields mask input
		// as passwords.
		pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tv_title.setText("注册帐号");
	}
	
	//重新发送验证码
		private void resendTimer() {
			// Removing pending callbacks before posting keeps at most one tick queued, so a second
			// successful send does not make the countdown run twice as fast.
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler.postDelayed(timerRunnable, 1000);
		}
		/**
		 * Each tick posts an inner runnable to the same handler, which updates the label and calls
		 * resendTimer to schedule the next tick one second later. Example: after a send the label
		 * reads 59; the first tick sets seconds to 58 and shows 58; when seconds reaches 0 the
		 * button is enabled again with the resend text.
		 */
		Runnable timerRunnable = new Runnable() {
			@Override
			public void run() {
				timerHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stops seconds at 0 so later ticks never make it negative.
						if(seconds >= 1){
							seconds--;
						}
						if(seconds>0){
							resendCode.setText(seconds + "秒后可重发验证码");
						}else{
							resendCode.setEnabled(true);
							resendCode.setText("再次发送验证码");
						}
						resendTimer();
					}
				});
			}
		};
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Step one advances only from validateCode's success callback. Step two advances
			// through handler message 3.
			switch (v.getId()) {
				case R.id.choose_class:
					Intent choose_class_intent = new Intent(this, SchoolClassActivity.class);
					// SchoolID is set by validateCode and stays null until step one succeeds.
					choose_class_intent.putExtra("SchoolID", SchoolID);
					startActivity(choose_class_intent);
					break;
				case R.id.choose_student:
					// A student can be picked only after a class, because the class ID and name
					// are passed to the student picker.
					if(ClassID!=null && !"".equals(ClassID)){
						Intent choose_student_intent = new Intent(this, ClassStudentActivity.class);
						choose_student_intent.putExtra("ClassID", ClassID);
						choose_student_intent.putExtra("ClassName", ClassName);
						startActivity(choose_student_intent);
					}else{
						LogUtil.showTost("请先选择班级！");
					}
					break;
				case R.id.choose_identity:
					Intent i1 = new Intent();
					i1.setClass(this, RoleChooesActivity.class);
					i1.putExtra("fromType", "InviteParent");
					startActivity(i1);
					break;
				case R.id.layout_back:
					closeKeyBoard();
					doBack();
					break;
				case R.id.confirm:
					// Checks class, then child, then role, and shows a toast for the first one
					// missing. It then registers with the phone, code and password saved in steps
					// one and two.
					if(ClassID!=null && !"".equals(ClassID)){
						if(SID!=null && !"".equals(SID)){
							if(identity!=null && !"".equals(identity)){
								addIdentity(phoneNumber,checkCodeStr,password);
							}else{
								LogUtil.showTost("请选择身份！");
							}
						}else{
							LogUtil.showTost("请选择孩子！");
						}
					}else{
						LogUtil.showTost("请选择班级！");
					}
					break;
					
				case R.id.resend_code:
					closeKeyBoard();
					// The phone number is trimmed and must pass isMobileNO before the emptiness
					// check. The school code below is not trimmed.
					phoneNumber = phone.getText().toString().trim();
					if(CommonUtils.isMobileNO(phoneNumber)){
						if(phoneNumber!=null && !phoneNumber.isEmpty()){
							seconds = 59;
							schoolCodeStr = schoolCode.getText().toString();
							if(schoolCodeStr!=null && !schoolCodeStr.isEmpty()){
								// A rapid second tap returns before any request is sent.
								if (CommonUtils.isFastDoubleClick()) {
									LogUtil.showTost("请勿重复点击");
									return;
								}
								registerSendCode(phoneNumber, schoolCodeStr);
							}else{
								LogUtil.showTost("请先输入学校的验证码");
							}
						}else{
							LogUtil.showTost("请确认您输入的手机号是否为空");
						}
					}else{
						LogUtil.showTost("请确认您输入手机号正确！");
					}
					break;
				case R.id.btn_step1:
					closeKeyBoard();
					schoolCodeStr = schoolCode.getText().toString();
					checkCodeStr = checkCode.getText().toString();
					// Checks school code, then phone, then SMS code; the step changes only if
					// validateCode gets a success reply.
					if(schoolCodeStr!=null && !schoolCodeStr.isEmpty()){
						phoneNumber = phone.getText().toString().trim();
						if(phoneNumber!=null && !phoneNumber.isEmpty()){
							if(checkCodeStr!=null && !checkCodeStr.isEmpty()){
								validateCode(phoneNumber,checkCodeStr,schoolCodeStr);
							}else{
								LogUtil.showTost("请确认您输入的验证码是否为空");
							}
						}else{
							LogUtil.showTost("请确认您输入的手机号是否为空");
						}
					}else{
						LogUtil.showTost("请先输入学校的验证码");
					}
					break;
	        	case R.id.btn_step2:
	        		closeKeyBoard();
	        		String pwdStr = pwd1.getText().toString();
	        		// Length must be between 6 and 16 inclusive: "abc12" (5 characters) is
	        		// rejected and "abc123" is accepted. Both fields must then match exactly.
	        		if(pwdStr!=null && !pwdStr.isEmpty() && pwdStr.length() >= 6 && pwdStr.length() <= 16){
	        			if(pwdStr.equals(pwd2.getText().toString())){
	        				password = pwdStr;
							// Goes through the handler so the step-three layout is shown in one
							// place, together with the school name.
							handler.sendEmptyMessage(3);
	        			}else{
	        				LogUtil.showTost("请确认您两次输入的密码是否相同");
	        			}
	        		}else{
	        			LogUtil.showTost("密码为6-16位数字或字母");
	        		}
	        		break;
					
				case R.id.school_tip:
					Intent i = new Intent();
		            // ACTION_DIAL opens the dialer with the number filled in but does not place
		            // the call.
		            i.setAction(Intent.ACTION_DIAL);
		            i.setData(Uri.parse("tel:400-000-0000"));
		            startActivity(i);
					break;
				case R.id.layout_agreement:
					closeKeyBoard();
					startActivity(new Intent(RegistPhoneActivity.this,AgreementActivity.class));
						break;
				case R.id.btn_step3:
					closeKeyBoard();
						break;
			}
		}

		/**
		 * Steps backward one screen. From step one it finishes the activity. From step two it
		 * clears both password fields and shows step one. From step three it clears the class,
		 * child and role, both IDs and labels, hides confirm and shows step two, so confirm needs
		 * all three chosen again.
		 */
		private void doBack() {
			if(step1.isShown()){
				finish();
			}else if (step2.isShown()) {
				tv_title.setText("注册帐号");
				step1.setVisibility(View.VISIBLE);
				step2.setVisibility(View.GONE);
				pwd1.setText("");
				pwd2.setText("");
				step3.setVisibility(View.GONE);
			}else if (step3.isShown()) {
				tv_title.setText("输入密码");
				class_name.setText("请选择");
				ClassID = "";
				child_name.setText("请选择");
				SID = "";
				identity = "";
				id_name.setText("请选择");
				confirm.setVisibility(View.GONE);
						
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
				step3.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 监听back键
		 */
		@Override
		public void onBackPressed() {
			// Sends the hardware back key through doBack, so back moves one step instead of always
			// closing.
			doBack();
		}

	/**
	 * Message codes: 0 moves from step one to two, 3 from two to three, 4 opens MainActivity after
	 * registration, 13 shows the code-sent toast. 11 only closes the progress dialog, and 12 also
	 * opens LoginActivity and finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				tv_title.setText("输入密码");
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
				break;
			case 3:
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.GONE);
				step3.setVisibility(View.VISIBLE);
				// SchoolName comes from the validateCode reply and is shown both as the title and
				// in the school row.
				tv_title.setText(SchoolName);
				school_name.setText(SchoolName);
				confirm.setVisibility(View.VISIBLE);//完成按钮也显示
				break;
			case 11:
				CommonUtils.cancelProgressDialog();
				break;
			case 12:
				CommonUtils.cancelProgressDialog();
				Intent i = new Intent();
				i.setClass(RegistPhoneActivity.this, LoginActivity.class);
				RegistPhoneActivity.this.startActivity(i);
				RegistPhoneActivity.this.finish();
				break;
			case 13:
				LogUtil.showTost("验证码已发送");
				break;
			case 4:
				Intent mainIntent = new Intent(registContext, MainActivity.class);
				registContext.startActivity(mainIntent);
				registContext.finish();
	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs only when CommonUtils reports a network connection, and shows no progress dialog. On
	 * the success code it disables the resend button, starts the countdown and posts message 13.
	 * Any other code shows the server's Message text. Both query values are URI-encoded.
	 */
	public void registerSendCode(String Mobile, String KeyCode) {
		if (CommonUtils.validateInternet(this)) {

			// Called before each request in this class, ahead of the shared client call.
			MyApplication.getInstance().addHearder();

			String url = Constant.BASE_SCHOOL_URL + "API/School/SendVerifyCode?Mobile=" + Uri.encode(Mobile) + "&KeyCode=" + Uri.encode(KeyCode);
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(final Throwable arg0, final String arg1) {
					super.onFailure(arg0, arg1);
				}

				@Override
				public void onSuccess(final int arg0, final String arg1) {
					super.onSuccess(arg0, arg1);
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						String Result = jsonObject.getString("Result");// 返回结果
						if ("0001".equals(Result)) {// 正确返回
							resendCode.setText("59秒后可重发验证码");
							resendCode.setEnabled(false);
							resendTimer();
							handler.sendEmptyMessage(13);
						} else {
							LogUtil.showTost(jsonObject.getString("Message"));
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
	 * The progress dialog is cancelled in both callbacks. On the success code it stores the school
	 * name and ID and moves to step two. Only the school key code is URI-encoded in the URL.
	 */
	public void validateCode(String Mobile, String CheckCode, String schoolCodeStr) {
		if (CommonUtils.validateInternet(this)) {

			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			String url = Constant.BASE_SCHOOL_URL + "API/School/CheckVerifyCode?" + "Mobile=" + Mobile + "&VerifyCode=" + CheckCode +
					"&KeyCode=" + Uri.encode(schoolCodeStr);
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(final Throwable arg0, final String arg1) {
					super.onFailure(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(final int arg0, final String arg1) {
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						String Result = jsonObject.getString("Result");// 返回结果
						if ("0001".equals(Result)) {// 正确返回
							JSONObject jo = jsonObject.getJSONObject("Data");
							SchoolName = jo.getString("SchoolName");
							SchoolID = jo.getString("SchoolID");
							// Constant.BASE_URL2 is assigned through the class name, so it is
							// static shared state. addIdentity builds its URL from it, so
							// registration depends on this reply having arrived first.
							Constant.BASE_URL2 = jo.getString("AppUrl");
							handler.sendEmptyMessage(0);
						} else {
							LogUtil.showTost(jsonObject.getString("Message"));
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
	 * Converts the role label to a relation value with CommonUtils.Relations4intStr, then sends
	 * the phone, code, encoded password, class, student, relation and push channel in one GET.
	 * Success here is decided by HasError being false, not by a Result code.
	 */
	public void addIdentity(String Mobile, String CheckCode, String Pwd) {
		if (CommonUtils.validateInternet(this)) {

			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			String relation = CommonUtils.Relations4intStr(identity);
			String url = Constant.BASE_URL2 + "api/Authority/RegisterKCCloudUser?" 
					+ "Mobile=" + Mobile + "&VerifyCode=" + CheckCode + "&Pwd=" + Uri.encode(Pwd) + "&ClassID=" + ClassID + "&SID=" + SID 
					+ "&Relation="+relation+"&PushUserId=0"
					+ "&PushChannelId=" + Constant.J_PUSHUSER_ID;
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(final Throwable arg0, final String arg1) {
					super.onFailure(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(final int arg0, final String arg1) {
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						boolean HasError = jsonObject.getBoolean("HasError");// 返回结果
						if (!HasError) {// 正确返回
							LogUtil.showTost("激活成功！");
							JSONObject jo = jsonObject.getJSONObject("Data");
							// org.json's getJSONObject throws when Data is missing or not an
							// object, so that case goes to the catch and message 4 is not sent.
							if(jo!=null){
								Gson gson = new Gson();
								MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
								// Overwrites whatever user type Gson read from Data.
								MyApplication.USER_INFO.setUserType("4");
							}
							handler.sendEmptyMessage(4);
						} else {
							LogUtil.showTost(jsonObject.getString("Message"));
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
	 * Only the superclass behaviour runs; the fields holding step data are not written to the
	 * bundle.
	 */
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
		try{
			// Stops the self-rescheduling countdown so it no longer posts after the activity is
			// gone. unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which the catch absorbs.
			timerHandler.removeCallbacks(timerRunnable);
			unregisterReceiver(receiver);
		}catch(Exception  e){
			e.printStackTrace();
		}
	}
	
}
