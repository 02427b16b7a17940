/*
 * Drives the school-office screens of two teacher accounts and one parent account against the stub
 * server: personal and school notices, bulletins, the bureau's documents, the mailbox, timetables
 * and the parent's study menus. Accounts sign in through AppDriver.home, and screens are started
 * with explicit intents the way their menus start them. Lists are read once they reach an expected
 * row count. Some tests edit the server's Store directly, inside a block synchronized on it, to
 * delete or add records behind an open screen. Many tests pass the action from one account to
 * another, so what one publishes is checked from the other's inbox.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AreaSchoolNoticeListActivity;
import com.Tortavex.ikuihuaparent.classes.FileActivity;
import com.Tortavex.ikuihuaparent.classes.HomeWorkActivity;
import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolActivity;
import com.Tortavex.ikuihuaparent.classes.ReadFeedbackActivity2;
import com.Tortavex.ikuihuaparent.classes.SchoolBulletinActivity;
import com.Tortavex.ikuihuaparent.classes.StudentCurriculumListActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherWordsTChooseS;
import com.Tortavex.ikuihuaparent.classes.XZMailBox;
import com.Tortavex.ikuihuaparent.classes.XZMailBoxAddActivity;
import com.Tortavex.ikuihuaparent.classes.Z_The_CurriculumActivity_Test;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.google.gson.JsonArray;

import java.io.File;
import java.nio.file.Files;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/**
 * The school office: school and personal notices, bulletins, the bureau's documents, the
 * principal's mailbox, timetables and the parent home's study menus.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	/**
	 * A new driver is made for each test and stopped after it, so the stub store starts each test
	 * from its fixtures.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private Activity wang() throws Exception {
		// The third argument is true for both teacher accounts and false for the parent ones.
		return app.home("13800000001", "teach123", true);
	}

	private Activity li() throws Exception {
		return app.home("13800000004", "teach456", true);
	}

	private Activity parent() throws Exception {
		return app.home("13900000002", "parent123", false);
	}

	/** A screen of the teacher's work tab, opened as its menu opens it. */
	private Activity work(Activity home, Class<? extends Activity> screen, boolean personal) {
		// The is4personal extra picks which of the two notice kinds the screen shows: true gives
		// the personal-notice title and false the school-notice title.
		return app.start(new Intent(home, screen).putExtra("is4personal", personal));
	}

	private ListView rows(ListView list, int n) {
		// Waits for an exact count, so a list that loads more rows than n also never passes. The
		// same list is returned so calls can be chained.
		app.until(() -> adapter(list) != null && adapter(list).getCount() == n);
		return list;
	}

	/** Opens the i-th row of a list below its pull-to-refresh header, and the screen it starts. */
	private Activity open(ListView list, int i) {
		// The position is one higher than the row index because the header takes position 0: row 0
		// is clicked as position 1 with id 0.
		list.performItemClick(row(list, i), i + 1, i);
		return app.follow();
	}

	/** A page of a two-tab pager (0 inbox, 1 outbox), once its list shows n rows. */
	private ListView page(Activity pager, int index, int n) {
		ViewPager pages = pager.findViewById(R.id.vp_infodetial_pages);
		// Asks the pager adapter for the page's fragment; its view is created later, so the wait
		// below is needed before any lookup.
		Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
		app.until(() -> page.getView() != null);
		return rows(page.getView().findViewById(R.id.school_notice_listview), n);
	}

	/** Back on a screen from one it opened: it paused while away, and resumes. */
	private static Activity back(Activity a) {
		// Pausing and then resuming puts the screen through its resume step again, which the later
		// list checks run after.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		return a;
	}

	private void toast(String text) {
		// Waits rather than asserting at once, because these toasts come after a server reply.
		app.until(() -> text.equals(app.latestToast()));
	}

	@Test
	public void aPersonalNoticeWithAFileReachesItsRecipientWhoReadsAndReplies() throws Exception {
		Activity notices = work(wang(), NoticeInSchoolActivity.class, true);
		assertEquals("个人通知", text(notices, R.id.tv_title));
		app.click(notices, R.id.add_notification_image);
		Activity publish = app.follow();
		app.type(publish, R.id.title_et, "教研会");
		app.type(publish, R.id.publish_edit, "周三下午教研会，请带教案。");

		// 李老师, from the 语文教研组 group
		app.click(publish, R.id.document_undertake_persons);
		// The chooser is started by hand from the recorded intent. The same intent is then used to
		// route its result back to the publish screen.
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ExpandableListView depts = chooser.findViewById(R.id.vp_infodetial_pages).findViewById(R.id.person_listview);
		// The chooser's list is ready once both groups are loaded.
		app.until(() -> depts.getExpandableListAdapter().getGroupCount() == 2);
		// Builds the child view for group 0, child 2 and clicks it, which runs that row's own
		// selection handler.
		depts.getExpandableListAdapter().getChildView(0, 2, true, null, depts).performClick();
		app.click(chooser, R.id.tv_right);
		app.returnResult(chooser, publish, request);
		assertEquals("李老师", text(publish, R.id.document_undertake_persons_text));

		// a photo through the add cell's 照片, then a file from the phone's storage through its 文件
		GridView grid = publish.findViewById(R.id.publish_pic_gridview);
		// Two pictures are offered for picking, then one of the two is removed from the grid
		// below.
		app.album(2);
		app.pickPictures(publish, 2, () -> {
			// Cell 0 is the add cell while the grid is empty, and its dialog offers the photo and
			// file choices.
			grid.performItemClick(null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		});
		AppDriver.removePicture(grid, 0); // one is taken out again
		// The file chooser needs mounted storage; later test code leaves it unmounted and expects
		// a refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes one file so the chooser lists at least one entry for the click on row 0.
		Files.write(new File(Environment.getExternalStorageDirectory(), "教案.txt").toPath(), "第一课".getBytes("UTF-8"));
		// With one photo left, the add cell is now at position 1.
		grid.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		request = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity files = app.start(request);
		ListView fileList = files.findViewById(R.id.file_list);
		fileList.performItemClick(null, 0, 0);
		app.returnResult(files, publish, request);
		// Three cells: the photo, the file and the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		app.click(publish, R.id.tv_right);
		toast("发布成功");
		assertTrue(publish.isFinishing());
		// Page 1 is the sender's outbox, which now holds this one notice.
		ListView sent = page(back(notices), 1, 1);
		assertEquals("教研会", text(row(sent, 0), R.id.recent_item_content));

		// 李老师 finds it unread in his inbox, reads it with its file, and replies
		Activity hisNotices = work(li(), NoticeInSchoolActivity.class, true);
		ListView inbox = page(hisNotices, 0, 1);
		// A visible badge marks the notice as unread for the recipient.
		assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		assertEquals("语文教研组-王老师", text(row(inbox, 0), R.id.recent_item_name));
		Activity detail = open(inbox, 0);
		app.until(() -> "教研会".equals(text(detail, R.id.web_title)));
		// Cells in the recipient's view, which has no add cell.
		assertEquals(2, ((GridView) detail.findViewById(R.id.zone_list_item_gridview)).getAdapter().getCount()); // the file and the photo
		app.click(detail, R.id.zone_list_item_comment_img);
		Activity reply = app.follow();
		assertEquals("回复教研会", ((TextView) reply.findViewById(R.id.title_et)).getText().toString());
		app.type(reply, R.id.publish_edit, "收到，准时参加");
		app.click(reply, R.id.tv_right);
		toast("回复成功");

		// 王老师 sees it read, and the reply
		Activity mine = open(page(work(wang(), NoticeInSchoolActivity.class, true), 1, 1), 0);
		ViewGroup replies = mine.findViewById(R.id.comment_view);
		app.until(() -> replies.getChildCount() == 1);
		assertEquals("收到，准时参加", text(replies.getChildAt(0), R.id.comment_str));
		app.click(mine, R.id.home_work_view);
		Activity readers = app.follow();
		assertTrue(readers instanceof ReadFeedbackActivity2);
		ViewPager tabs = readers.findViewById(R.id.vp_infodetial_pages);
		// The readers screen opens on tab 1, the read list.
		assertEquals(1, tabs.getCurrentItem());
		// Page views are looked up as the pager's children, so this relies on tab 1's view already
		// being attached.
		assertEquals("李老师", text(row(rows(tabs.getChildAt(1).findViewById(R.id.read_listview), 1), 0), R.id.read_name));
	}

	private static int badge(View row) {
		// Returns a visibility constant, compared below with VISIBLE for unread and GONE for read.
		return row.findViewById(R.id.recent_item_msgUnReadNum).getVisibility();
	}

	@Test
	public void aSchoolNoticeGoesToTheOtherStaffWhoCommentAndReadAll() throws Exception {
		Activity notices = work(li(), NoticeInSchoolActivity.class, false);
		assertEquals("校内公告", text(notices, R.id.tv_title));
		app.click(notices, R.id.add_notification_image);
		Activity publish = app.follow();
		assertEquals("新增校内公告", text(publish, R.id.tv_title));
		app.until(() -> "工作通知".equals(text(publish, R.id.choose_type))); // the first kind, chosen already
		app.click(publish, R.id.choose_type);
		// The kinds list lives in a popup window, not in the activity, so it is found through the
		// latest popup.
		ListView kinds = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// Position 1 is the second kind, and the label changes to it at once.
		kinds.performItemClick(null, 1, 1);
		assertEquals("会议通知", text(publish, R.id.choose_type));
		app.type(publish, R.id.title_et, "全体教师会议");
		app.type(publish, R.id.publish_edit, "周五下午三点，会议室。");
		app.click(publish, R.id.tv_right);
		toast("发布成功");

		// 王老师 finds it unread above the one already there, reads it and comments
		Activity his = work(wang(), NoticeInSchoolActivity.class, false);
		// Two rows: the new notice sorts above the fixture notice.
		ListView inbox = page(his, 0, 2);
		assertEquals("全体教师会议", text(row(inbox, 0), R.id.recent_item_content));
		assertEquals(View.VISIBLE, badge(row(inbox, 0)));
		Activity detail = open(inbox, 0);
		app.until(() -> "全体教师会议".equals(text(detail, R.id.web_title)));
		app.click(detail, R.id.zone_list_item_comment_img);
		app.type(detail, R.id.zone_input_text, "好的");
		app.click(detail, R.id.zone_input_send);
		ViewGroup comments = detail.findViewById(R.id.comment_view);
		app.until(() -> comments.getChildCount() == 1);
		assertEquals("好的", text(comments.getChildAt(0), R.id.comment_str));

		// back in the inbox it is read; marking all read reads the other one too
		ListView again = page(back(his), 0, 2);
		// Only the notice read here loses its badge; the fixture notice stays unread until
		// everything is marked read.
		app.until(() -> badge(row(again, 0)) == View.GONE);
		assertEquals(View.VISIBLE, badge(row(again, 1)));
		app.click(his, R.id.remove_all_red_btn);
		// Clicking the popup's content view confirms marking everything read.
		shadowOf(app.app).getLatestPopupWindow().getContentView().performClick();
		app.until(() -> badge(row(again, 1)) == View.GONE);
	}

	@Test
	public void aNoticeNeedsATitleTextAndRecipientsAndANoticeTakenBackCannotBeAnswered() throws Exception {
		Activity home = wang();
		Activity notices = work(home, NoticeInSchoolActivity.class, true);
		app.click(notices, R.id.add_notification_image);
		Activity publish = app.follow();
		app.click(publish, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(publish, R.id.title_et, "教研会");
		app.click(publish, R.id.tv_right);
		assertEquals("请填写内容", app.latestToast());
		// A string of 501 characters, one more than the 500 the screen accepts.
		app.type(publish, R.id.publish_edit, new String(new char[501]).replace('\0', '字'));
		app.click(publish, R.id.tv_right);
		assertEquals("内容不能超过500字", app.latestToast());
		app.type(publish, R.id.publish_edit, "周三教研会");
		app.click(publish, R.id.tv_right);
		assertEquals("请先选择通知人员", app.latestToast());
		// Each refusal leaves the publish screen open.
		assertFalse(publish.isFinishing());
		((GridView) publish.findViewById(R.id.publish_pic_gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 文件, with no storage card
		Activity files = app.start(shadowOf(publish).getNextStartedActivityForResult().intent);
		// With no mounted storage, the file screen shows a toast and finishes at once.
		assertEquals("没有可用的存储卡", app.latestToast());
		assertTrue(files.isFinishing());

		// 李老师 takes back the school notice 王老师 is reading
		Activity detail = open(page(work(home, NoticeInSchoolActivity.class, false), 0, 1), 0);
		app.until(() -> "期中考试监考安排".equals(text(detail, R.id.web_title)));
		// Holds the store's monitor so the delete doesn't interleave with other code that locks
		// the same store.
		synchronized (app.server.store) {
			// Record 3001 is the school notice whose title the detail screen has just shown.
			app.server.store.delete("oaNotices", app.server.store.first("oaNotices", "ID", "3001"));
		}
		app.click(detail, R.id.zone_list_item_comment_img);
		app.type(detail, R.id.zone_input_text, "收到");
		app.click(detail, R.id.zone_input_send);
		// Commenting on a notice that has been deleted is refused by the server.
		toast("该通知不存在或已删除");
	}

	@Test
	public void thePhonesAudioFilesAreListed() {
		// Registers a provider under the media authority with one name column and two rows, in
		// this order.
		AppDriver.provide(MediaStore.AUTHORITY, new String[] {MediaStore.Audio.Media.DISPLAY_NAME},
				new Object[] {"上课铃.mp3"}, new Object[] {"校歌.mp3"});
		Activity files = app.start(new Intent(app.app, FileActivity.class)); // nothing in the app starts it
		ListView list = files.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second file provided, so the list keeps the provider's order.
		assertEquals("校歌.mp3", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	/** The bulletin list of a 全校通知 screen, once it shows n. */
	private ListView bulletins(Activity screen, int n) {
		// Bulletins are on page 0 of the screen's pager.
		return page(screen, 0, n);
	}

	@Test
	public void aBulletinIsPublishedReadAndTakenDown() throws Exception {
		Activity screen = app.start(new Intent(wang(), SchoolBulletinActivity.class));
		assertEquals("全校通知", text(screen, R.id.tv_title));
		// One bulletin is in the fixtures before anything is published.
		bulletins(screen, 1);
		app.until(() -> screen.findViewById(R.id.add_notification_image).getVisibility() == View.VISIBLE); // 王老师 may publish
		app.click(screen, R.id.add_notification_image);
		Activity publish = app.follow();
		app.type(publish, R.id.title_et, "放假通知");
		app.type(publish, R.id.publish_edit, "元旦放假一天。");
		app.click(publish, R.id.tv_right);
		toast("发布成功");
		assertTrue(publish.isFinishing());
		// The new bulletin is listed first, above the fixture bulletin.
		ListView mine = bulletins(screen, 2);
		assertEquals("放假通知", text(row(mine, 0), R.id.recent_item_title));

		// 李老师 may not publish; he reads it, and then it is read
		Activity his = app.start(new Intent(li(), SchoolBulletinActivity.class));
		ListView list = bulletins(his, 2);
		// The publish button stays hidden for the account that may not publish.
		assertEquals(View.GONE, his.findViewById(R.id.add_notification_image).getVisibility());
		assertEquals(View.VISIBLE, badge(row(list, 0)));
		Activity detail = open(list, 0);
		app.until(() -> "放假通知".equals(text(detail, R.id.web_title)));
		assertEquals("王老师", text(detail, R.id.zone_list_item_name));
		// Only the publisher is given the more menu on a bulletin.
		assertEquals(View.GONE, detail.findViewById(R.id.more_view).getVisibility());
		// Coming back to the list after reading clears that row's badge.
		app.until(() -> badge(row(bulletins(back(his), 2), 0)) == View.GONE);

		// 王老师 takes it down: only he sees it then
		Activity own = open(bulletins(app.start(new Intent(wang(), SchoolBulletinActivity.class)), 2), 0);
		app.until(() -> own.findViewById(R.id.more_view).getVisibility() == View.VISIBLE);
		app.click(own, R.id.more_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 发布 / 取消发布
		toast("修改发布状态成功");
		// Once taken down, the bulletin no longer appears to the other teacher, whose list is back
		// to one.
		bulletins(app.start(new Intent(li(), SchoolBulletinActivity.class)), 1);
	}

	@Test
	public void aBulletinNeedsATitleAndTextAndOneTakenAwayCannotBeRead() throws Exception {
		Activity screen = app.start(new Intent(wang(), SchoolBulletinActivity.class));
		app.until(() -> screen.findViewById(R.id.add_notification_image).getVisibility() == View.VISIBLE);
		app.click(screen, R.id.add_notification_image);
		Activity publish = app.follow();
		app.click(publish, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(publish, R.id.title_et, "放假通知");
		app.click(publish, R.id.tv_right);
		assertEquals("请填写内容", app.latestToast());
		// 501 characters, one over the limit.
		app.type(publish, R.id.publish_edit, new String(new char[501]).replace('\0', '字'));
		app.click(publish, R.id.tv_right);
		assertEquals("内容不能超过500字", app.latestToast());
		assertFalse(publish.isFinishing());

		ListView list = bulletins(screen, 1);
		synchronized (app.server.store) {
			app.server.store.delete("bulletins", app.server.store.first("bulletins", "CF_ID", "3101"));
		}
		// Row 0 is the fixture bulletin 3101, deleted just above while its list row is still
		// shown.
		open(list, 0);
		toast("该通知不存在或已删除");
	}

	@Test
	public void theBureausDocumentsComeAPageAtATimeAndOneIsReadWithItsAttachment() throws Exception {
		Activity home = wang();
		synchronized (app.server.store) { // twenty more came from the bureau today
			for (int i = 0; i < 20; i++) {
				// Each inserted document is i+1 minutes old, so 公文0 is the newest and is listed
				// first, ahead of the fixture documents.
				app.server.store.insert("areaNotices", Store.obj("AS_Notice_ID", String.valueOf(3300 + i), "School_ID", "101",
						"Title", "公文" + i, "Kind_name", "通知", "asName", "区教育局", "Notice_Rang", 0,
						"Created", System.currentTimeMillis() - 60000 * (i + 1), "SRC", "<p>公文</p>", "Files", new JsonArray()));
			}
		}
		Activity docs = app.start(new Intent(home, AreaSchoolNoticeListActivity.class));
		assertEquals("局校公文", text(docs, R.id.tv_title));
		// The first page shows the twenty inserted documents.
		ListView list = rows(docs.findViewById(R.id.recent_listview), 20);
		assertEquals("公文0", text(row(list, 0), R.id.recent_item_content));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
		// The next page adds the two fixture documents: 20 + 2 = 22 rows, the older two at indices
		// 20 and 21.
		rows(list, 22);
		assertEquals("关于做好冬季安全工作的通知", text(row(list, 20), R.id.recent_item_content));
		// A fixture document not yet read carries the no_read marker.
		assertEquals(View.VISIBLE, row(list, 20).findViewById(R.id.no_read).getVisibility());

		Activity doc = open(list, 20);
		app.until(() -> "关于做好冬季安全工作的通知".equals(text(doc, R.id.title)));
		assertEquals("区教育局", text(doc, R.id.name));
		assertEquals("安全", text(doc, R.id.thetype));
		ViewGroup attachments = doc.findViewById(R.id.the_fujian);
		assertEquals(1, attachments.getChildCount());
		assertEquals("冬季安全检查表.doc", text(attachments.getChildAt(0), R.id.user_name));
		// opened with an office app on the phone, it downloads as the document it is
		app.viewer("application/msword");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((ViewGroup) attachments.getChildAt(0)).getChildAt(0).performClick();
		// The intent that opened the downloaded attachment.
		Intent opened = app.started();
		assertEquals("application/msword", opened.getType());
		// The downloaded file must have the same contents as the stub server's copy.
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/area/3201-0-check.doc").toPath()), "UTF-8"),
				new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath()), "UTF-8"));
		// Opening the document switches its row from the unread marker to the read one.
		assertEquals(View.VISIBLE, row(list, 20).findViewById(R.id.read).getVisibility());

		// one the bureau has withdrawn
		synchronized (app.server.store) {
			// Document 3202 is the fixture at row 21, deleted while the list still shows it.
			app.server.store.delete("areaNotices", app.server.store.first("areaNotices", "AS_Notice_ID", "3202"));
		}
		open(list, 21);
		toast("该公文不存在或已删除");
	}

	/** The parent home's study menus (its second tab), once the server's menus are shown. */
	private GridView menus(Activity home) {
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		// Child 1 of the radio group is the second tab; its fragment is taken from the home's own
		// fragment list.
		tabs.getChildAt(1).performClick();
		Fragment tab = ((com.Tortavex.ikuihuaparent.MainActivity) home).fragments.get(1);
		// The grid has an adapter only once the server's menus have loaded.
		app.until(() -> tab.getView() != null && ((GridView) tab.getView().findViewById(R.id.gview)).getAdapter() != null);
		return tab.getView().findViewById(R.id.gview);
	}

	/** Opens the study menu of that name. */
	private Activity menu(Activity home, String name) {
		GridView grid = menus(home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches on the visible label, so a renamed menu makes this throw below rather than
			// open the wrong screen.
			if (name.equals(text(grid.getAdapter().getView(i, null, grid), R.id.work_type_tv))) {
				grid.performItemClick(null, i, i);
				return app.follow();
			}
		}
		throw new AssertionError("no menu " + name);
	}

	@Test
	public void theStudyMenusOpenTheirScreens() throws Exception {
		GridView grid = menus(parent());
		// Menu labels in grid order, each with the screen class it must start; two of the labels
		// open the same class.
		Object[][] expected = { { "课程表", StudentCurriculumListActivity.class }, { "作业管理", HomeWorkActivity.class },
				{ "班级成绩", OAListActivity.class }, { "综合分析", OAListActivity.class }, { "家校沟通", TeacherWordsTChooseS.class },
				{ "e信箱", XZMailBox.class }, { "作业列表", com.hxy.exy.hjw.HJWHomeWorkActivity.class } };
		// The grid has exactly these seven menus, no more.
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(grid.getAdapter().getView(i, null, grid), R.id.work_type_tv));
			grid.performItemClick(null, i, i);
			// Only the started intent is checked; no activity is created, so every click goes to
			// the same grid.
			assertEquals(((Class<?>) expected[i][1]).getName(), app.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void aChildsAndATeachersWeekOfLessons() throws Exception {
		Activity children = menu(parent(), "课程表");
		// This parent has one child, so the list has one row.
		ListView list = rows(children.findViewById(R.id.xlistview), 1);
		assertEquals("李小明", text(row(list, 0), R.id.student_name));
		list.performItemClick(row(list, 0), 0, 0); // a plain list, with no header
		Activity week = app.follow();
		app.until(() -> "三年级二班".equals(text(week, R.id.title)));
		// Two lesson rows; the cells of one row hold the lessons of different days.
		ListView lessons = rows(week.findViewById(R.id.course_list), 2);
		assertEquals("第1节", text(row(lessons, 0), R.id.index));
		assertEquals("语文", text(row(lessons, 0), R.id.classname1));
		assertEquals("数学", text(row(lessons, 0), R.id.classname3));
		assertEquals("体育", text(row(lessons, 1), R.id.classname5));

		// the teacher's own week, as his work tab opens it
		Activity his = app.start(new Intent(wang(), Z_The_CurriculumActivity_Test.class));
		app.until(() -> "王老师的课程表".equals(text(his, R.id.title)));
		ListView mine = rows(his.findViewById(R.id.course_list), 2);
		assertEquals("语文(三年级二班)", text(row(mine, 0), R.id.classname1));
		// A slot with no lesson shows an empty string.
		assertEquals("", text(row(mine, 0), R.id.classname3));
		// The same lesson and class can appear in a different slot of the next row.
		assertEquals("语文(三年级二班)", text(row(mine, 1), R.id.classname3));
	}

	@Test
	public void aParentsLetterIsAnsweredAndMadePublic() throws Exception {
		Activity box = menu(parent(), "e信箱");
		app.click(box, R.id.add_notification_image);
		Activity letter = app.follow();
		app.click(letter, R.id.choosestuent);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 建议
		assertEquals("建议", text(letter, R.id.choose_child));
		app.type(letter, R.id.choose_child1, "午餐建议");
		app.type(letter, R.id.publish_edit, "希望午餐多一些蔬菜。");
		app.click(letter, R.id.tv_right);
		toast("留言成功");
		ListView mine = rows(box.findViewById(R.id.recent_listview), 1);
		// A new letter is listed as awaiting review.
		assertEquals("待审核", text(row(mine, 0), R.id.zhuangtai));

		// 王老师 keeps the school's mailbox: he answers it and makes it public
		Activity his = app.start(new Intent(wang(), XZMailBox.class));
		// The teacher who keeps the mailbox is not given the button for writing a letter.
		assertEquals(View.GONE, his.findViewById(R.id.tv_right_view).getVisibility());
		Activity review = open(rows(his.findViewById(R.id.recent_listview), 1), 0);
		assertEquals("留言审核", text(review, R.id.tv_title));
		assertEquals("建议", text(review, R.id.the_type));
		app.click(review, R.id.tv_right);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.yes11).performClick(); // 公开
		((EditText) dialog.findViewById(R.id.bh_yj)).setText("已转告食堂，谢谢建议。");
		// Confirms the answer with its text and the public choice set above.
		dialog.findViewById(R.id.qd_bh).performClick();
		toast("审核成功");
		assertTrue(review.isFinishing());

		// the writer sees the answer; another parent sees the public letter
		Activity read = open(rows(app.start(new Intent(parent(), XZMailBox.class)).findViewById(R.id.recent_listview), 1), 0);
		assertEquals("留言详情", text(read, R.id.tv_title));
		// The writer sees the approved status and the answer text.
		assertEquals("已通过", text(read, R.id.the_zhuantai));
		assertEquals("已转告食堂，谢谢建议。", text(read, R.id.yj_edit));
		Activity other = app.start(new Intent(app.home("13900000003", "parent456", false), XZMailBox.class));
		// A second parent sees the letter because it was made public.
		assertEquals("午餐建议", text(row(rows(other.findViewById(R.id.recent_listview), 1), 0), R.id.name));
	}

	@Test
	public void aLetterNeedsTextAndAShortSubjectAndAnAnswerNeedsText() throws Exception {
		Activity letter = app.start(new Intent(parent(), XZMailBoxAddActivity.class));
		app.click(letter, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		// 5001 characters, one over the 5000 allowed.
		app.type(letter, R.id.publish_edit, new String(new char[5001]).replace('\0', '字'));
		app.click(letter, R.id.tv_right);
		assertEquals("描述不能超过5000字", app.latestToast());
		app.type(letter, R.id.publish_edit, "希望午餐多一些蔬菜。");
		app.click(letter, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		// This subject is 16 characters, one over the 15 allowed; "午餐建议" below has 4.
		app.type(letter, R.id.choose_child1, "关于学校午餐的几点建议和一些想法");
		app.click(letter, R.id.tv_right);
		assertEquals("主题不能超过15字", app.latestToast());
		app.type(letter, R.id.choose_child1, "午餐建议");
		app.click(letter, R.id.tv_right);
		toast("留言成功");

		Activity review = open(rows(app.start(new Intent(wang(), XZMailBox.class)).findViewById(R.id.recent_listview), 1), 0);
		app.click(review, R.id.tv_right);
		// Confirming an answer with no text is refused, and the review screen stays open.
		ShadowDialog.getLatestDialog().findViewById(R.id.qd_bh).performClick();
		assertEquals("描述一下吧", app.latestToast());
		assertFalse(review.isFinishing());
	}
}
