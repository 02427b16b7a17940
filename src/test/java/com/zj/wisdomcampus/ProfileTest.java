/*
 * Robolectric tests drive the profile screens and the screens reached from them through AppDriver,
 * which signs in against an in-process stub server whose Store the tests seed and read directly. A
 * new driver is built before each test and stopped after it. Helpers find the current tab as the
 * last child of the main frame, the newest dialog through ShadowDialog, and requests for a result
 * through the home screen's shadow. Each test acts on the views, waits with until for background
 * loading, and then checks the screen text against the rows the server recorded.
 */
package com.zj.wisdomcampus;

import static com.zj.wisdomcampus.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.classes.AgreementActivity;
import com.Tortavex.ikuihuaparent.classes.ChooseBackgroundActivity;
import com.Tortavex.ikuihuaparent.classes.EditMyActivity;
import com.Tortavex.ikuihuaparent.classes.FeedBackActivity;
import com.Tortavex.ikuihuaparent.classes.ShareIkuihuaActivity;
import com.Tortavex.ikuihuaparent.classes.UserZoneActivity;
import com.Tortavex.ikuihuaparent.classes.ViewOthersActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.numberpicker.NumberPicker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.Store;

/** The 我的 tab, my profile, other members' profiles, theme, about, update, feedback and share. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The driver; its server field holds the stub server, and its app field is the Application,
	 * used here as a Context and for cache and preference files.
	 */
	private AppDriver app;
	/**
	 * The stub server's own Store, so assertions read the same rows the app's requests wrote, and
	 * the seeding done here is what the app's requests see.
	 */
	private Store db;

	@Before
	public void setUp() {
		app = new AppDriver();
		db = app.server.store;
	}

	@After
	public void tearDown() {
		// JUnit runs @After methods even when a test fails, so the driver is stopped whatever the
		// outcome.
		app.stop();
	}

	/** Signs in and opens the 我的 tab; returns the home screen. */
	private Activity myTab(String phone, String password, boolean teacher) throws Exception {
		// Returns the home screen rather than the tab's view, because callers call page(home)
		// again after later clicks.
		Activity home = app.home(phone, password, teacher);
		app.click(home, R.id.radio_me);
		// The tab's views arrive after the click, so the wait lasts until the newest page has a
		// user_name view.
		app.until(() -> page(home).findViewById(R.id.user_name) != null);
		return home;
	}

	/** The tab opened last (the last page of the frame). */
	private static View page(Activity home) {
		ViewGroup frame = home.findViewById(R.id.main_frame);
		// The newest tab is the frame's last child; on an empty frame the index is -1 and
		// getChildAt returns null.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Taps a view of the dialog shown last (the bottom sheets, the date picker). */
	private static void tapInDialog(int id) {
		// getLatestDialog is the last dialog created, so this is called right after the click that
		// shows the sheet or picker.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** The screen a screen (or its tab) asked to open for a result. */
	private IntentForResult forResult(Activity a) {
		// Takes the request off the shadow's queue, and the next line consumes the same start from
		// the driver's record as well.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		app.nextStarted(); // the same start, as the application saw it
		return r;
	}

	private JsonObject user(String id) {
		// Ids are strings: "1" is the teacher and "2" the parent that these tests sign in as.
		return db.first("users", "User_ID", id);
	}

	@Test
	public void myTabShowsMeAndANewAvatarIsCroppedUploadedAndShown() throws Exception {
		Activity home = myTab("13800000001", "teach123", true);
		View my = page(home);
		assertEquals("王老师", text(my, R.id.user_name));
		assertEquals("教师", text(my, R.id.user_avatar_identity));
		assertEquals("  手机号：138****0001", text(my, R.id.user_phone));

		// from the gallery: the picked picture goes to the crop, whose 250×250 result is uploaded
		my.findViewById(R.id.user_avatar_img).performClick();
		// The photo sheet reuses the delete dialog's ids: delete_tip is the gallery row and
		// delete_confirm the camera row.
		tapInDialog(R.id.delete_tip); // 从相册中选择
		IntentForResult pick = forResult(home);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.fromFile(new File(app.app.getCacheDir(), "picked.jpg"));
		// The picked Uri names a cache file, and it is passed unchanged into the crop request,
		// which the next assertions check.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = forResult(home);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the data extra, and the same instance must end up in the
		// avatar view.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) my.findViewById(R.id.user_avatar_img)).getDrawable()).getBitmap());

		// The upload is asynchronous: the first wait is for the server row, the second for the
		// app's in-memory user to take the same address.
		app.until(() -> Store.text(user("1"), "URL").contains("/files/avatar/1-"));
		String url = Store.text(user("1"), "URL");
		app.until(() -> url.equals(MyApplication.USER_INFO.getThumb_Url_100()));
		// Stripping the server base gives the Files table key; for a base B and an address B +
		// files/avatar/1-x, the key is files/avatar/1-x, and its Data column holds Base64 bytes.
		byte[] uploaded = Base64.getDecoder().decode(Store.text(db.first("files", "Path", url.substring(app.server.url().length())), "Data"));
		assertTrue(uploaded.length > 0);
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(uploaded, in.readAllBytes()); // its address serves it
		}
		// Only avatar* names are counted, so other files in that folder don't affect the check.
		assertEquals(0, new File(Constant.SD_CARD).list((dir, name) -> name.startsWith("avatar")).length); // the saved crop is deleted

		// from the camera: without storage the photo can't be kept; with it, the photo goes to the crop
		my.findViewById(R.id.user_avatar_img).performClick();
		tapInDialog(R.id.delete_confirm); // 拍照
		// Storage has not been set to mounted yet, so the camera result gives the toast and no
		// crop request.
		shadowOf(home).receiveResult(forResult(home).intent, Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", app.latestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		my.findViewById(R.id.user_avatar_img).performClick();
		tapInDialog(R.id.delete_confirm);
		IntentForResult camera = forResult(home);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// One byte is written at the EXTRA_OUTPUT path, as the camera would write its photo there,
		// so that the file exists when the result comes back.
		Files.write(new File(photo.getPath()).toPath(), new byte[] { 1 });
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop that follows is asked for the photo's own Uri.
		assertEquals(photo, forResult(home).intent.getData());
		// the crop is cancelled, then so is the next photo: the earlier one isn't cropped again
		my.findViewById(R.id.user_avatar_img).performClick();
		tapInDialog(R.id.delete_confirm);
		// Cancelling the camera must not reuse the earlier photo. The loop drains every remaining
		// request until the queue returns null and fails on any crop among them.
		shadowOf(home).receiveResult(forResult(home).intent, Activity.RESULT_CANCELED, null);
		for (IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null;) {
			assertFalse("com.android.camera.action.CROP".equals(next.intent.getAction()));
		}
	}

	@Test
	public void theTeachersMyScreenFromTheContactsTabShowsTheSamePageWithABackButton() throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		app.click(home, R.id.radio_member);
		// The contacts tab loads in the background, so the wait is for its back view before
		// tapping it.
		app.until(() -> page(home).findViewById(R.id.layout_back) != null);
		page(home).findViewById(R.id.layout_back).performClick();
		Activity mine = app.follow();
		assertEquals("王老师", text(mine, R.id.user_name));
		assertEquals("  手机号：138****0001", text(mine, R.id.user_phone));
		assertEquals("所教班级", text(mine, R.id.tv_my_child));
		// The not-main back button finishes the screen instead of switching tabs.
		app.click(mine, R.id.not_main_back_btn);
		assertTrue(mine.isFinishing());
	}

	/** From the 我的 tab, taps the name header and opens 个人信息 once it has loaded. */
	private Activity editMy(Activity home, IntentForResult[] request) {
		// The request is handed back through a one-element array, so callers can later return the
		// edit screen's result with the same intent.
		page(home).findViewById(R.id.my_name_layout).performClick();
		request[0] = forResult(home);
		assertEquals(EditMyActivity.class.getName(), request[0].intent.getComponent().getClassName());
		Activity edit = app.start(request[0].intent);
		// The nickname fills in only after the profile loads; an empty field means it hasn't
		// arrived yet.
		app.until(() -> !text(edit, R.id.et_nickname).isEmpty());
		if (edit.findViewById(R.id.my_subject).getVisibility() == android.view.View.VISIBLE) { // and the subjects
			// Only a teacher sees the subject row. Its course list is a private field read by
			// reflection, and it must be filled before the subject popup can list anything.
			app.until(() -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(edit, "courses")).isEmpty());
		}
		return edit;
	}

	@Test
	public void myProfileIsEditedSavedAndShownAgain() throws Exception {
		Activity home = myTab("13800000001", "teach123", true);
		IntentForResult[] request = new IntentForResult[1];
		Activity edit = editMy(home, request);
		assertEquals("王老师", text(edit, R.id.et_nickname));
		assertEquals("语文", text(edit, R.id.tv_subject));
		assertEquals("1985-03-02", text(edit, R.id.tv_birthday));
		assertEquals("QQ(王老师的QQ)", text(edit, R.id.my_qq));
		assertEquals("解绑", text(edit, R.id.my_qq_bind));
		assertEquals("微信(王老师的微信)", text(edit, R.id.my_WX));

		app.type(edit, R.id.et_nickname, "王芳");
		app.click(edit, R.id.tv_gender);
		tapInDialog(R.id.delete_tip); // 男
		app.click(edit, R.id.tv_subject);
		ListView courses = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals(4, courses.getAdapter().getCount()); // 语文 数学 英语 添加学科...
		// Position 1 is the second course; the first is the one already selected.
		courses.performItemClick(null, 1, 1); // 数学
		app.click(edit, R.id.tv_birthday);
		Dialog date = ShadowDialog.getLatestDialog();
		((NumberPicker) date.findViewById(R.id.year)).setValue(1986);
		((NumberPicker) date.findViewById(R.id.month)).setValue(5);
		((NumberPicker) date.findViewById(R.id.day)).setValue(20);
		// 1986, 5 and 20 are written as 1986-05-20, with the month and day padded to two digits.
		tapInDialog(R.id.confirm);
		app.type(edit, R.id.et_mail, "wang@school.cn");
		app.click(edit, R.id.tv_sub);
		// The screen finishes only after the server accepts the save, so waiting for it also
		// orders the Store reads after the request.
		app.until(edit::isFinishing);
		assertEquals("修改成功", app.latestToast());
		JsonObject me = user("1");
		// Traced through: the first gender row stores Sex 1, the course at position 1 stores
		// Course 2 with its name, and the picker's date is stored as typed.
		assertEquals("王芳 1 2 数学 1986-05-20 wang@school.cn", String.join(" ", Store.text(me, "TrueName"), Store.text(me, "Sex"),
				Store.text(me, "Course"), Store.text(me, "CourseName"), Store.text(me, "BirthDay"), Store.text(me, "Email")));
		// Returning the result to home through the original request makes the tab reload, which
		// the next line checks through the new name.
		app.returnResult(edit, home, request[0].intent);
		assertEquals("王芳", text(page(home), R.id.user_name));

		Activity again = editMy(home, request);
		assertEquals("王芳", text(again, R.id.et_nickname));
		assertEquals("男", text(again, R.id.tv_gender));
		assertEquals("数学", text(again, R.id.tv_subject));
		assertEquals("1986-05-20", text(again, R.id.tv_birthday));
		assertEquals("wang@school.cn", text(again, R.id.et_mail));
	}

	@Test
	public void aBadEmailOrAnEmptyNameIsNotSaved() throws Exception {
		// The parent account, whose screen has no subject row, so editMy skips the course wait.
		Activity home = myTab("13900000002", "parent123", false);
		Activity edit = editMy(home, new IntentForResult[1]);
		app.type(edit, R.id.et_mail, "li@");
		app.click(edit, R.id.tv_sub);
		assertEquals("请检查邮箱格式!", app.latestToast());
		app.type(edit, R.id.et_mail, "");
		app.type(edit, R.id.et_nickname, "");
		app.click(edit, R.id.tv_sub);
		// With both fields empty, the name check gives its toast even though an empty email would
		// pass.
		app.toast("真实姓名不能为空");
		assertFalse(edit.isFinishing());
		// Neither refused save reaches the server, so the stored name is still the seeded one.
		assertEquals("李爸爸", Store.text(user("2"), "TrueName"));
	}

	/** Signs in as the teacher, opens 通讯录, its 家长 page, and taps the avatar of the n-th row of the class. */
	private Activity memberDetail(int row) throws Exception {
		Activity home = app.home("13800000001", "teach123", true);
		app.click(home, R.id.radio_member);
		app.until(() -> page(home).findViewById(R.id.vp_infodetial_pages) != null);
		ViewPager pages = page(home).findViewById(R.id.vp_infodetial_pages);
		// Page 1 of the pager is the parents' list, page 0 the teachers'.
		pages.setCurrentItem(1);
		ExpandableListView members = pages.getChildAt(1).findViewById(R.id.member_list);
		// One group means the single class of the seeded teacher has loaded.
		app.until(() -> members.getExpandableListAdapter().getGroupCount() == 1);
		// The row view is built straight from the adapter, so the group need not be expanded or
		// laid out before its avatar is tapped.
		members.getExpandableListAdapter().getChildView(0, row, false, null, members).findViewById(R.id.item_child_avatar).performClick();
		Activity detail = app.follow();
		// The name header becomes visible only once the member's data has loaded.
		app.until(() -> detail.findViewById(R.id.my_name_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void anotherMembersProfileCallsChatsAndShowsTheirPosts() throws Exception {
		Activity detail = memberDetail(1); // 李小明, whose parent is 李爸爸
		assertEquals("李爸爸", text(detail, R.id.tv_title));
		app.click(detail, R.id.phone);
		Intent dial = app.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent only fills in the number and places no call.
		assertEquals("tel:13900000002", dial.getDataString());

		app.click(detail, R.id.message);
		Activity chat = app.follow();
		assertEquals(ChatActivity.class, chat.getClass());
		NoticeVO group = (NoticeVO) chat.getIntent().getSerializableExtra("noticeVO");
		assertEquals("李爸爸", group.getGroupName());
		// The group's Members field is read as raw JSON, so the check also covers its order: the
		// signed-in teacher first, then the member.
		assertEquals("[\"1\",\"2\"]", db.first("chatGroups", "GroupID", group.getGroupID()).get("Members").toString()); // their chat on the Messages tab

		app.click(detail, R.id.my_news);
		Activity zone = app.follow();
		assertEquals(UserZoneActivity.class, zone.getClass());
		ListView posts = zone.findViewById(R.id.zone_listview);
		// Posts at positions 1 and 2 are checked, so the wait needs more than two items.
		app.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		assertEquals("运动会加油", ((CFVO) posts.getAdapter().getItem(1)).getTitle());
		assertEquals("今天带孩子去了西湖", ((CFVO) posts.getAdapter().getItem(2)).getTitle());

		// the read-only profile screen, which nothing in the app opens, shows the same member
		UserInfo li = new UserInfo();
		li.setUser_ID("2");
		li.setUserType("2");
		li.setTrueName("李爸爸");
		li.setSex("1");
		li.setBirthDay("1982-07-15");
		// The member is passed as a serializable extra, and uType "2" selects the parent wording
		// shown in the account field.
		Activity view = app.start(new Intent(app.app, ViewOthersActivity.class).putExtra("userInfo", li).putExtra("uType", "2"));
		assertEquals("李爸爸 家长 ID 2 男 1982-07-15", String.join(" ", text(view, R.id.user_name), text(view, R.id.user_account),
				text(view, R.id.tv_gender), text(view, R.id.tv_birthday)));
	}

	@Test
	public void myOwnProfileHasNoCallOrChatAndShowsTheClassesITeach() throws Exception {
		Activity detail = memberDetail(0); // the teacher herself
		assertEquals("王老师", text(detail, R.id.tv_title));
		// On the teacher's own row, the call and chat actions are hidden instead of being offered
		// to herself.
		assertEquals(View.GONE, detail.findViewById(R.id.phone).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.message).getVisibility());
		ExpandableListView classes = detail.findViewById(R.id.my_class);
		// Group 0 of the class list is headed with the teacher wording and lists the taught class
		// as child 0.
		assertEquals("所教班级", classes.getExpandableListAdapter().getGroup(0));
		assertEquals("三年级二班", ((ClassVO) classes.getExpandableListAdapter().getChild(0, 0)).getName());
	}

	@Test
	public void aThemeFromTheServersListIsDownloadedAndShownOnMyPage() throws Exception {
		Activity home = myTab("13800000001", "teach123", true);
		File sky = new File(Constant.SD_DATA_PIC, "sky.png"), grass = new File(Constant.SD_DATA_PIC, "grass.png");
		// The theme files are deleted first, so the later exists() wait proves the download
		// happened in this test.
		sky.delete();
		grass.delete();
		page(home).findViewById(R.id.change_bg).performClick();
		IntentForResult request = forResult(home);
		Activity choose = app.start(request.intent);
		assertEquals(ChooseBackgroundActivity.class, choose.getClass());
		GridView themes = choose.findViewById(R.id.back_ground_gridview);
		// Two children mean both themes from the server's list are laid out in the grid.
		app.until(() -> themes.getAdapter() != null && themes.getChildCount() == 2);
		app.until(() -> sky.exists() && grass.exists()); // each theme's picture is downloaded
		assertEquals("草地", text(themes.getChildAt(1), R.id.item_image_grid_text));
		// Child 1 is the second theme; the grid text checked just before names it.
		themes.getChildAt(1).performClick();
		app.until(choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// The result is returned through the original request, so the tab applies the choice
		// before the profile is opened.
		app.returnResult(choose, home, request.intent);

		Activity me = editMy(home, new IntentForResult[1]);
		assertEquals(app.server.url() + "files/theme/grass.png", MyApplication.USER_INFO.getThemes_URL());
		// A BitmapDrawable background shows the picture was decoded from the downloaded file, not
		// left as the layout's own drawable.
		assertTrue(me.findViewById(R.id.my_name_layout).getBackground() instanceof BitmapDrawable); // the picture, from its file
	}

	/** From the 我的 tab: 设置, then 关于. */
	private Activity about() throws Exception {
		Activity home = myTab("13800000001", "teach123", true);
		page(home).findViewById(R.id.setting).performClick();
		Activity setting = app.follow();
		// setting5 on the settings screen opens the about screen, which follow returns.
		app.click(setting, R.id.setting5);
		return app.follow();
	}


	@Test
	public void aboutShowsTheVersionAndAnUpdateIsDownloadedAndOpened() throws Exception {
		Activity about = about();
		assertEquals("1.0", text(about, R.id.tv_version));
		app.click(about, R.id.tv_tel);
		assertEquals("tel:400-000-0000", app.nextStarted().getDataString());
		app.click(about, R.id.setting4);
		assertEquals(AgreementActivity.class.getName(), app.nextStarted().getComponent().getClassName());

		app.click(about, R.id.setting2);
		// The update dialog is built after the version request answers, so the wait is for its
		// version view.
		app.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.new_version) != null);
		assertEquals("1.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.new_version));
		assertEquals("1.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.current));
		tapInDialog(R.id.confirm);
		assertEquals("下载中...", app.latestToast());
		// started is used instead of nextStarted because the package opens only after the download
		// finishes.
		Intent open = app.started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The opened file must hold exactly the bytes the server serves for version 1.1.
		assertEquals("wisdomcampus 1.1 package", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

		// when the newest version is the one installed, the web packages are checked: both new ones come down
		db.delete("versions", db.first("versions", "VersionNo", "1.1"));
		// Both package rows point at files the server already serves; only their version 9.0.0
		// matters to the check.
		db.insert("h5packages", Store.obj("VersionType", "1", "FileVersion", "9.0.0", "FileURL", app.server.url() + "files/app/wisdomcampus-1.0.apk"));
		db.insert("h5packages", Store.obj("VersionType", "2", "FileVersion", "9.0.0", "FileURL", app.server.url() + "files/app/wisdomcampus-1.1.apk"));
		app.click(about, R.id.setting2);
		app.toast("当前已经是最新版本");
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The neutral button is the one that starts the package downloads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 是
		SharedPreferences prefs = app.app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		// Each package's version is written to the preferences under H5V1 or H5V2 once it is
		// downloaded, so both keys reaching 9.0.0 means both finished.
		app.until(() -> "9.0.0".equals(prefs.getString("H5V1", null)) && "9.0.0".equals(prefs.getString("H5V2", null)));
		app.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在下载... closes
	}

	@Test
	public void feedbackIsSent() throws Exception {
		app.click(about(), R.id.setting3);
		Activity feedback = app.follow();
		assertEquals(FeedBackActivity.class, feedback.getClass());
		assertEquals("还能输入200个字", text(feedback, R.id.tv_num));
		((EditText) feedback.findViewById(R.id.et_feedbak)).append("希望增加成绩查询");
		// Eight characters were typed, so 200 - 8 leaves 192.
		assertEquals("还能输入192个字", text(feedback, R.id.tv_num));
		app.click(feedback, R.id.tv_sub);
		app.until(feedback::isFinishing);
		assertEquals("感谢您的反馈", app.latestToast());
		JsonObject sent = db.first("feedbacks", "User_ID", "1");
		assertEquals("希望增加成绩查询", Store.text(sent, "Content"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndWhatPassesTheLimitIsCut() throws Exception {
		app.click(about(), R.id.setting3);
		Activity feedback = app.follow();
		app.click(feedback, R.id.tv_sub);
		// The empty check runs before any request, which the final assertion confirms with an
		// empty table.
		assertEquals("反馈内容不能为空", app.latestToast());
		EditText box = feedback.findViewById(R.id.et_feedbak);
		box.append("好".repeat(190) + "a".repeat(30)); // 190 + 30 halves is past 200
		// Each ASCII character counts as half: 190 + 30 / 2 = 205 passes the limit, and keeping 20
		// halves gives 190 + 10 = 200, so the last 10 are cut.
		assertEquals("好".repeat(190) + "a".repeat(20), box.getText().toString());
		assertEquals("还能输入0个字", text(feedback, R.id.tv_num));
		assertTrue(db.table("feedbacks").isEmpty());
	}

	@Test
	public void theAppIsSharedWithTheServersMessageAndLink() throws Exception {
		app.click(about(), R.id.setting1);
		Activity share = app.follow();
		assertEquals(ShareIkuihuaActivity.class, share.getClass());
		// shareUrl is set from the server's answer and read by reflection, so the share can't be
		// tapped before it is known.
		app.until(() -> ReflectionHelpers.getField(share, "shareUrl") != null); // the server's answer
		String qr = app.server.url() + "sourcefile/qrcode/qr.jpg"; // the QR code, from its host (Constant.QRCODE_URL)
		ImageView code = share.findViewById(R.id.imageView_QRCode);
		app.until(() -> { // shown once loaded, as AQuery keeps it
			// 150 is the width key the QR image was cached under; the wait checks that the view
			// shows that same cached bitmap instance.
			Bitmap shown = MyApplication.AQUERY.getCachedImage(qr, 150);
			return shown != null && code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() == shown;
		});
		// The log is cleared so that only the lines written by this click are searched.
		ShadowLog.clear();
		app.click(share, R.id.btn_oneKeyshare);
		// The share library writes what it would send under this tag, so the check reads the
		// title, text, link and image from the log.
		String shared = ShadowLog.getLogsForTag("UMSocialService").toString();
		assertTrue(shared, shared.contains("share to WEIXIN: title=易学云, content=我在用智慧校园，家校沟通更方便，快来下载吧, url="
				+ app.server.url() + "www/download.html, image=" + qr));
	}
}
