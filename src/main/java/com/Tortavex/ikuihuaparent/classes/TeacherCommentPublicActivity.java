/*
 * Lets a teacher pick one student, write a comment of at most 500 characters and post it to the
 * server. The student comes back from TCSChooesActivity through onActivityResult under request
 * code 101, which sets sid. After the server accepts the post, message 3 broadcasts
 * TEACHER_COMMENT_REFRESH so that a registered comment list reloads, and then the screen closes.
 * Leaving by the back key or the back layout goes through a confirm-discard dialog.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

/**
 * 教师评语 发布界面
 */
public class TeacherCommentPublicActivity extends UMBaseActivity implements View.OnClickListener {

	private TextView choose_child,tv_title, tv_right;
	private EditText editText;
	/**
	 * Holds 0 until a student is picked in onActivityResult.
	 */
	private long sid;

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					CommonUtils.cancelProgressDialog();
					Intent intent = new Intent();
					intent.setAction("TEACHER_COMMENT_REFRESH");
					// The action string must match the one TeacherCommentFragment registers, or
					// the list will not reload.
					sendBroadcast(intent);

					TeacherCommentPublicActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_comment_public);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		choose_child = (TextView) findViewById(R.id.choose_child);
		choose_child.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.publish_edit);
		tv_title = (TextView) getView(R.id.tv_title);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so the screen closes only when the dialog's confirm
		// button is pressed.
		tipSaveEdit();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_right:
				String text = editText.getText().toString();
				// An empty text shows a prompt and a text over 500 characters is refused, e.g. 500
				// characters are sent but 501 are not.
				if(StringUtil.empty(text))
					LogUtil.showTost("描述一下吧");
				else if (text.length() > 500)
					LogUtil.showTost("描述不能超过500字");
				else
					apiPostTeacherComment(sid, text);
				break;
			case R.id.choose_child:
				intent = new Intent(this,TCSChooesActivity.class);
				startActivityForResult(intent,101);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code leaves the previous choice and sid
		// unchanged.
		if(requestCode == 101 && resultCode == Activity.RESULT_OK){
			TeacherCommentStudentVO obj = (TeacherCommentStudentVO) data.getSerializableExtra("studentVO");
			choose_child.setText(obj.getStuName());
			sid = obj.getSID();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void apiPostTeacherComment(long sid, String words) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();

		// The student id is sent as its decimal string, e.g. 42 becomes "42".
		params.put("Sid", sid + "");
		params.put("Words", words);
		String url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_AddTeaWords";

		MyApplication.client.post(this,url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// On a server error the message is shown and the screen stays open so the user
					// can try again; on success the message is shown and message 3 closes the
					// screen.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// A response that is not valid JSON is only logged, so the screen stays open.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
