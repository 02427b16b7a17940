/*
 * Shows one post, received as the Serializable "cfvo" extra, and lets the user like it, comment on
 * it with emoji, share, report or delete it. onCreate loads the emoji keys, binds the views and
 * builds the emoji pager; initView then calls getForumInfo, whose response replaces cfvo and leads
 * to completeView, to the enrolment lookup (which redraws through handler message 1), or, when
 * typecomment is 1, only to a redraw of comments and likes. An empty Class_ID switches each
 * request to the TeacherBlog endpoints and hides the class-only controls. Likes, comments and
 * deletes send broadcasts so other screens can refresh. The fields cfvo, likers, typecomment,
 * SeasonVo, mCurrentPage and mIsFaceShow are shared between the network callbacks and the UI
 * listeners.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.StreamTool;
import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.EnterVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.SeasonVo;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClickedSpanListener;
import com.Tortavex.ikuihuaparent.view.ClickedSpanTextView;
import com.Tortavex.ikuihuaparent.view.CommentView;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.NewTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zj.wisdomcampus.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the emoji-toggle and send buttons, and the touch
 * listener for the scroll view and the comment input; both are dispatched by view id in onClick
 * and onTouch.
 */
@SuppressLint("HandlerLeak")
public class ZoneDetailActivity extends UMBaseActivity implements OnClickListener, OnTouchListener {
	AQuery aq;
	/**
	 * Held by this screen, so the listeners always cancel the dialog it showed most recently.
	 */
	private Dialog builder = null;
	public ImageView avatar;
	public TextView name;
	public NewTextView comment;
	public TextView more;
	public TextView link;
	public TextView time;
	public TextView class_can_see_number;
	public ImageView delImageView;
	public ImageView likeImageView;
	public ImageView commentImageView;
	public MyGridView gridView;
	public View likersLine;
	public ClickedSpanTextView viewlikers;
	public ImageView pic;
	public TextView btnApply;
	private TextView moreView;
	public TextView zoneSign;
	public TextView zoneListNumber;
	public LinearLayout commentLinear;
	private LinearLayout bottom_menu;

	/**
	 * The post being shown. It starts as the intent extra and is replaced by every successful
	 * getForumInfo response, so listeners read whichever post is current when they fire, not the
	 * one present when they were attached.
	 */
	private CFVO cfvo;
	ScrollView scroll_view;
	private String className;
	private View avatar_dialog;
	private Button mSendMsgBtn;
	private InputMethodManager inputmanger;

	private LinearLayout mFaceRoot;
	private Button mFaceSwitchBtn;
	private ViewPager mFaceViewPager;
	/**
	 * Index of the emoji page currently shown, kept up to date by the indicator's page listener.
	 * The grid click handler uses it, not the grid's own page number, to decide which delete-key
	 * position applies and to compute the emoji index; 5 is the last of the six pages.
	 */
	private int mCurrentPage = 0;
	/**
	 * Visibility data parsed from the response's "Season" array in getForumInfo and passed to
	 * VilibilityClassActivity when the class label is tapped.
	 */
	private List<SeasonVo> SeasonVo = new ArrayList<SeasonVo>();

	/**
	 * True while the emoji panel is open. The face button toggles it, and every path that hides
	 * the panel sets it back to false.
	 */
	private boolean mIsFaceShow = false;

	private RelativeLayout top_RL;
	private TextView tv_title;

	private View topView;
	public View adcd;

	private LayoutInflater mInflater;
	private EnterVO entervo;
	private TextView active_apply_person;
	private TextView active_apply_close_time;
	private TextView active_apply_start_time;

	private LinearLayout zone_detial_time_apple;

	private ImageView imageView_good;
	private TextView zan_text;
	private TextView tv_comment;

	private TextView tv_like;
	private String shareUrl;

	LinearLayout mBottomView;

	public String flag;
	LinearLayout linear_layout;
	LinearLayout web_layout;

	private TextView delete_tip;

	private TextView avatar_confirm;

	private TextView avatar_cancel;

	private View lineDialog;

	/**
	 * Read from the intent before the layout is bound, because initView uses it to hide the apply
	 * button, like count and adcd view; it is also passed to every CommentView.
	 */
	private boolean fromTeacherBlog;

	private PopupWindow popWindow;

