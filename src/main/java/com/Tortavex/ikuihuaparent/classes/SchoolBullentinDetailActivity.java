/*
 * Shows one school-wide notice, or the weekly menu when the intent says so, fetched from the
 * server by the notice ID carried in the intent. onCreate must run the injector before initView,
 * and initView before initFacePage, because each later step uses views the earlier one binds.
 * initView starts apiGetSchoolMessage; its callback parses the reply into noticeDetail and posts
 * message 0 to handler, which runs completeView to fill in author, avatar, title, HTML body and
 * attachments. Callers with Quanxian above zero get a bottom dialog that toggles publishing or
 * deletes the notice. Sending a comment posts it and then fetches the notice again, which reruns
 * completeView.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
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
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.SchoolNoticeVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.InjectView;
import com.Tortavex.ikuihuaparent.utils.Injector;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener: onClick and onTouch switch on the view ID, so every
 * view given this as listener needs a case there.
 */
public class SchoolBullentinDetailActivity extends UMBaseActivity implements View.OnClickListener,View.OnTouchListener{

	private TextView tv_title;
	public MyTextView comment;
	/**
	 * Bound by Injector.inject() in onCreate rather than findViewById, so initView can only use it
	 * after injection has run.
	 */
	@InjectView(R.id.home_work_unview)
	private TextView home_work_unview;//未阅读
	TextView home_work_view;//已阅读
	/**
	 * Deserialized from the "noticeVO" intent extra; its CF_ID is the key for fetching,
	 * publishing, deleting and commenting, so the activity needs that extra to be present.
	 */
	private SchoolNoticeVO noticevo;
	private TextView avatar_tip,avatar_confirm,avatar_cancel;
	public ImageView avatar;
	private InputMethodManager inputmanger;
	private RelativeLayout reply;
	private View avatar_dialog,lineDialog;
	/**
	 * This dialog belongs to this instance. Each showDialog call replaces it, and
	 * the dialog buttons cancel whichever dialog was shown last.
	 */
	private Dialog builder = null;
	private WebView contentWebView;
	LinearLayout linear_layout;
	public TextView name;
	public TextView zoneSign;
	private TextView range_TV;
	LinearLayout comment_view;
	public ImageView zone_list_item_comment_img;
	public TextView time;
	public MyGridView gridView;
	private TextView readview;
	private TextView unreadview;
	private TextView moreView;
	private View topView;
	/**
	 * Read from the "CookBook" intent extra and only used to pick the title text.
	 */
	private boolean fromCookBook;//是否是每周食谱
	AQuery aq;
	private VoiceAdapter	 homeworkVoiceAdapter;
	private MediaPlayer mediaPlayer;
	LinearLayout web_layout;
	private TextView web_title;
	ScrollView scroll_view;
	private PopupWindow popWindow;
	/* 显示表情 */
	private boolean mIsFaceShow = false;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;

