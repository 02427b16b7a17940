package com.zj.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.MenuVO;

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

	/** Signs in as a teacher and opens the work tab's menu of that name in a grid (school or class). */
	private Activity menu(String phone, String password, int grid, String name) throws Exception {
		Activity home = app.home(phone, password, true);
		Fragment work = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(0);
		app.until(() -> work.getView() != null);
		ViewGroup pages = work.getView().findViewById(grid);
		app.until(() -> pages.getChildCount() > 0);
		GridView menus = (GridView) pages.getChildAt(0);
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			if (name.equals(((MenuVO) menus.getAdapter().getItem(i)).getMenuName())) {
				menus.performItemClick(null, i, 0);
				return app.follow();
			}
		}
		throw new AssertionError("no menu " + name);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	// -- blogs --------------------------------------------------------------------------------

	/** A page of the blog screen: its posts, once it shows the titles given, newest first. */
	private ListView blogs(Activity screen, int page, String... titles) {
		List<Fragment> pages = ReflectionHelpers.getField(screen, "fragments");
		app.until(() -> pages.get(page).getView() != null);
		ListView list = pages.get(page).getView().findViewById(R.id.zone_listview);
		app.until(() -> {
			if (titles.length == 0) {
				return !(adapter(list) instanceof ZoneMainAdapter);
			}
			if (!(adapter(list) instanceof ZoneMainAdapter) || adapter(list).getCount() != titles.length) {
				return false;
			}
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
		app.click(form, row);
		Intent request = app.nextStarted();
		Activity chooser = app.start(request);
		ListView list = chooser.findViewById(R.id.choose_listview);
		app.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.choose_name).performClick();
		app.returnResult(chooser, form, request);
	}

	private Activity blogForm(Activity screen) {
		app.click(screen, R.id.add_notification_image);
		Activity form = app.follow();
		app.until(() -> form.findViewById(R.id.regional_column).getVisibility() == View.GONE); // no area columns here
		return form;
	}

	@Test
	public void aTeacherPublishesABlogFindsItInTheSchoolsAndHisOwnListAndCommentsOnIt() throws Exception {
		Activity screen = menu("13800000001", "teach123", R.id.school_work_viewpager, "博文");
		ListView school = blogs(screen, 0, "开学第一课");
		ListView mine = blogs(screen, 1);

		Activity form = blogForm(screen);
		column(form, R.id.school_column);
		assertEquals("教学心得", text(form.getWindow().getDecorView(), R.id.school_column));
		column(form, R.id.individual_column);
		assertEquals("我的随笔", text(form.getWindow().getDecorView(), R.id.individual_column));
		app.click(form, R.id.isshare);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_student).performClick();
		assertEquals("学校可见", text(form.getWindow().getDecorView(), R.id.isshare));
		app.type(form, R.id.title_et, "期中复习计划");
		app.type(form, R.id.publish_edit, "先梳理错题，再分组练习。");
		app.click(form, R.id.tv_right);
		app.toast("发布成功");
		assertTrue(form.isFinishing());

		pull(school);
		blogs(screen, 0, "期中复习计划", "开学第一课");
		pull(mine);
		blogs(screen, 1, "期中复习计划");

		// a comment under the new post, kept by the server
		adapter(school).getView(0, null, school).findViewById(R.id.zone_list_item_comment_img).performClick();
		View page = (View) school.getParent();
		View bar = page.findViewById(R.id.zone_bottom_rootview);
		app.until(() -> bar.getVisibility() == View.VISIBLE);
		((TextView) page.findViewById(R.id.zone_input_text)).setText("计划很实用");
		page.findViewById(R.id.zone_input_send).performClick();
		app.until(() -> bar.getVisibility() == View.GONE);
		app.wait(Duration.ofMillis(500));
		assertEquals("计划很实用", ((CFVO) adapter(school).getItem(0)).getComments().get(0).getCommentContent());
		pull(school);
		app.until(() -> adapter(school).getItem(0) != null && ((CFVO) adapter(school).getItem(0)).getComments().size() == 1);
		assertEquals("王老师", ((CFVO) adapter(school).getItem(0)).getComments().get(0).getTrueName());
	}

	@Test
	public void aBlogNeedsATitleAContentOfAtMost500AndAColumn() throws Exception {
		Activity form = blogForm(menu("13800000001", "teach123", R.id.school_work_viewpager, "博文"));
		app.click(form, R.id.tv_right);
		assertEquals("请填写主题", app.latestToast());
		app.type(form, R.id.title_et, "读书笔记");
		app.click(form, R.id.tv_right);
		assertEquals("请填写内容", app.latestToast());
		app.type(form, R.id.publish_edit, "读".repeat(501));
		app.click(form, R.id.tv_right);
		assertEquals("内容不能超过500字", app.latestToast());
		app.type(form, R.id.publish_edit, "读".repeat(500));
		app.click(form, R.id.tv_right);
		assertEquals("请选择一项栏目", app.latestToast());
		assertFalse(form.isFinishing());
	}
}
