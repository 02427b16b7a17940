/*
 * Shows one user's profile header and the posts (CFVO) they published, in a pull-to-refresh list
 * with an inline comment bar and an emoji panel. onCreate calls initView, which reads the
 * "userInfo" extra, wires the views and adapter, then calls initData to start
 * apiGetPersonalForumList. Its response fills the static newCFs and posts message 1, so setArapter
 * sorts and binds the list on the handler. The adapter posts message 2 with a post to open the
 * comment bar, and sending calls apiAddComment, which appends the comment locally on success. The
 * field getDataTime is the paging cursor; the value "0" marks a fresh load that clears newCFs, and
 * a "CLASS_CF_DELETE_REFRESH" broadcast or a pull-down resets it through onRefresh.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.fragment.ClassFragment;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DownloadIMGService;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.Tortavex.ikuihuaparent.utils.UMSecondBaseActivity;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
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

public class UserZoneActivity extends UMSecondBaseActivity implements View.OnClickListener, View.OnTouchListener,
		XListView.IXListViewListener {
	private RelativeLayout myNameLayout;
	private TextView user_name;
	private TextView user_phone;
	private ImageView user_avatar_img;
	private TextView user_avatar_identity;
	private UserInfo userInfo;
	private ImageView phone;
	private ImageView message;
	private NoticeVO noticeVO;
	/** 用户发布动态列表 */
	public static List<CFVO> newCFs;

	private InputMethodManager inputmanger;
	/**
	 * Paging cursor sent as Timelog. "0" asks for the first page and tells onSuccess to clear
	 * newCFs; after a response it holds the server's non-empty GetDataTime value.
	 */
	private String getDataTime;

	/**
	 * 心情页面的输入控件
	 */
	LinearLayout mBottomView;
	/** 心情评论输入输入输入框 */
	EditText mEditText;
	private Button mSendMsgBtn;
	/** 表情显示区域 */
	private LinearLayout mFaceRoot;
	View rootView;// 页面布局

	/** 表情按钮 */
	private Button mFaceSwitchBtn;
	/**
	 * Kept in step with the emoji button background: true goes with the keyboard icon and a
	 * visible face panel, false with the emotion icon and a hidden panel.
	 */
	private boolean mIsFaceShow = false;

	/** 输入法管理 */
	private InputMethodManager mInputMethodManager;
	private WindowManager.LayoutParams mWindowNanagerParams;

	/**
	 * Registered in onCreate and unregistered in onDestroy; a matching broadcast reloads the list
	 * from the first page.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
				onRefresh();
			}
		}
	};

	/**
	 * Message 1 is posted by the list response to rebind the list. Message 2 comes from
	 * ZoneMainAdapter, which receives this handler in its constructor, and carries the post to
	 * comment on; storing it in commentCFVO is what tells the send button which post the text
	 * belongs to.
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
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				break;
			default:
				break;
			}
		}
	};
	private ZoneMainAdapter adapter;
	/** 动态列表 */
	private XListView zoneListView;
	/** 当前状态，是否加载更多 */
	private boolean isLoadMore = false;
	/** 当前评论的动态 */
	private CFVO commentCFVO;
	/**
	 * Filled by getLocationOnScreen in setArapter; index 1 is the spacer's vertical position on
	 * screen.
	 */
	private int[] location = new int[2];
	private View tran_view_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent and tinted, which is why initView
		// sizes the tran_view_top spacer to the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.trans_color);
		}
		setContentView(R.layout.activity_user_zone);
		rootView = getWindow().getDecorView().getRootView();

		newCFs = new ArrayList<CFVO>();

		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		registerReceiver(receiver, filter);

		// The new instance is replaced by the caller's extra; newAddMsgGroup later writes the
		// group id and name into it before opening the chat.
		noticeVO = new NoticeVO();
		noticeVO = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		initView();
	}
	

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Looks up the system "status_bar_height" dimension by name and returns 0 when it is missing,
	 * so the spacer then gets zero height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		tran_view_top = findViewById(R.id.tran_view_top);
		// The spacer takes exactly the status bar height so the header starts below the
		// translucent bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		getDataTime="0";
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		user_avatar_img = (ImageView) findViewById(R.id.user_avatar_img);
		user_avatar_identity = (TextView) findViewById(R.id.user_avatar_identity);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		phone = (ImageView) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		message = (ImageView) findViewById(R.id.message);
		message.setOnClickListener(this);
		// Every view setup below needs userInfo. When the shown user has the same id and type as
		// the signed-in user, the call and message buttons are hidden.
		if (userInfo != null) {
			if (userInfo.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID())
					&& userInfo.getUserType().equals(MyApplication.USER_INFO.getUserType())) {
				phone.setVisibility(View.GONE);
				message.setVisibility(View.GONE);
			} else {
				// Viewer type "1" keeps the call button clickable; types "2" and "4" hide it; any
				// other type leaves it as laid out.
				if ("1".equals(MyApplication.USER_INFO.getUserType())) {
					phone.setClickable(true);
				} else if ("2".equals(MyApplication.USER_INFO.getUserType())
						|| "4".equals(MyApplication.USER_INFO.getUserType())) {
					phone.setClickable(false);
					phone.setVisibility(View.GONE);
				}
			}

			if (!"".equals(userInfo.getTrueName())) {
				user_name.setText(userInfo.getTrueName());
			}

			// Masks the phone number by keeping the first 3 characters and everything from index 7
			// on, for example "13812345678" becomes "138****5678". Values shorter than 7
			// characters are not shown.
			if (userInfo.getUserName() != null && userInfo.getUserName().length() >= 7) {
				String mobile = userInfo.getUserName();
				String startTel = mobile.substring(0, 3);
				String endTel = mobile.substring(7, mobile.length());
				startTel = startTel + "****" + endTel;
				user_phone.setText("  手机号：" + startTel);
			}

			// Type "1", compared ignoring case, gets the first label; every other value, null
			// included, gets the second.
			if (userInfo.getUserType() != null
					&& "1".equalsIgnoreCase(userInfo
							.getUserType())) {
				user_avatar_identity.setText("教师");
			} else {
				user_avatar_identity.setText("家长");
			}

			userInfo.getThumb_Url_100();

			BitmapAjaxCallback cb = new BitmapAjaxCallback();
			cb.animation(AQuery.FADE_IN_NETWORK);

			String URL = userInfo.getURL();
			// ClassFragment.getDataTime is appended as a timelog query value, so a changed value
			// gives a different image URL for the memory and file caches.
			MyApplication.AQUERY.id(user_avatar_img).image(URL + "?timelog=" + ClassFragment.getDataTime,
					Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);

			myNameLayout = (RelativeLayout) findViewById(R.id.my_name_layout);
			String url1 = userInfo.getThemes_URL();
			DownloadIMGService.setLayoutBack(myNameLayout, url1);

			mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
			mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
			mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
			mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
			mEditText = (EditText) findViewById(R.id.zone_input_text);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(userInfo.getTrueName());
			// The comment bar stays hidden until handler message 2 opens it for a specific post.
			mBottomView.setVisibility(View.GONE);
			mSendMsgBtn.setOnClickListener(this);
			mEditText.setOnTouchListener(this);
			mFaceSwitchBtn.setOnClickListener(this);
			zoneListView = (XListView) findViewById(R.id.zone_listview);
			zoneListView.setOnTouchListener(this);
			// Load-more starts disabled and is switched on only when a response returns a full
			// page.
			zoneListView.setPullLoadEnable(false);
			zoneListView.setPullRefreshEnable(true);
			zoneListView.setXListViewListener(this);

			inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		// FaceViewPage is built from mEditText and rootView, so this must run after both are
		// assigned.
		initFacePage();
		// Back while the face panel is flagged as shown is consumed here. It hides the panel and
		// resets the flag and the button icon.
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && mIsFaceShow) {
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
					mFaceSwitchBtn
							.setBackgroundResource(R.drawable.chat_emotion_selector);
					return true;
				} else {
					return false;
				}
			}
		});
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The receiver is unregistered in onDestroy.
				onBackPressed();
			}
		});
		// The hide listener closes the keyboard, the face panel and the comment bar, resets the
		// emoji state, and shows MainActivity.rgs again.
		adapter = new ZoneMainAdapter(this, zoneListView, handler, 0, mBottomView);
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {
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
		// setArapter may later swap in a NoDataAdapter and swap this one back on a fresh load.
		zoneListView.setAdapter(adapter);

		initData();
	}

	/**
	 * Requests only when a user was passed in: first page of 20 with the cursor reset to "0" in
	 * initView.
	 */
	private void initData() {

		if (userInfo==null) {
			Log.i("test", "userinfo == null");
		} else {
			apiGetPersonalForumList(userInfo.getUser_ID(),
					userInfo.getUserType(), "20", getDataTime);
		}

	}

	FaceViewPage faceViewPage;

	private void initFacePage() {
		faceViewPage = new FaceViewPage(mEditText, rootView, null);
		faceViewPage.initFacePage();
	}

	@SuppressLint("SimpleDateFormat")
	private void setArapter() {
		if (this == null || zoneListView == null || handler == null) {
			return;
		}
		// An empty list shows a NoDataAdapter with the user's name and a message. Because this
		// replaces the main adapter, a later fresh load (isLoadMore false) attaches the main
		// adapter again.
		if (newCFs.size() == 0) {
			NoDataAdapter noDataAdapter = new NoDataAdapter(this,
					userInfo.getTrueName() + "没有发动态");
			zoneListView.setAdapter(noDataAdapter);
		} else {
			if (!isLoadMore) {
				zoneListView.setAdapter(adapter);
			}
			// Sorting is needed on every bind because onSuccess inserts each item at index 0,
			// which reverses the response order and mixes new pages with older items.
			Collections.sort(newCFs, new CFVOComparator());
			adapter.setmData(newCFs);
			adapter.notifyDataSetChanged();
		}

		// The spacer is hidden whenever its top lies below the screen's top edge, for example at y
		// 24; at y 0 it stays.
		tran_view_top.getLocationOnScreen(location);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}
	}

	/**
	 * Orders posts by comparing rhs's publish date against lhs's, so later dates come first; if
	 * either side is null it returns -1.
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 获取个人动态相关的内容
	 * 
	 * @param User_ID
	 * @param User_Type
	 * @param Top
	 * @param Timelog
	 */
	public void apiGetPersonalForumList(final String User_ID, String User_Type,
			String Top, String Timelog) {
		MyApplication.getInstance().addHearder();

		CommonUtils.showProgressDialog(this, "");

		// Top is the page size, which every caller in this class passes as "20".
		String url = Constant.BASE_URL
				+ "Api_V2/APPCloudForum/ApiGetPersonalForumList?User_ID="
				+ User_ID + "&User_Type=" + User_Type + "&Top=" + Top
				+ "&Timelog=" + Timelog;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);

				// A cursor of "0" means this response starts a fresh list, so earlier posts are
				// dropped before the new ones are added.
				if ("0".equals(getDataTime)) {
					newCFs.clear();
				}
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserZoneActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");

						if (jo != null) {

							Gson gson = new Gson();

							// Items are parsed only when Data carries a GetDataTime key; a
							// non-empty value becomes the new cursor, so later responses keep
							// appending until onRefresh resets it to "0".
							if (jo.has("GetDataTime")) {
								if (StringUtil.notEmpty(jo
										.getString("GetDataTime"))) {
									getDataTime = jo.getString("GetDataTime");
								}

								try {
									if (jo.has("NewData")) {

										JSONArray newArr = jo
												.getJSONArray("NewData");

										// 判断还有没有更多
										if (newArr.length() == 0) {
											zoneListView.setPullLoadEnable(false);
										} else {
											if (newArr.length() % 20 == 0) {
												zoneListView
														.setPullLoadEnable(true);
											} else {
												zoneListView
														.setPullLoadEnable(false);
											}
										}

										// Each item is mapped to a CFVO by Gson, then its
										// SourceFile, Good and Comment arrays are mapped
										// separately with TypeToken and attached.
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr
													.getJSONObject(i);
											CFVO cfvo = gson.fromJson(
													jobj.toString(), CFVO.class);

											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj
														.getJSONArray("SourceFile");

												List<NoticeSourceVO> sources = gson
														.fromJson(
																sourceArr
																		.toString(),
																new TypeToken<List<NoticeSourceVO>>() {
																}.getType());
												cfvo.setSources(sources);
											}

											if (jobj.has("Good")) {

												List<GoodVO> goods = gson
														.fromJson(
																jobj.getJSONArray(
																		"Good")
																		.toString(),
																new TypeToken<List<GoodVO>>() {
																}.getType());

												cfvo.setGoods(goods);
											}

											if (jobj.has("Comment")) {

												List<CommentVO> comments = gson
														.fromJson(
																jobj.getJSONArray(
																		"Comment")
																		.toString(),
																new TypeToken<List<CommentVO>>() {
																}.getType());

												cfvo.setComments(comments);
											}

											// Relies on CFVO.equals: a post already in the list is
											// removed and the fresh copy inserted at the front, so
											// a reload replaces it instead of duplicating it.
											if (newCFs.contains(cfvo)) {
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

						// Ends the pull-to-refresh animation, then message 1 rebinds the list on
						// the handler.
						zoneListView.stopRefresh();
						handler.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor and isLoadMore makes the response clear newCFs and reattach the
		// main adapter.
		getDataTime = "0";
		isLoadMore = false;
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(),
				"20", getDataTime);
	}

	@Override
	public void onLoadMore() {
		// The cursor is the CreateTimelog of the last post in newCFs, which is the oldest after
		// the newest-first sort; it reads that element directly, so newCFs must hold at least one
		// post.
		zoneListView.setPullLoadEnable(true);
		isLoadMore = true;
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(),
				"20", newCFs.get(newCFs.size() - 1).getCreateTimelog());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
		mFaceRoot.setVisibility(View.GONE);
		mIsFaceShow = false;
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ACTION_DIAL only opens the dialer with the full, unmasked number; it does not place the
		// call.
		case R.id.phone:
			Intent i = new Intent();
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + userInfo.getUserName()));
			startActivity(i);
			break;
		case R.id.message:
			// A chat group is requested only when both the id and the type are present and
			// non-empty.
			if (userInfo.getUserType()!=null
					&&userInfo.getUser_ID()!=null
					&&!"".equals(userInfo.getUser_ID()) && !"".equals(userInfo.getUserType()) ) {
				newAddMsgGroup(userInfo.getUser_ID(),userInfo.getUserType());
			}
			break;
		case R.id.zone_input_face:

			// Toggles between panels: showing emojis swaps the icon to the keyboard and hides the
			// soft keyboard; hiding them refocuses the field and shows the keyboard again.
			if (!mIsFaceShow) {
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;

				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
				}

			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;

			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Blank text after trimming and quick repeat taps are ignored. Otherwise the comment
			// goes to commentCFVO and the bar closes at once, without waiting for the server.
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {
				// 提交评论
				apiAddComment(commentCFVO.getCF_ID(), content,
						commentCFVO.getClass_ID());

				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(),
						0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;

				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * The server returns the group id in Data; it is stored in noticeVO with the user's name, and
	 * mhandler message 0 opens ChatActivity with that noticeVO.
	 */
	public void newAddMsgGroup(String UserID, String Type) {
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiForumAddMsgGroup?UserID=" + UserID
				+ "&UserType=" + Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserZoneActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						noticeVO.setGroupName(userInfo.getTrueName());
						mhandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles only message 0, which starts the chat screen with the filled noticeVO.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(UserZoneActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 动态评论
	 * 
	 * @param CF_ID
	 * @param Comment
	 * @param Class_ID
	 */
	public void apiAddComment(final String CF_ID, final String Comment,
			final String Class_ID) {
		MyApplication.getInstance().addHearder();
		// Captures the target post now, so a later message 2 that changes commentCFVO cannot
		// redirect this request's success update to another post.
		final CFVO sentCFVO = commentCFVO;
		String url = Constant.BASE_URL + "Api_V2/Common/ApiAddComment?CF_ID="
				+ CF_ID + "&Comment=" + Uri.encode(Comment) + "&Class_ID=" + Class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserZoneActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Finds the post again through CFVO.equals; if a refresh has dropped it,
						// the index is -1 and nothing is added. The local comment carries only the
						// signed-in user's name and the text.
						int index = newCFs.indexOf(sentCFVO);
						if (index >= 0) {
							CFVO cfvo = newCFs.get(index);
							CommentVO commentvo = new CommentVO();
							commentvo.setTrueName(MyApplication.USER_INFO
									.getTrueName());
							commentvo.setCommentContent(Comment);
							cfvo.getComments().add(commentvo);

							adapter.setmData(newCFs);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
