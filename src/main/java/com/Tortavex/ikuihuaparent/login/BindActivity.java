/*
 * Shows the third-party binding screen, whose QQ and WeChat entries start a login through BindUtil
 * and whose continue button picks the next screen from the global user info. Continue routes by
 * user type and initialization flag to role selection, a teacher or parent profile form, or the
 * main screen. Both back paths return to the login screen and close this one.
 */
package com.Tortavex.ikuihuaparent.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.ParentBaseInfoActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherBaseInfoActivity;
import com.Tortavex.ikuihuaparent.utils.BindUtil;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zj.wisdomcampus.R;

public class BindActivity extends UMBaseActivity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private TextView tv_title;
	private Button gotomain;
	private TextView qqBind, weixinBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		gotomain = (Button) findViewById(R.id.gotomain);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("第三方绑定");

		qqBind = (TextView) findViewById(R.id.qq_bind);
		weixinBind = (TextView) findViewById(R.id.weixin_bind);

		gotomain.setOnClickListener(this);
		qqBind.setOnClickListener(this);
		weixinBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click except the back arrow is ignored while validateInternet returns false.
		if (v.getId() == R.id.layout_back || CommonUtils.validateInternet(this)) {
			switch (v.getId()) {
			case R.id.layout_back:
				this.onBackPressed();
				break;
			case R.id.qq_bind:
				// A BindUtil is constructed with this activity and dropped before the static
				// umengLogin call; QQ passes 88 and WeChat passes 99 as the second argument.
				new BindUtil(this);
				BindUtil.umengLogin(SHARE_MEDIA.QQ, 88, this);
				break;
			case R.id.weixin_bind:
				new BindUtil(this);
				BindUtil.umengLogin(SHARE_MEDIA.WEIXIN, 99, this);
				break;
			case R.id.gotomain:
				// Routing example: user type "0" opens RoleActivity tagged "bind". Types "1"
				// (teacher) and "2" (parent) open the profile form when IsInitialize is "1" and
				// MainActivity when it is "0", and start nothing for any other value. Any other
				// user type, including null, falls through to MainActivity.
				if ("0".equals(MyApplication.USER_INFO.getUserType())) {
					Intent intent = new Intent(this, RoleActivity.class);
					intent.putExtra("FROME", "bind");
					startActivity(intent);
				} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
					if ("1".equals(MyApplication.USER_INFO.getIsInitialize())) {
						Intent intent = new Intent(this, TeacherBaseInfoActivity.class);
						startActivity(intent);
					} else if ("0".equals(MyApplication.USER_INFO.getIsInitialize())) {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					}
				} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
					if ("1".equals(MyApplication.USER_INFO.getIsInitialize())) {
						Intent intent = new Intent(this, ParentBaseInfoActivity.class);
						startActivity(intent);
					} else if ("0".equals(MyApplication.USER_INFO.getIsInitialize())) {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The layout_back arrow also calls this method, so pressing back always opens
		// LoginActivity instead of the previous screen, and finish() closes this one before the
		// default back handling runs.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
		super.onBackPressed();
	}
}
