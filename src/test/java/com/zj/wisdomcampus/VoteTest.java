/*
 * Robolectric tests that drive the app's vote screens through AppDriver against a stub server,
 * seeding votes straight into its Store and then checking both the screens and the stored records.
 * Each test gets a new driver in setUp and stops it in tearDown. The helpers chain together: tab()
 * opens a home tab, teacherVotes() and parentVotes() go from there to the vote lists, list() and
 * open() wait for data to load, and published() adds votes behind the app's back. chooser() and
 * done() share chooserRequest, so done() must follow the chooser() call whose screen it closes.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.row;
import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseVotingDepartmentAdapter;
import com.Tortavex.ikuihuaparent.adapter.ReadListAdapter;
import com.Tortavex.ikuihuaparent.adapter.RecentChatAdapter;
import com.Tortavex.ikuihuaparent.adapter.VotingAdapter;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.entry.VotingVo;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.VoteApi;

/** Votes: publishing one to chosen recipients, the vote lists, one vote and casting it. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/**
	 * A new driver is made for each test, so screens and stub-server data from one test never
	 * reach the next.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the driver is stopped every time.
		app.stop();
	}

	/**
	 * Reads the home activity's "fragments" field by reflection, so that field must be public or
	 * getField throws NoSuchFieldException. The fragment is taken before the click so the wait
	 * below can watch it.
	 */
	private View tab(Activity home, int radio, int index) throws Exception {
		Fragment tab = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(index);
		home.findViewById(radio).performClick();
		// A fragment's view stays null until the tab switch has attached and created the fragment,
		// so this polls until it exists.
		app.until(() -> tab.getView() != null);
		return tab.getView();
	}

	/** A teacher's work tab: the class grid's vote menu opens the vote lists. */
	private Activity teacherVotes(String phone, String password) throws Exception {
		// The boolean picks the teacher's home, and index 0 of its fragments is the work tab.
		View work = tab(app.home(phone, password, true), R.id.radio_work, 0);
		ViewGroup pages = work.findViewById(R.id.class_work_viewpager);
		// The pager fills in asynchronously, and its first child holds the grid of class menus.
		app.until(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches the vote menu by its name rather than by its place, so the order of the grid
			// doesn't matter.
			if ("投票调查".equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				grid.performItemClick(null, i, 0);
			}
		}
		return app.follow();
	}

	/** A parent's Messages tab: the vote channel opens the vote lists. */
	private Activity parentVotes(String phone, String password) throws Exception {
		ListView channels = tab(app.home(phone, password, false), R.id.radio_msg, 0).findViewById(R.id.recent_listview);
		// Waits until the wrapped adapter is a RecentChatAdapter and has rows, because the list
		// may be empty or hold another adapter at first.
		app.until(() -> adapter(channels) instanceof RecentChatAdapter && adapter(channels).getCount() > 0);
		RecentChatAdapter rows = (RecentChatAdapter) adapter(channels);
		for (int i = 0; i < rows.getCount(); i++) {
			// A notice whose from-type is "9" is the vote channel. The position is i + 1 because
			// ListView positions count the header row ahead of the adapter's items.
			if ("9".equals(rows.getNoticeList().get(i).getFromType())) {
				channels.performItemClick(null, i + 1, 0);
			}
		}
		return app.follow();
	}

	/** The view of a fragment page of a pager, once it is made. */
	private View page(Activity a, int pager, int page) {
		// f is looked up only once, before the wait, so the pager must already have added the
		// fragment. Only its view is waited for. For page 1 the tag reads "android:switcher:" +
		// pager id + ":1".
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager + ":" + page); // FragmentPagerAdapter's tag
		app.until(() -> f.getView() != null);
		return f.getView();
	}

	/** The list of a page of the vote lists (0 class votes, 1 school votes), once it has loaded. */
	private ListView list(Activity votes, int page) {
		ListView list = page(votes, R.id.contact_viewpager, page).findViewById(R.id.recent_listview);
		// Treats "loaded" as at least one title, so a page that is meant to stay empty can't be
		// read with this helper.
		app.until(() -> !titles(list).isEmpty());
		return list;
	}

	private static android.widget.ListAdapter adapter(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter only when it has header or footer
		// views, so this cast relies on the pull-to-refresh header being there.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Reads the titles from the adapter's data, not from the rows, so it includes votes that
		// are off screen.
		for (VotingVo v : ((VotingAdapter) adapter(list)).getVotingVos()) {
			titles.add(v.getTitle());
		}
		return titles;
	}

	/** Taps a vote of the list and opens it once its detail has come. */
	private Activity open(ListView list, int i) {
		// Passes the row's view, and uses position i + 1 to step past the header.
		list.performItemClick(row(list, i), i + 1, 0);
		Activity detail = app.follow();
		// The detail counts as loaded once its theme text is filled, which happens only after the
		// detail reply arrives.
		app.until(() -> ((TextView) detail.findViewById(R.id.voting_theme)).length() > 0);
		return detail;
	}

	/** At the top of the list, pulls it down past its header, as a finger does to refresh it. */
	private void pull(ListView list) {
		// The large negative scroll brings any list used here to its top before the drag. The
		// three events share one timestamp and drag from y 10 to 800, a 790-pixel pull past the
		// header.
		list.scrollListBy(-10000);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	/** The n-th option row of a vote's detail. */
	private static View option(Activity detail, int n) {
		// n counts from 0 over the direct children of option_LL, one per option.
		return ((LinearLayout) detail.findViewById(R.id.option_LL)).getChildAt(n);
	}

	/** A vote another teacher published, with an open deadline, to the given parents. */
	private JsonObject published(String publisher, String title, String type, String... parents) {
		Store db = app.server.store;
		JsonArray options = new JsonArray();
		// Each seeded vote gets the same three options, so option indexes 0 to 2 exist in every
		// detail screen.
		for (String o : new String[] { "西湖", "植物园", "动物园" }) {
			options.add(Store.obj("Content", o));
		}
		JsonArray users = new JsonArray();
		for (String p : parents) {
			// Each recipient is added as a user ID with UserType "2".
			users.add(Store.obj("UserID", p, "UserType", "2"));
		}
		// Adds the vote under the store's monitor, so the insert can't interleave with other code
		// that synchronizes on the same store.
		synchronized (db) {
			// The 2099 deadline keeps the vote open. The publisher is looked up by its User_ID.
			// The returned JsonObject is the record that castingNeedsAChoiceAndAnOpenVote later
			// edits.
			return VoteApi.add(db, db.first("users", "User_ID", publisher), title, type, "2099-01-01 00:00", options, users);
		}
	}

	/** The names on a page of the feedback screen (0 not voted, 1 voted). */
	private String voters(FragmentActivity feedback, int page) {
		// Waits for at least one name, so a page that is expected to be empty can't be read this
		// way.
		ListView names = page(feedback, R.id.vp_infodetial_pages, page).findViewById(R.id.read_listview);
		app.until(() -> names.getAdapter().getCount() > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			out.add(((ReadListAdapter) names.getAdapter()).getReadList().get(i).getTrueName());
		}
		// Two names come back as "first,second" in the adapter's order.
		return String.join(",", out);
	}

	/**
	 * Set by chooser() and read by done(). It holds the intent that opened the chooser, so the
	 * result is returned against that same request.
	 */
	private Intent chooserRequest;

	/** From the publish screen to the recipients chooser; its departments and classes have come. */
	private Activity chooser(Activity publish, List<ExpandableListView> lists) {
		app.click(publish, R.id.choose_voting_person);
		// Takes the intent the click asked to start and builds the chooser from it, so the result
		// can be matched to this request later.
		chooserRequest = app.nextStarted();
		Activity chooser = app.start(chooserRequest);
		ViewGroup pages = chooser.findViewById(R.id.vp_infodetial_pages);
		app.until(() -> ((ViewPager) pages).getAdapter() != null);
		// Gives the pager a frame to lay out its pages, because its children don't exist until
		// then.
		app.wait(Duration.ofMillis(100)); // a frame: the pager lays out its pages
		for (int i = 0; i < 2; i++) {
			// The first child of each page is its ExpandableListView. Which page is which isn't
			// fixed, so they are sorted next.
			lists.add((ExpandableListView) ((ViewGroup) pages.getChildAt(i)).getChildAt(0));
		}
		// Puts the list with the department adapter first. Afterwards index 0 is departments and
		// index 1 is classes.
		lists.sort((a, b) -> a.getExpandableListAdapter() instanceof ChooseVotingDepartmentAdapter ? -1 : 1);
		// Ready once the class list shows its single class group.
		app.until(() -> lists.get(1).getExpandableListAdapter().getGroupCount() == 1);
		return chooser;
	}

	/** 完成 on the chooser: its choice goes back to the publish screen. */
	private void done(Activity chooser, Activity publish) {
		app.click(chooser, R.id.tv_right);
		// The click on 完成 sets the chooser's result, and returnResult hands it back to the publish
		// screen under the saved request.
		app.returnResult(chooser, publish, chooserRequest);
	}

	@Test
	public void teacherPublishesAVoteToChosenRecipientsAndItIsInTheirList() throws Exception {
		Activity votes = teacherVotes("13800000001", "teach123");
		// A hidden centre tab means this teacher has no school right, so there is only the class
		// list.
		assertEquals(View.GONE, votes.findViewById(R.id.tv_center).getVisibility()); // no school right: one list
		app.click(votes, R.id.add_homework_image);
		Activity publish = app.follow();
		app.type(publish, R.id.zone_publish_edit, "运动会项目");
		app.type(publish, R.id.option1, "跳绳");
		app.type(publish, R.id.option2, "拔河");
		app.click(publish, R.id.add_option_LL);
		app.type(publish, R.id.option_et, "接力");
		app.click(publish, R.id.voting_type_RL);
		// Choosing more_selection makes the vote multiple-choice, which is stored as Type "2"
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.more_selection).performClick();
		app.click(publish, R.id.voting_end_time);
		Dialog wheel = ShadowDialog.getLatestDialog();
		// Next year keeps the deadline in the future. For example, year 2031 with March 15, 18:30
		// should be stored as "2031-03-15 18:30".
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		int[][] picks = { { R.id.year, year }, { R.id.month, 3 }, { R.id.day, 15 }, { R.id.hour, 18 }, { R.id.min, 30 } };
		for (int[] pick : picks) {
			((NumberPicker) wheel.findViewById(pick[0])).setValue(pick[1]);
		}
		wheel.findViewById(R.id.confirm).performClick();

		// by department: the teachers' tab, 教务处 (赵主任 and 王老师)
		List<ExpandableListView> lists = new ArrayList<ExpandableListView>();
		Activity chooser = chooser(publish, lists);
		ExpandableListAdapter departs = lists.get(0).getExpandableListAdapter();
		// Ticking group 1's checkbox selects all of that department's members, two teachers.
		departs.getGroupView(1, false, null, lists.get(0)).findViewById(R.id.group_checkbox).performClick();
		done(chooser, publish);
		assertEquals("教师2人", text(publish, R.id.voting_num));

		// then by class and person instead: the parents' tab, the class, less 李小明
		lists.clear();
		chooser = chooser(publish, lists);
		app.click(chooser, R.id.parent_tv);
		ExpandableListAdapter classes = lists.get(1).getExpandableListAdapter();
		// Ticking the class group selects all of its parents, and clicking child 1 then drops one
		// of them, leaving two.
		classes.getGroupView(0, false, null, lists.get(1)).findViewById(R.id.group_checkbox).performClick();
		classes.getChildView(0, 1, false, null, lists.get(1)).performClick();
		done(chooser, publish);
		assertEquals("家长2人", text(publish, R.id.voting_num));

		app.click(publish, R.id.tv_right);
		app.toast("发布成功！");
		assertTrue(publish.isFinishing());
		JsonObject vote = app.server.store.first("votes", "Title", "运动会项目");
		assertEquals(year + "-03-15 18:30", Store.text(vote, "EndTime"));
		assertEquals("2", Store.text(vote, "Type"));
		assertEquals(3, vote.getAsJsonArray("Options").size());
		List<String> to = new ArrayList<String>();
		for (JsonElement u : vote.getAsJsonArray("Users")) {
			to.add(Store.text(u.getAsJsonObject(), "UserID"));
		}
		// The stored recipients are the remaining parent and the teacher from the earlier
		// department choice, in this order.
		assertEquals(Arrays.asList("3", "1"), to); // 张妈妈 and 王老师

		ListView list = list(parentVotes("13900000003", "parent456"), 0);
		assertEquals("运动会项目", titles(list).get(0));
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		assertEquals("进行中", text(row, R.id.is_end));
	}

	@Test
	public void theChooserOpensTheClassPageAfterTheTeachersListIsRefreshed() throws Exception {
		app.click(teacherVotes("13800000001", "teach123"), R.id.add_homework_image);
		Activity publish = app.follow();
		List<ExpandableListView> lists = new ArrayList<ExpandableListView>();
		Activity chooser = chooser(publish, lists);
		// Refreshes the teachers' list first. The check is that the class page still opens
		// afterwards and still has its one group.
		pull(lists.get(0));
		app.until(() -> lists.get(1).getExpandableListAdapter().getGroupCount() == 1);
		app.wait(Duration.ofMillis(100));
		app.click(chooser, R.id.parent_tv);
		app.wait(Duration.ofMillis(100));
		ViewPager pages = chooser.findViewById(R.id.vp_infodetial_pages);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		// The leading space is part of the label as the screen sets it.
		assertEquals(" 家长", text(chooser, R.id.identity_textview));
	}

	@Test
	public void publishingRefusesAShortTitleTooFewOrRepeatedOptionsAndNoRecipients() throws Exception {
		app.click(teacherVotes("13800000001", "teach123"), R.id.add_homework_image);
		Activity publish = app.follow();
		// A one-character title falls below the 2-to-80 rule.
		app.type(publish, R.id.zone_publish_edit, "运");
		app.click(publish, R.id.tv_right);
		assertEquals("请输入2-80个字！", app.latestToast());
		app.type(publish, R.id.zone_publish_edit, "运动会项目");
		app.type(publish, R.id.option1, "跳绳");
		app.click(publish, R.id.tv_right);
		assertEquals("请至少填写两个选项！", app.latestToast());
		app.type(publish, R.id.option2, "跳绳");
		app.click(publish, R.id.tv_right);
		assertEquals("请不要填写重复的选项！", app.latestToast());
		app.type(publish, R.id.option2, "拔河");
		app.click(publish, R.id.tv_right);
		assertEquals("请选择投票对象！", app.latestToast());
		assertFalse(publish.isFinishing());
		// Only the vote already in the store is there, so none of the refused attempts reached the
		// server.
		assertEquals(1, app.server.store.table("votes").size());
	}

	@Test
	public void voteListBadgesUnvotedPagesRefreshesAndHidesADeletedVote() throws Exception {
		// Twenty-one votes to one parent, one more than a full page of 20, so a footer to load
		// more appears.
		for (int i = 1; i <= 21; i++) {
			published("1901", "投票" + i, "1", "3");
		}
		ListView list = list(parentVotes("13900000003", "parent456"), 0);
		assertEquals(20, titles(list).size());
		assertEquals("投票21", titles(list).get(0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		assertEquals("立即参与   ", text(row(list, 0), R.id.have_to_read));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.have_voting).getVisibility()); // a parent sees no counts

		// the footer of a full page loads the next: the last vote, the seeded one, has ended
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		app.until(() -> titles(list).size() == 22);
		assertEquals("秋游去哪里", titles(list).get(21));
		assertEquals("已结束", text(row(list, 21), R.id.is_end));
		assertEquals("查看   ", text(row(list, 21), R.id.have_to_read));

		published("1901", "投票22", "1", "3");
		// A pull reloads only the first page, so the list is back to 20 with the newest on top.
		pull(list);
		app.until(() -> "投票22".equals(titles(list).get(0)));
		assertEquals(20, titles(list).size());

		// a long press deletes a vote on this phone: it stays hidden after a refresh
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
		assertEquals("投票21", titles(list).get(0));
		published("1901", "投票23", "1", "3");
		pull(list);
		app.until(() -> "投票23".equals(titles(list).get(0)));
		assertFalse(titles(list).contains("投票22"));
		// The first page of 20 minus the vote hidden on this phone leaves 19.
		assertEquals(19, titles(list).size());
	}

	@Test
	public void schoolVotesAreATabForTeachersWithTheRight() throws Exception {
		Activity votes = teacherVotes("13819000001", "teach901");
		assertEquals(View.VISIBLE, votes.findViewById(R.id.tv_center).getVisibility());
		app.click(votes, R.id.tv_home_work);
		// Tapping tv_home_work switches the pager to page 1, the school votes.
		assertEquals(1, ((MyViewPager) votes.findViewById(R.id.contact_viewpager)).getCurrentItem());
		assertEquals(Arrays.asList("秋游去哪里"), titles(list(votes, 1))); // 王老师's vote to the class's parents
		// recreated, as on a rotation: both lists are built again
		android.os.Bundle saved = new android.os.Bundle();
		// Saves the state and builds a new activity from it with the same intent, as a rotation
		// does.
		new android.app.Instrumentation().callActivityOnSaveInstanceState(votes, saved);
		Activity again = org.robolectric.Robolectric.buildActivity(votes.getClass(), votes.getIntent()).setup(saved).get();
		assertEquals(Arrays.asList("秋游去哪里"), titles(list(again, 1)));
	}

	@Test
	public void recipientVotesAndSeesTheCountsThenThePublisherSeesWhoHasVoted() throws Exception {
		// A multiple-choice vote from user "1" to two parents, so each option count can show one
		// voter of two.
		published("1", "春游去哪里", "2", "2", "3");
		ListView list = list(parentVotes("13900000003", "parent456"), 0);
		Activity detail = open(list, 0);
		assertEquals("多选（无限制）", text(detail, R.id.option_choose_text));
		// Counts stay hidden until this user has voted.
		assertEquals(View.GONE, option(detail, 0).findViewById(R.id.option_count).getVisibility());
		option(detail, 0).performClick();
		option(detail, 2).performClick();
		app.click(detail, R.id.voting_btn);
		// The vote button hides once the cast succeeds, and that marks the end of the reply.
		app.until(() -> detail.findViewById(R.id.voting_btn).getVisibility() == View.GONE);
		assertEquals("投票成功", app.latestToast());
		assertEquals("1票", text(option(detail, 0), R.id.option_count));
		assertEquals("0票", text(option(detail, 1), R.id.option_count));
		assertEquals("1票", text(option(detail, 2), R.id.option_count));
		assertEquals(View.GONE, detail.findViewById(R.id.voting_feedback_LL).getVisibility());

		// User "1" is the teacher who published, so the detail shows voted and not-voted counts.
		Activity mine = open(list(teacherVotes("13800000001", "teach123"), 0), 0);
		assertEquals("已投票 [1]", text(mine, R.id.have_voting));
		assertEquals("未投票 [1]", text(mine, R.id.have_not_voting));
		app.click(mine, R.id.have_not_voting);
		FragmentActivity feedback = (FragmentActivity) app.follow();
		assertEquals("投票反馈", text(feedback, R.id.tv_title));
		assertEquals("李爸爸", voters(feedback, 0));
		assertEquals("张妈妈", voters(feedback, 1));
	}

	@Test
	public void castingNeedsAChoiceAndAnOpenVote() throws Exception {
		JsonObject vote = published("1", "春游去哪里", "1", "3");
		ListView list = list(parentVotes("13900000003", "parent456"), 0);
		Activity detail = open(list, 0);
		app.click(detail, R.id.voting_btn);
		assertEquals("请选择投票选项", app.latestToast());
		// Edits the record that published() returned, so the open screen now holds a vote whose
		// deadline has already passed.
		vote.addProperty("EndTime", "2020-01-01 00:00"); // the deadline passes while the vote is open
		option(detail, 1).performClick();
		app.click(detail, R.id.voting_btn);
		app.toast("投票已结束");
		// The refused cast leaves no choice stored for this vote.
		assertTrue(app.server.store.where("voteChoices", "VoteID", Store.text(vote, "VoteID")).isEmpty());

		// The new vote sits at the top, so position 1 is the seeded vote that has already ended.
		Activity ended = open(list, 1); // the seeded vote, ended: its counts, no voting
		assertEquals("已结束", text(ended, R.id.is_end));
		assertEquals(View.GONE, ended.findViewById(R.id.voting_btn).getVisibility());
		assertEquals("1票", text(option(ended, 0), R.id.option_count));
	}
}
