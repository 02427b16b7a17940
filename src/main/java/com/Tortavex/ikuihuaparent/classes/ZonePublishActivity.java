/*
 * Composes and sends one of several post kinds, chosen by the FROM_TYPE extra: class message,
 * forum post, album photos, activity sign-up, homework, material, class or school notification, or
 * vote. initView shows only that kind's sections, while pickers, dialogs and child screens fill
 * shared fields such as selectObjs, objects and voiceVos. On send, onClick validates, images are
 * compressed one at a time on handlerThread1, and each step posts COMPRESS_RESULT to handler; when
 * the count is met, handler builds params and files and starts one AsyncTask. That task writes a
 * multipart POST by hand and, on success, closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceGridViewAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassKindVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.CourseVO;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.KindVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.VoteOptionVo;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.entry.UserVO;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.message.ChooseContactPersonActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateTimePickDialogUtil;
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
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.ikuihuaparent.view.time.ScreenInfo;
import com.Tortavex.ikuihuaparent.view.time.WheelMain;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as OnTouchListener for the main text field and as OnClickListener for most buttons, so
 * onTouch and onClick both dispatch on the view id. The static lists declared below belong to the
 * class, not the instance, which is why onCreate clears them.
 */
@SuppressLint("InflateParams") public class ZonePublishActivity extends UMBaseActivity implements OnTouchListener, OnClickListener {
	private final static String CHARSET = "utf-8"; // 设置编码
	private Button done_btn;
	private TextView voice_text;
	/**
	 * Used for both the connect and read timeouts of every multipart post: 30 * 1000 = 30000 ms
	 * each.
	 */
	private final static int TIME_OUT = 30 * 1000;// 超时时间
	/**
	 * Length in seconds of the clip being recorded: voiceDialog resets it to 0, runnable adds one
	 * per second, and the done task stores it in the VoiceVo.
	 */
	private int time;
	/**
	 * Request code for the system file chooser opened from initDialog; onActivityResult adds the
	 * returned file to both image lists.
	 */
	private static final int SELECT_FILE_SD = 2;
	/**
	 * Being static, the list outlives any one screen, and onCreate clears it so each new screen
	 * starts with no picks. It keeps the paths as picked, while uploadImages may swap them for
	 * compressed copies.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();// 从查看类页面删除图片回来,更新使用
	private WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Set in initView and used to show and hide the keyboard; initData and the end of onCreate
	 * rely on initView having run first.
	 */
	private InputMethodManager mInputMethodManager;
	private SharedPreferences preference = null;
	/**
	 * Emoji page area inside faceRL; face_show_btn opens and closes it.
	 */
	private LinearLayout mFaceRoot;
	/**
	 * Bar holding the face button and the emoji pages; shown while typing and hidden by most taps
	 * on other controls.
	 */
	private LinearLayout faceRL;
	/**
	 * Its height is compared with the root view's height in initView to tell whether the keyboard
	 * takes space.
	 */
	private RelativeLayout publishRL;
	EditText editText;
	private ImageButton mFaceSwitchBtn;
	private ViewPager mFaceViewPager;
	private FaceViewPage faceViewPage;
	TextView title;
	private TextView tv_right;
	/**
	 * A non-null value turns fromType "0" from a forum post into a class message: the class is
	 * preselected from it, the class label stops opening the chooser, and sending goes through
	 * addMsgMainInfo.
	 */
	private NoticeVO noticeVO = null; // 从班级正文传递过来的数据
	private TelephonyManager mTm;

	private int mCurrentPage = 0;// 定义指示器的初始位置
	/**
	 * True while the emoji panel is open. Most taps on other controls reset it together with
	 * mIsInputShow and hide faceRL.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * True after a touch on the text field has raised the keyboard; onTouch acts only while it is
	 * false, so repeated taps do not redo the setup.
	 */
	private boolean mIsInputShow = false;
	/**
	 * Copied from selectImagesList on return from the picker. Each jpg or png path is swapped in
	 * place for its compressed path before sending, and buildFiles reads the list at send time.
	 */
	public static ArrayList<String> uploadImages = new ArrayList<String>();// 需要上传的图片容器
	/**
	 * Set on return from the image picker to whether any image is picked.
	 */
	private boolean mIsHasMedios = false;
	MyGridView gridView;
	/**
	 * Compared with uploadedCount in handler case COMPRESS_RESULT; the post is sent when they are equal.
	 */
	int uploadCount = 0;// 需要上传的文件个数
	/**
	 * Set to 0 by each send in onClick and advanced by handler for each finished compression step.
	 */
	int uploadedCount = 0;// 已经上传过的文件个数

	private LinearLayout dyna_view;
	private LinearLayout photo_view;
	private LinearLayout profile_view;
	private LinearLayout homework_view;
	private LinearLayout datum_view;

	private TextView photo_choose_class;
	private TextView dyna_choose_class;
	private TextView profile_choose_class;
	private TextView homework_choose_class;
	private TextView datum_choose_class;
	private TextView forum_choose_kind;
	private TextView whether_comment;
	private TextView choose_person;
	private LinearLayout choose_notification;

	private EditText profile_start_time;
	/**
	 * Placeholder; initView replaces it with tomorrow at the current time before either sign-up
	 * picker can open.
	 */
	private String initStartDateTime = "2013-09-03 14:44";
	private EditText profile_end_time;
	/**
	 * Placeholder; initView sets it to the same tomorrow value as the start time.
	 */
	private String initEndDateTime = "2014-08-23 17:44";

	/**
	 * Replaced in initView by today's date in yyyy-MM-dd form.
	 */
	private String initHomeworkTime = "2014-08-23";

	private EditText homework_time;

	private TextView photo_choose_kind;

	private TextView homework_course;

	private TextView datum_course;

	private LinearLayout layout_datum_course;

	private LinearLayout homework_file_ll;

	AQuery aQuery;

	/**
	 * Each field holds the latest task of its kind; a new task is built and executed once per
	 * send.
	 */
	AsyncTask<Void, Void, String> addForumInfoTask;
	AsyncTask<Void, Void, String> addHomeworkTask;
	AsyncTask<Void, Void, String> addMsgMainInfoTask;
	AsyncTask<Void, Void, String> addSchoolNotificationTask;
	AsyncTask<Void, Void, String> addVotingTask;

	/**
	 * Minute-precision format used by the activity sign-up check; because the fields are fixed
	 * width and ordered from year down to minute, comparing two formatted strings orders them by
	 * time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private List<KindVO> kinds = new ArrayList<KindVO>();
	private List<ClassKindVO> forumkinds = new ArrayList<ClassKindVO>();
	private List<CourseVO> courses = new ArrayList<CourseVO>();

	/**
	 * Set from the course popup or by getCourseList; its name fills homework_course and
	 * datum_course when message 2 arrives.
	 */
	private CourseVO selectCourse;
	/**
	 * Album kind, defaulted to the first loaded kind by message 1; its ClassKindID is sent as
	 * KindID for fromType "1".
	 */
	private KindVO selectKind;
	/**
	 * Forum kind, defaulted to the first loaded kind by message 101; a forum post is refused while
	 * it is null.
	 */
	private ClassKindVO selectForumKind;
	/**
	 * Recipients returned by the contact or vote chooser, a mix of StudentVO and TeacherVO; each
	 * result replaces the whole list. A vote is refused while it is empty.
	 */
	private List<Object> objects = new ArrayList<Object>();
	/**
	 * Classes chosen for the post. getClassIds and getClassNames read it, so its order decides the
	 * order of ClassList.
	 */
	public static List<ClassVO> selectObjs = new ArrayList<ClassVO>();
	private CheckBox scale_checkbox;// 原图
	private TextView homework_online;// 在线提交
	private TextView class_whether_comment;// 是否可评论
	private RelativeLayout voting_end_time;// 投票截止时间
	TextView voting_end_time_tv;// 投票截止时间文本
	private LinearLayout lass_whether_comment_LL;// 是否可评论布局
	private LinearLayout forum_choose_kind_LL;

	/**
	 * Sent as IsReply: 1 after the first button of the comment dialog, 0 after the second.
	 */
	private int isCanReplay = 0;
	/**
	 * Sent as IsSubmit with homework, set to 1 or 0 by the ONLINE_SUBMIT dialog.
	 */
	private int isOnlineSubmit = 0;

	/**
	 * These three codes select the layout of initDialog. CHOOSE_FILE is also the request code for
	 * the image picker, and ONLINE_SUBMIT equals the handler message 3 that ends a homework send.
	 */
	private final int ONLINE_SUBMIT = 3;// 在线提交
	private final int CHOOSE_FILE = 1;
	private final int WHETHEE_COMMENT = 0;
	private ClassPopupAdapter classPopupAdapter;
	/**
	 * Mirrors scale_checkbox and is passed to PicUtil.getSmallImageFromFileAndRotaing as each
	 * image is prepared.
	 */
	private boolean isOriginal = false;
	/**
	 * Handed to the chooser screens and replaced, together with departVOs, by what they return.
	 */
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	/**
	 * Single popup shared by every list picker; null whenever none is open, which getPopupWindow
	 * checks before building one.
	 */
	PopupWindow popupWindow;

	/**
	 * Post kind from the FROM_TYPE extra; most branches in this class compare it as a string.
	 */
	private String fromType;

	/**
	 * One recorder for the screen, started by voiceDialog and stopped by the done task, a dismiss
	 * listener or loss of window focus.
	 */
	private VoiceRecording voiceRecording;

	List<String> mFaceMapKeys;
	/**
	 * Shared with VoiceGridViewAdapter for playback; stopped on focus loss and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private File file;
	/**
	 * Output paths of the current recording, set when recording starts; the mp3 path is what the
	 * finished VoiceVo stores and what buildFiles uploads.
	 */
	String voiceFileNameRaw;
	String voiceFileNameMp3;
	private RelativeLayout voting_type_RL;//投票类型
	VoiceGridViewAdapter voiceGridViewAdapter;
	private RelativeLayout choose_voting_person;//选择投票对象
	private LinearLayout option_LL;//选项
	private LinearLayout add_option_LL;//添加选项
	private TextView option_choose_text;//选项类型
	private LinearLayout voting_LL;//是否显示投票
	TextView voting_num;//对象人数
	MyGridView voiceGridView;//所选择的语音
	private ImageView add_image;
	private ImageView add_voice;
	
