/*
 * Shows parents one student's submission for a homework assignment. The assignment itself comes
 * from intent extras and is drawn at once by setView. getHomeWorkTotalDetail then fetches the
 * submission and the teacher's evaluation, and completeView draws them on the main thread after a
 * Handler message. One MediaPlayer, together with the shared imageViews list and isPlayMap, is
 * handed to all three VoiceAdapters, so every voice list drives the same playback state. Losing
 * window focus stops playback and refreshes whichever adapters exist.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.HomeWorkTotalVo;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkParentDetailActivity extends UMBaseActivity {
	private Intent intent;
	private WorkSubmitVo workSubmitVo;
	private RelativeLayout layout_back;
	private HomewokDetailVO homewokDetailVO;
	private TextView student_name, home_work_time;
	private TextView home_work_course_name;
	private MyTextView home_work_title;
	private MyListView homework_voice_list;
	private MyGridView course_item_list;
	private MyTextView complete_homework_text;
	private MyListView parent_voice_list;
	private MyGridView parent_voice_gridlist;
	private MyListView teacher_voice_list;
	private MyTextView teacher_text;
	private LinearLayout teacher_comment_LL;
	private MediaPlayer mediaPlayer;
	/**
	 * Shared by every VoiceAdapter, so the play indicators of all three voice lists live in one
	 * list and one map.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private VoiceAdapter homeworkVoiceAdapter, homeworkVoiceAdapter2, homeworkVoiceAdapter3;
	/**
	 * Both stay null until onSuccess copies them from homeWorkTotal, which happens just before the
	 * Handler message that triggers completeView.
	 */
	private List<WorkSFVO> WorkSubmitSource, WorkEvaluateSource;
	private HomeWorkTotalVo homeWorkTotal;
	private AQuery aq;
	/**
	 * Screen width in pixels, which setGridView divides into quarter-width cells.
	 */
	private float width;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_parent_detail);
		intent = getIntent();
		// Both extras must be present, since setView and the request below dereference these
		// objects straight away.
		workSubmitVo = (WorkSubmitVo) intent.getSerializableExtra("workSubmitVo");
		homewokDetailVO = (HomewokDetailVO) intent.getSerializableExtra("homewokDetailVO");
		aq = new AQuery(this);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		// Created before setView because setView passes this player into the first VoiceAdapter.
		mediaPlayer = new MediaPlayer();
		initView();
		setView();
		getHomeWorkTotalDetail(workSubmitVo.getSID(), workSubmitVo.getWorkID());
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		teacher_comment_LL = (LinearLayout) getView(R.id.teacher_comment_LL);
		home_work_time = (TextView) getView(R.id.home_work_time);
		student_name = (TextView) getView(R.id.student_name);
		home_work_course_name = (TextView) getView(R.id.home_work_course_name);
		home_work_title = (MyTextView) getView(R.id.home_work_title);
		homework_voice_list = (MyListView) getView(R.id.homework_voice_list);
		course_item_list = (MyGridView) getView(R.id.course_item_list);
		complete_homework_text = (MyTextView) getView(R.id.complete_homework_text);
		parent_voice_list = (MyListView) getView(R.id.parent_voice_list);
		parent_voice_gridlist = (MyGridView) getView(R.id.parent_voice_gridlist);
		teacher_text = (MyTextView) getView(R.id.teacher_text);
		teacher_voice_list = (MyListView) getView(R.id.teacher_voice_list);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any clip still playing so that audio does not outlive the screen.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			// Set to null after release so the null check in onWindowFocusChanged skips the
			// released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				// homeworkVoiceAdapter is always built by setView during onCreate, while the other
				// two exist only once completeView has run, hence their null checks.
				homeworkVoiceAdapter.notifyDataSetChanged();
				if (homeworkVoiceAdapter2 != null) {
					homeworkVoiceAdapter2.notifyDataSetChanged();
				}
				if (homeworkVoiceAdapter3 != null) {
					homeworkVoiceAdapter3.notifyDataSetChanged();
				}
			}
		}
	}

	private void setView() {
		home_work_course_name.setText(homewokDetailVO.getCourse_Name());
		student_name.setText(workSubmitVo.getTrueName());
		home_work_title.setText(homewokDetailVO.getSRC());
		ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<WorkSFVO>();
		ArrayList<WorkSFVO> fileHomeworkList = new ArrayList<WorkSFVO>();
		ArrayList<String> images = new ArrayList<>();
		ArrayList<String> images100 = new ArrayList<>();
		WorkSFVO workSFVO;
		// Entries with source type "17" go to the voice list; every other entry adds its full URL
		// and its 100 thumbnail to two parallel lists at the same index.
		for (int i = 0; i < homewokDetailVO.getWorkSF().size(); i++) {
			workSFVO = homewokDetailVO.getWorkSF().get(i);
			if ("17".equals(workSFVO.getSourceType())) {
				voiceHomeworkList.add(workSFVO);
			} else {
				fileHomeworkList.add(workSFVO);
				images.add(workSFVO.getURL());
				images100.add(workSFVO.getThumb_Url_100());
			}
		}
		homeworkVoiceAdapter = new VoiceAdapter(voiceHomeworkList, this, mediaPlayer, 0,
				imageViews, isPlayMap);
		homework_voice_list.setAdapter(homeworkVoiceAdapter);
		setGridView(course_item_list, images, images100);
	}

	public void setGridView(MyGridView course_item_list, ArrayList<String> images,
			ArrayList<String> images100) {
		// With no images the grid is hidden and gets no adapter.
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(
					this);
			int w = 0;
			// Each column is a quarter of the screen, plus one 3dp gap per column boundary. With
			// width 1080, four images give 2 columns and w = 270*2 + dip2px(3). Any other count
			// gives 3 columns and w = 810 + 2*dip2px(3). The cast truncates width/4 before the
			// multiplication.
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				w = (int) (width / 4) * 2 + viewHeightBasedOnChildren.dip2px(this, 3);
			} else {
				course_item_list.setNumColumns(3);
				w = (int) (width / 4) * 3 + viewHeightBasedOnChildren.dip2px(this, 3) * 2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, viewHeightBasedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(params);
			// The thumbnail and full-URL lists are each passed twice, in the same order, so their
			// indexes line up.
			course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq,
					images100, images));
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so completeView runs on the UI
	 * thread even though the HTTP callback delivered the data. Only message 0 is handled.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				completeView();
			}
		};
	};

	/**
	 * Requires homeWorkTotal, WorkSubmitSource and WorkEvaluateSource to have been set by
	 * onSuccess. A null source list would throw when its size is read.
	 */
	public void completeView() {
		home_work_time.setText(homeWorkTotal.getAddTimeCN());
		complete_homework_text.setText(homeWorkTotal.getSubmitSRC());
		ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<WorkSFVO>();
		ArrayList<WorkSFVO> fileHomeworkList = new ArrayList<WorkSFVO>();
		ArrayList<String> images = new ArrayList<>();
		ArrayList<String> images100 = new ArrayList<>();
		WorkSFVO workSFVO;
		// The parent's submitted files are split the same way as in setView: voice clips go to the
		// list, and everything else goes to the grid.
		for (int i = 0; i < WorkSubmitSource.size(); i++) {
			workSFVO = WorkSubmitSource.get(i);
			if ("17".equals(workSFVO.getSourceType())) {
				voiceHomeworkList.add(workSFVO);
			} else {
				fileHomeworkList.add(workSFVO);
				images.add(workSFVO.getURL());
				images100.add(workSFVO.getThumb_Url_100());
			}
		}
		homeworkVoiceAdapter2 = new VoiceAdapter(voiceHomeworkList, this, mediaPlayer, 0,
				imageViews, isPlayMap);
		parent_voice_list.setAdapter(homeworkVoiceAdapter2);
		setGridView(parent_voice_gridlist, images, images100);

		// WorkEvaluateSourceVo
		if (homeWorkTotal.getEvaluateSRC() != null && !"".equals(homeWorkTotal.getEvaluateSRC())) {
			teacher_text.setText(homeWorkTotal.getEvaluateSRC());
			teacher_comment_LL.setVisibility(View.VISIBLE);
		} else {
			teacher_comment_LL.setVisibility(View.GONE);
		}

		ArrayList<WorkSFVO> voiceHomeworkList2 = new ArrayList<WorkSFVO>();
		ArrayList<WorkSFVO> fileHomeworkList2 = new ArrayList<WorkSFVO>();
		ArrayList<String> images2 = new ArrayList<>();
		ArrayList<String> images1002 = new ArrayList<>();
		WorkSFVO workSFVO2;
		for (int i = 0; i < WorkEvaluateSource.size(); i++) {
			workSFVO2 = WorkEvaluateSource.get(i);
			if ("17".equals(workSFVO2.getSourceType())) {
				voiceHomeworkList2.add(workSFVO2);
			} else {
				fileHomeworkList2.add(workSFVO2);
				images2.add(workSFVO2.getURL());
				images1002.add(workSFVO2.getThumb_Url_100());
			}
		}
		// Voice clips alone also reveal the teacher block, even when the evaluation text was
		// empty.
		if (voiceHomeworkList2.size() > 0) {
			teacher_comment_LL.setVisibility(View.VISIBLE);
		}
		homeworkVoiceAdapter3 = new VoiceAdapter(voiceHomeworkList2, this, mediaPlayer, 0,
				imageViews, isPlayMap);
		teacher_voice_list.setAdapter(homeworkVoiceAdapter3);
	};

	public void getHomeWorkTotalDetail(String SID, String Work_ID) {
		// Request headers are set before the GET, and the progress dialog shown here is cancelled
		// in every callback path.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		final String url = Constant.BASE_URL

				+ "/Api/AppCloudWork/ApiGetWorkSubmitDetail?SID=" + SID + "&Work_ID=" + Work_ID;

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// When HasError is true, the server's Message and ErrorCode are shown and
					// nothing is drawn.
					Boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(HomeworkParentDetailActivity.this,
								jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						JSONObject jsonData = jsonObject.getJSONObject("Data");
						// Gson maps the "Data" object onto HomeWorkTotalVo, and the two source
						// lists are then read from it.
						homeWorkTotal = gson.fromJson(jsonData.toString(),
								HomeWorkTotalVo.class);
						WorkSubmitSource = homeWorkTotal.getWorkSubmitSource();
						WorkEvaluateSource = homeWorkTotal.getWorkEvaluateSource();
						// Hands control to the Handler, which calls completeView.
						handle.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
