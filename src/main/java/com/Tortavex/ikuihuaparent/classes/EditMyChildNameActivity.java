/*
 * Screen for renaming a child. The StudentVO passed in under "studentVO" pre-fills the editor with
 * the cursor placed at the end. Tapping submit requires a trimmed name of 2 to 8 characters, then
 * sends the class ID, student ID and encoded name to ApiUpStudent. On success the new name is
 * returned under "childName" with RESULT_OK. tipSaveEdit builds a dialog in which confirm finishes
 * the screen and cancel only closes the dialog.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EditMyChildNameActivity extends UMBaseActivity implements
		View.OnClickListener {
	EditText child_name;
	TextView tv_title;
	TextView tv_sub;
	/**
	 * Taken from the launching intent; initView reads its name at once, so the caller must supply
	 * this extra.
	 */
	StudentVO studentvo;

	RelativeLayout layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_childname);
		initView();

	}

	private void initView() {
		studentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑孩子姓名");
		child_name = (EditText) findViewById(R.id.child_name);
		child_name.setText(studentvo.getTrueName());
		child_name.requestFocus();
		// Puts the cursor after the last character, so typing appends to the existing name.
		child_name.setSelection(child_name.getText().toString().length());

		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_sub:
			String c_name = child_name.getText().toString().trim();
			if (c_name.equals("")) {
				LogUtil.showTost("孩子姓名不能为空");
			} else if (c_name.length() > 8 || c_name.length() < 2) {
				LogUtil.showTost("孩子姓名必须是2到8个字");
			} else {
				editChildName(studentvo.getClass_ID(), studentvo.getSID(),
						c_name);
			}
			break;
		}
	}

	/**
	 * Only c_name is URL-encoded; class_id and s_id go into the query as they are.
	 */
	private void editChildName(String class_id, String s_id, final String c_name) {
		CommonUtils.showProgressDialog(EditMyChildNameActivity.this, "");
		MyApplication.getInstance().addHearder();

		String encodeName = "";
		try {
			encodeName = URLEncoder.encode(c_name, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = Constant.BASE_URL + "Api_V2/User/ApiUpStudent?"
				+ "Class_ID=" + class_id + "&SID=" + s_id + "&TrueName="
				+ encodeName;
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
						final String ErrorCode = jsonObject
								.getString("ErrorCode");
						LogUtil.showToast(EditMyChildNameActivity.this,
								Message, ErrorCode);
					} else {
						// Shows the server's success message, then hands back the locally typed
						// name; the response body is not used as the new name.
						LogUtil.showTost(jsonObject.getString("Message"));
						Intent intent = new Intent();
						intent.putExtra("childName", c_name);
						setResult(RESULT_OK, intent);
						EditMyChildNameActivity.this.finish();
					}
				} catch (Exception e) {
					// The progress dialog was already cancelled before parsing, so a malformed
					// response only logs and leaves the screen open.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(EditMyChildNameActivity.this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditMyChildNameActivity.this.finish();
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}
}
