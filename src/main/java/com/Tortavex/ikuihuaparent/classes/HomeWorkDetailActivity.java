/*
 * Shows one homework's detail in a list and reloads it from the server. initView reads the
 * HomewokVO extra, builds a CourseAdapter around a MediaPlayer that this activity owns, and calls
 * getCloudWorkDetail. That method fetches the submit data for the class and work IDs, fills the
 * detail and reader lists, and hands them to the adapter. Two broadcast actions trigger the same
 * reload.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.CourseAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.HomewokVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkDetailActivity extends UMBaseActivity implements OnClickListener {

	private CourseAdapter courseAdapter;
	private HomewokVO homeworkvo;
	private XListView listView;
	private List<StudentVO> workYReader = new ArrayList<StudentVO>();
	private List<StudentVO> workNReader = new ArrayList<StudentVO>();
	private List<HomewokDetailVO> workDetails = new ArrayList<HomewokDetailVO>();
	// 音频相关
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail);
		initView();

		// The receiver is registered after initView, so homeworkvo is already set when a broadcast
		// calls getCloudWorkDetail. It stays registered until onDestroy, so reloads also run while
		// this screen is in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_HOMEWORK_REFRESH_DETAIL");
		filter.addAction("CLASS_HOMEWORK_TEACHER_EVALUATE");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The player is stopped but not released, so the adapter can still use it.
		// notifyDataSetChanged makes the rows redraw now that nothing is playing.
		if (!hasFocus) {// 界面不获取焦点停止播放语音
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					courseAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// The intent must carry homeworkvo, because its class and work IDs key every request this
		// screen makes.
		homeworkvo = (HomewokVO) this.getIntent().getSerializableExtra("homeworkvo");
		listView = (XListView) findViewById(R.id.course_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// The adapter plays audio through this player, so the player must exist before the adapter
		// is built, and it lives until onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		courseAdapter = new CourseAdapter(this, mediaPlayer, 0);
		listView.setAdapter(courseAdapter);
		getCloudWorkDetail(homeworkvo.getClass_ID(), homeworkvo.getWorkMain_ID());
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions run the same reload with the stored IDs.
			if ("CLASS_HOMEWORK_REFRESH_DETAIL".equals(action)) {
				getCloudWorkDetail(homeworkvo.getClass_ID(), homeworkvo.getWorkMain_ID());
			}
			if ("CLASS_HOMEWORK_TEACHER_EVALUATE".equals(action)) {
				getCloudWorkDetail(homeworkvo.getClass_ID(), homeworkvo.getWorkMain_ID());
			}

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			}

		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registerReceiver call in onCreate. The player is released
		// and set to null so that later focus callbacks skip it.
		if (receiver != null)
			unregisterReceiver(receiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity. The player is still alive at this
		// point because release waits for onDestroy, so isPlaying can be called safely.
		super.onBackPressed();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	public void getCloudWorkDetail(String Class_ID, String WorkMain_ID) {
		// Request headers are set on the shared client before each call. The progress dialog shown
		// here is closed on failure, on success and in the exception path.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(HomeWorkDetailActivity.this, "");
		// The IDs are put into the query string exactly as given, without encoding.
		String url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiGetWorkSubmitData?Class_ID=" + Class_ID + "&WorkMain_ID=" + WorkMain_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						// A server-reported error only shows a toast, and the lists and adapter
						// keep their previous contents.
						LogUtil.showToast(HomeWorkDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// The lists are emptied before parsing, so a reply without WorkYReader or
						// WorkNReader leaves that list empty rather than holding old rows.
						workDetails.clear();
						workYReader.clear();
						workNReader.clear();
						Gson gson = new Gson();
						JSONArray dataJson = jsonObject.getJSONArray("Data");
						// Only the first element of Data is read. An empty Data array throws, the
						// exception is caught below, and the adapter is redrawn with the cleared
						// lists.
						JSONObject jo = dataJson.getJSONObject(0);
						if (jo.has("WorkDetail")) {
							JSONArray details = jo.getJSONArray("WorkDetail");
							for (int i = 0; i < details.length(); i++) {
								JSONObject workdetail = details.getJSONObject(i);
								HomewokDetailVO homewokDetailVO = gson.fromJson(workdetail.toString(), HomewokDetailVO.class);
								// Only detail entries that carry WorkSF are kept. For example,
								// Data [{WorkDetail: [{..., WorkSF: [...]}, {...}], WorkYReader:
								// [a, b]}] gives the adapter one detail, two read students and no
								// unread ones.
								if (workdetail.has("WorkSF")) {
									List<WorkSFVO> workSources = gson.fromJson(workdetail.getJSONArray("WorkSF").toString(), new TypeToken<List<WorkSFVO>>() {
									}.getType());
									homewokDetailVO.setWorkSF(workSources);
									workDetails.add(homewokDetailVO);
								}
							}
						}
						if (jo.has("WorkYReader")) {
							// The reader lists are replaced by new lists from Gson rather than
							// filled in place, so the adapter has to be given the new references
							// below.
							workYReader = gson.fromJson(jo.getJSONArray("WorkYReader").toString(), new TypeToken<List<StudentVO>>() {
							}.getType());
						}
						if (jo.has("WorkNReader")) {
							workNReader = gson.fromJson(jo.getJSONArray("WorkNReader").toString(), new TypeToken<List<StudentVO>>() {
							}.getType());
						}
						courseAdapter.setWorkDetails(workDetails);
						courseAdapter.setWorkYReader(workYReader);
						courseAdapter.setWorkNReader(workNReader);
						courseAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
					courseAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