	/**
	 * The two fixed vote options; both are always read, and a vote needs at least two non-empty
	 * options in all.
	 */
	EditText option1;
	EditText option2;
	
	/**
	 * Number of option fields on screen, counting option1 and option2; it numbers each new field's
	 * hint and hides the add button at 15.
	 */
	private int option_size = 2;
	/**
	 * Extra option fields in the order added; deleting a row also removes its EditText here, so
	 * sending skips it.
	 */
	private List<EditText> editText_option = new ArrayList<EditText>();
	/**
	 * 1 for single choice, 2 for multiple, set by optionDialog and sent as Type.
	 */
	private int votingType = 1;
	/**
	 * Recorded clips, capped at 8 by the add_voice button; buildFiles uploads each after the
	 * images.
	 */
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();

	/**
	 * Created during field setup on the main thread, so every message runs there and may touch
	 * views. Loaders send 1, 101 and 2 to show defaults, the compression thread sends
	 * COMPRESS_RESULT, and the send tasks send 3 or 0 on success.
	 */
	@SuppressLint("SimpleDateFormat")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://班级相册分类
				try {
					// An empty kind list throws inside the try, so the label and selectKind stay
					// as they were.
					photo_choose_kind.setText(kinds.get(0).getKindName());
					selectKind = kinds.get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// This case arrives once per finished image step, or once directly when nothing needs
			// compressing. With uploadCount 0 the counter is forced to 0, so the equality below
			// holds at once. With 3 images, the third message makes uploadedCount 3 and the post
			// is built. A compression that throws still sends one, and that file is then sent
			// uncompressed.
			case COMPRESS_RESULT:// 更新图片进度
				if (uploadCount == 0) {
					uploadedCount = 0;
				} else {
					uploadedCount = uploadedCount + 1;
				}

				// The post is built only once the counts meet, so it sees every compressed path
				// that has replaced an original in uploadImages.
				if (uploadedCount == uploadCount) {
					String Title = editText.getText().toString();

					// Homework branch: checks the date and the classes, then posts through
					// addHomeworkInfo.
					if ("3".equalsIgnoreCase(fromType)) {
						String SRC = Title; // 作业描述
						String Course_ID = "";
						if (selectCourse != null) {
							Course_ID = selectCourse.getCourse_ID(); // 学科
						}
						// The date is read as shown, in yyyy-MM-dd; string order equals date
						// order, so today passes, while a date one day earlier compares below zero
						// and is refused.
						String PubliceDate = homework_time.getText().toString(); // 发布时间

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String today = sdf.format(new Date());
						if (PubliceDate.compareTo(today) < 0) {
							LogUtil.showTost("新增作业时间不能在当前时间之前");
							// Every early return in this case cancels the progress dialog opened
							// by onClick, or it would stay on screen with no task running.
							CommonUtils.cancelProgressDialog();
							return;
						}
						String ClassList = getClassIds();
						if (StringUtil.empty(ClassList)) {
							LogUtil.showTost("请选择班级");
							CommonUtils.cancelProgressDialog();
							return;
						}

						// An empty description or course is left out of the params, while IsSubmit
						// is always sent.
						Map<String, Object> params = buildHomeWorkParams(SRC, Course_ID, PubliceDate, ClassList, isOnlineSubmit);
						Map<String, File> files = buildFiles();
						addHomeworkInfo(params, files);

					} else if ("0".equalsIgnoreCase(fromType) && noticeVO != null) {

						Map<String, File> files = buildFiles();
						// The class message is posted also without text (images only); an empty
						// text is left out of the params.
						HashMap<String, Object> comtentMap = buildNoticeParams(noticeVO.getClass_ID(), Title, isCanReplay);
						addMsgMainInfo(comtentMap, files);

					} else if ("5".equalsIgnoreCase(fromType)) {

						// Recipients for fromType "5": each StudentVO becomes one UserVO per
						// parent, carrying the student's class and SID, and each TeacherVO becomes
						// one UserVO with SID "0". One student with two parents plus one teacher
						// gives three entries.
						List<UserVO> userVOs = new ArrayList<UserVO>();
						for (Object object : objects) {
							if (object instanceof StudentVO) {
								StudentVO studentVO = (StudentVO) object;
								for (ParentVO parentVO : studentVO.getParent()) {
									UserVO userVO = new UserVO();
									userVO.setClassID(studentVO.getClass_ID());
									userVO.setUserID(parentVO.getUser_ID());
									userVO.setUserType(parentVO.getType());
									userVO.setSID(studentVO.getSID());
									userVOs.add(userVO);
								}
							}
							if (object instanceof TeacherVO) {
								TeacherVO teacherVO = (TeacherVO) object;

								UserVO userVO = new UserVO();
								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType(teacherVO.getType());
								userVO.setSID("0");
								userVOs.add(userVO);

							}
						}
						// The recipient list is sent as one JSON array string in the Users field.
						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						// MainType carries the post kind, 5 here and 6 in the next branch, to the
						// same notification writer.
						Map<String, Object> params = buildNotificationParams(Title, 5, users, isCanReplay);
						Map<String, File> files = buildFiles();
						addSchoolNotification(params, files);

					} else if ("6".equalsIgnoreCase(fromType)) {

						// For fromType "6" every object yields one UserVO, and its fields are
						// filled only when the object is a TeacherVO; the user type comes from
						// getUserType rather than getType.
						List<UserVO> userVOs = new ArrayList<UserVO>();
						for (Object object : objects) {
							UserVO userVO = new UserVO();

							if (object instanceof TeacherVO) {
								TeacherVO teacherVO = (TeacherVO) object;

								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType(teacherVO.getUserType());
								userVO.setSID("0");

							}
							userVOs.add(userVO);
						}
						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						Map<String, Object> params = buildNotificationParams(Title, 6, users, isCanReplay);
						Map<String, File> files = buildFiles();
						addSchoolNotification(params, files);

					}  else if ("11".equalsIgnoreCase(fromType)) {//投票类型
						// Vote recipients follow the fromType "5" rules, except that teacher
						// entries get user type "1".
						List<UserVO> userVOs = new ArrayList<UserVO>();
						for (Object object : objects) {
							if (object instanceof StudentVO) {
								StudentVO studentVO = (StudentVO) object;
								for (ParentVO parentVO : studentVO.getParent()) {
									UserVO userVO = new UserVO();
									userVO.setClassID(studentVO.getClass_ID());
									userVO.setUserID(parentVO.getUser_ID());
									userVO.setUserType(parentVO.getType());
									userVO.setSID(studentVO.getSID());
									userVOs.add(userVO);
								}
							}
							if (object instanceof TeacherVO) {
								TeacherVO teacherVO = (TeacherVO) object;

								UserVO userVO = new UserVO();
								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType("1");
								userVO.setSID("0");
								userVOs.add(userVO);

							}
						}
						
						// Options are gathered in screen order, option1, option2, then the added
						// rows, with empty ones skipped; onClick has already required at least two
						// distinct non-empty options.
						int optionSize = 0;
						List<VoteOptionVo> optionsVos = new ArrayList<VoteOptionVo>();
						VoteOptionVo optionsVo1 = new VoteOptionVo();
						optionsVo1.setContent(option1.getText().toString());
						if(!"".equals(option1.getText().toString()) && option1.getText().toString() != null){
							optionsVos.add(optionsVo1);
							optionSize ++;
						}
						VoteOptionVo optionsVo2 = new VoteOptionVo();
						optionsVo2.setContent(option2.getText().toString());
						if(!"".equals(option2.getText().toString()) && option2.getText().toString() != null){
							optionsVos.add(optionsVo2);
							optionSize ++;
						}
						
						for(EditText editText : editText_option){
							VoteOptionVo optionsVo = new VoteOptionVo();
							optionsVo.setContent(editText.getText().toString());
							if(!"".equals(editText.getText().toString()) && editText.getText().toString() != null){
								optionsVos.add(optionsVo);
								optionSize ++;
							}
						}
						
						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						// Options go as a JSON array of VoteOptionVo, and the end time as the text
						// shown in voting_end_time_tv.
						String option= gson.toJson(optionsVos);
						String endTime = voting_end_time_tv.getText().toString();
						Map<String, Object> params = buildVotingParams(Title, votingType, users, endTime, option);
						Map<String, File> files = buildFiles();
						addVoting(params, files);

					} else {
						// Default category for kinds not matched below; the branches override it
						// with "3" for album, "5" for sign-up, "2" for material, or the chosen
						// kind for forum.
						String ClassKindID = "1";
						String EnterDate = "";
						String EnterEDate = "";
						String KindID = "";
						if ("0".equalsIgnoreCase(fromType)) {
							// forumkinds stays empty if loading failed, which leaves
							// selectForumKind null, so the forum post is refused here.
							if (selectForumKind == null) {
								LogUtil.showTost("请选择分类");
								CommonUtils.cancelProgressDialog();
								return;
							}
							ClassKindID = selectForumKind.getClassKindID();
						} else if ("1".equalsIgnoreCase(fromType)) {
							// ClassKindID "3" matches the kind list that onCreate loads with
							// getClassPhotoKind("3").
							KindID = selectKind.getClassKindID();
							ClassKindID = "3";
						} else if ("2".equalsIgnoreCase(fromType)) {
							// Both times are minute strings in the sdf format, so they compare as
							// text. The post is refused if either lies before now, or if
							// profile_start_time sorts earlier than profile_end_time.
							EnterDate = profile_start_time.getText().toString();
							EnterEDate = profile_end_time.getText().toString();
							ClassKindID = "5";
							String today = sdf.format(new Date());
							if (EnterDate.compareTo(today) < 0 || EnterEDate.compareTo(today) < 0 || EnterDate.compareTo(EnterEDate) < 0) {
								LogUtil.showTost("活动报名截止时间应大于当前时间且小于活动开始时间");
								CommonUtils.cancelProgressDialog();
								return;
							}
						} else if ("4".equalsIgnoreCase(fromType)) {
							ClassKindID = "2";
						}

						// Class ids as a comma list such as "12,15"; an empty selection stops the
						// post.
						String ClassList = getClassIds();
						if (StringUtil.empty(ClassList)) {
							LogUtil.showTost("请选择班级");
							CommonUtils.cancelProgressDialog();
							return;
						}

						// School_Course_ID and PicTypeID are passed as empty strings, so
						// buildParams leaves them out.
						Map<String, Object> params = buildParams(Title, ClassKindID, "", EnterDate, EnterEDate, KindID, "", ClassList);
						// The LinkedHashMap keeps images before clips in the order buildFiles
						// added them, and that is the part order in the request.
						LinkedHashMap<String, File> files = buildFiles();
						addForumInfo(params, files);

					}
				}
				break;
			// Sent by getClassKindList after forumkinds is loaded; an empty list throws inside the
			// try and leaves the label unchanged.
			case 101:
				try {
					forum_choose_kind.setText(forumkinds.get(0).getClassKindName());
					selectForumKind = forumkinds.get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Sent by getCourseList once selectCourse is set; cancelling here closes the dialog
			// that getCourseList opened. A null selectCourse throws inside the try.
			case 2:// 学科
				CommonUtils.cancelProgressDialog();
				try {
					homework_course.setText(selectCourse.getCourse_Name());
					datum_course.setText(selectCourse.getCourse_Name());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Homework success: addHomeworkInfo sends ONLINE_SUBMIT, whose value 3 lands here; the
			// screen then broadcasts a homework refresh action and closes.
			case 3:
				CommonUtils.cancelProgressDialog();
				Intent intent = new Intent();
				intent.setAction("CLASS_HOMEWORK_REFRESH_NOTICE");
				sendBroadcast(intent);
				LogUtil.showTost("新增作业成功");
				finish();
				break;
			// Success for votes, notifications and forum, album, sign-up or material posts:
			// broadcasts a refresh action and closes the screen.
			case 0:
				CommonUtils.cancelProgressDialog();
				Intent intentPublish = new Intent();
				intentPublish.setAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
				sendBroadcast(intentPublish);

				LogUtil.showTost("发布成功！");
				finish();
				break;
			}
		}
	};

