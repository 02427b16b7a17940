/*
 * Drives the app under Robolectric against a test server reached through AppDriver. It checks that
 * the home tabs, the menu grids and the quick-add popup start the expected screens, and that the
 * office web pages and the native side call into each other as expected. Each test gets a new
 * AppDriver in setUp and stops it in tearDown. Most office tests first host the office page with
 * officePage, then move through screens by playing page calls with play and taking each opened
 * screen with app.follow. Assertions read the last URL each WebView was given, so page addresses
 * and javascript: calls into a page are checked the same way.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.classes.AddOutActivity;
import com.Tortavex.ikuihuaparent.classes.ApprovalViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.AreaSchoolNoticeListActivity;
import com.Tortavex.ikuihuaparent.classes.LeaveOneListActivity;
import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolActivity;
import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolPublicActivity;
import com.Tortavex.ikuihuaparent.classes.OAPublishActivity;
import com.Tortavex.ikuihuaparent.classes.OutViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.RepairActivity;
import com.Tortavex.ikuihuaparent.classes.RepairPublicActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolBulletinActivity;
import com.Tortavex.ikuihuaparent.classes.VotingViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.XZMailBox;
import com.Tortavex.ikuihuaparent.classes.Z_The_CurriculumActivity_Test;
import com.Tortavex.ikuihuaparent.classes.ZoneDetailActivity;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.fragment.ClassNoticeViewPager;
import com.Tortavex.ikuihuaparent.fragment.ClassViewPagerFragemnt;
import com.Tortavex.ikuihuaparent.fragment.MemberFragment;
import com.Tortavex.ikuihuaparent.fragment.MessageFragment;
import com.Tortavex.ikuihuaparent.fragment.MyFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.Tortavex.ikuihuaschool.act.OAEditActivity;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.Tortavex.ikuihuaschool.act.OAReplyActivity;
import com.Tortavex.ikuihuaschool.act.SchoolPortalActivity;
import com.Tortavex.ikuihuaschool.fragment.Fragment1;
import com.Tortavex.ikuihuaschool.fragment.WorkFragment;
import com.hxy.exy.hjw.HJWHomeWorkActivity;
import com.zj.wisdomcampus.login.LoginActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The teacher home (its tabs, the work tab's menus and quick-add) and the office web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * One driver per test, created before it and stopped after it; the server, the store and the
	 * started screens are all reached through it.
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

	private MainActivity teacher() throws Exception {
		// Signs in with the teacher account; the last argument is true here and false in the
		// parent test, whose home is cast to the parent app's MainActivity instead.
		return (MainActivity) app.home("13800000001", "teach123", true);
	}

	/** A grid of the work tab (school or class), once the server's menus are in it. */
	private GridView grid(Activity home, int pager) {
		// The pager's pages are filled only after the server's menus arrive, so the wait requires
		// a first page whose adapter holds at least one entry.
		ViewGroup pages = home.findViewById(pager);
		app.until(() -> pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0)).getAdapter().getCount() > 0);
		// Only the first page is returned, so tap cannot reach menus on any later page.
		return (GridView) pages.getChildAt(0);
	}

	/** Taps the grid's entry of that name; returns the screen it asks for. */
	private Intent tap(GridView grid, String name) {
		// Searches by menu name from position 0, so with duplicate names the earliest entry is the
		// one clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				// The position is also passed as the item id; the view argument is null because no
				// item view is needed for the grid's item-click path.
				grid.performItemClick(null, i, i);
				return app.nextStarted();
			}
		}
		// Failing as an assertion names the missing menu in the test report.
		throw new AssertionError("no menu " + name);
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.base_webView);
	}

	/** The last address a screen's page view was given: its page, or a call into the page's script. */
	private static String loaded(WebView web) {
		// The shadow keeps only the most recent URL, so a later javascript: call hides the page
		// address; each check reads it right after the step that set it.
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String loaded(Activity a) {
		return loaded(web(a));
	}

	/** The title of the page the server serves at that address. */
	private static String title(String url) {
		// Fetches the page body through AppDriver and takes the first title element's text; a page
		// with no title gives null, which then fails the caller's equality check.
		Matcher m = Pattern.compile("<title>([^<]*)</title>").matcher(AppDriver.fetch(url));
		return m.find() ? m.group(1) : null;
	}

	/** Plays the page's script: calls the page view's JavaScript interface as the page would. */
	private static void play(WebView web, String method, Object... args) throws Exception {
		// The interface is registered under the name Android, the same name the office page's
		// onclick handlers call.
		Object page = shadowOf(web).getJavascriptInterface("Android");
		// Matches on name and argument count only, so the first method with that count wins;
		// arguments such as 3 or 2101L must fit its parameter types through reflection's unboxing.
		for (Method m : page.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// Lets the call go through even when the interface object's class is not public.
				m.setAccessible(true);
				m.invoke(page, args);
				return;
			}
		}
		throw new AssertionError("no " + method);
	}

	private static void play(Activity a, String method, Object... args) throws Exception {
		play(web(a), method, args);
	}

	/** Taps a web screen's 保存, a while after any earlier tap (a second tap within 0.8 s is refused). */
	private void save(Activity a) {
		// Sets the static last-click time to 0, so the repeat-tap guard sees a long gap whatever
		// earlier steps or tests tapped.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		app.click(a, R.id.tv_right);
	}

	/** The office page (Fragment1), which no screen of the app hosts: shown in a plain host once signed in. */
	private WebView officePage() throws Exception {
		teacher();
		// setup() takes the plain host through create, start and resume, so the fragment
		// transaction below can run.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment1 office = new Fragment1();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, office).commit();
		// Waits for both the view and a first loaded URL, so callers can read the page address or
		// play its interface at once.
		app.until(() -> office.getView() != null && loaded((WebView) office.getView().findViewById(R.id.base_webView)) != null);
		return office.getView().findViewById(R.id.base_webView);
	}

	@Test
	public void theTeacherHomesFiveTabsShowTheirPagesWithoutDots() throws Exception {
		MainActivity home = teacher();
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		ViewGroup frame = home.findViewById(R.id.main_frame);
		Class<?>[] pages = { WorkFragment.class, MessageFragment.class, ClassViewPagerFragemnt.class, MemberFragment.class, MyFragment.class };
		// Tabs are visited out of order, and 3 twice, so both a first showing and a reshowing of
		// an already added page are checked.
		for (int i : new int[] { 1, 2, 3, 4, 0, 3 }) {
			tabs.getChildAt(i).performClick();
			// Index i of home.fragments is expected to hold the page of radio child i, in the
			// order of the pages array.
			Fragment page = home.fragments.get(i);
			app.until(() -> page.getView() != null);
			assertEquals(pages[i], page.getClass());
			assertFalse(page.isHidden());
			// Scans down from the last child of the frame past views that are not visible; the
			// first visible one must be the page just chosen.
			int top = frame.getChildCount() - 1;
			while (frame.getChildAt(top).getVisibility() != View.VISIBLE) {
				top--;
			}
			assertEquals(page.getView(), frame.getChildAt(top)); // the page on top, over those not visited again yet
		}
		// Four dot views are checked, and each must stay GONE after every tab has been visited.
		for (int dot : new int[] { R.id.main_dian1, R.id.main_dian2, R.id.main_dian3, R.id.main_dian4 }) {
			assertEquals(View.GONE, home.findViewById(dot).getVisibility()); // nothing asks for red dots
		}
	}

	@Test
	public void theWorkTabsMenusOpenTheirScreens() throws Exception {
		MainActivity home = teacher();
		// Each row pairs a school menu name with the screen class its tap must start.
		Object[][] office = { { "校园公告", SchoolBulletinActivity.class }, { "校内通知", NoticeInSchoolActivity.class },
				{ "个人通知", NoticeInSchoolActivity.class }, { "批文", ApprovalViewPageActivity.class }, { "校园门户", SchoolPortalActivity.class },
				{ "报修", RepairActivity.class }, { "外出", OutViewPageActivity.class }, { "请假", LeaveOneListActivity.class },
				{ "区县公文", AreaSchoolNoticeListActivity.class }, { "校长信箱", XZMailBox.class } };
		GridView school = grid(home, R.id.school_work_viewpager);
		for (Object[] menu : office) {
			assertEquals(((Class<?>) menu[1]).getName(), tap(school, (String) menu[0]).getComponent().getClassName());
		}
		// Both notice menus start the same screen; only is4personal tells them apart, and a
		// missing extra reads as false.
		assertFalse(tap(school, "校内通知").getBooleanExtra("is4personal", false));
		assertTrue(tap(school, "个人通知").getBooleanExtra("is4personal", false));
		Object[][] teaching = { { "班级通知", ClassNoticeViewPager.class }, { "班级成绩", ClassNoticeViewPager.class },
				{ "课程表", Z_The_CurriculumActivity_Test.class }, { "网页作业", HJWHomeWorkActivity.class },
				{ "投票调查", VotingViewPageActivity.class } };
		GridView classes = grid(home, R.id.class_work_viewpager);
		for (Object[] menu : teaching) {
			assertEquals(((Class<?>) menu[1]).getName(), tap(classes, (String) menu[0]).getComponent().getClassName());
		}
		assertEquals("8", tap(classes, "班级成绩").getStringExtra("fromType")); // the grades' notice type

		// the sign-in has lapsed: the menus stay as they were, and the app asks to sign in again
		synchronized (app.server.store) {
			app.server.store.table("sessions").forEach(s -> app.server.store.delete("sessions", s));
		}
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		// Switching to tab 4 and back to tab 0 is followed by waiting for a dialog, then the grid
		// must keep the entry count it had before the sessions were removed.
		tabs.getChildAt(4).performClick();
		tabs.getChildAt(0).performClick();
		app.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(school.getAdapter().getCount(), grid(home, R.id.school_work_viewpager).getAdapter().getCount());

		// a teacher of no school: no school menus, and the button to open one
		synchronized (app.server.store) {
			// Empties School_ID of user 1; teacher() then signs in again, so the new home is built
			// from this changed user.
			app.server.store.first("users", "User_ID", "1").addProperty("School_ID", "");
		}
		Fragment work = teacher().fragments.get(0);
		app.until(() -> work.getView() != null);
		assertEquals(View.VISIBLE, work.getView().findViewById(R.id.open_school).getVisibility());
		assertEquals(View.GONE, work.getView().findViewById(R.id.school_work_viewpager).getVisibility());
	}

	@Test
	public void theQuickAddMenuOpensThePublishScreens() throws Exception {
		MainActivity home = teacher();
		// Waiting for the class grid makes sure the home's menus have loaded before the quick-add
		// button is tapped.
		grid(home, R.id.class_work_viewpager);
		app.click(home, R.id.tv_right_view2);
		// The quick-add grid lives in the latest popup window, not in the activity's own views.
		GridView add = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.the_fast_add);
		// Each row gives the name, the expected screen class (or null when no screen may start)
		// and the expected TYPE or FROM_TYPE extra (or null when it is not checked).
		Object[][] expected = { { "批文", OAPublishActivity.class, "DOCUMENT" }, { "报修", RepairPublicActivity.class, null },
				{ "外出", AddOutActivity.class, null }, { "请假", OAPublishActivity.class, "LEAVE" },
				{ "校园公告", null, null }, { "校内通知", NoticeInSchoolPublicActivity.class, null },
				{ "个人通知", NoticeInSchoolPublicActivity.class, null }, { "班级作业", ZonePublishActivity.class, "3" },
				{ "班级通知", ZonePublishActivity.class, "5" }, { "投票调查", ZonePublishActivity.class, "11" } };
		for (Object[] menu : expected) {
			int i = 0;
			while (!menu[0].equals(((MenuVO) add.getAdapter().getItem(i)).getMenuName())) {
				i++;
			}
			// Builds the item view through the adapter and clicks it, so the item view's own click
			// handler runs, unlike the grid item click used in tap.
			add.getAdapter().getView(i, null, add).performClick();
			Intent next = app.nextStarted();
			// Null-safe on both sides: for 校园公告 nothing may start, so a null intent must meet a
			// null expected class.
			assertEquals(menu[1] == null ? null : ((Class<?>) menu[1]).getName(), next == null ? null : next.getComponent().getClassName());
			if (menu[2] != null) {
				// Reads TYPE when present and otherwise FROM_TYPE; for example 批文 must carry
				// DOCUMENT and 班级作业 must carry 3.
				assertEquals(menu[2], next.hasExtra("TYPE") ? next.getStringExtra("TYPE") : next.getStringExtra("FROM_TYPE"));
			}
		}
		// After the entries have been clicked, the popup must no longer be showing.
		assertFalse(shadowOf(app.app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theOfficePageOpensTheOfficeListsAndTheirItems() throws Exception {
		WebView office = officePage();
		String base = app.server.url();
		// The ?2.0.1 query is the pages' version, and the other office addresses below carry it as
		// well.
		assertEquals(base + "www/office/officeIndex.html?2.0.1", loaded(office));
		// each entry of the page opens its list, which loads its page in the pages' version
		Matcher entry = Pattern.compile("onclick=\"Android\\.(\\w+)\\(\\)\">([^<]*)<").matcher(AppDriver.fetch(loaded(office)));
		int n = 0;
		while (entry.find()) {
			play(office, entry.group(1));
			Activity list = app.follow();
			assertEquals(OAListActivity.class, list.getClass());
			assertTrue(loaded(list).endsWith("?2.0.1"));
			assertEquals(entry.group(2), title(loaded(list)));
			n++;
		}
		// Exactly eight entries must be found and opened, so adding an entry to the page or
		// dropping one changes this count.
		assertEquals(8, n);
		((View) office.getParent()).findViewById(R.id.tv_right).performClick();
		assertEquals(base + "www/test.html", loaded(app.follow()));

		// the announcements: one is read, with its actions; back on the list, the list is refreshed
		play(office, "api_gotoAnounceIndex");
		Activity list = app.follow();
		assertEquals(View.VISIBLE, list.findViewById(R.id.img_right).getVisibility());
		app.click(list, R.id.img_menu);
		// Clicking the popup's content is the step after which the list must call
		// api_SchoolInfoAllRead on its page.
		shadowOf(app.app).getLatestPopupWindow().getContentView().performClick();
		app.until(() -> "javascript:api_SchoolInfoAllRead()".equals(loaded(list)));
		// The arguments "12" and 1 become id=12&type=1 in the detail page's hash.
		play(list, "api_gotoAnnounceDetail", "12", 1);
		Activity detail = app.follow();
		assertEquals(base + "www/office/announce/announceDetail.html?2.0.1#/?id=12&type=1", loaded(detail));
		assertEquals("公告详情", title(loaded(detail)));
		assertEquals("操作", text(detail, R.id.tv_right));
		app.click(detail, R.id.tv_right);
		assertEquals("javascript:api_showActionSheet()", loaded(detail));
		// Going back from the detail must make the list call api_refreshList on its own page.
		detail.onBackPressed();
		app.until(() -> "javascript:api_refreshList()".equals(loaded(list)));

		// a blog post from the office page; from the blog list, the class circle's reading of it
		play(office, "api_gotoblogDetail", 7, true);
		Activity post = app.follow();
		assertEquals(base + "www/office/blog/blogDetail.html?2.0.1#/?id=7", loaded(post));
		assertEquals(View.VISIBLE, post.findViewById(R.id.tv_right).getVisibility());
		play(office, "api_gotoBlogIndex");
		Activity blogs = app.follow();
		play(blogs, "api_gotoblogDetail", "7", true);
		Intent read = app.nextStarted();
		assertEquals(ZoneDetailActivity.class.getName(), read.getComponent().getClassName());
		// The class circle screen gets the post id inside a serialized CFVO rather than in a URL.
		assertEquals("7", ((CFVO) read.getSerializableExtra("cfvo")).getCF_ID());

		// the class list fails on the server: the office page is loaded all the same
		app.server.api("Api_V2/Class/ApiGetUserClassList", req -> {
			throw new IllegalStateException("database down");
		});
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment1 again = new Fragment1();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commit();
		app.until(() -> again.getView() != null);
		assertEquals(base + "www/office/officeIndex.html?2.0.1", loaded((WebView) again.getView().findViewById(R.id.base_webView)));
	}

	@Test
	public void aRepairIsEditedAndADocumentAnsweredThroughTheirPages() throws Exception {
		WebView office = officePage();
		String base = app.server.url();
		play(office, "api_gotoRepairIndex");
		Activity repairs = app.follow();
		// The arguments map as 3 to id, 2101L to UID and 1 to Root; with true as the last argument
		// tv_right is shown.
		play(repairs, "api_gotoRepairDetail", 3, 2101L, 1, true);
		Activity repair = app.follow();
		assertEquals(base + "www/office/repair/repairDetail.html?2.0.1#/?id=3&UID=2101&Root=1", loaded(repair));
		assertEquals(View.VISIBLE, repair.findViewById(R.id.tv_right).getVisibility());
		play(repair, "api_gotoRepairEdit", 3);
		Activity edit = app.follow();
		assertEquals(OAEditActivity.class, edit.getClass());
		assertEquals(base + "www/office/repair/repairEdit.html?2.0.1#/?id=3", loaded(edit));
		assertEquals("修改报修", title(loaded(edit)));
		save(edit);
		assertEquals("javascript:api_editRepairInfo()", loaded(edit));
		// Right after saving, 保存 is made unclickable until the page answers.
		assertFalse(edit.findViewById(R.id.tv_right).isClickable());
		// A few milliseconds later, still inside the 0.8 s window, so the next tap is met with the
		// repeat-tap toast.
		Thread.sleep(5);
		app.click(edit, R.id.tv_right);
		assertEquals("请勿重复点击", app.latestToast());
		play(edit, "api_button_can_click"); // the page found the form wanting: 保存 can be tapped again
		app.until(() -> edit.findViewById(R.id.tv_right).isClickable());
		// A successful edit closes the form, and the detail beneath it must then call
		// api_reloadDetail on its page.
		play(edit, "api_IsEditSuccess", true);
		assertTrue(edit.isFinishing());
		app.until(() -> "javascript:api_reloadDetail()".equals(loaded(repair)));

		// a leave of one's own, shown without actions
		play(office, "api_gotoAskForLeaveIndex");
		// Root=0 with false as the last argument: the leave is shown with tv_right gone.
		play(app.follow(), "api_gotoLeaveDetail", 5, 1L, 0, false);
		Activity leave = app.follow();
		assertEquals(base + "www/office/Leave/LeaveDetail.html?2.0.1#/?id=5&UID=1&Root=0", loaded(leave));
		assertEquals(View.GONE, leave.findViewById(R.id.tv_right).getVisibility());
		play(leave, "api_gotoLeaveEdit", 5);
		assertEquals(base + "www/office/Leave/LeaveEdit.html?2.0.1#/?id=5", loaded(app.follow()));

		// a document, answered as its host, undertaker and reader
		play(office, "api_gotoApprovalIndex");
		play(app.follow(), "api_gotoApprovalDetail", 9L, false);
		Activity doc = app.follow();
		assertEquals(base + "www/office/Approval/ApprovalDetail.html?2.0.1#/?id=9", loaded(doc));
		String[] pages = { "ApprovalZhubanReply", "ApprovalChengbanReply", "ApprovalReaderReply" };
		// The reply type picks the page, so type 2 opens ApprovalChengbanReply.html; each reply is
		// saved and then confirmed by the page.
		for (int type = 1; type <= 3; type++) {
			play(doc, "api_gotoApprovalReply", "9", type);
			Activity reply = app.follow();
			assertEquals(OAReplyActivity.class, reply.getClass());
			assertEquals(base + "www/office/Approval/" + pages[type - 1] + ".html?2.0.1#/?id=9", loaded(reply));
			save(reply);
			assertEquals("javascript:api_SaveApprovalReply()", loaded(reply));
			play(reply, "api_IsReplySuccess", true, 9);
			assertTrue(reply.isFinishing());
		}
		// After all three replies the document's detail must call api_reloadDetail on its page.
		app.until(() -> "javascript:api_reloadDetail()".equals(loaded(doc)));
	}

	@Test
	public void aNewItemIsSavedByItsForm() throws Exception {
		WebView office = officePage();
		play(office, "api_gotoOutIndex");
		Activity outings = app.follow();
		app.click(outings, R.id.img_right);
		Activity form = app.follow();
		assertEquals(app.server.url() + "www/office/out/OutAdd.html?2.0.1", loaded(form));
		assertEquals("外出登记", title(loaded(form)));

		// the form's file field: the phone's chooser, and the file picked goes back to the page
		WebChromeClient chrome = shadowOf(web(form)).getWebChromeClient();
		// A one-element array lets the callback lambda store the picked URIs, since a lambda can
		// capture only effectively final locals.
		Uri[][] picked = new Uri[1][];
		// The chooser callback is called with null parameters, and true means the form took on the
		// request.
		assertTrue(chrome.onShowFileChooser(web(form), uris -> picked[0] = uris, null));
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, request.getAction());
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/1")));
		assertEquals("content://media/external/1", picked[0][0].toString());

		save(form);
		assertEquals("javascript:api_addOutInfo()", loaded(form));
		play(form, "api_IsAddSuccess", false); // the page refused it: the form stays
		assertFalse(form.isFinishing());
		play(form, "api_IsAddSuccess", true);
		assertTrue(form.isFinishing());
		// The list must refresh its page once the form has closed.
		app.until(() -> "javascript:api_refreshList()".equals(loaded(outings)));

		// leaving a form asks first
		app.click(outings, R.id.img_right);
		Activity another = app.follow();
		// Back on a new form opens a confirmation dialog instead of closing right away.
		another.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否放弃编辑？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.confirm_btn).performClick();
		assertTrue(another.isFinishing());
	}

	/** Taps a picker's confirm and returns what the app hands the page. */
	private String pick(Activity form, int confirm) {
		ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
		app.until(() -> true);
		return loaded(form);
	}

	@Test
	public void theFormsPickDatesTimesAndDaysOnThePhone() throws Exception {
		WebView office = officePage();
		play(office, "api_gotoAskForLeaveIndex");
		Activity leaves = app.follow();
		app.click(leaves, R.id.img_right);
		Activity form = app.follow();
		// Three days ahead, so the date is never before today on any run.
		String day = LocalDate.now().plusDays(3).toString();
		play(form, "api_getLocalDateWidget", day);
		assertEquals("选择日期", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		assertEquals("javascript:selectDateFromLocal('" + day + "')", pick(form, R.id.confirm));
		play(form, "api_getLocalTimeWidget", day + " 08:30");
		assertEquals("javascript:selectDateFromLocal('" + day + " 08:30')", pick(form, R.id.confirm));
		play(form, "api_getLocalNumberWidget", "2.5");
		// The days picker has its own confirm button; the value chosen in the page, such as 2.5,
		// comes back unchanged.
		assertEquals("javascript:selectNumberFromLocal('2.5')", pick(form, R.id.tianshu_confirm));
		play(form, "api_getLocalNumberWidget", "3.0");
		assertEquals("javascript:selectNumberFromLocal('3.0')", pick(form, R.id.tianshu_confirm));

		// a day gone by, and no days at all, are refused
		play(form, "api_getLocalDateWidget", "2020-01-02");
		pick(form, R.id.confirm);
		assertEquals("您不能选择小于当前时间", app.latestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		play(form, "api_getLocalNumberWidget", "0.0");
		// Zero days is refused, so the page's last call is still the earlier 3.0.
		assertEquals("javascript:selectNumberFromLocal('3.0')", pick(form, R.id.tianshu_confirm));
		assertEquals("不能选择0.0天", app.latestToast());
	}

	@Test
	public void anAttachmentIsDownloadedAndOpenedAndALapsedSignInGoesBackToLogin() throws Exception {
		WebView office = officePage();
		play(office, "api_gotoNoticeIndex");
		play(app.follow(), "api_gotoNoticeDetail", "4", 0);
		Activity notice = app.follow();
		assertEquals(app.server.url() + "www/office/notice/NoticeDetail.html?2.0.1#/?id=4&type=0", loaded(notice));
		String file = app.server.url() + "files/office/calendar.doc";
		// External storage is marked as mounted before the attachment is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		play(notice, "openAttachmentWebView", file);
		// With no viewer for the file's type, the expected outcome is a toast asking the user to
		// install office software.
		app.toast("您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等");

		// with an office app on the phone
		app.viewer("application/msword");
		play(notice, "openAttachmentWebView", file);
		Intent open = app.started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/msword", open.getType());
		// Reads the downloaded file the viewer was given and compares its text with the server's
		// file.
		assertEquals("2024学年校历", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

		// the page finds the sign-in has lapsed
		play(notice, "api_AuthFailed");
		// A lapsed sign-in on the page starts the login screen and closes the notice.
		assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void aParentReadsTheClassScoresAndAScoreAnalysis() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		((RadioGroup) home.findViewById(R.id.main_radiogroup)).getChildAt(1).performClick();
		// Fully qualified because the teacher app's MainActivity is the one imported.
		Fragment study = ((com.Tortavex.ikuihuaparent.MainActivity) home).fragments.get(1);
		app.until(() -> study.getView() != null && ((GridView) study.getView().findViewById(R.id.gview)).getAdapter() != null);
		GridView menus = study.getView().findViewById(R.id.gview);
		Activity scores = null, analyses = null;
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			// Names are read from built item views, since this grid is checked through its views
			// rather than MenuVO items.
			String name = ((TextView) menus.getAdapter().getView(i, null, menus).findViewById(R.id.work_type_tv)).getText().toString();
			if ("班级成绩".equals(name) || "综合分析".equals(name)) {
				menus.performItemClick(null, i, i);
				Activity list = app.follow();
				if ("班级成绩".equals(name)) {
					scores = list;
				} else {
					analyses = list;
				}
			}
		}
		assertEquals(app.server.url() + "www/ClassScore/ClassScore.html?2.0.1", loaded(scores));
		assertEquals("班级成绩", title(loaded(scores)));
		// The scores list has no add button for a parent.
		assertEquals(View.GONE, scores.findViewById(R.id.img_right).getVisibility());
		assertEquals(app.server.url() + "www/office/ScoreAnalysis/ScoreAnalysisList.html?2.0.1", loaded(analyses));
		play(analyses, "api_gotoScoreDetail", 5L, 3, 7L);
		Activity analysis = app.follow();
		// This address carries no ?2.0.1, and its hash takes sid, cid and cysid from 5L, 3 and 7L.
		assertEquals(app.server.url() + "www/office/ScoreAnalysis/ScoreAnalysisDetail.html#?sid=5&cid=3&cysid=7", loaded(analysis));
		assertEquals("成绩分析详情", title(loaded(analysis)));
	}

	@Test
	public void theLoginScreensGuideShowsTheGuidePage() throws Exception {
		Activity login = app.toLogin();
		app.click(login, R.id.guide);
		Activity guide = app.follow();
		assertEquals(OADetailActivity.class, guide.getClass());
		assertEquals(app.server.url() + "guide/guide.html", loaded(guide));
		// The guide is served from the server's guide folder, outside www, and its text must start
		// with its heading.
		assertTrue(AppDriver.pageText(loaded(guide)).startsWith("使用指南"));
		// The guide screen shows no right-hand action.
		assertEquals(View.GONE, guide.findViewById(R.id.tv_right).getVisibility());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theSchoolPortalShowsTheSchoolsPortalPage() throws Exception {
		MainActivity home = teacher();
		// a newer web package named in the settings, and its folder on shared storage, where any app may write
		app.app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("H5V1", "9.0.0").commit();
		// mkdirs returns true only when it creates the folder, so this fails if the folder is
		// already there.
		assertTrue(new File(Constant.SD_DOWNLOAD + "1/mobile").mkdirs());
		Activity portal = app.start(tap(grid(home, R.id.school_work_viewpager), "校园门户"));
		// The hash carries the school's id 101 and name from the server.
		assertEquals("file:///android_asset/exyshouye/mobile/index.html#/mobile/index?id=101&name=实验小学", loaded(portal));
		assertTrue(new String(app.app.getAssets().open("exyshouye/mobile/index.html").readAllBytes(), "UTF-8").contains("<title>校园门户</title>"));
		// Whatever title the page reports, here "mobile", the screen's title must stay 校园门户.
		shadowOf(web(portal)).getWebChromeClient().onReceivedTitle(web(portal), "mobile");
		assertEquals("校园门户", text(portal, R.id.tv_title));
		assertEquals(View.GONE, portal.findViewById(R.id.web_tv_back).getVisibility());
		// The right-hand button reads 关闭 and closes the portal, with the back arrow hidden.
		assertEquals("关闭", text(portal, R.id.tv_right));
		app.click(portal, R.id.tv_right);
		assertTrue(portal.isFinishing());
	}
}
