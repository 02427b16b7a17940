/*
 * Shows a personal feed of posts: a header with name, masked phone number, role badge, avatar and
 * theme background sits above a pull-to-refresh list. The header reads the app-wide
 * MyApplication.USER_INFO, while the list is loaded for the userInfo passed in the launching
 * intent. initView builds the views and the adapter and then calls initData for the first request.
 * apiGetPersonalForumList parses each response into the static newCFs list, and handler message 1
 * re-binds the list on the main thread. The adapter sends message 2 to open the comment bar for
 * one post, and a CLASS_CF_DELETE_REFRESH broadcast triggers the same reload as a pull-down.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.PullZoneMainAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DownloadIMGService;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.PullToRefreshLayout;
import com.Tortavex.ikuihuaparent.view.PullableListView;
import com.Tortavex.ikuihuaparent.view.ZoneLinearLayout;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人空间 界面
 */
public class MyZoneActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Tracks whether the emoji panel mFaceRoot is showing; onClick toggles it, while onTouch, the
	 * back-key listener, send and the adapter's hide callback clear it, each also resetting the
	 * face button drawable to match.
	 */
	private boolean mIsFaceShow = false;// 表情开关

	private PullableListView zoneListView;
	private UserInfo userInfo; // 个人信息
	private PullZoneMainAdapter adapter;
	private View tran_view_top;
	View rootView;
	View view1;
	long time;
	LinearLayout mBottomView;
	EditText mEditText;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	private LinearLayout mFaceRoot;
	private InputMethodManager inputmanger; // 输入管理对象
	private InputMethodManager mInputMethodManager;
	FaceViewPage faceViewPage;
	private TextView user_avatar_identity;
	private TextView user_name;// 用户名等
	private TextView user_phone;// 用户名等
	private RelativeLayout.LayoutParams rLayoutParams;
	private RelativeLayout myNameLayout;
	private RelativeLayout.LayoutParams layoutParams;
	// 用户头像
	private ImageView user_avatar_img;
	private ZoneLinearLayout circle_layout;
	private PullToRefreshLayout pullToRefreshLayout;
	// 通过时间缓存数据
	private String getDataTime;
	private RelativeLayout rlayout_scale;
	private WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Filled with myNameLayout's height 300 ms after initView, once layout has had time to run.
	 */
	private int hight;
	private int firstY;
	/**
	 * Window Y of user_phone, captured 500 ms after initView while the list is still unscrolled;
	 * onScroll subtracts the current Y from it to get the scrolled distance.
	 */
	private int disY;
	private int senY;
	/**
	 * Reusable buffer for getLocationInWindow, shared by onScroll and the delayed disY capture so
	 * no array is allocated per scroll event.
	 */
	private int[] Location = new int[2];
	private int[] Locationlist = new int[2];
	private boolean startChangeAlphe = true;
	/**
	 * Stays true until disY has been captured; while true, onScroll leaves the title alpha alone
	 * because disY is still 0.
	 */
	private boolean getView = true;
	private View zone_view_tran;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the delete action reloads the list
	 * exactly as a pull-down would.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Constant on the left keeps a null action from throwing.
			if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
				MyZoneActivity.this.onRefresh(pullToRefreshLayout);
			}
		}
	};

	/**
	 * 处理信息的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				setArapter();
				break;
			case 2:
				// Remembers the target post so the send button knows which CF_ID and Class_ID to
				// post; send dereferences it, so message 2 must arrive before send is usable.
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				break;
			}
		}
	};
	// 记录当前评论的校园圈对象
	private CFVO commentCFVO;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar lets content draw beneath it; initView sizes tran_view_top to
		// the status bar height to fill that strip.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_my_zone);

		rootView = getWindow().getDecorView().getRootView();
		// newCFs is static, so each new instance replaces it with an empty list before any request
		// can fill it.
		newCFs = new ArrayList<CFVO>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		registerReceiver(receiver, filter);
		initView();
		zone_view_tran = findViewById(R.id.zone_view_tran);
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Re-applied each time the window regains focus, so the immersive full-screen flags
			// hold after dialogs or the keyboard take focus.
			zone_view_tran.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

	}

	/**
	 * Looks up the platform dimen "status_bar_height"; getIdentifier returns 0 when it is absent,
	 * so the method then returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	private void initView() {
		tran_view_top = findViewById(R.id.tran_view_top);
		// The spacer is exactly one status bar tall, e.g. 75 px when that dimen resolves to 75 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		getDataTime = "0";
		// 初始化个人信息
		Intent intent = getIntent();
		// Inflated with no parent so it can become the list header; its children are therefore
		// found through list_head_zone rather than the activity's findViewById.
		list_head_zone = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_head_zone, null);
		userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		time = getIntent().getLongExtra("time", System.currentTimeMillis());
		user_avatar_img = (ImageView) list_head_zone.findViewById(R.id.user_avatar_img);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this);
		user_avatar_identity = (TextView) list_head_zone.findViewById(R.id.user_avatar_identity);
		user_name = (TextView) list_head_zone.findViewById(R.id.user_name);
		user_phone = (TextView) list_head_zone.findViewById(R.id.user_phone);
		title_rl_bg = (RelativeLayout) findViewById(R.id.my_title_rl_bg);
		if (!"".equals(MyApplication.USER_INFO.getTrueName())) {
			user_name.setText(MyApplication.USER_INFO.getTrueName());
		}
		if (MyApplication.USER_INFO.getUserName() != null) {
			String mobile = MyApplication.USER_INFO.getUserName();
			// Keeps the first three characters and everything from index 7, e.g. "13812345678"
			// becomes "138****5678"; the name must be at least seven characters long.
			String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			user_phone.setText("  手机号：" + maskNumber);
		}
		// Type "1" (any case) gets the teacher badge; null or any other value gets the parent
		// badge.
		if (MyApplication.USER_INFO.getUserType() != null && "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
			user_avatar_identity.setBackgroundResource(R.drawable.bg_id_teacher);
		} else {
			user_avatar_identity.setBackgroundResource(R.drawable.bg_id_parents);
		}
		String imgUrl = "";
		if (MyApplication.USER_INFO.getThumb_Url_100() != null && !"".equals(MyApplication.USER_INFO.getThumb_Url_100())) {// 最新图片链接
			imgUrl = MyApplication.USER_INFO.getThumb_Url_100();
		}

		BitmapAjaxCallback callback = new BitmapAjaxCallback();
		callback.animation(AQuery.FADE_IN_NETWORK);
		// The timelog query parameter comes from the launch intent's time, so a new time value
		// produces a new URL and skips cached copies, while the same value reuses them; the
		// fade-in runs only for network loads.
		MyApplication.AQUERY.id(user_avatar_img).image(imgUrl + "?timelog=" + time, Constant.MEMCACHE, Constant.FILECACHE, 128, Constant.defPicId, callback);
		circle_layout = (ZoneLinearLayout) findViewById(R.id.circle_layout);
		myNameLayout = (RelativeLayout) list_head_zone.findViewById(R.id.my_name_layout);
		String url1 = MyApplication.USER_INFO.getThemes_URL();
		DownloadIMGService.setLayoutBack(myNameLayout, url1);
		myNameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				hight = myNameLayout.getHeight();
			}
		}, 300);
		rlayout_scale = (RelativeLayout) list_head_zone.findViewById(R.id.rlayout_scale);

		// 初始化评论输入栏
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);

		// The comment bar stays hidden until handler message 2 opens it for a post.
		mBottomView.setVisibility(View.GONE);

		mSendMsgBtn.setOnClickListener(this);
		// Touching the text field runs onTouch, which closes the emoji panel; onTouch returns
		// false, so normal focus and keyboard handling still proceed.
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		zoneListView = (PullableListView) findViewById(R.id.zone_listview);
		zoneListView.addHeaderView(list_head_zone);
		// Touches on the list close the emoji panel the same way.
		zoneListView.setOnTouchListener(this);
		// The title bar starts fully transparent; onResume resets it to 0 as well.
		title_rl_bg.getBackground().setAlpha(0);
		zoneListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 标题栏透明度随头部滚动距离变化
				user_phone.getLocationInWindow(Location);
				Log.i("msg", "======" + Location[1]);
				if (firstVisibleItem == 0 && disY - Location[1] < 255 && !getView) {
					title_rl_bg.getBackground().setAlpha(disY-Location[1]);
				}
				if (firstVisibleItem > 0) {
					title_rl_bg.getBackground().setAlpha(255);
				}
			}
		});

		inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initFacePage();
		// Back while the emoji panel is open only closes the panel and consumes the key; otherwise
		// it returns false so back behaves normally.
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					if (mIsFaceShow) {
						mIsFaceShow = false;
						mFaceRoot.setVisibility(View.GONE);
						mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
						ret = true;
					}
				}
				return ret;
			}
		});
		// 顶部返回
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The receiver is unregistered in onDestroy once the screen finishes.
				onBackPressed();

			}
		});
		// The adapter gets the handler so it can send message 2, and the bottom bar so it can work
		// with the comment input.
		adapter = new PullZoneMainAdapter(MyZoneActivity.this, zoneListView, handler, 0, mBottomView, time);
		// Closes the keyboard, emoji panel and comment bar together and shows MainActivity.rgs
		// again.
		adapter.setHideSoftListener(new PullZoneMainAdapter.HideSoftListener() {

			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;
				MainActivity.rgs.setVisibility(View.VISIBLE);
			}
		});
		zoneListView.setAdapter(adapter);
		// getView is always true at this point, so the capture is scheduled; the 500 ms delay
		// gives the header time to lay out before it is measured.
		if (getView) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getView = false;
					user_phone.getLocationInWindow(Location);
					disY = Location[1];
					Log.i("msg", "disY======" + disY);
				}
			}, 500);
		}
		// 获取数据
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 通过网络获取个人发布圈数据
	 */
	private void initData() {
		// 调用接口
		if (userInfo == null) {
			Log.i("test", "userinfo == null");
		} else {
			apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
		}

	}

	/**
	 * 初始化表情界面
	 */
	private void initFacePage() {
		// Emoji picks are inserted into mEditText; rootView is the window's root view.
		faceViewPage = new FaceViewPage(mEditText, rootView, null);
		faceViewPage.initFacePage();
	}

	private RelativeLayout list_head_zone;
	public static List<CFVO> newCFs; // 当前显示的动态数据
	private boolean isLoadMore = false;

	/**
	 * 按发布时间排序后刷新列表，无数据时显示提示
	 */
	@SuppressLint("SimpleDateFormat")
	private void setArapter() {
		if (MyZoneActivity.this == null || zoneListView == null || handler == null) {
			return;
		}
		// An empty result swaps in NoDataAdapter. A later non-empty result must put the feed
		// adapter back, which only happens when isLoadMore is false, as after a refresh.
		if (newCFs.size() == 0) {
			NoDataAdapter noDataAdapter = new NoDataAdapter(MyZoneActivity.this, userInfo.getTrueName() + "没有发动态");
			zoneListView.setAdapter(noDataAdapter);
		} else {
			if (!isLoadMore) {
				zoneListView.setAdapter(adapter);
			}

			// Sorts newest first: comparing rhs to lhs reverses the natural order of publish
			// dates.
			Collections.sort(newCFs, new CFVOComparator());

			adapter.setmData(newCFs);
			adapter.notifyDataSetChanged();
		}

	}
	private int[] location = new int[2];
	private RelativeLayout title_rl_bg;

	@Override
	protected void onResume() {
		super.onResume();
		// When the spacer sits below the top of the screen, content is not drawn under the status
		// bar, so the spacer is hidden.
		tran_view_top.getLocationOnScreen(location);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}

		title_rl_bg.getBackground().setAlpha(0);
	}

	@Override
	protected void onDestroy() {
		// Puts the title background back to full opacity before the activity is torn down.
		title_rl_bg.getBackground().setAlpha(255);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 通过网络获取个人发表圈子数据
	 *
	 */
	public void apiGetPersonalForumList(String User_ID, String User_Type, String Top, String Timelog) {

		// Request headers are added before each call here, as in apiAddComment.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(MyZoneActivity.this, "");
		// Timelog is "0" for a fresh load, the last GetDataTime after one, or the oldest item's
		// CreateTimelog for load-more.
		String url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetPersonalForumList?User_ID=" + User_ID + "&User_Type=" + User_Type + "&Top=" + Top + "&Timelog=" + Timelog;
		Log.i("test", "url:" + url);
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// Both finish calls are made because the request does not record whether a
				// pull-down or a pull-up started it.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				// On a fresh load the old items are dropped before parsing, so the response
				// replaces the list instead of extending it.
				if ("0".equals(getDataTime)) {
					newCFs.clear();
				}
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean bo = jsonObject.getBoolean("HasError");
					if (bo) {
						LogUtil.showToast(MyZoneActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");
						CFVO cfvo = null;
						if (jo != null) {
							Gson gson = new Gson();
							int num = 0;
							if (jo.has("GetDataTime")) {

								if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
									getDataTime = jo.getString("GetDataTime");
								}
								// NewData is parsed only when the response carries a GetDataTime
								// key.
								try {// 当前有发的数据，添加到新增的列表。
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
										if (newArr.length() != 0) {
											num = newArr.length() % 20;
										}
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											// Gson maps the post fields, then SourceFile, Good and
											// Comment are parsed separately with TypeToken so
											// their generic element types survive, and set on the
											// post.
											cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												List<GoodVO> goods = gson.fromJson(jobj.getJSONArray("Good").toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												List<CommentVO> comments = gson.fromJson(jobj.getJSONArray("Comment").toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComments(comments);
											}
											// Uses CFVO's equals to drop an older copy of the same
											// post; insertion at 0 does not matter for order
											// because setArapter re-sorts by publish date.
											if (newCFs.contains(cfvo)) {//去掉重复
												newCFs.remove(cfvo);
											}
											newCFs.add(0, cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
						}
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

						// Rendering goes through the handler so the adapter is changed on the main
						// thread.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();

					CommonUtils.cancelProgressDialog();
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}

			}
		});
	}

	/**
	 * Orders posts by publish date, later first; a null side makes compare return -1.
	 */
	class CFVOComparator implements Comparator<CFVO> {
		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			if (lhs == null || rhs == null) {
				return -1;
			}
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list or the text field hides the emoji panel; returning false lets the
		// view still handle the touch.
		mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
		mFaceRoot.setVisibility(View.GONE);
		mIsFaceShow = false;
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the emoji panel and the soft keyboard so only one is open, swapping the
		// button drawable each time.
		case R.id.zone_input_face:
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Sends only non-empty trimmed text and ignores rapid double taps; the comment goes to
			// commentCFVO, set earlier by message 2.
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {
				apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;

				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 调用接口添加评论
	 */
	public void apiAddComment(String CF_ID, final String Comment, String Class_ID) {

		// Captures the target post now, so a later message 2 that changes commentCFVO cannot
		// redirect this response's update.
		final CFVO target = commentCFVO;
		MyApplication.getInstance().addHearder();
		// Only the comment text is URL-encoded with Uri.encode; the IDs are appended as they are.
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment=" + Uri.encode(Comment) + "&Class_ID=" + Class_ID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean bo = jsonObject.getBoolean("HasError");
					if (bo) {
						LogUtil.showToast(MyZoneActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {

						// Found by equals in the current newCFs; if a refresh has since dropped
						// the post, nothing is added. The local comment carries only name and
						// text, and the post's comments list must not be null.
						int index = newCFs.indexOf(target);
						if (index >= 0) {
							CFVO cfvo = newCFs.get(index);
							CommentVO commentvo = new CommentVO();
							commentvo.setTrueName(MyApplication.USER_INFO.getTrueName());
							commentvo.setCommentContent(Comment);
							cfvo.getComments().add(commentvo);
							adapter.setmData(newCFs);
							adapter.notifyDataSetChanged(); // 刷新
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets the cursor so the response replaces the list, and clears isLoadMore so setArapter
		// re-binds the feed adapter; without userInfo the refresh just finishes.
		getDataTime = "0";
		isLoadMore = false;
		if (userInfo == null) {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			return;
		}
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After sorting, the last item is the oldest, so its CreateTimelog asks for older posts.
		// They are appended only if getDataTime is no longer "0"; otherwise onSuccess clears the
		// list first. An empty list finishes at once.
		isLoadMore = true;
		if (newCFs.size() > 0) {// 加载数据 取最后的时间点 为timelog 请求数据
			apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", newCFs.get(newCFs.size() - 1).getCreateTimelog());
		} else {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}
}