	/**
	 * Joins the chosen class ids with commas. The loop puts a comma before each id, and
	 * replaceFirst strips the leading one: ids 12 and 15 give ",12,15", then "12,15". An empty
	 * selection gives "", which callers treat as no class chosen.
	 */
	String getClassIds() {
		String str = "";
		for (ClassVO c : selectObjs) {
			str += "," + c.getClass_ID();
		}

		return str.replaceFirst(",", "");
	}

	/**
	 * Same join for names, used for the class labels; a name containing a comma stays whole, since
	 * only the first, leading comma is removed.
	 */
	String getClassNames() {
		String str = "";
		for (ClassVO c : selectObjs) {
			str += "," + c.getName();
		}

		return str.replaceFirst(",", "");
	}

	/**
	 * Runs after onCreate and on each return from another screen; it refreshes the visible class
	 * label from selectObjs and hides the keyboard again through initData.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if ("0".equalsIgnoreCase(fromType) && noticeVO != null) {
			dyna_choose_class.setText(getClassNames());
		} else if ("0".equalsIgnoreCase(fromType)) {
			dyna_choose_class.setText(getClassNames());
		} else if ("1".equalsIgnoreCase(fromType)) {
			photo_choose_class.setText(getClassNames());
		} else if ("2".equalsIgnoreCase(fromType)) {
			profile_choose_class.setText(getClassNames());
		} else if ("3".equalsIgnoreCase(fromType)) {// 选择班级
			homework_choose_class.setText(getClassNames());
		} else if ("4".equalsIgnoreCase(fromType)) {
			datum_choose_class.setText(getClassNames());
		}
		
		initData();
	}

	/**
	 * Setup order matters: statics are cleared before the default class is added, initView must
	 * run before initData and the keyboard calls because it assigns mInputMethodManager, and
	 * initFaceView and gridviewInit use views found by initView. Loaders start after initView, so
	 * their handler messages find the labels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_publish);
		preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
		
		// The lists are static, so picks left by an earlier screen would otherwise carry over.
		selectObjs.clear();
		selectImagesList.clear();
		uploadImages.clear();
		
		// mFaceMapKeys keeps the face keys in the map's own order, so index count in the face grid
		// gives the key matching values().toArray()[count].
		Set<String> keys = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keys);
		Intent intent = getIntent();
		fromType = intent.getStringExtra("FROM_TYPE");
		noticeVO = (NoticeVO) intent.getSerializableExtra("noticeVO");
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A class message preselects the class whose name equals the notice's group name; with no
		// match none is selected, though the message itself is sent with noticeVO's own class id.
		if(noticeVO != null){//班级通知选中默认班级
			String className = noticeVO.getGroupName();
			for(ClassVO classVO : MyApplication.USER_INFO.getUserClass()){
				if(className.equals(classVO.getName())){
					selectObjs.add(classVO);
					break;
				}
			}
		}else{
			// Otherwise the user's first class is preselected; with no classes none is, and posts
			// that need ClassList then stop with a toast.
			List<ClassVO> classList = MyApplication.USER_INFO.getUserClass();
			if(classList != null && classList.size() > 0){
				selectObjs.add(classList.get(0));
			}
		}

		aQuery = new AQuery(this);
		selectImagesList.clear();
		mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		classPopupAdapter = new ClassPopupAdapter(this);
		voiceRecording = new VoiceRecording();
		// This player is handed to VoiceGridViewAdapter in gridviewInit.
		mediaPlayer = new MediaPlayer();
		initView();
		initData();
		// Courses are needed for homework, and for material only when the user type is "1";
		// initView hides the material course row for types "2" and "4".
		if (("4".equalsIgnoreCase(fromType) && "1".equals(MyApplication.USER_INFO.getUserType())) || "3".equalsIgnoreCase(fromType)) {
			getCourseList();
		}
		if ("0".equalsIgnoreCase(fromType)) {
			getClassKindList();
		}
		if ("1".equalsIgnoreCase(fromType)) {
			getClassPhotoKind("3");
		}
		
		initFaceView();
		gridviewInit();

		// Keeps the keyboard down on entry for the text field and the three date fields.
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_start_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_end_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(homework_time.getWindowToken(), 0);
	}

	/**
	 * Builds six face pages, each a seven-column grid, into mFaceViewPager with a circle
	 * indicator; the panel starts hidden until the face button opens it.
	 */
	private void initFaceView() {
		
		List<View> lv = new ArrayList<View>();
		// 表情共6页
		for (int i = 0; i < 6; i++) {
			// Each page gets its index, so FaceAdapter and the click handler can map a cell to a
			// face.
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();

		mFaceRoot.setVisibility(View.GONE);

		// 记录当前表情页
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// mCurrentPage is what the grid click uses to turn a cell position into an index
				// in the face map.
				mCurrentPage = arg0;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/* 每个页面的view */
	private GridView getGridView(final int i) {
		// Builds one face page. A cell click either deletes before the cursor or adds a face, and
		// the delete key's position differs on the last page.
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
		// Move events are consumed by forbidenScroll, so the grid itself does not scroll.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// On the last page the delete key sits at FACE_NUM % 20, on the others at NUM; any
				// other cell is a face.
				if (mCurrentPage == 5) {// 最后一个指示器时
					if (arg2 == (MyApplication.getInstance().FACE_NUM % 20)) {// 删除按钮
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							// substring(selection - 1) runs to the end of the text, so it equals
							// "]" only when the cursor is at the end and the last character is
							// ']'. Then everything from the last '[' up to the cursor goes, so
							// "ok[smile]" becomes "ok"; with no '[', one character goes.
							String text2 = text.substring(selection - 1);
							if ("]".equals(text2)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								editText.getText().delete(start < 0 ? selection - 1 : start, end);
							} else {
								editText.getText().delete(selection - 1, selection);
							}
						}
					} else {
						float textsize = editText.getTextSize();
						// Index of the face across pages: page 2, cell 4 gives 2 * NUM + 4. The
						// same index reads the drawable from the map's values and the key from
						// mFaceMapKeys.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;

						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								(Integer) (MyApplication.getInstance().getmFaceMap().values().toArray()[count]));
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// The face is scaled to the text size plus 10 px on both sides; with
							// 40 px text and an 80 x 80 bitmap, both scales are 50 / 80 = 0.625.
							int newHeight = (int) (textsize + 10);
							int newWidth = (int) (textsize + 10);
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ZonePublishActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							// The image span covers the key from '[' through ']', so the text
							// keeps the key while the field draws the picture; the face is
							// appended at the end, not at the cursor.
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);
						} else {
							// Without a bitmap, the key text is inserted at the cursor instead,
							// and the cursor moves past it.
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(count).length());
						}

					}

				} else {
					// Same delete and insert logic as on the last page, with the delete key at
					// position NUM.
					if (arg2 == MyApplication.getInstance().NUM) {// 删除键的位置
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1);
							if ("]".equals(text2)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								editText.getText().delete(start < 0 ? selection - 1 : start, end);
							} else {
								editText.getText().delete(selection - 1, selection);
							}
						}
					} else {// 点击到表情
						float textsize = editText.getTextSize();
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								(Integer) (MyApplication.getInstance().getmFaceMap().values().toArray()[count]));
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int) (textsize + 10);
							int newWidth = (int) (textsize + 10);
							// 计算缩放比例
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 创建操作图片是用的matrix对象
							Matrix matrix = new Matrix();
							// 缩放图片动作
							matrix.postScale(widthScale, heightScale);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ZonePublishActivity.this, newBitmap);

							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);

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
	 * 禁止Gridview进行滑动
	 */
	private OnTouchListener forbidenScroll() {
		// Consumes each ACTION_MOVE so the grid does not scroll; other events return false and
		// reach the grid, so taps still pick faces.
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
	 * Builds the fields for a class message. Class_ID must be numeric, because Long.parseLong
	 * throws on other text; an empty Class_ID or text is left out, and IsReply is always sent.
	 */
	private HashMap<String, Object> buildNoticeParams(String Class_ID, String Title, int IsReply) {
		Map<String, Object> params = new HashMap<String, Object>();

		if (Class_ID != null && !"".equals(Class_ID)) {
			params.put("Class_ID", Long.parseLong(Class_ID));
		}
		if (Title != null && !"".equals(Title)) {
			params.put("SContent", Title);
		}
		params.put("IsReply", IsReply);

		return (HashMap<String, Object>) params;

	}

	/**
	 * Posts a class message off the main thread. On success it returns RESULT_OK to the caller and
	 * closes, while the other send paths go through handler message 0 and a broadcast.
	 */
	private void addMsgMainInfo(final Map<String, Object> params, final Map<String, File> files) {
		addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows a progress dialog while the request runs; onPostExecute cancels it.
				CommonUtils.showProgressDialog(ZonePublishActivity.this, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return apiAddMsgMainInfoThread(params, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					// An empty result makes the JSONObject constructor throw, and the catch below
					// tells the user that the post failed.
					jsonObject = new JSONObject(result);
					// An error reported by the server shows its message and code and keeps the
					// screen open, so the user can send again.
					if (jsonObject.getBoolean("HasError")) {// 请求失败，显示错误信息
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost("发布成功!");
						ZonePublishActivity.this.setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败");
				}
			}
		};
		addMsgMainInfoTask.execute(null, null, null);
	}

	/**
	 * Writes a multipart/form-data POST by hand and returns the response body, or "" if any IO
	 * step fails. It runs on the AsyncTask worker thread. The body holds one text part per param,
	 * one SourceFile part per file, then the closing boundary.
	 */
	public String apiAddMsgMainInfoThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		// A random UUID serves as the boundary, so it is unlikely to occur inside any part.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddClassMsg";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			// Session and device headers: user token, phone number, device type, brand and model,
			// app version, OS release and device id.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			// Each param becomes a part: boundary line, Content-Disposition with the key, text
			// headers, a blank line, the value through toString, and a line end.
			StringBuilder sb = new StringBuilder();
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
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());

			// Every file part uses the field name SourceFile and the file's own name; the content
			// is copied straight from disk by StreamTool.copy.
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}

			// The closing delimiter is the boundary followed by "--", which ends the body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// getInputStream throws IOException for an error status, so a failed request ends in
			// the catch and returns "".
			conn.getResponseCode();
			InputStream in = conn.getInputStream();
			try {
				result = StreamTool.convertStreamToString(in);
			} finally {
				in.close();
			}
			// The finally block closes the stream and disconnects again, which also covers failure
			// paths that skip these lines.
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Finds views, wires listeners, picks which sections show for fromType and seeds the date
	 * fields. Most listeners first hide faceRL and reset both input flags, so the emoji bar does
	 * not stay over a picker.
	 */
	private void initView() {
		
		option1 = (EditText)getView(R.id.option1);
		option2 = (EditText)getView(R.id.option2);
		// Focus on either fixed vote option hides the emoji bar, since faces are inserted only
		// into the main text.
		option1.setOnFocusChangeListener(new OnFocusChangeListener() {//焦点变化时收起表情
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}} );
		option2.setOnFocusChangeListener(new OnFocusChangeListener() {//焦点变化时收起表情
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}} );
		
		add_image = (ImageView)getView(R.id.add_image);
		add_image.setOnClickListener(this);
		add_voice = (ImageView)getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
		homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
		
		voting_num = (TextView) getView(R.id.voting_num);
		choose_voting_person = (RelativeLayout) getView(R.id.choose_voting_person);
		choose_voting_person.setOnClickListener(this);
		option_choose_text = (TextView) getView(R.id.option_choose_text);
		voting_type_RL = (RelativeLayout) getView(R.id.voting_type_RL);//投票类型
		voting_type_RL.setOnClickListener(this);
		voting_end_time_tv = (TextView) getView(R.id.voting_end_time_tv);
		// The default vote end is 30 days ahead: 30*24*60*60 = 2592000 fits an int, and the long
		// literal 1000l promotes the product to 2592000000, a value beyond the int range.
		long time = System.currentTimeMillis();
		time += 30*24*60*60*1000l;
		voting_end_time_tv.setText(DateUtil.timestampt2Date(time));
		voting_end_time = (RelativeLayout) getView(R.id.voting_end_time);//投票时间
		voting_end_time.setOnClickListener(this);
		option_LL = (LinearLayout) getView(R.id.option_LL);//选项布局
		add_option_LL = (LinearLayout) getView(R.id.add_option_LL);//添加选项
		add_option_LL.setOnClickListener(this);
		voting_LL = (LinearLayout) getView(R.id.voting_LL);
		
		// The box's state is handed to compression through isOriginal.
		scale_checkbox = (CheckBox) findViewById(R.id.scale_checkbox);//原图
		scale_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOriginal = isChecked;
			}
		});

		class_whether_comment = (TextView) findViewById(R.id.class_whether_comment);//是否可评论
		lass_whether_comment_LL = (LinearLayout) findViewById(R.id.lass_whether_comment_LL);//是否可评论
		lass_whether_comment_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(WHETHEE_COMMENT);
			}
		});

		forum_choose_kind_LL = (LinearLayout) findViewById(R.id.forum_choose_kind_LL);//论坛分类
		whether_comment = (TextView) findViewById(R.id.whether_comment);
		whether_comment.setOnClickListener(this);
		
		choose_person = (TextView) findViewById(R.id.choose_person);
		choose_person.setOnClickListener(this);

		faceRL = (LinearLayout) findViewById(R.id.faceRL);
		publishRL = (RelativeLayout) findViewById(R.id.publishRL);

		// Watches layout changes to detect the soft keyboard: when the root view is more than 100
		// px taller than publishRL, the keyboard takes space and the emoji bar is shown above it.
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Root 1920 px and layout 1100 px give 820 > 100, so the bar shows. When the
				// keyboard closes, the bar is not hidden here; it is only kept visible while the
				// emoji panel is open.
				int heightDiff = publishRL.getRootView().getHeight() - publishRL.getHeight();
				if (heightDiff > 100) {
					faceRL.setVisibility(View.VISIBLE);
				} else {
					if (mIsFaceShow) {
						faceRL.setVisibility(View.VISIBLE);
					}
				}
			}
		});


		choose_notification = (LinearLayout) findViewById(R.id.choose_notification);

		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
		mFaceSwitchBtn.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.zone_publish_edit);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		// Hides the emoji bar and routes through onBackPressed, so the back arrow also asks before
		// dropping the draft.
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.tv_title);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
		dyna_view = (LinearLayout) findViewById(R.id.dyna_view);
		photo_view = (LinearLayout) findViewById(R.id.photo_view);
		profile_view = (LinearLayout) findViewById(R.id.profile_view);
		homework_view = (LinearLayout) findViewById(R.id.homework_view);
		datum_view = (LinearLayout) findViewById(R.id.datum_view);
		layout_datum_course = (LinearLayout) findViewById(R.id.layout_datum_course);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText.setOnTouchListener(this);
		mIsInputShow = false;

		photo_choose_class = (TextView) findViewById(R.id.photo_choose_class);
		profile_choose_class = (TextView) findViewById(R.id.profile_choose_class);
		homework_choose_class = (TextView) findViewById(R.id.homework_choose_class);
		datum_choose_class = (TextView) findViewById(R.id.datum_choose_class);
		dyna_choose_class = (TextView) findViewById(R.id.dyna_choose_class);

		profile_start_time = (EditText) findViewById(R.id.profile_start_time);
		profile_end_time = (EditText) findViewById(R.id.profile_end_time);

		photo_choose_kind = (TextView) findViewById(R.id.photo_choose_kind);
		forum_choose_kind = (TextView) findViewById(R.id.forum_choose_kind);
		homework_time = (EditText) findViewById(R.id.homework_time);
		homework_time_line = findViewById(R.id.homework_time_line);

		homework_course = (TextView) findViewById(R.id.homework_course);
		homework_online = (TextView) findViewById(R.id.online_submit);

		datum_course = (TextView) findViewById(R.id.datum_course);

		// All five class labels are filled from selectObjs up front; only the section for fromType
		// will be visible.
		if (MyApplication.USER_INFO.getUserClass() != null) {
			photo_choose_class.setText(getClassNames());
			profile_choose_class.setText(getClassNames());
			homework_choose_class.setText(getClassNames());
			datum_choose_class.setText(getClassNames());
			dyna_choose_class.setText(getClassNames());
		}

		
		// Back with the keyboard or emoji panel open only closes them and is consumed; otherwise
		// it passes on to onBackPressed.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && (mIsInputShow || mIsFaceShow)) {
					
					mIsInputShow = false;
					mIsFaceShow = false;
					faceRL.setVisibility(View.GONE);
					flag = true;
				}
				return flag;
			}
		});
		
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		
		
		// Each fromType shows its own section and sets its title and hint. With noticeVO, fromType
		// "0" shows the comment option; without it, the forum kind row.
		if ("0".equalsIgnoreCase(fromType) && noticeVO != null) {// 动态通知
			dyna_view.setVisibility(View.VISIBLE);
			lass_whether_comment_LL.setVisibility(View.VISIBLE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("通知点什么...");
			title.setText("班级通知");
		} else if ("0".equalsIgnoreCase(fromType)) {// 论坛
			dyna_view.setVisibility(View.VISIBLE);
			forum_choose_kind_LL.setVisibility(View.VISIBLE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("写点什么...");
			title.setText("发表动态");
		} else if ("1".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.VISIBLE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("描述下照片吧...");
			title.setText("新增相册");
		} else if ("2".equalsIgnoreCase(fromType)) {

			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.VISIBLE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("老师去哪里呀?");
			title.setText("活动报名");
		} else if ("3".equalsIgnoreCase(fromType)) {

			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.VISIBLE);
			homework_time_line.setVisibility(View.VISIBLE);
			homework_file_ll.setVisibility(View.VISIBLE);
			editText.setHint("作业做点啥...");
			title.setText("新增作业");
		} else if ("4".equalsIgnoreCase(fromType)) {

			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.VISIBLE);
			// Users of type "2" or "4" post material without a course row, matching onCreate,
			// which loads courses for material only for type "1".
			if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
				layout_datum_course.setVisibility(View.GONE);
			}
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("发点什么...");
			title.setText("添加资料");
		} else if ("5".equalsIgnoreCase(fromType)) {
			title.setText("新增班级通知");
			editText.setHint("通知点什么...");
			choose_notification.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			homework_file_ll.setVisibility(View.VISIBLE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);

		} else if ("6".equalsIgnoreCase(fromType)) {
			title.setText("新增校内通知");
			editText.setHint("通知点什么...");
			choose_notification.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);
		} else if ("11".equalsIgnoreCase(fromType)) {
			title.setText("投票调查");
			editText.setHint("输入投票主题，2-80字");
			choose_notification.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);
			voting_LL.setVisibility(View.VISIBLE);
		}

		// Both sign-up times start at tomorrow, same time of day, so they pass the not-before-now
		// check.
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, +1);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		initStartDateTime = dateString;
		profile_start_time.setText(initStartDateTime);
		initEndDateTime = dateString;
		profile_end_time.setText(initEndDateTime);

		profile_start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// Both sign-up pickers open from the tomorrow value above; the chosen time is
				// written into the field passed to dateTimePicKDialog.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initEndDateTime, true);
				dateTimePicKDialog.dateTimePicKDialog(profile_start_time);
			}
		});

		// The homework date defaults to today, the earliest date the send check accepts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		initHomeworkTime = sdf.format(new Date());
		homework_time.setText(initHomeworkTime);

		homework_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initHomeworkTime, false);
				dateTimePicKDialog.dateTimePicKDialog(homework_time);
			}
		});

		profile_end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initEndDateTime, true);
				dateTimePicKDialog.dateTimePicKDialog(profile_end_time);
			}
		});

		// Course popup; popupWindow is built only when none exists, and it is reset to null when
		// dismissed by an item or background tap.
		homework_course.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (CourseVO course : courses) {
					objs.add(course);
				}
				getPopupWindow(objs, selectCourse);
				popupWindow.showAtLocation(arg0, Gravity.BOTTOM, -1, -1);
			}
		});

		homework_online.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(ONLINE_SUBMIT);
			}
		});

		datum_course.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (CourseVO course : courses) {
					objs.add(course);
				}
				getPopupWindow(objs, selectCourse);
				popupWindow.showAtLocation(arg0, Gravity.BOTTOM, -1, -1);
			}
		});

		photo_choose_kind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (KindVO kind : kinds) {
					objs.add(kind);
				}
				getPopupWindow(objs, selectKind);
				popupWindow.showAtLocation(arg0, Gravity.BOTTOM, -1, -1);
			}
		});

		forum_choose_kind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (ClassKindVO kind : forumkinds) {
					objs.add(kind);
				}
				getPopupWindow(objs, selectForumKind);
				popupWindow.showAtLocation(arg0, Gravity.BOTTOM, -1, -1);
			}
		});

		// Album and sign-up open the class chooser in single mode; onResume relabels from
		// selectObjs on return.
		photo_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.putExtra("isSingle", true);
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				startActivity(intent);
			}
		});

		profile_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				intent.putExtra("isSingle", true);
				startActivity(intent);
			}
		});
		
		// Homework allows several classes, except for user types "2" and "4", which get single
		// mode.
		homework_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				if (MyApplication.USER_INFO.getUserType() != null) {
					if ("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) || "4".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						intent.putExtra("isSingle", true);
					}
				}
				startActivity(intent);
			}
		});

		// With a fixed class from noticeVO, the label's left drawable becomes a transparent color,
		// and its click does nothing.
		if (noticeVO != null) {// 动态点击其他地方不出现下拉框
			Drawable drawable = getResources().getDrawable(R.color.trans_color);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			dyna_choose_class.setCompoundDrawables(drawable, null, null, null);
		}

		datum_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				if (MyApplication.USER_INFO.getUserType() != null) {
					if ("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) || "4".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						intent.putExtra("isSingle", true);
					}
				}
				startActivity(intent);
			}

		});

		// Opens the class chooser only when there is no noticeVO; a class message keeps its preset
		// class.
		dyna_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<Object> objs = new ArrayList<Object>();
				for (ClassVO classVO : MyApplication.USER_INFO.getUserClass()) {
					objs.add(classVO);
				}
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				if(noticeVO == null){
					Intent intent = new Intent();
					intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
					if (MyApplication.USER_INFO.getUserType() != null) {
						if ("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) || "4".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
							intent.putExtra("isSingle", true);
						}
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Second handle on the input method service, set in onCreate and used by the face button to
	 * raise the keyboard.
	 */
	private InputMethodManager inputmanger;
	/**
	 * Divider under homework_time, shown and hidden together with it.
	 */
	private View homework_time_line;

	/**
	 * Hides the keyboard for the text field and the three date fields; called from onCreate and
	 * from every onResume.
	 */
	private void initData() {
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_start_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_end_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(homework_time.getWindowToken(), 0);
	}

	/**
	 * Posts homework off the main thread. Success sends ONLINE_SUBMIT so that handler case 3
	 * broadcasts and closes; a server error shows its message, and an empty or bad body shows a
	 * generic failure toast.
	 */
	private void addHomeworkInfo(final Map<String, Object> params, final Map<String, File> files) {
		addHomeworkTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return addHomeworkInfoThread(params, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						handler.sendEmptyMessage(ONLINE_SUBMIT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败");
				}
			}
		};
		addHomeworkTask.execute(null, null, null);
	}
	
	
	/**
	 * Posts a vote; success goes through handler message 0.
	 */
	private void addVoting(final Map<String, Object> params, final Map<String, File> files) {
		addVotingTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return addVotingThread(params, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败");
				}
			}
		};
		addVotingTask.execute(null, null, null);
	}
	
	/**
	 * Posts a class or school notification, fromType "5" or "6"; success goes through handler
	 * message 0.
	 */
	private void addSchoolNotification(final Map<String, Object> params, final Map<String, File> files) {
		addSchoolNotificationTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return addSchoolNotificationThread(params, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败");
				}
			}
		};
		addSchoolNotificationTask.execute(null, null, null);
	}

	/**
	 * Posts forum, album, sign-up and material entries; success goes through handler message 0.
	 * Taking a LinkedHashMap keeps the image order of uploadImages in the request.
	 */
	private void addForumInfo(final Map<String, Object> params, final LinkedHashMap<String, File> files) {
		addForumInfoTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return addForumInfoThread(params, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败");
				}
			}
		};
		addForumInfoTask.execute(null, null, null);
	}

	/**
	 * Same multipart layout as apiAddMsgMainInfoThread, with the text parts and the response code
	 * written to the log; returns "" on any IO failure.
	 */
	public String addForumInfoThread(Map<String, Object> params, LinkedHashMap<String, File> files) {
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL + "Api_V2/AppCloudForum/ApiAddForumInfo";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			StringBuilder sb = new StringBuilder();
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
			outStream = new DataOutputStream(conn.getOutputStream());
			Log.i("test", "sb:" + sb);
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					Log.i("test", "文件名" + file.getValue().getName());
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			int res = conn.getResponseCode();
			Log.i("test", "getResponseCode:" + res);
			InputStream in = conn.getInputStream();

			try {
				result = StreamTool.convertStreamToString(in);
			} finally {
				in.close();
			}
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Same multipart layout for votes; options and recipients arrive as JSON strings inside the
	 * params.
	 */
	public String addVotingThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL + "/Api/Vote/ApiAddVote";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			StringBuilder sb = new StringBuilder();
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
			outStream = new DataOutputStream(conn.getOutputStream());
			Log.i("test", "sb:" + sb);
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					Log.i("test", "文件名" + file.getValue().getName());
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			int res = conn.getResponseCode();
			Log.i("test", "getResponseCode:" + res);
			InputStream in = conn.getInputStream();

			try {
				result = StreamTool.convertStreamToString(in);
			} finally {
				in.close();
			}
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Same multipart layout, except that recorded .mp3 parts carry their clip length in the file name.
	 */
	public String addSchoolNotificationThread(Map<String, Object> params, Map<String, File> files) {
		// The result stays "" when the request fails, which the caller's JSON parse turns into a
		// failure toast.
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddMsgToUsers";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			StringBuilder sb = new StringBuilder();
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
			outStream = new DataOutputStream(conn.getOutputStream());
			Log.i("test", "sb:" + sb);
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String filename = file.getValue().getName();
					if(filename.endsWith(".mp3") && file.getKey().indexOf("|") != -1){
						// buildFiles keys voice entries as "path|seconds". The text after '|' is
						// appended to the file name after an "x". For example, key "/d/a.mp3|12"
						// gives filename "a.mp3x12" with filetype="mp3". An .mp3 picked through
						// the file chooser has no '|' and is sent under its plain name.
						String time = file.getKey().substring(file.getKey().indexOf("|")+1, file.getKey().length());
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "x" + time + "\";filetype=\"mp3\"" + LINEND);
					}else{
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" 
								+ filename + "\"" + LINEND);
					}
					
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			int res = conn.getResponseCode();
			Log.i("test", "getResponseCode:" + res);
			InputStream in = conn.getInputStream();

			try {
				result = StreamTool.convertStreamToString(in);
			} finally {
				in.close();
			}
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Same multipart layout as addSchoolNotificationThread, including the clip length on recorded
	 * .mp3 parts.
	 */
	public String addHomeworkInfoThread(Map<String, Object> params, Map<String, File> files) {
		// The result stays "" on failure, and addHomeworkInfo shows that as a failure toast.
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiNewAddCloudWork";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			StringBuilder sb = new StringBuilder();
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
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String filename = file.getValue().getName();
					if(filename.endsWith(".mp3") && file.getKey().indexOf("|") != -1){
						String time = file.getKey().substring(file.getKey().indexOf("|")+1, file.getKey().length());
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "x" + time + "\";filetype=\"mp3\"" + LINEND);
					}else{
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" 
								+ filename + "\"" + LINEND);
					}
					
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			conn.getResponseCode();
			InputStream in = conn.getInputStream();

			try {
				result = StreamTool.convertStreamToString(in);
			} finally {
				in.close();
			}
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Rebuilds the image strip from selectImagesList, with an extra add cell while fewer than nine
	 * images are picked, and sized to fit every cell. It runs at start and after each pick, and
	 * also makes a fresh VoiceGridViewAdapter bound to voiceVos.
	 */
	private void gridviewInit() {
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		int size;
		// Below nine images, one more cell is added for the add button; at nine it is dropped, so
		// no more can be added from the strip.
		if (selectImagesList.size() < 9) {
			size = selectImagesList.size() + 1;
		} else {
			size = selectImagesList.size();
		}
		for (int i = 0; i < selectImagesList.size(); i++) {
			System.out.println(selectImagesList.get(i));
		}
		LayoutParams params = gridView.getLayoutParams();
		float dp = getResources().getDimension(R.dimen.dp_64);
		// Width is cells times column width: with 3 images and dp_64 at 128 px, 4 cells of 143 px
		// give 572 px.
		int width = size * (int) (dp + 15.0f);
		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (dp + 15.0f));
		gridView.setStretchMode(GridView.NO_STRETCH);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The cell after the last image is the add cell and opens the photo or file
				// dialog; any other cell opens the viewer at that image.
				if (position == selectImagesList.size()) {
					initDialog(CHOOSE_FILE);
				} else {
					startActivity(new Intent(ZonePublishActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs",
							selectImagesList).putExtra("postion", position).putExtra("FROM_TYPE", fromType));
					overridePendingTransition(0, 0);
				}
			}
		});

		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// A long press puts the adapter into delete mode and redraws the strip.
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

	}

	/**
	 * On the first touch of the text field after a reset, raises the keyboard and the emoji bar
	 * with the panel folded, and sets the face button to its emoji icon.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zone_publish_edit:
			if (mIsInputShow == false) {
				Log.v("action", "onTouch");
				mIsInputShow = true;
				mInputMethodManager.showSoftInput(editText, 0);

				faceRL.setVisibility(View.VISIBLE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);

				mIsFaceShow = false;

			}
			break;
		default:
			break;
		}
		// Returns false so the field still receives the touch and moves its cursor.
		return false;
	}

	/**
	 * A touch that reaches the activity itself, outside any view that takes it, closes the
	 * keyboard, emoji bar and panel and resets both flags.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				// 隐藏系统软键盘
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// 隐藏表情
				faceRL.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * One Dialog is shared by every bottom dialog on this screen. showDialog and
	 * showVoiceDialog overwrite it, and each button cancels whatever builder holds at that moment,
	 * so only one such dialog should be open at a time.
	 */
	private Dialog builder = null;

	/**
	 * Central click dispatch. The send button tv_right runs the checks for the post kind, then
	 * either starts compression or goes straight to the handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_right:
			String text = editText.getText().toString();
			// Vote checks, in order: a topic of 2 to 80 characters, at least two non-empty
			// options, no two equal options, and at least one recipient.
			if("11".equals(fromType)){//投票
				int size = text.length();
				if(size < 2 || size > 80){
					LogUtil.showTost("请输入2-80个字！");
					break;
				}
				
				int optionSize = 0;
				List<VoteOptionVo> optionsVos = new ArrayList<VoteOptionVo>();
				VoteOptionVo optionsVo1 = new VoteOptionVo();
				optionsVo1.setContent(option1.getText().toString());
				if(!"".equals(option1.getText().toString()) && option1.getText().toString() != null){
					optionsVos.add(optionsVo1);
					optionSize ++;
				}
				VoteOptionVo optionsVo2 = new VoteOptionVo();
				optionsVo2.setContent(option2.getText().toString());
				if(!"".equals(option2.getText().toString()) && option2.getText().toString() != null){
					optionsVos.add(optionsVo2);
					optionSize ++;
				}
				
				for(EditText editText : editText_option){
					VoteOptionVo optionsVo = new VoteOptionVo();
					optionsVo.setContent(editText.getText().toString());
					if(!"".equals(editText.getText().toString()) && editText.getText().toString() != null){
						optionsVos.add(optionsVo);
						optionSize ++;
					}
				}
				// Options are counted with the same loop as the handler's vote branch, so the
				// check here matches what gets sent.
				if(optionSize < 2){
					LogUtil.showTost("请至少填写两个选项！");
					CommonUtils.cancelProgressDialog();
					break;
				}
				
				// i and j track positions so an option is not compared with itself: options "A",
				// "B", "A" match at i = 0, j = 2, and the send stops.
				int i = 0;
				int j = 0;
				for(VoteOptionVo optionsVoo1 : optionsVos){
					j = 0;
					for(VoteOptionVo optionsVoo2 : optionsVos){
						if(i != j && optionsVoo1.getContent().equals(optionsVoo2.getContent())){
							LogUtil.showTost("请不要填写重复的选项！");
							CommonUtils.cancelProgressDialog();
							return;
						}
						j ++;
					}
					i ++;
				}
				
				// objects is filled by the vote recipient chooser; an empty list stops the send.
				if(objects.size() <= 0){
					LogUtil.showTost("请选择投票对象！");
					CommonUtils.cancelProgressDialog();
					break;
				}
			}
			
			// Homework may consist of a voice clip alone; other kinds need text or an image, and
			// album posts need an image.
			if ("3".equals(fromType)) {
				if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
					LogUtil.showTost("描述一下吧");
					break;
				}
			} else {
				if (StringUtil.empty(text) && uploadImages.size() == 0) {
					LogUtil.showTost("描述一下吧");
					break;
				}
				if("1".equals(fromType)&&uploadImages.size()==0){
					LogUtil.showTost("班级相册必须上传图片");
					break;
				}
			}
			
			// Applies to every kind, after the checks above.
			if(text.length()>500){
				LogUtil.showTost("描述不能超过500字");
				break;
			}

			// uploadCount is fixed here from uploadImages, and handler case COMPRESS_RESULT counts
			// incoming results against it.
			uploadCount = uploadImages.size();
			// Reset so a send that follows a failed one starts counting from zero.
			uploadedCount = 0;
			// The dialog stays up until the send task ends or a check in handler returns early.
			CommonUtils.showProgressDialog(this,"");

			if (uploadCount == 0) {
				handler.sendEmptyMessage(COMPRESS_RESULT);
			}else{
				// A thread can be started only once, so it is started on the first send, and later
				// sends reuse its looper.
				if (!handlerThread1.isAlive()) {
					handlerThread1.start();
				}
				// handlerpost1 is also created once and bound to the looper of handlerThread1.
				if (handlerpost1 == null) {
					handlerpost1 = new MyHandler(handlerThread1.getLooper());
				}
				// Paths are read from a copy because each compression step replaces entries in
				// uploadImages while messages are still queued.
				ArrayList<String> pending = new ArrayList<String>(uploadImages);
				for (int i = 0; i < pending.size(); i++) {
					// One message per image; MyHandler turns each into a CompressImageRunnale on
					// the same thread, so images are handled one after another.
					handlerpost1.obtainMessage(1, pending.get(i)).sendToTarget();
				}
			}
			break;
		// Opens the image picker directly; the result comes back under CHOOSE_FILE.
		case R.id.add_image:
			startActivityForResult(new Intent(this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
			break;
		case R.id.add_voice:
			
			// At most 8 clips: with 8 already recorded, the dialog does not open.
			if(voiceVos.size() >= 8){
				LogUtil.showTost("最多发送8条语音！");
				break;
			}
			voiceDialog();
			break;
		// Toggles between the emoji panel and the keyboard: opening the panel hides the keyboard
		// and swaps the button icon, and closing it refocuses the text field and raises the
		// keyboard.
		case R.id.face_show_btn:
			 if (mIsFaceShow == false) {
				 mFaceRoot.setVisibility(View.VISIBLE);
				 mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				 mIsFaceShow = true;
				 mIsInputShow = false;
				 if (mInputMethodManager.isActive()) {
					 mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				 }
			 } else {
				 mFaceRoot.setVisibility(View.GONE);
				 editText.requestFocus();
				 inputmanger.showSoftInput(editText, 0);
				 mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				 mIsFaceShow = false;
				 mIsInputShow = true;
			 }
			break;

		// Opens the contact chooser with request code 11; onActivityResult tells the person
		// results apart by result code, 11 or 111, not by this request code.
		case R.id.choose_person:
			Intent intent = new Intent(this, ChooseContactPersonActivity.class);
			 intent.putExtra("fromType", fromType);
			 intent.putExtra("classes", (Serializable) classes);
			 intent.putExtra("departes", (Serializable) departVOs);
			 startActivityForResult(intent, 11);
			break;

		case R.id.whether_comment:
			initDialog(WHETHEE_COMMENT);
			break;

		// Adds one more option row, up to the cap in addOption.
		case R.id.add_option_LL:
			addOption();
			break;
			
		case R.id.voting_type_RL:
			faceRL.setVisibility(View.GONE);
			mIsInputShow = false;
			mIsFaceShow = false;
			optionDialog();
			break;
			
		// Opens the vote recipient chooser; its result fills objects and the recipient count
		// label.
		case R.id.choose_voting_person:
			faceRL.setVisibility(View.GONE);
			mIsInputShow = false;
			mIsFaceShow = false;
			Intent chooseintent = new Intent(this, ChooseVotingPersonActivity.class);
			chooseintent.putExtra("classes", (Serializable) classes);
			chooseintent.putExtra("departes", (Serializable) departVOs);
			startActivityForResult(chooseintent, 11);
			break;
			
		// Opens the wheel picker that sets the vote end time.
		case R.id.voting_end_time:	
			faceRL.setVisibility(View.GONE);
			mIsInputShow = false;
			mIsFaceShow = false;
			selectTime();
			break;
		}
	}
	
	/**
	 * Recording dialog: the first button starts recording and the one-second counter, and the done
	 * button stops it and adds the clip if at least one second has passed. Closing the dialog
	 * mid-recording stops the recorder through the dismiss listener.
	 */
	private void voiceDialog() {
		View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
		final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
		done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
		voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);
		ready_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRecoed marks a recording in progress; the dismiss listeners and
				// onWindowFocusChanged check it before stopping the recorder.
				isRecoed = true;
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);
				Long startVoiceT = System.currentTimeMillis();
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
				File voiceFile = getExternalFilesDir(null);
				String path = voiceFile.getAbsolutePath();
				Log.i("mag", "path : " + path);
				// 设置文件路径
				voiceFileNameRaw = path + "." + str + ".raw";
				voiceFileNameMp3 = path + "." + str + ".mp3";

				// Records to the raw path and produces the mp3 path; both are named from the
				// external files directory path, a dot and a millisecond stamp.
				voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
				time = 0;
				// The counter first ticks one second later; a clip stopped before then keeps time
				// at 0 and is dropped.
				timeHandle.postDelayed(runnable, 1000);
			}
		});

		done_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping runs in doInBackground while a progress dialog is up; the clip is added
				// on the main thread afterwards.
				AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(ZonePublishActivity.this, "");
						// isRecoed is cleared before builder.dismiss, so the dismiss listener does
						// not stop the recorder a second time.
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}

					@Override
					protected String doInBackground(String... params) {
						voiceRecording.stop(false, true);
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// time is still 0 if recording stopped before the first tick.
						if(time <= 0){
							LogUtil.showTost("录音时间太短，请重新录制！");
						}else{
							VoiceVo voiceVo = new VoiceVo();
							voiceVo.setTime(time + "");
							voiceVo.setFilePath(voiceFileNameMp3);
							voiceVos.add(voiceVo);
							
							LayoutParams params1 = voiceGridView.getLayoutParams();
							float dp1 = getResources().getDimension(R.dimen.dp_64);
							// The strip widens with the clip count: 2 clips with dp_64 at 128 px
							// give 2 * 158 = 316 px, with 143 px columns.
							int width1 = voiceVos.size() * (int) (30.0f + dp1);
							params1.width = width1;
							voiceGridView.setLayoutParams(params1);
							voiceGridView.setColumnWidth((int) (15.0f + dp1));
							voiceGridView.setStretchMode(GridView.NO_STRETCH);
							voiceGridView.setAdapter(voiceGridViewAdapter);
							voiceGridViewAdapter.notifyDataSetChanged();
						}
						CommonUtils.cancelProgressDialog();
					}
				};
				task.execute(null, null, null);
			}
		});
		showVoiceDialog(voice_dialog);
	}
	
	/**
	 * Adds one option row below the fixed two. Its delete button removes the row, lowers
	 * option_size, shows the add button again and renumbers the remaining added rows.
	 */
	public void addOption(){
		final LinearLayout new_option = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.option_layout, null);
		final EditText editText = (EditText)new_option.findViewById(R.id.option_et);
		editText_option.add(editText);
		ImageButton delete_option = (ImageButton)new_option.findViewById(R.id.delete_option);
		delete_option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_option_LL.setVisibility(View.VISIBLE);
				-- option_size;
				option_LL.removeView(new_option);
				editText_option.remove(editText);
				
				// Added rows are renumbered from 3, after the two fixed ones: deleting row 4 of
				// rows 3, 4, 5 leaves 3, 4.
				int position = 3;
				if(editText_option.size() > 0){
					for(EditText editText : editText_option){
						editText.setHint("选项" + position);
						position ++;
					}
				}
			}
		});
		++ option_size;
		editText.setHint("选项" + option_size);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {//焦点变化时收起表情
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}} );
		option_LL.addView(new_option);
		// The add button hides once 15 fields exist, that is, after 13 added rows.
		if(option_size >= 15){
			add_option_LL.setVisibility(View.GONE);
		}
	}
	
	private TextView confirm, cancel;
	private WheelMain wheelMain;
	private View birthday_dialog;
	/**
	 * Shows a date and time wheel that starts at now; confirm writes the wheel's text into
	 * voting_end_time_tv, which is later sent as EndTime.
	 */
	public void selectTime(){
		birthday_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_selecttime, null);
		confirm = (TextView) birthday_dialog.findViewById(R.id.confirm);
		cancel = (TextView) birthday_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(birthday_dialog, true);
		wheelMain.screenheight = screenInfo.getHeight();
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		if(month == 12){
			year++;
		}
		
		// Calendar.MONTH counts from zero, so 1 is added for the wheel.
		wheelMain.initDateTimePicker(year, month + 1, day, h, m);
		
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = wheelMain.getTime();
				 voting_end_time_tv.setText(time);
				builder.cancel();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(birthday_dialog);
	}
	
	private View avatar_dialog;
	private TextView avatar_tip, avatar_confirm, avatar_cancel;

	/**
	 * One bottom dialog with three buttons serves three choices: i picks the labels and what each
	 * button does. Every button closes the shared builder afterwards.
	 */
	public void initDialog(final int i) {

		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if (i == WHETHEE_COMMENT) {
			avatar_confirm.setText("否");
			avatar_cancel.setText("取消");
			avatar_tip.setText("是");
		} else if (i == CHOOSE_FILE) {
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		} else if (i == ONLINE_SUBMIT) {
			avatar_confirm.setText("否");
			avatar_cancel.setText("取消");
			avatar_tip.setText("是");
		}

		// Top button: comments allowed, photo picker, or online submit on, depending on the mode.
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (i == WHETHEE_COMMENT) {
					whether_comment.setText("是");
					class_whether_comment.setText("是");
					isCanReplay = 1;
				} else if (i == CHOOSE_FILE) {
					startActivityForResult(new Intent(ZonePublishActivity.this, PicBucketActivity.class), CHOOSE_FILE);
				} else if (i == ONLINE_SUBMIT) {

					 homework_online.setText("是");
					 isOnlineSubmit = 1;
				}
				builder.cancel();
			}
		});

		// Middle button: comments off, system file chooser under SELECT_FILE_SD, or online submit
		// off.
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (i == WHETHEE_COMMENT) {
					whether_comment.setText("否");
					class_whether_comment.setText("否");
					isCanReplay = 0;
				} else if (i == CHOOSE_FILE) {
					Intent intentSelectFile = Intent.createChooser(FileUtils.createGetContentIntent(), "请选择需要上传的文件");
					startActivityForResult(intentSelectFile, SELECT_FILE_SD);
				} else if (i == ONLINE_SUBMIT) {
					 homework_online.setText("否");
					 isOnlineSubmit = 0;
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
	 * Vote type dialog: single choice sets votingType 1, multiple sets 2, and the label changes to
	 * match.
	 */
	public void optionDialog(){
		final View dialog_choose_option = LayoutInflater.from(this).inflate(R.layout.dialog_choose_option, null);
		TextView single_selection =(TextView)dialog_choose_option.findViewById(R.id.single_selection);
		TextView more_selection = (TextView)dialog_choose_option.findViewById(R.id.more_selection);
		TextView cancel = (TextView)dialog_choose_option.findViewById(R.id.delete_cancel);
		single_selection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					builder.cancel();
					option_choose_text.setText("单选");
					votingType = 1;
			}
		});
		more_selection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				option_choose_text.setText("多选（无限制）");
				votingType = 2;
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(dialog_choose_option);
	}

	/**
	 * Builds a bottom dialog with a transparent window background; a tap outside cancels it.
	 */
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
		builder.setCanceledOnTouchOutside(true);
		// If recording is still running when the dialog closes, the counter stops and the recorder
		// is stopped.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is set to the screen's pixel width, so the bottom dialog spans the display.
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	
	/**
	 * Same as showDialog, except that a tap outside does not close it, so a stray touch cannot end
	 * a recording.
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
		builder.setCanceledOnTouchOutside(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.FILL_PARENT));

		if (builder != null) {
			builder.show();
		}
	}

    /**多媒体*/
    private LinkedHashMap<String, File> buildFiles() {
		// Images come first, in uploadImages order and keyed by path, then each clip keyed as
		// "path|seconds"; the notification and homework writers read the seconds back from that
		// key. The same image path twice yields one part.
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			files.put(filepath, new File(filepath));
		}
		if(voiceVos.size() > 0){
			for(VoiceVo i : voiceVos){
				files.put(i.getFilePath()+"|"+i.getTime(), new File(i.getFilePath()));
			}
			return files;
		}else{
			return files;
		}
	}
    
    
    
    
    /**
     * Title and Users are left out when empty; Type, EndTime and Options are always sent.
     */
    private HashMap<String, Object> buildVotingParams(String SContent, int Type,String Users,String EndTime,String Options) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SContent != null && !"".equals(SContent)) {
			params.put("Title", SContent);
		}
		params.put("Type", Type);
		if (Users != null && !"".equals(Users)) {
			params.put("Users", Users);
		}
		params.put("EndTime", EndTime);
		params.put("Options", Options);
		return (HashMap<String, Object>) params;
	}


	/**
	 * SContent and Users are left out when empty; MainType and IsReply are always sent.
	 */
	private HashMap<String, Object> buildNotificationParams(String SContent, int MainType, String Users, int IsReply) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SContent != null && !"".equals(SContent)) {
			params.put("SContent", SContent);
		}
		params.put("MainType", MainType);
		if (Users != null && !"".equals(Users)) {
			params.put("Users", Users);
		}
		params.put("IsReply", IsReply);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Builds the fields for forum, album, sign-up and material posts, leaving out every null or
	 * empty value.
	 */
	private HashMap<String, Object> buildParams(String Title, String ClassKindID, String School_Course_ID, String EnterDate, String EnterEDate,
			String KindID, String PicTypeID, String ClassList) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Title != null && !"".equals(Title)) {
			params.put("Title", Title);
		}
		if (ClassKindID != null && !"".equals(ClassKindID)) {
			params.put("ClassKindID", ClassKindID);
		}
		if (School_Course_ID != null && !"".equals(School_Course_ID)) {
			params.put("School_Course_ID", School_Course_ID);
		}
		if (EnterDate != null && !"".equals(EnterDate)) {
			params.put("EnterDate", EnterDate);
		}
		if (EnterEDate != null && !"".equals(EnterEDate)) {
			params.put("EnterEDate", EnterEDate);
		}
		if (KindID != null && !"".equals(KindID)) {
			params.put("KindID", KindID);
		}
		if (PicTypeID != null && !"".equals(PicTypeID)) {
			params.put("PicTypeID", PicTypeID);
		}
		if (ClassList != null && !"".equals(ClassList)) {
			params.put("ClassList", ClassList);
		}
		return (HashMap<String, Object>) params;
	}

	/**
	 * Homework fields: an empty text, course, date or class list is left out, and IsSubmit is
	 * always sent.
	 */
	private HashMap<String, Object> buildHomeWorkParams(String SRC, String Course_ID, String PublicDate, String ClassList, int IsSubmit) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SRC != null && !"".equals(SRC)) {
			params.put("SRC", SRC);
		}
		if (Course_ID != null && !"".equals(Course_ID)) {
			params.put("Course_ID", Course_ID);
		}
		if (PublicDate != null && !"".equals(PublicDate)) {
			params.put("PublicDate", PublicDate);
		}
		if (ClassList != null && !"".equals(ClassList)) {
			params.put("ClassList", ClassList);
		}
		params.put("IsSubmit", IsSubmit);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Handles several sources, with arg0 the request code and arg1 the result code. The file
	 * chooser and image picker are matched by request code, the person choosers by result code,
	 * and a new course by request 88 with result 1.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {

		// A file from the system chooser is added to both lists and shown in the strip;
		// compression later passes over files that are not jpg or png.
		if (data != null && arg0 == SELECT_FILE_SD) {
			Uri uri = data.getData();
			file = FileUtils.getFile(uri);
			FujianUtil.parse(file.getPath());
			FujianUtil.getFileName(file.getPath());
			String path = file.getPath();
			uploadImages.add(path);
			selectImagesList.add(path);
			gridviewInit();
		}
		// Result code 11 carries vote recipients; the count label treats each student as its
		// parents.
		if(arg1 == 11){
			objects = (List<Object>) data.getSerializableExtra("obj");
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
			int type = data.getIntExtra("type", 0);
			// People reached: each StudentVO counts as its number of parents. Two teachers plus a
			// student with two parents give 3 + 2 - 1 = 4.
			int votingsize = objects.size();
			for (Object object : objects) {
				if (object instanceof StudentVO) {
					StudentVO studentVO = (StudentVO) object;
					votingsize =  votingsize + studentVO.getParent().size() - 1;
				}
			}
			// type 0 labels the count as teachers, type 1 as parents.
			if(type == 0){
				voting_num.setText("教师" + votingsize + "人");
			}
			if(type == 1){
				voting_num.setText("家长" + votingsize + "人");
			}
			
		}
		// Result code 111 carries notification recipients, counted the same way.
		if(arg1 == 111){
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
			objects = (List<Object>) data.getSerializableExtra("obj");
			int size = objects.size();
			for (Object object : objects) {
				if (object instanceof StudentVO) {
					StudentVO studentVO = (StudentVO) object;
					size =  size + studentVO.getParent().size() - 1;
				}
			}
			choose_person.setText(size + "人");
			
		}
		
		// After a course is created, the course list is reloaded and the returned course becomes
		// the selection; getCourseList later swaps it for the matching entry in the new list.
		if (arg0 == 88 && arg1 == 1) {
			getCourseList();
			selectCourse = (CourseVO) data.getSerializableExtra("crousevo");
		} else {
			switch (arg0) {
			// uploadImages is reset to a copy of selectImagesList, then the strip is redrawn.
			case CHOOSE_FILE:
				if (!selectImagesList.isEmpty()) {
					mIsHasMedios = true;
				} else {
					mIsHasMedios = false;
				}

				uploadImages.clear();
				uploadImages.addAll(selectImagesList);
				gridviewInit();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(arg0, arg1, data);
	}

	/**
	 * Ticks once a second on timeHandle while recording: adds a second and shows it, and at 120
	 * seconds presses the done button to stop.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {

			if (time >= 120) {// 录音满120秒自动结束
				done_btn.performClick();
			} else {
				time++;
				voice_text.setText(time + "s");
				timeHandle.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Plain main-thread handler used only to schedule runnable, so removeCallbacks can cancel
	 * pending ticks.
	 */
	private Handler timeHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * True from the start of a recording until whichever path stops it.
	 */
	private boolean isRecoed = false;

	/**
	 * Losing window focus stops voice playback and any recording in progress, closing the
	 * recording dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == false) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					voiceGridViewAdapter.notifyDataSetChanged();
				}
			}
			if (isRecoed) {
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
				voiceRecording.stop(true, true);
			}
		}
	}
	

	/**
	 * Worker thread for image compression, started on the first send; handlerpost1 is bound to its
	 * looper and quit in onDestroy.
	 */
	public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");public MyHandler handlerpost1;
	/**
	 * Runs on handlerThread1. Message 1 carries an image path and is turned into a compression
	 * runnable posted to the same looper, so the runnables run in arrival order.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final String filePath = (String) msg.obj;
				handlerpost1.post(new CompressImageRunnale(filePath));
				break;
			}
		}
	}
	/**
	 * Prepares one file on the compression thread and in every case ends by sending
	 * COMPRESS_RESULT to the main handler, so the count in handler can reach uploadCount.
	 */
	class CompressImageRunnale implements Runnable {
		String filePath;

		public CompressImageRunnale(String filePath) {
			this.filePath = filePath;
		}
		@Override
		public void run() {
			try {
				String type = FujianUtil.getFileType(filePath);
				// Only .jpg and .png files, by FujianUtil.getFileType, are shrunk and rotated;
				// other files are counted and sent as picked.
				if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
					String path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
					// The compressed path replaces the original at the same index, so buildFiles
					// uploads it in the same position.
					int index = uploadImages.indexOf(filePath);
					if (index != -1) {
						uploadImages.remove(index);
						uploadImages.add(index, path);
					}
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("filePath", path);
					message.setData(data);
					message.what = COMPRESS_RESULT;
					handler.sendMessage(message);
				} else {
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
	 * The handler's upload-progress message. Every finished compression sends it, and the
	 * handler's case COMPRESS_RESULT then advances uploadedCount.
	 */
	public static final int COMPRESS_RESULT = 5;
	/**
	 * Quits the compression thread's looper and frees the media player before the activity goes.
	 */
	@Override
	public void onDestroy() {
		if (handlerpost1 != null) {
			// Quitting the looper drops any compressions still queued and ends handlerThread1.
			handlerpost1.getLooper().quit();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Builds the popup only when none exists; while one is open, the earlier list is kept.
	 */
	private void getPopupWindow(final List<Object> objs,final Object obj) {
		if (popupWindow == null) {
			initPopuptWindow(objs,obj);
		}
	}
	/**
	 * Full-screen popup listing objs, with selectObj given to the adapter. The title follows the
	 * type of selectObj, so a null selection leaves the title unchanged. Tapping an item or the
	 * background dismisses it and clears popupWindow.
	 */
	@SuppressLint("InflateParams")
	private void initPopuptWindow(final List<Object> objs,Object selectObj) {
		View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
		InputMethodManager im;
		try {
			im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		ListView listView = (ListView) contactView.findViewById(R.id.listview);
		View bgView = contactView.findViewById(R.id.pop_bg_view);
		TextView title = (TextView) contactView.findViewById(R.id.title);
		classPopupAdapter.setObjs(objs);
		classPopupAdapter.setSelectObj(selectObj);
		if (selectObj instanceof ClassVO) {
			title.setText("选择班级");
		}else if (selectObj instanceof KindVO) {
			title.setText("选择相册");
		}else if (selectObj instanceof CourseVO) {
			title.setText("选择学科");
		}else if (selectObj instanceof ClassKindVO) {
			title.setText("选择分类");
		}
		listView.setAdapter(classPopupAdapter);
		// A touch on the background closes the popup and clears the field, so the next open builds
		// a fresh one.
		bgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// Routes the picked item to the label and selection field for the current fromType.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = objs.get(position);
				if ("0".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						dyna_choose_class.setText(((ClassVO)object).getName());
					}
					if (object instanceof ClassKindVO) {
						forum_choose_kind.setText(((ClassKindVO)object).getClassKindName());
						selectForumKind = (ClassKindVO)object;
					}
				}else if ("1".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						photo_choose_class.setText(((ClassVO)object).getName());
					}else if (object instanceof KindVO) {
						photo_choose_kind.setText(((KindVO)object).getKindName());
						selectKind = (KindVO)object;
					}
				}else if ("2".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						profile_choose_class.setText(((ClassVO)object).getName());
					}
				}else if ("3".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						homework_choose_class.setText(((ClassVO)object).getName());
					}else if (object instanceof CourseVO) {
						CourseVO cv = (CourseVO) object;
						// An entry named "添加学科..." opens course creation; for homework it uses
						// request 88, whose result reloads the courses.
						if(cv.getCourse_Name().contains("添加学科...")){
							Intent intent = new Intent();
							intent.setClass(ZonePublishActivity.this, CreateCourseActivity.class);
							startActivityForResult(intent, 88);
						}else{
							homework_course.setText(((CourseVO)object).getCourse_Name());
							selectCourse = (CourseVO)object;
						}
					}
				}else if ("4".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						datum_choose_class.setText(((ClassVO)object).getName());
					}else if (object instanceof CourseVO) {
						CourseVO cv = (CourseVO) object;
						if(cv.getCourse_Name().contains("添加学科...")){
							Intent intent = new Intent();
							intent.setClass(ZonePublishActivity.this, CreateCourseActivity.class);
							startActivity(intent);
						}else{
							datum_course.setText(((CourseVO)object).getCourse_Name());
							selectCourse = (CourseVO)object;
						}
					}
				}
				
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The popup covers the whole display.
		popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}
	
	/**
	 * Loads the course list and picks the selection: the course with the same name and season as
	 * the current selectCourse, or the first course when none is set. Message 2 then shows it and
	 * closes the progress dialog.
	 */
	public void getCourseList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/ApiGetCourseList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost("获取学科失败");
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							try {
								courses = gson.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeToken<List<CourseVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(selectCourse != null){
								for(CourseVO c : courses){
									if(c.getCourse_Name().equalsIgnoreCase(selectCourse.getCourse_Name()) && c.getSeasonID().equalsIgnoreCase( selectCourse.getSeasonID())){
										selectCourse = c;
										break;
									}
								}
							}else{
								selectCourse = courses.get(0);
							}
						}
						// Sent only when HasError is false.
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Loads the forum kinds, stores their names joined without a separator under ALL_CF_KIND in
	 * preferences, and sends message 101 to select the first.
	 */
	public void getClassKindList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/AppCloudForum/ApiGetForumClassKind", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();

				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						if (jsonObject.has("Data")) {
							JSONArray jarr = jsonObject.getJSONArray("Data");
							Gson gson = new Gson();
							try {
								forumkinds = gson.fromJson(jarr.toString(), new TypeToken<List<ClassKindVO>>() {}.getType());
								String kindStr = "";
								for(ClassKindVO kind : forumkinds){
									kindStr += kind.getClassKindName();
								}
								Log.e("test", "kindStr:"+kindStr);
								SharedPreferences.Editor editor = preference.edit();
				                editor.putString("ALL_CF_KIND", kindStr);
				                editor.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(101);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Loads the album kinds for the given ClassKindID and sends message 1 to select the first.
	 */
	public void getClassPhotoKind(String ClassKindID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassPhoto/ApiGetClassPhotoKind?ClassKindID=" + ClassKindID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();

				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						if (jsonObject.has("Data")) {
							JSONArray jarr = jsonObject.getJSONArray("Data");
							Gson gson = new Gson();
							try {
								kinds = gson.fromJson(jarr.toString(), new TypeToken<List<KindVO>>() {}.getType());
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
	
	/**
	 * Back always asks before leaving, through tipSaveEdit.
	 */
	@Override
	public void onBackPressed() {
		tipSaveEdit();
	}
	
	/**
	 * Confirm closes the screen and drops the draft; cancel only closes the dialog.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) { 
					dialog.dismiss();
					finish();
				}
			});
        builder.setNegativeButton(R.string.cancel,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
        builder.create().show();
	}
}
