/*
 * Drives the homework features of the parent and teacher app under Robolectric through AppDriver,
 * with a microphone source installed before each test. Tests sign in as a teacher, parent or
 * school admin, reach the homework list through the work or study tab's menu grid, and open one
 * homework's course entries; what one account writes is then checked from another account signed
 * in within the same test. The recording helpers reset the source's byte counter, wait until the
 * tone has been read and then let real time pass, so the app measures a clip of about the asked
 * length. Some outcomes are checked straight in the server's store.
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.adapter.CourseAdapter;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;
import com.google.gson.JsonObject;
import com.hxy.exy.hjw.HJWHomeWorkActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Homework: publishing, the lists, one homework, answers and evaluations, the web homework screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	/**
	 * Created per test in setUp and stopped in tearDown.
	 */
	private AppDriver app;

	/** Bytes the microphone has given: one second of a tone (8 kHz, 16 bit), then silence at a phone's pace. */
	private final AtomicInteger heard = new AtomicInteger();

	@Before
	public void setUp() {
		app = new AppDriver();
		// The source serves 16000 bytes of a 440 Hz tone, one second at 8000 samples of 2 bytes
		// each, then paces every later read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// After the tone, reads return size without writing samples and sleep one
				// millisecond per 16 bytes, so 16000 bytes take a second; 3200 bytes sleep 200 ms.
				if (heard.get() >= 16000) {
					try {
						Thread.sleep(size / 16); // real time: the app's clock is the test's
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return size;
				}
				for (int i = 0; i < size; i += 2) {
					// The sample index is the byte offset halved, and the angle grows by
					// 2π·440/8000 per sample; byte 4 is sample 2. Amplitude 8000 stays within a
					// short.
					short sample = (short) (8000 * Math.sin((heard.get() + i) / 2 * 2 * Math.PI * 440 / 8000));
					// Little-endian 16-bit: low byte first, then high byte.
					buffer[offset + i] = (byte) sample;
					buffer[offset + i + 1] = (byte) (sample >> 8);
				}
				heard.addAndGet(size);
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		app.stop();
	}

	// -- helpers ------------------------------------------------------------------------------

	/** Taps the entry of a function grid with the given name. */
	private static void menu(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
				// No view is passed, only position and id i.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	/** A teacher's work tab: the class grid's entry, and the screen it opens. */
	private Activity fromWorkTab(Activity home, String name) {
		ViewPager pager = home.findViewById(R.id.class_work_viewpager);
		// Waits for the pager's first page to be a grid with entries; only that first page is
		// searched.
		app.until(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getAdapter().getCount() > 0);
		menu((GridView) pager.getChildAt(0), name);
		return app.follow();
	}

	/** A parent's study tab (校园): the grid's entry, and the screen it opens. */
	private Activity fromStudyTab(Activity home, String name) {
		app.click(home, R.id.radio_zone);
		// Waits for the 校园 grid to exist and have an adapter before names are matched.
		app.until(() -> home.findViewById(R.id.gview) != null && ((GridView) home.findViewById(R.id.gview)).getAdapter() != null);
		menu(home.findViewById(R.id.gview), name);
		return app.follow();
	}

	/** The homework list of a list screen, once it shows n rows. */
	private ListView homeworks(Activity screen, int n) {
		// Waits for exactly n items, so a caller can wait for a list to grow from 20 to 21 or
		// shrink back.
		app.until(() -> screen.findViewById(R.id.homework_listview) != null
				&& adapter((ListView) screen.findViewById(R.id.homework_listview)).getCount() == n);
		return screen.findViewById(R.id.homework_listview);
	}

	/** Records a voice clip of the given seconds in the record dialog the button opens. */
	private void recordVoice(Activity screen, int button, int seconds) {
		app.click(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reset before ready is pressed, so the wait below counts only this recording's bytes.
		heard.set(0);
		dialog.findViewById(R.id.ready_btn).performClick();
		app.until(() -> heard.get() >= 16000);
		// Tone reads are not paced, so most of the clip's time comes from this wait of paced
		// silence before done.
		app.wait(Duration.ofSeconds(seconds));
		dialog.findViewById(R.id.done_btn).performClick();
		// Done once the dialog has closed and the voice grid has an adapter for the clip.
		app.until(() -> !dialog.isShowing() && ((GridView) screen.findViewById(R.id.homework_voice_gridview)).getAdapter() != null);
	}

	/** Pulls a list down past its header, as a finger would (the list takes the touch from its row at the first move). */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves to 40 and 50, jumps to 900 and lifts there, with
		// events 50 ms apart from t to t+200.
		int[] ys = {10, 40, 50, 900, 900};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 10, ys[i], 0));
		}
	}

	/** Opens one class's homework of a day from a list, once its course entries show. */
	private ListView open(ListView rows, int i, int entries) {
		row(rows, i).performClick();
		ListView list = app.follow().findViewById(R.id.course_list);
		app.until(() -> adapter(list).getCount() == entries);
		return list;
	}

	/** The course entries of the newest homework a signed-in user sees (2024-06-03: 语文, answered online, and 数学). */
	private ListView newest(Activity home, boolean teacher) {
		Activity list = teacher ? fromWorkTab(home, "班级作业") : fromStudyTab(home, "作业管理");
		// 20 rows on the first page; row 0 is the newest, with two course entries.
		return open(homeworks(list, 20), 0, 2);
	}

	private static View child(View entry, int container) {
		return ((ViewGroup) entry.findViewById(container)).getChildAt(0);
	}

	/** The completed students of the entry's homework, once the page shows them. */
	private ListView completed(View entry) {
		entry.findViewById(R.id.complete_text).performClick();
		ViewPager pages = app.follow().findViewById(R.id.vp_infodetial_pages);
		// Half a second for the pages to load; the rows are then read without further waiting.
		app.wait(Duration.ofMillis(500));
		return pages.getChildAt(0).findViewById(R.id.read_listview);
	}

	// -- publishing ---------------------------------------------------------------------------

	@Test
	public void teacherPublishesHomeworkWithAPictureAndAVoiceClip() throws Exception {
		app.album(1);
		Activity list = fromWorkTab(app.home("13800000001", "teach123", true), "班级作业");
		homeworks(list, 20);
		app.click(list, R.id.add_homework_image);
		Activity publish = app.follow();
		// The form is ready once the course defaults to 语文.
		app.until(() -> "语文".equals(text(publish.getWindow().getDecorView(), R.id.homework_course)));
		assertEquals("三年级二班", text(publish.getWindow().getDecorView(), R.id.homework_choose_class));
		assertFalse(publish.findViewById(R.id.profile_start_time).isShown()); // only the homework form's fields show
		app.click(publish, R.id.homework_course);
		ListView courses = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		courses.performItemClick(null, 1, 1); // 数学
		app.click(publish, R.id.online_submit);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick(); // 是
		app.type(publish, R.id.zone_publish_edit, "练习册第13页");
		app.pickPictures(publish, 1);
		recordVoice(publish, R.id.add_voice, 3);
		app.click(publish, R.id.tv_right);
		app.toast("新增作业成功");
		// After publishing, the list's top row is 今天作业 for 三年级二班, holding only 数学 with one
		// picture, a clip of about 3 seconds and two students not done.
		app.until(publish::isFinishing);

		ListView rows = homeworks(list, 20);
		app.until(() -> "今天作业".equals(text(row(rows, 0), R.id.home_work_name)));
		assertEquals("三年级二班", text(row(rows, 0), R.id.home_work_class));
		row(rows, 0).performClick();
		Activity detail = app.follow();
		ListView entries = detail.findViewById(R.id.course_list);
		app.until(() -> adapter(entries).getCount() == 1);
		View entry = row(entries, 0);
		assertEquals("数学", text(entry, R.id.home_work_course_name));
		assertEquals(1, ((GridView) entry.findViewById(R.id.course_item_list)).getAdapter().getCount());
		ListView voices = entry.findViewById(R.id.voice_list);
		assertEquals(1, voices.getAdapter().getCount());
		assertTrue(text(voices.getAdapter().getView(0, null, voices), R.id.voice_length_tv).endsWith("3'"));
		assertEquals("未完成[2]", text(entry, R.id.no_complete_text));
	}

	@Test
	public void publishingRefusesAnEmptyOrLongTextNoClassAndAnExpiredSignIn() throws Exception {
		Activity list = fromWorkTab(app.home("13800000001", "teach123", true), "班级作业");
		app.click(list, R.id.add_homework_image);
		Activity publish = app.follow();
		app.until(() -> "语文".equals(text(publish.getWindow().getDecorView(), R.id.homework_course)));
		app.click(publish, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		// 501 characters, one past the 500 limit; new char[501] holds only '\0' until each is
		// replaced.
		app.type(publish, R.id.zone_publish_edit, new String(new char[501]).replace('\0', '写'));
		app.click(publish, R.id.tv_right);
		assertEquals("描述不能超过500字", app.latestToast());
		app.type(publish, R.id.zone_publish_edit, "预习第五课");

		app.click(publish, R.id.homework_choose_class);
		Activity chooser = app.follow();
		ListView classes = chooser.findViewById(R.id.listview);
		app.until(() -> classes.getAdapter().getCount() == 1);
		// The class comes selected; tapping its only row deselects it, so confirming leaves no
		// class.
		row(classes, 0).performClick(); // 三年级二班 off
		app.click(chooser, R.id.tv_right);
		app.click(publish, R.id.tv_right);
		app.toast("请选择班级");

		app.click(publish, R.id.homework_choose_class);
		Activity again = app.follow();
		ListView mine = again.findViewById(R.id.listview);
		app.until(() -> mine.getAdapter().getCount() == 1);
		row(mine, 0).performClick();
		app.click(again, R.id.tv_right);
		// Deleting every stored session makes the next request's sign-in invalid; it is refused
		// and nothing is stored under the text.
		for (JsonObject session : app.server.store.table("sessions")) {
			app.server.store.delete("sessions", session); // signed in again on another phone
		}
		app.click(publish, R.id.tv_right);
		app.toast("认证失效,请重新登录");
		assertEquals(0, app.server.store.where("works", "SRC", "预习第五课").size());
	}

	// -- the lists ----------------------------------------------------------------------------

	@Test
	public void parentPagesRefreshesAndMarksAllHomeworkRead() throws Exception {
		Activity list = fromStudyTab(app.home("13900000002", "parent123", false), "作业管理");
		ListView rows = homeworks(list, 20);
		// Parents get no add button.
		assertEquals(View.GONE, list.findViewById(R.id.add_homework_image).getVisibility());
		assertEquals("2024-06-03作业", text(row(rows, 0), R.id.home_work_name));
		// The last adapter row loads the next page; the 21st row (index 20) is then from
		// 2024-05-14.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick(); // 查看更多
		homeworks(list, 21);
		assertEquals("2024-05-14作业", text(row(rows, 20), R.id.home_work_name));
		// Pulling down reloads the first page of 20.
		pullDown(rows);
		homeworks(list, 20);

		app.click(list, R.id.remove_all_red_btn);
		// Clicking the popup's content view confirms marking all homework read.
		shadowOf(app.app).getLatestPopupWindow().getContentView().performClick();
		// Waits on the store rather than the screen, until it holds 21 read records.
		app.until(() -> app.server.store.table("workReads").size() == 21);

		// The teacher's view of the newest homework's 数学 entry then shows one reader and one
		// student who has not read it.
		View last = row(newest(app.home("13800000001", "teach123", true), true), 1);
		assertEquals("李小明等1人已读", text(last, R.id.home_work_view));
		assertEquals("张小红等1人未读", text(last, R.id.home_work_unview));
	}

	@Test
	public void aSchoolAdminSeesClassAndSchoolHomeworkTabs() throws Exception {
		Activity pager = fromWorkTab(app.home("13818000001", "admin123", true), "班级作业");
		// An admin's 班级作业 opens a pager with class and school tabs instead of the plain list.
		assertEquals(com.Tortavex.ikuihuaparent.fragment.HomeWorkViewPager.class, pager.getClass());
		ViewPager pages = pager.findViewById(R.id.contact_viewpager);
		app.until(() -> pages.getChildCount() == 2);
		ListView classes = pages.getChildAt(0).findViewById(R.id.homework_listview);
		// The class tab has no homework and shows the no-data row.
		app.until(() -> adapter(classes) instanceof com.Tortavex.ikuihuaparent.adapter.NoDataAdapter);
		assertEquals("没有作业,下拉刷新", text(row(classes, 0), R.id.no_data_tip));
		app.click(pager, R.id.tv_home_work);
		assertEquals(1, pages.getCurrentItem());
		ListView school = pages.getChildAt(1).findViewById(R.id.homework_listview);
		app.until(() -> adapter(school).getCount() == 20);
		assertEquals("三年级二班", text(row(school, 0), R.id.home_work_class));
		assertEquals("四年级一班", text(row(school, 1), R.id.home_work_class));
		// Row 1 of the school list opens a homework with one course, 数学.
		assertEquals("数学", text(row(open(school, 1, 1), 0), R.id.home_work_course_name));
	}

	// -- one homework -------------------------------------------------------------------------

	@Test
	public void oneHomeworkShowsItsCoursesAndWhoHasReadIt() throws Exception {
		ListView entries = newest(app.home("13900000002", "parent123", false), false);
		View chinese = row(entries, 0);
		assertEquals("语文", text(chinese, R.id.home_work_course_name));
		// The parent's 语文 entry asks for an answer and names the child on the button.
		assertEquals("提交李小明的作业", text(((ViewGroup) chinese.findViewById(R.id.submit_homework_LL)).getChildAt(0), R.id.submit_homework_btn));
		assertEquals(View.GONE, row(entries, 1).findViewById(R.id.submit_homework_LL).getVisibility()); // 数学: no answer asked
		assertEquals(View.GONE, row(entries, 1).findViewById(R.id.home_work_view).getVisibility());

		View last = row(newest(app.home("13800000001", "teach123", true), true), 1);
		assertEquals(View.GONE, last.findViewById(R.id.submit_homework_LL).getVisibility());
		last.findViewById(R.id.home_work_view).performClick();
		Activity readers = app.follow();
		ViewPager pages = readers.findViewById(R.id.vp_infodetial_pages);
		// Opening from home_work_view starts on page 1, which lists readers; page 0 lists those
		// who have not read.
		assertEquals(1, pages.getCurrentItem());
		app.wait(Duration.ofMillis(500));
		ListView read = pages.getChildAt(1).findViewById(R.id.read_listview);
		ListView unread = pages.getChildAt(0).findViewById(R.id.read_listview);
		assertEquals(1, read.getAdapter().getCount());
		assertEquals("李小明", text(row(read, 0), R.id.read_name));
		assertEquals("张小红", text(row(unread, 0), R.id.read_name));
	}

	// -- answers and evaluations --------------------------------------------------------------

	@Test
	public void parentSubmitsTheAnswerAndTheTeacherEvaluatesIt() throws Exception {
		app.album(2);
		View submit = child(row(newest(app.home("13900000002", "parent123", false), false), 0), R.id.submit_homework_LL);
		submit.findViewById(R.id.submit_homework_btn).performClick();
		Activity answer = app.follow();
		// Opened before the answer is sent, so this second screen later tries the same submission
		// and is refused.
		submit.findViewById(R.id.submit_homework_btn).performClick(); // a second screen for the same answer
		Activity again = app.follow();
		assertEquals("语文", text(answer.getWindow().getDecorView(), R.id.home_work_course_name));
		app.click(answer, R.id.tv_right);
		assertEquals("描述一下吧", app.latestToast());
		app.type(answer, R.id.zone_publish_edit, new String(new char[501]).replace('\0', '背'));
		app.click(answer, R.id.tv_right);
		assertEquals("描述不能超过500字", app.latestToast());
		app.type(answer, R.id.zone_publish_edit, "已背诵");
		app.pickPictures(answer, 2);
		// Two pictures are picked and one removed, so the teacher sees one.
		AppDriver.removePicture(answer.findViewById(R.id.zone_publish_pic_gridview), 0); // one is taken out again
		recordVoice(answer, R.id.add_voice, 2);
		app.click(answer, R.id.tv_right);
		app.toast("提交作业成功");
		app.until(answer::isFinishing);
		app.type(again, R.id.zone_publish_edit, "又背了一遍");
		app.click(again, R.id.tv_right);
		app.toast("该作业已经提交过了");

		ListView entries = newest(app.home("13800000001", "teach123", true), true);
		assertEquals("已完成[1]", text(row(entries, 0), R.id.complete_text));
		ListView done = completed(row(entries, 0));
		assertEquals("李小明", text(row(done, 0), R.id.read_name));
		// The answer starts unevaluated.
		assertEquals("未评", text(row(done, 0), R.id.next));
		row(done, 0).performClick();
		Activity evaluate = app.follow();
		app.until(() -> "已背诵".equals(text(evaluate.getWindow().getDecorView(), R.id.home_work_title)));
		assertEquals("李小明", text(evaluate.getWindow().getDecorView(), R.id.textView3));
		assertEquals(1, ((ListView) evaluate.findViewById(R.id.homework_voice_list)).getAdapter().getCount());
		assertEquals(1, ((GridView) evaluate.findViewById(R.id.course_item_list)).getAdapter().getCount());
		app.click(evaluate, R.id.submit_homework_evaluate);
		assertEquals("请填写评语！", app.latestToast());
		app.type(evaluate, R.id.evaluate_edit, "背得很熟");
		recordVoice(evaluate, R.id.voice_text, 2);
		app.click(evaluate, R.id.submit_homework_evaluate);
		app.toast("完成！");
		app.until(evaluate::isFinishing); // the homework reloads
		// Finishing the evaluation reloads the homework; the wait is on status "2" of the first
		// submission in the adapter's data, which the completed page shows as 已评.
		app.until(() -> "2".equals(((CourseAdapter) adapter(entries)).getWorkDetails().get(0).getWorkSubmitList().get(0).getStatus()));
		ListView evaluated = completed(row(entries, 0));
		assertEquals("已评", text(row(evaluated, 0), R.id.next));
		// recreated, as on a rotation: the page shows the homework's rows again
		Activity status = (Activity) evaluated.getContext();
		android.os.Bundle saved = new android.os.Bundle();
		new android.app.Instrumentation().callActivityOnSaveInstanceState(status, saved);
		// Builds a new instance of the status screen from the same intent and the saved bundle, as
		// recreation after a rotation would.
		ViewPager rebuilt = org.robolectric.Robolectric.buildActivity(status.getClass(), status.getIntent()).setup(saved).get().findViewById(R.id.vp_infodetial_pages);
		app.wait(Duration.ofMillis(500));
		assertEquals("已评", text(row(rebuilt.getChildAt(0).findViewById(R.id.read_listview), 0), R.id.next));
		row(evaluated, 0).performClick();
		Activity read = app.follow();
		app.until(() -> "背得很熟".equals(text(read.getWindow().getDecorView(), R.id.teacher_text)));
		assertEquals("已背诵", text(read.getWindow().getDecorView(), R.id.complete_homework_text));

		// Back as the parent, the submission under the 语文 entry shows 已评价 and opens the teacher's
		// comment with one voice clip from each side.
		View mine = child(row(newest(app.home("13900000002", "parent123", false), false), 0), R.id.submit_homework_detail_LL);
		assertEquals("已评价", text(mine, R.id.homework_submit_status));
		mine.performClick();
		Activity seen = app.follow();
		app.until(() -> "背得很熟".equals(text(seen.getWindow().getDecorView(), R.id.teacher_text)));
		assertEquals(1, ((ListView) seen.findViewById(R.id.teacher_voice_list)).getAdapter().getCount());
		assertEquals(1, ((ListView) seen.findViewById(R.id.parent_voice_list)).getAdapter().getCount());
	}

	// -- the web homework screen --------------------------------------------------------------

	@Test
	public void theWebHomeworkPageGetsAVoiceClipRecordedByTheApp() throws Exception {
		Activity web = fromStudyTab(app.home("13900000002", "parent123", false), "作业列表");
		assertEquals(HJWHomeWorkActivity.class, web.getClass());
		WebView view = BaseWebActivity.getBaseWebView();
		// The web screen loads the homework index page from the driver's server.
		assertTrue(view.getUrl().startsWith(app.server.url() + "www/homework/HomeworkIndex.html"));
		// The page's source calls the attachment menu that is invoked by hand below.
		assertTrue(AppDriver.fetch(view.getUrl()).contains("Android.api_showOperationMenu(0, 1)"));

		// the page's script: who is signed in, then the attachment menu (1: picture, photo or voice)
		Object page = shadowOf(view).getJavascriptInterface("Android");
		assertTrue(((String) page.getClass().getMethod("api_getLoginInfo").invoke(page)).contains("李爸爸"));
		page.getClass().getMethod("api_showOperationMenu", int.class, int.class).invoke(page, 0, 1);
		// add_sound in the attachment menu starts the recorder screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_sound).performClick();
		Intent request = app.nextStarted();
		Activity recorder = app.start(request);
		// Ready then done at once is refused as too short; then heard is reset, the tone is read
		// and two more seconds pass.
		app.click(recorder, R.id.ready_btn);
		app.click(recorder, R.id.done_btn);
		app.toast("录音时间太短，请重新录制！");
		heard.set(0);
		app.click(recorder, R.id.ready_btn);
		app.until(() -> heard.get() >= 16000);
		app.wait(Duration.ofSeconds(2));
		app.click(recorder, R.id.done_btn);
		app.until(recorder::isFinishing);
		// The recording goes back to the web screen under the recorder's request, and the web
		// screen answers by loading a javascript: URL.
		app.returnResult(recorder, web, request);
		String call = shadowOf(view).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:getFile('") && call.endsWith(".mp3', '0', '1')"));
		// The path is cut between the prefix and the end of .mp3, so
		// "javascript:getFile('/a/b.mp3', '0', '1')" gives /a/b.mp3, which must be a non-empty
		// file.
		assertTrue(new File(call.substring("javascript:getFile('".length(), call.indexOf(".mp3") + 4)).length() > 0);
	}
}
