/*
 * Exercises the office tools of the staff work tab against the stub server behind AppDriver: leave
 * requests, outings, repairs and approval documents. Each test signs in as one of three staff
 * accounts through menu, which finds the named item in the work tab's menu grid and follows the
 * screen it opens. Forms are filled with AppDriver's typing, picture and voice helpers and sent
 * with the title bar's right button; choosers started for a result are started by hand and their
 * result handed back with returnResult. Waits on toasts, row counts and texts cover the server's
 * asynchronous replies, and reads of app.server.store check what the server kept.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.adapter;
import static com.zj.wisdomcampus.AppDriver.row;
import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.view.numberpicker.NumberPicker;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The school office: leave requests, outings, repairs and approval documents, from the work tab. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

	/**
	 * Made in setUp and stopped in tearDown, so each test works with its own driver and server.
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

	// -- helpers ------------------------------------------------------------------------------

	/** Signs in as a member of staff and opens the work tab's menu of that name. */
	private Activity menu(String phone, String password, String name) throws Exception {
		// Signs in with the staff flag; fragment 0 in the home's public fragments field is the
		// work tab.
		Activity home = app.home(phone, password, true);
		Fragment work = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(0);
		app.until(() -> work.getView() != null);
		ViewGroup pages = work.getView().findViewById(R.id.school_work_viewpager);
		// The menu pager fills its pages later; page 0 is a GridView whose items are MenuVO.
		app.until(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches on the menu's shown name; the first match is clicked with a null view and
			// its position, and the screen it starts is followed.
			if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				grid.performItemClick(null, i, 0);
				return app.follow();
			}
		}
		// Reached only when the first menu page has no item of that name.
		throw new AssertionError("no menu " + name);
	}

	private Activity teacher(String name) throws Exception {
		// The teaching account, which files leave, outings, repairs and documents in these tests.
		return menu("13800000001", "teach123", name);
	}

	private Activity chen(String name) throws Exception {
		// The first office account; in these tests it handles repairs and is chosen as a
		// document's host.
		return menu("13821000001", "office21", name);
	}

	private Activity head(String name) throws Exception {
		// The second office account, which approves leave and is chosen as a document's
		// undertaker.
		return menu("13821000002", "office22", name);
	}

	private ListView rows(ListView list, int n) {
		// Waits for the count to be exactly n, not at least n.
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	/** Opens the i-th row of a list (below its pull-to-refresh header) and the screen it starts. */
	private Activity open(ListView list, int i) {
		// Position i + 1 skips the header at position 0; the row's view and its id i go with it.
		list.performItemClick(row(list, i), i + 1, i);
		return app.follow();
	}

	private void toast(String text) {
		// Waits for the toast, unlike the checks that read latestToast at once; used where a
		// server reply comes first.
		app.until(() -> text.equals(app.latestToast()));
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Taps a choice in the bottom sheet a screen shows (照片/文件, 编辑/删除 ...). */
	private static void sheet(int choice) {
		// Choice views share ids across sheets, so what an id means depends on the sheet shown;
		// the callers name it in a comment.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Confirms the CustomDialog a screen asks with. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	// -- leave --------------------------------------------------------------------------------

	/** The leave list's rows, once it shows n. */
	private ListView leaves(Activity screen, int n) {
		return rows(screen.findViewById(R.id.recent_listview), n);
	}

	/** On the leave form: picks the leave type at that place in the chooser's list. */
	private void leaveType(Activity form, int i) {
		// The type chooser is started for a result; the row at i is built by getView and clicked,
		// then the result is handed back to the form.
		app.click(form, R.id.leave_type);
		Intent request = app.nextStarted();
		Activity types = app.start(request);
		ListView list = types.findViewById(R.id.listview);
		list.getAdapter().getView(i, null, list).performClick();
		app.returnResult(types, form, request);
	}

	@Test
	public void aTeacherAsksForLeaveTheHeadApprovesItAndTheTeacherSeesTheAnswer() throws Exception {
		// album(1) goes with the pickPictures(form, 1) call below.
		app.album(1);
		Activity list = teacher("请假");
		assertEquals("教师请假", text(list, R.id.tv_title));
		leaves(list, 0);
		app.click(list, R.id.add_notification_image);
		Activity form = app.follow();
		assertEquals("新增请假", text(form, R.id.tv_title));
		// The document title field is part of the same form but stays hidden for a leave request.
		assertFalse(form.findViewById(R.id.document_title_et).isShown()); // only the leave form's fields show
		leaveType(form, 1); // 事假
		assertEquals("事假", text(form, R.id.leave_type));
		app.type(form, R.id.oa_publish_edit, "孩子发烧去医院");
		app.type(form, R.id.oa_substitute_edit, "由陈主任代课");
		app.pickPictures(form, 1);
		// Sent with the default length, which the list row shows as half a day.
		app.click(form, R.id.tv_right);
		toast("发布成功！");
		assertTrue(form.isFinishing());
		// The stored leave keeps the one picture in its Files array.
		assertEquals(1, app.server.store.first("leaves", "Reasons", "孩子发烧去医院").getAsJsonArray("Files").size()); // the picture
		View mine = row(leaves(list, 1), 0);
		assertEquals("申请中", text(mine, R.id.repair_status));
		assertEquals(" [事假]0.5天", text(mine, R.id.recent_item_depart));

		// the head sees it among the school's and approves it
		Activity all = head("请假");
		// The head sees the school's requests; the first page holds 20 of them, the new one at the
		// top.
		ListView rows = leaves(all, 20); // a page of the school's 22
		assertEquals("王老师", text(row(rows, 0), R.id.recent_item_name));
		Activity detail = open(rows, 0);
		app.until(() -> "申请中".equals(text(detail, R.id.status)));
		assertEquals("孩子发烧去医院", text(detail, R.id.content_text));
		assertEquals("由陈主任代课", text(detail, R.id.sub_text));
		// option_rl, which holds the approve button, is shown to the head.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
		app.click(detail, R.id.dispose);
		Activity answer = app.follow();
		assertEquals("请假审核", text(answer, R.id.tv_title));
		// The approval form hides the leave time field.
		assertFalse(answer.findViewById(R.id.leave_time).isShown());
		app.type(answer, R.id.oa_publish_edit, "同意，注意休息");
		app.click(answer, R.id.tv_right);
		toast("审核完成！");
		// The head's row turns to approved without being reopened.
		app.until(() -> "批准".equals(text(row(rows, 0), R.id.repair_status)));

		// the teacher sees the answer
		ListView his = leaves(teacher("请假"), 1);
		assertEquals("批准", text(row(his, 0), R.id.repair_status));
		Activity seen = open(his, 0);
		app.until(() -> "批准".equals(text(seen, R.id.status)));
		assertEquals("同意，注意休息", text(seen, R.id.audit_opinion_text));
		// Once approved, the teacher's own detail no longer shows its menu button.
		assertEquals(View.GONE, seen.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	public void aLeaveRequestNeedsItsFieldsAHalfDayOnceAndCanBeChangedOrWithdrawnWhilePending() throws Exception {
		Activity list = teacher("请假");
		app.click(list, R.id.add_notification_image);
		Activity form = app.follow();
		// Each press of send checks one field in turn: the type, then the reason, then the
		// substitute.
		app.click(form, R.id.tv_right);
		assertEquals("请先选择请假类型", app.latestToast());
		leaveType(form, 2); // 病假
		app.click(form, R.id.tv_right);
		assertEquals("请填写事由", app.latestToast());
		app.type(form, R.id.oa_publish_edit, "腰伤复查");
		app.click(form, R.id.tv_right);
		assertEquals("请填写代课情况", app.latestToast());
		app.type(form, R.id.oa_substitute_edit, "由陈主任代课");
		app.click(form, R.id.tv_right);
		toast("发布成功！");
		ListView rows = leaves(list, 1);

		// the same morning again is refused
		app.click(list, R.id.add_notification_image);
		Activity again = app.follow();
		// A second request for the same half day is refused with the server's toast, and the form
		// stays open.
		leaveType(again, 1);
		app.type(again, R.id.oa_publish_edit, "家中有事");
		app.type(again, R.id.oa_substitute_edit, "自习");
		app.click(again, R.id.tv_right);
		toast("该时段已有请假申请");
		assertFalse(again.isFinishing());

		// changed: two days instead of half a day
		Activity detail = open(rows, 0);
		app.until(() -> "申请中".equals(text(detail, R.id.status)));
		assertFalse(detail.findViewById(R.id.dispose).isShown()); // 审批 is for the reviewers only
		app.click(detail, R.id.tv_right);
		// For the owner of a pending request, delete_tip in the sheet is edit.
		sheet(R.id.delete_tip); // 编辑
		Activity edit = app.follow();
		assertEquals("修改请假", text(edit, R.id.tv_title));
		assertEquals("腰伤复查", text(edit, R.id.oa_publish_edit));
		assertEquals("病假", text(edit, R.id.leave_type));
		app.click(edit, R.id.leave_length);
		// The length dialog has two pickers: the whole days, set to 2, and the fraction, whose
		// value 1 gives ".0", so the field reads "2.0".
		Dialog days = ShadowDialog.getLatestDialog();
		((NumberPicker) days.findViewById(R.id.numberPicker1)).setValue(2);
		((NumberPicker) days.findViewById(R.id.numberPicker2)).setValue(1); // .0
		days.findViewById(R.id.tianshu_confirm).performClick();
		assertEquals("2.0", text(edit, R.id.leave_length));
		app.click(edit, R.id.tv_right);
		toast("修改完成！");
		// The list row then shows the type and 2.0 days.
		app.until(() -> " [病假]2.0天".equals(text(row(rows, 0), R.id.recent_item_depart)));

		// withdrawn
		Activity pending = open(rows, 0);
		// The menu button shows only after the detail has loaded.
		app.until(() -> pending.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
		app.click(pending, R.id.tv_right);
		sheet(R.id.delete_confirm); // 删除
		confirm();
		app.until(pending::isFinishing);
		// After deleting, a pull brings the list to zero rows.
		pull(rows);
		leaves(list, 0);
	}

	@Test
	public void theLeaveListLoadsTwentyAtATimeAndOpensALaterOne() throws Exception {
		// This account sees 21 requests: 20 on the first page, then more adds the last, which is
		// opened at index 20.
		ListView rows = leaves(chen("请假"), 20);
		assertEquals("家中有事", text(row(rows, 0), R.id.recent_item_content));
		more(rows);
		rows(rows, 21);
		Activity oldest = open(rows, 20);
		// The oldest request's date and half day, reason and approved state are shown.
		app.until(() -> "2024-02-05 上午".equals(text(oldest, R.id.repair_date)));
		assertEquals("参加区教研活动", text(oldest, R.id.content_text));
		assertEquals("批准", text(oldest, R.id.status));
	}

	// -- outings ------------------------------------------------------------------------------

	/** The outing list of the 外出 screen, once it shows n. */
	private ListView outings(Activity screen, int n) {
		// The outing screen's pager holds the outing list on page 0.
		ViewPager pages = screen.findViewById(R.id.vp_infodetial_pages);
		Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
		app.until(() -> page.getView() != null);
		return rows(page.getView().findViewById(R.id.recent_listview), n);
	}

	/** Sets a time field through its picker, days from now at the given hour (or now). */
	private void pickTime(Activity form, int field, int days, int hour) {
		app.click(form, field);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
		// With days 0 and a negative hour the pickers are left as they open, at the current time;
		// otherwise the date is set days from today (DatePicker months start at 0, hence the minus
		// one) and the time to hour:00, so days 1 and hour 9 give tomorrow at 09:00.
		if (days != 0 || hour >= 0) {
			LocalDate day = LocalDate.now().plusDays(days);
			((DatePicker) pickers.getChildAt(0)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			((TimePicker) pickers.getChildAt(1)).setHour(hour);
			((TimePicker) pickers.getChildAt(1)).setMinute(0);
		}
		// Confirms with the positive button, then waits until the field shows text.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.until(() -> !text(form, field).isEmpty());
	}

	/** A new outing from the 外出 screen's "+", its times days from today at the given hours. */
	private Activity recordOuting(Activity screen, String title, int startDays, int startHour, int backDays, int backHour) {
		// Fills the title, both times, the substitute and the reason, then sends; the form is
		// returned so callers can check the toast and whether it closed.
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		app.type(form, R.id.title_et, title);
		pickTime(form, R.id.out_start_time, startDays, startHour);
		pickTime(form, R.id.out_back_time, backDays, backHour);
		app.type(form, R.id.daike_et, "李老师");
		app.type(form, R.id.publish_edit, "去区教育局开会");
		app.click(form, R.id.tv_right);
		return form;
	}

	@Test
	public void aTeacherRecordsAnOutingAndConfirmsTheReturn() throws Exception {
		Activity screen = teacher("外出");
		ListView list = outings(screen, 0);
		// Out from now, back tomorrow at 9: the outing is under way, so its row reads 外出中.
		Activity form = recordOuting(screen, "区教研会", 0, -1, 1, 9); // from now until tomorrow morning
		toast("登记成功");
		assertTrue(form.isFinishing());
		pull(list);
		rows(list, 1);
		assertEquals("区教研会", text(row(list, 0), R.id.recent_item_content));
		assertEquals("外出中", text(row(list, 0), R.id.repair_status));

		Activity detail = open(list, 0);
		app.until(() -> "去区教育局开会".equals(text(detail, R.id.content_text)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
		// The detail shows the planned return; confirming the return replaces it with today's date
		// and hides the button.
		assertEquals(LocalDate.now().plusDays(1) + " 09:00", text(detail, R.id.repair_user));
		app.click(detail, R.id.dispose);
		confirm();
		app.until(() -> !detail.findViewById(R.id.dispose).isShown()); // 确认返校 goes with its row
		assertTrue(text(detail, R.id.repair_user).startsWith(LocalDate.now().toString()));
		pull(list);
		app.until(() -> "已返校".equals(text(row(list, 0), R.id.repair_status)));

		// ten more make a second page; back from a detail, the list starts again from the first page
		synchronized (app.server.store) {
			// Ten more outings for user 1: the day is "0" plus i % 9 + 1, a digit from 1 to 9, and
			// AddTime's seconds are i % 10, so each string keeps a fixed width; IDs come from the
			// store.
			for (int i = 1; i <= 10; i++) {
				app.server.store.insert("outs", stubserver.Store.obj("ID", app.server.store.newId(), "UserID", "1", "Biaoti", "家访" + i,
						"Kaishitime", "2024-03-0" + (i % 9 + 1) + " 14:00", "Fanxiaotime", "2024-03-0" + (i % 9 + 1) + " 17:00", "Daike", "",
						"Shiyou", "", "ReturnTime", "", "AddTime", "2024-03-01 08:00:0" + (i % 10)));
			}
		}
		// Eleven outings in all: the first page shows 10, and more adds the eleventh.
		pull(list);
		rows(list, 10);
		more(list);
		rows(list, 11);
		// Opening a detail pauses the screen and coming back resumes it, which reloads just the
		// first page of 10.
		open(list, 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		rows(list, 10);
		// recreated, as on a rotation: the list is built again
		android.os.Bundle saved = new android.os.Bundle();
		// Rebuilt from its saved bundle, the new screen shows the first page of 10 as well.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
		outings(org.robolectric.Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(saved).get(), 10);
	}

	@Test
	public void anOutingNeedsItsFieldsAReturnAfterItsStartAndIsDeletedBeforeItStarts() throws Exception {
		Activity screen = teacher("外出");
		ListView list = outings(screen, 0);
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		// On an empty form the title is checked first, then the times.
		app.click(form, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(form, R.id.title_et, "区教研会");
		app.click(form, R.id.tv_right);
		assertEquals("请选择外出时间", app.latestToast());

		// Out tomorrow at 14:00, back tomorrow at 09:00: refused because the return comes before
		// the start.
		Activity early = recordOuting(screen, "区教研会", 1, 14, 1, 9);
		toast("返校时间应晚于外出时间");
		assertFalse(early.isFinishing());

		// Tomorrow from 14:00 to 17:00 has not begun, so the row reads 预定外出 and the detail offers
		// its menu with delete.
		recordOuting(screen, "家访", 1, 14, 1, 17); // tomorrow afternoon
		toast("登记成功");
		pull(list);
		rows(list, 1);
		assertEquals("预定外出", text(row(list, 0), R.id.repair_status));
		Activity detail = open(list, 0);
		app.until(() -> "去区教育局开会".equals(text(detail, R.id.content_text)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_right).getVisibility());
		app.click(detail, R.id.tv_right);
		sheet(R.id.delete_confirm); // 删除
		confirm();
		app.until(detail::isFinishing);
		// Deleting an outing that has not started empties the list without a pull.
		rows(list, 0);
	}

	// -- repairs ------------------------------------------------------------------------------

	@Test
	public void aTeacherFilesARepairTheDepartmentHandlesItAndTheTeacherEvaluatesIt() throws Exception {
		// Two album pictures, for the pickPictures(form, 2) call below.
		app.album(2);
		Activity list = teacher("报修");
		ListView rows = rows(list.findViewById(R.id.recent_listview), 0);
		app.click(list, R.id.add_notification_image);
		Activity form = app.follow();
		assertEquals("新增报修", text(form, R.id.tv_title));
		// Once loaded, the department field shows the first department.
		app.until(() -> "信息中心".equals(text(form, R.id.repair_department_tv)));
		app.click(form, R.id.repair_department_RL);
		// The departments come in a popup window; row 1 is picked with position and id 1.
		ListView depts = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals("信息中心 总务处", text(row(depts, 0), R.id.name) + " " + text(row(depts, 1), R.id.name));
		depts.performItemClick(null, 1, 1);
		assertEquals("总务处", text(form, R.id.repair_department_tv));
		app.type(form, R.id.repair_title_et, "三楼水管漏水");
		app.type(form, R.id.zone_publish_edit, "男厕所洗手池下的水管一直在滴水");
		app.pickPictures(form, 2);
		// One of the two pictures is taken out and a clip is recorded, so two files are sent.
		AppDriver.removePicture(form.findViewById(R.id.zone_publish_pic_gridview), 1); // one is taken out again
		app.recordVoice(form);
		app.click(form, R.id.tv_right);
		toast("报修成功");
		app.until(form::isFinishing);
		rows(rows, 1);
		assertEquals("申请中", text(row(rows, 0), R.id.repair_status));
		// The row names the department that handles the repair.
		assertEquals("受理部门[总务处]", text(row(rows, 0), R.id.recent_item_time));
		JsonObject filed = app.server.store.first("repairs", "Zhuti", "三楼水管漏水");
		assertEquals(2, filed.getAsJsonArray("Files").size()); // the picture and the clip

		// the head of 总务处 handles it
		ListView his = rows(chen("报修").findViewById(R.id.recent_listview), 1);
		// The office account opens the repair; apply_department shows the filer's department.
		Activity detail = open(his, 0);
		app.until(() -> "申请中".equals(text(detail, R.id.status)));
		assertEquals("三楼水管漏水", text(detail, R.id.title_text));
		assertEquals("教务处", text(detail, R.id.apply_department));
		app.click(detail, R.id.dispose);
		Activity handle = app.follow();
		assertEquals("报修处理", text(handle, R.id.tv_title));
		// In the status sheet delete_tip is the completed state.
		app.click(handle, R.id.repair_status);
		sheet(R.id.delete_tip); // 已完成
		app.type(handle, R.id.zone_publish_edit, "已更换水管");
		app.click(handle, R.id.tv_right);
		toast("处理成功");
		app.until(() -> "已完成".equals(text(row(his, 0), R.id.repair_status)));

		// the teacher evaluates it
		ListView mine = rows(teacher("报修").findViewById(R.id.recent_listview), 1);
		Activity done = open(mine, 0);
		app.until(() -> "已完成".equals(text(done, R.id.status)));
		// The evaluate button shows to the filer once the repair is done.
		assertEquals(View.VISIBLE, done.findViewById(R.id.evaluate).getVisibility());
		assertEquals("已更换水管", text(done, R.id.audit_opinion_text));
		app.click(done, R.id.evaluate);
		Activity evaluate = app.follow();
		assertEquals("报修评价", text(evaluate, R.id.tv_title));
		app.click(evaluate, R.id.evaluate_tv);
		// very_satisfied is the choice picked in the rating sheet.
		sheet(R.id.very_satisfied);
		app.click(evaluate, R.id.tv_right);
		toast("评价成功");
		Activity evaluated = open(mine, 0);
		app.until(() -> "非常满意".equals(text(evaluated, R.id.evaluation_text)));
		// A second evaluation can still be opened, but the server refuses it with a toast.
		app.click(evaluated, R.id.evaluate); // still offered, but once is enough
		Activity twice = app.follow();
		app.click(twice, R.id.tv_right);
		toast("该报修已评价");
	}

	@Test
	public void aRepairNeedsASubjectAndADescriptionIsNotFiledTwiceAndIsChangedOrWithdrawnWhilePending() throws Exception {
		Activity list = teacher("报修");
		app.click(list, R.id.add_notification_image);
		Activity form = app.follow();
		app.until(() -> "信息中心".equals(text(form, R.id.repair_department_tv)));
		// The subject is checked first, then the description.
		app.click(form, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(form, R.id.repair_title_et, "机房空调不制冷");
		app.click(form, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		app.type(form, R.id.zone_publish_edit, "二楼机房");
		app.click(form, R.id.tv_right);
		toast("报修成功");

		// A second repair with the same subject while the first is pending is refused, and the
		// form stays open.
		app.click(list, R.id.add_notification_image);
		Activity again = app.follow();
		app.until(() -> "信息中心".equals(text(again, R.id.repair_department_tv)));
		app.type(again, R.id.repair_title_et, "机房空调不制冷");
		app.type(again, R.id.zone_publish_edit, "还是不制冷");
		app.click(again, R.id.tv_right);
		toast("已有同一主题的报修正在处理");
		assertFalse(again.isFinishing());

		// changed, then withdrawn, while nobody has taken it up
		ListView rows = rows(list.findViewById(R.id.recent_listview), 1);
		Activity detail = open(rows, 0);
		app.until(() -> "申请中".equals(text(detail, R.id.status)));
		app.click(detail, R.id.tv_right);
		// Edit renames the subject; the list row and the detail both take the new name before
		// delete removes it.
		sheet(R.id.delete_tip); // 编辑
		Activity edit = app.follow();
		assertEquals("编辑报修", text(edit, R.id.tv_title));
		assertEquals("机房空调不制冷", text(edit, R.id.repair_title_et));
		app.type(edit, R.id.repair_title_et, "二楼机房空调不制冷");
		app.click(edit, R.id.tv_right);
		toast("修改成功");
		app.until(() -> "二楼机房空调不制冷".equals(text(row(rows, 0), R.id.recent_item_content)));
		Activity changed = open(rows, 0);
		app.until(() -> "二楼机房空调不制冷".equals(text(changed, R.id.title_text)));
		app.click(changed, R.id.tv_right);
		sheet(R.id.delete_confirm); // 删除
		confirm();
		rows(rows, 0);
	}

	// -- approval documents -------------------------------------------------------------------

	/** The documents page (0 mine, 1 the school's) of the 批文 screen, once it shows n. */
	private ListView documents(Activity screen, int index, int n) {
		ViewPager pages = screen.findViewById(R.id.vp_infodetial_pages);
		// The pager gets its adapter only after the screen has loaded, so that is awaited before
		// getItem.
		app.until(() -> pages.getAdapter() != null);
		Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
		app.until(() -> page.getView() != null);
		return rows(page.getView().findViewById(R.id.recent_listview), n);
	}

	/** Picks people by department (group, person) in the chooser a field opens; one alone returns at once. */
	private void choosePeople(Activity form, int field, int[]... people) {
		// The chooser's page 0 lists four departments; each pair is a group index and a child
		// index. With a single pick the chooser finishes by itself, so tv_right is clicked only if
		// it is still open.
		app.click(form, field);
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ViewPager pages = chooser.findViewById(R.id.vp_infodetial_pages);
		ExpandableListView depts = pages.getChildAt(0).findViewById(R.id.person_listview);
		app.until(() -> depts.getExpandableListAdapter().getGroupCount() == 4);
		for (int[] p : people) {
			depts.getExpandableListAdapter().getChildView(p[0], p[1], false, null, depts).performClick();
		}
		if (!chooser.isFinishing()) {
			app.click(chooser, R.id.tv_right);
		}
		app.returnResult(chooser, form, request);
	}

	@Test
	public void aTeacherIssuesADocumentItsReaderReadsItAndTheTeacherSeesWhoHasRead() throws Exception {
		app.album(1);
		Activity screen = teacher("批文");
		assertEquals("批文列表", text(screen, R.id.tv_title));
		ListView mine = documents(screen, 0, 0);
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		assertEquals("新建批文", text(form, R.id.tv_title));
		app.type(form, R.id.document_title_et, "运动会安全预案");
		app.type(form, R.id.oa_publish_edit, "请审阅运动会安全预案");
		// Group 2, child 0 is chosen as host.
		choosePeople(form, R.id.document_main_person, new int[] {2, 0}); // 总务处 陈主任
		assertEquals("陈主任", text(form, R.id.document_main_person));
		choosePeople(form, R.id.document_undertake_persons, new int[] {3, 0}); // 校长室 刘校长
		assertEquals("刘校长", text(form, R.id.document_undertake_persons_text));
		app.pickPictures(form, 1);
		// Two text files in app storage; the first is picked as a file Uri, the second as a
		// content Uri.
		String[] names = { "消防演练分工表.txt", "drill-route.txt" }; // and two files from the phone
		for (String name : names) {
			File file = new File(app.app.getFilesDir(), name);
			Files.write(file.toPath(), ("分工 " + name).getBytes(StandardCharsets.UTF_8));
			GridView grid = form.findViewById(R.id.oa_publish_pic_gridview);
			// The grid's last cell is the add cell; in the sheet, delete_confirm is the file
			// choice.
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 文件
			Uri picked = Uri.fromFile(file);
			// For the second file the resolver gets the file's stream for that Uri and a cursor
			// whose moveToFirst is true and whose getString returns the file name for any column,
			// so the name has to come from the cursor, not from the Uri's path.
			if (name.equals(names[1])) { // as a document provider gives it: a content URI, the name in its columns
				picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F1234");
				shadowOf(app.app.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(file));
				shadowOf(app.app.getContentResolver()).setCursor(picked, new org.robolectric.fakes.BaseCursor() {
					@Override public boolean moveToFirst() { return true; }
					@Override public String getString(int column) { return name; }
					@Override public void close() {}
				});
			}
			// The picker's result is handed to the form directly.
			shadowOf(form).receiveResult(app.nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
		}
		app.click(form, R.id.tv_right);
		toast("发布成功！");
		rows(mine, 1);
		// Three files stored: the picture and both text files.
		assertEquals(3, app.server.store.first("archives", "Title", "运动会安全预案").getAsJsonArray("Files").size()); // the picture and the files
		assertEquals("运动会安全预案", text(row(mine, 0), R.id.recent_item_content));
		assertEquals("主办人[陈主任]    承办人[] ", text(row(mine, 0), R.id.recent_item_time));
		assertEquals("阅读人数[1]", text(row(mine, 0), R.id.read_number));

		// the head reads it (and has the school's documents too)
		Activity his = head("批文");
		// The head's page 0 lists two documents, the new one first.
		Activity read = open(documents(his, 0, 2), 0);
		app.until(() -> "运动会安全预案".equals(text(read, R.id.repair_title)));
		assertEquals("王老师", text(read, R.id.repair_user));
		assertEquals("陈主任", text(read, R.id.repair_hostUser));
		assertEquals("处理中", text(read, R.id.status));
		GridView attached = read.findViewById(R.id.content_gridlist); // he opens the picture attached
		attached.getAdapter().getView(0, null, attached).findViewById(R.id.list_gridview_item_img).performClick();
		// Tapping the picture opens the image viewer; the first selectedImgs entry is a URL, read
		// back with ImageIO and checked for a width of 64, with the URL as the failure message.
		String url = app.follow().getIntent().getStringArrayListExtra("selectedImgs").get(0);
		assertEquals(url, 64, ImageIO.read(new URL(url)).getWidth()); // the picture sent, not a placeholder
		// The files open in a text viewer once external storage reads as mounted; each tap starts
		// an intent whose data path is the saved copy.
		app.viewer("text/plain"); // then each file, in a text viewer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 1; i <= names.length; i++) {
			attached.getAdapter().getView(i, null, attached).findViewById(R.id.list_gridview_item_img).performClick();
			File saved = new File(app.started().getData().getPath());
			// The saved file's name ends with "-" and the original name, and its contents match
			// what was written.
			assertTrue(saved.getName(), saved.getName().endsWith("-" + names[i - 1])); // the link's last segment
			assertEquals("分工 " + names[i - 1], new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		}
		// Page 1 holds the school's documents, two of them.
		documents(his, 1, 2);

		// the teacher sees who has read it
		Activity detail = open(documents(teacher("批文"), 0, 1), 0);
		// The reading line counts none unread and one read; tapping it opens the readers screen,
		// whose page 1 lists who has read.
		app.until(() -> "未读[0] 已读[1]".equals(text(detail, R.id.repair_yuedu)));
		app.click(detail, R.id.repair_yuedu);
		Activity readers = app.follow();
		assertEquals("已读[1]", text(readers, R.id.parent_tv));
		ViewPager pages = readers.findViewById(R.id.vp_infodetial_pages);
		ListView yes = (ListView) pages.getChildAt(1);
		assertEquals("刘校长", text(yes.getAdapter().getView(0, null, yes), R.id.read_name));
	}

	@Test
	public void theHostHandsADocumentToAnUndertakerWhoSeesItAndTheIssuerCanNoLongerDeleteIt() throws Exception {
		// As host, this account opens the seeded document, which has no undertaker yet.
		Activity detail = open(documents(chen("批文"), 0, 1), 0);
		app.until(() -> "期末考试工作安排".equals(text(detail, R.id.repair_title)));
		assertEquals("未指定", text(detail, R.id.repair_chengban));
		app.click(detail, R.id.tv_right);
		sheet(R.id.delete_tip); // 回复
		Activity reply = app.follow();
		assertEquals("主办人回复", text(reply, R.id.tv_title));
		// Group 0, child 0 is chosen as undertaker; a single pick returns at once.
		choosePeople(reply, R.id.document_undertake_persons, new int[] {0, 0}); // 教务处 王老师
		app.type(reply, R.id.oa_publish_edit, "请教务处排好监考");
		app.click(reply, R.id.tv_right);
		toast("回复成功");

		// On the teacher's side the undertaker line is filled and the host's reply is shown;
		// tapping the line opens the undertaker screen.
		Activity undertaken = open(documents(teacher("批文"), 0, 1), 0);
		app.until(() -> "王老师".equals(text(undertaken, R.id.repair_chengban)));
		assertEquals("请教务处排好监考", text(undertaken, R.id.host_read_text));
		app.click(undertaken, R.id.repair_chengban);
		Activity chengban = app.follow();
		assertEquals("承办人", text(chengban, R.id.tv_title));

		// The issuer tries to delete the document, and the server refuses because it is being
		// handled.
		Activity issued = open(documents(head("批文"), 0, 1), 0);
		app.until(() -> "请教务处排好监考".equals(text(issued, R.id.host_read_text)));
		app.click(issued, R.id.tv_right);
		sheet(R.id.delete_confirm); // 删除
		confirm();
		toast("批文已在办理，不能删除");
	}

	@Test
	public void aDocumentWithAPictureIsIssuedWithoutText() throws Exception {
		app.album(2);
		Activity screen = teacher("批文");
		ListView mine = documents(screen, 0, 0);
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		app.type(form, R.id.document_title_et, "运动会场地图");
		choosePeople(form, R.id.document_main_person, new int[] {2, 0}); // 总务处 陈主任
		app.pickPictures(form, 2);
		// Index 0 is taken out, leaving one picture, and no text is typed; the document is still
		// sent, with one file stored.
		AppDriver.removePicture(form.findViewById(R.id.oa_publish_pic_gridview), 0); // one is taken out again
		app.click(form, R.id.tv_right);
		toast("发布成功！");
		assertTrue(form.isFinishing());
		rows(mine, 1);
		assertEquals(1, app.server.store.first("archives", "Title", "运动会场地图").getAsJsonArray("Files").size());
	}

	@Test
	public void aDocumentNeedsATitleOfTwentyAtMostTextAndAHost() throws Exception {
		// Checked in order: a title at all, a title of at most 20 characters, the text, then the
		// host; the form stays open throughout.
		Activity screen = teacher("批文");
		documents(screen, 0, 0);
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		app.click(form, R.id.tv_right);
		assertEquals("请填写批办公文主题", app.latestToast());
		app.type(form, R.id.document_title_et, "关于二〇二四学年第二学期期末考试考场安排的通知");
		app.click(form, R.id.tv_right);
		assertEquals("批办公文主题不能超过20个字", app.latestToast());
		app.type(form, R.id.document_title_et, "期末考场安排");
		app.click(form, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		app.type(form, R.id.oa_publish_edit, "见附件");
		app.click(form, R.id.tv_right);
		assertEquals("请先选择主办人", app.latestToast());
		assertFalse(form.isFinishing());
	}
}
