package com.zj.wisdomcampus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ChooseBackgroundActivity;
import com.Tortavex.ikuihuaparent.classes.EditMyActivity;
import com.Tortavex.ikuihuaparent.classes.FeedBackActivity;
import com.Tortavex.ikuihuaparent.classes.ShareIkuihuaActivity;
import com.Tortavex.ikuihuaparent.classes.UserZoneActivity;
import com.Tortavex.ikuihuaparent.classes.ViewOthersActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.Store;

/** The 我的 tab, my profile, other members' profiles, theme, about, update, feedback and share. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppDriver app;
	private Store db;

	@Before
	public void setUp() {
		app = new AppDriver();
		db = app.server.store;
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Signs in and opens the 我的 tab; returns the home screen. */
	private Activity myTab(String phone, String password, boolean teacher) throws Exception {
		Activity home = app.home(phone, password, teacher);
		app.click(home, R.id.radio_me);
		app.until(() -> page(home).findViewById(R.id.user_name) != null);
		return home;
	}

	/** The tab opened last (the last page of the frame). */
	private static View page(Activity home) {
		ViewGroup frame = home.findViewById(R.id.main_frame);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps a view of the dialog shown last (the bottom sheets, the date picker). */
	private static void tapInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** The screen a screen (or its tab) asked to open for a result. */
	private IntentForResult forResult(Activity a) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		app.nextStarted(); // the same start, as the application saw it
		return r;
	}

	private JsonObject user(String id) {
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
		tapInDialog(R.id.delete_tip); // 从相册中选择
		IntentForResult pick = forResult(home);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.fromFile(new File(app.app.getCacheDir(), "picked.jpg"));
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = forResult(home);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) my.findViewById(R.id.user_avatar_img)).getDrawable()).getBitmap());

		app.until(() -> Store.text(user("1"), "URL").contains("/files/avatar/1-"));
		String url = Store.text(user("1"), "URL");
		app.until(() -> url.equals(MyApplication.USER_INFO.getThumb_Url_100()));
		byte[] uploaded = Base64.getDecoder().decode(Store.text(db.first("files", "Path", url.substring(app.server.url().length())), "Data"));
		assertTrue(uploaded.length > 0);
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(uploaded, in.readAllBytes()); // its address serves it
		}
		assertEquals(0, new File(Constant.SD_CARD).list((dir, name) -> name.startsWith("avatar")).length); // the saved crop is deleted

		// from the camera: without storage the photo can't be kept; with it, the photo goes to the crop
		my.findViewById(R.id.user_avatar_img).performClick();
		tapInDialog(R.id.delete_confirm); // 拍照
		shadowOf(home).receiveResult(forResult(home).intent, Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", app.latestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		my.findViewById(R.id.user_avatar_img).performClick();
		tapInDialog(R.id.delete_confirm);
		IntentForResult camera = forResult(home);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(photo.getPath()).toPath(), new byte[] { 1 });
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo, forResult(home).intent.getData());
	}
}
