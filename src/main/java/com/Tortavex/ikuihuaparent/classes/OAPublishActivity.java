/*
 * Composes and submits one of three kinds of post, picked by the "TYPE" extra: a blog post, an
 * approval document (new or a reply, chosen by repairType) or a leave request (new, approval or
 * edit, for staff or a parent). onCreate reads the extras, initView shows the matching sections,
 * gridviewInit draws attachment thumbnails, and initData preloads an existing leave when
 * repairType is 3. Submit validates the form, compresses local images one at a time on a
 * HandlerThread and counts COMPRESS_RESULT messages on the main-thread handler. When all have
 * arrived, it builds the fields and files and starts one multipart upload AsyncTask.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.text.Editable;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceGridViewAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ApprovlaPeson;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.DelSFVo;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.LeaveDetailVo;
import com.Tortavex.ikuihuaparent.entry.LeaveTypeVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.PiWenUserVo;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.message.ChooseContactPersonActivity;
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
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.google.gson.Gson;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布页：博文、批文、请假
 */
public class OAPublishActivity extends UMBaseActivity implements OnTouchListener, OnClickListener {

	// 常量
	public static final int COMPRESS_RESULT = 5;
	private final static String CHARSET = "utf-8";
	/**
	 * Thirty seconds in milliseconds, applied as both the connect and the read timeout of each
	 * multipart upload; a timeout surfaces as an IOException that the upload methods catch,
	 * leaving an empty result.
	 */
	private static final int TIME_OUT = 30 * 1000; // 超时
	// 集合（图片选择页 ImageGridAdapter 为本页的 FROM_TYPE 写入 ZonePublishActivity 的列表；
	// 缩略图的删除按钮 ZonePublishPicGridViewAdapter 也改写 ZonePublishActivity 的 uploadImages）
	public static ArrayList<String> selectImagesList = ZonePublishActivity.selectImagesList;
	/**
	 * Both lists are the very objects held by ZonePublishActivity, so clearing or refilling them
	 * here is seen there too. selectImagesList is what the thumbnail grid shows; uploadImages is
	 * what will be sent, and during submit its local image paths are swapped for compressed
	 * copies.
	 */
	public static ArrayList<String> uploadImages = ZonePublishActivity.uploadImages;
	public static List<LeaveTypeVO> selectObjs = new ArrayList<LeaveTypeVO>();

	/**
	 * Holds whichever bottom dialog was shown last, the voice recorder or the photo/file chooser;
	 * showVoiceDialog and showDialog both overwrite it, so dismiss and cancel calls reach the most
	 * recent one.
	 */
	private Dialog builder = null;
	/**
	 * Request code for the system file chooser opened from the chooser dialog's file button;
	 * onActivityResult resolves the returned Uri to a path and adds it to both attachment lists.
	 */
	private static final int SELECT_FILE_SD = 2;
	
	// 控件
	private MyTextView tv_title; // 标题
	private TextView Tipsay_Tv; // 代课人数
	private MyTextView tv_right; // 提交按钮
	private LinearLayout oa_pub_file; // 公文上传文件view
	private LinearLayout Tipsay_RL; // 选择代课人
	/**
	 * SMS switch; its listener sets SMS and Rang to the same "1" or "0", and SMS is sent with host
	 * and undertaker document replies.
	 */
	private ToggleButton push_open_off; // 短信开关
	// 内容/事由
	EditText editText;
	EditText oa_substitute_edit; // 代课情况
	
	/**
	 * Thumbnail grid over selectImagesList; gridviewInit sets its width by hand from the cell
	 * count and builds a new adapter on every change.
	 */
	MyGridView gridView;
	/**
	 * Grid of recorded or preloaded voice clips backed by voiceVos; its width is recomputed
	 * whenever a clip is added or preloaded.
	 */
	MyGridView voiceGridView;
	
	VoiceGridViewAdapter voiceGridViewAdapter;
	
	private ImageView add_image;
	private ImageView add_voice;
	
	private LinearLayout leave_view; // 请假view
	private LinearLayout child_leave_view; // 家长版请假view
	private LinearLayout leave_approve; // 审批view
	private LinearLayout leave_file_ll; // 附件view
	private LinearLayout blog_comment; // 评论view
	ToggleButton leave_approve_switch; // 审核开关
	ToggleButton comment_switch; // 评论开关
	
	TextView leave_time;
	TextView leave_length;
	TextView leave_type;
	TextView leave_child_name;
	TextView leave_child_class;
	
	// 公文
	LinearLayout document_title_view;
	LinearLayout reply_document_ll;
	LinearLayout undertake_reply_document_ll;
	LinearLayout document_main_person_ll;
	LinearLayout document_persons_view;
	EditText document_title_et;
	MyTextView document_undertake_persons_text;
	MyTextView document_undertake_person_title;
	MyTextView document_undertake_persons;
	MyTextView document_main_person;
	ToggleButton reply_document_switch;
	ToggleButton undertake_reply_document_switch;
	private MyTextView undertake_reply_document_title;
	
	// 录音完成按钮
	private Button done_btn;
	private View avatar_dialog;
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	
	/**
	 * Last file picked through the system file chooser.
	 */
	private File file;
	
	
	/**
	 * Mode within the chosen type, from the "repairType" extra with default 0: 1 creates a new
	 * item, 2 approves a leave, 3 edits a leave, 4 and 7 are host replies, 5 an undertaker reply
	 * and 6 a reader reply to a document. It selects the visible views, the validation, the
	 * request fields and the endpoint.
	 */
	private int repairType;
	/**
	 * Paths of the current take; the mp3 path is the one stored in the VoiceVo and uploaded.
	 */
	String voiceFileNameRaw;  //	raw文件路径
	String voiceFileNameMp3;  //	mp3文件路径
	
	/**
	 * One of "BLOG", "DOCUMENT" or "LEAVE" from the "TYPE" extra; it picks the layout, the
	 * validation in onClick and which upload the handler starts once attachments are ready.
	 */
	private String fromType;
	Context mContext;
	// 表情
	private ViewPager		mFaceViewPager;
	private LinearLayout			faceRL;
	private LinearLayout 	mFaceRoot;
	/**
	 * Face-map keys copied in the map's iteration order. An emoji click uses one index into this
	 * list and into the map's values array, so the text code and the bitmap resource line up only
	 * because both come from the same unchanged map.
	 */
	List<String> 			mFaceMapKeys;

	/**
	 * Voice clips to attach: new recordings plus, when editing a leave, the original ones from
	 * contentSF. The add-voice button refuses a ninth entry.
	 */
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();

	
	private final int ONLINE_SUBMIT		=	3;
	/**
	 * Request code for PicBucketActivity and the initDialog mode that labels its buttons photo and
	 * file.
	 */
	private final int	CHOOSE_FILE		=	1;	
	/**
	 * initDialog mode that labels the buttons yes and no; in this mode the two choice buttons only
	 * close the dialog.
	 */
	private final int	WHETHEE_COMMENT	=	0;
	/**
	 * Passed to PicUtil with each image path when compressing for upload.
	 */
	private boolean isOriginal = false;
	
	AsyncTask<Void, Void, String> addBlogInfoTask;
	AsyncTask<Void, Void, String> addLeaveTask;
	AsyncTask<Void, Void, String> addDocumentTask;
	
	/**
	 * Document id from the "i_id" extra, sent as ID in every reply mode.
	 */
	private String doc_ID;
	
	/**
	 * True when a parent files leave for a child: shows the child picker, hides the substitute
	 * text and selects the /Api/AppLeave endpoints.
	 */
	private boolean fromParent = false;
	