	/* 输入表情 */
	EditText mEditText;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	/**
	 * Read from the "Quanxian" intent extra, defaulting to 0; completeView only shows the more
	 * button and its dialog when this is greater than zero.
	 */
	private int Quanxian;
	LinearLayout mBottomView;
	public String flag;
	/**
	 * Written by the indicator's page-change listener and read by each face grid's click handler,
	 * both to find the last page and to turn a grid position into a global face index.
	 */
	private int mCurrentPage = 0;// 判定是那一页
	/**
	 * Shared with VoiceAdapter together with isPlayMap and mediaPlayer, so the adapter's playback
	 * state lives in this activity rather than in each adapter instance.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();// 返回存放播放动画的ImageView的数组
	private Map<ImageView,Boolean> isPlayMap = new HashMap<ImageView,Boolean>();
	/**
	 * Lets completeView load the avatar only on its first run; later runs after posting a comment
	 * keep the image already shown.
	 */
	private boolean isFirstIn=true;
	/**
	 * Face keys in the order given by emoji.json; index i here is expected to match index i of the
	 * face map's values used for the images.
	 */
	List<String> mFaceMapKeys;
	private DbUtils db;
	/**
	 * Screen width in pixels, set once in onCreate and used by completeView to size the attachment
	 * grid.
	 */
	float width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_department_notice_detail);
		// Injection has to run before initView, which uses home_work_unview without looking it up.
		Injector.get(this).inject();
		//获取屏幕的分辨率
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		width= dm.widthPixels;
		aq = new AQuery(this);
		// 创建音频对象
		mediaPlayer = new MediaPlayer();
		// Face keys load first so they are ready before any face grid can be tapped.
		initFaceData();//初始化表情相关信息
		initView();
		// Needs mFaceViewPager and mFaceRoot, which initView binds, so it must follow initView.
		initFacePage();//初始化表情相关信息

	}

	/**
	 * 初始化表情相关信息
	 */
	private void initFaceData() {
		try {
			mFaceMapKeys = new ArrayList<String>();
			ByteArrayOutputStream bos = null;
			InputStream is = getAssets().open("emoji.json");
			if (is != null) {
				byte[] buffer = new byte[1024];
				bos = new ByteArrayOutputStream(1024);

				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}

				JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));

				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}

				JSONArray jsonArray = jsonObj.getJSONArray("emoji");
				// Only the first inner array is read; any further arrays under "emoji" are
				// ignored.
				JSONArray jsonArray2 = jsonArray.getJSONArray(0);
				for (int i = 0; i < jsonArray2.length(); i++) {
					mFaceMapKeys.add(jsonArray2.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds six face grids, one per page, hands them to a pager, and links the circle indicator.
	 * The indicator's listener keeps mCurrentPage in step with the visible page.
	 */
	private void initFacePage() {
        List< View> lv = new ArrayList< View>();
        // 共6页表情
        for(int i = 0; i < 6; i++){
            GridView gv = getGridView(i);
            lv.add(gv);
        }
        final FacePageAdeapter adapter = new FacePageAdeapter(lv);
        mFaceViewPager.setAdapter(adapter);
        // 当前为第一页
        mFaceViewPager.setCurrentItem(mCurrentPage);
        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        // 隐藏表情选择框
        mFaceRoot.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
        });
    }

    /**
     * @param page
     * @return
     */
    private GridView getGridView(final int page){
        final GridView gv = new GridView(this);
        gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        gv.setNumColumns(7);
        // 去掉点击时的黄色背景
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(20);
        gv.setVerticalSpacing(20);
        // 设置全屏
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this,page));
        //禁止GirdView滑动
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
                // 最后一页
                if (mCurrentPage == 5) {
                    // 点击的是删除按钮
                    if(position== MyApplication.getInstance().FACE_NUM%20){
                        int selection = mEditText.getSelectionStart();
                        String text = mEditText.getText().toString();
                        if (selection > 0) {
                            // substring(selection - 1) runs to the end of the text, so it equals
                            // "]" only when the cursor is at the end and the last character is
                            // "]". Example: text "ab[x]" with the cursor at 5 gives "]",
                            // lastIndexOf("[") gives 2, and delete(2, 5) leaves "ab".
                            String text2 = text.substring(selection - 1);
                            if ("]".equals(text2)){
                                int start = text.lastIndexOf("[");
                                int end = selection;
                                // With no "[" in the text, only the single character before the
                                // cursor is removed.
                                mEditText.getText().delete(start < 0 ? selection - 1 : start, end);
                            }else {
                                mEditText.getText().delete(selection - 1, selection);
                            }
                        }
                        return;
                    } else{
                        // 点击其他按钮时
                        float textsize = mEditText.getTextSize();
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                        // 用于图片解析(如果直接用int值来设置图片,在不同分辨率的手机上,显示的大小不会改变,因此采用分辨率和图片来设置)
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                        if (bitmap != null) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            int newHeight = 0;
                            int newWidth = 0;
                            //零时适配
                            newHeight = (int)textsize+10;
                            newWidth = (int)textsize+10;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建立矩阵
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 设置表情
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(SchoolBullentinDetailActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            // The image span covers the key from its "[" through its "]", so the
                            // bracketed code is drawn as the picture while the text itself still
                            // holds the key.
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // append always adds at the end of the text, wherever the cursor is.
                            mEditText.append(spannableString);
                        } else {

                            // Fallback when the resource does not decode: the key is inserted as
                            // plain text at the cursor, and the cursor is moved to just after it.
                            String ori = mEditText.getText().toString();
                            int index = mEditText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));
                            mEditText.setText(stringBuilder.toString());
                            mEditText.setSelection(index + mFaceMapKeys.get(count).length());
                        }
                    }
				}else{
                    // 如果不是最后一页则按正常顺序排列,点击位置加上 页数*每页显示的个数
                    if(position==MyApplication.getInstance().NUM){
                        // 点击的是删除按钮
                        int selection = mEditText.getSelectionStart();
                        String text = mEditText.getText().toString();
                        if (selection > 0) {
                            String text2 = text.substring(selection - 1);
                            if ("]".equals(text2)){
                                int start = text.lastIndexOf("[");
                                int end = selection;
                                mEditText.getText().delete(start < 0 ? selection - 1 : start, end);
                            }else {
                                mEditText.getText().delete(selection - 1, selection);
                            }
                        }
                        return;
                    }else{
                        //小黄脸表情，下面正常
                        float textsize = mEditText.getTextSize();
                        // Example: on page 1 with position 3, count is NUM + 3, the fourth face of
                        // the second page.
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                        // 用于图片解析(如果直接用int值来设置图片,在不同分辨率的手机上,显示的大小不会改变,因此采用分辨率和图片来设置)
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                        if (bitmap != null) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            int newHeight = 0;
                            int newWidth = 0;
                            //零时适配
                            newHeight = (int)textsize+10;
                            newWidth = (int)textsize+10;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建立矩阵
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 设置表情
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(SchoolBullentinDetailActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * 禁止GridView滑动
     * @return
     */
    private View.OnTouchListener forbidenScroll() {
        // Returning false for every other action lets taps fall through to the grid's normal
        // handling.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        };
    }

	/**
	 * List of voice attachments; completeView gives it a VoiceAdapter.
	 */
	private MyListView homework_voice_list;
	/**
	 * Binds the views, reads the intent extras, hides the reply area, more button and comment
	 * input, sets the title from fromCookBook, and starts the first fetch. Since the activity
	 * listens to touches on both scroll_view and the text input, onTouch must handle both IDs.
	 */
	private void initView(){
		web_title = (TextView) findViewById(R.id.web_title);
		web_layout = (LinearLayout) findViewById(R.id.web_layout);
		homework_voice_list=(MyListView) getView(R.id.homework_voice_list);
		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		scroll_view.setOnTouchListener(this);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_comment_img.setOnClickListener(this);
		tv_title =(TextView) findViewById(R.id.tv_title);
		Intent i = getIntent();
		fromCookBook = i.getBooleanExtra("CookBook", false);
		Quanxian = i.getIntExtra("Quanxian", 0);
		noticevo = (SchoolNoticeVO) i.getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		home_work_unview.setOnClickListener(this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(this);
		reply = (RelativeLayout) findViewById(R.id.reply);
		inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		// The input's own touch listener brings back the keyboard and hides the face panel; see
		// onTouch.
		mEditText.setOnTouchListener(this);//对edittext 单独设置了TouchListener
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
		reply.setVisibility(View.GONE);
		if(fromCookBook){
			tv_title.setText("每周食谱");
		}else{
			tv_title.setText("全校通知");
		}
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		// Starts the fetch; the screen stays without notice content until the reply is handled by
		// completeView.
		apiGetSchoolMessage(noticevo.getCF_ID());
	}
	/**
	 * 删除弹窗
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		// When getIfPublish() is 7 the button reads "取消发布" (cancel publishing), otherwise "发布"
		// (publish). Both labels call the same apiAddExpose request.
		if(noticeDetail.getIfPublish()==7){
			avatar_confirm.setText("取消发布");
		}else{
			avatar_confirm.setText("发布");
		}
		avatar_cancel.setText("取消");
		// The tip view is given the text "删除" (delete) and acts as the delete button.
		avatar_tip.setText("删除");
		if(type==0){
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
		}else{
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the dialog first so the dialog is gone before the follow-up
				// dialog or request starts.
				builder.cancel();
				tipDelete();
			}
		});

		avatar_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				apiAddExpose(noticevo.getCF_ID());
			}
		});

		avatar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	/**
	 * 设定Dialog布局
	 * @param inflate
	 */
	public void showDialog(View inflate) {
		builder = new Dialog(this,R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// 一定要设置Background，如果不设置，window属性设置无效
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true); //设置屏幕点击弹窗消失
		//获取宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width comes from the current display metrics, so the dialog spans the full screen width
		// in pixels.
		builder.setContentView(inflate,new ViewGroup.LayoutParams(dm.widthPixels,ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null){
			builder.show();
		}
	}

    /**
     * 删除弹窗
     */
    private void tipDelete(){
        // This local builder hides the Dialog field of the same name.
        CustomDialog.Builder  builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除？");
                builder.setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                apiDelClassMessage(noticevo.getCF_ID());
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

        builder.create().show();
    }

    /**
     * Set by apiGetSchoolMessage's success callback and read by completeView and initDialog; it
     * stays null until a fetch succeeds.
     */
    private SchoolNoticeVO noticeDetail;
    /**
     * Forwards the parsed reply to completeView on the looper of the thread that created the
     * activity. Only what == 0 is handled, and it also closes the progress dialog.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					CommonUtils.cancelProgressDialog();
					completeView();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Fills the screen from noticeDetail and does nothing while it is null. It can run more than
	 * once, after each successful fetch, so it removes the old WebView, clears comment_view and
	 * builds new grid and voice adapters each time.
	 */
	private void completeView() {
		if(null!=noticeDetail) {
            if (Quanxian > 0) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initDialog(0);
                    }
                });
            }
            // A failure here is printed and does not stop the rest of the view from being filled
            // in.
            try{
                name.setText(noticeDetail.getPublishUser());
            }catch (Exception e){
                e.printStackTrace();
            }
            zone_list_item_comment_img.setVisibility(View.GONE);
            home_work_unview.setVisibility(View.GONE);
            home_work_view.setVisibility(View.GONE);
            // 头像
            String avatarUrl = noticeDetail.getURL();
            if(isFirstIn){
                isFirstIn  = false;
                aq.id(avatar).image(
                        avatarUrl, true, true,
                        128, Constant.defPicId);
            }
            web_title.setVisibility(View.VISIBLE);
            web_title.setText(noticeDetail.getTitle());
            if (StringUtil.notEmpty(noticeDetail.getContent())) {
                comment.setVisibility(View.GONE);
                // The previous WebView is removed and destroyed before a new one is added, so
                // repeated fetches keep exactly one content view in web_layout.
                if (contentWebView != null) {
                    web_layout.removeView(contentWebView);
                    contentWebView.destroy();
                }
                final WebView webView = new WebView(SchoolBullentinDetailActivity.this);
                contentWebView = webView;
                // The HTML body is loaded with a null base URL as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, noticeDetail.getContent(), "text/html", "utf-8", null);
                web_layout.addView(webView);
            }else {
                // The text comment view is hidden on both paths, so the body only ever shows
                // through the WebView.
                comment.setVisibility(View.GONE);
            }
            comment_view.removeAllViews();
            // 时间
            time.setText(noticeDetail.getPublishDate());
            gridView.setVisibility(View.GONE);
            List<NoticeSourceVO> sources = noticeDetail.getSourceFile();
            ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<WorkSFVO>();
            // Only a non-empty attachment list sets up the voice list and the image grid;
            // otherwise the grid stays hidden.
            if (sources != null && sources.size() > 0) {
                ArrayList<String> images = new ArrayList<String>();
                ArrayList<String> images100 = new ArrayList<String>();
                for (NoticeSourceVO sourceVO : sources) {
                    // Entries whose type is "17" become WorkSFVO items for the voice list; every
                    // other entry adds its full URL to images and its 100-size thumbnail to
                    // images100 at the same index.
                    if (sourceVO.getType().equals("17")) {
                        WorkSFVO workSFVO = new WorkSFVO();
                        workSFVO.setContentLength(sourceVO.getContentLength());
                        workSFVO.setSourceType(String.valueOf(sourceVO.getType()));
                        workSFVO.setURL(sourceVO.getURL());
                        workSFVO.setSF_FileName(sourceVO.getSF_FileName());
                        workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
                        workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
                        voiceHomeworkList.add(workSFVO);
                    } else {
                        images.add(sourceVO.getURL());
                        images100.add(sourceVO.getThumb_Url_100());
                    }
                }
                homeworkVoiceAdapter = new VoiceAdapter(voiceHomeworkList,SchoolBullentinDetailActivity.this, mediaPlayer, 0, imageViews, isPlayMap);
                homework_voice_list.setAdapter(homeworkVoiceAdapter);
                gridView.setVisibility(View.VISIBLE);
                ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
                int w;
                // Two or four attachments use two columns at two thirds of the width. Example: a
                // width of 1080 with dip2px giving 90 for 30 and 15 for 5 yields (990 / 3) * 2 +
                // 15 = 675 pixels. Any other count uses three columns at the width minus
                // dip2px(20).
                if (sources.size() == 4 || sources.size() == 2) {
                    gridView.setNumColumns(2);
                    w = (((int) width - basedOnChildren.dip2px(this, 30)) / 3) * 2 + basedOnChildren.dip2px(this, 5);
                } else {
                    gridView.setNumColumns(3);
                    w = (int) width - basedOnChildren.dip2px(this, 20);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
                gridView.setLayoutParams(params);
                gridView.setAdapter(new ZoneItemGridAdapter(images100, images, SchoolBullentinDetailActivity.this, aq, images100, images));
            }
        }
	}
	/**
	 * Sends the publish-state request for the given notice ID with a progress dialog. On success
	 * it shows a toast without reading the reply body; on failure it only closes the dialog.
	 */
	public void apiAddExpose(String CF_ID){
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "APi_V2/SchoolAnnounce/Up_IKHS_Qxgg?ID=" + CF_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                try {
                    LogUtil.showTost("修改发布状态成功");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

		});
	}
	/**
	 * Sends the delete request and closes this screen once any success reply arrives, without
	 * reading the reply body.
	 */
	public void apiDelClassMessage(String MainID){
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "APi_V2/SchoolAnnounce/Del_IKHS_Qxgg?ID="
                +MainID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					finish();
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
	 * Dismisses any dialog still open so its window is not leaked past the activity, and releases
	 * the MediaPlayer shared with VoiceAdapter.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_work_unview:
			Intent intent = new Intent(this, ReadFeedbackActivity.class);
			intent.putExtra("MainID", noticevo.getCF_ID());
			// ReadFeedbackActivity gets the notice ID plus a flag: false for the unread list and
			// true for the read list.
			intent.putExtra("read", false);
			startActivity(intent);
			break;
		case R.id.home_work_view:
			Intent home_work_view_intent = new Intent(this, ReadFeedbackActivity.class);
			home_work_view_intent.putExtra("MainID", noticevo.getCF_ID());
			home_work_view_intent.putExtra("read", true);
			startActivity(home_work_view_intent);
			break;
			case R.id.zone_list_item_comment_img:
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				break;
			// Toggles between the face panel and the keyboard, and swaps the button icon to show
			// which one a tap will bring up next.
			case R.id.zone_input_face:
				// 隐藏表情选择框
				if (mIsFaceShow) {
					mFaceRoot.setVisibility(View.GONE);
					mEditText.requestFocus();
					inputmanger.showSoftInput(mEditText, 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mIsFaceShow = false;
				} else {
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
					mFaceRoot.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
					// The keyboard is hidden only when the input method reports that it is active.
					if (inputmanger.isActive()) {
						inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					}
				}

				break;
			case R.id.zone_input_send:
				String content = mEditText.getText().toString().trim();
				// Empty or all-whitespace input is ignored and the input panel stays open.
				if ("".equals(content)) {

				} else {
					mEditText.setText("");
					inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mBottomView.setVisibility(View.GONE);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
					//发送评论
					apiAddNoticeComment(content);
				}
				break;
		}
	}
	/**
	 * URL-encodes the comment as UTF-8 and sends it for the current notice; on success the notice
	 * is fetched again. If encoding fails, the empty string is sent as the comment.
	 */
	public void apiAddNoticeComment(String Comment){
        MyApplication.getInstance().addHearder();
        String Comment1 = "";
        try {
            Comment1 = URLEncoder.encode(Comment, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constant.BASE_URL+"/Api/ClassNotice/ApiAddNoticeComment?MainID="+noticevo.getCF_ID()+"&Comment="+Comment1;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);

            }
            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                apiGetSchoolMessage(noticevo.getCF_ID());
            }
        });
    }
	/**
	 * Fetches the notice by ID. When HasError is true it shows Message and ErrorCode; otherwise it
	 * parses the first element of Data into noticeDetail and posts message 0 to handler. An empty
	 * Data array or bad JSON throws, is caught, and leaves noticeDetail as it was.
	 */
	public void apiGetSchoolMessage(String MainID) {
		MyApplication.getInstance().addHearder();
        String url = Constant.BASE_URL + "APi_V2/SchoolAnnounce/Get_IKHS_SQxggInfo?ID="+MainID;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable t, String strMsg) {
                CommonUtils.cancelProgressDialog();
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    com.google.gson.Gson gson = new Gson();
                    // getBoolean throws when HasError is missing, which sends the reply to the
                    // catch block below.
                    if (jsonObject.getBoolean("HasError")) {
                        String Message = jsonObject.getString("Message");
                        String ErrorCode = jsonObject.getString("ErrorCode");
                        LogUtil.showToast(SchoolBullentinDetailActivity.this, Message, ErrorCode);
                    } else {
                        JSONArray mainjobject = jsonObject.getJSONArray("Data");
                        JSONObject jobj =mainjobject.getJSONObject(0);
                        noticeDetail = gson.fromJson(jobj.toString(), SchoolNoticeVO.class);
                        handler.sendEmptyMessage(0);//成功
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//判断音频是否还再播放，如果播放就停止播放
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.scroll_view:
				// A touch on the content collapses the keyboard, face panel and input bar, and
				// clears any draft comment.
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
			default:
				break;
		}
		return false;
	}

	/**
	 * Orders comments by add time in ascending order, using the compareTo of whatever getAddTime
	 * returns.
	 */
	class CommentComparator implements Comparator<CommentVO> {
		@Override
		public int compare(CommentVO lhs, CommentVO rhs) {
			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}
	}
}
