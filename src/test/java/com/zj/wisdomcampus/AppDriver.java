package com.zj.wisdomcampus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Drives the real screens under Robolectric as a user would, against a fresh stub server: starts
 * the app by its launcher intent, follows the screens it opens, types, clicks and waits (bounded)
 * for the server's replies to be handled. Used by the start (AppStartRun) and the tests.
 */
public class AppDriver {

	public final StubServer server;
	public final Application app;
	/** Told of each screen the driver opens (the start prints them). */
	public java.util.function.Consumer<Activity> shown = a -> { };

	public AppDriver() {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// the app's server addresses point at the stub server
		Constant.BASE_URL = server.url();
		Constant.BASE_SCHOOL_URL = server.url();
		// a fresh process: statics of the app that outlive a test's screens start as on a phone
		com.Tortavex.ikuihuaparent.fragment.ClassFragment.getDataTime = null;
		com.Tortavex.ikuihuaparent.fragment.ClassFragment.newCFs.clear();
		org.robolectric.util.ReflectionHelpers.setStaticField(com.Tortavex.ikuihuaparent.utils.CommonUtils.class, "dialogProgress", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.Tortavex.ikuihuaparent.utils.CommonUtils.class, "lastClickTime", 0L);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.Tortavex.ikuihuaparent.imagesbucket.AlbumHelper.class, "instance", null); // it keeps the first app's context
		Constant.UPDATE_URL = server.url();
		Constant.QRCODE_URL = server.url();
		Constant.BASE_GUIDE_ADDR = server.url() + "guide/guide.html";
	}

	public void stop() {
		server.stop();
	}

	/** Starts the app as the launcher does, with the intent the manifest declares. */
	public Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			shown.accept(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets delayed work (a splash screen's timer) run. */
	public void wait(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/**
	 * Runs the main looper until the app has settled (as a user waits for a screen to load) and the
	 * condition holds, as replies come back from the server.
	 */
	public void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (settled() && condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** No request of the app's HTTP client is under way, and the main looper has nothing to run now. */
	private static boolean settled() {
		java.util.concurrent.ThreadPoolExecutor requests = org.robolectric.util.ReflectionHelpers.getField(
				com.Tortavex.ikuihuaparent.utils.MyApplication.client, "threadPool");
		return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** The screen the app asked to open next, or null. */
	public Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits until the app opens a screen, and returns its intent. */
	public Intent started() {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Waits until the app opens a screen, then opens it. */
	public Activity follow() {
		return start(started());
	}

	/** An office app on the phone that opens files of the MIME type. */
	public void viewer(String type) throws Exception {
		ComponentName viewer = new ComponentName("cn.wps.office", "cn.wps.office.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType(type);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	public void returnResult(Activity from, Activity to, Intent request) {
		ShadowActivity shadow = shadowOf(from);
		shadowOf(to).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	public void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * On the login screen: opens the school page and plays its script's part, which calls the
	 * screen's JavaScript interface with the school tapped (the n-th on the page), then hands the
	 * chooser's result back. Returns the school's address as the page gave it.
	 */
	public String chooseSchool(Activity login, int n) throws Exception {
		click(login, R.id.choice_school);
		Intent request = nextStarted();
		Activity chooser = start(request);
		WebView web = BaseWebActivity.getBaseWebView();
		Matcher m = Pattern.compile("data-city=\"([^\"]*)\" data-name=\"([^\"]*)\" data-url=\"([^\"]*)\" data-id=\"([^\"]*)\"")
				.matcher(fetch(web.getUrl()));
		for (int i = 0; i <= n; i++) {
			m.find();
		}
		Object page = shadowOf(web).getJavascriptInterface("Android");
		Method choose = page.getClass().getMethod("api_SetSelectedSchool", String.class, String.class, String.class, String.class);
		choose.setAccessible(true);
		choose.invoke(page, m.group(1), m.group(2), m.group(3), m.group(4));
		until(chooser::isFinishing);
		returnResult(chooser, login, request);
		return m.group(3);
	}

	/** From the launcher to the login screen, past the splash's delay. */
	public Activity toLogin() {
		launch();
		wait(Duration.ofSeconds(3));
		return start(nextStarted());
	}

	/** From the start, signs in to the first school and returns the home screen it lands on. */
	public Activity home(String phone, String password, boolean teacher) throws Exception {
		Activity login = toLogin();
		chooseSchool(login, 0);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_passwor, password);
		if (((android.widget.CompoundButton) login.findViewById(R.id.toggle_role)).isChecked() != teacher) {
			click(login, R.id.toggle_role); // checked is 老师; the screen starts with the last role
		}
		click(login, R.id.btn_login);
		return follow();
	}

	/** Waits until the app has shown this toast (a later one may already cover it). */
	public void toast(String text) {
		until(() -> ShadowToast.showedToast(text));
	}

	public String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What a screen shows: its class and the texts of its visible views. */
	public String describe(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		return a.getClass().getName() + "\n" + String.join("\n", texts);
	}

	private void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView && ((WebView) v).getUrl() != null) {
			out.add("  [page " + ((WebView) v).getUrl() + "] " + pageText(((WebView) v).getUrl()));
		} else if (v instanceof EditText) {
			EditText e = (EditText) v;
			out.add("  [" + (e.getText().length() > 0 ? e.getText() : "hint: " + e.getHint()) + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** A page's text as a phone would show it (Robolectric renders no web pages). */
	public static String pageText(String url) {
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
		} catch (Exception e) {
			return "(" + e + ")";
		}
	}

	public static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Pictures on the phone: n photos in its camera album, as the media store lists them. */
	public void album(int n) throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "DCIM/Camera");
		dir.mkdirs();
		Object[][] rows = new Object[n][];
		for (int i = 1; i <= n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
			rows[i - 1] = new Object[] {f.getPath(), "1", "Camera"};
		}
		provide(MediaStore.AUTHORITY, new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, rows);
	}

	/** A list's own adapter, inside the header and footer a pull-to-refresh list adds. */
	public static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A list's i-th row as its adapter makes it. */
	public static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** From a screen's add_image button through the album picker: the first album, its first n pictures. */
	public void pickPictures(Activity screen, int n) {
		pickPictures(screen, n, () -> click(screen, R.id.add_image));
	}

	/** The same, from the picker the screen opens on the tap given (a sheet's 照片). */
	public void pickPictures(Activity screen, int n, Runnable open) {
		open.run();
		Intent toBucket = nextStarted();
		Activity bucket = start(toBucket);
		((GridView) bucket.findViewById(R.id.image_bucket_gridview)).performItemClick(null, 0, 0);
		Intent toGrid = nextStarted();
		Activity grid = start(toGrid);
		GridView pictures = grid.findViewById(R.id.image_picked_gridview);
		for (int i = 0; i < n; i++) {
			pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.image).performClick();
		}
		assertTrue(((TextView) grid.findViewById(R.id.bt)).getText().toString().startsWith("完成(" + n + "/"));
		click(grid, R.id.bt);
		returnResult(grid, bucket, toGrid);
		assertTrue(bucket.isFinishing());
		returnResult(bucket, screen, toBucket);
	}

	/** Removes the picture at that place of a screen's thumbnail grid: a long press, then its delete button. */
	public static void removePicture(GridView grid, int i) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridview_item_delImg).performClick();
	}

	/** Records a voice clip of about two seconds in the dialog of a screen's add_voice button. */
	public void recordVoice(Activity screen) {
		click(screen, R.id.add_voice);
		until(() -> true); // the recording dialog takes the focus
		Dialog voice = ShadowDialog.getLatestDialog();
		voice.findViewById(R.id.ready_btn).performClick();
		wait(Duration.ofSeconds(2));
		voice.findViewById(R.id.done_btn).performClick();
		GridView clips = screen.findViewById(R.id.homework_voice_gridview);
		until(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == 1);
	}

	/** The phone's content of an authority (its media store, its address book): these rows. */
	public static void provide(String authority, String[] columns, Object[]... rows) {
		Rows.columns = columns;
		Rows.rows = rows;
		Robolectric.setupContentProvider(Rows.class, authority);
	}

	/** A content provider answering every query with the rows handed to provide(). */
	public static class Rows extends ContentProvider {
		static String[] columns;
		static Object[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
