/*
 * Shows one homework's course name, text, attachment images and voice clips, and lets a parent
 * reply with text, emoji, up to eight recorded voice clips and picked images or files, sent
 * together as one multipart POST. On submit, onClick checks the input and counts uploadImages. It
 * then queues each path to handlerpost1 on handlerThread1, where CompressImageRunnale shrinks
 * jpg/png files and swaps the new path into uploadImages. Each finished item sends COMPRESS_RESULT
 * to the main-thread handler, which builds the params and file parts once all counted items have
 * reported, then starts the upload AsyncTask. selectImagesList and uploadImages are static lists
 * cleared in onCreate, and a successful reply broadcasts a refresh action and finishes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceGridViewAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.FujianUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StreamTool;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HomeworkParentFeedBackActivity extends UMBaseActivity implements OnClickListener{
	
	/**
	 * Message code the main handler counts. Each queued image sends it once, and the submit path
	 * sends it once directly when no image is queued.
	 */
	public static final int COMPRESS_RESULT = 5;
	/**
	 * Only written as text into the part headers; the bodies themselves are produced with
	 * getBytes() and StreamTool.copy.
	 */
	private static final String CHARSET = "utf-8";
	/**
	 * Milliseconds, used for both the connect and the read timeout of the upload (30 s each).
	 */
	private static final int TIME_OUT = 30000;
	/**
	 * Static, so it outlives this instance. onCreate clears it, the picture grid adapter shows it,
	 * and after the picker returns its contents are copied into uploadImages.
	 */
	public static ArrayList<String> selectImagesList=new ArrayList<String>();
	// 缩略图的删除按钮（ZonePublishPicGridViewAdapter）改写的是 ZonePublishActivity 的 uploadImages
	public static ArrayList<String> uploadImages = ZonePublishActivity.uploadImages;
	private EditText editText;
	private TextView course_name;
	private MyTextView home_work_title;
	private GridView course_item_list;
	private LinearLayout homework_SF;
	private TextView tv_showSF;
	/**
	 * Created on the first submit that has images, bound to handlerThread1's looper, and reused on
	 * later submits.
	 */
	public MyHandler handlerpost1;
	
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	private View avatar_dialog;
	/**
	 * Last file resolved from the system content chooser.
	 */
	private File file;
	/**
	 * Request code for PicBucketActivity, and also the mode flag that initDialog checks.
	 */
	private final int CHOOSE_FILE = 1;
	
	/**
	 * Request code for the system "get content" chooser; its result is added to both image lists.
	 */
	private static final int SELECT_FILE_SD=2;
	
	/**
	 * The one dialog currently on screen, shared by the file chooser and the voice recorder. Each
	 * show method replaces it, and the click and dismiss listeners act on whichever dialog it
	 * holds then.
	 */
	private Dialog builder = null;
	private MyGridView gridView;
	private ImageView add_image;
	/**
	 * Screen width in pixels, set in onCreate and used by initData to size the attachment grid.
	 */
	float width;
	private boolean isOriginal = false;
	AQuery aq;	
	private MyListView voice_list;
	private VoiceAdapter voiceAdapter;
	
	private TextView voice_text;
	private Button done_btn;
	/**
	 * Seconds recorded so far. It is reset to 0 when recording starts, bumped once a second by
	 * runnable, and at 120 triggers the done button.
	 */
	private int time ;
	private ImageView add_voice;
	private VoiceRecording voiceRecording;
	private MyGridView voiceGridView;
	VoiceGridViewAdapter voiceGridViewAdapter;
	/**
	 * Recorded clips in recording order. add_voice stops new recordings at 8, and each clip
	 * becomes one upload part in buildFiles.
	 */
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
	/**
	 * One player shared by both voice adapters; it is stopped when focus is lost and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	
	// 表情
	private ImageButton mFaceSwitchBtn;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;// 当前页
	private boolean mIsFaceShow = false;// 是否显示表情图
	private boolean mIsInputShow = false;// 是否显示软键盘
	/**
	 * Keys copied from the face map. Index i matches the i-th entry of values().toArray() on the
	 * same map, so a code and its drawable pair up by position.
	 */
	List<String> mFaceMapKeys;
	private LinearLayout faceRL;
	private FaceViewPage faceViewPage;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private InputMethodManager mInputMethodManager;
	//是否已选择图片
	private boolean mIsHasMedios = false;
	
	private String SID; 
	private String WorkID; 
	
	/**
	 * uploadCount is the number of image paths at submit time; uploadedCount counts the
	 * COMPRESS_RESULT messages that have arrived since.
	 */
	int uploadCount = 0,uploadedCount = 0;
	private HomewokDetailVO homeworkDetail;
	/**
	 * Root layout whose height is compared with the window's to detect the soft keyboard.
	 */
	private RelativeLayout publishRL;
    
    AsyncTask<Void, Void, String> HomeworkFeedBackTask;
    
	/**
	 * Passed as FROM_TYPE to the picker, the image viewer and the picture grid adapter.
	 */
	String fromType = "13";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_parent_feedback);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 width = dm.widthPixels ;
		aq = new AQuery(this);
	    // Empties both static lists so paths left by an earlier screen are not shown or uploaded.
	    // Because uploadImages shares its object with ZonePublishActivity, that list is emptied
	    // too.
	    selectImagesList.clear();
	    uploadImages.clear();
	    Intent i = getIntent();   
		// initData dereferences homeworkDetail right away, so this extra must be present.
		homeworkDetail = (HomewokDetailVO) i.getSerializableExtra("HomeWorkDetail");
		SID = i.getStringExtra("SID");
		WorkID = i.getStringExtra("WorkID");
		// Order matters: initView looks up the views and creates mediaPlayer and
		// mInputMethodManager, which initFaceView, gridviewInit and the line below all use.
		initView();
		initFaceView();
		gridviewInit();
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	private void initView() {
		add_image = (ImageView)getView(R.id.add_image);
		add_image.setOnClickListener(this);
		// tv_right acts as the submit button; its click goes to the tv_right case of onClick.
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.zone_publish_edit);
        course_name = (TextView) findViewById(R.id.home_work_course_name);
        home_work_title = (MyTextView) findViewById(R.id.home_work_title);
        course_item_list = (GridView) findViewById(R.id.course_item_list);
        voice_list = (MyListView) findViewById(R.id.voice_list);
        homework_SF = (LinearLayout) findViewById(R.id.homework_SF);
        tv_showSF = (TextView) findViewById(R.id.tv_showSF);
        tv_showSF.setOnClickListener(this);
		gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
		
		voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
		voiceRecording = new VoiceRecording();
		
		// Created before initData runs, because VoiceAdapter receives this instance.
		mediaPlayer = new MediaPlayer();
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		
		add_voice = (ImageView) getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		
		//切换表情
		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
	    mFaceSwitchBtn.setOnClickListener(this);
		
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		faceRL = (LinearLayout) findViewById(R.id.faceRL);
		publishRL = (RelativeLayout) findViewById(R.id.publishRL);
		// Treats a gap of more than 100 px between the root view height and publishRL's height as
		// an open keyboard. Example: root 1920, publishRL 1100, gap 820, so the face bar is shown.
		// This listener only ever shows faceRL; hiding happens in the back button and the grid
		// item listeners.
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// 判定输入法是否已显示, 当前页面根布局高度和没有显示输入法候的高度差值, 阈值为100
				if (publishRL.getRootView().getHeight()
						- publishRL.getHeight() > 100) {
					// 显示
					faceRL.setVisibility(View.VISIBLE);
				} else if (mIsFaceShow){
					faceRL.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		// Hides the face bar and clears both flags before leaving, the same reset the grid item
		// listeners do.
		layout_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				HomeworkParentFeedBackActivity.this.onBackPressed();
			}
		});
		// Called last, after voice_list, course_item_list and mediaPlayer have been assigned.
		initData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any clip still playing through the shared player, so playback does not outlast the
		// screen.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the player makes onWindowFocusChanged skip it if focus changes after release.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// quit works whether or not a submit ever started the thread.
		handlerThread1.quit();
	}
	
	private void initData() {
		course_name.setText(homeworkDetail.getCourse_Name());
		home_work_title.setSpanText(homeworkDetail.getSRC());
		ArrayList<String> images = new ArrayList<String>();
	    final ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
	    ArrayList<String> images100 = new ArrayList<String>();
		// Entries whose source type is "17" go to the voice list adapter. Every other entry adds
		// its full URL and its 100 px thumbnail URL to the image lists at the same index.
		for (WorkSFVO  workSFVO: homeworkDetail.getWorkSF()) {
			if ("17".equals(workSFVO.getSourceType())) {
				voiceList.add(workSFVO);
			}else {
				images.add(workSFVO.getURL());
				images100.add(workSFVO.getThumb_Url_100());
			}
		}
		voiceAdapter = new VoiceAdapter(voiceList, this, mediaPlayer, 0, imageViews, isPlayMap);
		voice_list.setAdapter(voiceAdapter);
		
		// Each grid cell is a quarter of the screen width. Example: width 1080 gives 270 px cells,
		// so 4 images use 2 columns and w = 540 + 3dp, while any other count uses 3 columns and w
		// = 810 + 2×3dp.
		if(images.size()==0){
			course_item_list.setVisibility(View.GONE);
		}else{
			course_item_list.setVisibility(View.VISIBLE);
			int w = 0;
			ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(this);
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				w = (int) (width / 4) * 2 + viewHeightBasedOnChildren.dip2px(this, 3);
			} else {
				course_item_list.setNumColumns(3);
				w = (int) (width / 4) * 3 + viewHeightBasedOnChildren.dip2px(this, 3) * 2;
			}
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParams.setMargins(0, viewHeightBasedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(imageParams);
			 
			course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images));
		}
	}

	private TextView tv_right;
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			String SubmitConent = editText.getText().toString();
			// Rejects only when all three are empty; text alone, one image or one clip is enough.
			if(StringUtil.empty(SubmitConent)&&uploadImages.size()==0 && voiceVos.size() == 0){
				LogUtil.showTost("描述一下吧");
				return;
			}
			// Counts UTF-16 chars, so the limit is 500 chars of the raw text, including emoji
			// codes.
			if(SubmitConent.length()>500){
				LogUtil.showTost("描述不能超过500字");
				return;
			}
			// Snapshot of how many COMPRESS_RESULT messages the handler must see before it
			// submits; uploadedCount restarts at 0 for this submit.
			uploadCount = uploadImages.size();
			uploadedCount = 0;
			CommonUtils.showProgressDialog(this, "");
			if (uploadCount == 0) {
				// With no images nothing will be compressed, so one message is sent directly. The
				// handler sees uploadCount 0 and submits at once.
				handler.sendEmptyMessage(COMPRESS_RESULT);
			}else {
                // A thread can be started only once, so it is started on the first submit and
                // reused after that.
                if (!handlerThread1.isAlive()) {
                    handlerThread1.start();
                }
                if (handlerpost1 == null) {
                    handlerpost1 = new MyHandler(handlerThread1.getLooper());
                }
				for (int i = 0; i < uploadImages.size(); i++) {
					// One what=1 message per path. MyHandler then posts a CompressImageRunnale on
					// the same looper, so images are compressed one at a time in list order.
					handlerpost1.obtainMessage(1, uploadImages.get(i)).sendToTarget();
				}
			}
			break;
		case R.id.tv_showSF:
			// Toggles the attachment detail section and swaps the link label between its show and
			// hide texts.
			if (homework_SF.isShown()) {
				homework_SF.setVisibility(View.GONE);
				tv_showSF.setText("查看详情");
			}else {
				homework_SF.setVisibility(View.VISIBLE);
				tv_showSF.setText("隐藏详情");
			}
			break;
		case R.id.add_image:
		     startActivityForResult(new Intent(this,PicBucketActivity.class).putExtra("FROM_TYPE",fromType), CHOOSE_FILE);
			break;
		case R.id.add_voice:
			// Caps the reply at 8 clips; the recorder dialog opens only below that.
			if (voiceVos.size() >= 8) {
				LogUtil.showTost("最多发送8条语音！");
			}else {
				voiceDialog();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//不在前台，停止
		if(!hasFocus){
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				voiceGridViewAdapter.notifyDataSetChanged(); 
				voiceAdapter.notifyDataSetChanged();
			}
			if (isRecoed) {
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				 builder.dismiss();
				//忽略还没录制完成的语音
				 voiceRecording.stop(true,true);
			}
		}
	}

	/**
	 * True from the ready click until done, dismiss or focus loss. Each cancel path checks it and
	 * clears it first.
	 */
	private boolean isRecoed = false;
	/**
	 * Set when recording starts. The mp3 name is what VoiceVo stores and what gets uploaded.
	 */
	String voiceFileNameRaw ;
	String voiceFileNameMp3 ;
	/**
	 * Used only for posting and removing runnable on the main thread; its handleMessage adds
	 * nothing.
	 */
	private Handler timeHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 
		}
	};
	/**
	 * Ticks once a second. Trace: each tick below 120 adds 1 and reposts, so the tick that finds
	 * 120 already set, about 121 s after start, presses done and the clip is saved as 120 s.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if (time >= 120) {
				done_btn.performClick();	
			}else {
				time ++;
				voice_text.setText(time + "s");
				timeHandle.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * 录制语音的dialog
	 */
	private void voiceDialog() {
		// done_btn and voice_text are fields because runnable updates the label and may press
		// done.
		View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
		final ImageButton ready_btn ;
		done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
		ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
		voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);  
		  
		ready_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the flag before anything else, so a dismiss or focus loss from here on
				// discards the clip.
				isRecoed = true;
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);
				
				//录制声音
				long startVoiceT = System.currentTimeMillis();
				// Both names share this millisecond stamp, so the raw and mp3 files of one
				// recording pair up.
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
		        File voiceFile = getExternalFilesDir(null);
		        String path = voiceFile.getAbsolutePath();
		        Log.i("mag", "path : " + path);
		   	    voiceFileNameRaw = path + "." + str + ".raw";
		        voiceFileNameMp3 = path + "." + str + ".mp3";
		        voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3,true);
		        
		        //开始计时
				time  = 0;
				// The first tick comes after one second, so a clip ended before it keeps time 0
				// and is rejected.
				timeHandle.postDelayed(runnable, 1000);
			}
		});
		done_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onPreExecute clears isRecoed before dismissing the dialog, so the dismiss
				// listener does not discard the clip being saved; then the stop call runs off the
				// main thread.
				AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(HomeworkParentFeedBackActivity.this, "");
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// time 0 means done was pressed before the first tick; the clip is not
						// added.
						if (time <= 0) {
							LogUtil.showTost("录音时间太短，请重新录制！");
						}else {
							VoiceVo voiceVo = new VoiceVo();
							voiceVo.setTime(time+ "");
							voiceVo.setFilePath(voiceFileNameMp3);
							voiceVos.add(voiceVo);
							
							ViewGroup.LayoutParams param = voiceGridView.getLayoutParams();
							float width = getResources().getDimension(R.dimen.dp_64);
							//更新GrideView的宽度
							int size = voiceVos.size();
							// Grows the horizontal strip by one slot per clip. Example: if dp_64
							// is 128 px, each slot is 158 px, so 3 clips give 474 px with 143 px
							// columns.
							param.width = (int) (width+30)  * size;
							voiceGridView.setLayoutParams(param);
							//单个item的宽度
							voiceGridView.setColumnWidth((int) (width+15));
							voiceGridView.setStretchMode(GridView.NO_STRETCH);
							// The adapter comes from gridviewInit and wraps voiceVos; setting it
							// again makes the grid rebind at the new width.
							voiceGridView.setAdapter(voiceGridViewAdapter);
							voiceGridViewAdapter.notifyDataSetChanged();
						}
						CommonUtils.cancelProgressDialog();
					}
					@Override
					protected String doInBackground(String... params) {
						voiceRecording.stop(false,true);
						return null;
					}
				};
				asyncTask.execute(null,null,null);
			}
		});
			
		showVoiceDialog(voice_dialog);
	}
	
	/**
	 * 选择照片或文件的dialog
	 */
	public void showDialog(View view) {
		// The dialog is kept in the builder field so listeners elsewhere can dismiss or cancel
		// it. Each call replaces the previous dialog.
		builder = new Dialog(this, R.style.Dialog);
		// Must come before setContentView below, since window features cannot be requested once
		// content is set.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();  
        win.setGravity(Gravity.BOTTOM);  
        win.setBackgroundDrawableResource(android.R.color.transparent);  
        WindowManager.LayoutParams wlp = win.getAttributes();  
        wlp.alpha = 1.0f;  
        win.setAttributes(wlp);
        
		builder.getWindow().setAttributes(wlp);
		// Tapping outside closes this chooser. A dismiss while a recording flag is still set
		// discards that recording.
		builder.setCanceledOnTouchOutside(true);
		 
		builder.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					 builder.dismiss();
					//忽略还没录制完成的语音
					 voiceRecording.stop(true,true);	
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Content takes the full screen width; the window gravity keeps it at the bottom.
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT)); 
		if (builder != null) {
			builder.show();
		}
	}
	
	/**
	 * 录制语音的dialog
	 */
	public void showVoiceDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();  
        win.setGravity(Gravity.BOTTOM);  
        win.setBackgroundDrawableResource(android.R.color.transparent);  
        WindowManager.LayoutParams wlp = win.getAttributes();  
        wlp.alpha = 1.0f;  
        win.setAttributes(wlp);
        
		builder.getWindow().setAttributes(wlp);
		// Unlike showDialog, tapping outside does not close the recorder. The back key still
		// dismisses it, and the listener then discards any unfinished clip.
		builder.setCanceledOnTouchOutside(false);
		
		builder.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					 builder.dismiss();
					//忽略还没录制完成的语音
					 voiceRecording.stop(true,true);	
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT)); 
		if (builder != null) {
			builder.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// A file from the system chooser is added to both lists so they stay in step. The
			// CHOOSE_FILE rebuild below copies selectImagesList back over uploadImages.
			if(requestCode==SELECT_FILE_SD){			
				Uri uri = data.getData();
				file = FileUtils.getFile(uri);
				FujianUtil.parse(file.getPath());	
				FujianUtil.getFileName(file.getPath());	
				String filepath = file.getPath();	
				uploadImages.add(filepath);
				selectImagesList.add(filepath);
				gridviewInit();
			}
		}
		// Runs for any CHOOSE_FILE return, even with null data or a cancelled result, so
		// uploadImages always ends up equal to selectImagesList.
		switch (requestCode) {
		case CHOOSE_FILE:
			if (!selectImagesList.isEmpty()) {
				mIsHasMedios = true;
			}else {
				mIsHasMedios = false;
			}
			uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			gridviewInit();
			break;
		default:
			break;
		}
		// The base class is called last, after both lists and the grid are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 更新界面
	 */
	private void gridviewInit() {
		// Rebuilt on each call; the done handler in voiceDialog later sets this instance on the
		// voice grid.
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
		
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		adapter.setIsdel(false);
		// Resets the adapter's position so a delete starts from a valid index.
		adapter.setSelectedPosition(0);//修改因删除图片时位置错误
		int size;
		// Leaves one extra cell for the add button while there are fewer than 9 pictures. Example:
		// 3 pictures give 4 cells of (dp_64 + 15) px each; 9 pictures give 9 cells and no add
		// cell.
		if(selectImagesList.size()<9){
			size = selectImagesList.size() + 1;
		}else {
			size = selectImagesList.size();
		}
		for(int i=0;i<selectImagesList.size();i++){
			System.out.println(selectImagesList.get(i));
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		float width = getResources().getDimension(R.dimen.dp_64);
		params.width = (int) (width+15)  * (size);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (width+15));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		
		/**
		 * gridView 点击事件
		 */
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The cell just past the last picture is the add cell and opens the photo or file
				// chooser; any other cell opens the full-screen viewer at that index.
				if (position == selectImagesList.size()) {
					initDialog(CHOOSE_FILE);
				} else {
					startActivity(new Intent(HomeworkParentFeedBackActivity.this,ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs", selectImagesList).putExtra("postion", position).putExtra("FROM_TYPE", fromType));
					overridePendingTransition(0, 0);
					
				}
			}
		});
		
		/**
		 * gridview 长按事件
		 */
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
					View view, final int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// A long press switches the adapter into delete mode and redraws it; the adapter's
				// own delete then edits the shared list.
				adapter.setIsdel(true);//调用修改adapter中值得方法
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	 /**
	 * 选择照片或文件的dialog
	 * @param i 
	 */
	public void initDialog(final int i) {
		// For CHOOSE_FILE the tip row opens PicBucketActivity and the confirm row opens the system
		// chooser. Every row closes the dialog through builder, which showDialog assigns before
		// any click can happen.
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if (i == CHOOSE_FILE) {
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (i == CHOOSE_FILE) {
				     startActivityForResult(new Intent(HomeworkParentFeedBackActivity.this,PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
				}				
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(i == CHOOSE_FILE){
					Intent intentSelectFile = Intent.createChooser(  
	                          FileUtils.createGetContentIntent(), "请选择需要上传的文件");  
		                   startActivityForResult(intentSelectFile, SELECT_FILE_SD);
			    	}	
				builder.cancel();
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
	/**
	 * 初识化表情
	 */
	private void initFaceView() {
		// The order of this key copy sets the global index used by every face cell.
		mFaceMapKeys = new ArrayList<String>(MyApplication.getInstance().getmFaceMap().keySet());
		List<View> lv = new ArrayList<View>();

		// 共6页表情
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

		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Tracked so a cell's position can be turned into a global face index.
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
	 * 表情页的gridview
	 * @param i
	 * @return
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Each page is a 7-column grid whose adapter is given the page index.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Drops ACTION_MOVE so the grid itself never scrolls.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 最后一页
				if (mCurrentPage == 5) {
					// 删除键的位置
					if (position == MyApplication.getInstance().FACE_NUM % 20) {
						// If the char before the cursor is ']' and a '[' exists before it, the
						// whole code is removed; otherwise one char goes. Example: "hi[ab]" with
						// cursor 6 finds '[' at 2 and deletes 2..6, leaving "hi".
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							int start = text.lastIndexOf("[", selection - 1);
							if ("]".equals(text2) && start != -1) {
								int end = selection;
								editText.getText().delete(start, end);
								return;
							}
							editText.getText().delete(selection - 1, selection);
						}
					} else {
						float textsize = editText.getTextSize();
						// Turns the page cell into a global index: page p, cell c maps to p×NUM +
						// c. The same index picks the drawable from values() and the code from
						// mFaceMapKeys.
						position = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(),
								(Integer) MyApplication.getInstance().getmFaceMap()
										.values()
										.toArray()[position]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// Scales the face to a square 10 px larger than the text size.
							// Example: text size 42 and a 64×64 bitmap give 52 px, a scale of
							// 0.8125 on both axes.
							int newHeight = (int) (textsize) + 10;
							int newWidth = (int) (textsize) + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 生成新的图片
							Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(
									HomeworkParentFeedBackActivity.this, newBitMap);
							String emojiStr = mFaceMapKeys.get(position);
							SpannableString str = new SpannableString(emojiStr);
							// The span covers the code from '[' through ']', so the text keeps the
							// code while showing the image. It is appended at the end of the text,
							// whatever the cursor position.
							str.setSpan(imageSpan, emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(str);
						} else {
							// Without a bitmap the plain code is inserted at the cursor, and the
							// cursor moves past it.
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index,
									mFaceMapKeys.get(position));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index
									+ mFaceMapKeys.get(position).length());
						}
					}
				} else {
					// 不是最后一页，判断是否点击删除键
					if (position == MyApplication.getInstance().NUM) {
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							int start = text.lastIndexOf("[", selection - 1);
							if ("]".equals(text2) && start != -1) {
								int end = selection;
								editText.getText().delete(start, end);
								return;
							}
							editText.getText().delete(selection - 1, selection);
						}

					} else {
						// Same insert steps as the last-page branch, using the same global index.
						float textsize = editText.getTextSize();
						position = mCurrentPage * MyApplication.getInstance().NUM + position;
						final Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(),
								(Integer) MyApplication.getInstance().getmFaceMap()
										.values()
										.toArray()[position]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int) (textsize) + 10;
							int newWidth = (int) (textsize) + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 生成新的图片
							Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(
									HomeworkParentFeedBackActivity.this, newBitMap);
							String emojiStr = mFaceMapKeys.get(position);
							SpannableString str = new SpannableString(emojiStr);
							str.setSpan(imageSpan, emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(str);
						} else {
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index,
									mFaceMapKeys.get(position));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index
									+ mFaceMapKeys.get(position).length());
						}
					}
				}
			}
		});
		return gv;
	}

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	private LinkedHashMap<String, File> buildFiles(){
		// Insertion order is kept, so image parts are sent before voice parts. A duplicate image
		// path collapses into one entry.
		LinkedHashMap<String,File> files=new LinkedHashMap<String,File>();
		for (String filepath : uploadImages) {
			  
			  files.put(filepath, new File(filepath));  
		}   		
		if (voiceVos.size() > 0) {
			for(VoiceVo voiceVo : voiceVos){
				// The key carries the clip length after a '|', which HomeworkFeedbackThread reads
				// back when naming the mp3 part.
				files.put(voiceVo.getFilePath() + "|" + voiceVo.getTime() , new File(voiceVo.getFilePath()));
			}
		}
		return files;
	}
	private HashMap<String,Object> buildHomeWorkParams(String SC,String Work_ID,String SID){
		Map<String,Object> params=new HashMap<String,Object>();
		
		// Null or empty values are left out of the form rather than sent as empty fields.
		if (SC != null && !"".equals(SC)) {
			params.put("SubmitConent", SC);			
		}
		
		if (Work_ID != null && !"".equals(Work_ID)) {
			params.put("Work_ID", Work_ID);			
		}
		if (SID != null && !"".equals(SID)) {
			params.put("SID", SID);			
		}		
		return (HashMap<String, Object>) params;
	}
	
	 private void HomeworkFeedback(final Map<String, Object> params,final Map<String, File>files) {
		 HomeworkFeedBackTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... voids) {
				// The network call runs off the main thread; on failure it returns "".
				return HomeworkFeedbackThread(params, files);
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress dialog closes before parsing, so it also closes when parsing fails.
				CommonUtils.cancelProgressDialog();
				try {
					// An empty or non-JSON result makes the JSONObject constructor throw; the
					// exception is only printed and the screen stays open.
					JSONObject jsonObject = new JSONObject(result);
					// HasError true shows the server Message; false hands success to the main
					// handler's case 3.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		HomeworkFeedBackTask.execute(null, null, null);
		 
	}
	 public String HomeworkFeedbackThread(final Map<String,Object> params,final Map<String,File>files) {
	        String result="";
	        // A fresh random boundary per request, so it is unlikely to appear inside a part.
	        String BOUNDARY = UUID.randomUUID().toString();
	        String PREFIX = "--" , LINEND = "\r\n";
	        String MULTIPART_FROM_DATA = "multipart/form-data";

	        String url=Constant.BASE_URL+"Api_V2/AppCloudWork/ApiAddSubmitWork";
	        HttpURLConnection conn = null;
	        DataOutputStream outStream = null;
	        try {
	            URL uri=new URL(url);
	            conn=(HttpURLConnection) uri.openConnection();
	            conn.setConnectTimeout(TIME_OUT);
	            conn.setReadTimeout(TIME_OUT);
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("connection", "keep-alive");
	            conn.setRequestProperty("Charsert", "UTF-8");
	            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

	            // Every request carries these sg* headers with the user token, phone, device, app
	            // version, OS release and device id.
	            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken() );
	            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
	            conn.addRequestProperty("sgDeviceType", "3");
	            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
	            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
	            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
	            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
	            conn.addRequestProperty("sgDesc", "");

	            /**
	             * 拼接普通参数
	             */
	            StringBuilder sb=new StringBuilder();
	            // One text part per parameter, each opened by "--" plus the boundary and ended by
	            // CRLF.
	            for (Map.Entry<String, Object> entry : params.entrySet()) {
	                sb.append(PREFIX);
	                sb.append(BOUNDARY);
	                sb.append(LINEND);
	                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
	                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
	                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
	                sb.append(LINEND);
	                sb.append(entry.getValue());
	                sb.append(LINEND);
	            }
	            outStream = new DataOutputStream(
	                    conn.getOutputStream());
	            // All text parts are written before any file part.
	            outStream.write(sb.toString().getBytes());

	            // 发送文件数据
	            if(files != null)
	            for (Map.Entry<String, File> file : files.entrySet()) {
	                StringBuilder sbFile = new StringBuilder();
	                sbFile.append(PREFIX);
	                sbFile.append(BOUNDARY);
	                sbFile.append(LINEND);
	                // name是post中传参的键 filename是文件的名称
	                String filename = file.getValue().getName();
	                // For an mp3 the clip length is appended after an "x". Example: key
	                // "/d/rec.mp3|7" and name "rec.mp3" give filename "rec.mp3x7". A picked .mp3
	                // file has no '|' in its key, so indexOf gives -1 and the whole key is used as
	                // the suffix.
	                if(filename.endsWith(".mp3")){
	                	String time = file.getKey().substring(file.getKey().indexOf("|") +1, file.getKey().length());
	                	sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
	                            + filename + "x" + time +"\";filetype=\"" + "mp3" +  "\"" + LINEND);
	                }else{
	                	sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
	                            + filename + "\"" + LINEND);
	                }
	                sbFile.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINEND);

	                sbFile.append(LINEND);
	                outStream.write(sbFile.toString().getBytes());
	                // The file bytes go straight into the request body after the part header.
	                StreamTool.copy(file.getValue(), outStream);
	                outStream.write(LINEND.getBytes());
	            }
	            //请求结束标志
	            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
	            outStream.write(end_data);
	            outStream.flush();
	            // Reading the status makes the request complete. For error statuses getInputStream
	            // throws IOException, so result stays "".
	            conn.getResponseCode();
	            result= StreamTool.convertStreamToString(conn.getInputStream());
	            outStream.close();
	            conn.disconnect();
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Runs on every path; closing an already closed stream again is expected.
	            StreamTool.closeQuietly(outStream);
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }
	        return result;
	    }
	 
		/**
		 * Compresses one image on handlerThread1, then reports to handler with COMPRESS_RESULT.
		 */
		class CompressImageRunnale implements Runnable {
			/**
			 * The original path, used to find and replace its entry in uploadImages.
			 */
			String filePath;
			public CompressImageRunnale(String path) {
				filePath = path;
			}

			@Override
			public void run() {
				try {
					String type = FujianUtil.getFileType(filePath);					
					// Only .jpg and .png files are compressed; any other file reports straight
					// away with no path.
					if(".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)){
						String path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
							// Only uploadImages gets the compressed path; selectImagesList keeps
							// the original for the grid.
							int index = uploadImages.indexOf(filePath);
							if(index != -1){
								uploadImages.set(index, path);
							}
							
				        	Message message = new Message();
			        		Bundle data = new Bundle();
			        		data.putString("filePath", path);
			        		message.setData(data);
			        		message.what = COMPRESS_RESULT;			        	
			        		handler.sendMessage(message);		        		
					}else{				
						Message messageFile = new Message();
						messageFile.what = COMPRESS_RESULT;
						handler.sendMessage(messageFile);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Even a failure sends COMPRESS_RESULT, so the counter can still reach
					// uploadCount and the submit goes ahead.
					handler.sendEmptyMessage(COMPRESS_RESULT);
				}
			}
		}
		
		/**
		 * Created with the activity, started by the first submit that has images, and quit in
		 * onDestroy.
		 */
		public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
		
		class MyHandler extends Handler {
			/*
			 * 将该线程的Looper绑定到MyHandler
			 */
			public MyHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String filePath = (String) msg.obj;
					// Posting to the same handler queues the work behind messages already queued,
					// so compressions run in order, one at a time, on handlerThread1.
					handlerpost1.post(new CompressImageRunnale(
							filePath));
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Built with the no-argument constructor while the activity is constructed, so it runs on
		 * the main thread's looper.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					CommonUtils.cancelProgressDialog();					
					Intent intent = new Intent();
					// Tells other screens to reload the homework detail before this one closes.
					intent.setAction("CLASS_HOMEWORK_REFRESH_DETAIL");
					sendBroadcast(intent);
					LogUtil.showTost("提交作业成功");
					finish();
					break;
				case COMPRESS_RESULT:
					if (uploadCount == 0) {
						uploadedCount = 0;
					}else {
						uploadedCount++;
					}					
					// Submission starts only when one COMPRESS_RESULT message has arrived for every image
					// counted at click time. With no images uploadCount is 0, the counter stays 0
					// and the first message submits at once. Example: 3 images give counts 1, 2,
					// 3, and the third one starts the upload.
					if (uploadedCount == uploadCount) 
					{
						// Read only now, so the text is current, and uploadImages already holds
						// the compressed paths.
						String SubmitConent = editText.getText().toString();
						Map<String, Object> params = buildHomeWorkParams(SubmitConent, WorkID,SID);
						final Map<String, File>files = buildFiles();
						HomeworkFeedback(params, files);
					}				
					break;
			
				default:
					break;
				}
			}
				
		};
}
