/*
 * Form for posting a mailbox message with a body of up to 5000 characters, a subject of up to 15
 * characters and a type code of "1", "2" or "3". The type is picked from a bottom dialog and
 * defaults to "1". Tapping the right header button validates the fields and posts STitle, SType
 * and SContent. On success the handler broadcasts TEACHER_WORD_REFRESH, which makes XZMailBox
 * reload, and then closes this screen. Leaving by the back button or the back layout first asks
 * for confirmation.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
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
 * @Description：信箱留言发布界面
 */
public class XZMailBoxAddActivity extends UMBaseActivity implements View.OnClickListener {
	RelativeLayout back;
	LinearLayout choosestuent;
	EditText choose_child1, content;
	TextView show_child, tv_right;
	String classname;
	int IsSend = 0;
	/**
	 * Type code sent as SType; because it starts at "1", submitting without opening the type
	 * dialog sends "1".
	 */
	String Atype = "1";
	/**
	 * Replaced each time showDialog runs; the option handlers cancel whichever dialog
	 * was created last.
	 */
	private Dialog builder = null;
	private View avatar_dialog;
	private TextView avatar_teacher, avatar_jiazhang, avatar_student,
			avatar_cancel;
	long sid = 0;
	int classTid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addxzmailbpx);
		initView();
	}

	private void initView() {
		this.tv_right = (TextView) findViewById(R.id.tv_right);
		this.back = (RelativeLayout) findViewById(R.id.layout_back);
		this.show_child = (TextView) findViewById(R.id.choose_child);
		this.choose_child1 = (EditText) findViewById(R.id.choose_child1);
		this.choosestuent = (LinearLayout) findViewById(R.id.choosestuent);
		this.content = (EditText) findViewById(R.id.publish_edit);
		tv_right.setOnClickListener(this);
		back.setOnClickListener(this);
		choosestuent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			this.onBackPressed();
			break;
		case R.id.tv_right:
			// The body comes from publish_edit and the subject from choose_child1; the body is
			// checked first, and each failed check shows one toast and stops the submit.
			String words = content.getText().toString();
			String repairContent = choose_child1.getText().toString();
			if (StringUtil.empty(words)) {
				LogUtil.showTost("描述一下吧");
				break;
			} else if (words.length() > 5000) {
				LogUtil.showTost("描述不能超过5000字");
				break;
			}
			if (StringUtil.empty(repairContent)) {
				LogUtil.showTost("请填写主题");
				break;
			} else if (repairContent.length() > 15) {
				LogUtil.showTost("主题不能超过15字");
				break;
			}
			
			
			// Every option handler sets Atype to a nonempty code, so this check fails only if the
			// field has been cleared.
			if (Atype == null || Atype.length() == 0) {
				LogUtil.showTost("请选择类型");
				break;
			}
			apiPostTeacherComment(Atype, repairContent, words);
			break;
		case R.id.choosestuent:
			initDialog();
			break;
		}
	}

	@Override
	public void onBackPressed() {
			// The system back key and layout_back (which calls this method) both open the
			// confirmation dialog instead of closing directly; the screen closes only through its
			// positive button.
			this.tipSaveEdit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 网络请求，发布留言
	public void apiPostTeacherComment(String type, String repairContent,
			String words) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("STitle", repairContent);
		params.put("SType", type);
		params.put("SContent", words);
		// The request carries the three form fields as POST parameters; the progress dialog shown
		// just before is closed in every callback path.
		MyApplication.client.post(this, Constant.BASE_URL
				+ "api/PSMail/WH_AddSuggestion", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable, String content) {
						// A failure only closes the progress dialog, so the form keeps its text
						// for another attempt.
						super.onFailure(throwable, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showTost(jsonObject.getString("Message"));
								CommonUtils.cancelProgressDialog();
							} else {
								LogUtil.showTost("留言成功");
								// Success is passed to the handler as message 3, which closes the
								// screen.
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// The broadcast is sent before finish() so the list screen starts its refresh while
			// this screen closes.
			case 3:
				CommonUtils.cancelProgressDialog();
				Intent finishs = new Intent();
				finishs.setAction("TEACHER_WORD_REFRESH");
				sendBroadcast(finishs);
				finish();
				break;
			}
		}
	};

	/**
	 * Inflates a new option view on each call; the three options map the labels 咨询, 建议 and 投诉 to
	 * type codes "1", "2" and "3" and update the visible label.
	 */
	public void initDialog() {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.choice_identity6, null);
		avatar_teacher = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_jiazhang = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_student = (TextView) avatar_dialog
				.findViewById(R.id.delete_student);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		avatar_teacher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_child.setText("咨询");
				Atype = "1";
				// builder refers to the dialog that showDialog created at the end of this same
				// initDialog call.
				builder.cancel();

			}
		});
		avatar_jiazhang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_child.setText("建议");
				Atype = "2";
				builder.cancel();
			}
		});
		avatar_student.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				show_child.setText("投诉");
				Atype = "3";
				builder.cancel();

			}
		});
		avatar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	public void showDialog(View view) {
		// A new Dialog replaces any earlier one on every call, pinned to the bottom of the screen
		// with a transparent window background.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The content width is set to the display width in pixels, so the option panel spans the
		// whole screen.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (builder != null) {
			builder.show();
		}
	}
	
	private void tipSaveEdit() {
		// This local builder hides the Dialog field of the same name inside this method.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");

		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
