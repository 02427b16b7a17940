/*
 * Shows the detail of a school announcement or, when the "is4personal" extra is true, a personal
 * notice, and lets the reader comment with a text box and an emoji pager. onCreate reads the
 * screen width, loads emoji keys from an asset, wires the views from the "noticeVO" extra and
 * starts the detail fetch. The fetch callback fills noticeDetail and sends message 0 to handler,
 * which redraws the page through completeView or showComments. A sent comment is posted and, on
 * success, the detail is fetched again so the page redraws. When the notice's teacher ID matches
 * the current user's ID, a menu leads through two dialogs to a delete request that closes the page
 * on success.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.ViewGroup.LayoutParams;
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

import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.NISFujianVO;
import com.Tortavex.ikuihuaparent.entry.NISZhuangtaiVO;
import com.Tortavex.ikuihuaparent.entry.NoticeCommentVO;
import com.Tortavex.ikuihuaparent.entry.NoticeInSchoolDetailVO;
import com.Tortavex.ikuihuaparent.entry.NoticeInSchoolVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.InjectView;
import com.Tortavex.ikuihuaparent.utils.Injector;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.NoticeInCommentView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so one onClick and one onTouch switch on view
 * IDs for every view wired to this.
 */
public class NoticeInSchoolDetailActivity extends UMBaseActivity implements OnClickListener, OnTouchListener {
	/**
	 * True while the emoji panel is visible; the face switch button toggles on it, and each path
	 * that hides mFaceRoot sets it back to false.
	 */
	private boolean mIsFaceShow = false;
	private PopupWindow popWindow;
	EditText mEditText;
	private TextView tv_title;
	/**
	 * Read from the intent with default 0 and sent unchanged as the "Type" parameter of the delete
	 * request.
	 */
	private int IsMine;
	private LinearLayout mFaceRoot;
	public MyGridView gridView;
	public ImageView avatar;
	public ImageView zone_list_item_comment_img;
	LinearLayout linear_layout;
	public TextView name, time, zoneSign;
	public MyTextView comment;
	private ViewPager mFaceViewPager;
	private InputMethodManager inputmanger;
	private Button mSendMsgBtn;
	private Button mFaceSwitchBtn;
	LinearLayout mBottomView;
	private View topView;
	private DbUtils db;
	public String flag;
	private NoticeInSchoolVO noticevo;
	/**
	 * Filled by Injector in onCreate, so initView, which calls setOnClickListener on it, must run
	 * after the inject call.
	 */
	@InjectView(R.id.home_work_unview)
	private TextView home_work_unview;
	TextView home_work_view;
	/**
	 * Holds the dialog made by the latest showDialog call; it is null until then, and the
	 * listeners set in initDialog cancel it.
	 */
	private Dialog builder = null;
	private RelativeLayout reply;
	private TextView moreView, range_TV;
	private TextView readview, unreadview;
	LinearLayout web_layout, comment_view;
	private TextView web_title;
	/**
	 * Null until the first successful fetch and replaced by each later fetch, so click handlers
	 * that read it must check for null first.
	 */
	private NoticeInSchoolDetailVO noticeDetail;
	/**
	 * Copied from noticeDetail on each fetch and passed to ReadFeedbackActivity2; it is still null
	 * if the counts are tapped before the first response.
	 */
	List<NISZhuangtaiVO> zhuangtaiData1;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	ScrollView scroll_view;
	AQuery aq;
	/**
	 * Lets completeView load the avatar only on its first run, so the redraw after a comment does
	 * not request the image again.
	 */
	private boolean isFirstIn = true;
	private boolean is4personal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_in_school_detail);
		Injector.get(this).inject();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float scale = dm.density;
		// Screen width in pixels, stored before initView so completeView can size the attachment
		// grid from it.
		width = dm.widthPixels;
		aq = new AQuery(this);
		// The order matters: mFaceMapKeys must be filled before any emoji tap, and initView must
		// find mFaceViewPager and mFaceRoot before initFacePage uses them.
		initFaceData();
		initView();
		initFacePage();
	}


	/**
	 * Emoji keys in asset order; the tap handler uses one index both here and in the face map's
	 * values, so the two orders must match.
	 */
	List<String> mFaceMapKeys;

	private void initFaceData() {
		try {
			mFaceMapKeys = new ArrayList<String>();
			// The whole asset is read in 1024-byte chunks into memory and then parsed; any
			// exception is only printed, leaving the list with whatever keys were added before it.
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			while (-1 != (len = is.read(buffer))) {
				bos.write(buffer, 0, len);
			}
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();
			// Only the first inner array of "emoji" is read, so the asset is expected to look like
			// {"emoji":[[key, key, ...], ...]}.
			JSONArray jsonArray = jsonObj.getJSONArray("emoji");
			JSONArray jsonArray2 = jsonArray.getJSONArray(0);
			for (int i = 0; i < jsonArray2.length(); i++) {
				mFaceMapKeys.add(jsonArray2.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of the selected emoji page; the tap handler multiplies it by NUM to turn a cell
	 * position into a global emoji index.
	 */
	private int mCurrentPage = 0;

	/**
	 * Builds the emoji pages and hides the panel until the face switch button shows it.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 表情共 6 页
		for (int a = 0; a < 6; a++) {
			// Each grid gets its page number, so FaceAdapter can show that page's slice of emoji.
			lv.add(getGridView(a));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// onPageSelected is the only callback used; it keeps mCurrentPage in step with the
				// visible page.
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

	/**
	 * Builds one seven-column emoji page whose cell taps either delete text before the cursor or
	 * add an emoji to mEditText.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Move events are consumed, so the grid itself never scrolls.
		gv.setOnTouchListener(forbidenScroll());

		gv.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一页的回退按钮位置与其他页不同
				if (mCurrentPage == 5) {
					// On the last page the delete key is the cell at FACE_NUM % 20 rather than at
					// NUM.
					if (position == MyApplication.getInstance().FACE_NUM % 20) {
						int selectStart = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						// With the cursor at position 0 there is nothing before it, so nothing is
						// deleted.
						if (selectStart > 0) {
							// This takes everything from the character before the cursor to the
							// end, so it equals "]" only when the cursor is at the end and the
							// text ends with ']'. Then the whole bracketed key, from the last '['
							// to the cursor, is removed if a '[' exists. Otherwise one character is removed.
							String text2 = text.substring(selectStart - 1);
							if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
								int start = text.lastIndexOf("[");
								int end = selectStart;
								mEditText.getText().delete(start, end);
							} else {
								mEditText.getText().delete(selectStart - 1, selectStart);
							}
						}
					} else {
						float tSize = mEditText.getTextSize();
						// Global emoji index; for example, position 3 on page 2 gives 2 * NUM + 3.
						int count = (mCurrentPage * MyApplication.getInstance().NUM) + position;
						// The face map's values are turned into a new array on each tap and
						// indexed by count, which depends on their iteration order matching
						// mFaceMapKeys.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();

							// The image is scaled to a square of text size plus 10 pixels whatever
							// its shape; with a 40-pixel text size and a 64 by 64 bitmap, both
							// scales are 50 / 64 = 0.78125, giving 50 by 50.
							int newHeight = (int) tSize + 10;
							int newWidth = (int) tSize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(NoticeInSchoolDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							// The span runs from the first '[' to the first ']' inclusive, so each
							// key must contain both brackets and only the bracketed part is drawn
							// as the image.
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The emoji is appended at the end of the text whatever the cursor
							// position, unlike the fallback branch, which inserts at the cursor.
							mEditText.append(spannableString);
						} else {
							// Used when the resource does not decode: the key is inserted as plain
							// text at the cursor, and because the text is rebuilt from toString,
							// emoji already shown as images turn back into their bracketed keys.
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							// Puts the cursor right after the inserted key, since setText would
							// otherwise reset it.
							mEditText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				} else {
					// On the other pages the delete key is the cell right after the NUM emoji
					// cells.
					if (position == MyApplication.getInstance().NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
						int selectStart = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						if (selectStart > 0) {
							String text2 = text.substring(selectStart - 1);
							if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
								int start = text.lastIndexOf("[");
								int end = selectStart;
								mEditText.getText().delete(start, end);
							} else {
								mEditText.getText().delete(selectStart - 1, selectStart);
							}
						}
					} else {
						// Same insertion steps as the last-page branch, with count computed the
						// same way.
						float tSize = mEditText.getTextSize();
						int count = (mCurrentPage * MyApplication.getInstance().NUM) + position;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();

							int newHeight = (int) tSize + 10;
							int newWidth = (int) tSize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(NoticeInSchoolDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mEditText.append(spannableString);
						} else {
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returns a listener that swallows only ACTION_MOVE; taps still reach the grid because down
	 * and up events return false.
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
	 * Finds the views, reads the intent extras and ends by starting the detail fetch, so every
	 * view the callbacks touch must already be found by then.
	 */
	private void initView() {
		web_title = (TextView) findViewById(R.id.web_title);
		web_layout = (LinearLayout) findViewById(R.id.web_layout);
		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Touches on the scroll view go to onTouch, which hides the input bar and clears the
		// draft.
		scroll_view.setOnTouchListener(this);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_comment_img.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		Intent intent = getIntent();
		IsMine = intent.getIntExtra("IsMine", 0);
		is4personal = intent.getBooleanExtra("is4personal", false);
		// The notice passed in must be present, because its counts are shown below and its ID is
		// used in every request.
		noticevo = (NoticeInSchoolVO) intent.getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		home_work_unview.setOnClickListener(this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(this);
		reply = (RelativeLayout) findViewById(R.id.reply);

		inputmanger = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		mEditText.setOnTouchListener(this);
		// The input bar stays hidden until the comment image is tapped for a non-personal notice.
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
		moreView.setVisibility(View.GONE);
		// The read and unread counts come from the list item and show before the detail arrives.
		home_work_unview.setText("" + noticevo.getNoReadNum());
		home_work_view.setText("" + noticevo.getIsReadNum());
		if (is4personal) {
			tv_title.setText("个人通知");
		} else {
			tv_title.setText("校内公告");
		}

		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		apiGetSchoolMessage(noticevo.getID());
	}

	/**
	 * Type 0 shows the confirm button and any other value hides it; the divider is hidden either
	 * way, and tapping the delete tip closes this sheet and opens the yes/no prompt.
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0) {
			avatar_confirm.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
		} else {
			avatar_confirm.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);

		}
		avatar_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				tipDelete();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		// Every call inflates a fresh layout, so listeners from an earlier call never act on this
		// sheet.
		showDialog(avatar_dialog);
	}

	private View avatar_dialog;
	private TextView avatar_tip, avatar_confirm, avatar_cancel;
	private View lineDialog;

	public void showDialog(View view) {
		// builder is replaced on every call, so the close listeners always act on
		// the latest dialog.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is as wide as the screen in pixels, and with bottom gravity it shows as a
		// sheet along the lower edge.
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	private void tipDelete() {
		// This local builder is a CustomDialog.Builder and hides the Dialog field of the same name
		// inside this method.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button sends the delete request, using the ID of the notice
				// passed in through the intent.
				apiDelClassMessage(noticevo.getID());
			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Redraws only the comment list; it calls size on the list directly, so noticeDetail and its
	 * comment list must be set.
	 */
	private void showComments() {
		comment_view.removeAllViews();
		List<NoticeCommentVO> coms = noticeDetail.getComment();
		// CommentComparator puts the larger SDatetime first.
		Collections.sort(coms, new CommentComparator());
		if (coms.size() > 0) {
			comment_view.setVisibility(View.VISIBLE);
		} else {
			comment_view.setVisibility(View.GONE);
		}
		LinearLayout commentView;
		for (NoticeCommentVO comment : coms) {
			commentView = new NoticeInCommentView(NoticeInSchoolDetailActivity.this, comment);
			comment_view.addView(commentView);
		}
	}

	/**
	 * Fills the whole page from noticeDetail after a successful fetch; it clears the web and
	 * comment containers first, so repeated calls do not stack views.
	 */
	private void completeView() {
		if (noticeDetail != null) {
			// The more button shows only when the notice's teacher ID equals the current user's
			// ID; its menu uses type 1, which hides the confirm button.
			if (noticeDetail.getTeacherID().equals(MyApplication.USER_INFO.getUser_ID())) {
				moreView.setVisibility(View.VISIBLE);
				moreView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initDialog(1);
					}
				});
			}
			try {
				name.setText(noticeDetail.getXingming());

			} catch (Exception e) {
				e.printStackTrace();
			}

			home_work_unview.setVisibility(View.VISIBLE);
			home_work_view.setVisibility(View.VISIBLE);

			String avatarUrl = noticeDetail.getPicUrl();
			if (isFirstIn) {
				isFirstIn = false;
				// AQuery loads the avatar with memory and file caching, a target width of 128 and
				// Constant.defPicId as the fallback image.
				aq.id(avatar).image(avatarUrl, true, true, 128, Constant.defPicId);
			}

			web_title.setVisibility(View.VISIBLE);
			web_title.setText(noticeDetail.getBiaoti());
			// HTML content gets a new WebView each time; the plain text view is hidden in both
			// branches.
			if (StringUtil.notEmpty(noticeDetail.getNeirong())) {
				comment.setVisibility(View.GONE);
				web_layout.removeAllViews();
				WebView webView = new WebView(this);
				// The HTML is loaded with a null base URL as UTF-8 text.
				webView.loadDataWithBaseURL(null, noticeDetail.getNeirong(), "text/html", "utf-8", null);
				web_layout.addView(webView);
			} else {
				comment.setVisibility(View.GONE);
			}
			comment_view.removeAllViews();
			List<NoticeCommentVO> coms = noticeDetail.getComment();
			// The list can be null when neither Data nor Huifudata supplied comments, in which
			// case the comment area keeps its earlier visibility.
			if (coms != null) {
				Collections.sort(coms, new CommentComparator());
				if (coms.size() > 0) {
					comment_view.setVisibility(View.VISIBLE);
				} else {
					comment_view.setVisibility(View.GONE);
				}
				LinearLayout commentView;
				for (NoticeCommentVO comment : coms) {
					commentView = new NoticeInCommentView(NoticeInSchoolDetailActivity.this, comment);
					comment_view.addView(commentView);
				}
			}

			time.setText(noticeDetail.getShijian());
			// The grid stays hidden unless there are attachments.
			gridView.setVisibility(View.GONE);
			List<NISFujianVO> sources = noticeDetail.getFujiandata();
			if (sources != null && sources.size() > 0) {
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				for (NISFujianVO sourceVO : sources) {
					images.add(sourceVO.getDizhi());
					images100.add(sourceVO.getThumb_Url_100());
				}
				gridView.setVisibility(View.VISIBLE);
				int w;
				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
				// Two or four attachments use two columns on a narrower grid; with a 1080-pixel
				// width, and if dip2px gave 90 for 30 and 15 for 5, w = (1080 - 90) / 3 * 2 + 15 =
				// 675, while three columns would give 1080 - 60 = 1020 if dip2px(20f) were 60.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					w = ((int) width - basedOnChildren.dip2px(this, 30f)) / 3 * 2 + basedOnChildren.dip2px(this, 5f);
				} else {
					gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(this, 20f);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(this, 5f), 0, 0);
				gridView.setLayoutParams(params);
				// The adapter receives both the thumbnail URLs and the full addresses, in the same
				// order as the attachments.
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images));
			}
		}

	}

	/** 修改发布状态 */
	public void apiAddExpose(String CF_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "APi_V2/SchoolAnnounce/Up_IKHS_Qxgg?ID=" + CF_ID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					LogUtil.showTost("修改发布状态成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 删除通知，成功后关闭页面
	public void apiDelClassMessage(final int MainID) {
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		// Both values are sent as strings; "Type" carries the IsMine extra.
		params.put("ID", "" + MainID);
		params.put("Type", "" + IsMine);
		String url = "";
		// The endpoint is chosen by the same flag that chose the fetch URL.
		if (is4personal) {
			url = Constant.BASE_URL + "APi_V2/OANotice/DelSGrtz_API";
		} else {
			url = Constant.BASE_URL + "API/OASchool/DelSXngg_API";
		}
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					// The page closes only when the response body reports no error.
					JSONObject jsonObject = new JSONObject(content);
					// optBoolean returns false when HasError is missing, so such a response also
					// closes the page.
					if (jsonObject.optBoolean("HasError")) {
						LogUtil.showToast(NoticeInSchoolDetailActivity.this, jsonObject.optString("Message"), jsonObject.optString("ErrorCode"));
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

	/**
	 * Runs on the thread that built the activity; message 0 closes the progress dialog, then
	 * typecomment 2 redraws only the comments and resets to 0, while any other value redraws the
	 * whole page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					CommonUtils.cancelProgressDialog();
					if (typecomment == 2) {
						showComments();
						typecomment = 0;
					}else {
						completeView();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_work_unview:
			case R.id.home_work_view:
				// Both count views open the same screen; "read" is true only for the read count,
				// and the cast fails at runtime if the list is not Serializable.
				startActivity(new Intent(this, ReadFeedbackActivity2.class).putExtra("zhuangtaiData1", (Serializable) zhuangtaiData1)
						.putExtra("read", v.getId() == R.id.home_work_view));
				break;
			case R.id.zone_list_item_comment_img:
				// Personal notices open a separate screen instead of the inline input.
				// The tap does nothing until noticeDetail has been loaded.
				if (is4personal) {
					if (noticeDetail == null) {
						break;
					}
					Intent intent = new Intent(this, NoticeInSchoolPublicActivity.class);
					intent.putExtra("ID", noticeDetail.getID());
					intent.putExtra("title", noticeDetail.getBiaoti());
					intent.putExtra("is4personal", true);
					startActivity(intent);
				} else {
					mBottomView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					inputmanger.showSoftInput(mEditText, 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
				}
				break;
			case R.id.zone_input_face:
				// Showing the emoji panel hides the keyboard, and hiding it brings the keyboard
				// back, so the two never show together.
				if (!mIsFaceShow) {
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
					mFaceRoot.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
					if (inputmanger.isActive()) {
						inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					}
				} else {
					mFaceRoot.setVisibility(View.GONE);
					mEditText.requestFocus();
					inputmanger.showSoftInput(mEditText, 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mIsFaceShow = false;
				}
				break;
			case R.id.zone_input_send:
				// Trimmed text that is empty sends nothing; otherwise the box is cleared at once
				// and apiAddNoticeComment puts the text back if the request fails.
				String content = mEditText.getText().toString().trim();
				if (!"".equals(content)) {
					mEditText.setText("");
					inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mBottomView.setVisibility(View.GONE);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
					apiAddNoticeComment(content);
					// Set after the request starts; the response arrives later, so the handler
					// sees 1 and redraws the whole page.
					typecomment = 1;
				}
				break;
		}
	}

	/**
	 * Reached only from the inline input, which opens only for non-personal notices, so the school
	 * endpoint is always used.
	 */
	public void apiAddNoticeComment(final String Comment) {
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		params.put("ID", "" + noticevo.getID());
		params.put("Content", Comment);
		String url = "";
		url = Constant.BASE_URL + "API/OASchool/AddSXngghf_API";
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the text and the input bar come back so the comment can be sent
				// again.
				mEditText.setText(Comment);
				mBottomView.setVisibility(View.VISIBLE);
				LogUtil.showTost("评论发送失败");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Success is not checked in the body; the detail is fetched again and the new
				// comment shows after the redraw.
				apiGetSchoolMessage(noticevo.getID());
			}
		});
	}

	/**
	 * Chooses what the handler redraws; 2 means comments only, and any other value means the whole
	 * page.
	 */
	int typecomment = 0;

	/**
	 * Fetches the detail from the personal or the school endpoint; the progress dialog is closed
	 * on failure, on HasError, on a parse exception, or by the handler after success.
	 */
	public void apiGetSchoolMessage(int MainID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = "";
		if (is4personal) {
			url = Constant.BASE_URL + "APi_V2/OANotice/GetSGrtzinfo?ID=" + MainID;
		} else {
			url = Constant.BASE_URL + "APi/OASchool/GetSXngginfo?ID=" + MainID;
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					Gson gson = new Gson();
					// When HasError is true, the progress dialog is closed and a toast is shown;
					// the handler is not signalled.
					if (jsonObject.getBoolean("HasError")) {
						CommonUtils.cancelProgressDialog();
						LogUtil.showToast(NoticeInSchoolDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jobj = jsonObject.getJSONObject("Data");
						// Gson maps the "Data" object onto the detail object, and its read-status
						// list is copied for the read feedback screen.
						noticeDetail = gson.fromJson(jobj.toString(), NoticeInSchoolDetailVO.class);
						zhuangtaiData1 = noticeDetail.getZhuangtaiData();
						// The reply list from "Huifudata" replaces the detail's comment list only
						// when that key is present.
						if (jobj.has("Huifudata")) {
							JSONArray huifuArr = jobj.getJSONArray("Huifudata");
							List<NoticeCommentVO> comment = gson.fromJson(huifuArr.toString(), new TypeToken<List<NoticeCommentVO>>() {
							}.getType());
							noticeDetail.setComment(comment);
						}
						// Drawing is left to the handler, which also closes the progress dialog.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Screen width in pixels, set in onCreate and read when sizing the attachment grid.
	 */
	float width;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.zone_input_text:
				// Touching the text box brings up the keyboard and closes the emoji panel.
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				break;
			case R.id.scroll_view:
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				// Touching the page body closes the input and also throws away any unsent text.
				mEditText.setText("");
				mIsFaceShow = false;
				break;
		}
		return false;
	}

	class CommentComparator implements Comparator<NoticeCommentVO> {
		/**
		 * rhs is compared to lhs, so the larger SDatetime sorts first; if either comment is null
		 * the pair counts as equal.
		 */
		public int compare(NoticeCommentVO lhs, NoticeCommentVO rhs) {
			if (lhs != null && rhs != null) {
				return rhs.getSDatetime().compareTo(lhs.getSDatetime());
			} else {
				return 0;
			}
		}
	}
}
