/*
 * Collects a teacher's nickname and gender and posts both to the server's user-initialization
 * endpoint. Tapping the gender field builds a fresh full-screen popup list whose item clicks write
 * the chosen label into the gender view. The next-step button reads that label back, maps it to
 * "1" or "0" and calls upUser. On a response without HasError, the shared user info is updated and
 * the main screen starts; otherwise a toast shows the server message. The popup's listeners set
 * popupWindow to null after dismissing it, so each tap on the gender field builds a new popup.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.GenderPopAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class TeacherBaseInfoActivity extends BaseInfoActivity implements View.OnClickListener {



	private EditText nickName ;
	private TextView gender ;
	private Button nextStep;
	String genderstr= "男" ;
	GenderPopAdapter genderPopAdapter;
	/**
	 * Holds the popup only from its creation until it is dismissed.
	 */
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_base_info);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		nextStep = (Button)findViewById(R.id.next_step);
		nickName = (EditText)findViewById(R.id.nick_name);
		gender = (TextView)findViewById(R.id.gender);

		nextStep.setOnClickListener(this);
		gender.setOnClickListener(this);

	}

	private void getPopupWindow() {
		initPopuptWindow();
	}
	/**
	 * Builds the popup but does not show it; the caller must call showAtLocation afterwards.
	 */
	private void initPopuptWindow() {
		View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);

		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus() can return null when nothing has focus; the exception is caught so
			// the popup is still built.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ListView listView = (ListView) contactView.findViewById(R.id.listview);

		View bgView = contactView.findViewById(R.id.pop_bg_view);

		TextView title = (TextView) contactView.findViewById(R.id.title);

		genderPopAdapter = new GenderPopAdapter(this);
		title.setText("选择性别");
		listView.setAdapter(genderPopAdapter);

		// A touch on the background area dismisses the popup; returning false lets the touch event
		// continue to other handlers.
		bgView.setOnTouchListener(new View.OnTouchListener() {
		
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 maps to 男 and every other position to 女, so the adapter's row order
				// must match this mapping.
				if (position == 0) {
					gender.setText("男");
					genderstr="男";


				} else { 
					gender.setText("女");
					genderstr="女";
				} 


				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// Sizing the popup to the full display lets bgView cover the screen, and the non-null
		// background lets touches outside the popup dismiss it.
		popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			String nickNameString = nickName.getText().toString() ;
			String genderString = gender.getText().toString();
			// Any non-empty label other than 男 is sent as "0".
			if ("".equals(genderString)) {
				LogUtil.showTost("请选择性别");
				return ;
			}
			if("男".equals(genderString)){
				upUser(nickNameString,"1");
			}else{
				upUser(nickNameString,"0");
			}
			break;

		case R.id.gender:

			getPopupWindow();
			// popupWindow is non-null here because the call just above assigns it.
			popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);


			break;
		}



	}

	public void onDestroy() {
		super.onDestroy();
	}


	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * USER_INFO is changed only after the server reports no error, so a failed or rejected request
	 * leaves the local user data as it was.
	 */
	public void upUser(final String TrueName, final String Sex) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("TrueName", TrueName); // 昵称
		params.put("Sex", Sex); // 性别
		MyApplication.client.post(Constant.BASE_URL+"Api_V2/User/ApiUserIsInitialize",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg1);
							// getBoolean and getString throw JSONException when a key is missing;
							// the catch below then closes the dialog without navigating.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(TeacherBaseInfoActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								CommonUtils.cancelProgressDialog();
							} else {
								MyApplication.USER_INFO.setTrueName(TrueName);
								MyApplication.USER_INFO.setSex(Sex);
								Intent i = new Intent();
								i.setClass(TeacherBaseInfoActivity.this, MainActivity.class);
								startActivity(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}
}
