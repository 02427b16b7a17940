/*
 * Drives the app's launch and sign-in screens under Robolectric through an AppDriver that setUp
 * creates and tearDown stops. Each test reaches the login screen, picks a school by its place in
 * the list, types phone and password, and presses login. The helper taps the role toggle only for
 * a parent. The tests then check which activity the driver follows to, the toasts, and what ends
 * up in the shared preferences and the AccountDb database.
 */
package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.AccountVO;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zj.wisdomcampus.login.RegistBindActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start, choosing a school and signing in, through the real screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Read directly by the tests for its server, its application context and its step-by-step
	 * screen control.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Always signs in on school 0, so a caller that does not toggle gets the screen's default
	 * role, which the teacher tests rely on. Returns the login screen without following the
	 * activity it starts, so each caller decides whether to follow, check a toast or read the
	 * started intent.
	 */
	private Activity logIn(String phone, String password, boolean teacher) throws Exception {
		Activity login = app.toLogin();
		app.chooseSchool(login, 0);
		app.type(login, R.id.et_username, phone);
		app.type(login, R.id.et_passwor, password);
		if (!teacher) {
			app.click(login, R.id.toggle_role);
		}
		app.click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void startShowsLoginFilledWithTheLastAccount() throws Exception {
		// Cleared first, so the assertion after launch shows that the splash screen itself sets
		// the running flag.
		Constant.IS_RUNNING = false;
		Activity splash = app.launch();
		assertTrue(splash instanceof SplashActivity);
		assertTrue(Constant.IS_RUNNING);
		// Advances the driver's clock past the splash delay, so the splash starts its next screen,
		// which is then started by hand.
		app.wait(java.time.Duration.ofSeconds(3));
		Activity login = app.start(app.nextStarted());
		// No account has signed in yet, so the phone field starts empty.
		assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());

		logIn("13900000002", "parent123", false);
		// Follows into the home screen so the sign-in completes before the login screen is opened
		// again.
		app.follow();
		Activity again = app.toLogin();
		assertEquals("13900000002", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		// logIn chose school 0, and its name comes back as the chosen school together with the
		// last phone.
		assertEquals("实验小学", ((TextView) again.findViewById(R.id.choice_school)).getText().toString());
	}

	@Test
	public void parentLogsInToTheParentHomeAndTheAccountIsSaved() throws Exception {
		Activity login = app.toLogin();
		// Blanked so the next equality proves that choosing a school writes its URL into the base
		// URL.
		Constant.BASE_URL = "";
		String schoolUrl = app.chooseSchool(login, 1);
		assertEquals(app.server.url(), schoolUrl);
		assertEquals(schoolUrl, Constant.BASE_URL);
		app.type(login, R.id.et_username, "13900000002");
		app.type(login, R.id.et_passwor, "parent123");
		app.click(login, R.id.toggle_role);
		app.click(login, R.id.btn_login);

		Activity home = app.follow();
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, home.getClass());
		// The parent home's radio group holds five tabs.
		assertEquals(5, ((android.widget.RadioGroup) home.findViewById(R.id.main_radiogroup)).getChildCount());
		SharedPreferences prefs = app.app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("13900000002", prefs.getString("LastUserName", ""));
		assertEquals("文三中学", prefs.getString("LastSchoolName", ""));
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(app.app);
		config.setDbName("AccountDb");
		// Reads the saved account back from the AccountDb database: after one sign-in there must
		// be exactly one row with the phone and the server's user name.
		List<AccountVO> accounts = DbUtils.create(config).findAll(Selector.from(AccountVO.class));
		assertEquals(1, accounts.size());
		assertEquals("13900000002", accounts.get(0).getPhone());
		assertEquals("李爸爸", accounts.get(0).getUserName());
	}

	@Test
	public void teacherLogsInToTheTeacherHome() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		assertEquals(com.Tortavex.ikuihuaschool.MainActivity.class, home.getClass());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Activity login = logIn("13900000002", "wrong", false);
		// Waits for the server's error text as a toast; no next screen is started and the login
		// screen is still the one shown.
		app.toast("用户名或密码错误");
		assertNull(app.nextStarted());
		assertTrue(login instanceof com.zj.wisdomcampus.login.LoginActivity);
	}

	@Test
	public void emptyPhoneOrPasswordOrNoSchoolIsRefusedOnTheScreen() throws Exception {
		Activity login = app.toLogin();
		// Each press fills one more field, so the three toasts come in the order of the screen's
		// checks: phone, then password, then school.
		app.click(login, R.id.btn_login);
		assertEquals("请确认您输入的手机号是否为空", app.latestToast());
		app.type(login, R.id.et_username, "13900000002");
		app.click(login, R.id.btn_login);
		assertEquals("请确认您输入的密码是否为空", app.latestToast());
		app.type(login, R.id.et_passwor, "parent123");
		app.click(login, R.id.btn_login);
		assertEquals("请您先选择学校", app.latestToast());
		assertNull(app.nextStarted());
	}

	@Test
	public void platformAccountWithoutPhoneGoesOnToBindAPhone() throws Exception {
		logIn("wangtao", "plat123", false);
		// This account signs in by a name rather than a phone, so the started intent goes to the
		// bind screen with the platform user ID P9.
		Intent next = app.started();
		assertEquals(RegistBindActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P9", next.getStringExtra("DPMAUserID"));
		assertNotNull(app.start(next));
	}
}
