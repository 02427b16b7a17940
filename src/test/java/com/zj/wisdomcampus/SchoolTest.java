package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolActivity;
import com.Tortavex.ikuihuaparent.classes.ReadFeedbackActivity2;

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

/**
 * The school office: school and personal notices, bulletins, the bureau's documents, the
 * principal's mailbox, timetables and the parent home's study menus.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private Activity wang() throws Exception {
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
		return app.start(new Intent(home, screen).putExtra("is4personal", personal));
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private ListView rows(ListView list, int n) {
		app.until(() -> adapter(list) != null && adapter(list).getCount() == n);
		return list;
	}

	/** Opens the i-th row of a list below its pull-to-refresh header, and the screen it starts. */
	private Activity open(ListView list, int i) {
		list.performItemClick(row(list, i), i + 1, i);
		return app.follow();
	}

	/** A page of a two-tab pager (0 inbox, 1 outbox), once its list shows n rows. */
	private ListView page(Activity pager, int index, int n) {
		ViewPager pages = pager.findViewById(R.id.vp_infodetial_pages);
		Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
		app.until(() -> page.getView() != null);
		return rows(page.getView().findViewById(R.id.school_notice_listview), n);
	}

	/** Back on a screen from one it opened: it paused while away, and resumes. */
	private static Activity back(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		return a;
	}

	private void toast(String text) {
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

		// 李老师, from the 教务处 group
		app.click(publish, R.id.document_undertake_persons);
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ExpandableListView depts = chooser.findViewById(R.id.vp_infodetial_pages).findViewById(R.id.person_listview);
		app.until(() -> depts.getExpandableListAdapter().getGroupCount() == 1);
		depts.getExpandableListAdapter().getChildView(0, 1, true, null, depts).performClick();
		app.click(chooser, R.id.tv_right);
		app.returnResult(chooser, publish, request);
		assertEquals("李老师", text(publish, R.id.document_undertake_persons_text));

		// a file from the phone's storage, through the add cell's 文件
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.write(new File(Environment.getExternalStorageDirectory(), "教案.txt").toPath(), "第一课".getBytes("UTF-8"));
		((GridView) publish.findViewById(R.id.publish_pic_gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		request = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity files = app.start(request);
		ListView fileList = files.findViewById(R.id.file_list);
		fileList.performItemClick(null, 0, 0);
		app.returnResult(files, publish, request);
		assertEquals(2, ((GridView) publish.findViewById(R.id.publish_pic_gridview)).getAdapter().getCount());

		app.click(publish, R.id.tv_right);
		toast("发布成功");
		assertTrue(publish.isFinishing());
		ListView sent = page(back(notices), 1, 1);
		assertEquals("教研会", text(row(sent, 0), R.id.recent_item_content));

		// 李老师 finds it unread in his inbox, reads it with its file, and replies
		Activity hisNotices = work(li(), NoticeInSchoolActivity.class, true);
		ListView inbox = page(hisNotices, 0, 1);
		assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		assertEquals("教务处-王老师", text(row(inbox, 0), R.id.recent_item_name));
		Activity detail = open(inbox, 0);
		app.until(() -> "教研会".equals(text(detail, R.id.web_title)));
		assertEquals(1, ((GridView) detail.findViewById(R.id.zone_list_item_gridview)).getAdapter().getCount());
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
		assertEquals(1, tabs.getCurrentItem());
		assertEquals("李老师", text(row(rows(tabs.getChildAt(1).findViewById(R.id.read_listview), 1), 0), R.id.read_name));
	}

	private static int badge(View row) {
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
		ListView kinds = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		kinds.performItemClick(null, 1, 1);
		assertEquals("会议通知", text(publish, R.id.choose_type));
		app.type(publish, R.id.title_et, "全体教师会议");
		app.type(publish, R.id.publish_edit, "周五下午三点，会议室。");
		app.click(publish, R.id.tv_right);
		toast("发布成功");

		// 王老师 finds it unread above the one already there, reads it and comments
		Activity his = work(wang(), NoticeInSchoolActivity.class, false);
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
		app.until(() -> badge(row(again, 0)) == View.GONE);
		assertEquals(View.VISIBLE, badge(row(again, 1)));
		app.click(his, R.id.remove_all_red_btn);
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
		app.type(publish, R.id.publish_edit, new String(new char[501]).replace('\0', '字'));
		app.click(publish, R.id.tv_right);
		assertEquals("内容不能超过500字", app.latestToast());
		app.type(publish, R.id.publish_edit, "周三教研会");
		app.click(publish, R.id.tv_right);
		assertEquals("请先选择通知人员", app.latestToast());
		assertFalse(publish.isFinishing());

		// 李老师 takes back the school notice 王老师 is reading
		Activity detail = open(page(work(home, NoticeInSchoolActivity.class, false), 0, 1), 0);
		app.until(() -> "期中考试监考安排".equals(text(detail, R.id.web_title)));
		synchronized (app.server.store) {
			app.server.store.delete("oaNotices", app.server.store.first("oaNotices", "ID", "3001"));
		}
		app.click(detail, R.id.zone_list_item_comment_img);
		app.type(detail, R.id.zone_input_text, "收到");
		app.click(detail, R.id.zone_input_send);
		toast("该通知不存在或已删除");
	}
}
