package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.classes.MyClassesActivity;
import com.Tortavex.ikuihuaparent.entry.ProvinceCityVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classes: the teacher's classes, creating, editing, joining, inviting, members and courses. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens a tab of the home screen (its radio and place in the tab list) and returns its view. */
	private View tab(Activity home, int radio, int index) throws Exception {
		Fragment tab = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(index);
		((RadioButton) home.findViewById(radio)).performClick();
		app.until(() -> tab.getView() != null);
		return tab.getView();
	}

	private View myTab(Activity home) throws Exception {
		return tab(home, R.id.radio_me, 4);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A list's own adapter, inside the header and footer a pull-to-refresh list adds. */
	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	/** Taps an item of the popup menu the screen shows last. */
	private void popup(int id) {
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** From the contacts tab's "+" menu to the screen of the given item. */
	private Activity fromMembersMenu(Activity home, int item) throws Exception {
		tab(home, R.id.radio_member, 3).findViewById(R.id.tv_right_view).performClick();
		popup(item);
		return app.follow();
	}

	/** Taps the row that shows the text in a picker list and waits for the picker to close. */
	private void pick(Activity picker, ListView list, String label) {
		app.until(() -> adapter(list).getCount() > 0);
		for (int i = 0; i < adapter(list).getCount(); i++) {
			View row = row(list, i);
			if (label.equals(text(row, R.id.textView))) {
				row.performClick();
			}
		}
		app.until(picker::isFinishing);
	}

	private void toast(String text) {
		app.until(() -> text.equals(app.latestToast()));
	}

	@Test
	public void myClassesListsTheTeachersClassesByStage() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		myTab(home).findViewById(R.id.tv_my_childs).performClick();
		Activity classes = app.follow();
		assertEquals(MyClassesActivity.class, classes.getClass());
		ListView list = classes.findViewById(R.id.classes_listview);
		app.until(() -> adapter(list).getCount() == 1);
		assertEquals("三年级二班", text(row(list, 0), R.id.class_name));
		assertEquals("小学", text(row(list, 0), R.id.class_title));
	}

	@Test
	public void teacherCreatesAClassInAChosenCityAndStage() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		Activity create = fromMembersMenu(home, R.id.createclass_layout);
		assertEquals(CreateClassActivity.class, create.getClass());
		assertEquals("杭州市", text(create, R.id.choose_city));

		app.click(create, R.id.choose_city);
		Activity cities = app.follow();
		ExpandableListView groups = cities.findViewById(R.id.expandableListView);
		ExpandableListAdapter ca = groups.getExpandableListAdapter();
		app.until(() -> ca.getGroupCount() == 7); // 热门城市, 杭州市, 北京市, 省份, 浙江省, 江苏省, 北京市
		assertEquals("浙江省", ((ProvinceCityVO) ca.getGroup(4)).getProvinceName());
		ca.getChildView(4, 1, true, null, groups).performClick(); // 宁波市
		app.until(() -> "宁波市".equals(text(create, R.id.choose_city)));

		app.click(create, R.id.choose_session);
		Activity stages = app.follow();
		pick(stages, stages.findViewById(R.id.sessionListView), "初中");
		app.until(() -> "初中".equals(text(create, R.id.choose_session)));

		app.type(create, R.id.class_name, "初一一班");
		app.click(create, R.id.tv_right);
		toast("创建成功");
		app.until(create::isFinishing);
		app.until(() -> MyApplication.USER_INFO.getUserClass().size() == 2);

		myTab(home).findViewById(R.id.tv_my_childs).performClick();
		Activity classes = app.follow();
		ListView list = classes.findViewById(R.id.classes_listview);
		app.until(() -> adapter(list).getCount() == 2);
		View row = row(list, 1);
		assertEquals("初一一班", text(row, R.id.class_name));
		assertEquals("初中", text(row, R.id.class_title));
		assertEquals("宁波市", app.server.store.first("classes", "Name", "初一一班").get("CityName").getAsString());
	}

	@Test
	public void parentCreatesAClassWithRoleAndChild() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		Activity create = fromMembersMenu(home, R.id.createclass_layout);
		assertEquals(CreateClassByParentActivity.class, create.getClass());
		app.click(create, R.id.choose_session);
		Activity stages = app.follow();
		pick(stages, stages.findViewById(R.id.sessionListView), "幼儿园");
		app.click(create, R.id.choose_role);
		Activity roles = app.follow();
		pick(roles, roles.findViewById(R.id.role_list), "爸爸");
		app.until(() -> "爸爸".equals(text(create, R.id.choose_role)));
		app.type(create, R.id.class_name, "大一班");
		app.type(create, R.id.child_name, "李小亮");
		app.click(create, R.id.tv_right);
		toast("创建成功");
		app.until(create::isFinishing);
		app.until(() -> MyApplication.USER_INFO.getUserClass().size() == 2);
		assertEquals("大一班", MyApplication.USER_INFO.getUserClass().get(1).getName());
		JsonObject child = app.server.store.first("students", "SName", "李小亮");
		assertEquals("爸爸", app.server.store.first("parents", "SID", child.get("SID").getAsString()).get("Rela").getAsString());
	}

	@Test
	public void creatingAClassRefusesMissingChoicesAndBadNames() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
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
		ca.getGroupView(6, false, null, groups).performClick(); // 北京市, a city of its own
		app.until(() -> "北京市".equals(text(create, R.id.choose_city)));
		app.click(create, R.id.tv_right);
		assertEquals("请选择学段", app.latestToast());

		app.click(create, R.id.choose_session);
		Activity stages = app.follow();
		pick(stages, stages.findViewById(R.id.sessionListView), "小学");
		app.click(create, R.id.tv_right);
		assertEquals("请输入班级名称", app.latestToast());
		app.type(create, R.id.class_name, "一班");
		app.click(create, R.id.tv_right);
		assertEquals("班级名字必须是3到12个字", app.latestToast());
		app.type(create, R.id.class_name, "一二三四五六七八九十一二三");
		assertEquals("班级名称不能超过12个字", app.latestToast());
		app.click(create, R.id.tv_right);
		assertEquals("班级名字必须是3到12个字", app.latestToast());
		app.type(create, R.id.class_name, "三年级二班");
		app.click(create, R.id.tv_right);
		toast("学校已有同名班级");
		assertEquals(1, app.server.store.where("classes", "Name", "三年级二班").size());
	}
}
