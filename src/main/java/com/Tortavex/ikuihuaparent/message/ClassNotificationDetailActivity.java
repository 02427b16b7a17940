/*
 * Shows the detail of a single notice and lets the user reply with text and emoji, delete the
 * notice, or open its read and unread lists. onCreate loads the emoji keys, binds the views, and
 * starts apiGetClassMessage with the MainID of the NoticeVO passed in the intent. A successful
 * fetch fills noticeDetail and posts message 0 to handler, which runs completeView to rebuild the
 * screen. A sent comment, or message 2 from a comment row, fetches and renders the whole detail
 * again. One MediaPlayer is shared with the voice list adapter; it is stopped on focus loss and on
 * back, and released in onDestroy.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.classes.ReadFeedbackActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.InjectView;
import com.Tortavex.ikuihuaparent.utils.Injector;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CommentView;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks (read and unread tabs, reply icon, emoji toggle, send) and touches
 * (scroll view, input box) through the two listener interfaces, switching on view id.
 */
public class ClassNotificationDetailActivity extends UMBaseActivity implements
		OnClickListener, OnTouchListener {

	/**
	 * Shows and hides the soft keyboard for mEditText. It is set in initView before any listener
	 * that uses it can fire.
	 */
	private InputMethodManager inputmanger; // 输入法管理器
	LinearLayout mBottomView; // 底部
	private Button mFaceSwitchBtn; // 切换键盘和表情的按钮
	private Button mSendMsgBtn;// 发送按钮
	EditText mEditText;// 输入文件
	/**
	 * Container of the emoji pager and its indicator. It starts GONE and is shown only while
	 * mIsFaceShow is true.
	 */
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	/**
	 * True while the emoji panel is shown instead of the keyboard. It decides which way the toggle
	 * button switches, and every path that hides mFaceRoot resets it to false.
	 */
	private boolean mIsFaceShow = false; // 是否显示表情控件
	/**
	 * Index of the emoji page now selected. The indicator listener updates it, and item clicks use
	 * it to turn a grid position into an index in the whole emoji list.
	 */
	private int mCurrentPage = 0;
	/**
	 * Emoji key strings in the order of the emoji asset's first inner array. The index from a grid
	 * click selects both a key here and an image from the application's face map.
	 */
	List<String> mFaceMapKeys;

	private TextView tv_title;
	private View topView;
	public ImageView avatar;
	/** 姓名 */
	public TextView name;
	public MyTextView comment;
	public ImageView zone_list_item_comment_img;
	/** 时间 */
	public TextView time;
	public TextView zoneSign;
	AQuery aq;
	/**
	 * 显示九格
	 */
	public MyGridView gridView;
	private TextView readview;
	private TextView unreadview;
	private TextView moreView;

	/**
	 * Detail parsed from the server response. It stays null until the first successful fetch and
	 * is replaced by each refetch.
	 */
	private NoticeVO noticeDetail;
	/** 查看通知的详情 */
	private NoticeVO noticevo;
	LinearLayout linear_layout;
	LinearLayout comment_view;
	LinearLayout web_layout;
	/**
	 * Filled by Injector.inject() in onCreate rather than by findViewById, so injection must run
	 * before initView sets its click listener.
	 */
	@InjectView(R.id.home_work_unview)
	private TextView home_work_unview;
	TextView home_work_view;
	private RelativeLayout reply;
	private PopupWindow popWindow;
	ScrollView scroll_view;
	MyListView voice_list;
	/**
	 * Screen width in pixels from the display metrics. It is used to size the image grid in
	 * completeView.
	 */
	float width;
	/**
	 * 语音
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private MediaPlayer mediaPlayer;
	public String flag;
	/**
	 * Lets completeView load the avatar only on its first run, so later refreshes after comments
	 * do not load it again.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_department_notice_detail);
		// Must run before initView, which calls setOnClickListener on the injected
		// home_work_unview.
		Injector.get(this).inject();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		float density = metric.density;

		width = metric.widthPixels;
		aq = new AQuery(this);
		initFaceData();
		// initView finds mFaceViewPager and mFaceRoot, so it has to run before initFacePage uses
		// them.
		initView();
		initFacePage();
	}

	// 初始化表情的数据，用于发送表情时实现表情－字符间的转换
	private void initFaceData() {
		// Reads the whole emoji asset into memory 1024 bytes at a time, then decodes it with the
		// platform default charset.
		try {
			mFaceMapKeys = new ArrayList<String>();
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			while (true) {
				int len = is.read(buffer);
				if (-1 == len)
					break;
				bos.write(buffer, 0, len);
			}
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();
			// Only the first inner array of "emoji" is used. Any read or parse failure is caught
			// and printed, leaving mFaceMapKeys empty or partly filled.
			JSONArray jsonArray1 = jsonObj.getJSONArray("emoji");
			JSONArray jsonArray2 = jsonArray1.getJSONArray(0);
			for (int i = 0; i < jsonArray2.length(); i++) {
				mFaceMapKeys.add(jsonArray2.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化表情控件
	private void initFacePage() {
		// Builds six grid pages, one per emoji page index, and hangs them on the pager with a
		// circle indicator. The panel is hidden until the toggle button opens it.
		List<View> lv = new ArrayList<View>();
		// 表情共6页
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);

		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);

		// Page changes are listened for on the indicator, which is bound to the pager, to keep
		// mCurrentPage current for item clicks.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 表情页的gridview
	private GridView getGridView(int i) {
		// One page of emoji in seven transparent columns. FaceAdapter receives the page index i,
		// so each grid shows its own slice of the emoji set.
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击背景为透明
		gv.setBackgroundColor(Color.TRANSPARENT); // 设置GridView的背景为透明
		gv.setCacheColorHint(Color.TRANSPARENT); // 设置GridView拖动的背景为透明
		gv.setHorizontalSpacing(20); // 设置列间距
		gv.setVerticalSpacing(20); // 设置行间距
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));

		// 禁止表情GridView滑动
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 最后一页
				if (mCurrentPage == 5) {
					// Delete key. With the cursor at the end after ']', everything from the last
					// '[' to the cursor is removed. For example, "hi[abc]" with the cursor at 7
					// deletes 2..7 and leaves "hi". In any other case one character before the
					// cursor is removed.
					if (arg2 == MyApplication.getInstance().FACE_NUM % 20) {
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						if (selection > 0) {
							// substring(selection - 1) runs to the end of the text, so it equals
							// "]" only when the cursor is at the end.
							String text2 = text.substring(selection - 1);
							if ("]".equals(text2)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								// If there is no '[', lastIndexOf gives -1 and only the single
								// character before the cursor is deleted.
								mEditText.getText().delete(start < 0 ? selection - 1 : start, end);
							} else {
								mEditText.getText().delete(selection - 1,
										selection);
							}
						}
					} else {
						float textsize = mEditText.getTextSize();
						// Index in the whole emoji list. For example, if NUM were 20, position 3
						// on the last page would give 5 * 20 + 3 = 103.
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + arg2;
						// The resource id is taken by position from the face map's values, so that
						// order has to match the order of mFaceMapKeys.
						Bitmap bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										(Integer) (MyApplication.getInstance()
												.getmFaceMap()).values()
												.toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// Scales the emoji to a square 10 px larger than the text. With a 40
							// px text size and a 64x64 bitmap, both scale factors are 50 / 64 =
							// 0.78125.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 设置图片大小
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(
									ClassNotificationDetailActivity.this,
									newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The image covers the key from '[' through ']' inclusive. The
							// underlying text stays the key string, so the key is what gets sent
							// when the comment is posted.
							spannableString
									.setSpan(
											imageSpan,
											emojiStr.indexOf('['),
											emojiStr.indexOf(']') + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Bitmap emoji are always added at the end of the text, whatever the
							// cursor position.
							mEditText.append(spannableString);
						} else {
							// If the bitmap cannot be decoded, the plain key text is inserted at
							// the cursor instead, and the cursor moves to just after it.
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index,
									mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index
									+ mFaceMapKeys.get(count).length());
						}
					}
				} else {
					// Delete key for the full pages, which sits at position NUM. The deletion
					// rules are the same as on the last page.
					if (arg2 == MyApplication.getInstance().NUM) {
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1);
							if ("]".equals(text2)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								mEditText.getText().delete(start < 0 ? selection - 1 : start, end);
							} else {
								mEditText.getText().delete(selection - 1,
										selection);
							}
						}
					} else {
						float textsize = mEditText.getTextSize();
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + arg2;
						Bitmap bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										(Integer) (MyApplication.getInstance()
												.getmFaceMap()).values()
												.toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 设置图片大小
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(
									ClassNotificationDetailActivity.this,
									newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							spannableString
									.setSpan(
											imageSpan,
											emojiStr.indexOf('['),
											emojiStr.indexOf(']') + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mEditText.append(spannableString);
						} else {
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index,
									mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index
									+ mFaceMapKeys.get(count).length());
						}
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Stops any voice clip that is playing once the window loses focus, for example when another
	 * screen or a dialog covers it.
	 */
	public void onWindowFocusChanged(boolean hasFoucs) {
		super.onWindowFocusChanged(hasFoucs);
		if (!hasFoucs) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
		}
	}

	/**
	 * Consumes only ACTION_MOVE, so the grid cannot scroll. Down and up events return false and
	 * still produce item clicks.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Binds the views and listeners, sets the reply, tab and more-button visibility from the user
	 * type and then from the notice fromType, and starts the detail fetch.
	 */
	private void initView() {
		// Created once here and later shared with VoiceAdapter. onDestroy releases it and sets it
		// to null.
		mediaPlayer = new MediaPlayer();
		web_layout = (LinearLayout) findViewById(R.id.web_layout);
		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Touches on the scroll view go to onTouch, which collapses the reply bar.
		scroll_view.setOnTouchListener(this);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_comment_img.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		voice_list = (MyListView) findViewById(R.id.voice_list);
		home_work_unview.setOnClickListener(ClassNotificationDetailActivity.this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(ClassNotificationDetailActivity.this);
		reply = (RelativeLayout) findViewById(R.id.reply);
		// 初始化各控件
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		mEditText.setOnTouchListener(this);
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		topView = findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		readview = (TextView) findViewById(R.id.readview);
		unreadview = (TextView) findViewById(R.id.unreadview);
		moreView = (TextView) findViewById(R.id.more_view);
		// The choice between delete and cancel-only reads noticeDetail, so it depends on a detail
		// having been loaded.
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int type;
				if ("1".equals(noticeDetail.getCanDel())) {
					type = 0;
				} else {
					type = 1;
				}
				initDialog(type);
			}
		});
		// 按用户类型决定是否显示回复
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.VISIBLE);
		} else if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.GONE);
		}
		// For fromType "4", the reply area is hidden and the more button keeps its space but
		// becomes invisible.
		if ("4".equals(noticevo.getFromType())) {
			reply.setVisibility(View.GONE);
			moreView.setVisibility(View.INVISIBLE);
		}
		// 班级通知
		if ("5".equals(noticevo.getFromType())) {
			tv_title.setText("班级通知");
			reply.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			// For class notices, user types "2" and "4" do not see the read and unread tabs.
			// completeView applies the same rule again after each load.
			if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
				home_work_unview.setVisibility(View.GONE);
				home_work_view.setVisibility(View.GONE);
			}
		}
		// 校内通知
		if ("6".equals(noticevo.getFromType())) {
			tv_title.setText("校内通知");
			reply.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
		}
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);

		// 请求数据
		apiGetClassMessage(noticevo.getMainID());
	}

	/**
	 * Views of the bottom action sheet, filled by each initDialog call. builder holds the Dialog
	 * that is showing now, so the sheet's listeners and onDestroy can close it.
	 */
	private View avatar_dialog;
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private View lineDialog;
	private TextView avatar_cancel;
	private Dialog builder = null;

	/**
	 * Type 0 shows the delete entry and type 1 hides it. The report entry is always set GONE, so
	 * with type 1 only cancel is visible.
	 */
	public void initDialog(int type) {
		// 获取Dialog布局
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		// 处理提示
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		// 处理确认按钮
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		// 处理取消按钮
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");

		avatar_confirm.setVisibility(View.GONE);
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
		} else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		// 设置监听
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The sheet is closed before the confirmation dialog opens, so the two never show
				// at once.
				builder.cancel();
				// 删除
				tipDelete();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				// 举报
				apiAddExpose(noticevo.getMainID(), "2");
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				builder.cancel();
			}

		});
		showDialog(avatar_dialog);
	}

	/** 显示 */
	public void showDialog(View view) {
		// The dialog is kept in a field so the entry listeners can cancel it. Each call
		// replaces the previous instance.
		builder = new Dialog(this, R.style.Dialog);
		// Drops the title bar. It is requested before setContentView, as Dialog requires.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉提示标题
		Window win = builder.getWindow();
		// Anchors the sheet to the bottom of the screen with a transparent window background, so
		// only the inflated layout is visible.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The content is as wide as the screen in pixels, measured from the default display.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.FILL_PARENT));

		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Asks for confirmation before deleting. The local CustomDialog builder is a different object
	 * from the builder field that holds the sheet.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// 删除
						apiDelClassMessage(noticevo.getMainID());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Renders noticeDetail into the views: name, reply and delete controls, read counts, avatar,
	 * HTML body, sorted comments, relative time, images and voice clips. It runs on every
	 * successful fetch and does nothing while noticeDetail is null.
	 */
	private void completeView() {
		if (noticeDetail != null) {
			// ===============================================================================================
			try {
				name.setText(noticeDetail.getTrueName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 是否可以回复
			if ("1".equals(noticeDetail.getIsReply())) {
				zone_list_item_comment_img.setVisibility(View.VISIBLE);
			}
			if ("0".equals(noticeDetail.getIsReply())) {
				zone_list_item_comment_img.setVisibility(View.GONE);
			}
			// 是否可以删除
			if ("1".equals(noticeDetail.getCanDel())) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}
			// 页签标题状态
			// ===============================================================================================
			home_work_unview.setVisibility(View.VISIBLE);
			home_work_view.setVisibility(View.VISIBLE);
			// 班级通知
			if ("5".equals(noticevo.getFromType())) {
				tv_title.setText("班级通知");
				reply.setVisibility(View.VISIBLE);
				if ("4".equals(MyApplication.USER_INFO.getUserType())
						|| "2".equals(MyApplication.USER_INFO.getUserType())) {
					home_work_unview.setVisibility(View.GONE);
					home_work_view.setVisibility(View.GONE);
				}
			}

			home_work_unview.setText(" 未读[" + noticeDetail.getUnReadCount()
					+ "]");
			home_work_view.setText(" 已读[" + noticeDetail.getReadCount() + "]");
			// ==================加载头像信息=================================
			int picId = R.drawable.sunflower;
			String avatarUrl = noticeDetail.getThumb_Url_60();
			// 头像加载
			if (isFirstIn) {
				isFirstIn = false;
				// AQuery loads the avatar with memory and file caching, a 128 px target width, and
				// the sunflower drawable as fallback. Appending the timelog makes each new timelog
				// value a distinct URL.
				aq.id(avatar).image(avatarUrl	+ "?timelog="
						+ MainActivity.avatarTimelog, true, true, 128, picId);
			}

			// ===============================================================================================
			// 内容处理
			if (StringUtil.notEmpty(noticeDetail.getSContent())) {
				comment.setVisibility(View.GONE);
				// 用WebView显示html内容
				WebView webView = new WebView(this);
				webView.loadDataWithBaseURL(null, noticeDetail.getSContent(),
						"text/html", "utf-8", null);
				web_layout.removeAllViews();
				web_layout.addView(webView);
			} else {
				comment.setVisibility(View.GONE);
			}
			// ===============================================================================================
			comment_view.removeAllViews();
			List<CommentVO> coms = noticeDetail.getComment();
			// 按回复时间排序
			Collections.sort(coms, new CommentComparator());
			if (coms.size() > 0) {
				comment_view.setVisibility(View.VISIBLE);
			} else {
				comment_view.setVisibility(View.GONE);
			}
			for (CommentVO comment : coms) {
				// Each row gets handler so it can post message 2, which refetches the detail.
				LinearLayout commentView = new CommentView(
						this, comment, true, handler);
				comment_view.addView(commentView);
			}
			// ===============================================================================================
			// 时间处理
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf1.format(new Date());
			try {
				if (today
						.equals(DateUtil
								.timestampt2Date(
										Long.parseLong(noticeDetail
												.getCreateTimelog())).toString()
								.subSequence(0, 10))) {
					time.setText("今天 "
							+ DateUtil.timestampt2Date(
									Long.parseLong(noticeDetail
											.getCreateTimelog())).substring(11));
				} else {
					Calendar.getInstance();
					// today is parsed back into a Date at midnight, and getWeekOfDay compares the
					// create timestamp with it. Its "yesterday" and "day before" labels get a
					// prefix plus the time part; any other result shows the full formatted string.
					Date now = sdf1.parse(today);
					String week = DateUtil.getWeekOfDay(now, Long.valueOf(Long
							.parseLong(noticeDetail.getCreateTimelog())));
					if ("昨天".equals(week)) {
						time.setText("昨天 "
								+ DateUtil.timestampt2Date(
										Long.parseLong(noticeDetail
												.getCreateTimelog()))
										.substring(11));
					} else if ("前天".equals(week)) {
						time.setText("前天 "
								+ DateUtil.timestampt2Date(
										Long.parseLong(noticeDetail
												.getCreateTimelog()))
										.substring(11));
					} else {
						time.setText(DateUtil.timestampt2Date(
								Long.parseLong(noticeDetail.getCreateTimelog()))
								.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ===============================================================================================
			// 图片信息
			gridView.setVisibility(View.GONE);
			ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
			List<NoticeSourceVO> sources = noticeDetail.getClassNoticeSF();
			if (sources != null && sources.size() > 0) {

				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				Iterator<NoticeSourceVO> it = sources.iterator();
				while (it.hasNext()) {
					NoticeSourceVO sourceVO = it.next();
					// 图片类型
					if (sourceVO.getType() == null
							|| !sourceVO.getType().equals("17")) {
						images.add(sourceVO.getURL());
						images100.add(sourceVO.getThumb_Url_100());
					}
					// 音频类型
					if (sourceVO.getType() != null
							&& sourceVO.getType().equals("17")) {
						WorkSFVO workSFVO = new WorkSFVO();
						workSFVO.setContentLength(sourceVO.getContentLength());
						workSFVO.setSF_FileName(sourceVO.getSF_FileName());
						workSFVO.setSourceType(sourceVO.getType());
						workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
						workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
						workSFVO.setURL(sourceVO.getURL());
						voiceList.add(workSFVO);
					}
				}
				// The list is hidden when there are no audio items, but it is not made visible
				// again when there are some.
				if (voiceList.size() > 0) {
					VoiceAdapter voiceAdapter = new VoiceAdapter(voiceList,
							ClassNotificationDetailActivity.this, mediaPlayer,
							0, imageViews, isPlayMap);
					voice_list.setAdapter(voiceAdapter);
				}else{
					voice_list.setVisibility(View.GONE);
				}
				gridView.setVisibility(View.VISIBLE);
				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
						this);
				int w;
				// Columns and width depend on the total number of sources, audio included. With 2
				// or 4 sources the grid has 2 columns and a width of (width - 30dp) / 3 * 2 + 5dp
				// in integer math. For example, with width 1080 and dip2px giving 90 and 15, that
				// is 990 / 3 * 2 + 15 = 675. Otherwise the grid has 3 columns and width - 20dp.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					w = ((int) width - basedOnChildren
							.dip2px(ClassNotificationDetailActivity.this, 30))
							/ 3 * 2
							+ basedOnChildren
									.dip2px(ClassNotificationDetailActivity.this,
											5);
				} else {
					gridView.setNumColumns(3);
					w = (int) width
							- basedOnChildren.dip2px(
									ClassNotificationDetailActivity.this, 20);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(
						ClassNotificationDetailActivity.this, 5), 0, 0);
				gridView.setLayoutParams(params);
				// Thumbnails and full URLs go to ZoneItemGridAdapter in matching order, because
				// both lists were filled in the same loop.
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images,
						this, aq, images100, images));
			}
		}
	}

	/**
	 * Orders comments by the compareTo of their add time values, earliest first.
	 */
	class CommentComparator implements Comparator<CommentVO> {
		public int compare(CommentVO lhs, CommentVO rhs) {
			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}
	}

	/**
	 * Sends a report request with the notice id and report type as query parameters. Success shows
	 * a toast without reading the response body, and both success and failure cancel the progress
	 * dialog.
	 */
	public void apiAddExpose(String CF_ID, String ExposeTypeID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/Common/ApiAddExpose?CF_ID=" + CF_ID
				+ "&ExposeTypeID=" + ExposeTypeID,
				new AsyncHttpResponseHandler() {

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
							LogUtil.showTost("举报成功");
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});

	}

	/**
	 * The progress dialog is cancelled on both outcomes. On success the screen closes only when
	 * HasError is false; otherwise the server's message and error code are shown.
	 */
	public void apiDelClassMessage(String MainID) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiDeleteMessage?MainID=" + MainID,
				new AsyncHttpResponseHandler() {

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
							// The screen closes only when the response body reports no error.
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.optBoolean("HasError")) {
								LogUtil.showToast(ClassNotificationDetailActivity.this, jsonObject.optString("Message"), jsonObject.optString("ErrorCode"));
							} else {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dismisses the sheet so its window does not outlive the activity, and releases the player.
	 * The voice adapter holds the same player instance.
	 */
	@Override
	protected void onDestroy() {
		if (builder != null) {
			builder.dismiss();
			builder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/** ========监听========================= */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both tabs open ReadFeedbackActivity with the notice MainID. The "read" flag picks which
		// list it shows: false for unread, true for read.
		case R.id.home_work_unview:
			Intent intent = new Intent(ClassNotificationDetailActivity.this,
					ReadFeedbackActivity.class);
			intent.putExtra("MainID", noticevo.getMainID());
			intent.putExtra("read", false);
			startActivity(intent);
			break;
		case R.id.home_work_view:
			Intent home_work_view_intent = new Intent(
					ClassNotificationDetailActivity.this,
					ReadFeedbackActivity.class);
			home_work_view_intent.putExtra("MainID", noticevo.getMainID());
			home_work_view_intent.putExtra("read", true);
			startActivity(home_work_view_intent);
			break;
		// Opens the reply bar with the keyboard, and resets the emoji panel and toggle icon so the
		// keyboard state is the starting point.
		case R.id.zone_list_item_comment_img:
			mBottomView.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		// 表情
		case R.id.zone_input_face:
			if (!mIsFaceShow) {
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE); // 显示表情选择框
				mIsFaceShow = true;
				if (inputmanger.isActive()) {
					inputmanger.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		// 发送
		case R.id.zone_input_send:
			// Whitespace-only input trims to empty and is ignored. Otherwise the input is cleared
			// and collapsed before the request, and a failed request puts the text back.
			String content = mEditText.getText().toString().trim();
			if ("".equals(content)) { // 空内容不发送，直接返回
			} else {
				mEditText.setText(""); // 清空输入框
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(),
						0); // 隐藏软键盘
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE); // 隐藏表情选择框
				mIsFaceShow = false;
				// 回复
				apiAddNoticeComment(content);
			}
			break;
		}
	}

	/**
	 * Sends a comment as URL-encoded UTF-8 in the query string. Success refetches the whole detail
	 * so the new comment appears; failure restores the draft and reopens the bar.
	 */
	public void apiAddNoticeComment(final String Comment) {
		MyApplication.getInstance().addHearder();
		String url;
		String comment = "";
		try {
			// "utf8" is an accepted alias for UTF-8. If encoding throws, comment stays empty and
			// an empty Comment parameter is sent.
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddNoticeComment?"
				+ "MainID=" + noticevo.getMainID() + "&Comment=" + comment;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				mEditText.setText(Comment);
				mBottomView.setVisibility(View.VISIBLE);
				LogUtil.showTost("评论发送失败");
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				apiGetClassMessage(noticevo.getMainID());
			}

		});
	}

	/**
	 * Fetches the detail JSON, fills noticeDetail from the first element of Data, and attaches the
	 * SourceFile and Comment arrays when present. Rendering is left to handler message 0. Parse
	 * errors are caught and only the progress dialog is cancelled.
	 */
	public void apiGetClassMessage(String MainID) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiNoticeDetail?MainID=" + MainID,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						CommonUtils.cancelProgressDialog();
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							Gson gson = new Gson();
							// getBoolean and getString throw when a key is missing, and the catch
							// block then handles it.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										ClassNotificationDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jobj = jsonObject.getJSONArray(
										"Data").getJSONObject(0);
								// 解析通知详情
								noticeDetail = gson.fromJson(jobj.toString(),
										NoticeVO.class);
								// 获取班级通知的图片
								if (jobj.has("SourceFile")) {
									JSONArray sourceArr = jobj
											.getJSONArray("SourceFile");
									List<NoticeSourceVO> sources = gson
											.fromJson(
													sourceArr.toString(),
													new TypeToken<List<NoticeSourceVO>>() {
													}.getType());
									// These setters replace the lists that Gson may have mapped
									// into NoticeVO with the ones parsed here. When a key is
									// absent, the value from the first fromJson call stays.
									noticeDetail.setClassNoticeSF(sources);
								}
								// 获取班级通知的回复
								if (jobj.has("Comment")) {
									JSONArray ReadStudent = jobj
											.getJSONArray("Comment");
									List<CommentVO> comment = gson.fromJson(
											ReadStudent.toString(),
											new TypeToken<List<CommentVO>>() {
											}.getType());
									noticeDetail.setComment(comment);
								}
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/** 处理返回的内容 */
	Handler handler = new Handler() {
		// Message 0 is sent after a successful detail parse, 2 by a comment row after its deletion.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			case 2:
				apiGetClassMessage(noticevo.getMainID());
				break;
			}
		};
	};

	/** popuwindow的点击监听,按钮点击事件 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 删除
			case R.id.shanchu:
				// 删除
				apiDelClassMessage(noticeDetail.getMainID());
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			// 举报
			case R.id.jubao:
				apiAddExpose(noticeDetail.getMainID(), "2");
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			// 取消
			case R.id.quxiao:
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			}
		}
	};

	/**
	 * Playback is stopped after super.onBackPressed(), which starts finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Tapping the scroll view collapses the reply bar and discards the draft. Tapping the input
	 * box brings back the keyboard and hides the emoji panel. Returning false lets both views keep
	 * their normal scrolling and cursor handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scroll_view:
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		}
		return false;
	}
}