	private boolean mIsInputShow = false;
	private boolean mIsHasMedios = false;
	private boolean mIsFaceShow = false;
	/**
	 * Comma-joined ids of the chosen undertakers or readers, for example "12,30"; sent as YueduID
	 * for a new document and as Undertakers for host replies.
	 */
	String idSubString = "";
	/**
	 * Reply flag sent as IsChecked; "1" agrees with reply_document_switch starting checked, modes
	 * 4, 5 and 7 reset it to "0" in initView, and the two reply switches overwrite it on each
	 * click.
	 */
	private String IsChecked = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_publish);
		// Registered first so that file paths broadcast with action "CHOOSE_FILE" reach the
		// attachment lists for as long as this screen lives; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
		registerReceiver(broadcastReceiver, intentFilter);
		
		mContext = this;
		
		Set<String> keys = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
    	mFaceMapKeys.addAll(keys);
				
		// The lists are static and shared, so entries left by an earlier publish screen would
		// otherwise show up as this post's attachments.
		selectImagesList.clear();
		uploadImages.clear();
		
		// The MediaPlayer is handed to every VoiceGridViewAdapter built in gridviewInit for
		// playback and is released in onDestroy.
		voiceRecording = new VoiceRecording();
		mediaPlayer = new MediaPlayer();
		
		Intent i = getIntent();
		fromType = i.getStringExtra("TYPE");
		repairType = i.getIntExtra("repairType", 0);
		fromParent = i.getBooleanExtra("fromParent", false);
		doc_ID = i.getStringExtra("i_id");
		
		// Order matters: initView finds the views and, for repairType 3, reads leaveDetail and
		// contentSF; gridviewInit then creates voiceGridViewAdapter around voiceVos; initData
		// needs all of these and fills voiceVos in place so that adapter sees the clips.
		initView();
		gridviewInit();
		initFaceView();
		if(repairType == 3 ){
			initData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		mediaPlayer.release();
		// Called even when no submit started the thread; HandlerThread.quit then finds no looper
		// and just returns false.
		handlerThread1.quit();
	}

	/**
	 * Binds the views and click listeners, then uses fromType, repairType and fromParent to set
	 * visibility, title, hint, the IsChecked default, the preselected undertakers and, for leave,
	 * the endpoint stored in url.
	 */
	private void initView() {
		
		sms_LL = (LinearLayout) getView(R.id.sms_LL);
		push_open_off = (ToggleButton) getView(R.id.push_open_off);
		push_open_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both flags flip together on every toggle.
				if(isChecked){
					SMS = "1";
					Rang = "1";
				}else{
					SMS = "0";
					Rang = "0";
				}
			}
		});
		
		Tipsay_RL = (LinearLayout) getView(R.id.Tipsay_RL);
		Tipsay_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the substitute picker with the classes and departments chosen before, so
				// it can restore them; the reply is recognised in onActivityResult by result code
				// 111, not by this request code.
				Intent intent = new Intent(OAPublishActivity.this,ChooseContactPersonActivity.class);
				intent.putExtra("fromType", "6");
				intent.putExtra("isTipSay", true);
				intent.putExtra("classes", (Serializable)classes);
				intent.putExtra("departes", (Serializable)departVOs);
				startActivityForResult(intent, 11);
			}
		});
		Tipsay_Tv = (TextView) getView(R.id.Tipsay_Tv);
		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		oa_pub_file = (LinearLayout) getView(R.id.oa_pub_file);
		tv_title = (MyTextView) getView(R.id.tv_title);
		tv_right = (MyTextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		
		leave_view = (LinearLayout)findViewById(R.id.leave_view);
		child_leave_view =  (LinearLayout)findViewById(R.id.child_leave_view);
		leave_approve =  (LinearLayout)findViewById(R.id.leave_approve);
		leave_file_ll =  (LinearLayout)findViewById(R.id.leave_file_ll);
		blog_comment =  (LinearLayout)findViewById(R.id.blog_comment);
		
		leave_approve_switch = (ToggleButton) findViewById(R.id.leave_approve_switch);
		// Starts checked to agree with approve_status 1, and the comment switch below with
		// ifComment 1, which are the values sent if the user never touches these switches.
		leave_approve_switch.setChecked(true);
		leave_approve_switch.setOnClickListener(this); 
		comment_switch = (ToggleButton) findViewById(R.id.blog_comment_switch);
		comment_switch.setChecked(true);
		comment_switch.setOnClickListener(this); 
		
		add_image = (ImageView) getView(R.id.add_image);
		add_image.setOnClickListener(this);
		add_voice = (ImageView) getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		
		voiceGridView = (MyGridView) getView(R.id.leave_voice_gridview);
		// 附件GridView
		gridView = (MyGridView)findViewById(R.id.oa_publish_pic_gridview);
		faceRL = (LinearLayout)findViewById(R.id.faceRL);
		editText = (EditText) findViewById(R.id.oa_publish_edit);
		oa_substitute_edit = (EditText) findViewById(R.id.oa_substitute_edit);
		mFaceRoot = (LinearLayout)findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager)findViewById(R.id.face_pager);
		
		leave_time = (TextView)getView(R.id.leave_time);
		leave_length = (TextView)getView(R.id.leave_length);
		leave_type = (TextView)getView(R.id.leave_type);
    	leave_type.setOnClickListener(this);
    	leave_child_name = (TextView)getView(R.id.leave_child_name);
    	leave_child_name.setOnClickListener(this);
		leave_child_class = (TextView)getView(R.id.leave_child_class);
		leave_child_class.setOnClickListener(this);
		//设置当前时间
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	    // Defaults the leave start to today followed by " 上午" and the length to "0.5"; onClick
	    // later swaps the 上午/下午 suffix for a clock time before sending.
	    Date nowDate=new Date();
     	String nowStr=sdf.format(nowDate);
     	leave_time.setText(nowStr+" 上午");
	    leave_time.setOnClickListener(this);
	    leave_length.setText("0.5");
	    leave_length.setOnClickListener(this);
	    
	    // 公文
	    document_title_view=(LinearLayout)findViewById(R.id.document_title_view);
	    reply_document_ll=(LinearLayout)findViewById(R.id.reply_document_ll);
	    undertake_reply_document_ll=(LinearLayout)findViewById(R.id.undertake_reply_document_ll);
	    document_main_person_ll=(LinearLayout)findViewById(R.id.document_main_person_ll);
	    document_persons_view=(LinearLayout)findViewById(R.id.document_persons_view);
	    document_title_et=(EditText)findViewById(R.id.document_title_et);
	    document_undertake_persons_text=(MyTextView) findViewById(R.id.document_undertake_persons_text);
	    document_undertake_person_title=(MyTextView) findViewById(R.id.document_undertake_person_title);
	    document_undertake_persons=(MyTextView) findViewById(R.id.document_undertake_persons);
	    document_undertake_persons.setOnClickListener(this);
	    document_main_person=(MyTextView) findViewById(R.id.document_main_person);
	    document_main_person.setOnClickListener(this);
	    
	    reply_document_switch=(ToggleButton)findViewById(R.id.reply_document_switch);
	    undertake_reply_document_switch=(ToggleButton)findViewById(R.id.undertake_reply_document_switch);
	    undertake_reply_document_title=(MyTextView)findViewById(R.id.undertake_reply_document_title);
	    reply_document_switch.setChecked(true);
	    reply_document_switch.setOnClickListener(this);
	    undertake_reply_document_switch.setOnClickListener(this);
		
		if ("BLOG".equals(fromType)){
			blog_comment.setVisibility(View.VISIBLE);
			tv_title.setText("添加博文");
			editText.setHint("写点什么...");
		} else if ("DOCUMENT".equals(fromType)){
			sms_LL.setVisibility(View.GONE);
			document_title_view.setVisibility(View.VISIBLE);
			document_persons_view.setVisibility(View.VISIBLE);
			tv_title.setText("新建批文");
			editText.setHint("写点什么...");
			// Modes 1, 4 and 7 show the file section; reader and undertaker replies do not.
			if(repairType == 1 || repairType == 4 || repairType == 7 ){
				oa_pub_file.setVisibility(View.VISIBLE);
			}
			
			// All reply modes hide the host picker and the title field; the title is validated
			// only for mode 1, so it may stay empty here.
			if(repairType == 4 || repairType == 5 || repairType == 6 || repairType == 7){	//回复
				document_main_person_ll.setVisibility(View.GONE);
				document_title_view.setVisibility(View.GONE);
				editText.setHint("回复意见...");
			}
			
			// Host reply: IsChecked and the reply switch are both turned off, so the flag sent
			// matches what the user sees.
			if(repairType == 4) {
				tv_title.setText("主办人回复");
				IsChecked = "0";
				reply_document_switch.setChecked(false);
				document_undertake_person_title.setText("承办人");
				reply_document_ll.setVisibility(View.VISIBLE);
			}
			
			if(repairType == 5) {
				tv_title.setText("承办人回复");
				IsChecked = "0";
				sms_LL.setVisibility(View.GONE);
				undertake_reply_document_ll.setVisibility(View.VISIBLE);
				document_persons_view.setVisibility(View.GONE);
			}
			
			if(repairType == 6) {
				sms_LL.setVisibility(View.GONE);
				tv_title.setText("阅读人回复");
				leave_file_ll.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				voiceGridView.setVisibility(View.GONE);
				document_persons_view.setVisibility(View.GONE);
			}
			
			if(repairType == 7) {	//主办人回复
				sms_LL.setVisibility(View.GONE);
				tv_title.setText("主办人回复");
				IsChecked = "0";
				
				undertake_reply_document_title.setText("是否办结本批文");
				undertake_reply_document_switch.setChecked(false);
				document_persons_view.setVisibility(View.GONE);
				undertake_reply_document_ll.setVisibility(View.VISIBLE);
			}
			
			// Host replies start with the undertakers passed in the "chengBan" extra already
			// selected, so submitting without opening the picker keeps them; a missing extra
			// leaves the selection empty.
			if(repairType == 4 || repairType == 7) {
				selectPersonVOs = new ArrayList<PiWenUserVo>();
				@SuppressWarnings("unchecked")
				List<ApprovlaPeson> temp_list = (List<ApprovlaPeson>) getIntent().getSerializableExtra("chengBan");
				
				if(temp_list != null){
					for(ApprovlaPeson temp : temp_list){
						PiWenUserVo piWenUser = new PiWenUserVo();
						piWenUser.setName(temp.getTrueName());
						piWenUser.setId(temp.getChengbanID());
						
						selectPersonVOs.add(piWenUser);
					}
				}
				
				// Builds comma lists with a leading comma and strips it: ids 12 and 30 give
				// ",12,30" and then "12,30". An empty selection leaves both strings empty, since
				// replaceFirst finds nothing to remove.
				String nameSubString = "";
				idSubString = "";
				for (int i = 0; i < selectPersonVOs.size(); i++) {
					idSubString = idSubString + "," + selectPersonVOs.get(i).getId();
					nameSubString = nameSubString + "," + selectPersonVOs.get(i).getName();
				}
				idSubString = idSubString.replaceFirst(",", "");
				nameSubString = nameSubString.replaceFirst(",", "");
				document_undertake_persons_text.setText(nameSubString);
			}
		} else if("LEAVE".equals(fromType)){
			// Leave: the url set in this branch is the only endpoint addLeaveTaskThread uses, so a
			// repairType other than 1, 2 or 3 leaves it empty.
			if(fromParent){
				child_leave_view.setVisibility(View.VISIBLE);
				oa_substitute_edit.setVisibility(View.GONE);
				
				sms_LL.setVisibility(View.GONE);
			}else{
				sms_LL.setVisibility(View.GONE);
				
				oa_substitute_edit.setVisibility(View.VISIBLE);
			}
			leave_view.setVisibility(View.VISIBLE);
			editText.setHint("事由");
			if(repairType == 1){
				tv_title.setText("新增请假");
				if(fromParent){
					url = Constant.BASE_URL+"/Api/AppLeave/ApiAddStudentLeave";
				}else{
					url = Constant.BASE_URL+"API/AskLeave/AddSQjgl_YS";
					Tipsay_RL.setVisibility(View.GONE);
				}
			}else if(repairType == 2){
				tv_title.setText("请假审核");
				leave_view.setVisibility(View.GONE);
				oa_substitute_edit.setVisibility(View.GONE);
				
				child_leave_view.setVisibility(View.GONE);
				
				if(fromParent){
					url = Constant.BASE_URL+"/Api/AppLeave/ApiApproveStudentLeave";
				}else{
					url = Constant.BASE_URL+"API/AskLeave/UpSQjgl_YS";
				}
				
				// ID of the leave being approved, 0 when the extra is missing.
				MainID = getIntent().getIntExtra("MainID", 0);
				
				leave_approve.setVisibility(View.VISIBLE);
				editText.setHint("审核意见");
			} else if(repairType == 3){
				tv_title.setText("修改请假");
				leave_approve.setVisibility(View.GONE);
				
				if(fromParent){
					url = Constant.BASE_URL+"/Api/AppLeave/ApiEditStudentLeave";
				}else{
					url = Constant.BASE_URL+"API/AskLeave/UpSQjglxg_YS";
					Tipsay_RL.setVisibility(View.GONE);
				}
				MainID = getIntent().getIntExtra("MainID", 0);
				// initData dereferences both values right after initView, so the edit screen needs
				// these extras.
				leaveDetail = (LeaveDetailVo)getIntent().getSerializableExtra("leaveDetail");
				contentSF = (List<NoticeSourceVO>)getIntent().getSerializableExtra("contentSF");
			}
						
		}
	}

	/**
	 * Prefills the edit form from leaveDetail. The type code is parsed with Integer.parseInt,
	 * which throws if it is not numeric, and it becomes leave_type_str, so the type check in
	 * onClick passes without reopening the picker.
	 */
	private void initData() {
		if(repairType == 3 && fromParent ){
			
		}
		editText.setText(leaveDetail.getShiyou());
		oa_substitute_edit.setText(leaveDetail.getDaike());
		leave_time.setText(leaveDetail.getRiqi());
		leave_length.setText(leaveDetail.getTianshu());
		leave_type.setText(leaveDetail.getLeiXingMing());
		leave_type_str = Integer.parseInt(leaveDetail.getLeixing());
	
		// Splits the existing attachments: entries whose type is "17" become VoiceVo items in
		// voiceVos, and every other entry goes into both image lists by its URL, so onClick later
		// skips re-uploading them and the handler can tell which originals were removed.
		for(NoticeSourceVO noticeSourceVO : contentSF){
    		if("17".equals(noticeSourceVO.getType())){
    			VoiceVo voiceVo = new VoiceVo();
    			voiceVo.setFilePath(noticeSourceVO.getURL());
    			voiceVo.setTime(noticeSourceVO.getContentLength());
    			voiceVos.add(voiceVo);
    		}else{
    			uploadImages.add(noticeSourceVO.getURL());
    			selectImagesList.add(noticeSourceVO.getURL());
    		}
    	}
		
		android.view.ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
		float temp = getResources().getDimension(R.dimen.dp_64);
		// Width fits every clip side by side at dp_64 plus 30 px each; with dp_64 at 96 px, three
		// clips give 3 × 126 = 378 px, while each column is set to 111 px.
		int width = voiceVos.size() * (int) (30 + temp);
		params.width = width;
		voiceGridView.setLayoutParams(params);
		voiceGridView.setColumnWidth((int) (temp + 15));
		voiceGridView.setStretchMode(GridView.NO_STRETCH);
		voiceGridView.setAdapter(voiceGridViewAdapter);
		voiceGridViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Substitute picker reply, matched on the result code alone. Teachers A and B give "由A,B,"
		// and the last comma is replaced to read "由A,B代课"; with no TeacherVO in the list the lone
		// "由" is replaced, leaving "代课". The count shown covers every returned object, teacher or
		// not.
		if(resultCode == 111){
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>)data.getSerializableExtra("depart");
			objects = (List<Object>)data.getSerializableExtra("obj");
			int size = objects.size();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("由");
			for (Object object : objects) {
				if(object instanceof TeacherVO){
					TeacherVO teacherVO = (TeacherVO) object;
					stringBuilder.append(teacherVO.getTrueName()+",");
				}
			}
			stringBuilder.replace(stringBuilder.length()-1, stringBuilder.length(), "代课");
			Tipsay_Tv.setText(size+"人");
			oa_substitute_edit.setText(stringBuilder.toString());
		}
		
		// Request codes: 100 leave type, 101 child, 102 host (single choice), 103 undertakers or
		// readers (multiple); each reads its extra only on RESULT_OK.
		if(requestCode ==100&&resultCode==RESULT_OK){
	    	LeaveTypeVO leaveTypeVO = (LeaveTypeVO)data.getSerializableExtra("leaveType");
	    	leave_type.setText(leaveTypeVO.getSys_Config_Dec());
	    	leave_type_str = leaveTypeVO.getSys_Config_Value();
	    	
	    }else if(requestCode == 101 && resultCode == RESULT_OK){
	    	selctStudentVO = (StudentVO)data.getSerializableExtra("studentvo");
	    	leave_child_name.setText(selctStudentVO.getTrueName());
	    	leave_child_class.setText(selctStudentVO.getClass_Name());
	    	
	    }else if (requestCode == 102 && resultCode == RESULT_OK) {
			selectPersonVO = (PiWenUserVo) data.getSerializableExtra("selectPerson");
			document_main_person.setText(selectPersonVO.getName());
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			// Rebuilds idSubString and the shown names the same way initView does, replacing any
			// earlier or preloaded selection.
			selectPersonVOs = new ArrayList<PiWenUserVo>();
			selectPersonVOs = (List<PiWenUserVo>) data.getSerializableExtra("selectPersons");
			
			String nameSubString = "";
			idSubString = "";
			for (int i = 0; i < selectPersonVOs.size(); i++) {
				idSubString = idSubString + "," + selectPersonVOs.get(i).getId();
				nameSubString = nameSubString + "," + selectPersonVOs.get(i).getName();
			}
			idSubString = idSubString.replaceFirst(",", "");
			nameSubString = nameSubString.replaceFirst(",", "");
			document_undertake_persons_text.setText(nameSubString);
		}
	    
		// 选择文件后返回的数据
		if (data != null && requestCode == SELECT_FILE_SD) {
			// The chosen Uri is resolved to a local file, and its path is appended to both lists;
			// the grid is then redrawn with one more cell.
			Uri uri = data.getData();
			file = FileUtils.getFile(uri);
			FujianUtil.parse(file.getPath());
			FujianUtil.getFileName(file.getPath());
			String path = file.getPath();
			
			uploadImages.add(path);
			selectImagesList.add(path);
			gridviewInit();
		}
		
		// PicBucketActivity edits selectImagesList directly, so whatever the result code,
		// uploadImages is reset to a copy of it and mIsHasMedios records whether anything is
		// selected.
		switch (requestCode) {
	         case CHOOSE_FILE:   // 相册
	        	 if(!selectImagesList.isEmpty()){
	 				mIsHasMedios = true;
	 			}else{
	 				mIsHasMedios = false;
	 			}
	        	 uploadImages.clear();
	        	 uploadImages.addAll(selectImagesList);
	        	 gridviewInit();
	        	 
	        	 break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back, including the top bar's back area, asks before leaving; only the confirm button
		// finishes the screen.
		tipSaveEdit();
	}
	
	/**
	 * 是否放弃编辑的内容
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
        builder1.setTitle("提示");
        builder1.setMessage("是否放弃编辑？");
        builder1.setPositiveButton(R.string.confirm,new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finish();
			}
		});
        builder1.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
        builder1.create().show();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			// 提交数据
			case R.id.tv_right:
				
				// Submit first validates by type, then strips attachments already on the server,
				// and then either triggers the upload at once or queues every local file for
				// compression; the request itself starts in the handler once every file has
				// reported.
				String text = editText.getText().toString();
				
				if("BLOG".equals(fromType)){
					if("".equals(text)&& uploadImages.size() == 0 && voiceVos.size() == 0){
						LogUtil.showTost("描述一下吧");
						return;
					}
					
				}else if("DOCUMENT".equalsIgnoreCase(fromType)){
					// Title checks apply only to a new document: the title is required and may
					// have at most 20 characters. Every document mode needs text or an attachment,
					// and a new document also needs a host.
					String title = document_title_et.getText().toString();
					if(repairType == 1 && StringUtil.empty(title)){
						LogUtil.showTost("请填写批办公文主题");
						return;
					}
					if(repairType == 1 && title.length() > 20 ){
						LogUtil.showTost("批办公文主题不能超过20个字");
						return;
					}
					if(StringUtil.empty(text)&& uploadImages.size() == 0 && voiceVos.size() == 0){
						LogUtil.showTost("描述一下吧");
						return;
					}
					
					if(repairType == 1 && selectPersonVO == null){
						LogUtil.showTost("请先选择主办人");
						return;
					}
				}else if("LEAVE".equals(fromType)){
					// New and edited leave read the form: "上午" becomes 08:00:00 and "下午" 13:00:00,
					// so "yyyy-MM-dd 上午" is sent as "yyyy-MM-dd 08:00:00". A leave_type_str of 0
					// means no type was chosen. Parents must pick a child only for a new leave;
					// staff must fill in the substitute text.
					if(repairType == 1 ||repairType == 3){
						applyDays = leave_length.getText().toString();
						applyDate = leave_time.getText().toString();
						applyDate = applyDate.replace("上午", "08:00:00");
						applyDate = applyDate.replace("下午", "13:00:00");
						if(leave_type_str == 0){
							LogUtil.showTost("请先选择请假类型");
							return;
						}
						if("".equals(applyDays)){
							LogUtil.showTost("请先选择请假天数");
							return;
						}
						
						if(StringUtil.empty(text)&& uploadImages.size() == 0 && voiceVos.size() == 0){
							LogUtil.showTost("请填写事由");
							return;
						}
						if(fromParent){
							if(selctStudentVO == null && repairType ==1){
								LogUtil.showTost("请先选择孩子");
								return;
							}
							
						}else{
							leave_sub = oa_substitute_edit.getText().toString();
							if(StringUtil.empty(leave_sub) || "".equals(leave_sub)){
								LogUtil.showTost("请填写代课情况");
								return;
							}
						}
					}else if(repairType == 2){
						if(StringUtil.empty(text)&& uploadImages.size() == 0 && voiceVos.size() == 0){
							LogUtil.showTost("描述一下吧");
							return;
						} 
					}
				}
				
				// 已在服务器上的附件不再上传
				List<String> images = new ArrayList<String>();
				// A path counts as remote when it contains "http"; such paths stay visible in
				// selectImagesList but are removed from uploadImages.
				for(String i : uploadImages){
					if (!i.contains("http")) {
						images.add(i);
					}
				}
			    
				// uploadImages is refilled in place rather than replaced, because it is shared
				// with other screens and the compression runnables look up paths in it.
				uploadImages.clear();
				uploadImages.addAll(images);
				
            	// uploadCount fixes how many COMPRESS_RESULT messages the handler waits for. With
            	// nothing to upload, one message is sent directly, the handler keeps uploadedCount
            	// at 0, and since 0 equals 0 the request starts.
            	uploadCount = uploadImages.size();
            	uploadedCount = 0;
            	CommonUtils.showProgressDialog(this, "");
            	if(uploadCount == 0){
            		handler.sendEmptyMessage(COMPRESS_RESULT);
            	}else{
            		// The thread is started on first need and only once, since starting a running
            		// thread throws; MyHandler is built once from its looper, which getLooper
            		// waits for.
            		if(!handlerThread1.isAlive()){
        				handlerThread1.start();
        			}
            		if(handlerpost1==null){
            			handlerpost1 = new MyHandler(handlerThread1.getLooper());
            		} 
            		// Each path is queued from a snapshot as a what=1 message; MyHandler turns it
            		// into a CompressImageRunnale on the same single thread, so files are
            		// compressed one after another in list order while the runnables rewrite
            		// entries of uploadImages.
            		ArrayList<String> toCompress = new ArrayList<String>(uploadImages);
            		for(int i=0;i<toCompress.size();i++){
            			Message message = handlerpost1.obtainMessage(1,toCompress.get(i));
            			message.sendToTarget();
            		}
            	}
				break;
			// 添加照片
			case R.id.add_image:
				// Opens the gallery picker directly, unlike the grid's add cell, which first
				// offers a choice of photo or file.
				startActivityForResult(new Intent(OAPublishActivity.this,PicBucketActivity.class)
				.putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
				break;
			
			// 添加语音
			case R.id.add_voice:
				// At most eight clips; a ninth attempt only shows a toast.
				if(voiceVos.size()>=8){
					LogUtil.showTost("最多发送8条语音！");
					return;
				}
				voiceDialog();
				break;
			case R.id.leave_child_name:	
				// The child can be chosen only for a new leave; an edit keeps the original child.
				if(repairType == 1){
					Intent i1 = new Intent();
					i1.setClass(this, ChildrenChooesActivity.class);
					i1.putExtra("fromType", "OAPub");
					startActivityForResult(i1, 101);
				}
				break;
			case R.id.document_undertake_persons:
				Intent intent3;
				
				intent3 = new Intent(OAPublishActivity.this, ChoosePiWenPersonActivity.class);
				// Host replies choose undertakers and other modes choose readers; both pickers
				// allow several choices and return on request code 103.
				if(repairType == 4) {
					intent3.putExtra("selectType", "undertaker");
				} else {
					intent3.putExtra("selectType", "readPerson");
				}
				
				intent3.putExtra("isRadio", false);
				startActivityForResult(intent3, 103);
				
				break;
			case R.id.leave_time:	
				CommonUtils.api_getLocalDateWidget(mContext, leave_time.getText().toString(),leave_time, 1);
				break;
			case R.id.leave_length:	
				CommonUtils.api_getLocalNumberWidget(mContext, leave_length.getText().toString(),leave_length);
				break;
			case R.id.leave_type:
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.putExtra("isSingle", true);
				intent.putExtra("fromParent", fromParent);
				intent.setClass(this, ChooseLeaveTypeActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.leave_approve_switch:
				// approve_status is 1 when checked and 2 when not; it is sent as Status only in
				// approval mode 2.
				if(leave_approve_switch.isChecked()){
					approve_status = 1;
				}else{
					approve_status = 2;
				}
				break;
			case R.id.document_main_person:
				Intent intent2 = new Intent(OAPublishActivity.this, ChoosePiWenPersonActivity.class);
				intent2.putExtra("selectType", "host").putExtra("isRadio", true);
				startActivityForResult(intent2, 102);
				break;
			// Both reply switches write the same IsChecked field, so the last one clicked decides
			// the value sent.
			case R.id.reply_document_switch:
				if(reply_document_switch.isChecked()){
					IsChecked = "1";
				}else{
					IsChecked = "0";
				}
				break;
			case R.id.undertake_reply_document_switch:
				
				if(undertake_reply_document_switch.isChecked()){
					IsChecked = "1";
					if(repairType == 5){
						sms_LL.setVisibility(View.GONE);
					}
				}else{
					IsChecked = "0";
					if(repairType == 5){
						sms_LL.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.blog_comment_switch:
				// The flag goes to the blog request as ifComment.
				if(comment_switch.isChecked()){
					ifComment = 1;
				}else{
					ifComment = 0;
				}
				break;
		}
	}

	/**
	 * Returns false so any view using this listener keeps its own touch handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// 初始化表情
	private int							mCurrentPage = 0;
	/**
	 * Builds six emoji pages into the ViewPager, one GridView each. The indicator's listener keeps
	 * mCurrentPage on the page shown, and the emoji click handler uses it to turn a cell position
	 * into a face index; the panel starts hidden.
	 */
	private void initFaceView() {
		List<View> lv = new ArrayList<View>();
		// 共6页表情
		for (int i = 0; i < 6; i++)
			lv.add(getGridView(i));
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

	// 表情适配器
	private GridView getGridView(final int i) {
		// Seven columns of faces for page i with a transparent selector; forbidenScroll consumes
		// ACTION_MOVE, so a drag never scrolls the grid itself.
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(GridView.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
                    long arg3) {  
                // On the last page the delete cell sits at FACE_NUM % 20, on other pages at NUM;
                // both branches delete in the same way and otherwise insert the face at the
                // cursor.
                if (mCurrentPage == 5) {   // 最后一页
					if(arg2 == (MyApplication.getInstance().FACE_NUM % 20)){	// 删除操作
                	// Deletes a whole face code when the cursor follows "]": with "ab[x]" and the
                	// cursor at 5, "[" is found at 2 and the range 2..5 is removed, leaving "ab".
                	// Otherwise one character goes, and a cursor at 0 deletes nothing.
                	int selection = editText.getSelectionStart();  
                    String text = editText.getText().toString();  
                    if (selection > 0) {  
                        String text2 = text.substring(selection - 1, selection);  
                        if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {  
                            int start = text.lastIndexOf("[", selection - 1);  
                            int end = selection;  
                            editText.getText().delete(start, end);  
                            return;  
                        }  
                        editText.getText().delete(selection - 1, selection);  
                    }  
				 }else {  
					 	float  textsize = editText.getTextSize();
						// The face index is page × NUM plus the cell position; it selects both the
						// resource in the map's values and the text key in mFaceMapKeys.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;	// 计算位置
		                Bitmap	bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
					 	if (bitmap != null) {
					 		
		                    int rawHeigh = bitmap.getHeight();
		                    int rawWidth = bitmap.getWidth();
		                    // The bitmap is scaled to a square of text size + 10 px; at 42 px
		                    // text, a 104 × 104 face gets a scale of 52/104 = 0.5 on each axis.
		                    // The ImageSpan covers the key from "[" to "]" inclusive and is
		                    // inserted at the cursor, so the text keeps the key while the picture
		                    // is shown.
		                    int newHeight = (int)textsize + 10;
		                    int newWidth = (int)textsize + 10;
		                    // 计算缩放因子
		                    float heightScale = ((float) newHeight) / rawHeigh;
		                    float widthScale = ((float) newWidth) / rawWidth;
		                    // 新建立矩阵
		                    Matrix matrix = new Matrix();
		                    matrix.postScale(widthScale, heightScale);
		                    // 设置图片缩放比例
		                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
					 		ImageSpan imageSpan = new ImageSpan(OAPublishActivity.this, newBitmap);
					 		String emojiStr = mFaceMapKeys.get(count);
					 		SpannableString spannableString = new SpannableString(emojiStr);
					 		spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 		Editable editable = editText.getEditableText();  // 获取edittext内容  
					 		int index = editText.getSelectionStart() ;
					 		editable.insert(index,spannableString);
					 	} else {
					 		// When the resource does not decode, the key is inserted as plain text
					 		// and the cursor moved past it; setText with a String rebuilds the
					 		// content, so faces already shown as images revert to their text
					 		// codes.
					 		String ori = editText.getText().toString();  
			                int index = editText.getSelectionStart();  
			                StringBuilder stringBuilder = new StringBuilder(ori);  
			                stringBuilder.insert(index, mFaceMapKeys.get(count));  
			                editText.setText(stringBuilder.toString());  
			                editText.setSelection(index + mFaceMapKeys.get(count).length());
					 	}
                } 
                } else {	
					// Same delete and insert logic as on the last page, with the delete cell at
					// NUM.
					if(arg2 == MyApplication.getInstance().NUM){	// 删除操作
                	int selection = editText.getSelectionStart();  
                    String text = editText.getText().toString();  
                    if (selection > 0) {  
                        String text2 = text.substring(selection - 1, selection);  
                        if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {  
                            int start = text.lastIndexOf("[", selection - 1);  
                            int end = selection;  
                            editText.getText().delete(start, end);  
                            return;  
                        }  
                        editText.getText().delete(selection - 1, selection);  
                        
                    }  
				    }else{
				    	float  textsize = editText.getTextSize();
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;	// 计算位置
			            Bitmap	bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
			           
				 		if (bitmap != null) {
				 			int rawHeigh = bitmap.getHeight();
		                    int rawWidth = bitmap.getWidth();
		                    int newHeight = (int)textsize + 10;
		                    int newWidth = (int)textsize + 10;
		                    // 计算缩放因子
		                    float heightScale = ((float) newHeight) / rawHeigh;
		                    float widthScale = ((float) newWidth) / rawWidth;
		                    // 新建立矩阵
		                    Matrix matrix = new Matrix();
		                    matrix.postScale(widthScale, heightScale);
		                    // 设置图片缩放比例
		                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
					 		ImageSpan imageSpan = new ImageSpan(OAPublishActivity.this, newBitmap);
					 		String emojiStr = mFaceMapKeys.get(count);
					 		SpannableString spannableString = new SpannableString(emojiStr);
					 		spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 		Editable editable = editText.getEditableText();  // 获取edittext内容  
					 		int index = editText.getSelectionStart() ;
					 		editable.insert(index,spannableString);
				 		} else {
				 			 String ori = editText.getText().toString();  
			                 int index = editText.getSelectionStart();  
			                 StringBuilder stringBuilder = new StringBuilder(ori);  
			                 stringBuilder.insert(index, mFaceMapKeys.get(count));  
			                 editText.setText(stringBuilder.toString());  
			                 editText.setSelection(index + mFaceMapKeys.get(count).length());            
			
		                }
                  }
                }

                
            } 
						
       });
		
		return gv;
	}

	/**
	 * Rebuilds both adapters. The new VoiceGridViewAdapter over voiceVos is attached to the voice
	 * grid later, when a clip is added or initData runs. The thumbnail adapter over
	 * selectImagesList starts out of delete mode.
	 */
	private void gridviewInit() {
		
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this,mediaPlayer);
		
		int size = 0;
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList,fromType);
		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		// An extra add cell is counted while fewer than nine items are selected: 3 items give 4
		// cells, while 9 items give 9 cells with no add cell.
		if (selectImagesList.size()<9) {
			size = selectImagesList.size() + 1;
		} else {
			size = selectImagesList.size();
		}
		
		for(int i=0;i<selectImagesList.size();i++){
			System.out.println(selectImagesList.get(i));
		}
		
		// Width is cells × (dp_64 + 15), the same step as the column width, so every cell fits
		// side by side; with dp_64 at 96 px and 4 cells that is 444 px.
		android.view.ViewGroup.LayoutParams params = gridView.getLayoutParams();
		float temp = getResources().getDimension(R.dimen.dp_64);
		int width = size * (int) (temp + 15);
		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (temp + 15));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The cell just past the last item is the add cell, which opens the photo-or-file
				// chooser. Items whose MIME type ends in jpg, jpeg, png or gif open the image
				// pager at that position; anything else opens in FujianUtil's attachment web view.
				if (position == selectImagesList.size()) {
					initDialog(CHOOSE_FILE);
				} else {
					String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
					if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
						startActivity(new Intent(OAPublishActivity.this, ImageViewPagerActivity.class)
						.putStringArrayListExtra("selectedImgs", selectImagesList)
						.putExtra("postion", position)
						.putExtra("FROM_TYPE", fromType));
						overridePendingTransition(0, 0);
					} else {
						FujianUtil fujianUtil =  new FujianUtil();
						fujianUtil.openAttachmentWebView(selectImagesList.get(position),"","",OAPublishActivity.this);
					}
				}
			}
		});
		// A long press switches the thumbnails into delete mode and returns true, consuming the
		// press so the item click does not also fire.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	/**
	 * Consumes only ACTION_MOVE, so taps still reach the grid's item click listener.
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

	private VoiceRecording voiceRecording;
	private TextView voice_text;
    private MediaPlayer mediaPlayer;
	/**
	 * ID of the leave being approved or edited, from the "MainID" extra.
	 */
	private long MainID;
	StudentVO selctStudentVO;
	/**
	 * Host chosen for a new document; onClick requires it, and its id is sent as ActPID.
	 */
	PiWenUserVo selectPersonVO;
	/**
	 * Undertakers or readers chosen on request 103, or preloaded from "chengBan" for host replies.
	 */
	List<PiWenUserVo> selectPersonVOs;
	private LinearLayout sms_LL;
	
	/**
	 * Shows the recording dialog. The start button begins writing the raw and mp3 files and starts
	 * the one-second timer. The done button stops the timer, closes the dialog and stops recording
	 * on a background thread. It then adds the clip when at least one second was counted.
	 */
	private void voiceDialog() {
     // 自定义对话框背景窗口
		View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
		ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
		done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
		voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);
		
		ready_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRecoed marks a take in progress, so a dismiss by other means, such as the back
				// key, stops the recorder through the dismiss listener with stop(true, true).
				isRecoed = true;
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);
				long startVoiceT=System.currentTimeMillis();
				// Both file names share one millisecond timestamp, so the raw file and the mp3 of
				// one take pair up.
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
            	File voiceFile = getExternalFilesDir(null);
            	String path = voiceFile.getAbsolutePath();
            	Log.i("mag", "path : " + path);
            	voiceFileNameRaw = path + "." +str + ".raw";
            	voiceFileNameMp3 = path + "." +str + ".mp3";
            	voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
		        // 语音时间
				time = 0;
				timeHandle.postDelayed(runnable, 1000);
			}
		});
		done_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(OAPublishActivity.this, "");
						// Cleared before the dismiss so the dismiss listener does not also stop
						// the recorder; doInBackground stops it once with stop(false, true).
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						// time counts whole timer ticks, so a done tap within the first second
						// leaves 0 and the take is rejected. Otherwise the clip is stored with its
						// seconds and mp3 path, and the voice grid is resized to hold it.
						super.onPostExecute(result);
						// 语音时间 
						if(time <=0){
							LogUtil.showTost("录音时间太短，请重新录制！");
						}else{
							VoiceVo voiceVo = new VoiceVo();
							voiceVo.setTime(time + "");
							voiceVo.setFilePath(voiceFileNameMp3);
							voiceVos.add(voiceVo);
							
							
							android.view.ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
							float temp = getResources().getDimension(R.dimen.dp_64);
							int width = voiceVos.size() * (int) (30 + temp);
							params.width = width;
							voiceGridView.setLayoutParams(params);
							voiceGridView.setColumnWidth((int) (temp + 15));
							voiceGridView.setStretchMode(GridView.NO_STRETCH);
							voiceGridView.setAdapter(voiceGridViewAdapter);
							voiceGridViewAdapter.notifyDataSetChanged();
						}
						
						CommonUtils.cancelProgressDialog();
					}

					@Override
					protected String doInBackground(String... params) {
						// Stopping runs off the main thread; onPostExecute then reads time and the
						// mp3 path set when the take began.
						voiceRecording.stop(false,true);
						return null;
					}
				};
				asyncTask.execute(null, null, null);

			}
		});
		showVoiceDialog(voice_dialog);
	}
	
	/**
	 * Full-width bottom dialog for recording that cannot be dismissed by tapping outside, so a
	 * stray tap does not end a take.
	 */
	public  void showVoiceDialog(View view) {       
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置菜单显示在底部且撑满全屏
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);    
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;
        win.setAttributes(wlp);
        // 设置布局
        builder.getWindow().setAttributes(wlp);      
        builder.setCanceledOnTouchOutside(false);    
        // 设置对话框关闭事件或者其他事件  
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs when the dialog closes while still recording: clears the flag and the timer
				// and stops the recorder with stop(true, true).
				if(isRecoed){
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true,true);
				}
				
			}
		});
        // 全屏显示对话框
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取手机屏幕像素值  
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
        	builder.show();        
        }
    }	
	
	private int time;
	private boolean isRecoed = false;
	/**
	 * Main-thread handler used only to post the timer runnable.
	 */
	private Handler timeHandle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	// 录音计时，最长120秒
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick adds one second and reschedules itself; the tick after time reaches 120
			// presses done, about 121 seconds after the start.
			if (time >= 120) {
				done_btn.performClick();
			} else {
				time += 1;
				voice_text.setText(time + "s");
				timeHandle.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * Adds the "filePath" extra of a "CHOOSE_FILE" broadcast to both attachment lists and redraws
	 * the grid.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("CHOOSE_FILE".equals(action)){
				String path = intent.getStringExtra("filePath");
				uploadImages.add(path);
				selectImagesList.add(path);
				gridviewInit();
			}
		}
	};

	// 选择照片或文件
	public void initDialog(final int i) {
		// 对话框背景
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		// 照片
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		// 文件
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		// 取消
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		
		// Mode i changes the labels here. Below, the first button opens the gallery and the second
		// the system file chooser, but only in CHOOSE_FILE mode. Every button cancels the dialog.
		if(i == WHETHEE_COMMENT){
			avatar_confirm.setText("否");
			avatar_cancel.setText("取消");
			avatar_tip.setText("是");
		}else if(i == CHOOSE_FILE){
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(i == CHOOSE_FILE){
					startActivityForResult(new Intent(OAPublishActivity.this,PicBucketActivity.class)
					.putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
				}
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(i == CHOOSE_FILE){
					Intent intentSelectFile = Intent.createChooser(FileUtils.createGetContentIntent(),"请选择需要上传的文件");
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
	 * Same full-width bottom setup as showVoiceDialog, but tapping outside closes it; it keeps the
	 * recording guard in its dismiss listener because both dialogs share the builder field.
	 */
	public void showDialog(View view) {		
		builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置菜单显示在底部且撑满全屏
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);    
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;
        win.setAttributes(wlp);
        // 设置布局
        builder.getWindow().setAttributes(wlp);      
        builder.setCanceledOnTouchOutside(true);    
        // 设置对话框关闭事件或者其他事件
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isRecoed){
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true,true);
				}
				
			}
		});
        // 全屏显示对话框
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取手机屏幕像素值  
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
        	builder.show();        
        }
   }
	
	/**
	 * Uploads a document or reply. An empty result from a failed request makes new JSONObject
	 * throw, which shows the retry toast; HasError shows the server's message and leaves the form
	 * open. On success, reply modes toast the message and broadcast REFRESH_DOC_FOR_REPLY. Message
	 * 0 then makes the handler broadcast REFRESH_DOC_FOR_PUB, toast and finish.
	 */
	private void addDocumentInfo(final  Map<String,Object> params,final Map<String, File> files){
		addDocumentTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return apiAddDocumentThread(params, files);
			}
			
            @Override
            protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    CommonUtils.cancelProgressDialog();
                    try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getBoolean("HasError")){
							LogUtil.showToast(mContext, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
						} else{
							if(repairType == 4 || repairType == 5 || repairType == 6 || repairType == 7) {
								LogUtil.showTost(jsonObject.getString("Message"));
								Intent intent = new Intent();
								intent.setAction("REFRESH_DOC_FOR_REPLY");
								OAPublishActivity.this.sendBroadcast(intent);
							}
							handler.sendEmptyMessage(0);
							OAPublishActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showTost("提交失败，请重试");
					}
            }  
		};
		addDocumentTask.execute(null, null, null);
	}
	
	/**
	 * Blog counterpart of addDocumentInfo: same result handling, without the reply broadcast.
	 */
	private void addMsgMainInfo(final  Map<String,Object> params,final Map<String, File> files){
		addBlogInfoTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return apiAddBlogInfoThread(params, files);
			}
			
            @Override
            protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    CommonUtils.cancelProgressDialog();
                    try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getBoolean("HasError")){
							LogUtil.showToast(mContext, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							
						}else{
							handler.sendEmptyMessage(0);
							OAPublishActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showTost("提交失败，请重试");
					}
            }  
		};
		addBlogInfoTask.execute(null, null, null);
	}
	
	/**
	 * Posts params and files as one multipart/form-data body to the blog endpoint and returns the
	 * response text, or "" when an IOException or malformed URL occurs. A random UUID serves as
	 * the boundary, so it is unlikely to appear inside the content.
	 */
	public String apiAddBlogInfoThread(Map<String, Object> params, Map<String, File> files){
		String result = "";
		
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";// 内容分割符
		String LINEND = "\r\n";// 换行符
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL+"/Api/AppCloudBlog/ApiAddBlogInfo";
		HttpURLConnection conn = null;
		try{
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// Session and device headers sent with each request of this screen.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem",  Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey",  Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc",  "");
			/**
			 * 拼接所有文本类型的参数
			 */
			StringBuilder sb = new StringBuilder();
			// Each field becomes a text part: "--" + boundary and CRLF, its Content-Disposition,
			// Content-Type and transfer-encoding lines, a blank line, then the value's toString()
			// and CRLF. A Title of "hi" becomes "--<boundary>", the header lines, an empty line,
			// "hi".
			for (Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			// getBytes() uses the platform default charset, which is UTF-8 on Android, matching
			// the charset named in each part.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			/**
			 * 发送文件数据
			 */
			if (files != null)
				for (Entry<String,File> file : files.entrySet()) {
					// Every file goes out under the same part name "SourceFile" with its own file
					// name; the duration in a voice clip's map key is not sent here, unlike in
					// addLeaveTaskThread.
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					/**
					 *(name)为相应属性的名称，在服务端通过request获取该名字，从而获取相应属性的值
					 *(filename)获取文件的本名
					 */
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			/**
			 * 请求结束标志
			 */
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			// The closing delimiter, "--" + boundary + "--" and CRLF, ends the body.
			outStream.write(end_data);
			outStream.flush();
			/**
			 * 得到响应码
			 */
			int res = conn.getResponseCode();
			Log.i("test", "ResponseCode:" + res);
			// HttpURLConnection throws IOException from getInputStream for error statuses, so a
			// 4xx or 5xx response also ends with an empty result.
			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);
			outStream.close();
			conn.disconnect();
			
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on both paths, so the connection is released even when an exception skipped the
		// disconnect above.
		if (conn != null) {
			conn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Same multipart request as apiAddBlogInfoThread, posted to the endpoint for repairType.
	 */
	public String apiAddDocumentThread(Map<String, Object> params, Map<String, File> files){
		String result = "";
		
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";// 内容分割符
		String LINEND = "\r\n";// 换行符
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = "";
		
		// Mode 1 creates a document, 4 and 7 post a host reply, 5 an undertaker reply and 6 a
		// reader reply; any other mode leaves url empty, new URL throws MalformedURLException and
		// the method returns "".
		if(repairType == 1) {
			url = Constant.BASE_URL + "APi_V2/OAArchives/AddSPbwj_SG";
		} else if(repairType == 4 || repairType == 7) {  //主办人回复
			url = Constant.BASE_URL + "APi_V2/OAArchives/AddSZhuBanReply_SG";
		} else if(repairType == 5) { //承办人回复
			url = Constant.BASE_URL + "APi_V2/OAArchives/AddSChengBanReply_SG";
		} else if(repairType == 6) { //阅读人回复
			url = Constant.BASE_URL + "APi_V2/OAArchives/AddSReaderReply_SG";
		}
		
		HttpURLConnection conn = null;
		try{
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem",  Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey",  Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc",  "");
			/**
			 * 拼接所有文本类型的参数
			 */
			StringBuilder sb = new StringBuilder();
			for (Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			/**
			 * 发送文件数据
			 */
			if (files != null)
				for (Entry<String,File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					/**
					 *(name)为相应属性的名称，在服务端通过request获取该名字，从而获取相应属性的值
					 *(filename)获取文件的本名
					 */
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			/**
			 * 请求结束标志
			 */
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			/**
			 * 得到响应码
			 */
			int res = conn.getResponseCode();
			Log.i("test", "ResponseCode:" + res);
			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);
			outStream.close();
			conn.disconnect();
			
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		if (conn != null) {
			conn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Leave endpoint chosen in initView; empty unless fromType is LEAVE with repairType 1, 2 or 3.
	 */
	private String url = "";
	/**
	 * Chosen leave type code; 0 means none chosen, which onClick rejects for new and edited leave.
	 */
	private int leave_type_str = 0;
	private String leave_sub="";
	private String applyDays="";
	private  String applyDate = "";
	private  LeaveDetailVo leaveDetail;
	private  List<NoticeSourceVO> contentSF;
	
	/**
	 * Leave form fields by mode. New sends reason, type, substitute text, days and start, plus the
	 * child's SID for parents. Approval sends ID, the opinion as Content, and Status. Edit sends
	 * the new-leave fields with ID and DelSF, the JSON list of removed attachment ids. Other modes
	 * give an empty map.
	 */
	private HashMap<String, Object> buildLeaveParams(String Title,String desc,int type,String applyDays,String applyDate,String DelSF) {

		Map<String, Object> params = new HashMap<String, Object>();
    
		if(repairType == 1){
			if(fromParent){
				params.put("SID", selctStudentVO.getSID());
			}
			params.put("Reasons", Title);
			params.put("LeaveType", leave_type_str);
			params.put("Substitute", desc);
			params.put("LeaveDays", applyDays);
			params.put("LeaveDate", applyDate);
		}else if(repairType == 2){
			params.put("ID", MainID);
			params.put("Content", Title);
			params.put("Status", approve_status);
		}else if(repairType == 3){
			if(fromParent ){
				
			}
			params.put("Reasons", Title);
			params.put("ID", MainID);
			params.put("Substitute", desc);
			params.put("LeaveType", type);
			params.put("LeaveDays", applyDays);
			params.put("LeaveDate", applyDate);
			params.put("DelSF", DelSF);
		}
		return (HashMap<String, Object>) params;
		
	}
	
	private int ifComment = 1;
	/**
	 * Blog fields: SchoolList only when a school id is present, Title when it is not null, the
	 * comment flag, and FavorSource as text.
	 */
	private HashMap<String, Object> buildBlogParams(String Title,String school_id,int  _ifComment) {

		Map<String, Object> params = new HashMap<String, Object>();
    
		if (school_id != null && !"".equals(school_id)) {
			params.put("SchoolList", school_id);
		}
		if (Title != null) {
			params.put("Title", Title);
		}
		params.put("ifComment", _ifComment);
		
		if (FavorSource.length()<1) {
			params.put("FavorSource", "");
		} else {
			params.put("FavorSource", FavorSource);
		}
		
		return (HashMap<String, Object>) params;
	}
	
	/**
	 * Document fields by mode. A new document sends title, content, reader ids and host id. Host
	 * replies add IsChecked, undertaker ids, SMS and an empty DSF. Undertaker replies send the
	 * same without undertakers, and reader replies only ID and content. FavorSource is added in
	 * every mode.
	 */
	private HashMap<String, Object> buildDocumentParams(String Title,String Content) {

		Map<String, Object> params = new HashMap<String, Object>();
    
		if(repairType == 1){
			params.put("Title", Title);
			params.put("Content", Content);
			params.put("YueduID", idSubString);
			params.put("ActPID", selectPersonVO.getId());
		}else if(repairType == 4 || repairType == 7){	//主办人回复
			params.put("ID", doc_ID);
			params.put("Content", Content);
			params.put("IsChecked", IsChecked);
			params.put("Undertakers", idSubString);
			params.put("SMS", SMS);
			params.put("DSF", "");
		}else if(repairType == 5){	//承办人回复
			params.put("ID", doc_ID);
			params.put("Content", Content);
			params.put("IsChecked", IsChecked);
			params.put("SMS", SMS);
			params.put("DSF", "");
		}else if(repairType == 6){	//阅读人回复
			params.put("ID", doc_ID);
			params.put("Content", Content);
		}
		
		if (FavorSource.length()<1) {
			params.put("FavorSource", "");
		} else {
			params.put("FavorSource", FavorSource);
		}
		
		return (HashMap<String, Object>) params;
	}
	
	/**
	 * Approval result: 1 with the switch on, 2 with it off.
	 */
	private int approve_status = 1;
	
	private StringBuilder FavorSource = new StringBuilder();
	
	/**
	 * Touched only on the main thread, by onClick and the handler; the compression thread reports
	 * through messages instead of updating these counters.
	 */
	private int	uploadCount	=	0;
	private int	uploadedCount	=	0;
	
	// 图片压缩线程
    public MyHandler handlerpost1;
    
    /**
     * One compression thread per screen, started on the first submit with attachments and quit in
     * onDestroy.
     */
    public  HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
	
	/**
	 * Handler on handlerThread1. A what=1 message carrying a path posts a CompressImageRunnale
	 * back onto the same looper, so it runs after the current message and compression stays
	 * serialized.
	 */
	public class MyHandler extends Handler{  	
		public MyHandler(Looper looper) {  	
	        super(looper);  
	    }  
	    @Override
		public void handleMessage(Message msg) { 
		    super.handleMessage(msg);
		    switch(msg.what){
		        case 1:
		        	final String filePath = (String)msg.obj;
		        	handlerpost1.post(new CompressImageRunnale(filePath));
		        	break;
		            default:
		        		break;
		    }
		}	
	}
	
	/**
	 * Compresses one attachment and reports to the main handler. Only ".jpg" and ".png" types, in
	 * any case, are compressed, and the compressed path replaces the original at its index in
	 * uploadImages. Other files, including .jpeg and .gif, stay unchanged. Each run sends one
	 * COMPRESS_RESULT whether it compressed, skipped or threw, so uploadedCount can reach
	 * uploadCount.
	 */
	class CompressImageRunnale implements Runnable{
		String filePath;
		public CompressImageRunnale(String filePath){
			this.filePath = filePath;
		}
		@Override
		public void run() {
			try {
				String type = FujianUtil.getFileType(filePath);
				if (".jpg".equalsIgnoreCase(type) ||".png".equalsIgnoreCase(type)) {
					String path = PicUtil
							.getSmallImageFromFileAndRotaing(filePath, isOriginal);
					int index = uploadImages.indexOf(filePath);
					if (index != -1) {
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
				handler.sendEmptyMessage(COMPRESS_RESULT);
			}
		}
	}
	
	
	/**
	 * Classes and departments last chosen in the substitute picker, passed back to it the next
	 * time it opens.
	 */
	List<ClassVO> classes = new ArrayList<ClassVO>();
	private List<DepartVO>departVOs = new ArrayList<DepartVO>();
	private StringBuilder Substitute_Users = new StringBuilder();
	/**
	 * Form values "0" or "1", set together by the SMS switch.
	 */
	private String SMS = "0";
	private String Rang = "0";
	/**
	 * Objects returned by the substitute picker; only TeacherVO entries supply names.
	 */
	private List<Object> objects = new ArrayList<Object>();

	/**
	 * Collects the files to upload in a LinkedHashMap, so parts go out in order: attachments
	 * first, then voice clips. Keys are paths, so a path listed twice is sent once.
	 */
	private LinkedHashMap<String, File> buildFiles() {
		
		LinkedHashMap<String,File> files = new LinkedHashMap<String, File>();

		for (String filepath: uploadImages) {	// 图片及其他附件路径
			files.put(filepath, new File(filepath));
		}
		
		if (voiceVos.size() > 0) {
			for (VoiceVo i : voiceVos) {
				// Voice keys carry the duration after "|", for example "a.mp3|15", so
				// addLeaveTaskThread can add it to the file name.
				files.put(i.getFilePath()+"|"+i.getTime(), new File(i.getFilePath()));
			}
		}
		return files;
	}
	
	/**
	 * Leave upload. The progress dialog is the one onClick opened. Success sends message 0, which
	 * toasts, broadcasts the refresh and finishes; HasError or an unparsable result keeps the form
	 * open.
	 */
	private void addLeaveInfo(final Map<String,Object> params,final Map<String, File> files){
		addLeaveTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return addLeaveTaskThread(params, files);
			}
			
            @Override
            protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    CommonUtils.cancelProgressDialog();
                    try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getBoolean("HasError")){
							LogUtil.showToast(OAPublishActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							
						}else{
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showTost("提交失败，请重试");
					}
            }  
		};
		addLeaveTask.execute(null, null, null);
	}
	
	/**
	 * Same multipart request as the blog upload, posted to the url chosen in initView, with one
	 * difference for mp3 parts.
	 */
	public String addLeaveTaskThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";// 内容分割符
		String LINEND = "\r\n";// 换行符
		HttpURLConnection conn = null;
		try {
			String MULTIPART_FROM_DATA = "multipart/form-data";

			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem",  Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey",  Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc",  "");
			
			/**
			 * 拼接所有文本类型的参数
			 */
			StringBuilder sb = new StringBuilder();
			for (Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			/**
			 * 发送文件数据
			 */
			if (files != null)
				for (Entry<String,File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						/**
						 *(name)为相应属性的名称，在服务端通过request获取该名字，从而获取相应属性的值
						 *(filename)获取文件的本名
						 */
						String filename = file.getValue().getName();
						// For mp3 parts, the duration after "|" in the key is appended to the file
						// name after an "x", and a filetype parameter is added: key "/d/a.mp3|15"
						// yields filename="a.mp3x15";filetype="mp3". Without a "|", indexOf gives
						// -1 and the whole key is appended.
						if(filename.endsWith(".mp3")){
							// 语音时长附在文件名后
							String time = file.getKey().substring(file.getKey().indexOf("|")+1, file.getKey().length());
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename +"x"+time+ "\";filetype=\"mp3\"" + LINEND);
						}else{
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "\"" + LINEND);
						}
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
						sbFile.append(LINEND);
						outStream.write(sbFile.toString().getBytes());
						StreamTool.copy(file.getValue(), outStream);
						outStream.write(LINEND.getBytes());
				}
			/**
			 * 请求结束标志
			 */
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			/**
			 * 得到响应码
			 */
			conn.getResponseCode();
			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (conn != null) {
			conn.disconnect();
		}
		return result;
   }
	
	/**
	 * Main-thread handler driving submission: it counts compression results, starts the upload for
	 * fromType once all have arrived, and on message 0 finishes the screen.
	 */
	Handler	handler	=	new	Handler()	{
		@Override
		public	void	handleMessage(Message	msg)	{
			super.handleMessage(msg);
			switch	(msg.what)	{
				case	COMPRESS_RESULT:
					// With uploadCount 3, the third result makes uploadedCount 3 and the request
					// starts; with uploadCount 0, the single direct message leaves 0 == 0 and
					// starts it at once.
					if(uploadCount == 0){
						uploadedCount = 0;
					}else{
						uploadedCount++;
					}
					// 全部附件处理完后提交
					if(uploadedCount == uploadCount){
						String documentTitle = document_title_et.getText().toString();
						String Title = editText.getText().toString();
						if ("BLOG".equalsIgnoreCase(fromType)) {
							Map<String, File> files = buildFiles();
							HashMap<String, Object> comtentMap = buildBlogParams(Title,MyApplication.USER_INFO.getSchool_ID(),ifComment);
							
							addMsgMainInfo(comtentMap, files);
						} else if ("DOCUMENT".equalsIgnoreCase(fromType)) {
							
							Map<String, File> files = buildFiles();
							HashMap<String, Object> comtentMap = null;
							// A document is posted only when there is text or at least one file.
							if(StringUtil.notEmpty(Title) || !files.isEmpty()){
								comtentMap = buildDocumentParams(documentTitle, Title);
								addDocumentInfo(comtentMap,files);
							}
							
						} else if ("LEAVE".equalsIgnoreCase(fromType)) {
							
							List<DelSFVo> delSFVos = new ArrayList<DelSFVo>();
							
							// 修改时已移除的原有附件：图片不在 selectImagesList 中，语音不在 voiceVos 中
							deleteList.clear();
							// An original attachment counts as kept when its URL is still in
							// selectImagesList or equals a clip's path in voiceVos. The rest go to
							// deleteList, and their SF_IDs are serialised with Gson into DelSF for
							// the edit request.
							if (contentSF != null) {
								for (NoticeSourceVO nSourceVO : contentSF) {
									boolean kept = selectImagesList.contains(nSourceVO.getURL());
									for (VoiceVo voiceVo : voiceVos) {
										kept = kept || nSourceVO.getURL().equals(voiceVo.getFilePath());
									}
									if (!kept) {
										deleteList.add(nSourceVO.getURL());
									}
								}
							}
							for (String deletePath : deleteList) {
								for (NoticeSourceVO nSourceVO : contentSF) {
									if(deletePath.equals(nSourceVO.getURL())){
										DelSFVo delSFVo = new DelSFVo();
										delSFVo.setSF_ID(nSourceVO.getSF_ID());
										delSFVos.add(delSFVo);
									}
								}
							}
							
							Gson gson = new Gson();
				    		String DelSF = gson.toJson(delSFVos);
				    		
							 Map<String,Object> params = buildLeaveParams(Title,leave_sub,leave_type_str,applyDays,applyDate,DelSF);	
							 Map<String, File> files = buildFiles();
							addLeaveInfo(params,files);
						}
					}
					
					break;
				// Success: dismiss the progress dialog, broadcast REFRESH_DOC_FOR_PUB for
				// documents or OA_REFRESH_FRAM_PUBLISH otherwise, toast for modes 1 to 3, then
				// finish.
				case	0:
					CommonUtils.cancelProgressDialog();
					Intent intent = new Intent();
					if("DOCUMENT".equalsIgnoreCase(fromType)) {
						intent.setAction("REFRESH_DOC_FOR_PUB");
					} else {
						intent.setAction("OA_REFRESH_FRAM_PUBLISH");
					}
					OAPublishActivity.this.sendBroadcast(intent);
					if(repairType == 1){
						LogUtil.showTost("发布成功！");
					}else if(repairType == 2){
						LogUtil.showTost("审核完成！");
					}else if(repairType == 3){
						LogUtil.showTost("修改完成！");
					}
					finish();
					break;
				default:
					break;
			}
			
		}

	};
	
	/**
	 * URLs of original leave attachments removed by the user, rebuilt on each submit.
	 */
	private List<String> deleteList = new ArrayList<String>();
}
