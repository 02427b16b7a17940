/*
 * Shows the app's version name, read from the package manager with a fixed fallback, and routes
 * each settings row to its action. The rows open the share, feedback and agreement screens or
 * start a version check, the phone text opens the dialer, and the back bar closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.utils.UpdateVersion;
import com.zj.wisdomcampus.R;

/**
 * 关于
 */
public class AboutActivity extends UMBaseActivity implements View.OnClickListener {
	Context ctx;
	String curVersion;
	int curVersionCode;
	RelativeLayout layout1;
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout layout4;
	RelativeLayout layout_back;
	TextView tv_version;
	TextView tv_tel;
	TextView tv_no_new_version;
	private ImageView version_dian;
    private SharedPreferences preference  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);

		layout1 = (RelativeLayout) findViewById(R.id.setting1);
		layout1.setOnClickListener(this);
		layout2 = (RelativeLayout) findViewById(R.id.setting2);
		layout2.setOnClickListener(this);
		layout3 = (RelativeLayout) findViewById(R.id.setting3);
		layout3.setOnClickListener(this);
		layout4 = (RelativeLayout) findViewById(R.id.setting4);
		layout4.setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.tv_version);

		// 获取当前版本号
		try {
			// getPackageInfo with flag 0 returns only the basic package fields, which include
			// versionName and versionCode.
			ctx = this.getBaseContext();
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// These fixed values are shown only when the package lookup throws
			// NameNotFoundException.
			curVersion = "1.1.1000";
			curVersionCode = 111000;
		}

		tv_version.setText(curVersion);

		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_no_new_version = (TextView)  findViewById(R.id.no_new_version);
        preference.getInt("versiondian",0);

		// 放置版本号右侧红点
		version_dian = (ImageView) findViewById(R.id.version_dian);
		// The red dot beside the version is always hidden when the screen is created.
		version_dian.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting1:
				//分享
				startActivity(new Intent(AboutActivity.this, ShareIkuihuaActivity.class));
				break;
			case R.id.setting2:
				//版本更新
				UpdateVersion updateVersion= new UpdateVersion(AboutActivity.this);
				// A new UpdateVersion is built for each tap and told the check comes from "about".
				updateVersion.checkVersion("about");
				break;
			case R.id.setting3:
				//意见反馈
				startActivity(new Intent(AboutActivity.this, FeedBackActivity.class));
				break;
			case R.id.setting4:
				//使用协议
				startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
				break;
			case R.id.tv_tel:
				//联系电话
				String number = tv_tel.getText().toString();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + number));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
				break;
			case R.id.layout_back:
				finish();
				break;
			default:
				break;
		}
	}

}
