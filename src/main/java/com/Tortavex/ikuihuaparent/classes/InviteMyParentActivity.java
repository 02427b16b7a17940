/*
 * Lets a user invite another family member of a student by typing a mobile number twice and
 * picking a relation role. The role is chosen in RoleChooesActivity and comes back as an
 * "INVITE_PARENT_SELECT_ROLE" broadcast. That broadcast is caught by a receiver registered in
 * onCreate and unregistered in onDestroy. Submitting checks both fields and then sends a GET with
 * class ID, mobile, SID and role. A successful reply sets RESULT_OK and closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class InviteMyParentActivity extends UMBaseActivity implements View.OnClickListener {

	TextView tv_sub, choose_role;
	EditText phone_nember, phone_double;
	RelativeLayout layout_back;
	StudentVO stuentvo;
	/**
	 * Stays empty until a role broadcast arrives, and submit refuses to send while it is empty.
	 */
	String rolestr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_my_parent);
		IntentFilter filter = new IntentFilter();
		filter.addAction("INVITE_PARENT_SELECT_ROLE");
		// Registered before the role screen can be opened, so the broadcast it sends is received
		// while this activity waits in the back stack.
		registerReceiver(receiver, filter);
		initView();
	}

	private void initView() {
		stuentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);
		choose_role = (TextView) findViewById(R.id.choose_role);
		choose_role.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		phone_nember = (EditText) findViewById(R.id.phone_nember);
		phone_double = (EditText) findViewById(R.id.phone_double);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 
		R.id.layout_back:
			onBackPressed();
			break;
		case R.id.choose_role:
			Intent i1 = new Intent();
			i1.setClass(this, RoleChooesActivity.class);
			// The chosen role returns as a broadcast rather than through onActivityResult, so
			// startActivity is enough here.
			i1.putExtra("fromType", "InviteParent");
			startActivity(i1);
			break;
		case R.id.tv_sub:
			String class_id = stuentvo.getClass_ID();
			String mobile = phone_nember.getText().toString().trim();
			String s_id = stuentvo.getSID();
			// Both numbers are compared after trimming. Two empty fields count as equal and pass
			// this check, while a mismatch shows a toast and sends nothing.
			if (!mobile.equals(phone_double.getText().toString().trim())) {
				LogUtil.showTost("请确认您两次输入的手机号是否相同");
				break;
			}
			if ("".equals(rolestr)) {
				LogUtil.showTost("请您选择家属身份");
				break;
			}
			inviteParent(class_id, mobile, s_id, rolestr);
			break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is matched ignoring case. The role text is both stored for the request
			// and shown on the button.
			if ("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)) {
				rolestr = intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Confirming dismisses the dialog and finishes the activity, while cancelling only dismisses
	 * it.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				InviteMyParentActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void inviteParent(String class_id, String mobile, String s_id, String rela) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// The typed mobile and the chosen role are URL-encoded before going into the query string.
		String url = Constant.BASE_URL + "Api_V2/Class/ApiAddStudentParent?Class_ID=" + class_id + "&Mobile=" + Uri.encode(mobile) + "&SID=" + s_id + "&Rela=" + Uri.encode(rela);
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
					Boolean hasError = jsonObject.getBoolean("HasError");
					// On a server error, the message and error code are shown and the screen stays
					// open. On success, the server's message is shown before the result is set and
					// the screen is finished.
					if (hasError) {
						LogUtil.showToast(InviteMyParentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						setResult(RESULT_OK);
						InviteMyParentActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
