/*
 * Runs the app's class features end to end under Robolectric: each test logs in through AppDriver,
 * walks screens by clicking views and following the activities those clicks start, then checks the
 * shown text and the records in the driver's server store. The private helpers stack on each
 * other. `tab` reflects into the home activity's fragment list, `fromMembersMenu` opens the
 * contacts tab's "+" popup, and `myClasses`, `search` and `requests` build on those two to reach
 * lists. Loads happen asynchronously, so every step that reads a list first waits with `app.until`
 * for the expected count or text. Several tests also read the static `MyApplication.USER_INFO`
 * that login fills.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.adapter;
import static com.zj.wisdomcampus.AppDriver.row;
import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.classes.MyClassesActivity;
import com.Tortavex.ikuihuaparent.entry.ProvinceCityVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Classes: the teacher's classes, creating, editing, joining, inviting, members and courses. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

	/**
	 * Gives tests the application (`app.app`) for Robolectric shadows and the server store
	 * (`app.server.store`) they check records against.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		// A new driver for each test. Tests assume the store's starting data, e.g. one class for
		// the first teacher account, with class number 11 as its Class_ID.
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when an assertion fails, so the driver is stopped on every path.
		app.stop();
	}

	/** Opens a tab of the home screen (its radio and place in the tab list) and returns its view. */
	private View tab(Activity home, int radio, int index) throws Exception {
		// The list is read through a public field named "fragments" by reflection, because the
		// home activity's type isn't fixed here. The index is the tab's place in that list. The
		// fragment is fetched before the click so the wait below can watch it.
		Fragment tab = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(index);
		((RadioButton) home.findViewById(radio)).performClick();
		// The fragment's view exists only once the click has shown it, which can be after
		// `performClick` returns.
		app.until(() -> tab.getView() != null);
		return tab.getView();
	}

	private View myTab(Activity home) throws Exception {
		// The My tab is the fifth fragment, at index 4.
		return tab(home, R.id.radio_me, 4);
	}

	/** Taps an item of the popup menu the screen shows last. */
	private void popup(int id) {
		// Robolectric keeps the last popup window on the application's shadow. The menu must
		// already be open, so call this only after the click that opens it.
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** From the contacts tab's "+" menu to the screen of the given item. */
	private Activity fromMembersMenu(Activity home, int item) throws Exception {
		// `tv_right_view` is the contacts tab's "+" button. Index 3 is that tab's fragment.
		tab(home, R.id.radio_member, 3).findViewById(R.id.tv_right_view).performClick();
		popup(item);
		// Each menu item starts a screen, and `follow` hands back the started activity.
		return app.follow();
	}

	/** From the home screen's My tab to the teacher's classes, once the list shows n classes. */
	private ListView myClasses(Activity home, int n) throws Exception {
		// On a teacher's My tab this entry leads to the class list. On a parent's it leads to the
		// children screen instead.
		myTab(home).findViewById(R.id.tv_my_childs).performClick();
		ListView list = app.follow().findViewById(R.id.classes_listview);
		// Waiting for an exact count, not just a non-empty list, lets a caller that just created a
		// class wait for 2 rows rather than the old 1.
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	/** Taps a class of the teacher's classes and returns the class info screen with its request. */
	private Intent openClass(ListView list, int i) {
		// Item positions include header views, so `i` is a data index. With one header, `i = 0`
		// clicks position 1.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		// The info screen isn't started yet. Callers start it with `app.start` and keep the Intent
		// so `returnResult` can deliver the screen's result back to the list.
		return app.nextStarted();
	}

	/** Searches classes to join from the contacts tab's menu and returns the result list. */
	private ListView search(Activity home, String key, int found) throws Exception {
		// `addclass_layout` opens the join-by-search screen.
		Activity apply = fromMembersMenu(home, R.id.addclass_layout);
		app.type(apply, R.id.search_key, key);
		app.click(apply, R.id.searchButton);
		ListView list = apply.findViewById(R.id.class_list);
		// `found` counts adapter rows. A search with no match still yields one row, holding the
		// no-data tip.
		app.until(() -> list.getAdapter().getCount() == found);
		return list;
	}

	/** The class owner opens the pending requests from the contacts tab's badge. */
	private ListView requests(String phone, String password, int n) throws Exception {
		// Logs in as the class owner. Tests pass `true` for teacher accounts and `false` for
		// parent accounts.
		View members = tab(app.home(phone, password, true), R.id.radio_member, 3);
		// `top_viewLL` is the pending-request banner. It becomes visible only after requests load,
		// and its `member_dian` badge must read `n`.
		app.until(() -> members.findViewById(R.id.top_viewLL).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(n), text(members, R.id.member_dian));
		members.findViewById(R.id.top_viewLL).performClick();
		// Tapping the banner starts the validation screen, which holds the request list.
		return app.follow().findViewById(R.id.validation_list);
	}

	/** Picks the item at the position in the popup list the screen shows last. */
	private void popupItem(int position) {
		// Same popup lookup as `popup`. The popup's content holds a list with id `listview`.
		ListView list = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		list.performItemClick(null, position, 0);
	}

	/** The names in the popup list the screen shows last. */
	private List<String> popupNames() {
		ListView list = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Takes each row's view through `AppDriver.row` and reads its `name` label, in adapter
			// order.
			names.add(text(row(list, i), R.id.name));
		}
		return names;
	}

	/**
	 * Opens the chooser the screen started, taps the row whose label shows the text (or a button of
	 * the row) and waits for the chooser to close.
	 */
	private void choose(int listId, int labelId, String label, int buttonId) {
		// The chooser was started by the click the caller made just before this call.
		Activity chooser = app.follow();
		ListView list = chooser.findViewById(listId);
		// Waits for at least one row before scanning, since the chooser loads its list
		// asynchronously.
		app.until(() -> adapter(list).getCount() > 0);
		for (int i = 0; i < adapter(list).getCount(); i++) {
			View row = row(list, i);
			// A `buttonId` of 0 taps the row itself. Otherwise the button with that id inside the
			// matching row is tapped.
			if (label.equals(text(row, labelId))) {
				(buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
			}
		}
		// Picking finishes the chooser, which hands the choice back to the calling screen.
		app.until(chooser::isFinishing);
	}

	/** Picks the row showing the text in a plain list chooser (stages, roles). */
	private void pick(int listId, String label) {
		// Stage and role lists label rows with `R.id.textView` and react to a tap on the whole
		// row.
		choose(listId, R.id.textView, label, 0);
	}

	@Test
	public void myClassesListsTheTeachersClassesByStage() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		ListView list = myClasses(home, 1);
		// A view's context is its hosting activity, which shows the list opened on the teacher's
		// classes screen.
		assertEquals(MyClassesActivity.class, list.getContext().getClass());
		assertEquals("三年级二班", text(row(list, 0), R.id.class_name));
		assertEquals("小学", text(row(list, 0), R.id.class_title));
	}

	@Test
	public void teacherCreatesAClassInAChosenCityAndStage() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		// Teacher accounts get `CreateClassActivity` from this menu item. The parent test gets
		// `CreateClassByParentActivity`.
		Activity create = fromMembersMenu(home, R.id.createclass_layout);
		assertEquals(CreateClassActivity.class, create.getClass());
		// The city starts from the account's city, so it is set before any choice is made.
		assertEquals("杭州市", text(create, R.id.choose_city));

		app.click(create, R.id.choose_city);
		Activity cities = app.follow();
		ExpandableListView groups = cities.findViewById(R.id.expandableListView);
		ExpandableListAdapter ca = groups.getExpandableListAdapter();
		app.until(() -> ca.getGroupCount() == 7); // 热门城市, 杭州市, 北京市, 省份, 浙江省, 江苏省, 北京市
		assertEquals("浙江省", ((ProvinceCityVO) ca.getGroup(4)).getProvinceName());
		// `getChildView` builds the row for child 1 of group 4. Tapping it picks that city, closes
		// the chooser and updates `choose_city`.
		ca.getChildView(4, 1, true, null, groups).performClick(); // 宁波市
		app.until(() -> "宁波市".equals(text(create, R.id.choose_city)));

		app.click(create, R.id.choose_session);
		pick(R.id.sessionListView, "初中");
		app.until(() -> "初中".equals(text(create, R.id.choose_session)));

		app.type(create, R.id.class_name, "初一一班");
		// `tv_right` submits the form.
		app.click(create, R.id.tv_right);
		app.toast("创建成功");
		app.until(create::isFinishing);
		// The new class must reach the static login info before the list opens. Otherwise
		// `myClasses` would still see one class.
		app.until(() -> MyApplication.USER_INFO.getUserClass().size() == 2);

		ListView list = myClasses(home, 2);
		View row = row(list, 1);
		assertEquals("初一一班", text(row, R.id.class_name));
		assertEquals("初中", text(row, R.id.class_title));
		// The chosen city is stored on the class record under CityName.
		assertEquals("宁波市", app.server.store.first("classes", "Name", "初一一班").get("CityName").getAsString());
	}

	@Test
	public void parentCreatesAClassWithRoleAndChild() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		Activity create = fromMembersMenu(home, R.id.createclass_layout);
		assertEquals(CreateClassByParentActivity.class, create.getClass());
		app.click(create, R.id.choose_session);
		pick(R.id.sessionListView, "幼儿园");
		app.click(create, R.id.choose_role);
		pick(R.id.role_list, "爸爸");
		app.until(() -> "爸爸".equals(text(create, R.id.choose_role)));
		app.type(create, R.id.class_name, "大一班");
		app.type(create, R.id.child_name, "李小亮");
		app.click(create, R.id.tv_right);
		app.toast("创建成功");
		app.until(create::isFinishing);
		app.until(() -> MyApplication.USER_INFO.getUserClass().size() == 2);
		// The created class is appended after the existing one, at index 1.
		assertEquals("大一班", MyApplication.USER_INFO.getUserClass().get(1).getName());
		JsonObject child = app.server.store.first("students", "SName", "李小亮");
		// The student links to the parent record by SID, and Rela holds the role picked.
		assertEquals("爸爸", app.server.store.first("parents", "SID", child.get("SID").getAsString()).get("Rela").getAsString());
		// A class made by a parent gets no `classTeachers` row for its Class_ID.
		assertTrue(app.server.store.where("classTeachers", "Class_ID", child.get("Class_ID").getAsString()).isEmpty()); // not its teacher
	}

	@Test
	public void creatingAClassRefusesMissingChoicesAndBadNames() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		// Clearing the city code makes the form start with no region, so both submit and the stage
		// choice refuse.
		MyApplication.USER_INFO.setCityCode(""); // an account whose school has no city
		Activity create = fromMembersMenu(home, R.id.createclass_layout);
		app.click(create, R.id.tv_right);
		assertEquals("请选择区域", app.latestToast());
		app.click(create, R.id.choose_session);
		assertEquals("请先选择区域", app.latestToast());

		app.click(create, R.id.choose_city);
		Activity cities = app.follow();
		ExpandableListView groups = cities.findViewById(R.id.expandableListView);
		ExpandableListAdapter ca = groups.getExpandableListAdapter();
		app.until(() -> ca.getGroupCount() == 7);
		// Group 6 has no children, so tapping its group view selects it. The province at 180 is
		// picked by a child row instead.
		ca.getGroupView(6, false, null, groups).performClick(); // 北京市, a city of its own
		app.until(() -> "北京市".equals(text(create, R.id.choose_city)));
		app.click(create, R.id.tv_right);
		assertEquals("请选择学段", app.latestToast());

		app.click(create, R.id.choose_session);
		pick(R.id.sessionListView, "小学");
		app.click(create, R.id.tv_right);
		assertEquals("请输入班级名称", app.latestToast());
		app.type(create, R.id.class_name, "一班");
		app.click(create, R.id.tv_right);
		// Two characters fall below the minimum of 3.
		assertEquals("班级名字必须是3到12个字", app.latestToast());
		// Thirteen characters. The field itself toasts while typing, before any submit.
		app.type(create, R.id.class_name, "一二三四五六七八九十一二三");
		assertEquals("班级名称不能超过12个字", app.latestToast());
		// Submitting after the over-long entry still fails the length rule.
		app.click(create, R.id.tv_right);
		assertEquals("班级名字必须是3到12个字", app.latestToast());
		app.type(create, R.id.class_name, "三年级二班");
		app.click(create, R.id.tv_right);
		// The server refuses a name equal to an existing class in the school. The store still
		// holds a single class with that name.
		app.toast("学校已有同名班级");
		assertEquals(1, app.server.store.where("classes", "Name", "三年级二班").size());
	}

	@Test
	public void teacherRenamesAClassChangesItsStageAndQuitsIt() throws Exception {
		ListView list = myClasses(app.home("13800000001", "teach123", true), 1);
		// Kept so `returnResult` can hand the info screen's result back to this list.
		Activity classes = (Activity) list.getContext();
		Intent request = openClass(list, 0);
		Activity info = app.start(request);
		assertEquals("杭州市", text(info, R.id.choose_city));
		assertEquals("小学", text(info, R.id.choose_session));
		app.click(info, R.id.choose_session);
		pick(R.id.sessionListView, "初中");
		app.type(info, R.id.class_name, "初二三班");
		app.click(info, R.id.save_btn);
		app.toast("修改成功");
		app.until(info::isFinishing);
		// Delivering the result makes the classes screen reload, as the wait for the new name
		// shows.
		app.returnResult(info, classes, request);
		app.until(() -> "初二三班".equals(text(row(list, 0), R.id.class_name)));
		assertEquals("初中", text(row(list, 0), R.id.class_title));

		request = openClass(list, 0);
		info = app.start(request);
		app.click(info, R.id.tv_more);
		// `tv_more` opens a dialog whose `delete_confirm` opens a second one with `confirm_btn`.
		// Each lookup takes the latest dialog, so this order matters.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.toast("已退出班级");
		app.until(info::isFinishing);
		app.returnResult(info, classes, request);
		app.until(() -> adapter(list).getCount() == 0);
		// With no classes left, the empty-state image is shown.
		assertEquals(View.VISIBLE, classes.findViewById(R.id.sad_image).getVisibility());
	}

	@Test
	public void editingAClassRefusesAnEmptyOrBadName() throws Exception {
		ListView list = myClasses(app.home("13800000001", "teach123", true), 1);
		Activity info = app.start(openClass(list, 0));
		// A single space counts as an empty name.
		app.type(info, R.id.class_name, " ");
		app.click(info, R.id.save_btn);
		assertEquals("请输入班级名称", app.latestToast());
		app.type(info, R.id.class_name, "一班");
		app.click(info, R.id.save_btn);
		assertEquals("班级名字必须是3到12个字", app.latestToast());
		// The class keeps its name in the store, because refused saves never reach the server.
		assertEquals("三年级二班", app.server.store.first("classes", "Class_ID", "11").get("Name").getAsString());
	}

	@Test
	public void teacherAppliesByPhoneAndTheOwnerApproves() throws Exception {
		// A search by the owner's phone finds their class. The row label joins the class name and
		// its class number.
		ListView found = search(app.home("13800000004", "teach456", true), "13800000001", 1);
		View row = row(found, 0);
		assertEquals("三年级二班(300211)", text(row, R.id.class_name));
		row.findViewById(R.id.apply_btn).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		// The apply dialog's text field comes filled with a note built from the applicant's name.
		assertEquals("我是李老师", ((EditText) shadowOf(note).getView()).getText().toString());
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The apply button switches to its pending label once the request is sent.
		app.until(() -> "验证中".equals(text(row(found, 0), R.id.apply_btn)));

		// Switches to the owner's account within the same test. The badge must show the one
		// pending request.
		ListView requests = requests("13800000001", "teach123", 1);
		Activity validation = (Activity) requests.getContext();
		app.until(() -> requests.getAdapter().getCount() == 1);
		View request = row(requests, 0);
		assertEquals("李老师", text(request, R.id.title));
		assertEquals("申请加入班级三年级二班", text(request, R.id.desc));
		request.findViewById(R.id.btn_agree).performClick();
		app.toast("验证已经被处理！");
		// Handling a request finishes the validation screen.
		assertTrue(validation.isFinishing());

		// Logging back in as the applicant shows the joined class as the second row.
		ListView classes = myClasses(app.home("13800000004", "teach456", true), 2);
		assertEquals("三年级二班", text(row(classes, 1), R.id.class_name));
	}

	@Test
	public void aPendingApplicationCannotBeSentAgain() throws Exception {
		ListView found = search(app.home("13800000004", "teach456", true), "13800000001", 1);
		// Waits for a laid-out child, because this test reads `getChildAt` rather than
		// `AppDriver.row`.
		app.until(() -> found.getChildCount() == 1);
		found.getChildAt(0).findViewById(R.id.apply_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.until(() -> "验证中".equals(text(found.getChildAt(0), R.id.apply_btn)));
		found.getChildAt(0).findViewById(R.id.apply_btn).performClick();
		// A second tap on a pending button opens nothing new. The latest dialog is still the first
		// one, which no longer shows.
		assertFalse("a second 验证信息 dialog opened", ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void parentAppliesWithANewChildAndTheOwnerRejects() throws Exception {
		ListView found = search(app.home("13900000002", "parent123", false), "四年级", 1);
		row(found, 0).findViewById(R.id.apply_btn).performClick();
		// For a parent, applying opens a step screen for role and child instead of a note dialog.
		Activity step = app.follow();
		app.click(step, R.id.choose_role);
		pick(R.id.role_list, "爸爸");
		// Tapping the child field opens the class's member list, where a child is picked or added.
		app.click(step, R.id.child_name);
		Activity members = app.follow();
		assertEquals("四年级一班", text(members, R.id.tv_title));
		ListView list = members.findViewById(R.id.class_member_list_view);
		// The members are the class's teacher and one existing student.
		app.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("李老师", text(row(list, 0), R.id.member_name));
		assertEquals("王小刚", text(row(list, 1), R.id.member_name));
		app.type(members, R.id.child_name, "李小刚");
		// Adding a new child name closes the member list and fills the step screen's child field.
		app.click(members, R.id.add_child);
		app.until(members::isFinishing);
		app.until(() -> "李小刚".equals(text(step, R.id.child_name)));
		app.click(step, R.id.tv_right);
		app.until(step::isFinishing);
		app.until(() -> "验证中".equals(text(row(found, 0), R.id.apply_btn)));

		ListView requests = requests("13800000004", "teach456", 1);
		app.until(() -> requests.getAdapter().getCount() == 1);
		// The request title combines the new child's family name with the chosen role.
		assertEquals("李爸爸", text(row(requests, 0), R.id.title));
		// `btn_cancel` rejects the request.
		row(requests, 0).findViewById(R.id.btn_cancel).performClick();
		app.toast("验证已经被处理！");
		String sid = app.server.store.first("students", "SName", "李小刚").get("SID").getAsString();
		// After a rejection, the student record remains but no parent record links to its SID.
		assertNull(app.server.store.first("parents", "SID", sid));
	}

	@Test
	public void applyingRefusesNoResultsEmptyChoicesAndAKnownChild() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		// A miss still gives one row, which carries the no-data tip.
		ListView none = search(home, "五年级", 1);
		assertEquals("没有搜索结果，请重新试试", text(row(none, 0), R.id.no_data_tip));
		// Searching by class number finds the class directly.
		ListView found = search(home, "400112", 1);
		row(found, 0).findViewById(R.id.apply_btn).performClick();
		Activity step = app.follow();
		app.click(step, R.id.tv_right);
		// The role is checked before the child name.
		assertEquals("我的身份不能为空", app.latestToast());
		app.click(step, R.id.choose_role);
		pick(R.id.role_list, "爸爸");
		app.click(step, R.id.tv_right);
		assertEquals("孩子姓名不能为空", app.latestToast());

		app.click(step, R.id.child_name);
		Activity members = app.follow();
		app.click(members, R.id.add_child);
		// The member list's own add button also refuses an empty name.
		assertEquals("孩子姓名不能为空", app.latestToast());
		app.type(members, R.id.child_name, "王小刚");
		app.click(members, R.id.add_child);
		// A name already in the class is refused, and `warm_view` shows a warning. No second
		// student record is created.
		app.toast("班级中已有该学生，请在名单中选择");
		assertEquals(View.VISIBLE, members.findViewById(R.id.warm_view).getVisibility());
		assertEquals(1, app.server.store.where("students", "SName", "王小刚").size());
	}

	@Test
	public void teacherInvitesATeacherByQQAndFromTheAddressBook() throws Exception {
		// Seeds the contacts provider with two rows of name and number. One number carries a
		// country code and spaces.
		AppDriver.provide(ContactsContract.AUTHORITY, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER},
				new Object[] {"李老师", "+86 138 0000 0004"}, new Object[] {"赵阿姨", "139 0000 0009"});
		Activity invite = fromMembersMenu(app.home("13800000001", "teach123", true), R.id.addmember_layout);
		// The invite screen defaults to the teacher's first class and the parent role.
		assertEquals("三年级二班", text(invite, R.id.choose_class));
		assertEquals("家长", text(invite, R.id.choose_role));
		app.click(invite, R.id.choose_role);
		// Popup item 1 is the teacher role.
		popupItem(1);
		assertEquals("老师", text(invite, R.id.choose_role));
		// Clearing the log first makes entry 0 under the share tag the one from this click.
		ShadowLog.clear();
		app.click(invite, R.id.invite3); // QQ
		app.until(() -> !ShadowLog.getLogsForTag("UMSocialService").isEmpty());
		String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		// The share text names the inviter, role and class number. The link carries Class_ID=11
		// and UserType=1 for the teacher role chosen above.
		assertTrue(shared, shared.endsWith("share to QQ: title=易学云, content=王老师邀请您以老师身份加入三年级二班（班级号300211）, url="
				+ app.server.url() + "www/download.html?Class_ID=11&UserType=1, image=null"));
		app.click(invite, R.id.invite2);
		Activity byPhone = app.follow();
		// The chosen role carries over to the invite-by-phone screen.
		assertEquals("老师", text(byPhone, R.id.choose_role));
		app.click(byPhone, R.id.tv_contact);
		Intent request = app.nextStarted();
		Activity book = app.start(request);
		// The filter narrows the two seeded contacts to one.
		app.type(book, R.id.filter_edit, "ls");
		ListView people = book.findViewById(R.id.country_lvcountry);
		assertEquals(1, people.getAdapter().getCount());
		people.performItemClick(null, 0, 0);
		app.returnResult(book, byPhone, request);
		// The picked number arrives with the +86 prefix and the spaces removed.
		assertEquals("13800000004", text(byPhone, R.id.phone_num));
		app.click(byPhone, R.id.tv_right);
		app.toast("邀请成功");

		// The invited teacher now sees the class as their second row.
		ListView classes = myClasses(app.home("13800000004", "teach456", true), 2);
		assertEquals("三年级二班", text(row(classes, 1), R.id.class_name));
	}

	@Test
	public void invitingRefusesABadNumberAndAMemberAlreadyIn() throws Exception {
		Activity invite = fromMembersMenu(app.home("13800000001", "teach123", true), R.id.addmember_layout);
		app.click(invite, R.id.invite2);
		Activity byPhone = app.follow();
		// A seven-digit number fails the format check before any request is sent.
		app.type(byPhone, R.id.phone_num, "1390000");
		app.click(byPhone, R.id.tv_right);
		assertEquals("请检查手机号是否输入正确", app.latestToast());
		app.type(byPhone, R.id.phone_num, "13900000003");
		app.click(byPhone, R.id.tv_right);
		app.toast("该用户已在班级中");
		// Inviting someone already in the class writes no `classInvites` row.
		assertNull(app.server.store.first("classInvites", "Mobile", "13900000003"));
	}

	@Test
	public void parentAddsAStudentToAClassWhileAddingAChild() throws Exception {
		myTab(app.home("13900000002", "parent123", false)).findViewById(R.id.tv_my_childs).performClick();
		Activity children = app.follow();
		app.click(children, R.id.add_my_child);
		Activity add = app.follow();
		app.click(add, R.id.choose_school);
		// School rows are picked with their `choose_btn`, not by tapping the row.
		choose(R.id.depart_listview, R.id.class_name, "实验小学", R.id.choose_btn);
		app.until(() -> "实验小学".equals(text(add, R.id.school_name)));
		app.click(add, R.id.choose_class);
		// The class chooser reuses the same list id as the school chooser.
		choose(R.id.depart_listview, R.id.class_name, "四年级一班", R.id.choose_btn);
		app.until(() -> "四年级一班".equals(text(add, R.id.class_name)));
		app.click(add, R.id.choose_student);
		Activity students = app.follow();
		ListView list = students.findViewById(R.id.depart_listview);
		app.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("王小刚", text(row(list, 0), R.id.class_name));
		// A name with no match in the list reveals the add-child option.
		app.type(students, R.id.search_depart_et, "李");
		assertEquals(View.VISIBLE, students.findViewById(R.id.add_child_LL).getVisibility());
		app.click(students, R.id.add_child_btn);
		Activity newChild = app.follow();
		assertEquals("四年级一班", text(newChild, R.id.class_name));
		app.click(newChild, R.id.confirm);
		assertEquals("请输入姓名！", app.latestToast());
		app.type(newChild, R.id.child_name, "李小刚");
		app.click(newChild, R.id.confirm);
		// Confirming closes both the new-child screen and the student chooser beneath it.
		app.until(() -> newChild.isFinishing() && students.isFinishing());
		app.until(() -> "李小刚".equals(text(add, R.id.child_name)));
		// The new student belongs to Class_ID 12, the class chosen above.
		assertEquals("12", app.server.store.first("students", "SName", "李小刚").get("Class_ID").getAsString());
	}

	@Test
	public void aStudentsHomeHasTheClassMenuWithTeacherAndSchoolNotices() throws Exception {
		// Logs a parent in first, so a session exists before the student home is started directly.
		app.home("13900000002", "parent123", false);
		// a student's saved account opens the student home (AccountManageActivity, type "3")
		Activity home = app.start(new Intent(app.app, com.hxy.exy.StuMainActivity.class));
		((RadioButton) home.findViewById(R.id.radio_work)).setChecked(true);
		// The view pager exists only after the work tab has built its content.
		app.until(() -> home.findViewById(R.id.vp_infodetial_pages) != null);
		assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vp_infodetial_pages)).getAdapter().getCount());
		// `mAdded` is the support FragmentManager's internal list of added fragments, in the order
		// they were added.
		List<android.support.v4.app.Fragment> tabs = org.robolectric.util.ReflectionHelpers.getField(
				((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager(), "mAdded");
		assertTrue(tabs.get(0).isHidden()); // the zone tab gives way to the class tab

		// the home is recreated, as on a rotation: its tabs are built again
		android.os.Bundle saved = new android.os.Bundle();
		// Saves state through Instrumentation and rebuilds the activity from that bundle, so
		// restored fragments meet the tab code again. The final wait checks that the rebuilt home
		// shows its pager.
		new android.app.Instrumentation().callActivityOnSaveInstanceState(home, saved);
		Activity again = org.robolectric.Robolectric.buildActivity(home.getClass(), home.getIntent()).setup(saved).get();
		((RadioButton) again.findViewById(R.id.radio_work)).setChecked(true);
		app.until(() -> again.findViewById(R.id.vp_infodetial_pages) != null);
	}

	@Test
	public void teacherAddsACourseForAStage() throws Exception {
		// `my_name_layout` opens the teacher's profile edit screen.
		myTab(app.home("13800000001", "teach123", true)).findViewById(R.id.my_name_layout).performClick();
		Activity edit = app.follow();
		// The `courses` field is read by reflection. It loads asynchronously, and the subject menu
		// lists its entries.
		app.until(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(edit, "courses")).isEmpty());
		app.click(edit, R.id.tv_subject);
		// The last menu entry, at index 3, starts the add-course screen.
		assertEquals(Arrays.asList("语文", "数学", "英语", "添加学科..."), popupNames());
		popupItem(3);
		Intent request = app.nextStarted();
		Activity course = app.start(request);
		// The stage field fills with a default once the screen loads.
		app.until(() -> "幼儿园".equals(text(course, R.id.choose_session)));
		app.click(course, R.id.tv_right);
		// An empty course name is refused.
		assertEquals("学科不能为空", app.latestToast());
		app.click(course, R.id.choose_session);
		pick(R.id.sessionListView, "初中");
		app.until(() -> "初中".equals(text(course, R.id.choose_session)));
		app.type(course, R.id.course_name, "物理");
		app.click(course, R.id.tv_right);
		app.until(course::isFinishing);
		app.returnResult(course, edit, request);
		app.until(() -> { // the list reloads on return; each look opens the menu and closes it with a pick
			app.click(edit, R.id.tv_subject);
			List<String> names = popupNames();
			popupItem(0);
			return names.equals(Arrays.asList("语文", "数学", "英语", "物理", "添加学科..."));
		});
		// The course is stored with the SeasonID of the stage picked on the course screen.
		assertEquals("2", app.server.store.first("teacherCourses", "Course_Name", "物理").get("SeasonID").getAsString());
	}

}
