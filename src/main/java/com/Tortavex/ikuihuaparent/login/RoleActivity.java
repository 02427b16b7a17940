/*
 * Lets the user choose between teacher and parent and sends the choice to the server. A successful
 * reply stores the class list, school and user type in the global user info, then opens the main
 * screen or a profile form according to the returned initialization flag. The FROME extra decides
 * whether back is allowed, which title is shown and whether the class list cache is reset. Only
 * the value "My" enables back.
 */
package com.Tortavex.ikuihuaparent.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.ParentBaseInfoActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherBaseInfoActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.fragment.ClassFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class RoleActivity extends UMBaseActivity implements View.OnClickListener {

	RelativeLayout layout_back;
	private LinearLayout teacher_layout, parent_layout;
	/**
	 * "1" for teacher or "2" for parent; set just before the request and read again by whereTogo.
	 */
	private String Identity = "";
	private ImageView img_role_title;
	private TextView tv_role_tile;
	/**
	 * Taken from the Data object of a successful reply; null until then, in which case whereTogo
	 * starts nothing.
	 */
	private String IsInitialize;
	/**
	 * "My" when reached from the profile, and "bind" or "binddetail" when started by the two bind
	 * screens.
	 */
	private String FROME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role);
		MyApplication.getInstance().addActivity(this);
		FROME = getIntent().getStringExtra("FROME");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning to this screen enables both choices again, so a role can be chosen anew after
		// a later screen is closed.
		teacher_layout.setClickable(true);
		parent_layout.setClickable(true);
		layout_back.setClickable(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		// initView goes on after restartApp returns, finding views and reading FROME as usual.
		if (MyApplication.USER_INFO == null)
			MyApplication.getInstance().restartApp();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		img_role_title = (ImageView) findViewById(R.id.img_role_title);
		tv_role_tile = (TextView) findViewById(R.id.tv_role_tile);
		if (FROME.equals("My")) {
			img_role_title.setVisibility(View.GONE);
			tv_role_tile.setVisibility(View.VISIBLE);
		} else {
			img_role_title.setVisibility(View.VISIBLE);
			tv_role_tile.setVisibility(View.GONE);
		}

		teacher_layout = (LinearLayout) findViewById(R.id.teacher_layout);
		parent_layout = (LinearLayout) findViewById(R.id.parent_layout);

		teacher_layout.setOnClickListener(this);
		parent_layout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			// Outside the "My" flow the back arrow does nothing, matching onBackPressed.
			if (FROME.equals("My")) {
				onBackPressed();
			}
			break;
		case R.id.teacher_layout:
			// Both choices are disabled so a second tap cannot send a second identity request.
			// A failed request or a server error enables them again.
			teacher_layout.setClickable(false);
			parent_layout.setClickable(false);
			Identity = "1";
			userIdentity(Identity);
			break;
		case R.id.parent_layout:
			// The parent choice locks both options in the same way as the teacher choice.
			parent_layout.setClickable(false);
			teacher_layout.setClickable(false);
			Identity = "2";
			userIdentity(Identity);
			break;
		default:
			break;
		}
	}

	public void userIdentity(final String Identity) {
		// Api_V2/User/ApiUserIdentity?Identity={Identity}
		// Identity：身份 1老师，2 家长
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// Identity is appended to the query string as is; addHearder is called first so the
		// request carries it.
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/User/ApiUserIdentity?Identity=" + Identity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						teacher_layout.setClickable(true);
						parent_layout.setClickable(true);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(RoleActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								teacher_layout.setClickable(true);
								parent_layout.setClickable(true);
								CommonUtils.cancelProgressDialog();
							} else {

								// A missing or unparsable UserClass array stores a null class
								// list. A missing SchoolID or SchoolName throws into the outer
								// catch, which only cancels the dialog and leaves both choices
								// disabled until onResume.
								JSONObject jo = jsonObject.getJSONObject("Data");
								if (null != jo) {
									RoleActivity.this.IsInitialize = jo.getString("IsInitialize");
								}
								List<ClassVO> UserClass = null;
								Gson gson = new Gson();
								if (jo.has("UserClass")) {
									try {
										String classJsonList = jo.getJSONArray("UserClass").toString();
										Type type = new TypeToken<List<ClassVO>>() {
										}.getType();
										UserClass = gson.fromJson(classJsonList, type);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								MyApplication.USER_INFO.setUserClass(UserClass);
								String SchoolID = jo.getString("SchoolID");
								String SchoolName = jo.getString("SchoolName");
								MyApplication.USER_INFO.setSchool_ID(SchoolID);
								MyApplication.USER_INFO.setSchool_Name(SchoolName);
								// The user type is saved only after the server accepts it, so
								// later screens see the chosen role.
								MyApplication.USER_INFO.setUserType(Identity);

								// Navigation starts before the dialog is cancelled, so the dialog
								// stays up until the next screen is launched.
								whereTogo();
								CommonUtils.cancelProgressDialog();
							}

						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	protected void whereTogo() {
		// Only a role change from the profile resets ClassFragment's refresh time and cached list,
		// so the class screen loads again for the new role.
		if (FROME.equals("My")) {
			try {
				// 重置班级列表缓存
				ClassFragment.getDataTime = "0";
				ClassFragment.newCFs.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: IsInitialize "0" opens MainActivity with FLAG_ACTIVITY_MULTIPLE_TASK. "1" with
		// Identity "2" opens the parent profile form. Any other value starts nothing and the user
		// stays here.
		if ("0".equals(IsInitialize)) {
			Intent intent = new Intent(RoleActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		} else if ("1".equals(IsInitialize)) {
			if ("1".equalsIgnoreCase(Identity)) {
				// 教师完善个人信息
				Intent intent = new Intent(RoleActivity.this, TeacherBaseInfoActivity.class);
				startActivity(intent);
			} else if ("2".equalsIgnoreCase(Identity)) {
				// 家长完善个人信息
				Intent intent = new Intent(RoleActivity.this, ParentBaseInfoActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onResume makes the back arrow clickable again but does not show it, so after this screen
		// is stopped the arrow stays hidden.
		layout_back.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Outside the "My" flow the back key is ignored, which keeps the user on this screen until
		// a role is accepted.
		if (FROME.equals("My")) {
			super.onBackPressed();
		}
	}
}
