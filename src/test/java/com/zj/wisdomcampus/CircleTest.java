/*
 * Drives the class circle tab in Robolectric as parents, teachers and a headmaster, and checks its
 * feed, filters, publishing, a post's detail, sign-ups and members' post lists against the
 * server's store and the local database. setUp sets ClassFragment's static newCFs, getDataTime and
 * noClass back to an empty list, "0" and false before each test, since static state is not rebuilt
 * with each app. feed or app.home sets the home field, which circle, filter and publishMenu read,
 * so one of them runs first in each test. otherPhone plays a second member straight over HTTP,
 * changing server data that the app then has to pick up on a refresh or its next request.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.adapter;
import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ApplyClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.database.DatabaseHelper;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.fragment.ClassFragment;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaschool.act.ClassZoneActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The class circle: the feed, publishing, a post's detail, my and another member's posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * A new driver per test, stopped in tearDown.
	 */
	private AppDriver app;
	/** The home screen signed in to last. */
	private Activity home;

	@Before
	public void setUp() {
		app = new AppDriver();
		// These static fields are cleared here, so each test starts with no cached posts, a data
		// time of "0" and noClass false.
		ClassFragment.newCFs.clear();
		ClassFragment.getDataTime = "0";
		ClassFragment.noClass = false;
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Signs in and opens the class tab (the third of both homes); its class page once it shows n posts. */
	private XListView feed(String phone, String password, boolean teacher, int n) throws Exception {
		// Kept in the home field for circle() and the other helpers.
		home = app.home(phone, password, teacher);
		((RadioButton) home.findViewById(teacher ? R.id.radio_zone : R.id.radio_work)).performClick();
		// The class page (classFragment) rather than the whole-school page.
		XListView feed = page(circle(), "classFragment");
		app.until(() -> adapter(feed).getCount() == n);
		return feed;
	}

	/** The class tab of the home screen. */
	private Fragment circle() throws Exception {
		// Index 2 of the public "fragments" list is the class tab on both the teacher's and the
		// parent's home.
		return ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(2);
	}

	/** A page of the class circle's pager (classFragment, classFragmentAll) once it shows its list. */
	private XListView page(Fragment circle, String name) throws Exception {
		// The page fields are private to the circle fragment, hence getDeclaredField and
		// setAccessible.
		Field f = circle.getClass().getDeclaredField(name);
		f.setAccessible(true);
		app.until(() -> circle.getView() != null);
		// Read only after the circle's view exists, as the wait above ensures.
		Fragment page = (Fragment) f.get(circle);
		app.until(() -> page.getView() != null);
		// Both pages use zone_listview, so the list is looked up in this page's own view.
		return page.getView().findViewById(R.id.zone_listview);
	}

	/** Another member's phone: signs in and calls a path of the server as that member. */
	private String otherPhone(String phone, String password, String identity, String path) throws Exception {
		// Signs in over HTTP; identity is "2" where a parent is played and "1" for a teacher.
		JsonObject login = JsonParser.parseString(AppDriver.fetch(app.server.url() + "APi/Authority/CheckSUserLoginAuto?UserName="
				+ phone + "&Password=" + password + "&identity=" + identity)).getAsJsonObject();
		HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		// The token from Data.UserToken of the sign-in reply goes in the sgToken header.
		c.setRequestProperty("sgToken", login.getAsJsonObject("Data").get("UserToken").getAsString());
		// Reading the whole body as UTF-8 also makes the request happen before the app is asked to
		// refresh.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static CFVO post(ListView feed, int i) {
		return (CFVO) adapter(feed).getItem(i);
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(ListView list) {
		// The last position of the list's adapter is the footer; clicking its freshly built view
		// asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down to refresh: the list's refresh call. */
	private static void pullDown(XListView list) throws Exception {
		// mListViewListener is private to XListView, so it is read by reflection and onRefresh
		// called directly instead of a touch gesture.
		Field f = XListView.class.getDeclaredField("mListViewListener");
		f.setAccessible(true);
		((XListView.IXListViewListener) f.get(list)).onRefresh();
	}

	/** Picks items of the filter popup (its class and kind grids) and confirms. */
	private void filter(int classItem, int kindItem) throws Exception {
		circle().getView().findViewById(R.id.filter).performClick();
		// The popup is the latest one the app showed, taken from the shadow of the application.
		View popup = shadowOf(app.app).getLatestPopupWindow().getContentView();
		GridView classes = popup.findViewById(R.id.classes_list);
		GridView kinds = popup.findViewById(R.id.filter_list);
		// Positions in the two grids: classItem picks the class and kindItem the kind.
		classes.performItemClick(null, classItem, 0);
		kinds.performItemClick(null, kindItem, 0);
		popup.findViewById(R.id.confirm_text).performClick();
		// Idling the main looper runs what confirming queued, so the feed is filtered before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The detail screen of the i-th post of a feed, once it shows the post. */
	private Activity openPost(ListView feed, int i) {
		adapter(feed).getView(i, null, feed).performClick();
		Activity detail = app.follow();
		// A non-empty writer name marks the detail as loaded.
		app.until(() -> text(detail, R.id.zone_list_item_name).length() > 0);
		return detail;
	}

	/** Opens an item of the class tab's publish menu. */
	private Activity publishMenu(int item) throws Exception {
		// show_pop opens the publish popup; item is the id of one of its entries.
		circle().getView().findViewById(R.id.show_pop).performClick();
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return app.follow();
	}

	/** From a post's detail to who signed up for it, once the list shows n rows. */
	private ListView signUps(Activity detail, int n) {
		// zone_list_number opens who signed up; exactly n rows are awaited.
		app.click(detail, R.id.zone_list_number);
		Activity enter = app.follow();
		ListView list = enter.findViewById(R.id.enter_list);
		app.until(() -> list.getAdapter().getCount() == n);
		return list;
	}

	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void parentSeesTheFeedOfTheirClassPagesFiltersAndRefreshes() throws Exception {
		// Page size is 20: the first load shows 20 posts.
		XListView feed = feed("13900000002", "parent123", false, 20);
		assertEquals("周末亲子春游报名，欢迎家长带孩子参加", post(feed, 0).getTitle());
		assertEquals("六一儿童节快乐！", post(feed, 1).getTitle());
		assertEquals(2, post(feed, 1).getSources().size());
		assertEquals("张妈妈", post(feed, 1).getGoods().get(0).getTrueName());

		// The next page adds 3, so 23 in all and the last is index 22.
		loadMore(feed);
		app.until(() -> adapter(feed).getCount() == 23);
		assertEquals("第1周班级小结", post(feed, 22).getTitle());

		// another parent comments; pulling down brings what changed since
		otherPhone("13900000003", "parent456", "2", "Api_V2/Common/ApiAddComment?CF_ID=801&Class_ID=11&Comment=%E6%88%91%E4%BB%AC%E5%8E%BB");
		// A refresh here brings the changes into the posts already shown: the comment appears and
		// the count stays 23 instead of falling back to 20.
		pullDown(feed);
		app.until(() -> post(feed, 0).getComments().size() == 1);
		assertEquals("我们去", post(feed, 0).getComments().get(0).getCommentContent());
		assertEquals(23, adapter(feed).getCount());

		filter(1, 2); // 三年级二班, 班级相册
		// Only one post is both in 三年级二班 and 班级相册.
		assertEquals(1, adapter(feed).getCount());
		assertEquals("六一儿童节快乐！", post(feed, 0).getTitle());
		pullDown(feed); // drops the filter and reloads the first page
		app.until(() -> adapter(feed).getCount() == 20);
		circle().getView().findViewById(R.id.filter).performClick(); // and resets the popup: 确定 untouched keeps the feed whole
		shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, adapter(feed).getCount());
		// the feed is kept in the local database as the code does
		try (Cursor c = DatabaseHelper.open(app.app, "PARENT_VS_DB").rawQuery("select Title from circles where CF_ID = '801'", null)) {
			assertTrue(c.moveToFirst());
		}
	}

	@Test
	public void aParentWithoutAClassIsAskedToJoinOrCreateOne() throws Exception {
		// This parent belongs to no class, so the feed has 0 posts.
		feed("13917000003", "circle3", false, 0);
		// the class page's own view: the whole-school page beside it has the same ids
		View tab = (View) page(circle(), "classFragment").getParent().getParent(); // the list sits in circle_layout
		// The greeting text marks that the no-class layout has been filled in.
		app.until(() -> "尊敬的家长".equals(((TextView) tab.findViewById(R.id.no_class_name)).getText().toString()));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.no_class_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.circle_layout).getVisibility());
		tab.findViewById(R.id.btn_add_class).performClick();
		// nextStarted takes the intent without running the screen; only the component class is
		// checked.
		assertEquals(ApplyClassActivity.class.getName(), app.nextStarted().getComponent().getClassName());
		tab.findViewById(R.id.btn_create_class).performClick(); // a parent's (type "4") screen, not the teacher's
		assertEquals(CreateClassByParentActivity.class.getName(), app.nextStarted().getComponent().getClassName());
	}

	@Test
	public void headmasterFiltersByClassAndSeesTheWholeSchool() throws Exception {
		// The headmaster's class page shows 2 posts.
		XListView mine = feed("13817000001", "circle1", true, 2);
		filter(1, 0); // 六年级一班, 所有分类
		assertEquals(1, adapter(mine).getCount());
		assertEquals("欢迎来到六年级", post(mine, 0).getTitle());

		// tv_home_work switches the pager to the whole-school page.
		app.click(home, R.id.tv_home_work); // 全校
		XListView school = page(circle(), "classFragmentAll");
		app.until(() -> adapter(school).getCount() == 20);
		assertEquals("周末亲子春游报名，欢迎家长带孩子参加", post(school, 0).getTitle());
		assertEquals("六年级二班的新黑板报", post(school, 1).getTitle());
		loadMore(school);
		// Load more on the school page goes from 20 to 26.
		app.until(() -> adapter(school).getCount() == 26);
		assertEquals("四年级一班开学啦", post(school, 24).getTitle());

		// the circle on a screen of its own (declared; nothing opens it), with a back button
		FragmentActivity zone = (FragmentActivity) app.start(new Intent(app.app, ClassZoneActivity.class));
		// The circle fragment is found by its container id on this screen.
		XListView alone = page(zone.getSupportFragmentManager().findFragmentById(R.id.class_zone_fragment), "classFragment");
		app.until(() -> adapter(alone).getCount() == 2);
		// recreated, as on a rotation: the circle is built again
		android.os.Bundle saved = new android.os.Bundle();
		new android.app.Instrumentation().callActivityOnSaveInstanceState(zone, saved);
		// Rebuilt from the saved bundle, the new screen's class page shows the same 2 posts.
		FragmentActivity again = org.robolectric.Robolectric.buildActivity(ClassZoneActivity.class).setup(saved).get();
		XListView rebuilt = page(again.getSupportFragmentManager().findFragmentById(R.id.class_zone_fragment), "classFragment");
		app.until(() -> adapter(rebuilt).getCount() == 2);
		again.findViewById(R.id.layout_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void teacherPublishesTextPicturesAndVoiceToTwoClasses() throws Exception {
		app.album(3);
		XListView mine = feed("13817000001", "circle1", true, 2);
		Activity publish = publishMenu(R.id.dynamic_layout);
		// The kind label is filled in once the publish screen has loaded.
		app.until(() -> "班级说说".equals(((TextView) publish.findViewById(R.id.forum_choose_kind)).getText().toString()));
		app.type(publish, R.id.zone_publish_edit, "期末考试加油！");

		app.click(publish, R.id.dyna_choose_class); // 六年级一班 is chosen; add 六年级二班
		Activity choose = app.follow();
		ListView classes = choose.findViewById(R.id.listview);
		app.until(() -> classes.getAdapter().getCount() == 2);
		// Clicking row 1 adds the second class to the one already chosen.
		classes.getAdapter().getView(1, null, classes).performClick();
		app.click(choose, R.id.tv_right);
		assertTrue(choose.isFinishing());

		// Two pictures and a voice recording make three sources, the voice last.
		app.pickPictures(publish, 2);
		app.recordVoice(publish);
		app.click(publish, R.id.tv_right);
		app.toast("发布成功！");
		assertTrue(publish.isFinishing());

		// The feed takes in the new post by itself, growing from 2 to 3 with it first.
		app.until(() -> adapter(mine).getCount() == 3);
		CFVO sent = post(mine, 0);
		assertEquals("期末考试加油！", sent.getTitle());
		// Class names are joined with 、.
		assertEquals("六年级一班、六年级二班", sent.getClassName());
		assertEquals(3, sent.getSources().size());
		assertEquals("mp3", sent.getSources().get(2).getType());
	}

	@Test
	public void publishingRefusesNoTextNoClassTooLongAndAnAlbumPostWithoutPictures() throws Exception {
		app.album(10);
		XListView feed = feed("13800000001", "teach123", true, 20);
		Activity publish = publishMenu(R.id.dynamic_layout);
		app.click(publish, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		// A string of 501 characters: 500 is the limit.
		app.type(publish, R.id.zone_publish_edit, new String(new char[501]).replace('\0', '好'));
		app.click(publish, R.id.tv_right);
		assertEquals("描述不能超过500字", app.latestToast());
		app.type(publish, R.id.zone_publish_edit, "明天带伞");
		// Nine pictures are picked first, so the tenth is refused.
		app.pickPictures(publish, 9);
		app.click(publish, R.id.add_image); // the picker refuses a tenth picture
		// The add button starts the album list, whose first album opens the picture grid.
		Activity bucket = app.start(app.nextStarted());
		((GridView) bucket.findViewById(R.id.image_bucket_gridview)).performItemClick(null, 0, 0);
		GridView pictures = app.start(app.nextStarted()).findViewById(R.id.image_picked_gridview);
		// Position 9 is the tenth picture.
		pictures.getAdapter().getView(9, null, pictures).findViewById(R.id.image).performClick();
		app.toast("您最多可上传9张图片");
		app.click(publish, R.id.dyna_choose_class);
		Activity choose = app.follow();
		ListView classes = choose.findViewById(R.id.listview);
		app.until(() -> classes.getAdapter().getCount() == 1);
		classes.getAdapter().getView(0, null, classes).performClick(); // 三年级二班 no longer chosen
		app.click(choose, R.id.tv_right);
		// Only the class is missing now, so 请选择班级 is the refusal.
		app.click(publish, R.id.tv_right);
		app.toast("请选择班级");

		Activity album = publishMenu(R.id.photo_layout); // 教学照片: an album post
		app.until(() -> "校园活动".equals(((TextView) album.findViewById(R.id.photo_choose_kind)).getText().toString()));
		app.type(album, R.id.zone_publish_edit, "课间操");
		app.click(album, R.id.tv_right);
		// An album post cannot be published without pictures.
		assertEquals("班级相册必须上传图片", app.latestToast());
		app.pickPictures(album, 2);
		app.click(album, R.id.tv_right);
		app.toast("发布成功！");
		// The album post goes to the top of the teacher's feed, 20 becoming 21.
		app.until(() -> adapter(feed).getCount() == 21 && "课间操".equals(post(feed, 0).getTitle()));
		assertEquals("班级相册", post(feed, 0).getClassKindName());
		assertEquals(2, post(feed, 0).getSources().size());
	}

	@Test
	public void parentOpensAPostSwipesItsPicturesLikesCommentsAndReports() throws Exception {
		XListView feed = feed("13900000002", "parent123", false, 20);
		// Post 1 is an album post, hence the 班级相册详情 title.
		Activity detail = openPost(feed, 1);
		assertEquals("班级相册详情", text(detail, R.id.tv_title));
		assertEquals("王老师", text(detail, R.id.zone_list_item_name));
		WebView body = (WebView) ((ViewGroup) detail.findViewById(R.id.web_layout)).getChildAt(0);
		// Unlike a blog's detail, this body is the title as is, with no HTML around it.
		assertEquals("六一儿童节快乐！", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals("1", text(detail, R.id.tv_like));

		// Like adds one (1 to 2) and sets 已赞; a second tap takes it back to 1.
		app.click(detail, R.id.zone_list_item_like_img);
		app.until(() -> "已赞".equals(text(detail, R.id.zan_text)));
		assertEquals("2", text(detail, R.id.tv_like));
		app.click(detail, R.id.zone_list_item_like_img); // and takes it back
		app.until(() -> "赞".equals(text(detail, R.id.zan_text)));
		assertEquals("1", text(detail, R.id.tv_like));
		// After like and unlike the store holds one like for post 802, the one it started with.
		assertEquals(1, app.server.store.where("goods", "CF_ID", "802").size());

		app.click(detail, R.id.zone_list_item_comment_img);
		app.type(detail, R.id.zone_input_text, "谢谢老师");
		app.click(detail, R.id.zone_input_send);
		LinearLayout comments = detail.findViewById(R.id.comment_view);
		// The new comment makes two rows and the count 2.
		app.until(() -> comments.getChildCount() == 2);
		assertEquals("2", text(detail, R.id.tv_comment));
		// The first comment is another parent's (张妈妈), so it has no delete button; the parent's
		// own is row 1.
		assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.comment_delete).getVisibility()); // 张妈妈's
		comments.getChildAt(1).findViewById(R.id.comment_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.toast("删除成功");
		app.until(() -> comments.getChildCount() == 1);

		app.click(detail, R.id.more_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick(); // 举报
		app.toast("举报成功");
		// The store records the report against post 802 with User_ID "2".
		assertEquals("2", app.server.store.first("exposes", "CF_ID", "802").get("User_ID").getAsString());

		GridView pictures = detail.findViewById(R.id.zone_list_item_gridview);
		// The first picture opens a viewer over both pictures of the post.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.list_gridview_item_img).performClick();
		Activity viewer = app.follow();
		ViewPager pager = viewer.findViewById(R.id.image_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1); // swiped
		// pager_num shows the current page over the total: page 2 of 2 after the swipe.
		assertEquals("2/2", text(viewer, R.id.pager_num));

		// class_can_see_number lists the classes that can see the post: only 三年级二班.
		app.click(detail, R.id.class_can_see_number);
		ListView seeing = app.follow().findViewById(R.id.class_visibility_listview);
		assertEquals(1, seeing.getAdapter().getCount());
		assertEquals("三年级二班", ((TextView) seeing.getAdapter().getView(0, null, seeing).findViewById(R.id.class_name_text)).getText().toString());
	}

	@Test
	public void parentSignsUpForAnActivityAndTakesItBack() throws Exception {
		XListView feed = feed("13900000002", "parent123", false, 20);
		Activity detail = openPost(feed, 0);
		assertEquals("活动报名详情", text(detail, R.id.tv_title));
		// The close time lies far ahead, so signing up is still open.
		assertEquals("2099-06-18 18:00", text(detail, R.id.active_apply_close_time));
		ListView list = signUps(detail, 2); // 王老师 who started it, 张小红 for whom 张妈妈 signed up
		Activity enter = (Activity) list.getContext();
		assertEquals("王老师", row(list, 0, R.id.name));
		assertEquals("张小红(1人)", row(list, 1, R.id.name));
		assertEquals("家长(1)", text(enter, R.id.parent_count));
		assertEquals("我要报名", text(enter, R.id.btn_apply));

		// Signing up adds the parent's child as row 2 and raises both counts; the button turns to
		// 取消报名.
		app.click(enter, R.id.btn_apply);
		app.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("李小明(1人)", row(list, 2, R.id.name));
		assertEquals("家长(2)", text(enter, R.id.parent_count));
		assertEquals("学生(2)", text(enter, R.id.student_count));
		assertEquals("取消报名", text(enter, R.id.btn_apply));
		// A second tap removes the row and restores 我要报名.
		app.click(enter, R.id.btn_apply); // takes it back
		app.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("我要报名", text(enter, R.id.btn_apply));
	}

	@Test
	public void teacherTakesAChildOffTheSignUpsAndDeletesAPost() throws Exception {
		XListView feed = feed("13800000001", "teach123", true, 20);
		ListView list = signUps(openPost(feed, 0), 2);
		Activity enter = (Activity) list.getContext();
		assertEquals(View.GONE, enter.findViewById(R.id.btn_apply).getVisibility()); // who started it signs up no one
		// Taking a child off leaves 1 row and 学生(0).
		list.getAdapter().getView(1, null, list).findViewById(R.id.cancel_enter).performClick(); // 张小红
		app.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("学生(0)", text(enter, R.id.student_count));

		Activity detail = openPost(feed, 3); // 运动会志愿者报名, the teacher's own
		app.click(detail, R.id.more_view);
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, more.findViewById(R.id.delete_confirm).getVisibility()); // no report of one's own
		// delete_tip deletes the post after its confirm dialog; the detail closes and the feed
		// drops from 20 to 19.
		more.findViewById(R.id.delete_tip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		app.until(detail::isFinishing);
		app.until(() -> adapter(feed).getCount() == 19);
		assertEquals("今天带孩子去了西湖", post(feed, 3).getTitle());
		// The post stays in the store marked Deleted "1" rather than being removed.
		assertEquals("1", app.server.store.first("posts", "CF_ID", "803").get("Deleted").getAsString());
	}

	@Test
	public void aClosedSignUpAndAPostDeletedMeanwhileAreRefused() throws Exception {
		XListView feed = feed("13900000002", "parent123", false, 20);
		ListView list = signUps(openPost(feed, 3), 1); // 运动会志愿者报名, closed on 2024-05-05
		app.click((Activity) list.getContext(), R.id.btn_apply);
		// The sign-up closed in the past, so the server refuses it.
		app.toast("报名已截止");

		// The teacher deletes post 804 behind the parent's back.
		otherPhone("13800000001", "teach123", "1", "Api_V2/Common/ApiDelCloudForum?CF_ID=804&Class_ID=11");
		// The feed still shows the post at row 5; liking it is refused because it is gone.
		adapter(feed).getView(5, null, feed).findViewById(R.id.zone_list_item_like_img).performClick(); // 第18周班级小结
		app.toast("该动态已被删除");
		// Opening it shows the toast and the screen closes itself within a second.
		adapter(feed).getView(5, null, feed).performClick();
		Activity gone = app.follow();
		app.toast("此内容已经被删除");
		app.wait(Duration.ofSeconds(1));
		assertTrue(gone.isFinishing());
	}

	@Test
	public void myPostsUnderMyHeaderAndTheme() throws Exception {
		home = app.home("13817000001", "circle1", true);
		// Index 4 of "fragments" is the 我的 tab.
		Fragment my = ((List<Fragment>) home.getClass().getField("fragments").get(home)).get(4);
		((RadioButton) home.findViewById(R.id.radio_me)).performClick();
		app.until(() -> my.getView() != null);
		my.getView().findViewById(R.id.my_news).performClick();
		Activity zone = app.follow();
		ListView posts = zone.findViewById(R.id.zone_listview);
		// adapter(posts) counts only the 2 posts.
		app.until(() -> adapter(posts).getCount() == 2);
		assertEquals("六年级二班的新黑板报", post(posts, 0).getTitle());
		assertEquals("欢迎来到六年级", post(posts, 1).getTitle());
		// posts.getAdapter() also includes the header, so position 0 is the header view rather
		// than a post.
		View header = posts.getAdapter().getView(0, null, posts);
		assertEquals("赵校长", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
		// The phone number is shown masked, with the middle four digits hidden.
		assertEquals("  手机号：138****0001", ((TextView) header.findViewById(R.id.user_phone)).getText().toString());
		// Each check waits 20 ms first, since the background becomes a BitmapDrawable only after
		// the download and layout.
		app.until(() -> { // the theme picture, once downloaded and the list laid out
			app.wait(Duration.ofMillis(20));
			return header.findViewById(R.id.my_name_layout).getBackground() instanceof BitmapDrawable;
		});
	}

	@Test
	public void anotherMembersPostsUnderTheirHeaderPageOn() throws Exception {
		XListView feed = feed("13900000002", "parent123", false, 20);
		// Tapping the avatar of post 0 opens its writer's profile.
		adapter(feed).getView(0, null, feed).findViewById(R.id.zone_list_item_avatar).performClick(); // 王老师
		Activity detail = app.follow();
		// The profile's name row becomes visible once the profile has loaded.
		app.until(() -> detail.findViewById(R.id.my_name_layout).getVisibility() == View.VISIBLE);
		app.click(detail, R.id.my_news);
		Activity zone = app.follow();
		assertEquals("王老师", text(zone, R.id.user_name));
		assertEquals("  手机号：138****0001", text(zone, R.id.user_phone));
		assertEquals("教师", text(zone, R.id.user_avatar_identity));
		XListView posts = zone.findViewById(R.id.zone_listview);
		// The writer's posts page in 20s: the first load shows 20, load more adds 1.
		app.until(() -> adapter(posts).getCount() == 20);
		loadMore(posts);
		app.until(() -> adapter(posts).getCount() == 21);
		assertEquals("第1周班级小结", post(posts, 20).getTitle());
	}
}
