package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.MenuVO;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The school office: leave requests, outings, repairs and approval documents, from the work tab. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	// -- helpers ------------------------------------------------------------------------------

	/** Signs in as a member of staff and opens the work tab's menu of that name. */
	private Activity menu(String phone, String password, String name) throws Exception {
		Activity home = app.home(phone, password, true);
		Fragment work = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(0);
		app.until(() -> work.getView() != null);
		ViewGroup pages = work.getView().findViewById(R.id.school_work_viewpager);
		app.until(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				grid.performItemClick(null, i, 0);
				return app.follow();
			}
		}
		throw new AssertionError("no menu " + name);
	}

	private Activity teacher(String name) throws Exception {
		return menu("13800000001", "teach123", name);
	}

	private Activity chen(String name) throws Exception {
		return menu("13821000001", "office21", name);
	}

	private Activity head(String name) throws Exception {
		return menu("13821000002", "office22", name);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private ListView rows(ListView list, int n) {
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	/** Opens the i-th row of a list (below its pull-to-refresh header) and the screen it starts. */
	private Activity open(ListView list, int i) {
		list.performItemClick(row(list, i), i + 1, i);
		return app.follow();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private void toast(String text) {
		app.until(() -> text.equals(app.latestToast()));
	}

	/** Taps a choice in the bottom sheet a screen shows (照片/文件, 编辑/删除 ...). */
	private static void sheet(int choice) {
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Confirms the CustomDialog a screen asks with. */
	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirm_btn).performClick();
	}

	// -- leave --------------------------------------------------------------------------------

	/** The leave list's rows, once it shows n. */
	private ListView leaves(Activity screen, int n) {
		return rows(screen.findViewById(R.id.recent_listview), n);
	}

	/** On the leave form: picks the leave type at that place in the chooser's list. */
	private void leaveType(Activity form, int i) {
		app.click(form, R.id.leave_type);
		android.content.Intent request = app.nextStarted();
		Activity types = app.start(request);
		ListView list = types.findViewById(R.id.listview);
		list.getAdapter().getView(i, null, list).performClick();
		app.returnResult(types, form, request);
	}

	@Test
	public void aTeacherAsksForLeaveTheHeadApprovesItAndTheTeacherSeesTheAnswer() throws Exception {
		Activity list = teacher("请假");
		assertEquals("教师请假", text(list, R.id.tv_title));
		leaves(list, 0);
		app.click(list, R.id.add_notification_image);
		Activity form = app.follow();
		assertEquals("新增请假", text(form, R.id.tv_title));
		leaveType(form, 1); // 事假
		assertEquals("事假", text(form, R.id.leave_type));
		app.type(form, R.id.oa_publish_edit, "孩子发烧去医院");
		app.type(form, R.id.oa_substitute_edit, "由陈主任代课");
		app.click(form, R.id.tv_right);
		toast("发布成功！");
		assertTrue(form.isFinishing());
		View mine = row(leaves(list, 1), 0);
		assertEquals("申请中", text(mine, R.id.repair_status));
		assertEquals(" [事假]0.5天", text(mine, R.id.recent_item_depart));

		// the head sees it among the school's and approves it
		Activity all = head("请假");
		ListView rows = leaves(all, 20); // a page of the school's 22
		assertEquals("王老师", text(row(rows, 0), R.id.recent_item_name));
		Activity detail = open(rows, 0);
		app.until(() -> "申请中".equals(text(detail, R.id.status)));
		assertEquals("孩子发烧去医院", text(detail, R.id.content_text));
		assertEquals("由陈主任代课", text(detail, R.id.sub_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
		app.click(detail, R.id.dispose);
		Activity answer = app.follow();
		assertEquals("请假审核", text(answer, R.id.tv_title));
		app.type(answer, R.id.oa_publish_edit, "同意，注意休息");
		app.click(answer, R.id.tv_right);
		toast("审核完成！");
		app.until(() -> "批准".equals(text(row(rows, 0), R.id.repair_status)));

		// the teacher sees the answer
		ListView his = leaves(teacher("请假"), 1);
		assertEquals("批准", text(row(his, 0), R.id.repair_status));
		Activity seen = open(his, 0);
		app.until(() -> "批准".equals(text(seen, R.id.status)));
		assertEquals("同意，注意休息", text(seen, R.id.audit_opinion_text));
		assertEquals(View.GONE, seen.findViewById(R.id.tv_right).getVisibility());
	}
}
