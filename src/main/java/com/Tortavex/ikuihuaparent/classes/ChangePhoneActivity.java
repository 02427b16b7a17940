/*
 * Lets the user replace the account's mobile number in two server steps: request a code for a new
 * number, then confirm that number with the code. Tapping the get-code view checks the typed
 * number, starts a 60-second countdown that keeps the view disabled, and asks the server to send a
 * code. Confirm sends the number captured at that moment, not the field's current text, together
 * with the typed code. On a reply without HasError it stores the number as the in-memory user
 * name, broadcasts "CHANGE_PHONE" and closes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends UMBaseActivity implements OnClickListener {

	private RelativeLayout layout_back;
	private Button confirm;
	private EditText verification_cde;
	private EditText new_phone;
	private TextView get_verification_cde;
	private TextView old_phone;
	/**
	 * Seconds left on the resend countdown; the posted Runnable lowers it once per second and puts
	 * it back to 60 when it reaches zero.
	 */
	private int time = 60;
	/**
	 * Created on the UI thread, so the countdown ticks run there and can update the view text
	 * directly.
	 */
	private Handler handler = new Handler();
	/**
	 * Number captured when a code is requested; confirm sends this value even if the new_phone
	 * field was edited afterwards.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_activity);

		initView();
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		confirm = (Button) getView(R.id.confirm);
		confirm.setOnClickListener(this);
		verification_cde = (EditText) getView(R.id.verification_cde);
		new_phone = (EditText) getView(R.id.new_phone);
		new_phone = (EditText) getView(R.id.new_phone);
		old_phone = (TextView) getView(R.id.old_phone);
		get_verification_cde = (TextView) getView(R.id.get_verification_cde);
		get_verification_cde.setOnClickListener(this);
		// The stored user name holds the mobile number, since confirm writes the new number there
		// on success.
		if (MyApplication.USER_INFO.getUserName() != null) {
			String mobile = MyApplication.USER_INFO.getUserName();
			old_phone.setText("原始手机号：" + mobile);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.layout_back:
			onBackPressed();
			break;

		// 确认修改
		case R.id.confirm:
			String verification = verification_cde.getText().toString();
			// An empty code skips the request and only shows a toast.
			if (verification != null && !"".equals(verification)) {
				confirm(phone, verification);
			} else {
				LogUtil.showTost("请输入验证码！");
			}
			break;

		// 获取验证码
		case R.id.get_verification_cde:
			phone = new_phone.getText().toString();
			if (CommonUtils.isMobileNO(phone)) {
				// A disabled view gets no clicks, so a second countdown cannot start while one is
				// running; two would both lower the shared time field.
				get_verification_cde.setEnabled(false);
				// Trace: the first run comes after 1 s and sets time to 59, showing "59s…", then
				// reposts itself; the 60th run brings time to 0, which resets it to 60 and
				// re-enables the view, about 60 s after the tap.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						time--;
						if (time > 0) {
							get_verification_cde.setText(time + "s后可重新获取");
							handler.postDelayed(this, 1000);
						}
						if (time <= 0) {
							time = 60;
							get_verification_cde.setText("获取验证码");
							get_verification_cde.setEnabled(true);
						}
					}
				}, 1000);
				// The countdown runs whatever the server replies, so a failed send still blocks
				// another try for 60 s.
				getVerificationCode(phone);
			} else {
				LogUtil.showTost("请输入正确的手机号码！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerificationCode(String phone) {
		String url = Constant.BASE_URL + "APi_V2/User/SendVerifyCode2?mobile="
				+ phone;
		AsyncHttpClient client = MyApplication.client;
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// The server's Message is shown on every parsed reply; HasError is not checked
					// for this step.
					LogUtil.showTost(jsonObject.getString("Message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 校验验证码并修改手机号
	 */
	public void confirm(String phone, String verification) {
		// The number and code go in the query string as typed, with isLost fixed at 1.
		String url = Constant.BASE_URL
				+ "APi_V2/User/ValidateVerifyCodeAndEditMobile?mobile="
				+ phone + "&strCode=" + verification + "&isLost=" + 1;
		AsyncHttpClient client = MyApplication.client;
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					LogUtil.showTost(jsonObject.getString("Message"));
					// Only when HasError is false are the user name, broadcast and finish applied;
					// an error reply leaves the screen open for another try.
					if (!jsonObject.getBoolean("HasError")) {
						// Here phone is the method parameter, which onClick fills from the
						// captured field.
						MyApplication.USER_INFO.setUserName(phone);
						Intent intent = new Intent();
						intent.setAction("CHANGE_PHONE");
						sendBroadcast(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
