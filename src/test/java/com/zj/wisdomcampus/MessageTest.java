/*
 * Exercises the Messages and contacts tabs of the teacher and parent homes, one-to-one and group
 * chats, and the reconnect service, through an AppDriver set up and stopped around each test. The
 * helpers read rows, pages and child views only after app.until() sees their adapters loaded, then
 * click them and follow the activity that starts. The checks read both the screen
 * (ChatActivity.messages, adapters, toasts, dialogs) and the stub server's Store tables such as
 * chatMessages, chatGroups and sessions. postAs plays a second phone by signing in and posting
 * over HTTP. Several tests save an activity's state and rebuild it from its intent and bundle, as
 * on a rotation.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.RecentChatAdapter;
import com.Tortavex.ikuihuaparent.classes.ChooseChatTeacherActivity;
import com.Tortavex.ikuihuaparent.classes.GroupChatAdapter;
import com.Tortavex.ikuihuaparent.entry.GroupChatVo;
import com.Tortavex.ikuihuaparent.entry.MessageVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.fragment.ClassNoticeViewPager;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.message.GroupChatActivity;
import com.Tortavex.ikuihuaparent.service.ReConnectService;
import com.Tortavex.ikuihuaparent.message.IkuihuaSystemNoticeActivity;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The Messages tab, chats, group chats, contacts and the reconnect service. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Created in setUp for each test and stopped in tearDown; tests also write into its server's
	 * store directly.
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
	 * Reads the group ID from the NoticeVO the chat screen was started with, so a test can look up
	 * that group's members or messages in the store.
	 */
	private static String groupOf(ChatActivity chat) {
		return ((NoticeVO) chat.getIntent().getSerializableExtra("noticeVO")).getGroupID();
	}

	/** Switches the home screen to a tab and waits for its page. */
	private void tab(Activity home, int radio, int view) {
		((RadioButton) home.findViewById(radio)).setChecked(true);
		// Checking the radio button switches the tab, but the page is built later, so the driver
		// runs until its view can be found.
		app.until(() -> home.findViewById(view) != null);
	}

	/** The Messages tab's rows, once loaded. */
	private List<NoticeVO> rows(ListView list) {
		// The list has a header, so its adapter wraps the real one. Rows are read only when the
		// wrapped adapter is the chat adapter and the count, header included, is above two.
		app.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof RecentChatAdapter
				&& list.getAdapter().getCount() > 2);
		return ((RecentChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getNoticeList();
	}

	/** Taps the row of that name (the list's header is row 0) and opens the screen it starts. */
	private Activity open(ListView list, String name) {
		// List position 0 is the header, so data item row-1 sits at position row; for example, the
		// third row's name is matched at row 3. The loop has no end check, so an unknown name ends
		// in an IndexOutOfBoundsException from get.
		int row = 1;
		while (!name.equals(rows(list).get(row - 1).getGroupName())) {
			row++;
		}
		// Only the position is passed; no item view is given.
		list.performItemClick(null, row, 0);
		return app.follow();
	}

	private static List<String> names(List<NoticeVO> rows) {
		List<String> names = new ArrayList<String>();
		for (NoticeVO n : rows) {
			// Joins each row's name and latest content so a whole list compares in one assertion,
			// for example "系统消息: 寒假安全提醒".
			names.add(n.getGroupName() + ": " + n.getSContent());
		}
		return names;
	}

	@Test
	public void messagesTabListsChatsAndChannelsAndOpensEach() throws Exception {
		// The teacher's list holds the three channels, the chat with 李爸爸, and his own group 语文备课组,
		// which the parent's list below lacks.
		Activity teacherHome = app.home("13800000001", "teach123", true);
		tab(teacherHome, R.id.radio_msg, R.id.recent_listview);
		ListView teacherList = teacherHome.findViewById(R.id.recent_listview);
		assertEquals(List.of("班级通知: 期末考试安排", "投票调查: 秋游去哪里", "系统消息: 寒假安全提醒", "李爸爸: 李小明爸爸，明天下午开家长会，请准时参加。",
				"语文备课组: 下周一集体备课。"), names(rows(teacherList)));
		// The cast to ChatActivity succeeds and the class equals GroupChatActivity, so a group row
		// opens that subclass.
		ChatActivity group = (ChatActivity) open(teacherList, "语文备课组");
		assertEquals(GroupChatActivity.class, group.getClass());
		assertEquals(View.VISIBLE, group.findViewById(R.id.tv_right).getVisibility()); // 群设置, for a group of its own
		app.until(() -> group.messages.size() == 1 && "下周一集体备课。".equals(group.messages.get(0).getSContent()));

		// Signs in as the parent in the same test; the same chat is listed under the teacher's
		// name, 王老师.
		Activity home = app.home("13900000002", "parent123", false);
		ListView list = home.findViewById(R.id.recent_listview);
		assertEquals(List.of("班级通知: 期末考试安排", "投票调查: 秋游去哪里", "系统消息: 寒假安全提醒", "王老师: 李小明爸爸，明天下午开家长会，请准时参加。"),
				names(rows(list)));

		assertEquals(ClassNoticeViewPager.class, open(list, "班级通知").getClass());
		IkuihuaSystemNoticeActivity channel = (IkuihuaSystemNoticeActivity) open(list, "系统消息");
		assertEquals("系统消息", text(channel, R.id.tv_title));
		ListView notices = channel.findViewById(R.id.recent_listview);
		// Waits for the channel's list to fill; row 1 is unread and row 3 read, so both badge
		// states are checked.
		app.until(() -> notices.getAdapter().getCount() == 5); // with his score notice between the two
		View unread = notices.getAdapter().getView(1, null, notices);
		View read = notices.getAdapter().getView(3, null, notices);
		assertEquals("寒假安全提醒", text(unread, R.id.system_item_name));
		assertEquals(View.VISIBLE, unread.findViewById(R.id.system_item_msgUnReadNum).getVisibility());
		// The read count is 1 before this user opens the notice.
		assertEquals("已阅读[1]", text(unread, R.id.system_readed));
		assertEquals(View.GONE, read.findViewById(R.id.system_item_msgUnReadNum).getVisibility());
		// Clicking the unread notice starts OADetailActivity; its URL is fetched directly to check
		// the page's text.
		notices.performItemClick(unread, 1, 0);
		Intent detail = app.nextStarted();
		assertEquals(OADetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(AppDriver.pageText(detail.getStringExtra("URL")).contains("寒假期间请注意出行安全。")); // as its page loads
		// Reopening the channel reloads it: the badge is gone and the count goes from 1 to 2, so
		// the server recorded the read.
		ListView again = open(list, "系统消息").findViewById(R.id.recent_listview); // read, it stays read
		app.until(() -> again.getAdapter().getCount() == 5);
		assertEquals(View.GONE, again.getAdapter().getView(1, null, again).findViewById(R.id.system_item_msgUnReadNum).getVisibility());
		assertEquals("已阅读[2]", text(again.getAdapter().getView(1, null, again), R.id.system_readed));

		ChatActivity chat = (ChatActivity) open(list, "王老师");
		app.until(() -> chat.messages.size() == 1);
		assertEquals("李小明爸爸，明天下午开家长会，请准时参加。", chat.messages.get(0).getSContent());
		// An isMine of 0 marks the message as the other side's.
		assertEquals(0, chat.messages.get(0).getIsMine());
	}

	/** The messages of a chat the server holds, as "User_ID:ContentType:SContent". */
	private List<String> stored(String groupId) {
		// A picture or voice message has no fixed content, so the tests match it by the prefix
		// "1:2:" or "1:3:", while text matches whole, as in "1:1:请带好作业本".
		List<String> out = new ArrayList<String>();
		for (JsonObject m : app.server.store.where("chatMessages", "GroupID", groupId)) {
			out.add(Store.text(m, "User_ID") + ":" + Store.text(m, "ContentType") + ":" + Store.text(m, "SContent"));
		}
		return out;
	}

	/** The same user on another phone: signs in and posts the form to the server's path. */
	private void postAs(String phone, String password, String identity, String path, String form) throws Exception {
		// Signs in over the HTTP API with the given identity (the tests pass 4 with the parent's
		// phone and 1 with the teacher's) to get a fresh token. Nothing is URL-encoded here, so
		// phone and password must be plain.
		JsonObject login = JsonParser.parseString(AppDriver.fetch(app.server.url() + "APi/Authority/CheckSUserLoginAuto?UserName="
				+ phone + "&Password=" + password + "&identity=" + identity)).getAsJsonObject();
		HttpURLConnection post = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		post.setDoOutput(true);
		// The token goes in the sgToken header; the body is sent form-encoded as given, so callers
		// encode their values themselves, as with SContent.
		post.setRequestProperty("sgToken", Store.text(login.getAsJsonObject("Data"), "UserToken"));
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Fails the test unless the server's JSON reply contains "HasError":false.
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"HasError\":false"));
	}

	/** Lets the chat's 2-second poll run until the condition holds. */
	private void poll(java.util.function.BooleanSupplier condition) {
		// Each check first moves the clock two seconds, so the chat's poll fires before the
		// condition is read.
		app.until(() -> {
			app.wait(Duration.ofSeconds(2));
			return condition.getAsBoolean();
		});
	}

	/**
	 * As used in these tests, isMine 1 is this phone's message and 0 the other side's, and
	 * contentType 1 is text, 2 picture and 3 voice. A null text matches any content.
	 */
	private static boolean shows(ChatActivity chat, int isMine, int contentType, String text) {
		for (MessageVO m : chat.messages) {
			if (m.getIsMine() == isMine && m.getContentType() == contentType && (text == null || text.equals(m.getSContent()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chatSendsTextPictureAndVoiceStoresThemAndShowsTheOtherSide() throws Exception {
		// The teacher opens the chat with 李爸爸, group 1580, which starts with one message.
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_msg, R.id.recent_listview);
		ChatActivity chat = (ChatActivity) open(home.findViewById(R.id.recent_listview), "李爸爸");
		app.until(() -> chat.messages.size() == 1);

		app.type(chat, R.id.chat_inputtext, "请带好作业本");
		app.click(chat, R.id.chat_send);
		// The send is stored as user 1 with content type 1 in group 1580.
		app.until(() -> stored("1580").contains("1:1:请带好作业本"));

		// a picture from the gallery
		app.click(chat, R.id.chat_addmore);
		app.click(chat, R.id.chat_menu_pic);
		Intent pick = app.nextStarted(); // taken off the queue, or a later follow() would find it there
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app.app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a 40x30 PNG into the cache directory as the picked image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the gallery request with that file's URI; the chat then uploads it as a type 2
		// message.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		app.until(() -> stored("1580").contains("1:2:"));

		// a voice clip: hold the talk button a second, then let go on it (the player reads 3 s)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		app.click(chat, R.id.chat_voice);
		View talk = chat.findViewById(R.id.chat_voice_speak_btn);
		// Thread.sleep, not the driver's clock, separates the press from the release, so real time
		// passes while the recording runs.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10000, 0));
		Thread.sleep(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 10000, 0));
		app.until(() -> stored("1580").contains("1:3:"));
		assertTrue(shows(chat, 1, 3, null));
		// a press the system takes back: nothing is sent, not even when the minute's limit runs out
		int sent = stored("1580").size();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10000, 10000, 0)); // on the button, now laid out
		assertEquals("松开 发送", ((TextView) talk).getText().toString());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10000, 10000, 0));
		assertEquals("按住 说话", ((TextView) talk).getText().toString());
		app.wait(Duration.ofSeconds(61));
		// A condition that is true at once only lets pending work run before the count is read
		// again.
		app.until(() -> true);
		assertEquals(sent, stored("1580").size());

		// the phone keeps the chat: the poll stores what the server holds
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(app.app);
		// The phone's chat database is RedDB at version 2. The poll must fill it with the four
		// messages so far: the first one, plus the text, picture and voice just sent.
		config.setDbName("RedDB");
		config.setDbVersion(2);
		DbUtils db = DbUtils.create(config);
		poll(() -> {
			try {
				return db.findAll(Selector.from(MessageVO.class)).size() == 4;
			} catch (Exception e) {
				// Wrapped as an AssertionError because a BooleanSupplier cannot throw a checked
				// exception.
				throw new AssertionError(e);
			}
		});

		// the parent answers from their phone; the teacher's poll shows it
		postAs("13900000002", "parent123", "4", "Api_V2/ClassNotice/ApiAddMsgMainInfo",
				"GroupID=1580&SContent=" + URLEncoder.encode("好的，谢谢王老师", "UTF-8"));
		poll(() -> shows(chat, 0, 1, "好的，谢谢王老师"));

		// the parent's phone shows the teacher's text, picture and voice clip
		Activity parentHome = app.home("13900000002", "parent123", false);
		ChatActivity parentChat = (ChatActivity) open(parentHome.findViewById(R.id.recent_listview), "王老师");
		// Five messages: the first one, the teacher's three, and the reply, which the parent's
		// phone shows as its own.
		app.until(() -> parentChat.messages.size() == 5);
		assertTrue(shows(parentChat, 0, 1, "请带好作业本"));
		// Picture and voice messages carry an empty SContent, so they match "" exactly.
		assertTrue(shows(parentChat, 0, 2, ""));
		assertTrue(shows(parentChat, 0, 3, ""));
		assertTrue(shows(parentChat, 1, 1, "好的，谢谢王老师"));
	}

	/** The page of a screen's pager, once its view is there. */
	private View page(Activity a, int i) {
		ViewPager pager = a.findViewById(R.id.vp_infodetial_pages);
		// Waits until the pager has an adapter and the fragment getItem(i) returns has a view,
		// since pages are built after the screen.
		app.until(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView() != null);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** The group names a tab of the group chat screen lists (none while it shows its tip). */
	private List<String> groups(Activity a, int tab) {
		// When the tab shows its tip, the wrapped adapter is not a GroupChatAdapter, so the loop
		// adds nothing and the list is empty.
		ListAdapter list = ((HeaderViewListAdapter) ((ListView) page(a, tab).findViewById(R.id.file_listview)).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; list instanceof GroupChatAdapter && i < list.getCount(); i++) {
			names.add(((GroupChatVo) list.getItem(i)).getGroupName());
		}
		return names;
	}

	/** Opens the group chat screen from the contacts tab. */
	private Activity groupChats(Activity home) {
		// The contacts page is ready once its group-chats entry can be found.
		tab(home, R.id.radio_member, R.id.qunliao);
		app.click(home, R.id.qunliao);
		return app.follow();
	}

	/** On the choose-teachers screen, ticks the teacher at that place of that department. */
	private void tick(Activity choose, int department, int teacher) {
		ExpandableListView list = choose.findViewById(R.id.member_list);
		// Waits for both departments before building the row's view and clicking it. A click
		// toggles the tick, as ticking the same teacher twice below leaves no one chosen.
		app.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.getExpandableListAdapter().getChildView(department, teacher, false, null, list).performClick();
	}

	private void groupMenu(Activity chat, int item) {
		app.click(chat, R.id.tv_right);
		// Going by the tests, item 0 adds members, item 1 renames and item 2 leaves.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void rename(Activity chat, String name) {
		groupMenu(chat, 1);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the rename request and its reply run.
		app.until(() -> true);
	}

	private List<String> members(String groupId) {
		// A group's members are a JSON array of user IDs in its chatGroups row, for example ["1",
		// "151", "152"].
		return new com.google.gson.Gson().fromJson(app.server.store.first("chatGroups", "GroupID", groupId).get("Members"), List.class);
	}

	@Test
	public void groupChatsListCreateAndOpen() throws Exception {
		// Tab 0 lists the user's own groups, tab 1 departments and tab 2 classes.
		Activity groups = groupChats(app.home("13800000001", "teach123", true));
		app.until(() -> groups(groups, 0).size() == 1);
		assertEquals(List.of("语文备课组"), groups(groups, 0));
		assertEquals(List.of("语文教研组"), groups(groups, 1));
		assertEquals(List.of("三年级二班"), groups(groups, 2));

		app.click(groups, R.id.add_group_chat);
		Activity choose = app.follow();
		// Ticks the second person in each department, 刘老师 and 孙主任, going by the contacts test's
		// listing.
		tick(choose, 0, 1);
		tick(choose, 1, 1);
		// The right-hand button counts the ticked people.
		assertEquals("确定(2)", text(choose, R.id.tv_right));
		app.click(choose, R.id.tv_right);
		GroupChatActivity chat = (GroupChatActivity) app.follow();
		assertEquals("刘老师、孙主任", text(chat, R.id.tv_title));
		app.until(() -> groups(groups, 0).size() == 2);
		// The new group holds the creator, user 1, and the two ticked teachers, 151 and 152.
		assertEquals(List.of("1", "151", "152"), members(groupOf(chat)));

		// a department's group is made when it is first opened (the class's group is there already)
		ListView departments = page(groups, 1).findViewById(R.id.file_listview);
		// Position 1 is the first department, after the list header.
		departments.performItemClick(null, 1, 0);
		GroupChatActivity departmentChat = (GroupChatActivity) app.follow();
		assertEquals("语文教研组", text(departmentChat, R.id.tv_title));
		// The department's group is stored with ClassID 1501.
		assertEquals("1501", Store.text(app.server.store.first("chatGroups", "GroupID", groupOf(departmentChat)), "ClassID"));
		// Opening a department's group also finishes the group-chat screen.
		assertTrue(groups.isFinishing());
	}

	@Test
	public void groupChatAddsMembersRenamesAndLeaves() throws Exception {
		Activity groups = groupChats(app.home("13800000001", "teach123", true));
		app.until(() -> groups(groups, 0).size() == 1);
		((ListView) page(groups, 0).findViewById(R.id.file_listview)).performItemClick(null, 1, 0);
		GroupChatActivity chat = (GroupChatActivity) app.follow();
		app.until(() -> chat.messages.size() == 1);

		groupMenu(chat, 0);
		Activity choose = app.follow();
		assertEquals("添加成员", text(choose, R.id.tv_title));
		// Ticks 孙主任; afterwards the stored members are 1, 151 and 152.
		tick(choose, 1, 1);
		app.click(choose, R.id.tv_right);
		app.until(choose::isFinishing);
		assertEquals(List.of("1", "151", "152"), members("1581"));

		rename(chat, "备课小组");
		app.until(() -> "备课小组".equals(text(chat, R.id.tv_title)));
		// The open list screen shows the new name without being reopened.
		app.until(() -> groups(groups, 0).equals(List.of("备课小组")));

		groupMenu(chat, 2);
		// Confirms leaving: the chat closes, the group drops from this user's list, and user 1 is
		// removed from the stored members.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.until(chat::isFinishing);
		app.until(() -> groups(groups, 0).isEmpty());
		assertEquals(List.of("151", "152"), members("1581"));
	}

	@Test
	public void groupChatRefusesNoMembersAnEmptyNameAndALeftGroup() throws Exception {
		Activity groups = groupChats(app.home("13800000001", "teach123", true));
		app.click(groups, R.id.add_group_chat);
		Activity choose = app.follow();
		// Ticking the same teacher twice unticks them, so the confirm is refused with no one
		// chosen and nothing started.
		tick(choose, 0, 1);
		tick(choose, 0, 1);
		app.click(choose, R.id.tv_right);
		assertEquals("请选择群聊成员", app.latestToast());
		assertEquals(null, app.nextStarted());

		app.until(() -> groups(groups, 0).size() == 1);
		((ListView) page(groups, 0).findViewById(R.id.file_listview)).performItemClick(null, 1, 0);
		GroupChatActivity chat = (GroupChatActivity) app.follow();
		// A name of a single space is refused as empty.
		rename(chat, " ");
		assertEquals("群名不能为空", app.latestToast());
		// left on another phone: this one is refused
		postAs("13800000001", "teach123", "1", "Api_V2/ClassNotice/ApiExitChatGroup", "GroupID=1581");
		rename(chat, "备课小组");
		app.toast("您不在该群聊中");
		assertEquals("语文备课组", Store.text(app.server.store.first("chatGroups", "GroupID", "1581"), "GroupName"));
	}

	@Test
	public void groupChatsSurviveTheScreenBeingRecreatedAsOnARotation() throws Exception {
		Activity groups = groupChats(app.home("13800000001", "teach123", true));
		app.until(() -> groups(groups, 0).size() == 1);
		Bundle saved = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(groups, saved);
		// Builds a new instance from the same intent and saved bundle; it must load its group list
		// again on its own.
		Activity again = Robolectric.buildActivity(groups.getClass(), groups.getIntent()).setup(saved).get();
		app.until(() -> groups(again, 0).size() == 1);
	}

	/** A contact row of a contacts list: the group's child at that place. */
	private View contact(ExpandableListView list, int group, int child) {
		// Waits only until the group exists; the child view is built from the adapter even though
		// the group is not expanded.
		app.until(() -> list.getExpandableListAdapter().getGroupCount() > group);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private List<String> contactGroups(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			View group = a.getGroupView(g, false, null, list);
			// Each group becomes its two header texts followed by every child's name, for example
			// "语文教研组 /3: 王老师 刘老师 李老师".
			StringBuilder people = new StringBuilder(text(group, R.id.item_group_value1) + text(group, R.id.item_group_value2) + ":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				people.append(" ").append(text(contact(list, g, c), R.id.item_child_name));
			}
			out.add(people.toString());
		}
		return out;
	}

	/** Taps a contact's message button and opens the chat it starts. */
	private ChatActivity message(View contact) {
		// The message button must be visible; the first department's first row, by contrast, has
		// it gone.
		assertEquals(View.VISIBLE, contact.findViewById(R.id.item_child_message).getVisibility());
		contact.findViewById(R.id.item_child_message).performClick();
		return (ChatActivity) app.follow();
	}

	@Test
	public void contactsTabListsDepartmentsAndClassesAndStartsChats() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_member, R.id.vp_infodetial_pages);
		ExpandableListView departments = page(home, 0).findViewById(R.id.member_list);
		app.until(() -> departments.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(List.of("语文教研组 /3: 王老师 刘老师 李老师", "教务处 /2: 刘老师 孙主任"), contactGroups(departments));
		assertEquals(View.GONE, contact(departments, 0, 0).findViewById(R.id.item_child_message).getVisibility());
		ChatActivity chat = message(contact(departments, 1, 1));
		assertEquals("孙主任", text(chat, R.id.tv_title));
		// A one-to-one chat is stored as a group of two members: user 1 and 152.
		assertEquals(List.of("1", "152"), members(groupOf(chat)));

		ExpandableListView classes = page(home, 1).findViewById(R.id.member_list);
		app.until(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(List.of("三年级二班[3]: 王老师 李小明 张小红"), contactGroups(classes));
		// Child 1 of the class is 李小明; the chat opens with his parent, titled 爸爸, and holds the
		// existing message.
		ChatActivity parentChat = message(contact(classes, 0, 1));
		assertEquals("爸爸", text(parentChat, R.id.tv_title));
		app.until(() -> parentChat.messages.size() == 1);
		assertEquals("李小明爸爸，明天下午开家长会，请准时参加。", parentChat.messages.get(0).getSContent());

		// the home is recreated, as on a rotation: its contacts tab is built again and lists the classes
		Bundle saved = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(home, saved);
		// The rebuilt home must build its contacts tab again and load the class list.
		Activity again = Robolectric.buildActivity(home.getClass(), home.getIntent()).setup(saved).get();
		tab(again, R.id.radio_member, R.id.vp_infodetial_pages);
		ExpandableListView rebuilt = page(again, 1).findViewById(R.id.member_list);
		app.until(() -> rebuilt.getExpandableListAdapter().getGroupCount() == 1);
	}

	@Test
	public void contactsTabHidesTheMessagesTabTheFirstTimeItOpens() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		View messages = home.findViewById(R.id.recent_listview);
		// isShown also checks the ancestors, so once the contacts tab is open the messages page no
		// longer counts as shown.
		assertTrue(messages.isShown());
		tab(home, R.id.radio_member, R.id.vp_infodetial_pages);
		assertFalse(messages.isShown());
	}

	@Test
	public void aLongPressOnTheEmptyMessagesListDoesNothing() throws Exception {
		Activity home = app.home("13917000003", "circle3", false); // no chats and no channels
		ListView list = home.findViewById(R.id.recent_listview);
		app.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NoDataAdapter);
		// A long press on position 1, the no-data row, returns false: the press is not handled.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0)); // the 没有收到消息 row
	}

	@Test
	public void contactsSurviveTheScreenBeingRecreatedAsOnARotation() throws Exception {
		// Inserted before sign-in, so the contacts load this second parent.
		app.server.store.insert("parents", Store.obj("User_ID", "3", "SID", "21", "Rela", "妈妈")); // 李小明 has two parents
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_msg, R.id.recent_listview);
		((View) home.findViewById(R.id.recent_listview).getParent()).findViewById(R.id.tv_right_view).performClick();
		// From the add button's popup, picks a chat from the contacts.
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.add_chat_test).performClick();
		Activity contacts = app.follow();
		app.until(() -> ((ExpandableListView) page(contacts, 1).findViewById(R.id.member_list)).getExpandableListAdapter().getGroupCount() == 1);
		Bundle saved = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(contacts, saved);
		Activity again = Robolectric.buildActivity(contacts.getClass(), contacts.getIntent()).setup(saved).get();
		ViewPager pager = again.findViewById(R.id.vp_infodetial_pages);
		pager.setCurrentItem(1);
		// Once page 1 is current, the rebuilt pager has both pages attached as children.
		app.until(() -> pager.getChildCount() == 2);
		ExpandableListView people = pager.getChildAt(1).findViewById(R.id.member_list);
		app.until(() -> people.getExpandableListAdapter().getGroupCount() == 1);
		people.expandGroup(0);
		contact(people, 0, 1).findViewById(R.id.item_child_message).performClick(); // his parents drop below the title bar
		// With two parents, the message button shows a popup to choose between them instead of
		// starting a chat.
		assertTrue(shadowOf(app.app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void contactsRefuseAContactWhoLeftTheSchool() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_member, R.id.vp_infodetial_pages);
		ExpandableListView departments = page(home, 0).findViewById(R.id.member_list);
		View sun = contact(departments, 1, 1);
		// Moves user 152 to another school after the row is shown, so the server refuses the chat
		// and no screen starts.
		app.server.store.first("users", "User_ID", "152").addProperty("School_ID", "102");
		sun.findViewById(R.id.item_child_message).performClick();
		app.toast("没有找到该用户");
		assertEquals(null, app.nextStarted());
	}

	@Test
	public void messagesAddButtonOpensContactsForTeachersAndParents() throws Exception {
		// a teacher's add button opens the menu: a group chat, or a chat from the contacts
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_msg, R.id.recent_listview);
		View add = ((View) home.findViewById(R.id.recent_listview).getParent()).findViewById(R.id.tv_right_view);
		add.performClick();
		android.widget.PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
		// The group-chat entry starts ChooseChatTeacherActivity and closes the menu.
		menu.getContentView().findViewById(R.id.add_groupchat).performClick();
		assertEquals(ChooseChatTeacherActivity.class.getName(), app.nextStarted().getComponent().getClassName());
		assertTrue(!menu.isShowing());
		add.performClick();
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.add_chat_test).performClick();
		Activity contacts = app.follow();
		ExpandableListView staff = page(contacts, 0).findViewById(R.id.member_list);
		app.until(() -> staff.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListView people = page(contacts, 1).findViewById(R.id.member_list);
		// The class's third row, 张小红, opens a chat with her parent, user 3, titled 妈妈.
		ChatActivity withMother = message(contact(people, 0, 2));
		assertEquals("妈妈", text(withMother, R.id.tv_title));
		assertEquals(List.of("1", "3"), members(groupOf(withMother)));

		// a parent's contacts tab and add button: the class's teacher and the other children's parents
		Activity parentHome = app.home("13900000002", "parent123", false);
		tab(parentHome, R.id.radio_member, R.id.vp_infodetial_pages);
		ExpandableListView classes = page(parentHome, 0).findViewById(R.id.member_list);
		app.until(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(List.of("三年级二班[3]: 王老师 李小明 张小红"), contactGroups(classes));
		tab(parentHome, R.id.radio_msg, R.id.recent_listview);
		((View) parentHome.findViewById(R.id.recent_listview).getParent()).findViewById(R.id.tv_right_view).performClick();
		Activity parentContacts = app.follow();
		// Row 0 of the parent's contacts is the class teacher.
		ChatActivity chat = message(contact(parentContacts.findViewById(R.id.member_list), 0, 0));
		assertEquals("王老师", text(chat, R.id.tv_title));
		app.until(() -> chat.messages.size() == 1);
	}

	@Test
	public void choosePeopleForAClassNotice() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		tab(home, R.id.radio_msg, R.id.recent_listview);
		Activity notices = open(home.findViewById(R.id.recent_listview), "班级通知");
		app.click(notices, R.id.add_notification_image);
		Activity publish = app.follow();
		app.click(publish, R.id.choose_person);
		// The choose screen is started for a result, so it is taken from the publish screen's
		// queue and started by hand.
		Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity choose = app.start(request);
		ExpandableListView list = choose.findViewById(R.id.member_list);
		app.until(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.getExpandableListAdapter().getChildView(0, 1, false, null, list).performClick();
		list.getExpandableListAdapter().getChildView(0, 2, false, null, list).performClick();
		// The choose-all label counts the two ticked people.
		assertEquals("(2)已选择/取消选择", text(choose, R.id.choose_all));
		app.click(choose, R.id.tv_right);
		// Hands the choose screen's result back to the publish screen for that request.
		app.returnResult(choose, publish, request);
		assertEquals("2人", text(publish, R.id.choose_person));
	}

	@Test
	public void homeRestartsTheReconnectServiceOnEveryResume() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		// Showing the home both starts ReConnectService and stops it, and both calls are recorded.
		Intent started = shadowOf(app.app).getNextStartedService();
		assertEquals(ReConnectService.class.getName(), started.getComponent().getClassName());
		assertEquals(ReConnectService.class.getName(), shadowOf(app.app).getNextStoppedService().getComponent().getClassName());
		// Runs the service's create and destroy once with the recorded intent.
		org.robolectric.Robolectric.buildService(ReConnectService.class, started).create().destroy();
		// back to the home screen from another one
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// A pause and then a resume, as when coming back from another screen, must start the
		// service again.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
		assertEquals(ReConnectService.class.getName(), shadowOf(app.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void chatSendsNoEmptyTextAndAsksToSignInAgainWhenTheServerForgetsTheSignIn() throws Exception {
		Activity home = app.home("13900000002", "parent123", false);
		ChatActivity chat = (ChatActivity) open(home.findViewById(R.id.recent_listview), "王老师");
		app.until(() -> chat.messages.size() == 1);
		// Sending with an empty input adds no message.
		app.click(chat, R.id.chat_send);
		app.until(() -> true);
		assertEquals(1, chat.messages.size());

		// Deleting every stored session makes the server reject the next send's token.
		for (JsonObject session : app.server.store.table("sessions")) {
			app.server.store.delete("sessions", session);
		}
		ShadowAlertDialog.reset(); // the sign-in screen's SD card notice is not the dialog awaited
		app.type(chat, R.id.chat_inputtext, "在吗");
		app.click(chat, R.id.chat_send);
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("认证失效,请重新登录?", shadowOf(dialog).getMessage().toString());
		// The rejected text is not stored; group 1580 keeps only its first message.
		assertEquals(List.of("1:1:李小明爸爸，明天下午开家长会，请准时参加。"), stored("1580"));
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		app.until(() -> true);
		// Confirming starts a screen with the LostToken flag set.
		assertTrue(app.nextStarted().getBooleanExtra("LostToken", false));
	}
}