	/**
	 * Emoji text keys in file order. A grid position pos selects both mFaceMapKeys.get(pos) and
	 * the pos-th value of MyApplication's face map, so the two collections must list emojis in the
	 * same order.
	 */
	List<String> mFaceMapKeys;
	/**
	 * Screen density and pixel width from the default display, read once in onCreate and used by
	 * showGridView to size the picture grid.
	 */
	float density;
	float width;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initView, which branches on it.
		fromTeacherBlog = getIntent().getBooleanExtra("fromTeacherBlog", false);
		setContentView(R.layout.activity_zone_detail);
		Display d = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();  
		d.getMetrics(dm);  
		density = dm.density;
		width = dm.widthPixels;
		aq = new AQuery(this);
		mInflater = LayoutInflater.from(this);
		// initFaceData and initView must run before initFacePage, because the pager, the emoji
		// panel and the input box it uses are looked up in initView.
		initFaceData();
		initView();
		initFacePage();
	}

	/* 获取表情 */
	private void initFaceData() {
		try {
		/* 初始化表情的Key */
		mFaceMapKeys = new ArrayList<String>();
			/* 读取json文件 */
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			int len;
			while (-1 != (len = is.read(buffer))) {
				bos.write(buffer, 0, len);
			}
			/* 把json串封装成JSONObject对象 */
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();
			/* 表情:第一个key */
			JSONArray jsonAry2 = jsonObj
					.getJSONArray("emoji").getJSONArray(
							0);

			/* 将key添加到列表中 */
			for (int i = 0; i < jsonAry2.length(); i++) {
				mFaceMapKeys.add(jsonAry2.getString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@SuppressWarnings("deprecation")
	private void initView() {
		web_layout = (LinearLayout) findViewById(R.id.web_layout);
		adcd = findViewById(R.id.abcd);
		top_RL = (RelativeLayout) findViewById(R.id.top_RL);
		// An alpha of 255 makes the title bar background fully opaque.
		top_RL.getBackground().setAlpha(255);
		cfvo = (CFVO) getIntent().getSerializableExtra("cfvo");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(cfvo.getClassKindName() + "详情");
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		scroll_view.setOnTouchListener(this);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZoneDetailActivity.this.onBackPressed();
			}
		});
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bottom_menu = (LinearLayout) findViewById(R.id.bottom_menu);
		// An empty Class_ID marks a blog post. The bottom menu stays hidden because completeView
		// only re-shows it when Class_ID is non-empty.
		if ("".equals(cfvo.getClass_ID())) {
			bottom_menu.setVisibility(View.GONE);
		}

		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);

		// The comment input bar stays hidden until the comment icon's listener, attached in
		// completeView, shows it.
		mBottomView.setVisibility(View.GONE);

		mSendMsgBtn.setOnClickListener(this);
		// Touching the input routes to onTouch, which closes the emoji panel and brings the
		// keyboard back.
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		topView = findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (NewTextView) findViewById(R.id.zone_list_item_comment);
		more = (TextView) findViewById(R.id.zone_list_item_comment_more);
		link = (TextView) findViewById(R.id.zone_list_item_link);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		class_can_see_number = (TextView) findViewById(R.id.class_can_see_number);
		delImageView = (ImageView) findViewById(R.id.zone_list_item_del_img);
		likeImageView = (ImageView) findViewById(R.id.zone_list_item_like_img);
		moreView = (TextView) findViewById(R.id.more_view);
		if ("".equals(cfvo.getClass_ID())) {
			likeImageView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		}
		tv_like=(TextView) findViewById(R.id.tv_like);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		commentImageView = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		commentLinear = (LinearLayout) findViewById(R.id.zone_list_item_comment_linear);
		likersLine = findViewById(R.id.zone_list_item_likers_line);
		pic = (ImageView) findViewById(R.id.zone_list_item_pic);
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setText(cfvo.getClassKindName());
		// Coming from the teacher blog, the apply button becomes INVISIBLE so it keeps its space,
		// while the like count and adcd view are removed with GONE.
		if(fromTeacherBlog){
			btnApply.setVisibility(View.INVISIBLE);	
			tv_like.setVisibility(View.GONE);
			adcd.setVisibility(View.GONE);
		}else{
			btnApply.setVisibility(View.VISIBLE);	
			tv_like.setVisibility(View.VISIBLE);
			adcd.setVisibility(View.VISIBLE);
		}

		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		zoneListNumber = (TextView) findViewById(R.id.zone_list_number);

		// 活动详情中的时间等
		zone_detial_time_apple = (LinearLayout) findViewById(R.id.zone_detial_time_apple);
		active_apply_close_time = (TextView) findViewById(R.id.active_apply_close_time);
		active_apply_start_time = (TextView) findViewById(R.id.active_apply_start_time);
		active_apply_person = (TextView) findViewById(R.id.active_apply_person);
		// 头像的点击事件和图片文字的布局
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		linear_layout.setOnTouchListener(this);
		// 组合控件 底部的点赞和评论
		LinearLayout zan = (LinearLayout) findViewById(R.id.zan);
		imageView_good = (ImageView) findViewById(R.id.imageView_good);
		zan_text = (TextView) findViewById(R.id.zan_text);
		// The like row only forwards the tap. likeImageView gets its click listener in
		// completeView, so the row does nothing useful until the first response has been rendered.
		zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				likeImageView.performClick();
			}
		});

		LinearLayout pinlun = (LinearLayout) findViewById(R.id.pinlun);

		pinlun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				commentImageView.performClick();
			}
		});
		LinearLayout fenxiang = (LinearLayout) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a server-issued URL first; getShareUrl fetches it and opens the
				// share panel from its callback.
				getShareUrl(cfvo);
			}
		});

		// Reads the cfvo field when tapped, so the enrolment list opens for the latest fetched
		// post.
		zoneListNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("cfvo", cfvo);
				intent.setClass(ZoneDetailActivity.this, EnterPersonActivity.class);

				ZoneDetailActivity.this.startActivity(intent);
			}
		});
		// Starts the first load. Everything below the header is filled in asynchronously from this
		// response.
		getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());
	}

	/**
	 * Builds and shows the bottom action sheet. The confirm button reports the post and delete_tip
	 * deletes it. type 0 shows both but keeps delete only when the current user published the
	 * post; type 2 hides report and keeps delete; any other type hides delete. showMoreBtn maps
	 * getCanDel "yes" to 0, "1" to 2 and anything else to 1.
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		delete_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");
		avatar_cancel.setText("取消");
		delete_tip.setText("删除");
		if (type == 0) {
			delete_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
			// Requires MyApplication.USER_INFO to be set, since its user id is compared with the
			// publisher's.
			if (!MyApplication.USER_INFO.getUser_ID().equals(cfvo.getPublishUserID())) {
				delete_tip.setVisibility(View.GONE);
				lineDialog.setVisibility(View.GONE);
			}
		} else if (type == 2) {

			avatar_confirm.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);

		} else {
			delete_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		delete_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The sheet is cancelled before the confirmation dialog opens, so the two are
				// never on screen together.
				builder.cancel();
				tipDelete();
			}
		});

		avatar_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				apiAddExpose(cfvo.getCF_ID());
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	@SuppressWarnings("deprecation")
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent); 
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, WindowManager.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * The comment box, shared by the emoji grid handlers, the send button, onTouch and
	 * onBackPressed.
	 */
	EditText mEditText;

	/**
	 * 填充表情
	 */
	private void initFacePage() {
		final List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++) 
			lv.add(getGridView(i));
		final FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// onPageSelected is the only callback that does work. It keeps mCurrentPage in step with
		// swipes so that grid positions map to the right emoji.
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
	 /**
	  * Creates a seven-column, transparent grid for page i. On a tap, the position matching that
	  * page's delete key acts as backspace; any other position inserts emoji number mCurrentPage *
	  * NUM + position. For instance, if NUM were 20, position 3 on page 2 would give emoji 43.
	  */
	 private GridView getGridView(final int i) {
	        GridView gv = new GridView(this);
	        gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	        gv.setNumColumns(7);
	        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        gv.setBackgroundColor(Color.TRANSPARENT);
	        gv.setCacheColorHint(Color.TRANSPARENT);
	        gv.setHorizontalSpacing(20);  
	        gv.setVerticalSpacing(20);  
	        gv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	        gv.setGravity(Gravity.CENTER);
	        gv.setAdapter(new FaceAdapter(this, i));
	        // Swallows move events so the grid itself never scrolls; taps still reach the item
	        // click listener.
	        gv.setOnTouchListener(forbidenScroll());
	        gv.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> arg0, View arg1,
	                                    int arg2, long arg3) {
	                // 最后一页表情
	                if(mCurrentPage == 5){
	                	// The last page puts its delete key at position FACE_NUM % 20 instead of
	                	// at NUM.
	                	if(arg2 == MyApplication.getInstance().FACE_NUM%20){
	                		int iCursorEnd = mEditText.getSelectionStart();
							String orSing = mEditText.getText().toString();
							if (iCursorEnd > 0) {
								// substring runs from the character before the cursor to the end
								// of the text, so it equals "]" only when the cursor is at the
								// end. For "hi[x]" with the cursor at 5, substring(4) is "]" and
								// the last "[" is at 2, so "[x]" is removed and "hi" remains. With
								// the cursor anywhere else, one character is deleted.
								String subSing = orSing.substring(iCursorEnd - 1);
								if ("]".equals(subSing)) {
									// Removes from the last "[" in the text up to the cursor, or only the "]" without one.
									int iCursorStart = orSing.lastIndexOf("[");
									mEditText.getText().delete(iCursorStart < 0 ? iCursorEnd - 1 : iCursorStart, iCursorEnd);
								} else {
									mEditText.getText().delete(iCursorEnd - 1, iCursorEnd);
								}
							}
	                	}else{
	                		// The emoji bitmap is scaled to a square 10 px larger than the input's
	                		// text size, for example 50 x 50 px for 40 px text, so it lines up
	                		// with the typed text.
	                		float w=mEditText.getTextSize();
	                		  int pos = mCurrentPage * MyApplication.getInstance().NUM + arg2;  
	                          Bitmap  bmp = BitmapFactory.decodeResource(getResources(),  
	                                  (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[pos]);  
	                          if (null != bmp) {  
	                        	  int rawHeigh = bmp.getHeight();    
		                          int rawWidth = bmp.getWidth();   
		                          int newHeight = (int)w+10;   
		                          int newWidth = (int)w+10;    
		                          // 计算缩放因子    
		                          float heightScale = ((float) newHeight) / rawHeigh;    
		                          float widthScale = ((float) newWidth) / rawWidth;   
		                          // 新建立矩阵   
		                          Matrix matrix = new Matrix();    
		                          matrix.postScale(widthScale, heightScale);    
		                          // 压缩后图片的宽和高以及kB大小均会变化   
		                         bmp = Bitmap.createBitmap(bmp, 0, 0, rawWidth,rawHeigh, matrix, true);   
	                              ImageSpan imageSpan = new ImageSpan(ZoneDetailActivity.this, bmp);  
	                              String txt = mFaceMapKeys.get(pos);
	                              final SpannableString spannableString = new SpannableString(txt);  
	                              // The ImageSpan covers the key from its first "[" through its
	                              // first "]", so the key text is drawn as the picture. append
	                              // always adds it at the end of the text, wherever the cursor is.
	                              spannableString.setSpan(imageSpan, txt.indexOf('['),  
	                                      txt.indexOf(']') + 1,  
	                                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	                              /* 把表情筛选成文本添加到mEditText的末尾 */  
	                              mEditText.append(spannableString);  
	                          } else {  
	                              // If the resource does not decode, the plain key text is
	                              // inserted at the cursor and the cursor is moved past it.
	                              String ori = mEditText.getText().toString();  
	                              int index = mEditText.getSelectionStart();  
	                              StringBuilder stringBuilder = new StringBuilder(ori);  
	                              stringBuilder.insert(index, mFaceMapKeys.get(pos));  
	                              mEditText.setText(stringBuilder.toString());  
	                              mEditText.setSelection(index + mFaceMapKeys.get(pos).length());  
	                          }  
	                	}
	                }else{
	                	// Pages other than the last put their delete key at position NUM, right
	                	// after their NUM emoji cells.
	                	if(arg2 == MyApplication.getInstance().NUM){
	                		int iCursorEnd = mEditText.getSelectionStart();
							String orSing = mEditText.getText().toString();
							if (iCursorEnd > 0) {
								String subSing = orSing.substring(iCursorEnd - 1);
								if ("]".equals(subSing)) {
									int iCursorStart = orSing.lastIndexOf("[");
									mEditText.getText().delete(iCursorStart < 0 ? iCursorEnd - 1 : iCursorStart, iCursorEnd);
								} else {
									mEditText.getText().delete(iCursorEnd - 1, iCursorEnd);
								}
							}
	                	}else{
	                		// Same scaling and insertion as the last-page branch above; only the
	                		// delete-key position differs.
	                		float w=mEditText.getTextSize();
	                		  int pos = mCurrentPage * MyApplication.getInstance().NUM + arg2;  
	                          Bitmap bmp = BitmapFactory.decodeResource(getResources(),  
	                                  (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[pos]);  
	                          if (null != bmp) {  
	                        	  int rawHeigh = bmp.getHeight();    
		                          int rawWidth = bmp.getWidth();   
		                          int newHeight = (int)w+10;   
		                          int newWidth = (int)w+10;   
		                          // 计算缩放因子    
		                          float heightScale = ((float) newHeight) / rawHeigh;    
		                          float widthScale = ((float) newWidth) / rawWidth;   
		                          // 新建立矩阵    
		                          Matrix matrix = new Matrix();    
		                          matrix.postScale(widthScale, heightScale);    
		                          // 压缩后图片的宽和高以及kB大小均会变化   
		                          bmp = Bitmap.createBitmap(bmp, 0, 0, rawWidth,rawHeigh, matrix, true);
	                              ImageSpan imageSpan = new ImageSpan(ZoneDetailActivity.this, bmp);  
	                              String txt = mFaceMapKeys.get(pos);
	                              final SpannableString spannableString = new SpannableString(txt);  
	                              spannableString.setSpan(imageSpan, txt.indexOf('['),  
	                                      txt.indexOf(']') + 1,  
	                                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	                              // 把表情筛选成文本添加到mEditText的末尾  
	                              mEditText.append(spannableString);  
	                          } else {  
	                              String ori = mEditText.getText().toString();  
	                              int index = mEditText.getSelectionStart();  
	                              StringBuilder stringBuilder = new StringBuilder(ori);  
	                              stringBuilder.insert(index, mFaceMapKeys.get(pos));  
	                              mEditText.setText(stringBuilder.toString());  
	                              mEditText.setSelection(index + mFaceMapKeys.get(pos).length());  
	                          }  
	                	}
	                }
	            }
	        });
	        return gv;
	    }
	 /**
	  * Returns true only for ACTION_MOVE, which consumes drags inside the grid; down and up return
	  * false so item clicks still fire.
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
	 * Asks the server for the post's share link. On success the "Data" field is kept in shareUrl
	 * and the share panel opens. Network failures do nothing, and parse errors are only printed.
	 */
	protected void getShareUrl(final CFVO cfvoin) {
		// Called before every request in this class, ahead of each client.get.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiGetShareUrl?CF_ID=" + cfvoin.getCF_ID(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);

					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						Log.i("test", "分享链接" + arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							shareUrl = jsonObject.getString("Data");
							openShare(cfvoin, shareUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Uses the first attached source's URL as the share image when there is one and an empty
	 * string otherwise, then limits the panel to QQ, Qzone, WeChat and WeChat Moments before
	 * opening it.
	 */
	protected void openShare(CFVO cfvoin, String shareUrlin) {
		if (cfvoin.getSources() != null && cfvoin.getSources().size() > 0) {
			CommonUtils.initUMShare(this, cfvoin.getSources().get(0).getURL(), cfvoin.getTitle(), shareUrlin);
		} else {
			CommonUtils.initUMShare(this, "", cfvoin.getTitle(), shareUrlin);
		}
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		MyApplication.mController.openShare(ZoneDetailActivity.this, false);
	}

	/**
	 * Reads the UserInfo written by onSaveInstanceState back from the private file "data.s", so a
	 * process that has lost the static USER_INFO can restore it. A value already in memory is
	 * never overwritten.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("test", "onRestoreInstanceState");
		FileInputStream stream = null;
		try {
			stream = this.openFileInput("data.s");
			ObjectInputStream ois;
			ois = new ObjectInputStream(stream);
			if (MyApplication.USER_INFO == null)
				MyApplication.USER_INFO = (UserInfo) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(stream);
		}
	}

	/**
	 * Serializes the app-wide USER_INFO to "data.s" for onRestoreInstanceState. When it is null
	 * only the stream header is written, so a later read hits end of stream and the IOException
	 * branch prints it.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("test", "onSaveInstanceState");
		FileOutputStream stream = null;
		try {
			stream = this.openFileOutput("data.s", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(stream);
			if (MyApplication.USER_INFO != null)
				oos.writeObject(MyApplication.USER_INFO);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(stream);
		}
	}

	/**
	 * 提醒是否删除
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				apiDelCloudForum(cfvo.getCF_ID(), cfvo.getClass_ID());
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	private void completeView() {
		if (cfvo != null) {
			if ("0".equals(cfvo.getCF_ID())) {
				moreView.setVisibility(View.GONE);
				bottom_menu.setVisibility(View.GONE);
				LogUtil.showTost("此内容已经被删除");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						finish();

					}
				}, 1000);

			} else {
				try {
					name.setText(cfvo.getPublishUser());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (!"".equals(cfvo.getClass_ID())) {
					bottom_menu.setVisibility(View.VISIBLE);
				}
				// 更多 删除
				if ("1".equals(cfvo.getCanDel())) {
					moreView.setVisibility(View.VISIBLE);
				}
				String url = cfvo.getURL();
				if (StringUtil.notEmpty(url)) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback();
					cb.animation(AQuery.FADE_IN_NETWORK); 
					// isFristIn limits the avatar network load to the first render, so refreshes
					// after a like or comment do not reload it. The timelog query value comes from
					// MainActivity, and AQuery downsamples the image to 128 px wide.
					if (isFristIn) {
						isFristIn = false;
						aq.id(avatar).image(url + "?timelog=" + MainActivity.avatarTimelog, Constant.MEMCACHE,
								Constant.FILECACHE, 128, Constant.defPicId,cb);
					}
				} else {
					Bitmap mBitmap = PicUtil.getRoundedCornerBitmap(this, Constant.defPicId, 10);
					avatar.setImageBitmap(mBitmap);
				}

				CommonUtils.goToDetile(this,avatar,cfvo.getPublishUserID(),cfvo.getPublishUserType(),cfvo.getClass_ID());
				// A non-empty title is rendered as HTML in a new WebView, with no base URL;
				// comment is hidden on both branches.
				if (StringUtil.notEmpty(cfvo.getTitle())) {
					comment.setVisibility(View.GONE);
					final WebView webView = new WebView(this);
					webView.loadDataWithBaseURL(null, cfvo.getTitle(), "text/html", "utf-8", null);
					// Clearing the container first keeps repeated renders from stacking WebViews.
					web_layout.removeAllViews();
					web_layout.addView(webView);
				} else {
					comment.setVisibility(View.GONE);
				}
				class_can_see_number.setVisibility(View.VISIBLE);
				commentImageView.setVisibility(View.VISIBLE);
				if ("".equals(cfvo.getClass_ID())) {
					likeImageView.setVisibility(View.GONE);
				} else {
					likeImageView.setVisibility(View.VISIBLE);
				}
				className = cfvo.getClassName();
				// className is read when the label is tapped, so the latest fetched post's class
				// names and SeasonVo are passed on.
				class_can_see_number.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ZoneDetailActivity.this, VilibilityClassActivity.class)
								.putExtra("className", className).putExtra("SeasonVo", (Serializable) SeasonVo));
					}
				});

				String[] cString = className.split("、");
				int length = cString.length;
				// Dates are only set when non-empty, so the layout's existing text stays
				// otherwise.
				if (!(cfvo.getEnterEDate() == null || "".equals(cfvo.getEnterEDate()))) {
					active_apply_close_time.setText(cfvo.getEnterEDate());
				}
				if (!(cfvo.getEnterDate() == null || "".equals(cfvo.getEnterDate()))) {
					active_apply_start_time.setText(cfvo.getEnterDate());
				}

				active_apply_person.setText(cfvo.getPublishUser());
				if ("".equals(cfvo.getClass_ID())) {
					class_can_see_number.setVisibility(View.GONE);
					time.setText(cfvo.getPublishDate());
				}

				class_can_see_number.setText(cfvo.getClassName());
				// Blog posts show the raw publish date. Class posts get a relative label built
				// below.
				if ("".equals(cfvo.getClass_ID())) {
					time.setText(cfvo.getPublishDate());
				} else {
					// timestr has the form yyyy-MM-dd HH:mm, so substring(11) keeps only HH:mm:
					// ten date characters plus a space come first. Today gives "今天 HH:mm",
					// yesterday "昨天 HH:mm", the day before "前天 HH:mm", and any older post the full
					// timestr.
					Date date = DateUtil.str2Date(cfvo.getPublishDate());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String timestr = DateUtil.date2Str(date,"yyyy-MM-dd HH:mm");
					String ss = simpleDateFormat.format(new Date());
					// A match needs DateUtil.getDay to return the same yyyy-MM-dd form as the
					// formatter used for today.
					if (ss.equals(DateUtil.getDay(date.getTime()))) {
						time.setText("今天 " + timestr.substring(11, timestr.length()));
					} else {
						Calendar calendar = Calendar.getInstance();
						try {
							Date d = simpleDateFormat.parse(ss);
							// Passes today's midnight and the publish time parsed at day
							// precision. A parse failure is printed and leaves the time text
							// unchanged.
							String c = DateUtil.getWeekOfDay(d,(simpleDateFormat.parse(cfvo.getPublishDate()).getTime()));
							if ("昨天".equals(c)) {
								time.setText("昨天 " + timestr.substring(11, timestr.length()));
							} else if ("前天".equals(c)) {
								time.setText("前天 " + timestr.substring(11, timestr.length()));
							} else {
								time.setText(timestr.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Only IsShowEnter "1" keeps the enrolment count and the enrolment time rows; any
				// other value hides both. The comment icon is visible either way.
				if ("1".equalsIgnoreCase(cfvo.getIsShowEnter())) {
					commentImageView.setVisibility(View.VISIBLE);
				} else {
					commentImageView.setVisibility(View.VISIBLE);
					zoneListNumber.setVisibility(View.GONE);
					zone_detial_time_apple.setVisibility(View.GONE);
				}
				if (!"1".equalsIgnoreCase(cfvo.getIsShowEnter())) {
					zoneListNumber.setVisibility(View.GONE);
					zone_detial_time_apple.setVisibility(View.GONE);
				}
				// showLikers must run before the like listener is used, because it sets the likers
				// field that the listener checks.
				showLikers();
				showComments();
				showMoreBtn();
				showGridView();

				link.setVisibility(View.GONE);
				delImageView.setVisibility(View.GONE);

				more.setVisibility(View.GONE);
				likeImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled to block repeated taps while the request runs; setGood enables
						// it again once a successful response has been applied.
						v.setEnabled(false);
						GoodVO goodvo = new GoodVO();
						goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
						goodvo.setUserType(MyApplication.USER_INFO.getUserType());
						String type;
						// Membership is tested with a new GoodVO holding only the current user's
						// id and type, so it depends on GoodVO's equals. Type "0" asks to remove
						// the like and "1" to add it.
						if (likers.contains(goodvo)) {
							type = "0";
						} else {
							type = "1";
						}
						apiAddGood(cfvo.getCF_ID(), cfvo.getClass_ID(), type, v, goodvo, likers);
					}
				});
				// 评论
				commentImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditText.setHint("评论");
						mBottomView.setVisibility(View.VISIBLE);
						mEditText.requestFocus();
						inputmanger.showSoftInput(mEditText, 0);
					}

				});
			}
		} else {
			LogUtil.showTost("获取数据异常");
		}
	}

	/**
	 * Cleared after the first avatar load in completeView.
	 */
	private boolean isFristIn = true;

	/**
	 * Hides both picture views, then shows the grid only when the post has sources, feeding it
	 * full-size URLs and 100 px thumbnails in matching order. Two or four pictures use two
	 * columns; other counts use three. With density 2, p is 150 px, so the three-column grid is
	 * the screen width minus 20 dp minus 150 px.
	 */
	private void showGridView() {
		pic.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		final List<NoticeSourceVO> sources = cfvo.getSources();
		if (sources != null && sources.size() > 0) {
			ArrayList<String> images = new ArrayList<String>();
			ArrayList<String> images100 = new ArrayList<String>();
			for (NoticeSourceVO sourceVO : sources) {
				images.add(sourceVO.getURL());
				images100.add(sourceVO.getThumb_Url_100());
			}
			gridView.setVisibility(View.VISIBLE);
			int p = (int) (75 * density);
			ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(this);
			int w;
			if (sources.size() == 4 || sources.size() == 2) {
				gridView.setNumColumns(2);
				w = ((int) width - viewHeightBasedOnChildren.dip2px(this, 30)) / 3 * 2 + viewHeightBasedOnChildren.dip2px(this, 5) - (int) (50* density);
			} else {
				gridView.setNumColumns(3);
				w = (int) width - viewHeightBasedOnChildren.dip2px(this, 20) - p;
			}
			LayoutParams params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, viewHeightBasedOnChildren.dip2px(this, 5), 0, 0);
			gridView.setLayoutParams(params);
			gridView.setAdapter(new ZoneItemGridAdapter(images100,images,ZoneDetailActivity.this, aq, images100, images));
		}
	}

	/**
	 * Set from cfvo.getGoods() in showLikers, read by the like listener to choose like or unlike,
	 * and passed to apiAddGood so setGood can add or remove the current user.
	 */
	List<GoodVO> likers = null;
	/**
	 * When 1, the next getForumInfo response redraws only comments and likes instead of calling
	 * completeView, and is reset to 0 there. The send button and handler case 2 set it.
	 */
	int typecomment = 0;

	/**
	 * Runs on the main thread. Case 1 is posted by apiGetEnterNamePerson once enrolment data is
	 * parsed and redraws the whole post. The handler is also passed to every CommentView; case 2
	 * sets typecomment and refetches, so only comments and likes are redrawn.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshZone();
				completeView();
				break;
			case 2:
				// 评论变动后重新获取
				typecomment = 1;
				getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());
				refreshZone();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the delete, report and cancel items of the popup menu. Each item dismisses popWindow
	 * and clears it to null.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shanchu:
				tipDelete();
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.jubao:
				apiAddExpose(cfvo.getCF_ID());
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.quxiao:
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};


	// 点赞
	private void showLikers() {
		likers = cfvo.getGoods();
		viewlikers = (ClickedSpanTextView) mInflater
				.inflate(R.layout.zone_item_clickspan_text_view, null);
		commentLinear.setVisibility(View.GONE);
		// 先把里面的内容清除
		commentLinear.removeAllViews();
		commentLinear.setGravity(android.view.Gravity.CENTER_VERTICAL);
		if (likers != null && !likers.isEmpty()) {
			commentLinear.setVisibility(View.VISIBLE);
			SpannableString span = getClickableSpan(likers);
			viewlikers.setText(span);
			// LinkMovementMethod is what lets the clickable name spans receive taps.
			viewlikers.setMovementMethod(LinkMovementMethod.getInstance());
			GoodVO goodvo = new GoodVO();
			goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
			goodvo.setUserType(MyApplication.USER_INFO.getUserType());
			if (likers.contains(goodvo)) {
				// 当前用户已经赞过
				likeImageView.setImageResource(R.drawable.icon_great_active);
				imageView_good.setImageResource(R.drawable.btn_conmenu_great_active);
				zan_text.setText("已赞");
			} else {
				// 当前用户没有赞过
				likeImageView.setImageResource(R.drawable.icon_great_normal);
				imageView_good.setImageResource(R.drawable.btn_conmenu_great_normal);
				zan_text.setText("赞");
			}
			commentLinear.addView(viewlikers);
		}
		tv_comment.setText(cfvo.getComments().size()+"");
		tv_like.setText(likers.size()+"");
	}

	/**
	 * Always shows the more button. Its dialog type is worked out from cfvo when tapped, so it
	 * follows the latest fetch.
	 */
	private void showMoreBtn() {
		// 点击更多按钮，可操作删除或举报
		moreView.setVisibility(View.VISIBLE);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int type;
				if ("yes".equals(cfvo.getCanDel())) {
					type = 0;
				} else {
					if ("1".equals(cfvo.getCanDel())) {

						type = 2;

					} else {
						type = 1;
					}
				}
				initDialog(type);
			}
		});
	}

	LinearLayout comment_view;

	/**
	 * Rebuilds the comment list from scratch: it sorts cfvo's comment list in place, earliest
	 * first, hides the container when there are none and adds one CommentView per comment.
	 */
	private void showComments() {
		comment_view.removeAllViews();
		List<CommentVO> coms = cfvo.getComments();
		// 按照评论时间排序
		Collections.sort(coms, new CommentComparator());
		if (coms.size() > 0) {
			comment_view.setVisibility(View.VISIBLE);
		} else {
			comment_view.setVisibility(View.GONE);
		}

		for (CommentVO comment : coms) {
			LinearLayout commentView = new CommentView(this, comment, handler,
					cfvo.getCF_ID(),fromTeacherBlog);
			 comment_view.addView(commentView);
		}
	}

	/*
	 * 举报一个文章
	 */
	public void apiAddExpose(String CF_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiAddExpose?CF_ID="
				+ CF_ID, new AsyncHttpResponseHandler() {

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

	/*
	 * 删除家圈
	 */
	public void apiDelCloudForum(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url;
		if("".equals(Class_ID)){
			url=Constant.BASE_URL + "APi/TeacherBlog/DelBlog?ID=" + CF_ID;
		}else{
			url=Constant.BASE_URL + "Api_V2/Common/ApiDelCloudForum?CF_ID="
					+ CF_ID + "&Class_ID="+Class_ID;
		}
		MyApplication.client.get(url,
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
							if("".equals(cfvo.getClass_ID())){
								Intent send = new Intent();
								send.setAction("BLOG_DELETE_REFRESH");
								sendBroadcast(send);
							}else{
								Intent intent = new Intent();
								intent.setAction("CLASS_CF_DELETE_REFRESH");
								intent.putExtra("delCF", cfvo);
								sendBroadcast(intent);
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/*
	 * 活动报名，获得参加人数
	 */
	public void apiGetEnterNamePerson(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/AppCloudForum/ApiGetEnterNamePerson?CF_ID="
				+ CF_ID + "&Class_ID=" + Class_ID,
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
							JSONObject jsonObject = new JSONObject(arg1);
							Boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(
										ZoneDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject obj = jsonObject.getJSONArray("Data").getJSONObject(0);
								Gson gson = new Gson();
								if (obj != null) {
									entervo = gson.fromJson(obj.toString(),EnterVO.class);
									try {

										if (obj.has("EnterTeacher")) {
											JSONArray teacherArr = obj.getJSONArray("EnterTeacher");
											List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>() {}.getType());
											entervo.setEnterTeacher(teachers);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if (obj.has("EnterStudent")) {
											JSONArray studentArr = obj.getJSONArray("EnterStudent");
											List<StudentVO> enterStudent = gson.fromJson(
														studentArr.toString(),
														new TypeToken<List<StudentVO>>() {}
														.getType());
											entervo.setEnterStudent(enterStudent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/*
	 * 添加活动
	 */
	public void apiAddEnterName(String CF_ID, String Type) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiAddEnterName?CF_ID="
				+ CF_ID + "&Type=" + Type,new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							Boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(ZoneDetailActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								getForumInfo(cfvo.getCF_ID(),cfvo.getClass_ID());

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 添加赞
	 */
	public void apiAddGood(String CF_ID, String Class_ID, final String Type, final View v,final  GoodVO goodvo, final List<GoodVO> likers) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiAddGood?CF_ID="
				+ CF_ID + "&Class_ID=" + Class_ID + "&Type="
				+ Type, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					Boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(ZoneDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");
						goodvo.setTrueName(jo.getString("TrueName"));
						setGood(goodvo, v, likers, Type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Re-enables the like button and toggles the current user in likers. It decides by membership
	 * at the time the response arrives, not by type: a present entry is removed with the icons set
	 * to normal and "赞", an absent one is added with the icons set to active and "已赞". It then
	 * broadcasts a refresh and redraws the likers line.
	 */
	public void setGood(GoodVO goodvo, View v, List<GoodVO> likers, String type) {
		v.setEnabled(true);
		ImageView img = (ImageView) v;
		if (likers.contains(goodvo)) {
			// 已经存在
			img.setImageResource(R.drawable.icon_great_normal);
			goodvo.setStatus(type);
			zan_text.setText("赞");
			imageView_good.setImageResource(R.drawable.btn_conmenu_great_normal);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.icon_great_active);
			goodvo.setStatus(type);
			zan_text.setText("已赞");
			imageView_good.setImageResource(R.drawable.btn_conmenu_great_active);
			likers.add(goodvo);
		}
		refreshZone();
		showLikers();
	}

	/**
	 * Builds "[] " followed by the names joined by "、", the count and "人觉得很赞". "[]" at 0 to 2
	 * becomes the like icon, and name spans start at 3, each next one skipping the separator. For
	 * names X and YZ the text is "[] X、YZ2人觉得很赞", with spans at 3 to 4 and 5 to 7.
	 */
	private SpannableString getClickableSpan(List<GoodVO> goods) {
		String name = "[] ";
		List<String> userIds = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < goods.size(); i++) {
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			name += goods.get(i).getTrueName() + "、";
		}
		// Drops the final "、" after the last name; showLikers only calls this with a non-empty
		// list.
		name = name.substring(0, name.length() - 1);
		if (name == null) {
			name = "";
		}
		SpannableString spanableInfo = new SpannableString(name+ names.size() + "人觉得很赞");
		spanableInfo.setSpan(new ImageSpan(ZoneDetailActivity.this,R.drawable.btn_con_greated), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = 3;
		int end = start;
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null) {
				end = start + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(names.get(i),userIds.get(i),ZoneDetailActivity.this), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			} else {
				end = start;
				spanableInfo.setSpan(new MyClickedSpanListener("", userIds.get(i),ZoneDetailActivity.this), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}
		}
		return spanableInfo;
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds "name:content" and makes the name part a clickable span with an empty user id.
	 */
	private SpannableString getCommentSpan(CommentVO comment) {
		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":" + comment.getCommentContent());
		SpannableString spanableInfo = new SpannableString(text);
		int start = 0;
		int end;
		end = comment.getTrueName().length();
		spanableInfo.setSpan(new MyClickedSpanListener(comment.getTrueName(),
				"",ZoneDetailActivity.this), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Carries the liker's user id alongside the name. onClick is overridden with an empty body, so
	 * tapping a name runs none of ClickedSpanListener's click code; long press still goes to the
	 * base class.
	 */
	class MyClickedSpanListener extends ClickedSpanListener {
		String userId;

		public MyClickedSpanListener(String nameString, String userId,Context context) {
			super(nameString,context);
			this.userId = userId;
		}
		public void onClick(View v) {
		}

		public void onLongClick(View view) {
			super.onLongClick(view);
		};

	}

	/**
	 * Orders comments ascending by AddTime's own compareTo; showComments uses it to list the
	 * earliest comment first.
	 */
	class CommentComparator implements Comparator<CommentVO> {
		@Override
		public int compare(CommentVO lhs, CommentVO rhs) {
			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_input_face:
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if(inputmanger.isActive()){
					inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}else{
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {// 一般评论
				apiAddComment(cfvo.getCF_ID(), content, cfvo.getClass_ID());

				// Setting this after the request starts is enough, because the response arrives
				// asynchronously, and the refetch it triggers then redraws only comments and
				// likes.
				typecomment = 1;

				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			break;
		}
	}

	/*
	 * 获取家圈信息
	 */
	public void getForumInfo(String CF_ID, String Class_ID) {
		
		MyApplication.getInstance().addHearder();
		String url;
		if("".equals(Class_ID)){
			url=Constant.BASE_URL + "APi/TeacherBlog/GetBlogInfo?ID=" + CF_ID;
		}else{
			url=Constant.BASE_URL + "Api_V2/AppCloudForum/ApiGetForumInfo?CF_ID="
					+ CF_ID + "&Class_ID=" + Class_ID;
		}
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {

							JSONObject jsonObject = new JSONObject(arg1);
							Gson gson = new Gson();
							Boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(
										ZoneDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jobj = jsonObject.getJSONArray(
										"Data").getJSONObject(0);

								CFVO cfvo1 = gson.fromJson(jobj.toString(),
										CFVO.class);
								if ("0".equals(cfvo1.getCF_ID())) {
									cfvo = cfvo1;
									CommonUtils.cancelProgressDialog();
									completeView();
								} else {
									if (jobj.has("SourceFile")) {
										JSONArray sourceArr = jobj
												.getJSONArray("SourceFile");
										List<NoticeSourceVO> sources = gson
												.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
														}.getType());
										cfvo1.setSources(sources);
									}
									if (jobj.has("Good")) {
										JSONArray goodArr = jobj
												.getJSONArray("Good");
										List<GoodVO> goods = gson.fromJson(
												goodArr.toString(),
												new TypeToken<List<GoodVO>>() {
												}.getType());
										cfvo1.setGoods(goods);
									}
									if (jobj.has("Comment")) {
										JSONArray commentArr = jobj
												.getJSONArray("Comment");
										List<CommentVO> comments = gson
												.fromJson(
														commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
														}.getType());
										cfvo1.setComments(comments);
									}
									if (jobj.has("Season")) {
										JSONArray seasonArr = jobj
												.getJSONArray("Season");
										SeasonVo = gson.fromJson(
												seasonArr.toString(),
												new TypeToken<List<SeasonVo>>() {
												}.getType());
									}
									//更新头像的url
									if(!"".equals(cfvo.getURL())){
										cfvo1.setURL(cfvo.getURL());
									}
									cfvo = cfvo1;
									// This path redraws through handler message 1 and
									// completeView, and it neither reads nor resets typecomment.
									if ("活动报名".equals(cfvo.getClassKindName())) {
										apiGetEnterNamePerson(cfvo.getCF_ID(),
												cfvo.getClass_ID());
									} else {
										CommonUtils.cancelProgressDialog();
										if (typecomment == 1) {
											// 添加评论或删除
											showComments();
											showLikers();
											typecomment = 0;
										} else {
											completeView();
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	
	/*
	 * 添加评论
	 */
	public void apiAddComment(String CF_ID, final String Comment,final String Class_ID) {
		MyApplication.getInstance().addHearder();
		String comment = "";
		try {
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url;
		if("".equals(Class_ID)){
			url=Constant.BASE_URL + "APi/TeacherBlog/AddSCommentNew?ID=" + CF_ID+"&NeiRong="+comment;
		}else{
			url= Constant.BASE_URL + "Api_V2/Common/ApiAddComment?CF_ID="
					+ CF_ID + "&Comment=" + comment + "&Class_ID=" + Class_ID;
		}
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							Boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(ZoneDetailActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								refreshZone();
								getForumInfo(cfvo.getCF_ID(),cfvo.getClass_ID());

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scroll_view:
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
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

	/**
	 * Broadcasts a detail refresh only for class posts; blog posts (empty Class_ID) send nothing.
	 */
	private void refreshZone() {
		if (!"".equals(cfvo.getClass_ID())) {
			Intent intent = new Intent();
			intent.setAction("CLASS_CF_REFRESH_FRAM_DETAIL");
			sendBroadcast(intent);
		}
	}

}
