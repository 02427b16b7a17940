/*
 * Collects free-text feedback, limited to 200 units in which ASCII characters count as half a
 * unit. A TextWatcher trims input that goes over the limit and updates the "remaining" label after
 * each edit. The submit button rejects empty text, then URL-encodes the text into a GET request.
 * On success it shows the server message and closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class FeedBackActivity extends UMBaseActivity implements View.OnClickListener {
	private EditText et_feedback;
	private RelativeLayout layout_back;
	private TextView tv_num;
	private TextView tv_sub;
	/**
	 * The limit is in weighted units from calculateLength, not in characters.
	 */
	private static final int MAX_NUM = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		et_feedback = (EditText) findViewById(R.id.et_feedbak);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);
		et_feedback.addTextChangedListener(mTextWatcher);
		// Shows the starting count of 200 before anything is typed.
		setLeftCount();
		// The hint is captured once. It is cleared while the field has focus and restored when
		// focus leaves.
		final String str = et_feedback.getHint().toString().trim();
		// 监听焦点
		et_feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					et_feedback.setHint("");
				} else {
					et_feedback.setHint(str);
				}
			}
		});
	}

	private void setLeftCount() {
		// For example, "ab中" weighs 0.5+0.5+1 = 2, so the label reads "还能输入198个字".
		tv_num.setText("还能输入" + String.valueOf((MAX_NUM - getInputCount())) + "个字");
	}

	private long getInputCount() {
		return calculateLength(et_feedback.getText().toString());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {

			editStart = et_feedback.getSelectionStart();
			editEnd = et_feedback.getSelectionEnd();
			// The watcher is removed so that the setText below does not call afterTextChanged
			// again recursively. It is added back afterwards.
			et_feedback.removeTextChangedListener(mTextWatcher);

			// Each pass deletes the character just before the cursor and moves the cursor back one
			// place, until the weighted length fits within MAX_NUM.
			while (calculateLength(s.toString()) > MAX_NUM) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			et_feedback.setText(s);
			// setText resets the cursor, so it is put back where trimming left it.
			et_feedback.setSelection(editStart);

			et_feedback.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}
	};

	/**
	 * Characters with codes 1 to 126 count 0.5 each, and every other character counts 1. The sum
	 * is rounded half up, so "abc" (1.5) counts as 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 获取文本长度,汉字为两个字符，英文为一个字母
	 */
	public static int getWordCount(String str) {
		// Characters above 0xFF become "**" before the length is taken, so "a中" becomes "a**",
		// which is 3.
		return str.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_sub:
			checkPost();
			break;
		}
	}

	private void checkPost() {
		String et_value = et_feedback.getText().toString();
		if (et_value.equals("") || et_value == null) {
			LogUtil.showTost("反馈内容不能为空");
		} else {
			submitFeedBack(et_value);

		}
	}

	private void submitFeedBack(String str) {
		CommonUtils.showProgressDialog(FeedBackActivity.this, "");
		MyApplication.getInstance().addHearder();
		String comment = "";
		try {
			// Encoding keeps spaces, Chinese text and '&' in the feedback from breaking the query
			// string.
			comment = URLEncoder.encode(str, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Constant.BASE_URL + "Api_V2/Common/ApiFeedback?Content=" + comment;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						// The error toast also passes the server's ErrorCode. On success the
						// message is shown and the screen closes.
						LogUtil.showToast(FeedBackActivity.this, jsonObject.getString("Message"),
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
}
