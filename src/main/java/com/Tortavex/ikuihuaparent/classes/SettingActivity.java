/*
 * Runs the settings screen: push notification options, logout, and links to the role and about
 * screens. onCreate reads the "type" extra and the app preferences, then initView binds the views
 * and initData seeds three flags (1 on, 0 off) from MyApplication.USER_INFO and mirrors them into
 * the toggles. Toggle clicks update the flags and set hasChange, and onBackPressed uploads them
 * through setPush only when something changed. setPush finishes the activity from both of its
 * callbacks. loginOut posts a logout request, clears the stored token when the server reports no
 * error, then opens LoginActivity and calls the application's exit.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.login.RoleActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.login.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class SettingActivity extends UMBaseActivity implements View.OnClickListener{
    
	RelativeLayout layout_back;
	LinearLayout setLayout;
	ToggleButton tb_set1;
	ToggleButton tb_set2;
	ToggleButton tb_set3;
	RelativeLayout setting1;
	RelativeLayout setting2;
	RelativeLayout setting3;
	RelativeLayout setting4;
	RelativeLayout setting5;
	Button btn_logout;
	/**
	 * pushStatus, pushSound and pushShock hold 1 for on and 0 for off; setPush sends them and
	 * initData seeds them.
	 */
	int pushStatus;
	int pushSound;
	int pushShock;
	TextView tv_title;
	private String uType;
	// 使用SharedPreferences
	private SharedPreferences preference = null;
	
	private ImageView version_dian;
	/**
	 * Set by any toggle click and never cleared; it decides whether back uploads the settings or
	 * just closes.
	 */
	private boolean hasChange = false; //是否改变了设置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		// The "type" extra is required, because initData calls equals on it and a null value would
		// throw during onCreate.
		uType = getIntent().getStringExtra("type");
		preference = this.getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
 		initView();
	}
	
	private void initView() {
		version_dian = (ImageView)findViewById(R.id.version_dian);
		// The stored "versiondian" count shows the dot when above 0; a missing key defaults to 0
		// and hides it.
		int versiondian =preference.getInt("versiondian", 0);
		if(versiondian>0){
			version_dian.setVisibility(View.VISIBLE);
		}else{
			version_dian.setVisibility(View.GONE);
		}
		
		setLayout = (LinearLayout) findViewById(R.id.linearLayout2);
	    setting1 = (RelativeLayout) findViewById(R.id.setting1);
	    setting4 = (RelativeLayout) findViewById(R.id.setting4);
	    setting4.setOnClickListener(this);
	    setting5 = (RelativeLayout) findViewById(R.id.setting5);
	    setting5.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		tb_set1 = (ToggleButton) findViewById(R.id.push_open_off);
		tb_set1.setOnClickListener(this);
		tb_set2 = (ToggleButton) findViewById(R.id.Sound_open_off);
	    tb_set2.setOnClickListener(this);
		tb_set3 = (ToggleButton) findViewById(R.id.Vibration_open_off);
		tb_set3.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_loginout);
		btn_logout.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		
		// 初始化数据
		initData();
	}
	
	private void initData() {
		// With no user info loaded, all three options start as on.
		if(MyApplication.USER_INFO==null){
			pushStatus = 1;
			pushSound = 1;
			pushShock = 1;
		}else{
			pushStatus = MyApplication.USER_INFO.getPushStatus();
			pushSound = MyApplication.USER_INFO.getPushSound();
			pushShock = MyApplication.USER_INFO.getPushShock();
		}
		// Users of type "3" never see setting1.
		if(uType.equals("3"))
			setting1.setVisibility(View.GONE);
		
		// Push off hides setLayout, the same rule onClick applies when the push toggle changes.
		if (pushStatus == 1) {
			tb_set1.setChecked(true);
		} else {
			tb_set1.setChecked(false);
			setLayout.setVisibility(View.GONE);
		}
		if(pushSound == 1) {
			tb_set2.setChecked(true);
		} else {
			tb_set2.setChecked(false);
		}
		if(pushShock == 1) {
			tb_set3.setChecked(true);
		} else {
			tb_set3.setChecked(false);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting4:
			startActivity(new Intent(SettingActivity.this, RoleActivity.class).putExtra("FROME", "My"));
			break;
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.push_open_off:
			// A ToggleButton flips its state before its click listener runs, so isChecked here
			// already gives the new position.
			hasChange = true;
			if(tb_set1.isChecked()) {
				pushStatus = 1;
				setLayout.setVisibility(View.VISIBLE);
			}else {
				pushStatus = 0;
				setLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.Sound_open_off:
			hasChange = true;
			if(tb_set2.isChecked())
				pushSound = 1;
			else 
				pushSound = 0;
			break;
		case R.id.Vibration_open_off:
			hasChange = true;
			if(tb_set3.isChecked())
				pushShock = 1;
			else 
				pushShock = 0;
			break;
		case R.id.setting5:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case R.id.btn_loginout:   //退出登录
			loginOut();
			break;

		default:
			break;
		}
	}
 
	@Override
	public void onBackPressed() {
	 // With changes pending, back does not close the screen itself; setPush closes it in both
	 // callbacks, so a failed upload still leaves the screen.
	 if(hasChange)
		 setPush();
	 else
		 super.onBackPressed();
	}
	
	private void loginOut(){
		CommonUtils.showProgressDialog(SettingActivity.this, "");
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api/Authority/UpSUserLoginOut";
		RequestParams params = new RequestParams();
		// Falls back to the stored token when no user info is loaded.
		params.put("Token", MyApplication.USER_INFO != null ? MyApplication.USER_INFO.getUserToken() : preference.getString("UserToken", ""));
		params.put("OpType", "1");
		params.put("Louser", "0");

		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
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
					JSONObject jo = new JSONObject(content);
					boolean hasError = jo.getBoolean("HasError");
					// Only a successful logout clears the saved token, but the move to the login
					// screen below happens either way once HasError parses.
					if(!hasError){
						// 清除用户token
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("UserToken", "");
						editor.commit();
					}
					// The login screen is started before the application's exit runs; if parsing
					// fails, the catch keeps the user on this screen.
					Intent intent1 = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent1);
					MyApplication.getInstance().exit();
				} catch (Exception e){
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	// 设置推送
	private void setPush() {
		MyApplication.getInstance().addHearder();
 		RequestParams params = new RequestParams();
 		// Each flag goes as the string "1" or "0" together with the stored push channel id.
 		params.put("PushStatus", String.valueOf(pushStatus));
 		params.put("PushSound", String.valueOf(pushSound));
 		params.put("PushShock", String.valueOf(pushShock));
 		params.put("PushChannelId", Constant.J_PUSHUSER_ID);
 		
 		Log.i("test", "PUSHID:"+Constant.J_PUSHUSER_ID);
		
 	    MyApplication.client.post(Constant.BASE_URL + "Api_V2/User/SetPushOptions", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
 				CommonUtils.cancelProgressDialog();
 				Log.i("test","设置推送失败:"+ content);
 				finish();
 			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("test","设置推送:"+ content);
 				CommonUtils.cancelProgressDialog();
				try{
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					if(!hasError){
						// The values the server returns, not the local flags, are written to
						// USER_INFO and the preferences, so the saved state follows the server's
						// answer.
						JSONObject jo = jsonObject.getJSONObject("Data");
						// 保存用户信息
						if(MyApplication.USER_INFO != null){
							MyApplication.USER_INFO.setPushStatus(jo.getInt("PushStatus"));
							MyApplication.USER_INFO.setPushSound(jo.getInt("PushSound"));
							MyApplication.USER_INFO.setPushShock(jo.getInt("PushShock"));
						}
						SharedPreferences.Editor editor = preference.edit();
						editor.putInt("PushStatus", jo.getInt("PushStatus"));
						editor.putInt("PushSound", jo.getInt("PushSound"));
						editor.putInt("PushShock", jo.getInt("PushShock"));
						editor.commit();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The screen closes whether or not the reply parsed; onFailure also finishes,
					// so leaving never waits on a successful upload.
					finish();
				}
			}
		});
	}
}
