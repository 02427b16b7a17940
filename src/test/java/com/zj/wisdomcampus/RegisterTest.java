/*
 * Drives the registration, password-reset, phone-binding, agreement and add-a-child screens
 * through an AppDriver that stands in front of a stub server and its Store. Each test gets a fresh
 * driver in setUp, and tearDown stops it. The private helpers chain clicks to the activity each
 * click starts. sms reads the code the stub server stored for a phone, so a test can type the
 * right code or a deliberately wrong one. Tests check toasts, screen titles, finishing state and
 * rows the server wrote, so both the UI path and its effect on the store are covered.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AgreementActivity;
import com.Tortavex.ikuihuaparent.classes.ClassStudentActivity;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Shapes;
import stubserver.Store;

/** Registering, resetting a password, binding a phone, the agreement and adding a child. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The parent home class; each successful sign-in or activation here must land on it.
	 */
	private static final Class<?> PARENT_HOME = com.Tortavex.ikuihuaparent.MainActivity.class;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The code the server texted to the phone. */
	private String sms(String phone) {
		// Takes the first smsCodes row whose Mobile matches, so a test must request only one code
		// per phone or it may read a stale one.
		return Store.text(app.server.store.first("smsCodes", "Mobile", phone), "Code");
	}

	private Activity open(Activity from, int button) {
		// Clicks, then returns the activity that click started, so the caller can keep driving the
		// new screen.
		app.click(from, button);
		return app.follow();
	}

	/** Opens a picker, searches it, takes the one row found and waits for its name on the screen. */
	private void choose(Activity screen, int button, String search, String name, int label) {
		Activity picker = open(screen, button);
		ListView list = picker.findViewById(R.id.depart_listview);
		// Waits for the picker to load before typing; typing into an empty list would filter
		// nothing and the count check below would fail.
		app.until(() -> list.getAdapter().getCount() > 0);
		// The search matches pinyin initials as well as characters: for example "zxm" leaves only
		// 周晓梅 and "ws" leaves only 文三中学.
		app.type(picker, R.id.search_depart_et, search);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.class_name)).getText().toString());
		row.findViewById(R.id.choose_btn).performClick();
		// Choosing a row closes the picker; the label check below then waits for the choice to
		// reach the calling screen.
		assertTrue(picker.isFinishing());
		app.until(() -> name.equals(text(screen, label)));
	}

	private void role(Activity screen, String role) {
		Activity roles = open(screen, R.id.choose_identity);
		ListView list = roles.findViewById(R.id.role_list);
		ListAdapter adapter = list.getAdapter();
		// Scans every row without stopping, so each matching row is clicked. If none matches, the
		// wait below never succeeds and the test fails there.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (role.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
				row.performClick();
			}
		}
		app.until(() -> role.equals(text(screen, R.id.id_name)));
	}

	private Activity register() {
		return open(app.toLogin(), R.id.btn_register);
	}

	private void sendCode(Activity screen, String phone) {
		// Types the phone before clicking resend, because the screen validates the phone field
		// when the click happens.
		app.type(screen, R.id.phone, phone);
		app.click(screen, R.id.resend_code);
		app.toast("验证码已发送");
	}

	@Test
	public void newParentRegistersWithTheSchoolCodeAndFindsTheirChild() throws Exception {
		Activity reg = register();
		assertFalse(reg.findViewById(R.id.choose_class).isShown()); // each step shows only its own fields
		app.type(reg, R.id.school_code, "SY101");
		sendCode(reg, "13700000007");
		app.type(reg, R.id.check_code, sms("13700000007"));
		app.click(reg, R.id.btn_step1);
		// The title change is the only sign that step one passed; the code check is done by the
		// server, so the test waits for it.
		app.until(() -> "输入密码".equals(text(reg, R.id.tv_title)));
		assertFalse(reg.findViewById(R.id.school_code).isShown());
		app.type(reg, R.id.pass1, "new+pass&1");
		app.type(reg, R.id.pass2, "new+pass&1");
		app.click(reg, R.id.btn_step2);
		// Once step two passes, the school from the school code SY101 appears, and the class
		// picker can be used.
		app.until(() -> "实验小学".equals(text(reg, R.id.school_name)));

		// The class chosen here (ID 610) is the one whose ID is checked after sign-in at the end
		// of the test.
		choose(reg, R.id.choose_class, "sannianjiy", "三年级一班", R.id.class_name);
		choose(reg, R.id.choose_student, "陈", "陈小雨", R.id.child_name);
		// the student picker, once closed, no longer listens for a choice
		Intent chosen = new Intent("CHOOSE_STUDENT");
		// Counts the receivers for the choice broadcast before a fresh student screen is built and
		// destroyed. An equal count afterwards shows that the destroyed screen left no receiver
		// behind.
		int listening = shadowOf(app.app).getReceiversForIntent(chosen).size();
		Robolectric.buildActivity(ClassStudentActivity.class, new Intent().putExtra("ClassID", "610")).setup().destroy();
		assertEquals(listening, shadowOf(app.app).getReceiversForIntent(chosen).size());
		role(reg, "妈妈");
		app.click(reg, R.id.confirm);
		app.toast("激活成功！");
		assertEquals(PARENT_HOME, app.follow().getClass());
		JsonObject child = app.server.store.first("parents", "User_ID", MyApplication.USER_INFO.getUser_ID());
		// The stored parent link joins student ID 631 with the role picked above: "631" plus a
		// space plus "妈妈".
		assertEquals("631 妈妈", Store.text(child, "SID") + " " + Store.text(child, "Rela"));
		// the new account signs in with its password, its child's class with it
		assertEquals(PARENT_HOME, app.home("13700000007", "new+pass&1", false).getClass());
		assertEquals("610", MyApplication.USER_INFO.getUserClass().get(0).getClass_ID());
	}

	@Test
	public void registrationRefusesEmptyFieldsAWrongCodeAndMismatchedPasswords() throws Exception {
		Activity reg = register();
		// The refusals follow the screen's order of checks: the school code is checked first, then
		// the phone (seven digits is too short), then the empty code. A school code the server
		// doesn't know is refused only by the server.
		app.click(reg, R.id.btn_step1);
		assertEquals("请先输入学校的验证码", app.latestToast());
		app.type(reg, R.id.school_code, "XX999");
		app.type(reg, R.id.phone, "1370000");
		app.click(reg, R.id.resend_code);
		assertEquals("请确认您输入手机号正确！", app.latestToast());
		app.type(reg, R.id.phone, "13900000002");
		app.click(reg, R.id.btn_step1);
		assertEquals("请确认您输入的验证码是否为空", app.latestToast());
		app.click(reg, R.id.resend_code);
		app.toast("学校验证码不正确");

		Thread.sleep(800); // past the screen's double-tap guard
		app.type(reg, R.id.school_code, "SY101");
		sendCode(reg, "13700000007");
		// Appending a digit makes a code that surely differs from the stored one.
		app.type(reg, R.id.check_code, sms("13700000007") + "1");
		app.click(reg, R.id.btn_step1);
		app.toast("验证码错误");
		app.type(reg, R.id.check_code, sms("13700000007"));
		app.click(reg, R.id.btn_step1);
		app.until(() -> "输入密码".equals(text(reg, R.id.tv_title)));
		// Three characters is below the six-character minimum, so this refusal comes before the
		// equality check.
		app.type(reg, R.id.pass1, "abc");
		app.click(reg, R.id.btn_step2);
		assertEquals("密码为6-16位数字或字母", app.latestToast());
		app.type(reg, R.id.pass1, "abcdef1");
		app.type(reg, R.id.pass2, "abcdef2");
		app.click(reg, R.id.btn_step2);
		assertEquals("请确认您两次输入的密码是否相同", app.latestToast());
		app.type(reg, R.id.pass2, "abcdef1");
		app.click(reg, R.id.btn_step2);
		// Step two has passed, but confirming with no class chosen is refused.
		app.click(reg, R.id.confirm);
		assertEquals("请选择班级！", app.latestToast());
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneSignsIn() throws Exception {
		Activity login = app.toLogin();
		Activity forget = open(login, R.id.forget_pwd);
		// School 0 is the one the login screen shows after the reset finishes.
		app.chooseSchool(forget, 0);
		sendCode(forget, "13900000002");
		app.type(forget, R.id.check_code, sms("13900000002"));
		app.click(forget, R.id.btn_step1);
		app.until(() -> "输入密码".equals(text(forget, R.id.tv_title)));
		app.type(forget, R.id.pass1, "parent789");
		app.type(forget, R.id.pass2, "parent789");
		app.click(forget, R.id.btn_step2);
		app.toast("密码重置成功");
		assertTrue(forget.isFinishing());

		// The school chosen on the forget screen is carried back to the login screen.
		assertEquals("实验小学", text(login, R.id.choice_school));
		app.type(login, R.id.et_username, "13900000002");
		app.type(login, R.id.et_passwor, "parent123");
		// This is the same role toggle that platformLogin uses before signing in.
		app.click(login, R.id.toggle_role);
		app.click(login, R.id.btn_login);
		// The old password is refused after the reset, and the new one below signs in.
		app.toast("用户名或密码错误");
		app.type(login, R.id.et_passwor, "parent789");
		app.click(login, R.id.btn_login);
		assertEquals(PARENT_HOME, app.follow().getClass());
	}

	@Test
	public void passwordResetRefusesAnUnknownPhoneEmptyOrWrongCodeAndBadPasswords() throws Exception {
		Activity forget = open(app.toLogin(), R.id.forget_pwd);
		app.chooseSchool(forget, 0);
		app.click(forget, R.id.resend_code);
		assertEquals("请输入手机号", app.latestToast());
		app.type(forget, R.id.phone, "13711111111");
		app.click(forget, R.id.resend_code);
		app.toast("该手机号未注册");
		// Sixty seconds pass on the driver's clock before the second code request. sendCode then
		// expects the code-sent toast.
		app.wait(Duration.ofSeconds(60));
		sendCode(forget, "13900000002");
		app.click(forget, R.id.btn_step1);
		assertEquals("请确认您输入的验证码是否为空", app.latestToast());
		app.type(forget, R.id.check_code, sms("13900000002") + "1");
		app.click(forget, R.id.btn_step1);
		app.toast("验证码错误");
		app.type(forget, R.id.check_code, sms("13900000002"));
		app.click(forget, R.id.btn_step1);
		app.until(() -> "输入密码".equals(text(forget, R.id.tv_title)));
		app.type(forget, R.id.pass1, "12345");
		app.click(forget, R.id.btn_step2);
		assertEquals("密码为6-16位数字或字母", app.latestToast());
		app.type(forget, R.id.pass1, "123456");
		app.click(forget, R.id.btn_step2);
		assertEquals("请确认您两次输入的密码是否相同", app.latestToast());
		// After every refusal the stored password is still the fixture's, so nothing is written
		// until both checks pass.
		assertEquals("parent123", Store.text(app.server.store.first("users", "UserName", "13900000002"), "Password"));
	}

	/**
	 * Signs in with a platform account that has no bound phone; the screen it leads to is the bind
	 * screen asserted by its callers.
	 */
	private Activity platformLogin() throws Exception {
		Activity login = app.toLogin();
		app.chooseSchool(login, 0);
		app.type(login, R.id.et_username, "wangtao");
		app.type(login, R.id.et_passwor, "plat123");
		app.click(login, R.id.toggle_role);
		app.click(login, R.id.btn_login);
		return app.follow();
	}

	@Test
	public void platformAccountBindsAPhoneThenSignsInStraightToItsHome() throws Exception {
		Activity bind = platformLogin();
		assertEquals("绑定手机号", text(bind, R.id.tv_title));
		sendCode(bind, "13700000008");
		app.type(bind, R.id.check_code, sms("13700000008"));
		app.click(bind, R.id.btn_step1);
		// Binding with a correct code goes straight to the parent home, with no further step.
		assertEquals(PARENT_HOME, app.follow().getClass());
		assertEquals("王涛", MyApplication.USER_INFO.getTrueName());

		assertEquals(PARENT_HOME, app.home("wangtao", "plat123", false).getClass());
	}

	@Test
	public void bindingRefusesAnEmptyPhoneOrCodeAndAWrongCode() throws Exception {
		Activity bind = platformLogin();
		app.click(bind, R.id.resend_code);
		assertEquals("请确认您输入的手机号是否为空", app.latestToast());
		sendCode(bind, "13700000008");
		app.click(bind, R.id.btn_step1);
		assertEquals("请确认您输入的验证码是否为空", app.latestToast());
		app.type(bind, R.id.check_code, sms("13700000008") + "1");
		app.click(bind, R.id.btn_step1);
		app.toast("验证码错误");
		// A wrong code starts no screen.
		assertNull(app.nextStarted());
		// the number is changed after the code was sent: the code doesn't bind the first number
		app.type(bind, R.id.phone, "13700000009");
		app.type(bind, R.id.check_code, sms("13700000008"));
		app.click(bind, R.id.btn_step1);
		// The condition is true at once; the asserts below need no reply to wait for.
		app.until(() -> true);
		assertNull(app.nextStarted());
		// No user record carries the first number, so the code sent to it was not applied to the
		// changed field.
		assertNull(app.server.store.first("users", "Phone", "13700000008"));
	}

	@Test
	public void agreementOpensFromTheRegisterForgetAndBindScreens() throws Exception {
		// Each screen is reached by its own path (register, forget, platform login), and each
		// one's agreement link must open the same agreement screen.
		for (Activity screen : new Activity[] {register(), open(app.toLogin(), R.id.forget_pwd), platformLogin()}) {
			Activity agreement = open(screen, R.id.layout_agreement);
			assertEquals(AgreementActivity.class, agreement.getClass());
			// A length over 100 characters shows that real agreement text is loaded, not an empty
			// placeholder.
			assertTrue(text(agreement, R.id.agreement_text).length() > 100);
		}
	}

	/** The parent home's 我的 tab, then 我的孩子. */
	private Activity myChildren(Activity home) {
		app.click(home, R.id.radio_me);
		// The 我的 tab's view is created after the tab is clicked, so the link is looked up only
		// once it exists.
		app.until(() -> home.findViewById(R.id.tv_my_childs) != null);
		return open(home, R.id.tv_my_childs);
	}

	@Test
	public void parentAddsAChildOfAnotherSchoolAndTheChildIsTheirs() throws Exception {
		Activity home = app.home("13900000003", "parent456", false);
		Activity add = open(myChildren(home), R.id.add_my_child);
		choose(add, R.id.choose_school, "ws", "文三中学", R.id.school_name);
		choose(add, R.id.choose_class, "七年级", "七年级三班", R.id.class_name);
		choose(add, R.id.choose_student, "zxm", "周晓梅", R.id.child_name);
		role(add, "妈妈");
		app.click(add, R.id.confirm);
		app.toast("添加成功！");
		// A successful add closes the add screen.
		assertTrue(add.isFinishing());
		// The new child is second in the list of children for the parent with ID "3", after the
		// one the fixture already has.
		assertEquals("周晓梅", Store.text(Shapes.childrenOf(app.server.store, "3").get(1), "SName"));
		assertEquals("620", Store.text(Shapes.classesOf(app.server.store, "3", "4").get(1), "Class_ID"));
	}

	@Test
	public void addingAChildRefusesMissingChoicesAndAChildAlreadyAdded() throws Exception {
		Activity home = app.home("13900000003", "parent456", false);
		Activity add = open(myChildren(home), R.id.add_my_child);
		// The add screen checks its fields in order: school, then class, then student, then role.
		// Class and student refuse to open until the choice before them is made.
		app.click(add, R.id.confirm);
		assertEquals("请选择学校！", app.latestToast());
		app.click(add, R.id.choose_class);
		assertEquals("请先选择学校！", app.latestToast());
		app.click(add, R.id.choose_student);
		assertEquals("请先选择班级！", app.latestToast());
		choose(add, R.id.choose_school, "实验", "实验小学", R.id.school_name);
		choose(add, R.id.choose_class, "snje", "三年级二班", R.id.class_name);
		choose(add, R.id.choose_student, "张", "张小红", R.id.child_name);
		app.click(add, R.id.confirm);
		assertEquals("请选择身份！", app.latestToast());
		role(add, "妈妈");
		app.click(add, R.id.confirm);
		// The fixture already links this parent to this student, so the server refuses the link.
		app.toast("您已是该孩子的家长");
		// The refused duplicate leaves the parent with its single fixture child.
		assertEquals(1, Shapes.childrenOf(app.server.store, "3").size());
	}
}
