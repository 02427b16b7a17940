/*
 * Registers an outing. The two time fields open a date-time picker that writes into the tapped
 * TextView. The title bar's right action checks the fields in order and posts them, and back asks
 * before discarding the form. apiAddOut sets headers through MyApplication, shows a progress
 * dialog, and closes the screen only when the response's HasError is false.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateTimePickDialogUtil;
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
 * 外出登记：主题、外出时间、返校时间、代课老师、事由，提交后关闭。
 * 外出列表（OutListActivity）回到前台时自己重新加载。
 */
public class AddOutActivity extends UMBaseActivity implements View.OnClickListener {
	private TextView tv_title, tv_right;
	private EditText title_et, daike_et, editText;
	private TextView out_start_time, out_back_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_out);
		initView();
	}

	private void initView() {
		tv_title = getView(R.id.tv_title);
		tv_title.setText("外出登记");
		tv_right = getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		title_et = getView(R.id.title_et);
		daike_et = getView(R.id.daike_et);
		editText = getView(R.id.publish_edit);
		out_start_time = getView(R.id.out_start_time);
		out_start_time.setOnClickListener(this);
		out_back_time = getView(R.id.out_back_time);
		out_back_time.setOnClickListener(this);
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The title bar's back area routes here too. super is not called, so the screen closes
		// only from the dialog's confirm button.
		tipSaveEdit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out_start_time:
			// 选好的 "yyyy-MM-dd HH:mm" 直接写进文本框
			new DateTimePickDialogUtil(this, out_start_time.getText().toString(), true)
					.dateTimePicKDialog(out_start_time);
			break;
		case R.id.out_back_time:
			new DateTimePickDialogUtil(this, out_back_time.getText().toString(), true)
					.dateTimePicKDialog(out_back_time);
			break;
		case R.id.tv_right:
			// Title and reason are trimmed, the times are not. Only the first empty field is
			// reported, in the order title, start, return, reason. The substitute teacher is
			// optional and is sent as typed, possibly empty.
			String title = title_et.getText().toString().trim();
			String startTime = out_start_time.getText().toString();
			String backTime = out_back_time.getText().toString();
			String text = editText.getText().toString().trim();
			if (StringUtil.empty(title)) {
				LogUtil.showTost("请填写主题");
			} else if (StringUtil.empty(startTime)) {
				LogUtil.showTost("请选择外出时间");
			} else if (StringUtil.empty(backTime)) {
				LogUtil.showTost("请选择返校时间");
			} else if (StringUtil.empty(text)) {
				LogUtil.showTost("请填写外出事由");
			} else {
				apiAddOut(title, startTime, backTime, daike_et.getText().toString().trim(), text);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交外出登记；成功提示服务器的 Message 并关闭，失败时留在本页可再提交。
	 */
	public void apiAddOut(String Biaoti, String Kaishitime, String Fanxiaotime, String Daike, String Shiyou) {
		// Headers are set on the shared client before each request.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("Biaoti", Biaoti);
		params.put("Kaishitime", Kaishitime);
		params.put("Fanxiaotime", Fanxiaotime);
		params.put("Daike", Daike);
		params.put("Shiyou", Shiyou);
		// The form is sent as the POST body to this path under BASE_URL.
		String url = Constant.BASE_URL + "APi_V2/Out/AddSOut_API";
		MyApplication.client.post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On a network failure only the dialog closes. No message is shown and the form
				// keeps its text, so it can be submitted again.
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// HasError true shows the server's Message and ErrorCode and stays on the
					// page. A body that isn't JSON or lacks these keys falls into the catch and is
					// only printed.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(AddOutActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Confirm dismisses and finishes; cancel only dismisses, keeping the edits.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
