/*
 * Sends the user to the right home screen and then finishes, so this screen never stays on the
 * back stack. User type "1" opens the teacher MainActivity, with the school name when a user is
 * loaded; any other value opens the parent MainActivity.
 */
package com.zj.wisdomcampus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.MyApplication;

/**
 * 回到首页：按当前用户的身份打开老师首页（UserType "1"）或家长首页，然后关闭自己。
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userType;
		// The user in memory is preferred. When it is null, the saved type is used; it defaults to
		// empty, which leads to the parent home.
		if (MyApplication.USER_INFO != null) {
			userType = MyApplication.USER_INFO.getUserType();
		} else {
			// 首页登录后记下的身份
			userType = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE).getString("UserType", "");
		}
		Intent intent;
		if ("1".equals(userType)) {
			intent = new Intent(this, com.Tortavex.ikuihuaschool.MainActivity.class);
			if (MyApplication.USER_INFO != null) {
				intent.putExtra("schoolName", MyApplication.USER_INFO.getSchool_Name());
			}
		} else {
			intent = new Intent(this, com.Tortavex.ikuihuaparent.MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
