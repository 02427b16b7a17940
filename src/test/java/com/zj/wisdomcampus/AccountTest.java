/*
 * Robolectric tests that drive the account screens end to end through AppDriver, and read or edit
 * the server's store directly. Each test gets a fresh driver and a cleared social sign-in
 * identity, and the driver is stopped afterwards. Helpers open rows of the My tab, start the older
 * login screen, read the latest SMS code for a number, reset the double-tap guard before a first
 * step, and swipe a saved-account row. The tests tap through screens, then check the next screen's
 * class, the toasts, the signed-in user and the server's tables.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.classes.EditMyActivity;
import com.Tortavex.ikuihuaparent.classes.ParentBaseInfoActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherBaseInfoActivity;
import com.Tortavex.ikuihuaparent.login.BindActivity;
import com.Tortavex.ikuihuaparent.login.BindDetailActivity;
import com.Tortavex.ikuihuaparent.login.RoleActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

/** Accounts, settings, password and phone, and the older login screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
		// With a null identity, a social sign-in tapped before a test sets one starts no screen;
		// the first QQ tap in the QQ sign-in test asserts exactly that.
		UMSocialService.setSignInIdentity(null, null, null, null);
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		app.stop();
	}

	/** On a home screen: opens the My tab, taps one of its rows and opens the screen it starts. */
	private Activity fromMy(Activity home, int row) {
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		// The My tab is the last radio button, whatever number of tabs the user type has.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// The row may not be in the view tree right after the tab tap, so the helper waits for it
		// before clicking.
		app.until(() -> home.findViewById(row) != null);
		app.click(home, row);
		return app.follow();
	}

	/** The older login screen: nothing from the start opens it, so it is started as its screens start it. */
	private Activity olderLogin() {
		return app.start(new Intent(app.app, com.Tortavex.ikuihuaparent.login.LoginActivity.class));
	}

	/** The last code the server sent by SMS to the number, as the user reads it. */
	private String sms(String mobile) {
		List<JsonObject> sent = app.server.store.where("sms", "Mobile", mobile);
		// The last matching row is the most recent code sent. get fails if no SMS was sent to the
		// number.
		return sent.get(sent.size() - 1).get("Code").getAsString();
	}

	/** Taps the first step's button, a while after any earlier tap (the double-tap guard keeps the last in a static). */
	private void step1(Activity regist) throws Exception {
		Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		// Halving Long.MIN_VALUE places the last click far in the past, while the current time
		// minus it still fits in a long without overflowing.
		lastClick.setLong(null, Long.MIN_VALUE / 2);
		app.click(regist, R.id.btn_step1);
	}

	private static void swipeLeft(View row) {
		long t = SystemClock.uptimeMillis();
		ListView list = (ListView) row.getParent();
		// The swipe starts 10 px inside the row's right edge at its vertical centre, and moves 400
		// px left within 100 ms.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		// Events are sent through the list, so the list and the row under the finger both see the
		// gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 400, y, 0));
	}

	private static int marked(ListView rows) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row counts as marked when its recent_item_next view is visible. The helper returns
			// the first such child index, or -1 if there is none.
			if (rows.getChildAt(i).findViewById(R.id.recent_item_next).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void savedAccountsAreAddedMarkedSwitchedAndDeleted() throws Exception {
		// The store is locked while it is edited, because the server may read it at the same
		// moment.
		synchronized (app.server.store) { // a password with the query's own characters
			app.server.store.first("users", "UserName", "13900000002").addProperty("Password", "parent&1+2");
		}
		Activity accounts = fromMy(app.home("13900000002", "parent&1+2", false), R.id.account);
		// At first only the signed-in parent is saved.
		assertEquals(1, ((ListView) accounts.findViewById(R.id.listView)).getAdapter().getCount());

		app.click(accounts, R.id.add_account);
		Activity login = app.follow();
		// When opened to add an account, the login screen hides registration.
		assertFalse(login.findViewById(R.id.btn_register).isShown());
		app.chooseSchool(login, 0);
		app.type(login, R.id.et_username, "13800000001");
		app.type(login, R.id.et_passwor, "teach123");
		app.click(login, R.id.toggle_role);
		app.click(login, R.id.btn_login);
		Activity teacherHome = app.follow();
		assertEquals(com.Tortavex.ikuihuaschool.MainActivity.class, teacherHome.getClass());

		Activity again = fromMy(teacherHome, R.id.account);
		ListView rows = again.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("王老师", ((TextView) rows.getChildAt(1).findViewById(R.id.recent_item_name)).getText());
		// The teacher signed in last, so the teacher is the marked current account, at index 1.
		assertEquals(1, marked(rows));
		// Tapping the other saved account switches back to the parent without typing a password.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity parentHome = app.follow();
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, parentHome.getClass());
		assertEquals("13900000002", MyApplication.USER_INFO.getUserName());

		// The swipe reveals the row's second child group; its first child is the delete button
		// tapped next.
		swipeLeft(rows.getChildAt(1));
		((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		// Deleting removes the teacher row at once, and reopening the list shows the parent alone
		// and marked.
		assertEquals(1, rows.getAdapter().getCount());
		ListView left = fromMy(parentHome, R.id.account).findViewById(R.id.listView);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals(0, marked(left));
	}

	@Test
	public void pushOptionsAreKeptByTheServerAcrossSigningOutAndIn() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		Activity settings = fromMy(home, R.id.setting);
		ToggleButton sound = settings.findViewById(R.id.Sound_open_off);
		// Sound notifications start switched on for this user.
		assertTrue(sound.isChecked());
		sound.performClick();
		settings.onBackPressed();
		// Leaving the settings screen applies the change, so the test waits until the screen is
		// finishing before reading PushSound as 0.
		app.until(settings::isFinishing);
		assertEquals(0, MyApplication.USER_INFO.getPushSound());

		Activity again = fromMy(home, R.id.setting);
		assertFalse(((ToggleButton) again.findViewById(R.id.Sound_open_off)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.push_open_off)).isChecked());
		// The token is kept to check that signing out deletes the server session.
		String token = MyApplication.USER_INFO.getUserToken();
		app.click(again, R.id.btn_loginout);
		Activity login = app.follow();
		assertEquals(com.zj.wisdomcampus.login.LoginActivity.class, login.getClass());
		assertNull(app.server.store.first("sessions", "Token", token));

		// Signing in again reads the options back from the server: sound stays off and vibration
		// stays on.
		Activity back = fromMy(app.home("13900000002", "parent123", false), R.id.setting);
		assertFalse(((ToggleButton) back.findViewById(R.id.Sound_open_off)).isChecked());
		assertTrue(((ToggleButton) back.findViewById(R.id.Vibration_open_off)).isChecked());
	}

	@Test
	public void identityIsSwitchedFromTheSettings() throws Exception {
		Activity settings = fromMy(app.home("13900000002", "parent123", false), R.id.setting);
		app.click(settings, R.id.setting4);
		Activity role = app.follow();
		// Choosing parent while already a parent returns to the parent home with type "2".
		app.click(role, R.id.parent_layout);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());
		assertEquals("2", MyApplication.USER_INFO.getUserType());

		// The first settings screen can still open the role screen a second time.
		app.click(settings, R.id.setting4);
		app.click(app.follow(), R.id.teacher_layout);
		// a parent not yet a teacher of any class fills in the teacher's details first
		assertEquals(TeacherBaseInfoActivity.class, app.follow().getClass());
		assertEquals("1", MyApplication.USER_INFO.getUserType());
		// The switch is recorded on the server session as well as on the local user.
		assertEquals("1", app.server.store.first("sessions", "Token", MyApplication.USER_INFO.getUserToken())
				.get("UserType").getAsString());
	}

	@Test
	public void theNextLoginNeedsTheChangedPassword() throws Exception {
		Activity edit = fromMy(app.home("13900000002", "parent123", false), R.id.change_pwd);
		app.type(edit, R.id.old_password, "parent123");
		app.type(edit, R.id.new_password1, "newpass1");
		app.type(edit, R.id.new_password2, "newpass1");
		app.click(edit, R.id.tv_sub);
		// The toast is awaited because the change waits on the server; success then closes the
		// edit screen.
		app.toast("密码修改成功");
		assertTrue(edit.isFinishing());

		// On the login screen the old password is refused, and a sign-in with the new one reaches
		// the parent home.
		Activity login = app.toLogin();
		app.type(login, R.id.et_passwor, "parent123");
		app.click(login, R.id.btn_login);
		app.toast("用户名或密码错误");
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.home("13900000002", "newpass1", false).getClass());
	}

	@Test
	public void passwordChangeRefusesEmptyMismatchedOrAWrongOldPassword() throws Exception {
		Activity edit = fromMy(app.home("13900000002", "parent123", false), R.id.change_pwd);
		// Checks run in order: empty old password, empty new password, mismatch, then the server's
		// check of the old password. Each local refusal is read at once from latestToast.
		app.click(edit, R.id.tv_sub);
		assertEquals("请确认您输入的原密码是否为空", app.latestToast());
		app.type(edit, R.id.old_password, "wrong");
		app.click(edit, R.id.tv_sub);
		assertEquals("请确认您输入的新密码是否为空", app.latestToast());
		app.type(edit, R.id.new_password1, "newpass1");
		app.type(edit, R.id.new_password2, "newpass2");
		app.click(edit, R.id.tv_sub);
		assertEquals("请确认您输入的新密码是否一致", app.latestToast());
		app.type(edit, R.id.new_password2, "newpass1");
		app.click(edit, R.id.tv_sub);
		// Only this last refusal comes from the server, so the test waits for it; the screen stays
		// open afterwards.
		app.toast("原密码错误");
		assertFalse(edit.isFinishing());
	}

	@Test
	public void phoneIsChangedWithTheCodeSentToTheNewNumber() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		Activity change = fromMy(home, R.id.change_phone);
		// The current number is shown in full. After the change, the home header shows the new
		// number masked.
		assertEquals("原始手机号：13900000002", text(change, R.id.old_phone));
		app.type(change, R.id.new_phone, "13900000099");
		app.click(change, R.id.get_verification_cde);
		app.toast("验证码已发送");
		// The code is read from the server's sms table, the way a user would read the message.
		app.type(change, R.id.verification_cde, sms("13900000099"));
		app.click(change, R.id.confirm);
		app.toast("手机号修改成功");
		assertTrue(change.isFinishing());
		assertEquals("  手机号：139****0099", text(home, R.id.user_phone));

		// The new number then works as the login name, with the same password.
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.home("13900000099", "parent123", false).getClass());
	}

	@Test
	public void phoneChangeRefusesABadNumberANumberInUseAndAnEmptyOrWrongCode() throws Exception {
		Activity change = fromMy(app.home("13900000002", "parent123", false), R.id.change_phone);
		// Seven digits fail the local number check before any request is made.
		app.type(change, R.id.new_phone, "1390000");
		app.click(change, R.id.get_verification_cde);
		assertEquals("请输入正确的手机号码！", app.latestToast());
		// 13900000003 already belongs to another user, so the server refuses to send a code.
		app.type(change, R.id.new_phone, "13900000003");
		app.click(change, R.id.get_verification_cde);
		app.toast("该手机号已被使用");

		// A fresh change screen is opened for the remaining checks.
		Activity other = fromMy(app.home("13900000002", "parent123", false), R.id.change_phone);
		app.type(other, R.id.new_phone, "13900000099");
		app.click(other, R.id.get_verification_cde);
		app.toast("验证码已发送");
		app.click(other, R.id.confirm);
		assertEquals("请输入验证码！", app.latestToast());
		// Picks a code certain to differ from the one sent: 111111 if the real code happens to be
		// 000000, otherwise 000000.
		app.type(other, R.id.verification_cde, "000000".equals(sms("13900000099")) ? "111111" : "000000");
		app.click(other, R.id.confirm);
		app.toast("验证码错误");
		assertFalse(other.isFinishing());
		// After all these refusals, the signed-in user's number is unchanged.
		assertEquals("13900000002", MyApplication.USER_INFO.getUserName());
	}

	@Test
	public void aLostTokenLeadsBackToTheLoginScreen() throws Exception {
		Activity edit = fromMy(app.home("13900000002", "parent123", false), R.id.change_pwd);
		// the server forgets the session, as when it expires
		for (JsonObject session : app.server.store.table("sessions")) {
			app.server.store.delete("sessions", session);
		}
		app.type(edit, R.id.old_password, "parent123");
		app.type(edit, R.id.new_password1, "newpass1");
		app.type(edit, R.id.new_password2, "newpass1");
		app.click(edit, R.id.tv_sub);
		// Waits for the dialog asking the user to sign in again; confirming it leads to the login
		// screen.
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "认证失效,请重新登录?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity login = app.follow();
		assertEquals(com.zj.wisdomcampus.login.LoginActivity.class, login.getClass());
		// The school field comes back empty and has to be chosen again. Tapping login with no
		// typed credentials then still reaches the parent home.
		assertEquals("", text(login, R.id.choice_school));

		app.chooseSchool(login, 0);
		app.click(login, R.id.btn_login);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());
	}

	@Test
	public void olderLoginScreenSignsInWithPhoneAndPassword() throws Exception {
		// The older screen signs in with phone and password alone, and finishes itself once the
		// home opens.
		Activity login = olderLogin();
		app.type(login, R.id.et_username, "13900000002");
		app.type(login, R.id.et_passwor, "parent123");
		app.click(login, R.id.btn_login);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());
		assertEquals("2", MyApplication.USER_INFO.getUserType());
		assertTrue(login.isFinishing());
	}

	@Test
	public void olderLoginScreenRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		Activity login = olderLogin();
		app.click(login, R.id.btn_login);
		assertEquals("请确认您输入的手机号是否为空", app.latestToast());
		app.type(login, R.id.et_username, "13900000002");
		app.click(login, R.id.btn_login);
		assertEquals("请确认您输入的密码是否为空", app.latestToast());
		app.type(login, R.id.et_passwor, "wrong");
		app.click(login, R.id.btn_login);
		app.toast("用户名或密码错误");
		// No screen is started after any of these refusals.
		assertNull(app.nextStarted());
	}

	@Test
	public void anInitialPasswordIsReplacedBeforeGoingOn() throws Exception {
		Activity login = olderLogin();
		// This account still has the initial password 123456, which sends the user to the reset
		// step first.
		app.type(login, R.id.et_username, "13700000031");
		app.type(login, R.id.et_passwor, "123456");
		app.click(login, R.id.btn_login);
		Activity reset = app.follow();
		assertEquals("初始密码重置", text(reset, R.id.tv_title));
		app.type(reset, R.id.pass1, "zhao2024");
		app.type(reset, R.id.pass2, "zhao2024");
		app.click(reset, R.id.btn_step3);
		Activity bind = app.follow();
		assertEquals(BindActivity.class, bind.getClass());
		// Skipping binding leads to the teacher's details screen, because this teacher has no
		// class.
		app.click(bind, R.id.gotomain);
		// a teacher with no class yet fills in the teacher's details
		assertEquals(TeacherBaseInfoActivity.class, app.follow().getClass());

		// The next login needs the new password, and it lands on the details screen again because
		// the details are still missing.
		Activity again = olderLogin();
		app.type(again, R.id.et_username, "13700000031");
		app.type(again, R.id.et_passwor, "zhao2024");
		app.click(again, R.id.btn_login);
		assertEquals(TeacherBaseInfoActivity.class, app.follow().getClass());
	}

	@Test
	public void aNewAccountIsRegisteredBoundToQQAndGivenAnIdentity() throws Exception {
		app.click(olderLogin(), R.id.btn_register);
		Activity regist = app.follow();
		assertEquals("注册", text(regist, R.id.tv_title));
		app.type(regist, R.id.phone, "13600000066");
		// step1 resets the double-tap guard, so this tap is not dropped as too soon after an
		// earlier one.
		step1(regist);
		app.toast("验证码已发送");
		app.type(regist, R.id.check_code, sms("13600000066"));
		app.click(regist, R.id.btn_step2);
		// The password step is shown only after the server accepts the code.
		app.until(() -> regist.findViewById(R.id.step3).isShown());
		app.type(regist, R.id.pass1, "mypass66");
		app.type(regist, R.id.pass2, "mypass66");
		app.click(regist, R.id.btn_step3);
		Activity bind = app.follow();
		assertEquals(BindActivity.class, bind.getClass());

		// From here on, the social sign-in returns this identity, with an avatar served by the
		// server.
		UMSocialService.setSignInIdentity("qq-66", "token-66", "小六", app.server.url() + "files/avatar/qq66.png");
		app.click(bind, R.id.qq_bind);
		Activity detail = app.follow();
		assertEquals("小六", text(detail, R.id.nick_name));
		assertTrue(detail.findViewById(R.id.bind_login_btn).isShown());
		app.click(detail, R.id.bind_login_btn);
		Activity role = app.follow();
		// A new account has no identity yet, so binding leads to the role screen.
		assertEquals(RoleActivity.class, role.getClass());
		app.click(role, R.id.parent_layout);
		// a parent with no child in a class yet fills in the parent's details
		assertEquals(ParentBaseInfoActivity.class, app.follow().getClass());
		// The bind row links the social id to the newly registered user.
		assertEquals("qq-66", app.server.store.first("binds", "User_ID", MyApplication.USER_INFO.getUser_ID())
				.get("OpenID").getAsString());
	}

	@Test
	public void registeringRefusesEmptyOrTakenPhonesWrongCodesAndBadPasswords() throws Exception {
		app.click(olderLogin(), R.id.btn_register);
		Activity regist = app.follow();
		step1(regist);
		assertEquals("请确认您输入的手机号是否为空", app.latestToast());
		app.type(regist, R.id.phone, "13900000002");
		ByteArrayOutputStream err = new ByteArrayOutputStream(); // where the app prints what it could not read
		// System.err is swapped only around the taken-number step, and restored in finally even if
		// the toast wait fails.
		PrintStream was = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			step1(regist);
			app.toast("该手机号已注册");
		} finally {
			System.setErr(was);
		}
		assertFalse(err.toString(), err.toString().contains("ErrorCode")); // the refusal's code is read as the number it is
		app.type(regist, R.id.phone, "13600000066");
		step1(regist);
		app.toast("验证码已发送");
		app.click(regist, R.id.btn_step2);
		assertEquals("请确认您输入的验证码是否为空", app.latestToast());
		app.type(regist, R.id.check_code, "000000".equals(sms("13600000066")) ? "111111" : "000000");
		app.click(regist, R.id.btn_step2);
		app.toast("验证码错误");
		// After a wrong code, the password step stays hidden.
		assertFalse(regist.findViewById(R.id.step3).isShown());
		app.type(regist, R.id.check_code, sms("13600000066"));
		app.click(regist, R.id.btn_step2);
		app.until(() -> regist.findViewById(R.id.step3).isShown());
		// Five characters fail the length rule before the two passwords are compared.
		app.type(regist, R.id.pass1, "12345");
		app.click(regist, R.id.btn_step3);
		assertEquals("密码为6-16位数字或字母", app.latestToast());
		app.type(regist, R.id.pass1, "mypass66");
		app.type(regist, R.id.pass2, "mypass67");
		app.click(regist, R.id.btn_step3);
		assertEquals("请确认您两次输入的密码是否相同", app.latestToast());
		// None of these refusals started a screen.
		assertNull(app.nextStarted());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		app.click(olderLogin(), R.id.forget_pwd);
		Activity forget = app.follow();
		assertEquals("找回密码", text(forget, R.id.tv_title));
		app.type(forget, R.id.phone, "13600000066");
		step1(forget);
		// A number with no account is refused, while a registered number gets a code.
		app.toast("该手机号未注册");
		app.type(forget, R.id.phone, "13900000003");
		step1(forget);
		app.toast("验证码已发送");
		app.type(forget, R.id.check_code, sms("13900000003"));
		app.click(forget, R.id.btn_step2);
		app.until(() -> forget.findViewById(R.id.step3).isShown());
		app.type(forget, R.id.pass1, "zhang789");
		app.type(forget, R.id.pass2, "zhang789");
		app.click(forget, R.id.btn_step3);
		// Resetting returns to a login screen on which the new password works.
		Activity login = app.follow();
		assertEquals("密码重置成功", app.latestToast());
		app.type(login, R.id.et_username, "13900000003");
		app.type(login, R.id.et_passwor, "zhang789");
		app.click(login, R.id.btn_login);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());
	}

	@Test
	public void qqSignInGoesToTheBindScreenUntilBoundThenSignsIn() throws Exception {
		Activity login = olderLogin();
		app.click(login, R.id.qq_login);
		// With no identity set, the tap shows a dialog that closes again without starting a
		// screen.
		app.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(app.nextStarted());

		UMSocialService.setSignInIdentity("qq-2", "token-2", "李爸爸QQ", app.server.url() + "files/avatar/qq2.png");
		app.click(login, R.id.qq_login);
		Activity detail = app.follow();
		assertEquals(BindDetailActivity.class, detail.getClass());
		// An unbound identity offers signing in with an existing account.
		assertTrue(detail.findViewById(R.id.has_account_login).isShown());
		app.click(detail, R.id.has_account_login);
		Activity withBind = app.follow();
		assertEquals("绑定并登陆", text(withBind, R.id.tv_title));
		// On this bind screen, pass1 holds the phone and pass2 the password.
		app.type(withBind, R.id.pass1, "13900000002");
		app.type(withBind, R.id.pass2, "parent123");
		app.click(withBind, R.id.btn_step3);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());

		// Once bound, the same identity signs straight in as that parent.
		app.click(olderLogin(), R.id.qq_login);
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, app.follow().getClass());
		assertEquals("13900000002", MyApplication.USER_INFO.getUserName());
	}

	@Test
	public void weChatSignInRegistersANewAccountAndBindsIt() throws Exception {
		UMSocialService.setSignInIdentity("wx-77", "token-77", "小七", app.server.url() + "files/avatar/wx77.png");
		app.click(olderLogin(), R.id.weixin_login);
		Activity detail = app.follow();
		app.click(detail, R.id.new_account_login);
		Activity regist = app.follow();
		app.type(regist, R.id.phone, "13600000077");
		step1(regist);
		app.toast("验证码已发送");
		app.type(regist, R.id.check_code, sms("13600000077"));
		app.click(regist, R.id.btn_step2);
		app.until(() -> regist.findViewById(R.id.step3).isShown());
		app.type(regist, R.id.pass1, "mypass77");
		app.type(regist, R.id.pass2, "mypass77");
		app.click(regist, R.id.btn_step3);
		// the new account has no identity yet
		assertEquals(RoleActivity.class, app.follow().getClass());
		JsonObject bind = app.server.store.first("binds", "OpenID", "wx-77");
		// This sign-in is stored with OpenType "2", and the bind points at the newly registered
		// user.
		assertEquals("2", bind.get("OpenType").getAsString());
		assertEquals(MyApplication.USER_INFO.getUser_ID(), bind.get("User_ID").getAsString());
	}

	@Test
	public void qqIsBoundAndUnboundFromMyProfile() throws Exception {
		Activity profile = fromMy(app.home("13900000002", "parent123", false), R.id.my_name_layout);
		assertEquals(EditMyActivity.class, profile.getClass());
		// Waits for the profile to load before the bind is started.
		app.until(() -> "李爸爸".equals(text(profile, R.id.et_nickname)));
		UMSocialService.setSignInIdentity("qq-2", "token-2", "李爸爸QQ", app.server.url() + "files/avatar/qq2.png");
		app.click(profile, R.id.my_qq_bind);
		// The bind screen is requested for a result, so the test starts it itself and hands its
		// result back to the profile.
		Intent request = app.started();
		Activity detail = app.start(request);
		assertEquals("QQ绑定", text(detail, R.id.tv_title));
		app.click(detail, R.id.bind_login_btn);
		app.until(detail::isFinishing);
		app.returnResult(detail, profile, request);
		app.toast("绑定完成");
		// The button turns to unbind, and the QQ label shows the bound nickname.
		app.until(() -> "解绑".equals(text(profile, R.id.my_qq_bind)));
		assertEquals("QQ(李爸爸QQ)", text(profile, R.id.my_qq));

		app.click(profile, R.id.my_qq_bind);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Confirming in the sheet unbinds, after which the server's bind row is gone.
		sheet.findViewById(R.id.delete_confirm).performClick();
		app.until(() -> "绑定".equals(text(profile, R.id.my_qq_bind)));
		assertNull(app.server.store.first("binds", "OpenID", "qq-2"));
	}

	@Test
	public void aQQAccountBoundToAnotherUserIsRefused() throws Exception {
		UMSocialService.setSignInIdentity("qq-3", "token-3", "张妈妈QQ", app.server.url() + "files/avatar/qq3.png");
		// The first parent binds qq-3, so the second parent's attempt with the same identity is
		// refused and stays on the bind screen.
		Activity mine = bindFromProfile("13900000003", "parent456");
		app.until(mine::isFinishing);
		Activity other = bindFromProfile("13900000002", "parent123");
		app.toast("该帐号已绑定过");
		assertFalse(other.isFinishing());
	}

	/** Signs in, taps QQ's bind on the profile of the My tab and binds the signed-in QQ account. */
	private Activity bindFromProfile(String phone, String password) throws Exception {
		Activity profile = fromMy(app.home(phone, password, false), R.id.my_name_layout);
		app.click(profile, R.id.my_qq_bind);
		// The bind screen is followed straight from the tap, without handing a result back to the
		// profile.
		Activity detail = app.follow();
		app.click(detail, R.id.bind_login_btn);
		return detail;
	}
}
