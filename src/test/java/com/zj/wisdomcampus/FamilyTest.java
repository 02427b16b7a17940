/*
 * Drives the parent app's family screens under Robolectric through AppDriver: each test signs in
 * with a seeded phone and password, opens screens by clicking as a user would, and checks lists
 * and toasts. Screens are chained by hand: open clicks a view, follow starts the intent that click
 * produced and keeps it in opened, and returnResult later hands a finished screen's result back
 * under that intent. A test therefore copies opened into a local before opening another screen.
 * List rows are compared as the visible texts of each row view joined by single spaces, and back
 * replays onResume on a screen whose upper screen has finished.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.adapter;
import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AddMyChildActivity;
import com.Tortavex.ikuihuaparent.classes.MyChildInfoActivity;
import com.Tortavex.ikuihuaparent.classes.MyChildParentInfoActivity;
import com.Tortavex.ikuihuaparent.entry.ParentVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Children, family members and the first-run profile steps, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/**
	 * Each test gets its own driver, created in setUp and stopped in tearDown.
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

	/** Signs in and opens the 我的 tab. */
	private Activity myTab(String phone, String password, boolean teacher) throws Exception {
		return myTab(app.home(phone, password, teacher));
	}

	private Activity myTab(Activity home) {
		((RadioButton) home.findViewById(R.id.radio_me)).setChecked(true);
		// The wait ends only once tv_my_childs can be found, so callers that click it next do not
		// get a null view.
		app.until(() -> home.findViewById(R.id.tv_my_childs) != null);
		return home;
	}

	/** The intent of the screen last opened, for handing its result back. */
	private Intent opened;

	/**
	 * Clicks the view and starts the screen that click asked for; opened is overwritten each time,
	 * so a test that later returns a result to an earlier caller saves it first.
	 */
	private Activity open(Activity from, int id) {
		app.click(from, id);
		return follow();
	}

	private Activity follow() {
		// started gives the intent the last click or tap produced; keeping it lets returnResult
		// deliver a result under the request that opened the screen.
		opened = app.started();
		return app.start(opened);
	}

	/** Waits until the list shows the rows, each as its texts joined by spaces. */
	private void shows(ListView list, String... rows) {
		// Compares the whole list in order, so an extra, missing or reordered row keeps the wait
		// going; with no rows given it waits for an empty list, which a list with no adapter yet
		// also matches.
		app.until(() -> rows(list).equals(List.of(rows)));
	}

	private List<String> rows(ListView list) {
		ListAdapter a = adapter(list);
		List<String> out = new ArrayList<String>();
		// Each row view is built fresh by getView with no recycled view; texts is trimmed only
		// here at the root, dropping the space put before the first text.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(texts(a.getView(i, null, list)).trim());
		}
		return out;
	}

	private String texts(View v) {
		// Views that are INVISIBLE or GONE count as empty together with all their children, so
		// hidden labels never enter a row's text.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons are TextViews too but are left out, so a row's button caption is not part of its
		// text; every other TextView adds its text after a leading space.
		String s = v instanceof TextView && !(v instanceof android.widget.Button) ? " " + ((TextView) v).getText() : "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		// Runs of spaces collapse to one: " 王小虎", an empty TextView's " " and " 一年级一班" join as "
		// 王小虎  一年级一班" and become " 王小虎 一年级一班", which rows then trims.
		return s.replaceAll(" +", " ");
	}

	/** Taps the row of the list that shows the text (or its view with the id), as a user would. */
	private void tap(ListView list, String text, int id) {
		ListAdapter a = adapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Matches by substring and stops at the first matching row.
			if (texts(row).contains(text)) {
				// With an id the row's own view is clicked, such as a choose button; otherwise the
				// row's click listener runs; otherwise the list's item click, whose position adds
				// the header count to the adapter index i.
				if (id != 0) {
					row.findViewById(id).performClick();
				} else if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, i + list.getHeaderViewsCount(), i);
				}
				return;
			}
		}
		// The failure lists the rows actually shown, which tells a wrong label apart from a list
		// that holds other rows.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** Back to a screen from one above it that has finished: it comes to the front again. */
	private void back(Activity to) {
		// Calls onResume on the screen directly, as coming back to the front would, so whatever
		// the screen does on resuming runs before the test checks it.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
	}

	private void confirmDialog() {
		// Confirms the most recently shown dialog; when two dialogs follow each other, the first
		// must be handled before this is called.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** Picks a row on a chooser (role or child) and waits until the chooser closes. */
	private void choose(Activity caller, int id, String row) {
		Activity chooser = open(caller, id);
		ListView list = chooser.findViewById(R.id.role_list);
		// Rows are joined with | and searched by substring, so the wait ends once any row contains
		// the text, whatever other rows there are.
		app.until(() -> String.join("|", rows(list)).contains(row));
		tap(list, row, 0);
		// The next step reads the caller's fields only once the chooser has closed.
		app.until(chooser::isFinishing);
	}

	@Test
	public void myChildrenShowsEachChildWithItsGuardiansAndRenamesOne() throws Exception {
		Activity home = myTab("13914000001", "family1", false);
		Activity children = open(home, R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		// Each row reads name, class, class number and guardian count; 王小丫's two guardians are
		// listed on her own screen below.
		shows(list, "王小虎 一年级一班 100114 1个家长", "王小丫 一年级一班 100114 2个家长");

		tap(list, "王小丫", 0);
		Activity child = follow();
		// Saved because opening the edit screen replaces opened; it is needed to return the child
		// screen's result to the list.
		Intent request = opened;
		assertEquals("王小丫", text(child, R.id.child_name));
		shows(child.findViewById(R.id.my_parents_listview), "王妈妈 手机号：139****0001", "王奶奶 手机号：139****0003");

		Activity edit = open(child, R.id.child_name);
		app.type(edit, R.id.child_name, "王小雅");
		app.click(edit, R.id.tv_sub);
		app.toast("修改成功");
		app.until(edit::isFinishing);
		// The edit screen's result goes to the child screen under edit's own request, then the
		// child's result goes to the list under the saved request, so the new name shows on both.
		app.returnResult(edit, child, opened);
		app.until(() -> "王小雅".equals(text(child, R.id.child_name)));
		app.returnResult(child, children, request);
		shows(list, "王小虎 一年级一班 100114 1个家长", "王小雅 一年级一班 100114 2个家长");
	}

	@Test
	public void removingAChildTakesItOffMyChildren() throws Exception {
		Activity children = open(myTab("13914000001", "family1", false), R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		shows(list, "王小虎 一年级一班 100114 1个家长", "王小丫 一年级一班 100114 2个家长");
		tap(list, "王小虎", 0);
		Activity child = follow();
		Intent request = opened;
		app.click(child, R.id.confirm);
		// The remove button is followed by a dialog whose confirm button carries the removal.
		confirmDialog();
		app.toast("移除成功！");
		app.until(child::isFinishing);
		app.returnResult(child, children, request);
		// Both the returned result and a resume reach the list, as they would when the child
		// screen closes, before the remaining row is checked.
		back(children);
		shows(list, "王小丫 一年级一班 100114 2个家长");
	}

	@Test
	public void aChildsNameMustBeTwoToEightCharacters() throws Exception {
		Activity children = open(myTab("13914000001", "family1", false), R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		// Waits on the row count only; the rows' texts are checked in other tests.
		app.until(() -> rows(list).size() == 2);
		tap(list, "王小虎", 0);
		Activity edit = open(follow(), R.id.child_name);
		assertEquals("王小虎", text(edit, R.id.child_name));
		// A single space is refused as empty, so the name is judged after trimming; one character
		// and nine (王小虎 three times) fall outside two to eight.
		app.type(edit, R.id.child_name, " ");
		app.click(edit, R.id.tv_sub);
		assertEquals("孩子姓名不能为空", app.latestToast());
		app.type(edit, R.id.child_name, "虎");
		app.click(edit, R.id.tv_sub);
		assertEquals("孩子姓名必须是2到8个字", app.latestToast());
		app.type(edit, R.id.child_name, "王小虎王小虎王小虎");
		app.click(edit, R.id.tv_sub);
		assertEquals("孩子姓名必须是2到8个字", app.latestToast());
		// None of the three refusals closes the edit screen.
		assertTrue(!edit.isFinishing());
	}

	/** On a school, class or student chooser: waits for the rows, taps the named one's button. */
	private void chooseRow(Activity caller, int id, String row, int button) {
		Activity chooser = open(caller, id);
		ListView list = chooser.findViewById(R.id.depart_listview);
		app.until(() -> String.join("|", rows(list)).contains(row));
		// The row is picked with its button, not by tapping the row itself.
		tap(list, row, button);
		app.until(chooser::isFinishing);
	}

	@Test
	public void addingAChildBySchoolClassStudentAndRelationShowsItInMyChildren() throws Exception {
		Activity children = open(myTab("13914000002", "family2", false), R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		// The empty-state image shows once the empty list has loaded; shows with no rows then
		// confirms that no child is listed.
		app.until(() -> children.findViewById(R.id.sad_image).getVisibility() == View.VISIBLE);
		shows(list);

		Activity add = open(children, R.id.add_my_child);
		chooseRow(add, R.id.choose_school, "实验小学", R.id.choose_btn);
		app.until(() -> text(add, R.id.school_name).equals("实验小学"));
		chooseRow(add, R.id.choose_class, "一年级一班", R.id.choose_btn);
		app.until(() -> text(add, R.id.class_name).equals("一年级一班"));
		chooseRow(add, R.id.choose_student, "王小虎", R.id.choose_btn);
		app.until(() -> text(add, R.id.child_name).equals("王小虎"));
		choose(add, R.id.choose_identity, "爸爸");
		assertEquals("爸爸", text(add, R.id.id_name));
		app.click(add, R.id.confirm);
		app.toast("添加成功！");
		app.until(add::isFinishing);
		back(children);
		// 王小虎 already has one guardian from another account, so this one makes two.
		shows(list, "王小虎 一年级一班 100114 2个家长");
	}

	@Test
	public void addingAChildRefusesMissingChoicesAndAChildAlreadyMineAndAddsAStudentNotListed() throws Exception {
		Activity children = open(myTab("13914000001", "family1", false), R.id.tv_my_childs);
		Activity add = open(children, R.id.add_my_child);
		app.click(add, R.id.choose_class);
		// Each choice is checked in order: class needs a school, student needs a class, and
		// confirm names the first missing one of school, class, child and role.
		assertEquals("请先选择学校！", app.latestToast());
		app.click(add, R.id.choose_student);
		assertEquals("请先选择班级！", app.latestToast());
		app.click(add, R.id.confirm);
		assertEquals("请选择学校！", app.latestToast());
		chooseRow(add, R.id.choose_school, "实验小学", R.id.choose_btn);
		app.click(add, R.id.confirm);
		assertEquals("请选择班级！", app.latestToast());
		chooseRow(add, R.id.choose_class, "一年级一班", R.id.choose_btn);
		app.click(add, R.id.confirm);
		assertEquals("请选择孩子！", app.latestToast());
		chooseRow(add, R.id.choose_student, "王小虎", R.id.choose_btn);
		app.click(add, R.id.confirm);
		assertEquals("请选择身份！", app.latestToast());
		choose(add, R.id.choose_identity, "妈妈");
		app.click(add, R.id.confirm);
		// This refusal is waited for with toast rather than read at once as the form checks above
		// are; 王小虎 is already this parent's child.
		app.toast("您已是该孩子的家长");

		Activity students = open(add, R.id.choose_student);
		app.until(() -> rows(students.findViewById(R.id.depart_listview)).size() == 2);
		app.type(students, R.id.search_depart_et, "王小龙");
		// A search that matches no listed student shows the row for adding a new one.
		assertEquals(View.VISIBLE, students.findViewById(R.id.add_child_LL).getVisibility());
		Activity newStudent = open(students, R.id.add_child_btn);
		app.click(newStudent, R.id.confirm);
		assertEquals("请输入姓名！", app.latestToast());
		app.type(newStudent, R.id.child_name, "王小龙");
		app.click(newStudent, R.id.confirm);
		// The new student's screen and the student list both close and the add screen receives the
		// name, so the result passes back across two screens.
		app.until(() -> newStudent.isFinishing() && students.isFinishing() && text(add, R.id.child_name).equals("王小龙"));
		app.click(add, R.id.confirm);
		app.toast("添加成功！");
		back(children);
		shows(children.findViewById(R.id.children_listview), "王小虎 一年级一班 100114 1个家长", "王小丫 一年级一班 100114 2个家长",
				"王小龙 一年级一班 100114 1个家长");
	}

	/** Nothing in the app starts AddMyChildActivity: a signed-in parent is shown it directly. */
	private Activity addMyChild(Activity home) {
		// No result is expected back, so the intent is built here and not taken from a click.
		return app.start(new Intent(home, AddMyChildActivity.class));
	}

	@Test
	public void addingAChildByItsUserNameShowsItInMyChildren() throws Exception {
		Activity home = myTab("13914000002", "family2", false);
		Activity add = addMyChild(home);
		app.type(add, R.id.child_name_ed, "wangxiaoya");
		app.click(add, R.id.next_step);
		// The user name is looked up first; step two replaces step one only on a match.
		app.until(() -> add.findViewById(R.id.step_two_LL).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, add.findViewById(R.id.first_step_LL).getVisibility());
		assertEquals("wangxiaoya 一年级一班 王小丫", String.join(" ", text(add, R.id.username), text(add, R.id.classname), text(add, R.id.name)));
		app.click(add, R.id.confirm);
		app.toast("添加成功");
		app.until(add::isFinishing);
		// The list is opened fresh from home, as the add screen was not started from it; 王小丫 goes
		// from two guardians to three.
		shows(open(home, R.id.tv_my_childs).findViewById(R.id.children_listview), "王小丫 一年级一班 100114 3个家长");
	}

	@Test
	public void addingAChildByUserNameRefusesAnEmptyOrUnknownNameAndAChildAlreadyMine() throws Exception {
		Activity add = addMyChild(myTab("13914000001", "family1", false));
		app.click(add, R.id.next_step);
		assertEquals("请输入孩子用户名！", app.latestToast());
		app.type(add, R.id.child_name_ed, "nobody");
		app.click(add, R.id.next_step);
		app.toast("该用户名不存在");
		// An unknown name leaves step two hidden.
		assertEquals(View.GONE, add.findViewById(R.id.step_two_LL).getVisibility());
		app.type(add, R.id.child_name_ed, "wangxiaoya");
		app.click(add, R.id.next_step);
		app.until(() -> add.findViewById(R.id.step_two_LL).getVisibility() == View.VISIBLE);
		app.click(add, R.id.confirm);
		app.toast("您已添加过该孩子");
		// Unlike the form refusals, the duplicate notice closes the screen.
		assertTrue(add.isFinishing());
	}

	@Test
	public void addingAFamilyMemberByPhoneChildAndRoleThenDeletingIt() throws Exception {
		Activity relations = open(myTab("13914000001", "family1", false), R.id.tv_my_relatives);
		ListView list = relations.findViewById(R.id.relations_listview);
		shows(list, "王小丫的奶奶 手机号：139****0003");

		Activity add = open(relations, R.id.add_my_relation);
		// Saved because the two choosers below overwrite opened.
		Intent request = opened;
		choose(add, R.id.student_name_tv, "王小虎");
		choose(add, R.id.choose_role, "爸爸");
		app.type(add, R.id.phone_num, "13914000002");
		app.click(add, R.id.tv_right);
		app.until(add::isFinishing);
		app.returnResult(add, relations, request);
		// The new member is listed before the existing 王小丫的奶奶 row.
		shows(list, "王小虎的爸爸 手机号：139****0002", "王小丫的奶奶 手机号：139****0003");

		tap(list, "王小虎的爸爸", 0);
		Activity edit = follow();
		// An existing member opens the same screen filled in, with the save button hidden and
		// deletion offered instead.
		assertEquals("王小虎 13914000002 爸爸", String.join(" ", text(edit, R.id.student_name_tv), text(edit, R.id.phone_num), text(edit, R.id.choose_role)));
		assertEquals(View.GONE, edit.findViewById(R.id.tv_right).getVisibility());
		app.click(edit, R.id.btn_delete_relations);
		confirmDialog();
		app.until(edit::isFinishing);
		app.returnResult(edit, relations, opened);
		shows(list, "王小丫的奶奶 手机号：139****0003");
	}

	@Test
	public void addingAFamilyMemberNeedsAChildAndAValidRegisteredPhoneNotYetAGuardian() throws Exception {
		Activity add = open(open(myTab("13914000001", "family1", false), R.id.tv_my_relatives), R.id.add_my_relation);
		// For a new member the delete button is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.btn_delete_relations).getVisibility());
		app.click(add, R.id.tv_right);
		assertEquals("请先选择孩子！", app.latestToast());
		choose(add, R.id.student_name_tv, "王小丫");
		app.click(add, R.id.tv_right);
		assertEquals("手机号不能为空！", app.latestToast());
		// Ten digits, one short of a full number, fail the format check; 13914000009 is well
		// formed but unregistered, and 13914000003 (王奶奶) already guards 王小丫.
		app.type(add, R.id.phone_num, "1391400000");
		app.click(add, R.id.tv_right);
		assertEquals("手机格式不正确！", app.latestToast());
		app.type(add, R.id.phone_num, "13914000009");
		app.click(add, R.id.tv_right);
		app.toast("该手机号尚未注册");
		app.type(add, R.id.phone_num, "13914000003");
		app.click(add, R.id.tv_right);
		app.toast("该家属已是孩子的家长");
		// No refusal closes the screen.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void invitingAGuardianFromAChildShowsItAmongTheGuardians() throws Exception {
		Activity children = open(myTab("13914000001", "family1", false), R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		app.until(() -> rows(list).size() == 2);
		tap(list, "王小虎", 0);
		Activity child = follow();
		ListView guardians = child.findViewById(R.id.my_parents_listview);
		shows(guardians, "王妈妈 手机号：139****0001");

		Activity invite = open(child, R.id.invite_my_parents);
		// Saved because choosing a role overwrites opened.
		Intent request = opened;
		app.type(invite, R.id.phone_nember, "13914000002");
		app.type(invite, R.id.phone_double, "13914000003");
		app.click(invite, R.id.tv_sub);
		// The two phone fields must match before the role is checked.
		assertEquals("请确认您两次输入的手机号是否相同", app.latestToast());
		app.type(invite, R.id.phone_double, "13914000002");
		app.click(invite, R.id.tv_sub);
		assertEquals("请您选择家属身份", app.latestToast());
		choose(invite, R.id.choose_role, "爸爸");
		app.click(invite, R.id.tv_sub);
		app.toast("邀请成功");
		app.until(invite::isFinishing);
		app.returnResult(invite, child, request);
		shows(guardians, "王妈妈 手机号：139****0001", "王爸爸 手机号：139****0002");
	}

	/**
	 * Nothing in the app starts MyChildParentInfoActivity; it takes a guardian and the class: here
	 * one of the guardians a child's screen lists, with that screen's class.
	 */
	private Activity guardian(Activity home, String child, int guardian) {
		Activity children = open(home, R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		app.until(() -> rows(list).size() == 2);
		tap(list, child, 0);
		MyChildInfoActivity info = (MyChildInfoActivity) follow();
		// The item at index guardian in the order the child's screen lists them: 0 is the first
		// row, 1 the second.
		ParentVO parent = (ParentVO) ((ListView) info.findViewById(R.id.my_parents_listview)).getAdapter().getItem(guardian);
		// The new screen gets the class id read from the child screen's class_id field and the
		// chosen guardian object, as the extras CLASS_ID and parentVO.
		return app.start(new Intent(info, MyChildParentInfoActivity.class).putExtra("CLASS_ID", info.class_id).putExtra("parentVO", parent));
	}

	@Test
	public void changingAGuardiansRelationShowsInMyFamilyMembers() throws Exception {
		Activity home = myTab("13914000001", "family1", false);
		// Index 1 on 王小丫's screen is 王奶奶, another account, so the more menu is hidden.
		Activity grandma = guardian(home, "王小丫", 1);
		assertEquals("王奶奶 奶奶 139****0003", String.join(" ", text(grandma, R.id.tv_title), text(grandma, R.id.choose_role), text(grandma, R.id.phone_nember)));
		assertEquals(View.GONE, grandma.findViewById(R.id.tv_more).getVisibility());
		// The new role is read back from the family members list rather than from this screen.
		choose(grandma, R.id.choose_role, "家长");
		app.click(grandma, R.id.save_btn);
		app.toast("修改成功");
		app.until(grandma::isFinishing);
		shows(open(home, R.id.tv_my_relatives).findViewById(R.id.relations_listview), "王小丫的家长 手机号：139****0003");
	}

	@Test
	public void removingMyselfAsGuardianLeavesTheClass() throws Exception {
		Activity home = myTab("13914000001", "family1", false);
		// Index 0 on 王小虎's screen is the signed-in parent, so the more menu offers removing
		// oneself.
		Activity me = guardian(home, "王小虎", 0);
		app.click(me, R.id.tv_more);
		// Removing takes two dialogs: the menu's delete entry, then a confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		confirmDialog();
		app.toast("移除成功");
		app.until(me::isFinishing);
		Activity children = open(home, R.id.tv_my_childs);
		app.until(() -> children.findViewById(R.id.sad_image).getVisibility() == View.VISIBLE);
		// Both of this parent's children are in 一年级一班, so leaving it empties 我的孩子.
		shows(children.findViewById(R.id.children_listview));
	}

	@Test
	public void aClassJoinedWithoutAChildIsCompletedFromMyChildrenWithMyRoleAndChild() throws Exception {
		Activity children = open(myTab("13914000004", "family4", false), R.id.tv_my_childs);
		ListView list = children.findViewById(R.id.children_listview);
		// An account that joined a class with no child there gets a placeholder row marked 待完善
		// with zero guardians.
		shows(list, "请完善信息 一年级一班 100114 待完善 0个家长");
		tap(list, "请完善信息", 0);
		Activity step = follow();
		assertEquals("一年级一班(100114)", text(step, R.id.class_name));
		app.click(step, R.id.tv_right);
		assertEquals("我的身份不能为空", app.latestToast());
		choose(step, R.id.choose_role, "妈妈");
		app.click(step, R.id.tv_right);
		// The role is checked before the child.
		assertEquals("孩子姓名不能为空", app.latestToast());

		Activity members = open(step, R.id.child_name);
		ListView students = members.findViewById(R.id.class_member_list_view);
		shows(students, "王小虎(13914000001)", "王小丫(13914000001)");
		// Students are picked with their choose button; 王小丫 then has three guardians.
		tap(students, "王小丫", R.id.choose);
		app.until(() -> members.isFinishing() && text(step, R.id.child_name).equals("王小丫"));
		app.click(step, R.id.tv_right);
		app.until(step::isFinishing);
		shows(list, "王小丫 一年级一班 100114 3个家长");
	}

	/** From the 我的 tab: 设置, 切换身份, then the identity (R.id.teacher_layout or R.id.parent_layout). */
	private Activity switchIdentity(Activity home, int identity) {
		Activity role = open(open(home, R.id.setting), R.id.setting4);
		return open(role, identity);
	}

	@Test
	public void anInvitedParentSwitchingToParentPicksAChildForEachClassAndARoleThenGoesHome() throws Exception {
		Activity base = switchIdentity(myTab("13914000004", "family4", false), R.id.parent_layout);
		ListView classes = base.findViewById(R.id.class_list_view);
		shows(classes, "一年级一班(100114)");
		app.click(base, R.id.next_step);
		// Next is refused while a listed class has no child, naming that class.
		assertEquals("请先完善一年级一班班级孩子信息", app.latestToast());

		tap(classes, "一年级一班", 0);
		Activity members = follow();
		Intent request = opened;
		// The child is typed in by name rather than picked from the class.
		app.type(members, R.id.child_name, "陈小宝");
		app.click(members, R.id.add_child);
		app.until(members::isFinishing);
		app.returnResult(members, base, request);
		// The class row then shows the child's name after the class.
		shows(classes, "一年级一班(100114) 陈小宝");
		app.click(base, R.id.next_step);
		// With every class filled, the relation to the child is asked for next.
		app.toast("请选择与孩子的关系");
		choose(base, R.id.choose_role, "妈妈");
		app.click(base, R.id.next_step);
		Activity home = follow();
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, home.getClass());
		// The new child, with this parent as its only guardian, is listed on the new home's 我的孩子.
		shows(open(myTab(home), R.id.tv_my_childs).findViewById(R.id.children_listview), "陈小宝 一年级一班 100114 1个家长");
	}

	@Test
	public void anInvitedParentRefusingTheOnlyClassGoesHomeWithoutIt() throws Exception {
		Activity base = switchIdentity(myTab("13914000004", "family4", false), R.id.parent_layout);
		ListView classes = base.findViewById(R.id.class_list_view);
		app.until(() -> rows(classes).size() == 1);
		tap(classes, "一年级一班", 0);
		Activity members = follow();
		app.click(members, R.id.tv_right);
		confirmDialog();
		app.toast("已拒绝加入该班级");
		// Refusing the only class leaves none to fill, so the next screen is home with no child.
		app.returnResult(members, base, opened);
		Activity home = follow();
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, home.getClass());
		Activity children = open(myTab(home), R.id.tv_my_childs);
		app.until(() -> children.findViewById(R.id.sad_image).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewTeacherSwitchingToTeacherGivesNicknameAndGenderThenGoesHome() throws Exception {
		Activity base = switchIdentity(myTab("13814000005", "family5", true), R.id.teacher_layout);
		// Gender is checked first, then nickname; the gender picker is a popup window found
		// through the application's shadow.
		app.click(base, R.id.next_step);
		assertEquals("请选择性别", app.latestToast());
		app.click(base, R.id.gender);
		android.widget.PopupWindow popup = shadowOf(app.app).getLatestPopupWindow();
		ListView genders = popup.getContentView().findViewById(R.id.listview);
		shows(genders, "男", "女");
		tap(genders, "女", 0);
		assertEquals("女", text(base, R.id.gender));
		app.click(base, R.id.next_step);
		app.toast("昵称不能为空");
		app.type(base, R.id.nick_name, "赵老师");
		app.click(base, R.id.next_step);
		Activity home = follow();
		assertEquals(com.Tortavex.ikuihuaparent.MainActivity.class, home.getClass());
		assertEquals("赵老师", text(myTab(home), R.id.user_name));

		// signed in again, 个人信息 shows the gender she gave
		Activity edit = open(myTab("13814000005", "family5", true), R.id.my_name_layout);
		app.until(() -> "女".equals(text(edit, R.id.tv_gender)));
	}
}
