package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;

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
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.classes.Z_The_CurriculumActivity_Test;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.fragment.ClassNoticeViewPager;
import com.Tortavex.ikuihuaparent.fragment.ClassViewPagerFragemnt;
import com.Tortavex.ikuihuaparent.fragment.MemberFragment;
import com.Tortavex.ikuihuaparent.fragment.MessageFragment;
import com.Tortavex.ikuihuaparent.fragment.MyFragment;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.Tortavex.ikuihuaschool.act.SchoolPortalActivity;
import com.Tortavex.ikuihuaschool.fragment.WorkFragment;
import com.hxy.exy.hjw.HJWHomeWorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The teacher home (its tabs, the work tab's menus and quick-add) and the office web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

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
		return (MainActivity) app.home("13800000001", "teach123", true);
	}

	/** A grid of the work tab (school or class), once the server's menus are in it. */
	private GridView grid(Activity home, int pager) {
		ViewGroup pages = home.findViewById(pager);
		app.until(() -> pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0)).getAdapter().getCount() > 0);
		return (GridView) pages.getChildAt(0);
	}

	/** Taps the grid's entry of that name; returns the screen it asks for. */
	private Intent tap(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				grid.performItemClick(null, i, i);
				return app.nextStarted();
			}
		}
		throw new AssertionError("no menu " + name);
	}

	@Test
	public void theTeacherHomesFiveTabsShowTheirPagesWithoutDots() throws Exception {
		MainActivity home = teacher();
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		ViewGroup frame = home.findViewById(R.id.main_frame);
		Class<?>[] pages = { WorkFragment.class, MessageFragment.class, ClassViewPagerFragemnt.class, MemberFragment.class, MyFragment.class };
		for (int i : new int[] { 1, 2, 3, 4, 0, 3 }) {
			tabs.getChildAt(i).performClick();
			Fragment page = home.fragments.get(i);
			app.until(() -> page.getView() != null);
			assertEquals(pages[i], page.getClass());
			assertFalse(page.isHidden());
			int top = frame.getChildCount() - 1;
			while (frame.getChildAt(top).getVisibility() != View.VISIBLE) {
				top--;
			}
			assertEquals(page.getView(), frame.getChildAt(top)); // the page on top, over those not visited again yet
		}
		for (int dot : new int[] { R.id.main_dian1, R.id.main_dian2, R.id.main_dian3, R.id.main_dian4 }) {
			assertEquals(View.GONE, home.findViewById(dot).getVisibility()); // nothing asks for red dots
		}
	}

	@Test
	public void theWorkTabsMenusOpenTheirScreens() throws Exception {
		MainActivity home = teacher();
		Object[][] office = { { "校园公告", SchoolBulletinActivity.class }, { "校内通知", NoticeInSchoolActivity.class },
				{ "个人通知", NoticeInSchoolActivity.class }, { "批文", ApprovalViewPageActivity.class }, { "校园门户", SchoolPortalActivity.class },
				{ "报修", RepairActivity.class }, { "外出", OutViewPageActivity.class }, { "请假", LeaveOneListActivity.class },
				{ "区县公文", AreaSchoolNoticeListActivity.class }, { "校长信箱", XZMailBox.class } };
		GridView school = grid(home, R.id.school_work_viewpager);
		for (Object[] menu : office) {
			assertEquals(((Class<?>) menu[1]).getName(), tap(school, (String) menu[0]).getComponent().getClassName());
		}
		assertFalse(tap(school, "校内通知").getBooleanExtra("is4personal", false));
		assertTrue(tap(school, "个人通知").getBooleanExtra("is4personal", false));
		Object[][] teaching = { { "班级通知", ClassNoticeViewPager.class }, { "班级成绩", ClassNoticeViewPager.class },
				{ "课程表", Z_The_CurriculumActivity_Test.class }, { "网页作业", HJWHomeWorkActivity.class },
				{ "投票调查", VotingViewPageActivity.class } };
		GridView classes = grid(home, R.id.class_work_viewpager);
		for (Object[] menu : teaching) {
			assertEquals(((Class<?>) menu[1]).getName(), tap(classes, (String) menu[0]).getComponent().getClassName());
		}

		// the sign-in has lapsed: the menus stay as they were, and the app asks to sign in again
		synchronized (app.server.store) {
			app.server.store.table("sessions").forEach(s -> app.server.store.delete("sessions", s));
		}
		RadioGroup tabs = home.findViewById(R.id.main_radiogroup);
		tabs.getChildAt(4).performClick();
		tabs.getChildAt(0).performClick();
		app.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(school.getAdapter().getCount(), grid(home, R.id.school_work_viewpager).getAdapter().getCount());
	}

	@Test
	public void theQuickAddMenuOpensThePublishScreens() throws Exception {
		MainActivity home = teacher();
		grid(home, R.id.class_work_viewpager);
		app.click(home, R.id.tv_right_view2);
		GridView add = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.the_fast_add);
		Object[][] expected = { { "批文", OAPublishActivity.class, "DOCUMENT" }, { "报修", RepairPublicActivity.class, null },
				{ "外出", AddOutActivity.class, null }, { "请假", OAPublishActivity.class, "LEAVE" },
				{ "校园公告", null, null }, { "校内通知", NoticeInSchoolPublicActivity.class, null },
				{ "个人通知", NoticeInSchoolPublicActivity.class, null }, { "班级作业", ZonePublishActivity.class, "3" },
				{ "班级通知", ZonePublishActivity.class, "5" }, { "投票调查", ZonePublishActivity.class, "11" } };
		assertEquals(expected.length, add.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], ((MenuVO) add.getAdapter().getItem(i)).getMenuName());
			add.getAdapter().getView(i, null, add).performClick();
			Intent next = app.nextStarted();
			assertEquals(expected[i][1] == null ? null : ((Class<?>) expected[i][1]).getName(), next == null ? null : next.getComponent().getClassName());
			if (expected[i][2] != null) {
				assertEquals(expected[i][2], next.hasExtra("TYPE") ? next.getStringExtra("TYPE") : next.getStringExtra("FROM_TYPE"));
			}
		}
		assertFalse(shadowOf(app.app).getLatestPopupWindow().isShowing());
	}
}
