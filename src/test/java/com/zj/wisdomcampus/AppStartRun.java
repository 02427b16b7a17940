package com.zj.wisdomcampus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host (Robolectric) against the stub server, from the launcher
 * intent on, and prints what each screen shows. A user's part is played where the app waits for
 * one: choosing the first school on the school page, signing in as the seeded parent and opening
 * the home's 我的 tab.
 * Run it with: mvn -B -q test -Dtest=AppStartRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.shown = a -> show(app, a);
		try {
			Activity login = app.toLogin();
			app.chooseSchool(login, 0);
			show(app, login);
			app.type(login, R.id.et_username, "13900000002");
			app.type(login, R.id.et_passwor, "parent123");
			app.click(login, R.id.toggle_role); // from 老师 to 家长
			app.click(login, R.id.btn_login);
			Activity home = app.follow();
			app.click(home, R.id.radio_me); // the 我的 tab and its rows
			app.until(() -> true);
			show(app, home);
		} finally {
			app.stop();
		}
	}

	private static void show(AppDriver app, Activity a) {
		System.out.println("==== " + app.describe(a));
	}
}
