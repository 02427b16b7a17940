/*
 * Drives the notice screens end to end under Robolectric, against the stub server whose store
 * AppDriver exposes, signing in through home as the teacher or as one of two parents. Most tests
 * go from the home screen's Messages tab to a channel with channel, then to a pager page with page
 * and to a row with open. The list helpers wait on adapter counts, because rows arrive only after
 * the server answers. Some tests add or delete notices in the server's store directly, holding its
 * lock while they do. Each test gets a fresh AppDriver in setUp and stops it in tearDown.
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
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.classes.ClassNotificationActivity;
import com.Tortavex.ikuihuaparent.classes.ReadFeedbackActivity;
import com.Tortavex.ikuihuaparent.classes.ReadFeedbackActivity2;
import com.Tortavex.ikuihuaparent.entry.NISZhuangtaiVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.message.ClassSystemDetailActivity;
import com.Tortavex.ikuihuaparent.message.ClassSystemNoticeActivity;
import com.Tortavex.ikuihuaparent.message.ScoreTableActivity;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Notices: publishing, the channels' lists, reading one, score notices and read receipts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Made in setUp and stopped in tearDown, so each test works with its own driver, sign-in and
	 * server.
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
	 * Signs in to the staff home (the true flag); channel tells this home apart by its
	 * MainActivity class.
	 */
	private Activity teacher() throws Exception {
		return app.home("13800000001", "teach123", true);
	}

	/**
	 * Signs in to the parent home of the parent that sent() addresses (UserID 2); zhang below is
	 * the other parent, the one picked in the publishing test.
	 */
	private Activity li() throws Exception {
		return app.home("13900000002", "parent123", false);
	}

	private Activity zhang() throws Exception {
		return app.home("13900000003", "parent456", false);
	}

	/** A tab of the home screen (its place in the tab list), once its view is made. */
	private View tab(Activity home, int radio, int index) throws Exception {
		// getField reaches only public fields, so fragments must stay public on the home activity;
		// index counts in that list, while radio is the tab button that is clicked to show it.
		Fragment tab = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(index);
		app.click(home, radio);
		// The fragment's view exists only after the click has shown the tab, so it is awaited
		// before being returned.
		app.until(() -> tab.getView() != null);
		return tab.getView();
	}

	/** Opens the i-th row of a list (below its pull-to-refresh header) and the screen it starts. */
	private Activity open(ListView list, int i) {
		// Position i + 1 skips the pull-to-refresh header at position 0; the data row's view goes
		// with it as the clicked view, and i as its id.
		list.performItemClick(row(list, i), i + 1, i);
		// follow takes up the activity that the click started.
		return app.follow();
	}

	/** From the home screen's Messages tab to the channel of that name. */
	private Activity channel(Activity home, String name) throws Exception {
		// The staff home keeps Messages second in its tab list and the parent home keeps it first,
		// so the index is chosen by the home's class.
		ListView list = tab(home, R.id.radio_msg, home instanceof com.Tortavex.ikuihuaschool.MainActivity ? 1 : 0)
				.findViewById(R.id.recent_listview);
		// Waits for rows and also for the first row to carry its name view, so the name lookups
		// below have a view to read.
		app.until(() -> adapter(list).getCount() > 0 && row(list, 0).findViewById(R.id.recent_item_name) != null);
		// Linear search by the channel's shown name; the first match wins.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.recent_item_name))) {
				return open(list, i);
			}
		}
		// Reached only when no row bears the name.
		throw new AssertionError("no channel " + name);
	}

	/** A page of the notice pager (0 class, 1 school), once its list shows n notices. */
	private ListView page(Activity pager, int index, int n) {
		ViewPager pages = pager.findViewById(R.id.contact_viewpager);
		// getItem returns the page's fragment; its view, and the list inside it, exist only once
		// the pager has attached it.
		Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
		app.until(() -> page.getView() != null);
		return rows(page.getView().findViewById(R.id.recent_listview), n);
	}

	/**
	 * Waits for the count to be exactly n, not at least n.
	 */
	private ListView rows(ListView list, int n) {
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		// All three events share the down time t; the finger moves 590 pixels down, from y 10 to y
		// 600, over 50 ms, and lifts 50 ms later at the same point.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView list) {
		// The footer is the adapter's last item; getView with no view to reuse builds it afresh,
		// and the click goes to that built view's listener.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** The new class notice screen, from the teacher's 班级通知 channel. */
	private Activity newClassNotice(Activity pager) {
		// The "+" on the channel pager opens the form; the title check makes sure the class notice
		// form came up.
		app.click(pager, R.id.add_notification_image);
		Activity publish = app.follow();
		assertEquals("新增班级通知", text(publish, R.id.tv_title));
		return publish;
	}

	@Test
	public void teacherPublishesAClassNoticeToChosenParentsAndAMessageToTheClass() throws Exception {
		// The teacher writes a notice, picks one parent, attaches a picture and a clip and
		// publishes it; then messages the whole class; then the chosen parent sees both.
		Activity home = teacher();
		Activity pager = channel(home, "班级通知");
		Activity publish = newClassNotice(pager);
		app.type(publish, R.id.zone_publish_edit, "明天带彩笔");

		app.click(publish, R.id.choose_person);
		// The chooser is started for a result, so it is started by hand and its result is handed
		// back to publish with returnResult.
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ExpandableListView members = chooser.findViewById(R.id.member_list);
		// The chooser holds one class group; child 2 in it is the parent picked, leaving one
		// person chosen, as the "1人" label then shows.
		app.until(() -> members.getExpandableListAdapter().getGroupCount() == 1);
		members.getExpandableListAdapter().getChildView(0, 2, false, null, members).performClick(); // 张小红
		app.click(chooser, R.id.tv_right);
		app.returnResult(chooser, publish, request);
		assertEquals("1人", text(publish, R.id.choose_person));

		// a picture from the file picker, then a voice clip of two seconds
		File picture = new File(app.app.getCacheDir(), "board.jpg");
		// A real 40 by 30 JPEG is written, so the form gets an actual image file from the Uri
		// handed back.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		((GridView) publish.findViewById(R.id.zone_publish_pic_gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 文件
		Intent picker = app.nextStarted();
		// The picker's result goes straight to the form, as RESULT_OK with the file's Uri.
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		app.click(publish, R.id.add_voice);
		app.until(() -> true); // the recording dialog takes the focus
		ShadowDialog.getLatestDialog().findViewById(R.id.ready_btn).performClick();
		// Two seconds pass between ready and done, so the clip has a length; the voice grid then
		// holds one entry.
		app.wait(Duration.ofSeconds(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.done_btn).performClick();
		GridView voices = publish.findViewById(R.id.homework_voice_gridview);
		app.until(() -> voices.getAdapter() != null && voices.getAdapter().getCount() == 1);

		// tv_right is the publish button in the title bar.
		app.click(publish, R.id.tv_right);
		app.toast("发布成功！");
		assertTrue(publish.isFinishing());
		// Page 0 is the class page; the new notice stands first, with one unread because one
		// parent was chosen.
		ListView mine = page(pager, 0, 3); // with the two already there
		assertEquals("明天带彩笔", text(row(mine, 0), R.id.recent_item_content));
		assertEquals("  未读 [1]", text(row(mine, 0), R.id.have_not_read));

		// a message to the whole class, from the class's group-message button in 通讯录
		ViewPager contacts = tab(home, R.id.radio_member, 3).findViewById(R.id.vp_infodetial_pages);
		// Page 1 of the contacts pager holds the class list whose group header carries the
		// group-message button.
		contacts.setCurrentItem(1);
		ExpandableListView classes = contacts.getChildAt(1).findViewById(R.id.member_list);
		app.until(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
		// The adapter builds the group header, and its flag icon is clicked to open the class
		// message screen.
		classes.getExpandableListAdapter().getGroupView(0, true, null, classes).findViewById(R.id.item_group_flagicon).performClick();
		Activity message = app.follow();
		assertEquals("班级通知", text(message, R.id.tv_title));
		app.type(message, R.id.zone_publish_edit, "下午提前放学");
		app.click(message, R.id.tv_right);
		app.toast("发布成功!");

		// 张小红's mother finds both among her class notices, the first with its picture and voice clip
		ListView hers = page(channel(zhang(), "班级通知"), 0, 4);
		assertEquals("下午提前放学", text(row(hers, 0), R.id.recent_item_content));
		assertEquals("明天带彩笔", text(row(hers, 1), R.id.recent_item_content));
		Activity detail = open(hers, 1);
		// The detail loads asynchronously; once its voice list has an adapter, one clip and one
		// picture are expected.
		ListView clips = detail.findViewById(R.id.voice_list);
		app.until(() -> clips.getAdapter() != null);
		assertEquals(1, clips.getAdapter().getCount());
		assertEquals(1, ((GridView) detail.findViewById(R.id.zone_list_item_gridview)).getAdapter().getCount());
	}

	@Test
	public void aClassNoticeNeedsTextAndSomeoneToGoTo() throws Exception {
		Activity publish = newClassNotice(channel(teacher(), "班级通知"));
		app.click(publish, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		app.type(publish, R.id.zone_publish_edit, "明天带彩笔");
		app.click(publish, R.id.tv_right);
		app.toast("请选择通知对象");
		assertFalse(publish.isFinishing());
	}

	/** Notices the teacher sent to 李小明's father, the newest a minute before now. */
	private void sent(int n) {
		// The inserts are made while holding the store's lock.
		synchronized (app.server.store) {
			for (int i = 0; i < n; i++) {
				// MainID "9" + i keeps the ids apart; CreateTimelog is now minus (i + 1) minutes,
				// so i 0 is one minute old and i 20 twenty-one, which makes 通知0 the newest. Users
				// names one parent, UserID 2 of class 11, and no files are attached.
				app.server.store.insert("notices", Store.obj("MainID", "9" + i, "MainType", "5", "Class_ID", "11", "GroupID", "",
						"AddUser", "1", "AddUserType", "1", "IsReply", "0", "SContent", "通知" + i,
						"CreateTimelog", String.valueOf(System.currentTimeMillis() - 60000 * (i + 1)),
						"Users", JsonParser.parseString("[{\"UserID\":\"2\",\"UserType\":\"2\",\"SID\":\"21\",\"ClassID\":\"11\"}]"),
						"SourceFile", JsonParser.parseString("[]")));
			}
		}
	}

	@Test
	public void aChannelListsItsNoticesTwentyAtATime() throws Exception {
		Activity pager = channel(li(), "班级通知");
		// Page 1 is the school page; its second row is checked first, then the class page with its
		// two notices.
		assertEquals("下周一早上八点全校举行升旗仪式，请穿校服。", text(row(page(pager, 1, 2), 1), R.id.recent_item_content)); // after the exam notice
		ListView list = page(pager, 0, 2);
		assertEquals("王老师", text(row(list, 0), R.id.recent_item_name));

		// Adds 21, then pulls to refresh; the first page stops at 20, with 通知0 at its head.
		sent(21);
		pull(list);
		rows(list, 20);
		assertEquals("通知0", text(row(list, 0), R.id.recent_item_content));
		// The footer loads the rest: the last added notice and the two earlier ones.
		more(list);
		rows(list, 23);
		assertEquals("<p>本周五下午三点开家长会，地点三年级二班教室。</p>", text(row(list, 21), R.id.recent_item_content));
	}

	@Test
	public void theNoticePagesSurviveTheScreenBeingRecreatedAsOnARotation() throws Exception {
		Activity pager = channel(li(), "班级通知");
		page(pager, 1, 2);
		Bundle saved = new Bundle();
		// Saves state as the system would and builds a new activity of the same class from that
		// bundle and the same intent.
		new Instrumentation().callActivityOnSaveInstanceState(pager, saved);
		Activity again = Robolectric.buildActivity(pager.getClass(), pager.getIntent()).setup(saved).get();
		ViewGroup pages = again.findViewById(R.id.contact_viewpager);
		List<String> seconds = new ArrayList<String>();
		// The pages are read from the pager's children, the fragments on screen after recreation;
		// the list is cleared on each try so only the latest pass counts, and both pages must show
		// two rows.
		app.until(() -> {
			seconds.clear();
			for (int i = 0; i < pages.getChildCount(); i++) {
				ListView list = pages.getChildAt(i).findViewById(R.id.recent_listview);
				if (adapter(list).getCount() == 2) {
					seconds.add(text(row(list, 1), R.id.recent_item_content));
				}
			}
			return seconds.size() == 2;
		});
		assertTrue(seconds.contains("下周一早上八点全校举行升旗仪式，请穿校服。")); // the school page is still the school's
	}

	@Test
	public void aParentReadsAClassNoticeAndCommentsOnIt() throws Exception {
		// Opens the first class notice as the parent that sent() addresses.
		Activity detail = open(page(channel(li(), "班级通知"), 0, 2), 0);
		app.until(() -> "王老师".equals(text(detail, R.id.zone_list_item_name)));
		assertTrue(text(detail, R.id.zone_list_item_time).startsWith("2023-11-17"));
		// The body is loaded into a WebView created inside web_layout; the HTML handed to
		// loadDataWithBaseURL is compared as it is, tags included.
		WebView body = (WebView) ((ViewGroup) detail.findViewById(R.id.web_layout)).getChildAt(0);
		assertEquals("<p>本周五下午三点开家长会，地点三年级二班教室。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals(1, ((GridView) detail.findViewById(R.id.zone_list_item_gridview)).getAdapter().getCount());
		AdapterView<?> clips = detail.findViewById(R.id.voice_list);
		assertEquals(1, clips.getAdapter().getCount());
		ViewGroup comments = detail.findViewById(R.id.comment_view);
		assertEquals(1, comments.getChildCount());
		assertEquals("收到，准时参加", text(comments.getChildAt(0), R.id.comment_str));
		// A comment by someone else shows no delete button.
		assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.comment_delete).getVisibility());

		app.click(detail, R.id.zone_list_item_comment_img);
		// A comment of spaces only is sent first; the count then reaching two and no more shows
		// that it was not added.
		app.type(detail, R.id.zone_input_text, "  ");
		app.click(detail, R.id.zone_input_send);
		app.type(detail, R.id.zone_input_text, "我会准时到");
		app.click(detail, R.id.zone_input_send);
		app.until(() -> comments.getChildCount() == 2);
		View mine = comments.getChildAt(1);
		assertEquals("我会准时到", text(mine, R.id.comment_str));
		// The reader's own comment offers delete; confirming removes it, and the list falls back
		// to the earlier comment.
		mine.findViewById(R.id.comment_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.toast("删除成功");
		app.until(() -> comments.getChildCount() == 1);
		assertEquals("收到，准时参加", text(comments.getChildAt(0), R.id.comment_str));
	}

	@Test
	public void aScoreNoticeShowsTheChildsScoresAndIsThenRead() throws Exception {
		Activity system = channel(li(), "系统消息");
		// The system channel shows three rows; the score notice sits in the middle with its unread
		// marker shown.
		ListView list = rows(system.findViewById(R.id.recent_listview), 3); // between the two system messages
		assertEquals("期中考试成绩", text(row(list, 1), R.id.system_item_name));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.system_item_msgUnReadNum).getVisibility());

		// The score row opens ScoreTableActivity rather than a notice detail.
		Activity scores = open(list, 1);
		assertEquals(ScoreTableActivity.class, scores.getClass());
		ListView table = scores.findViewById(R.id.lv_score);
		// Three table rows: one for the name, then one for each course, here two.
		app.until(() -> table.getAdapter().getCount() == 3); // the name, then a row a course
		assertEquals("三年级二班期中考试成绩", text(scores, R.id.textView1));
		assertEquals("李小明", text(scores, R.id.textView3));
		assertEquals(View.GONE, scores.findViewById(R.id.textView2).getVisibility()); // a parent's class line: the child, not the channel
		View chinese = row(table, 1), maths = row(table, 2);
		assertEquals(View.GONE, row(table, 0).findViewById(R.id.top_view).getVisibility()); // a parent's table: no header of names
		assertEquals(View.GONE, chinese.findViewById(R.id.t_tv4).getVisibility()); // nor a name column
		// The course name and score from each course row are joined into one string for a single
		// check.
		assertEquals("语文 95 数学 88", text(chinese, R.id.t_tv5) + " " + text(chinese, R.id.t_tv6) + " "
				+ text(maths, R.id.t_tv5) + " " + text(maths, R.id.t_tv6));

		// Opening the score notice marks it read, so after a refresh its unread marker is gone.
		pull(list);
		app.until(() -> row(list, 1).findViewById(R.id.system_item_msgUnReadNum).getVisibility() == View.GONE);
	}

	@Test
	public void theTeacherSeesWhoHasReadANotice() throws Exception {
		// 张小红's mother marks all her class notices read
		Activity pager = channel(zhang(), "班级通知");
		((View) page(pager, 0, 2).getParent()).findViewById(R.id.remove_all_red_btn).performClick();
		// The mark-all-read button is found in the list's parent view; the popup it opens is
		// confirmed by clicking its content view.
		shadowOf(app.app).getLatestPopupWindow().getContentView().performClick();
		// Waits until the store holds a read of notice 503 by user 3, the other parent.
		app.until(() -> Store.text(app.server.store.first("noticeReads", "MainID", "503"), "UserID").equals("3"));

		ListView list = page(channel(teacher(), "班级通知"), 0, 2);
		// The teacher's first notice now counts one read and one unread.
		assertEquals("  已读 [1]", text(row(list, 0), R.id.have_read));
		assertEquals("  未读 [1]", text(row(list, 0), R.id.have_not_read));
		Activity detail = open(list, 0);
		app.until(() -> " 未读[1]".equals(text(detail, R.id.home_work_unview)));
		assertEquals(" 已读[1]", text(detail, R.id.home_work_view));

		// The unread count opens ReadFeedbackActivity, with the unread list on page 0 and the read
		// list on page 1.
		app.click(detail, R.id.home_work_unview);
		Activity feedback = app.follow();
		assertEquals(ReadFeedbackActivity.class, feedback.getClass());
		ViewPager pages = feedback.findViewById(R.id.vp_infodetial_pages);
		ListView unread = pages.getChildAt(0).findViewById(R.id.read_listview);
		ListView read = pages.getChildAt(1).findViewById(R.id.read_listview);
		rows(unread, 1);
		rows(read, 1);
		assertEquals("李爸爸", text(row(unread, 0), R.id.read_name));
		assertEquals("张妈妈", text(row(read, 0), R.id.read_name));

		// the teacher deletes it: gone from his list and from hers
		app.click(detail, R.id.more_view);
		// In the detail's more sheet delete_tip is the delete choice, followed by the confirm
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.until(detail::isFinishing);
		// After a pull the teacher's list drops to one row, and the parent's class page shows one
		// as well.
		pull(list);
		rows(list, 1);
		page(channel(zhang(), "班级通知"), 0, 1);
	}

	@Test
	public void theClassGroupsScreensWhichNothingOpensListAndShowItsMessages() throws Exception {
		// Signs in the other parent first, so the screens started below straight from intents run
		// as her.
		zhang();
		// The group carries only its id, its name and FromType "3", and both screens list the
		// group's messages from that.
		NoticeVO group = new NoticeVO();
		group.setGroupID("701");
		group.setGroupName("三年级二班");
		group.setFromType("3");
		Activity messages = app.start(new Intent(app.app, ClassNotificationActivity.class).putExtra("noticeVO", group));
		// The single row opens ClassSystemDetailActivity, whose read lines count one read and one
		// unread.
		Activity detail = open(rows(messages.findViewById(R.id.recent_listview), 1), 0);
		assertEquals(ClassSystemDetailActivity.class, detail.getClass());
		app.until(() -> "王老师".equals(text(detail, R.id.zone_list_item_name)));
		assertEquals("明天春游，请带好午餐和水。", text(detail, R.id.zone_list_item_comment));
		assertEquals("张妈妈等1人已读", text(detail, R.id.home_work_view));
		assertEquals("李爸爸等1人未读", text(detail, R.id.home_work_unview));

		Activity same = app.start(new Intent(app.app, ClassSystemNoticeActivity.class).putExtra("noticeVO", group));
		ListView list = rows(same.findViewById(R.id.recent_listview), 1);
		assertEquals("王老师", text(row(list, 0), R.id.recent_item_name));
		// In ClassSystemNoticeActivity the row shows no unread count.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		// deleted meanwhile: the server refuses it, and the spinner goes with its message
		String mainId = ((NoticeVO) detail.getIntent().getSerializableExtra("noticeVO")).getMainID();
		synchronized (app.server.store) {
			app.server.store.delete("notices", app.server.store.first("notices", "MainID", mainId));
		}
		// Opened again after the deletion, the server's refusal comes as a toast, and by then the
		// loading dialog must be closed.
		Activity gone = open(rows(messages.findViewById(R.id.recent_listview), 1), 0);
		app.toast("该通知不存在或已删除");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		app.click(gone, R.id.more_view); // its sheet offers a report, and no deletion
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).getVisibility());

		// read receipts handed over as a list (the school office's notices)
		List<NISZhuangtaiVO> people = new ArrayList<NISZhuangtaiVO>();
		// Each pair is a name and a state; the person with state "1" shows on page 1 and the one
		// with "0" on page 0.
		for (String[] p : new String[][] { { "李爸爸", "1" }, { "张妈妈", "0" } }) {
			NISZhuangtaiVO vo = new NISZhuangtaiVO();
			vo.setXingming(p[0]);
			vo.setZhuangtai(p[1]);
			people.add(vo);
		}
		// The list goes in as a Serializable extra; read set to true makes the pager open on page
		// 1.
		Activity feedback = app.start(new Intent(app.app, ReadFeedbackActivity2.class).putExtra("zhuangtaiData1", (Serializable) people)
				.putExtra("read", true));
		ViewPager pages = feedback.findViewById(R.id.vp_infodetial_pages);
		assertEquals(1, pages.getCurrentItem());
		assertEquals("李爸爸", text(row(rows(pages.getChildAt(1).findViewById(R.id.read_listview), 1), 0), R.id.read_name));
		assertEquals("张妈妈", text(row(rows(pages.getChildAt(0).findViewById(R.id.read_listview), 1), 0), R.id.read_name));
	}
}
