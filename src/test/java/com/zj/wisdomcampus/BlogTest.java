/*
 * Drives the app in Robolectric through a teacher's blog screen, teacher comments on a student and
 * teacher words (appraisals), signed in as two teachers, a reviewer and a parent, and checks what
 * the screens show and what the server's store keeps. Each test gets a new AppDriver in setUp and
 * stops it in tearDown. The helpers build on each other: menu signs in and opens a work-tab menu;
 * blogForm, column and student fill forms by starting a chooser and handing its result back to the
 * form; blogs, comments, replies, groups and appraisals hand app.until a condition on a list's
 * adapter before returning the list. Several helpers read fields of the app's screens by name
 * through reflection ("fragments", "twFragmentgl", "twFragmentsp"), so renaming those fields
 * breaks these tests.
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
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.RecentChatAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Teachers' blogs, teacher comments about a student, and teacher words (appraisals). */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	/**
	 * A new driver per test, stopped after it, so no sign-in or screen carries over from one test
	 * to the next.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// As an @After method this runs even when an assertion fails, so stop is always reached.
		app.stop();
	}

	// -- helpers ------------------------------------------------------------------------------

	/** Signs in as a teacher and opens the work tab's menu of that name in a grid (school or class). */
	private Activity menu(String phone, String password, int grid, String name) throws Exception {
		// The last argument is true for a teacher sign-in; menus here are only looked up on the
		// teacher's work tab.
		Activity home = app.home(phone, password, true);
		// getField only finds public fields, so the home screen's "fragments" list must stay
		// public; index 0 is the work tab.
		Fragment work = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(0);
		// The work tab's view, then the pager's pages, appear only after loading, so each is
		// awaited before findViewById or getChildAt would otherwise return nothing.
		app.until(() -> work.getView() != null);
		ViewGroup pages = work.getView().findViewById(grid);
		app.until(() -> pages.getChildCount() > 0);
		// Only the first page of the menu pager is searched, so a menu on a later page ends in the
		// AssertionError below.
		GridView menus = (GridView) pages.getChildAt(0);
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			// Menus are matched by the exact name in each MenuVO item rather than by position.
			if (name.equals(((MenuVO) menus.getAdapter().getItem(i)).getMenuName())) {
				// A null view is passed: the grid's item listener gets only the position.
				menus.performItemClick(null, i, 0);
				return app.follow();
			}
		}
		// Reached when no item on the first page carries that name.
		throw new AssertionError("no menu " + name);
	}

	/** Pulls the list down past its header and lets go (on the list itself: a row's avatar would take the touch). */
	private static void pull(ListView list) {
		// All three events share the down time t; the pointer goes down at y 10, moves to y 600
		// after 50 ms and lifts there after 100 ms, a 590-pixel drag the list takes as one pull
		// gesture.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	// -- blogs --------------------------------------------------------------------------------

	/** A page of the blog screen: its posts, once it shows the titles given, newest first. */
	private ListView blogs(Activity screen, int page, String... titles) {
		// The blog screen keeps its pages in a private "fragments" list: page 0 is the school's
		// posts and page 1 the teacher's own, as the tests use them.
		List<Fragment> pages = ReflectionHelpers.getField(screen, "fragments");
		app.until(() -> pages.get(page).getView() != null);
		ListView list = pages.get(page).getView().findViewById(R.id.zone_listview);
		app.until(() -> {
			// With no titles the page counts as loaded once its adapter is anything other than
			// ZoneMainAdapter, which is how a page with no posts is recognised here.
			if (titles.length == 0) {
				return !(adapter(list) instanceof ZoneMainAdapter);
			}
			// The count must match exactly, so a page still showing an extra or a missing post
			// keeps the wait going.
			if (!(adapter(list) instanceof ZoneMainAdapter) || adapter(list).getCount() != titles.length) {
				return false;
			}
			// Order matters: titles[i] must be item i, so after publishing the school page must
			// read ("期中复习计划", "开学第一课") with the new post first.
			for (int i = 0; i < titles.length; i++) {
				if (!titles[i].equals(((CFVO) adapter(list).getItem(i)).getTitle())) {
					return false;
				}
			}
			return true;
		});
		return list;
	}

	/** On the blog form: picks the first column the chooser lists behind that row. */
	private void column(Activity form, int row) {
		// The row starts the chooser for a result; its intent is taken with nextStarted and
		// started by hand, and the same request goes to returnResult so the form can match the
		// answer to it.
		app.click(form, row);
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ListView list = chooser.findViewById(R.id.choose_listview);
		app.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The row view is built fresh by getView with no convert view; the click goes to its
		// choose_name child, where the chooser takes a selection.
		list.getAdapter().getView(0, null, list).findViewById(R.id.choose_name).performClick();
		app.returnResult(chooser, form, request);
	}

	private Activity blogForm(Activity screen) {
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		// Waiting on this makes sure the form has finished setting up its rows before a test taps
		// them.
		app.until(() -> form.findViewById(R.id.regional_column).getVisibility() == View.GONE); // no area columns here
		return form;
	}

	@Test
	public void aTeacherPublishesABlogFindsItInTheSchoolsAndHisOwnListAndCommentsOnIt() throws Exception {
		// The school work pager holds the 博文 menu for this teacher.
		Activity screen = menu("13800000001", "teach123", R.id.school_work_viewpager, "博文");
		// Before publishing, the school page shows one post and the teacher's own page none.
		ListView school = blogs(screen, 0, "开学第一课");
		ListView mine = blogs(screen, 1);

		Activity form = blogForm(screen);
		// Each column row gets the first entry of its chooser; the names asserted are what the
		// server lists first.
		column(form, R.id.school_column);
		assertEquals("教学心得", text(form, R.id.school_column));
		column(form, R.id.individual_column);
		assertEquals("我的随笔", text(form, R.id.individual_column));
		// The first choice of the visibility dialog sits in the view with id delete_student;
		// tapping it makes the row read 学校可见.
		app.click(form, R.id.isshare);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_student).performClick();
		assertEquals("学校可见", text(form, R.id.isshare));
		app.type(form, R.id.title_et, "期中复习计划");
		app.type(form, R.id.publish_edit, "先梳理错题，再分组练习。");
		// tv_right publishes; success shows the toast and closes the form.
		app.click(form, R.id.tv_right);
		app.toast("发布成功");
		assertTrue(form.isFinishing());

		// The lists do not take in the new post until pulled; after the pull the school page has
		// two posts, newest first, and the teacher's page one.
		pull(school);
		blogs(screen, 0, "期中复习计划", "开学第一课");
		pull(mine);
		blogs(screen, 1, "期中复习计划");

		// a comment under the new post, kept by the server
		adapter(school).getView(0, null, school).findViewById(R.id.zone_list_item_comment_img).performClick();
		// Both pages use the same ids, so the comment bar is looked up inside this page's own view
		// rather than the activity.
		View page = (View) school.getParent().getParent(); // the list sits in circle_layout
		View bar = page.findViewById(R.id.zone_bottom_rootview);
		// Tapping the comment icon of row 0 shows the input bar; the text is set only after it is
		// visible.
		app.until(() -> bar.getVisibility() == View.VISIBLE);
		((TextView) page.findViewById(R.id.zone_input_text)).setText("计划很实用");
		page.findViewById(R.id.zone_input_send).performClick();
		// The bar hides once sending is done; after a further 500 ms the adapter's item already
		// holds the comment, before any reload.
		app.until(() -> bar.getVisibility() == View.GONE);
		app.wait(Duration.ofMillis(500));
		assertEquals("计划很实用", ((CFVO) adapter(school).getItem(0)).getComments().get(0).getCommentContent());
		// After the pull the item comes from the server, so one comment with the writer 王老师 shows
		// the server kept it.
		pull(school);
		app.until(() -> adapter(school).getItem(0) != null && ((CFVO) adapter(school).getItem(0)).getComments().size() == 1);
		assertEquals("王老师", ((CFVO) adapter(school).getItem(0)).getComments().get(0).getTrueName());

		// its detail: the title, the writer, the text and the comment
		row(school, 0).performClick();
		Activity detail = app.follow();
		assertEquals("博文详情", text(detail, R.id.tv_title));
		app.until(() -> "王老师".equals(text(detail, R.id.zone_list_item_name)));
		WebView body = (WebView) ((ViewGroup) detail.findViewById(R.id.web_layout)).getChildAt(0);
		// The detail loads the body as HTML built from the title in h3 and the content in p, e.g.
		// "<h3>期中复习计划</h3><p>先梳理错题，再分组练习。</p>".
		assertEquals("<h3>期中复习计划</h3><p>先梳理错题，再分组练习。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.comment_view)).getChildCount());

		// another teacher posts meanwhile; a class changed on another screen reloads the lists
		synchronized (app.server.store) {
			// PublishDate is set one minute ahead of now, so this post sorts above the one just
			// published and 读书分享会 is expected first.
			app.server.store.insert("blogs", stubserver.Store.obj("CF_ID", "2299", "Title", "读书分享会", "Content", "本周五读书分享。",
					"PublishUserID", "2201", "School_ID", "101", "ifPublish", "1", "ifComment", "0", "AreaSetID", "", "SchoolSetID", "2211",
					"PresonSetID", "", "PublishDate", java.time.LocalDateTime.now().plusMinutes(1)
					.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		}
		// No pull here: this broadcast alone has to make the school page reload to show the third
		// post.
		app.app.sendBroadcast(new Intent("CLASS_VIEW_REFRESH"));
		blogs(screen, 0, "读书分享会", "期中复习计划", "开学第一课");
	}

	@Test
	public void aBlogNeedsATitleAContentOfAtMost500AndAColumn() throws Exception {
		// Checks come in this order: title, then content, then its length, then a column; each
		// click shows only the first unmet one.
		Activity form = blogForm(menu("13800000001", "teach123", R.id.school_work_viewpager, "博文"));
		app.click(form, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(form, R.id.title_et, "读书笔记");
		app.click(form, R.id.tv_right);
		assertEquals("请填写内容", app.latestToast());
		// 501 characters are refused and 500 pass, so the limit is inclusive at 500.
		app.type(form, R.id.publish_edit, "读".repeat(501));
		app.click(form, R.id.tv_right);
		assertEquals("内容不能超过500字", app.latestToast());
		app.type(form, R.id.publish_edit, "读".repeat(500));
		app.click(form, R.id.tv_right);
		assertEquals("请选择一项栏目", app.latestToast());
		// The form stays open because nothing was published.
		assertFalse(form.isFinishing());
	}

	// -- teacher comments ---------------------------------------------------------------------

	/** On a form: picks the student at that place in the first class of the student chooser behind the row. */
	private void student(Activity form, int row, int i) {
		app.click(form, row);
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		// groups(chooser, 1) waits for exactly one class; the student is child i of that first
		// group.
		child(groups(chooser, 1), 0, i).performClick();
		app.returnResult(chooser, form, request);
	}

	/** The grouped list of a screen (classes, terms), once it shows n groups. */
	private ExpandableListView groups(Activity screen, int n) {
		ExpandableListView list = screen.findViewById(R.id.tcs_list);
		// The group count must equal n exactly, so a list still loading or with extra groups keeps
		// the wait going.
		app.until(() -> list.getExpandableListAdapter().getGroupCount() == n);
		return list;
	}

	private static View child(ExpandableListView list, int group, int i) {
		// Builds a fresh child view with no convert view; clicks on it reach listeners the adapter
		// attaches while building, without the list being laid out.
		return list.getExpandableListAdapter().getChildView(group, i, false, null, list);
	}

	/** The comment list of the teacher comment screen, once it shows n. */
	private ListView comments(Activity screen, int n) {
		ListView list = screen.findViewById(R.id.school_notice_listview);
		// Exactly n rows are awaited, so the list reflects the latest load.
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	/** Opens the i-th comment of the list and waits for its rows (the comment, then its replies). */
	private ListView open(ListView comments, int i, int rows) {
		// The click position is i + 1, one past the data index, matching a list whose first
		// position is taken by a header; the id carries i.
		comments.performItemClick(adapter(comments).getView(i, null, comments), i + 1, i);
		Activity detail = app.follow();
		return replies(detail, rows);
	}

	private ListView replies(Activity detail, int n) {
		ListView list = detail.findViewById(R.id.course_list);
		// The adapter is null until the detail has loaded, hence the null check before the count.
		app.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** On a comment's page: replies to it. */
	private void reply(ListView replies, String words) {
		// The replies list lives in the detail screen, so its context is that activity.
		Activity detail = (Activity) replies.getContext();
		// The reply icon is on row 0, the comment itself; the input bar must be visible before
		// typing.
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.comment_img).performClick();
		app.until(() -> detail.findViewById(R.id.zone_bottom_rootview).getVisibility() == View.VISIBLE);
		app.type(detail, R.id.zone_input_text, words);
		app.click(detail, R.id.zone_input_send);
	}

	@Test
	public void aTeacherWritesACommentTheParentReadsItRepliesAndDeletesHisReply() throws Exception {
		Activity screen = menu("13800000001", "teach123", R.id.class_work_viewpager, "老师点评");
		// This hint text is what the screen shows while the teacher has sent no comment.
		app.until(() -> "可以对任意所教学生发送评语".equals(text(screen, R.id.des_TV1))); // none yet
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		student(form, R.id.choose_child, 0);
		assertEquals("李小明", text(form, R.id.choose_child));
		app.type(form, R.id.publish_edit, "本周朗读进步很大");
		app.click(form, R.id.tv_right);
		app.toast("发布成功");
		assertTrue(form.isFinishing());
		ListView list = comments(screen, 1);
		// The row name joins the class and the student with a space.
		assertEquals("三年级二班 李小明", text(adapter(list).getView(0, null, list), R.id.recent_item_name));
		// Before any reply the detail shows one row; after the teacher's reply, two.
		ListView page = open(list, 0, 1);
		reply(page, "请家长多鼓励");
		replies((Activity) page.getContext(), 2);

		// the parent finds it in the Messages tab, replies, and takes his reply back
		Activity home = app.home("13900000002", "parent123", false);
		// On the parent's home, index 0 of "fragments" is the Messages tab, shown by clicking
		// radio_msg.
		Fragment messages = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(0);
		home.findViewById(R.id.radio_msg).performClick();
		app.until(() -> messages.getView() != null);
		ListView channels = messages.getView().findViewById(R.id.recent_listview);
		// The list must carry a RecentChatAdapter with rows before getNoticeList can be read.
		app.until(() -> adapter(channels) instanceof RecentChatAdapter && adapter(channels).getCount() > 0);
		RecentChatAdapter rows = (RecentChatAdapter) adapter(channels);
		for (int i = 0; i < rows.getCount(); i++) {
			// Channels are matched by getFromType "10" rather than by position; the click uses the
			// same i + 1 offset as open.
			if ("10".equals(rows.getNoticeList().get(i).getFromType())) {
				channels.performItemClick(null, i + 1, 0);
			}
		}
		// The parent sees the one comment written about the child.
		ListView his = comments(app.follow(), 1);
		page = open(his, 0, 2);
		assertEquals("请家长多鼓励", text(page.getAdapter().getView(1, null, page), R.id.teacher_comment));
		// The teacher's reply carries no delete icon for the parent, so del_img is INVISIBLE on
		// row 1.
		assertEquals(View.INVISIBLE, page.getAdapter().getView(1, null, page).findViewById(R.id.del_img).getVisibility());
		reply(page, "谢谢老师");
		ListView three = replies((Activity) page.getContext(), 3);
		// The parent's own reply is the third row and is signed 李爸爸.
		View mine = three.getAdapter().getView(2, null, three);
		assertEquals("李爸爸", text(mine, R.id.student_name));
		mine.findViewById(R.id.del_img).performClick();
		// Deleting needs the confirm button of the dialog the delete icon opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		replies((Activity) page.getContext(), 2);
		// Reopening from the list still shows two rows, so the deletion reached the server and is
		// not just a local removal.
		open(his, 0, 2);
	}

	@Test
	public void aCommentNeedsWordsOfAtMost500AndAStudent() throws Exception {
		Activity screen = menu("13800000001", "teach123", R.id.class_work_viewpager, "老师点评");
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		app.click(form, R.id.tv_right);
		// Words are checked before their length, and both before the student.
		assertEquals("描述一下吧", app.latestToast());
		app.type(form, R.id.publish_edit, "好".repeat(501));
		app.click(form, R.id.tv_right);
		assertEquals("描述不能超过500字", app.latestToast());
		app.type(form, R.id.publish_edit, "好".repeat(500));
		app.click(form, R.id.tv_right);
		// With 500 characters the length passes, so only the missing student remains.
		app.toast("请选择学生");
		assertFalse(form.isFinishing());
	}

	// -- teacher words (appraisals) -------------------------------------------------------------

	/** A tab of the teacher words screen (1 mine, 2 to review), once it shows n rows. */
	private ListView appraisals(Activity screen, int tab, int n) {
		// Tab 1 reads the field "twFragmentgl"; any other value reads "twFragmentsp".
		Fragment page = ReflectionHelpers.getField(screen, tab == 1 ? "twFragmentgl" : "twFragmentsp");
		app.until(() -> page.getView() != null);
		ListView list = page.getView().findViewById(R.id.recent_listview);
		// The count must equal n exactly, e.g. 1 before adding and 2 after.
		app.until(() -> adapter(list).getCount() == n);
		return list;
	}

	private Activity openAppraisal(ListView list, int i) {
		// The same i + 1 offset as elsewhere; the row view passed comes from row(list, i).
		list.performItemClick(row(list, i), i + 1, i);
		return app.follow();
	}

	/** Adds an appraisal of that type (R.id.yes or R.id.no) for 李小明 from the teacher words screen. */
	private void addAppraisal(Activity screen, int type, String words) {
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		// The type button chosen here shows later as the row's kind: R.id.yes gives 平时评语 and
		// R.id.no gives 期末评语.
		app.click(form, type);
		student(form, R.id.choosestuent, 0);
		// The student row tapped is choosestuent, but the chosen class and name appear in
		// choose_child.
		assertEquals("三年级二班 李小明", text(form, R.id.choose_child));
		app.type(form, R.id.publish_edit, words);
		app.click(form, R.id.tv_right);
		app.toast("新增成功");
		assertTrue(form.isFinishing());
	}

	@Test
	public void aTeacherAddsAnAppraisalTheReviewerApprovesItAndTheParentReadsItByTerm() throws Exception {
		Activity screen = menu("13800000001", "teach123", R.id.class_work_viewpager, "老师寄语");
		// The review control lb_glsh is hidden for this teacher and visible for the reviewer
		// below.
		assertEquals(View.GONE, screen.findViewById(R.id.lb_glsh).getVisibility());
		appraisals(screen, 1, 1);
		addAppraisal(screen, R.id.yes, "热爱劳动，乐于助人");
		// The new appraisal is row 0 and waits for review (审核中).
		View added = row(appraisals(screen, 1, 2), 0);
		assertEquals("审核中", text(added, R.id.sppingkuang));
		assertEquals("平时评语", text(added, R.id.user_avatar_identity));

		// the reviewer corrects and approves it
		Activity review = menu("13822000001", "blog22", R.id.class_work_viewpager, "老师寄语");
		assertEquals(View.VISIBLE, review.findViewById(R.id.lb_glsh).getVisibility());
		// shenping switches to the to-review tab, read as tab 2 below.
		app.click(review, R.id.shenping);
		ListView rows = appraisals(review, 2, 2);
		Activity detail = openAppraisal(rows, 0);
		assertEquals("评语审核", text(detail, R.id.tv_title));
		// The reviewer edits the words before approving; the approved text is the edited one the
		// parent reads later.
		app.type(detail, R.id.publish_edit, "热爱劳动，乐于助人，值得表扬");
		app.click(detail, R.id.tv_right);
		// delete_confirm is the approve choice of the dialog tv_right opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		app.toast("审核成功");
		assertTrue(detail.isFinishing());
		// The list of rows refreshes by itself once the detail closes, so row 0 turns to 审核通过
		// without a pull.
		app.until(() -> "审核通过".equals(text(row(rows, 0), R.id.sppingkuang)));

		// the parent reads the approved ones by school year, the latest first
		Activity home = app.home("13900000002", "parent123", false);
		// The parent's 家校沟通 menu is in the grid of the radio_zone tab.
		app.click(home, R.id.radio_zone);
		app.until(() -> home.findViewById(R.id.gview) != null && ((GridView) home.findViewById(R.id.gview)).getAdapter() != null);
		GridView study = home.findViewById(R.id.gview);
		for (int i = 0; i < study.getAdapter().getCount(); i++) {
			if ("家校沟通".equals(((MenuVO) study.getAdapter().getItem(i)).getMenuName())) {
				// Each item named 家校沟通 is clicked; the item's position is passed as its id too.
				study.performItemClick(null, i, i);
			}
		}
		// The first student of the only class group leads to that student's appraisals grouped by
		// school year.
		child(groups(app.follow(), 1), 0, 0).performClick();
		ExpandableListView terms = groups(app.follow(), 2);
		// Group 0 is the latest year and holds only the approved, edited appraisal.
		assertEquals("热爱劳动，乐于助人，值得表扬", text(child(terms, 0, 0), R.id.recent_item_content));
		assertEquals(1, terms.getExpandableListAdapter().getChildrenCount(0));
		// Group 1 is 2023-2024学年 with its earlier appraisal, so years run latest first.
		assertEquals("2023-2024学年", text(terms.getExpandableListAdapter().getGroupView(1, false, null, terms), R.id.item_group_value1));
		assertEquals("上课认真，作业工整，继续保持。", text(child(terms, 1, 0), R.id.recent_item_content));
	}

	@Test
	public void loadingMoreAfterARefreshGoesOnFromTheSecondPage() throws Exception {
		// The teacher already has one appraisal, so 24 more make 25; at 10 a page that is 10, 20
		// and then 25 rows. Each row gets its own Timelog, 1706000000001 to 1706000000024.
		synchronized (app.server.store) { // 24 more appraisals by the teacher: 25 make three pages
			for (int i = 1; i <= 24; i++) {
				app.server.store.insert("appraisals", stubserver.Store.obj("WHA_ID", String.valueOf(3000 + i), "SID", "21", "CID", "11",
						"TID", "1", "AType", "1", "AContent", "评语" + i, "IsSend", "0", "Status", "1", "AuditRemark", "",
						"AddDate", "2024-02-01 10:00:00", "Timelog", String.valueOf(1706000000000L + i)));
			}
		}
		Activity screen = menu("13800000001", "teach123", R.id.class_work_viewpager, "老师寄语");
		appraisals(screen, 1, 10);
		// The tab's fragment is itself the list's refresh and load-more listener, so its calls
		// stand in for the gestures.
		XListView.IXListViewListener page = ReflectionHelpers.getField(screen, "twFragmentgl");
		page.onLoadMore(); // as the list is pulled up
		// Load more appends page 2: 10 become 20.
		appraisals(screen, 1, 20);
		page.onRefresh(); // as the list is pulled down
		// Refresh starts over at page 1, so the list shows 10 rather than adding to 20.
		appraisals(screen, 1, 10);
		page.onLoadMore();
		// Loading more after the refresh fetches page 2 again, giving 20; had the page count not
		// been reset it would show 25.
		appraisals(screen, 1, 20);
		// recreated, as on a rotation: the first page is loaded again
		android.os.Bundle saved = new android.os.Bundle();
		// The saved state is passed to a new activity built with the same intent; its list must
		// show the first page of 10 again.
		new android.app.Instrumentation().callActivityOnSaveInstanceState(screen, saved);
		appraisals(org.robolectric.Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(saved).get(), 1, 10);
	}

	@Test
	public void anAppraisalNeedsWordsAndAStudentARefusalARemarkAndItsWriterDeletesItUntilApproved() throws Exception {
		Activity screen = menu("13800000001", "teach123", R.id.class_work_viewpager, "老师寄语");
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		// This form allows up to 5000 characters, not 500: 5001 is refused.
		app.click(form, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		app.type(form, R.id.publish_edit, "好".repeat(5001));
		app.click(form, R.id.tv_right);
		assertEquals("描述不能超过5000字", app.latestToast());
		// Words present and in range, so the missing student is reported.
		app.type(form, R.id.publish_edit, "学习主动");
		app.click(form, R.id.tv_right);
		assertEquals("请选择学生", app.latestToast());
		addAppraisal(screen, R.id.no, "学习主动，思维活跃");
		// R.id.no shows as 期末评语 on the new row 0.
		assertEquals("期末评语", text(row(appraisals(screen, 1, 2), 0), R.id.user_avatar_identity));

		// refused: a remark is needed
		Activity review = menu("13822000001", "blog22", R.id.class_work_viewpager, "老师寄语");
		app.click(review, R.id.shenping);
		Activity detail = openAppraisal(appraisals(review, 2, 2), 0);
		// tv_right opens the review dialog; delete_student there picks refusal, which opens a
		// remark dialog confirmed by qd_bh.
		app.click(detail, R.id.tv_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_student).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qd_bh).performClick();
		// An empty remark is refused with the same toast as empty words.
		assertEquals("描述一下吧", app.latestToast());
		app.click(detail, R.id.tv_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_student).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bh_yj)).setText("请写得具体些");
		// With a remark set the refusal goes through.
		ShadowDialog.getLatestDialog().findViewById(R.id.qd_bh).performClick();
		app.toast("驳回成功");

		// its writer sees why and deletes it; the approved one stays
		ListView mine = appraisals(menu("13800000001", "teach123", R.id.class_work_viewpager, "老师寄语"), 1, 2);
		// The approved appraisal, row 1, offers no action: tv_right is GONE.
		assertEquals(View.GONE, openAppraisal(mine, 1).findViewById(R.id.tv_right).getVisibility());
		Activity refused = openAppraisal(mine, 0);
		assertEquals("审核驳回", text(row(mine, 0), R.id.sppingkuang));
		// The detail shows the remark after the prefix " 驳回意见:  ".
		assertEquals(" 驳回意见:  请写得具体些", text(refused, R.id.publish_yj));
		// On a refused appraisal tv_right deletes it after the dialog's choice; the list drops to
		// one row.
		app.click(refused, R.id.tv_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_student).performClick();
		app.toast("删除成功");
		appraisals((Activity) mine.getContext(), 1, 1);
	}
}
