/*
 * Screen for changing the user's password. onClick reads the three trimmed fields into strOldPass,
 * strNewPass1 and strNewPass2, checks each for emptiness and checks that the two new entries
 * match, and only then calls editMyPassword. That method URL-encodes the old password and the
 * first new one into a GET request to ApiUserChangePwd. On success it shows the server message and
 * finishes; on an error it shows a toast and keeps the form.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditPasswordActivity extends UMBaseActivity implements View.OnClickListener {
	EditText oldPassword;
	EditText newPassword1;
	EditText newPassword2;
	TextView tv_sub;

	RelativeLayout layout_back;

	/**
	 * Written by onClick immediately before editMyPassword reads them, so editMyPassword depends
	 * on the fields having been filled first.
	 */
	String strOldPass;
	String strNewPass1;
	String strNewPass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initView();
	}

	private void initView() {
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword1 = (EditText) findViewById(R.id.new_password1);
		newPassword2 = (EditText) findViewById(R.id.new_password2);

		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		case R.id.tv_sub:
			strOldPass = oldPassword.getText().toString().trim();
			strNewPass1 = newPassword1.getText().toString().trim();
			strNewPass2 = newPassword2.getText().toString().trim();
			// Checks run in order (old, new, confirm, match), and only the first failure is shown;
			// trimming means " abc " is sent as "abc".
			if (strOldPass == null || strOldPass.isEmpty()) {
				LogUtil.showTost("请确认您输入的原密码是否为空");
				return;
			} else if (strNewPass1 == null || strNewPass1.isEmpty()) {
				LogUtil.showTost("请确认您输入的新密码是否为空");
				return;
			} else if (strNewPass2 == null || strNewPass2.isEmpty()) {
				LogUtil.showTost("请确认您输入的新密码是否为空");
				return;
			} else if (strNewPass1 == strNewPass2 || strNewPass1.equals(strNewPass2)) {
				editMyPassword();
				return;
			} else {
				LogUtil.showTost("请确认您输入的新密码是否一致");
				return;
			}
		}
	}

	public void editMyPassword() {
		CommonUtils.showProgressDialog(EditPasswordActivity.this, "");
		MyApplication.getInstance().addHearder();

		String encodeOldPass = "";
		String encodeNewPass1 = "";

		try {
			encodeOldPass = URLEncoder.encode(strOldPass, "utf8");
			// Only the first new entry is sent; the confirmation field serves only the match check
			// in onClick.
			encodeNewPass1 = URLEncoder.encode(strNewPass1, "utf8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = Constant.BASE_URL + "Api_V2/User/ApiUserChangePwd" + "?OldPwd=" + encodeOldPass + "&NewPwd=" + encodeNewPass1;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg1, String arg2) {
				super.onFailure(arg1, arg2);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						final String Message = jsonObject.getString("Message");
						final String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(EditPasswordActivity.this, Message, ErrorCode);
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// The screen closes only when HasError is false; on an error the typed
						// values stay so the user can retry.
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

}
