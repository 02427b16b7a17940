/*
 * Runs one screen that sends a repair request in one of four modes, picked by the integer extra
 * "repairType": 1 adds a request, 2 records its handling, 3 rates it and 4 edits it. initView
 * shows the fields each mode needs and picks the endpoint. Pictures, files, voice clips, emoji
 * faces and a department choice collect in fields and in the static picture lists. Tapping
 * tv_right validates the input and sends COMPRESS_RESULT to handler, which builds that mode's
 * parameters and files and hands them to RepairPost. RepairPost runs postThread's multipart POST
 * off the main thread, and a reply without HasError leads to message 3, which broadcasts
 * "REPAIR_LIST_REFRESH" and closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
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
import android.text.Spannable;
import android.text.SpannableString;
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
import android.view.ViewTreeObserver;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceGridViewAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.DepartmentVo;
import com.Tortavex.ikuihuaparent.entry.RepairDetailVo;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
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
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onClick serves clicks on tv_right, add_image, add_voice, face_show_btn and evaluate_tv, and
 * onTouch serves touches on the text field; initView registers both.
 */
public class RepairPublicActivity extends UMBaseActivity implements View.OnClickListener, OnTouchListener {

    private TextView tv_title;
    private RepairDetailVo repairDetail;
    /**
     * Mode read once in onCreate from the "repairType" extra. It is 0 when the extra is absent,
     * which matches none of the branches in initView or handler, so url stays null and a submit
     * builds nothing.
     */
    private int repairType;
    private RelativeLayout repair_evaluate,repair_status;
    RelativeLayout repair_title;
    private TextView evaluate_tv,repair_status_tv;
    private Button done_btn;
    private View avatar_dialog;
    /**
     * Holds the latest submission task, which RepairPost creates and starts.
     */
    AsyncTask<Void, Void, String> repairPost;
    private LinearLayout homework_file_ll;
    private RelativeLayout sms_ll,repair_department_RL;
    private TextView avatar_tip, avatar_confirm, avatar_cancel,repair_department_tv;
    /**
     * Shared by showDialog and showVoiceDialog. Each call replaces it, so
     * builder.cancel() and builder.dismiss() always act on the most recently shown dialog.
     */
    private Dialog builder = null;
    /**
     * Departments parsed from apiDepartList's reply. It stays null until that reply arrives, so
     * until then tapping the department row opens nothing.
     */
    List<DepartmentVo> depart_List;
    private ClassPopupAdapter classPopupAdapter;
    /**
     * Department whose ID is sent. Mode 1 takes the first listed department when the list arrives,
     * mode 4 builds it from repairDetail's name and ID, and a tap in the popup list replaces it.
     */
    DepartmentVo selectDepart;
    AQuery aq;
    /**
     * Endpoint picked per mode in initView and passed to postThread by RepairPost.
     */
    private String url;
    /**
     * Request ID read from the "MainID" extra in modes 2 and 3 and sent as "BaoxiuID". Mode 4
     * sends repairDetail.getBaoxiuid() instead.
     */
    private int MainID;
    /**
     * Raw and MP3 paths for the clip being recorded, set on each tap of the record button. Only
     * the MP3 path is stored in a VoiceVo and uploaded.
     */
    String voiceFileNameRaw;
    String voiceFileNameMp3;
    private VoiceRecording voiceRecording;
    PopupWindow popupWindow;
    private MediaPlayer mediaPlayer;
    EditText repair_title_et;
    private TextView voice_text;
    /**
     * Whole seconds recorded so far. runnable raises it once a second, and it is stored as the
     * clip's length. A value of 0 means the clip is rejected as too short.
     */
    private int time;
    /**
     * Passed to PicUtil when a picture is shrunk. Nothing in this screen sets it to true.
     */
    private boolean isOriginal = false;
    private ToggleButton push_open_off;

    private MyGridView gridView, voiceGridView;
    private EditText editText;
    private ImageView add_image, add_voice;
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
    /**
     * Static so the picker and viewer screens can see the same list: the picture picker
     * (ImageGridAdapter) writes ZonePublishActivity's list for this screen's FROM_TYPE "111". It
     * drives the thumbnail grid, and its size decides whether the trailing add cell is shown.
     */
    public static ArrayList<String> selectImagesList = ZonePublishActivity.selectImagesList;
    /**
     * Paths that buildFiles actually sends. They are kept in the same order as selectImagesList;
     * compression swaps a path in place at the same index. It is ZonePublishActivity's, which the
     * thumbnail's delete button (ZonePublishPicGridViewAdapter) rewrites.
     */
    public static ArrayList<String> uploadImages = ZonePublishActivity.uploadImages;
    VoiceGridViewAdapter voiceGridViewAdapter;

    private ViewPager mFaceViewPager;
    private LinearLayout mFaceRoot;
    private FaceViewPage faceViewPage;
    private ImageButton mFaceSwitchBtn;
    private File file;
    /**
     * Created on the main thread, so runnable's delayed posts run there and can update voice_text.
     * Its handleMessage adds nothing.
     */
    private Handler timeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    float width;
    private RelativeLayout publishRL;
    private LinearLayout faceRL;

    private Map<ImageView, Boolean> isPlayMap = new HashMap<>();
    /**
     * The indicator's page listener sets it. getGridView's click handler uses it to spot the last
     * page and to turn a cell position into a face index.
     */
    private int mCurrentPage = 0;// 當前表情頁
    private InputMethodManager mInputMethodManager;
    private WindowManager.LayoutParams mWindowNanagerParams;
    /**
     * Mode values for initDialog. CHOOSE_FILE is also the request code for the picture picker, so
     * onActivityResult gets picker results under it.
     */
    private final int REPAIR_STATUS = 0;
    private final int CHOOSE_FILE = 1;
    /**
     * mIsFaceShow is true while the emoji pager is open, and mIsInputShow while the keyboard
     * should show. The face button, text touches and blank-area touches switch them as a pair.
     */
    private boolean mIsFaceShow = false;
    private boolean mIsInputShow = false;
    /**
     * Set after the picker returns, from whether any picture is selected.
     */
    private boolean mIsHasMedios = false;
    private TextView tv_right;
    /**
     * handler zeroes both just before comparing them, so the comparison there holds every time
     * COMPRESS_RESULT arrives.
     */
    int uploadCount = 0;
    int uploadedCount = 0;
    /**
     * Passed as "FROM_TYPE" to the picker, the thumbnail adapter and the viewer, so all three work
     * on this screen's lists.
     */
    String fromType = "111";
    /**
     * Status sent in mode 2. It is "2" after choosing 已完成 (completed), "1" after choosing 处理中 (in
     * progress), and stays "2" if the status dialog is never used.
     */
    private String repair_statu = "2";
    private ArrayList<String> deleteList = new ArrayList<String>();
    /**
     * One message code serves both a tv_right submit and the end of a compression; handler treats
     * both as "build and send now".
     */
    public static final int COMPRESS_RESULT=5;
    /**
     * Request code whose result is treated as one file picked from storage and appended to both
     * picture lists.
     */
    private static final int SELECT_FILE_SD = 2;
    public MyHandler handlerpost1;
    private StringBuilder FavorSource=new StringBuilder();
    private Intent intent;
    /**
     * Rating sent in mode 3: 1 for 不满意 (dissatisfied), 2 for 满意 (satisfied) and 3 for 非常满意 (very
     * satisfied). It starts at 2 to match the label evaluate_tv shows first.
     */
    private int Manyidu = 2;
    /**
     * Face keys in the face map's iteration order. Index n here names the same face as index n of
     * the map's values array, which getGridView decodes.
     */
    List<String> mFaceMapKeys;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    /**
     * Order matters here. The static lists are cleared before initView and gridviewInit, so
     * pictures left by another screen that shares them don't appear. initView must run before
     * initFaceView, gridviewInit and the keyboard call, because it assigns the views and
     * mInputMethodManager they use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_public);
        IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
        // The keys are copied into a list once, so emoji clicks can look a key up by its position.
        Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float scale = dm.density;
        width = dm.widthPixels;

        aq = new AQuery(this);
        classPopupAdapter = new ClassPopupAdapter(this);
        intent=getIntent();
        repairType = intent.getIntExtra("repairType", 0);
        selectImagesList.clear();
        uploadImages.clear();
        initView();
        initFaceView();
        gridviewInit();
        // Opens the screen with the keyboard hidden. This depends on initView having set
        // mInputMethodManager and editText.
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Releases the player shared with voiceGridViewAdapter. It is nulled so the null check in
     * onWindowFocusChanged skips it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        repair_title=  (RelativeLayout)getView(R.id.repair_title);
        repair_title_et=  (EditText)getView(R.id.repair_title_et);
        sms_ll = (RelativeLayout) getView(R.id.sms_ll);
        repair_department_tv = (TextView) getView(R.id.repair_department_tv);
        repair_department_RL = (RelativeLayout) getView(R.id.repair_department_RL);
        // Only modes 1 and 4 open the picker; mode 2 shows the department read-only. The list is
        // copied into List<Object> because the popup adapter takes generic objects. getPopupWindow
        // builds a new popup only when none exists.
        repair_department_RL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (repairType == 1 || repairType == 4) {
                    if (depart_List != null) {
                        List<Object> objs = new ArrayList<Object>();
                        for (final DepartmentVo course : depart_List) {
                            objs.add(course);
                        }
                        getPopupWindow(objs, selectDepart);
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    }
                }
            }
        });
        tv_title = (TextView) getView(R.id.tv_title);
        // Made before the voice adapter, because the adapter plays clips through this same player.
        // onBackPressed and onWindowFocusChanged stop it, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
        homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
        repair_evaluate = (RelativeLayout) getView(R.id.repair_evaluate);
        evaluate_tv = (TextView) getView(R.id.evaluate_tv);
        repair_status_tv = (TextView) getView(R.id.repair_status_tv);
        repair_status = (RelativeLayout) getView(R.id.repair_status);
        repair_status.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initDialog(REPAIR_STATUS);
            }
        });
        add_image = (ImageView) getView(R.id.add_image);
        add_image.setOnClickListener(this);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.zone_publish_edit);
        editText.setOnTouchListener(this);
        gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
        voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
        voiceRecording = new VoiceRecording();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWindowNanagerParams = getWindow().getAttributes();
        add_voice = (ImageView) getView(R.id.add_voice);
        add_voice.setOnClickListener(this);
        mFaceSwitchBtn = (ImageButton)findViewById(R.id.face_show_btn);
        mFaceSwitchBtn.setOnClickListener(this);
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        faceRL = (LinearLayout) findViewById(R.id.faceRL);
        publishRL = (RelativeLayout) findViewById(R.id.publishRL);
        // The keyboard counts as shown when the root view is more than 100 px taller than
        // publishRL. For example, root 1920 and publishRL 1100 give 820, so the face bar is shown.
        // The bar also shows while the face panel is open. This listener never hides the bar;
        // back, blank-area touches and grid taps do.
        publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (publishRL.getRootView().getHeight() - publishRL.getHeight() > 100) {
                    faceRL.setVisibility(View.VISIBLE);
                } else if (mIsFaceShow) {
                    faceRL.setVisibility(View.VISIBLE);
                }
            }
        });
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Resets the panel state before onBackPressed asks whether to discard the edit.
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                onBackPressed();
            }
        });

        //新增
        if (repairType == 1) {
            // The mode branches are separate if blocks, and each value from 1 to 4 matches exactly
            // one of them. initData runs after all of them.
            url = Constant.BASE_URL + "API/Repair/AddSRepair_YS";
            repair_department_RL.setVisibility(View.VISIBLE);
            tv_title.setText("新增报修");
            // The reply to this request fills depart_List and, in this mode only, preselects the
            // first department.
            apiDepartList();
        }

        //报修处理
        if (repairType == 2) {
            tv_title.setText("报修处理");
            url = Constant.BASE_URL + "API/Repair/UpSRepairsh_YS";
            MainID = intent.getIntExtra("MainID", 0);
            repair_status.setVisibility(View.VISIBLE);
            homework_file_ll.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            // Handling mode hides the subject row and shows the status row and the attachments.
            // Showing the attachments matches repair_statu's starting value "2".
            repair_title.setVisibility(View.GONE);
            editText.setHint("审核意见");
            // repairDetail must be in the intent in modes 2 and 4, because its getters are called
            // right away.
            repairDetail = (RepairDetailVo)this.getIntent().getSerializableExtra("repairDetail");
            repair_department_RL.setVisibility(View.VISIBLE);
            repair_department_tv.setText(repairDetail.getShoulibumeng() + "   ");
            // Clearing the compound drawables, together with the row's click handler ignoring mode
            // 2, leaves the department as a fixed label.
            repair_department_tv.setCompoundDrawables(null,null,null,null);
        }

        //报修评价
        if (repairType == 3) {
            tv_title.setText("报修评价");
            url = Constant.BASE_URL + "API/Repair/UpSRepairpj_YS";
            MainID = intent.getIntExtra("MainID", 0);
            repair_evaluate.setVisibility(View.VISIBLE);
            // Starts on 满意 to match Manyidu's default of 2. Tapping the label opens
            // initEvaluateDialog.
            evaluate_tv.setText("满意");
            evaluate_tv.setOnClickListener(this);
            // Rating mode hides the text field, and onClick skips the empty-text check for mode 3.
            sms_ll.setVisibility(View.GONE);
            repair_title.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            repair_department_RL.setVisibility(View.GONE);
        }

        //编辑报修
        if (repairType == 4){
            repairDetail = (RepairDetailVo)this.getIntent().getSerializableExtra("repairDetail");
            apiDepartList();
            // Built from the stored request, so the edit has a department ID even before the list
            // arrives. apiDepartList does not overwrite it, because its first-item default applies
            // only in mode 1.
            selectDepart = new DepartmentVo();
            selectDepart.setBumen(repairDetail.getAcceptDepart());
            selectDepart.setID(repairDetail.getShoulibumengID());
            tv_title.setText("编辑报修");
            repair_department_RL.setVisibility(View.VISIBLE);
            url = Constant.BASE_URL + "API/Repair/UpSRepair_YS";
            repair_department_tv.setText(repairDetail.getShoulibumeng());
            repair_title_et.setText(repairDetail.getZhuti());
            editText.setText(repairDetail.getNeirong());

            // The voice grid is sized by its clip count, with dp_64 plus 30 px per cell. voiceVos
            // is still empty at this point, so the width comes out 0 until a clip is added.
            ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
            float gridview_width = getResources().getDimension(R.dimen.dp_64);
            int size = voiceVos.size();
            int itemWidth = (int) (gridview_width + 30);
            int gridviewWidth = itemWidth * size;
            params.width = gridviewWidth;
            voiceGridView.setLayoutParams(params);
            voiceGridView.setColumnWidth((int) (gridview_width + 15));
            voiceGridView.setStretchMode(GridView.NO_STRETCH);
            voiceGridView.setAdapter(voiceGridViewAdapter);
            voiceGridViewAdapter.notifyDataSetChanged();
        }
        initData();
    }


    /**
     * Stops any clip that is playing, then shows the discard prompt. super is not called, so the
     * back key closes the screen only through the prompt's confirm button.
     */
    @Override
    public void onBackPressed() {
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        tipSaveEdit();
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. The subject is required
     * in modes 1 and 4, and a department only in mode 1, since mode 4 has one built in initView.
     * Text is required in every mode but 3. The text may have at most 500 characters, so 501 is
     * refused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                String title = repair_title_et.getText().toString();
                final String text = editText.getText().toString();

                if ((repairType == 1 || repairType == 4) && StringUtil.empty(title)) {
                    LogUtil.showTost("请填写主题");
                    break;
                }

                if (repairType == 1 && selectDepart == null) {
                    LogUtil.showTost("请选择受理部门");
                    break;
                }

                if (StringUtil.empty(text) && repairType != 3) {
                    LogUtil.showTost("描述一下吧");
                    break;
                }

                if (text.length() > 500) {
                    LogUtil.showTost("描述不能超过500字");
                    break;
                }

                // Submission goes through handler message COMPRESS_RESULT, which builds the
                // parameters for the current mode and starts RepairPost.
                handler.sendEmptyMessage(COMPRESS_RESULT);
                break;
            // Switches between the emoji pager and the keyboard, and swaps the button icon to
            // offer the other choice.
            case R.id.face_show_btn:
                if (!mIsFaceShow) { // 显示表情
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
                    mInputMethodManager.showSoftInput(editText, 0);
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    mIsFaceShow = false;
                    mIsInputShow = true;
                }
                break;

            case R.id.add_image:
                startActivityForResult(new Intent(this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
                break;

            case R.id.add_voice:
                // Allows at most 8 clips. With 8 already in voiceVos, the next tap only shows a
                // toast.
                if (voiceVos.size() < 8) {
                    voiceDialog();
                } else {
                    LogUtil.showTost("最多发送8条语音！");
                }
                break;
            case R.id.evaluate_tv:
                initEvaluateDialog();
                break;
        }
    }


    /**
     * Losing window focus stops playback and cancels any recording. isRecoed is cleared before
     * builder.dismiss(), so the dismiss listener, which checks the same flag, does not stop the
     * recorder a second time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // Redraws the voice cells once playback has stopped.
                voiceGridViewAdapter.notifyDataSetChanged();
            }
            if (isRecoed) {
                isRecoed = false;
                timeHandle.removeCallbacks(runnable);
                builder.dismiss();
                voiceRecording.stop(true,true);
            }
        }
    }
    /**
     * True from the record tap until done, the two-minute limit, a dismiss or a loss of focus. The
     * dismiss listeners and onWindowFocusChanged read it to know that a recording must be stopped.
     */
    private boolean isRecoed = false;
    /**
     * Builds the recording dialog. The ready button starts a clip; the done button stops it in the
     * background and adds it to voiceVos if it lasted at least one tick.
     */
    private void voiceDialog() {
        View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
        final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
        done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
        voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);

        ready_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isRecoed = true;
                ready_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                long startVoiceT = System.currentTimeMillis();
                String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
                File voiceFile = getExternalFilesDir(null);
                String path = voiceFile.getAbsolutePath();
                Log.i("mag", "path : " + path);
                // Each name joins the directory path, a dot, a 17-digit millisecond stamp and the
                // extension. For directory "/a/files" the MP3 is "/a/files.<stamp>.mp3", which
                // lies next to that directory rather than inside it.
                voiceFileNameRaw = path + "." + str + ".raw";
                voiceFileNameMp3 = path + "." + str + ".mp3";
                voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
                // The counter restarts at 0, and the first tick comes one second later.
                time = 0;
                timeHandle.postDelayed(runnable, 1000);
            }
        });
        done_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPreExecute runs on the main thread and stops the ticker and closes the dialog
                // before doInBackground stops the recorder. isRecoed is cleared first, so the
                // dismiss listener leaves the recorder alone.
                AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonUtils.showProgressDialog(RepairPublicActivity.this, "");
                        isRecoed = false;
                        timeHandle.removeCallbacks(runnable);
                        builder.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // Tapping done within the first second leaves time at 0, so no VoiceVo is
                        // added.
                        if (time <= 0) {
                            LogUtil.showTost("录音时间太短，请重新录制！");
                        } else {
                            VoiceVo voiceVo = new VoiceVo();
                            voiceVo.setTime(time + "");
                            voiceVo.setFilePath(voiceFileNameMp3);
                            voiceVos.add(voiceVo);

                            // The width grows with the clip count. If dp_64 is 128 px and there
                            // are 2 clips, each cell is 158 px, the grid is 316 px and columns are
                            // 143 px.
                            ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
                            float gridview_width = getResources().getDimension(R.dimen.dp_64);
                            int size = voiceVos.size();
                            int itemWidth = (int) (gridview_width + 30);
                            int gridviewWidth = itemWidth * size;
                            params.width = gridviewWidth;
                            voiceGridView.setLayoutParams(params);
                            voiceGridView.setColumnWidth((int) (gridview_width + 15));
                            voiceGridView.setStretchMode(GridView.NO_STRETCH);
                            voiceGridView.setAdapter(voiceGridViewAdapter);
                            voiceGridViewAdapter.notifyDataSetChanged();
                        }

                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // The recorder is stopped on a worker thread, so the main thread stays
                        // free while it finishes.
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
     * Ticks once a second and updates the label. Once time reaches 120, the next tick taps done,
     * so a clip stops about 121 s after it starts and is saved with length 120.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (time >= 120) {
                done_btn.performClick();
            } else {
                time++;
                voice_text.setText(time + "s");
                timeHandle.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 底部弹窗
     */
    public void showDialog(View view) {
        // Shows view as a full-width bottom dialog that closes on an outside touch. It replaces
        // builder, and its dismiss listener stops any recording still running.
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1f;
        win.setAttributes(wlp);

        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRecoed) {
                    isRecoed = false;
                    timeHandle.removeCallbacks(runnable);
                    builder.dismiss();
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

    /**
     * Same as showDialog, except an outside touch does not close it, so a tap beside the recording
     * dialog does not end a recording.
     */
    public void showVoiceDialog(View view) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1f;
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

    /**
     * A SELECT_FILE_SD result appends the chosen file's path to both picture lists and rebuilds
     * the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == SELECT_FILE_SD) {
                Uri uri = data.getData();
                file = FileUtils.getFile(uri);
                FujianUtil.parse(file.getPath());
                FujianUtil.getFileName(file.getPath());
                String path = file.getPath();
                uploadImages.add(path);
                selectImagesList.add(path);
                gridviewInit();
            }
        }
        // This runs whatever the resultCode, even with no data. add_image and the dialog's photo
        // choice both launch with request code CHOOSE_FILE, so results from both pickers land here.
        switch (requestCode) {
            case CHOOSE_FILE:
                if (!selectImagesList.isEmpty()) {
                    mIsHasMedios = true;
                } else {
                    mIsHasMedios = false;
                }
                // uploadImages is rebuilt from the selection, so both lists hold the same paths in
                // the same order.
                uploadImages.clear();
                uploadImages.addAll(selectImagesList);
                gridviewInit();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载图片
     */
    private void gridviewInit() {
        // Rebuilds the thumbnail grid with a fresh adapter on each call. Below 9 pictures, one
        // extra cell is added for the add button. For example, 3 pictures give 4 cells and a width
        // of 4 × (dp_64 + 15); at 9 pictures no add cell appears.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
        adapter.setIsdel(false);
        adapter.setSelectedPosition(0);

        int size;
        if (selectImagesList.size() < 9) {
            size = selectImagesList.size() + 1;
        } else {
            size = selectImagesList.size();
        }

        for (int i = 0; i < selectImagesList.size(); i++) {

            System.out.println(selectImagesList.get(i));
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        float gridview_width = getResources().getDimension(R.dimen.dp_64);
        int gridviewWidth = (int) (gridview_width + 15) * size;
        params.width = gridviewWidth;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (gridview_width + 15));
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {
            // The add cell sits at index selectImagesList.size() and opens the photo/file dialog.
            // Pictures open the pager viewer at their position, and other files open in
            // FujianUtil's attachment view.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                if (position == selectImagesList.size()) {
                    initDialog(CHOOSE_FILE);
                } else {
                    String pathType = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
                    // The MIME type picks the viewer; only types ending in jpg, jpeg, png or gif
                    // count as images.
                    if (pathType.endsWith("jpg") || pathType.endsWith("jpeg") || pathType.endsWith("png") || pathType.endsWith("gif")) {
                        startActivity(new Intent(RepairPublicActivity.this, ImageViewPagerActivity.class)
                                .putStringArrayListExtra("selectedImgs", selectImagesList)
                                .putExtra("postion", position).putExtra("FROM_TYPE", fromType));
                        overridePendingTransition(0, 0);
                    } else {
                        FujianUtil fujianUtil = new FujianUtil();
                        fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", RepairPublicActivity.this);

                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            // A long press on any cell puts the adapter into delete mode and redraws the grid.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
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
     * 变更事件
     */
    public void initDialog(final int i) {
        // Fills one two-button bottom dialog whose meaning depends on i. For REPAIR_STATUS, the
        // tip row means completed and the confirm row means in progress. For CHOOSE_FILE, the tip
        // row opens the picture picker. Every button closes the dialog through builder.cancel().
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar,
                null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog
                .findViewById(R.id.delete_confirm);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
        if (i == REPAIR_STATUS) {
            avatar_confirm.setText("处理中");
            avatar_cancel.setText("取消");
            avatar_tip.setText("已完成");

        } else if (i == CHOOSE_FILE) {
            avatar_confirm.setText("文件");
            avatar_cancel.setText("取消");
            avatar_tip.setText("照片");
        }
        avatar_tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == REPAIR_STATUS) {
                    //已完成
                    repair_status_tv.setText("已完成");
                    repair_statu = "2";
                    // Completed shows the attachment area again and in-progress hides it. handler
                    // later drops all attachments when the status is "1".
                    homework_file_ll.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                } else if (i == CHOOSE_FILE) {
                    startActivityForResult(new Intent(RepairPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
                }
                // Cancelling fires the dismiss listener too, but isRecoed is false outside a
                // recording, so nothing more happens.
                builder.cancel();
            }

        });
        avatar_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (i == REPAIR_STATUS) {
                    //处理中
                    repair_status_tv.setText("处理中");
                    repair_statu = "1";
                    homework_file_ll.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                } else if (i == CHOOSE_FILE) {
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
     * 评价事件
     */

    public void initEvaluateDialog(){
        // Each choice stores its rating in Manyidu and shows its label. Cancel keeps the previous
        // rating.
        final View evaluate_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_repair_evaluate, null);
        final TextView not_satisfied = (TextView) evaluate_dialog.findViewById(R.id.not_satisfied);
        final TextView satisfaction = (TextView) evaluate_dialog.findViewById(R.id.satisfaction);
        final TextView very_satisfied = (TextView) evaluate_dialog.findViewById(R.id.very_satisfied);
        final TextView cancel = (TextView) evaluate_dialog.findViewById(R.id.cancel);

        not_satisfied.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //不满意
                Manyidu = 1;
                evaluate_tv.setText("不满意");
                builder.cancel();
            }
        });

        satisfaction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //满意
                Manyidu = 2;
                evaluate_tv.setText("满意");
                builder.cancel();
            }
        });
        very_satisfied.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //非常满意
                Manyidu = 3;
                evaluate_tv.setText("非常满意");
                builder.cancel();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        showDialog(evaluate_dialog);
    }
    /**
     * Builds six emoji pages into the pager and hooks up the dot indicator, whose page listener
     * keeps mCurrentPage current. The panel starts hidden.
     */
    private void initFaceView() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        final FacePageAdeapter adapter = new FacePageAdeapter(lv);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mCurrentPage);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceRoot.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                mCurrentPage = p;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

        });

    }

    /**
     * Builds the 7-column emoji page for page i. A tap either deletes backwards from the cursor or
     * adds the tapped face.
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
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // Drags are swallowed, so moving a finger over a page does not scroll its grid.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 最后一页
                if (mCurrentPage == 5) {
                    // On page 5 the delete cell is at position FACE_NUM % 20; on the other pages
                    // it is at NUM.
                    if (position == MyApplication.getInstance().FACE_NUM%20) {
                        int selection = editText.getSelectionStart();
                        String text = editText.getText().toString();
                        if (selection > 0) {
                            // text2 runs from the character before the cursor to the end, so it
                            // equals "]" only when the cursor is at the end and the text ends in
                            // ']'. Then everything from the last '[' to the cursor is removed; for
                            // example, "hi[ab]" with the cursor at 6 loses "[ab]". Otherwise one
                            // character before the cursor is deleted.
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
                        // Page and position give the face's index in the map. For example, page 2,
                        // position 4 gives 2 × NUM + 4.
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer)MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                        if (bitmap != null) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            // The face is scaled to a square 10 px larger than the text size. For
                            // example, 42 px text and a 104 px bitmap give 52 px and a scale of
                            // 0.5.
                            int newHeight = (int) textsize + 10;
                            int newWidth = (int) textsize + 10;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建立矩阵
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 对图片进行缩放
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                                    rawHeigh, matrix, true);

                            ImageSpan imageSpan = new ImageSpan(RepairPublicActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);

                            // The image covers the key from '[' through ']', so the text keeps the
                            // key while the field shows the picture. The span is appended at the
                            // end of the text, not at the cursor.
                            spannableString.setSpan(imageSpan,
                                    emojiStr.indexOf('['),
                                    emojiStr.indexOf(']') + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.append(spannableString);
                        } else {
                            // If the resource does not decode, the key is inserted as plain text
                            // at the cursor, and the cursor moves past it.
                            String ori = editText.getText().toString();
                            int index = editText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));
                            editText.setText(stringBuilder.toString());
                            editText.setSelection(index + mFaceMapKeys.get(count).length());
                        }
                    }
                } else {
                    // Other pages are handled the same way as the last page, with the delete cell
                    // at position NUM.
                    if (position == MyApplication.getInstance().NUM) {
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
                    } else {
                        float textsize = editText.getTextSize();
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer)MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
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
                            // 对图片进行缩放
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                                    rawHeigh, matrix, true);

                            ImageSpan imageSpan = new ImageSpan(RepairPublicActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);

                            spannableString.setSpan(imageSpan,
                                    emojiStr.indexOf('['),
                                    emojiStr.indexOf(']') + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.append(spannableString);
                        } else {
                            String ori = editText.getText().toString();
                            int index = editText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));
                            editText.setText(stringBuilder.toString());
                            editText.setSelection(index + mFaceMapKeys
                                    .get(count).length());
                        }
                    }
                }
            }

        });
        return gv;
    }

    /**
     * 禁止表情网格滑动
     */
    private OnTouchListener forbidenScroll() {
        // Returns true only for ACTION_MOVE. Drags are consumed, while taps still reach the grid's
        // item click.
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
     * 上传文件
     */
    private LinkedHashMap<String, File> buildFiles() {
        // Collects the upload files keyed by path, pictures first and then clips, in the order
        // LinkedHashMap keeps. Clip keys get "|" plus the length in seconds, which postThread
        // reads back. Paths whose file no longer exists are skipped, and a repeated picture path
        // yields one entry.
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        for (String filepath : uploadImages) {
            File file = new File(filepath);
            if (file.exists()) {
                files.put(filepath, file);
            }
        }
        if (voiceVos.size() > 0) {
            for (VoiceVo i : voiceVos) {
                File file = new File(i.getFilePath());
                if (file.exists()) {
                    files.put(i.getFilePath() + "|" + i.getTime(), file);
                }
            }
        }
        return files;
    }

    /**
     * UTF-8 is declared for both text and file parts. The 30 000 ms timeout applies separately to
     * connecting and to reading.
     */
    private final static String CHARSET = "utf-8"; // 设置编码
    private static final int TIME_OUT = 30 * 1000; // 超时时间

    private HashMap<String, Object> buildRepairPublicParams(String Title, String content) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Subject", Title);
        params.put("Content", content);
        // selectDepart is set by now: in mode 1 onClick refuses to submit until the department
        // list has filled it.
        params.put("ID", selectDepart.getID());
        return (HashMap<String, Object>) params;

    }

    /**
     * Edit request. The request ID comes from the caller (handler passes
     * repairDetail.getBaoxiuid()), and the department ID from selectDepart, which initView builds
     * in mode 4.
     */
    private HashMap<String, Object> buildEditRepairParams(String Title, String content,int MainID) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Subject", Title);
        params.put("Content", content);
        params.put("BaoxiuID", MainID);
        params.put("ID", selectDepart.getID());
        return (HashMap<String, Object>) params;

    }

    /**
     * Handling request: the comment text, the request ID, and the status chosen in the status
     * dialog.
     */
    private HashMap<String, Object> buildRepairDisposeParams(String intro, int MainID) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Content", intro);
        params.put("BaoxiuID", MainID);
        params.put("Status",repair_statu);
        return (HashMap<String, Object>) params;

    }

    /**
     * Rating request: only the request ID and the rating, with Star given Manyidu.
     */
    private HashMap<String, Object> buildRepairEvaluateParams(int MainID, int Star) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BaoxiuID",MainID);
        params.put("Manyidu", Star);
        return (HashMap<String, Object>) params;

    }

    /**
     * Shows a progress dialog, posts on a worker thread, then reads HasError and Message from the
     * JSON reply on the main thread. Only a reply without an error sends message 3, which closes
     * the screen.
     */
    private void RepairPost(final Map<String, Object> params, final Map<String, File> files) {
        repairPost = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(RepairPublicActivity.this, "");
            }

            @Override
            protected String doInBackground(Void... arg0) {
                return postThread(params, files,url);

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                // postThread returns "" when the request fails, so the JSON parse throws; the
                // stack trace is printed and a failure notice is shown. The progress dialog has
                // already been closed above.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An error reply shows the server's message and leaves the form open so the
                    // user can retry.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        CommonUtils.cancelProgressDialog();
                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        handler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showTost("提交失败");
                }
            }
        };
        repairPost.execute(null, null, null);
    }

    /**
     * Sends params and files as one multipart/form-data POST to url_con and returns the response
     * body. Each parameter becomes a text part, each file a "SourceFile" part, and a closing
     * boundary ends the body. A malformed URL or any I/O error leaves the result as "".
     */
    public String postThread(Map<String, Object> params,
                             Map<String, File> files, String url_con) {
        String result = "";
        // A fresh random boundary for each request keeps it from appearing inside parameter or
        // file bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";

        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            URL uri = new URL(url_con);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+ ";boundary=" + BOUNDARY);
            // The session and device headers come from MyApplication, the build info and Constant.
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            // 拼接参数
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; " + "charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                // Values are added through their string form, so int IDs become decimal text and a
                // null value becomes "null".
                sb.append(entry.getValue());
                sb.append(LINEND);

            }
            outStream = new DataOutputStream(conn.getOutputStream());

            // getBytes() uses the platform default charset, which on Android is UTF-8 and matches
            // the charset the parts declare.
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            if (files != null)
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    String filename = file.getValue().getName();
                    if(filename.endsWith(".mp3")){
                        // For a clip, the key's text after '|' is its length, appended to the file
                        // name after "x". For example, key "/a/files.1.mp3|12" gives the filename
                        // "files.1.mp3x12" with filetype "mp3".
                        String time = file.getKey().substring(file.getKey().indexOf("|")+1,file.getKey().length());
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "x"+time+"\";"+"filetype=\"mp3\""+ LINEND);
                    }else{
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "\"" + LINEND);
                    }

                    sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    sbFile.append(LINEND);
                    outStream.write(sbFile.toString().getBytes());
                    // 下面开始往服务器写文件
                    StreamTool.copy(file.getValue(), outStream);
                    // The file bytes follow the part header directly, and a CRLF closes the part
                    // before the next boundary.
                    outStream.write(LINEND.getBytes());
                }

            // The closing delimiter is "--", the boundary and "--" again, followed by CRLF.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            outStream.write(end_data);
            outStream.flush();

            // Reading the status sends the request. For an error status, getInputStream throws
            // IOException, which leaves the result as "".
            int res = conn.getResponseCode();

            InputStream uploadreturn = conn.getInputStream();
            result = StreamTool.convertStreamToString(uploadreturn);
            outStream.close();
            outStream = null;
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // After a normal close outStream is null, so this only closes a stream left open by an
            // exception. disconnect runs on every path.
            StreamTool.closeQuietly(outStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 点击空白区域隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets only touches that no child consumed. When a view has focus and a window token, a
        // press on blank space hides the keyboard and both emoji areas and resets the flags.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    faceRL.setVisibility(View.GONE);
                    mFaceRoot.setVisibility(View.GONE);
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    mIsInputShow = false;
                    mIsFaceShow = false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first touch on the text field opens the keyboard and the face bar with the pager closed.
     * It returns false, so the field still takes focus and places the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.zone_publish_edit:
                if (!mIsInputShow) {
                    Log.v("action", "onTouch");
                    mIsInputShow = true;
                    mInputMethodManager.showSoftInput(editText, 0);
                    faceRL.setVisibility(View.VISIBLE);
                    mFaceRoot.setVisibility(View.GONE);
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    mIsFaceShow = false;
                }
                break;
        }
        return false;
    }

    /**
     * Asks whether to discard the edit: confirm finishes the screen, and cancel only closes the
     * prompt. The local builder is a CustomDialog builder and hides the builder field.
     */
    private void tipSaveEdit(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RepairPublicActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
    /**
     * Runs on the main thread. Message 3 follows a successful submission: it closes the progress
     * dialog, broadcasts the "REPAIR_LIST_REFRESH" action and finishes. COMPRESS_RESULT builds the
     * parameters for the current mode and starts RepairPost.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:

                    CommonUtils.cancelProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("REPAIR_LIST_REFRESH");
                    sendBroadcast(intent);
                    finish();
                    break;
                case COMPRESS_RESULT:
                    uploadCount = 0;
                    uploadedCount = 0;
                    if (uploadedCount == uploadCount){
                        if (repairType==1){
                            String Title = repair_title_et.getText().toString();
                            String Text = editText.getText().toString();
                            Map<String, Object> params = buildRepairPublicParams(Title,Text);
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if (repairType==2){
                            String Title = editText.getText().toString();
                            Map<String, Object> params = buildRepairDisposeParams(Title, MainID);
                            // Choosing in-progress drops every picture and clip, clearing the
                            // shared lists themselves, so the upload carries no files.
                            if ("1".equals(repair_statu)){
                                uploadImages.clear();
                                selectImagesList.clear();
                                voiceVos.clear();
                            }
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if(repairType==3){
                            Map<String, Object> params = buildRepairEvaluateParams(MainID, Manyidu);
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if (repairType==4){
                            String Title = repair_title_et.getText().toString();
                            String Text = editText.getText().toString();
                            // Mode 4 takes the request ID from repairDetail rather than from a
                            // MainID extra.
                            Map<String, Object> params = buildEditRepairParams(Title,Text,repairDetail.getBaoxiuid());
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取受理部门列表
     */
    public void apiDepartList() {
        // Fetches the departments with a GET. On a reply without HasError, the "Data" array is
        // parsed with Gson; if that parse throws, depart_List stays an empty list. An error reply
        // shows its Message and ErrorCode.
        MyApplication.client.get(Constant.BASE_URL + "API/Repair/GetSRepairslbm", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(arg0, arg1);
                // 解析JSON
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(RepairPublicActivity.this,
                                jsonObject.getString("Message"),
                                jsonObject.getString("ErrorCode"));
                    } else {
                        final Gson gson = new Gson();
                        depart_List = new ArrayList<DepartmentVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                depart_List = gson.fromJson(
                                        ja.toString(),
                                        new TypeToken<List<DepartmentVo>>() {
                                        }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The first department becomes the default only in mode 1; mode 4
                            // keeps the one built from repairDetail.
                            if (depart_List.size() > 0 && repairType==1) {
                                selectDepart = depart_List.get(0);
                                repair_department_tv.setText(depart_List.get(0).getBumen());
                            }
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the popup only when none exists. Every dismissal nulls popupWindow, so the next open
     * rebuilds it with the current list and selection.
     */
    private void getPopupWindow(List<Object> objs, Object obj) {
        if (null == popupWindow) {
            initPopuptWindow(objs, obj);
        }
    }

    /**
     * Creates a screen-sized department popup with the current department marked. A touch on
     * pop_bg_view or a tap on an item dismisses it and nulls popupWindow. An item tap also sets
     * selectDepart and the row's label.
     */
    @SuppressWarnings("deprecation")
    private void initPopuptWindow(List<Object> objs, Object selectObj) {
        // 获取自定义布局文件的视图
        View contactView = LayoutInflater.from(this).inflate(
                R.layout.class_pop_window, null);
        // Hiding the keyboard sits inside try, because getCurrentFocus() returns null when nothing
        // has focus; the resulting exception is only logged.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 控件处理
        ListView listView = (ListView) contactView.findViewById(R.id.listview);
        View bgView = contactView.findViewById(R.id.pop_bg_view);
        TextView title = (TextView) contactView.findViewById(R.id.title);
        classPopupAdapter.setObjs(objs);
        classPopupAdapter.setSelectObj(selectObj);
        title.setText("选择部门");
        listView.setAdapter(classPopupAdapter);
        bgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // objs is the list copied in the department row's click handler, so a position
                // maps straight to a DepartmentVo.
                Object object = objs.get(position);
                selectDepart = (DepartmentVo) object;
                repair_department_tv.setText(selectDepart.getBumen());
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // The popup covers the full display width and height.
        popupWindow = new PopupWindow(contactView, display.getWidth(),
                display.getHeight()); // 创建popupwindow
        popupWindow.setFocusable(true); // 设置popupwindow可操作
        popupWindow.update(); // 更新popupwindow的状态
        popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置popupwindow的背景
    }


    /**
     * Shrinks one picture on whatever thread runs it, then sends COMPRESS_RESULT to handler.
     */
    class CompressImageRunnale implements Runnable{
        String filePath ;
        public CompressImageRunnale(String filePath) {
            this.filePath = filePath;
        }
        @Override
        public void run() {
            try{
                String type=FujianUtil.getFileType(filePath);
                // Only .jpg and .png are shrunk, compared without regard to case, and a missing
                // file keeps its own path. Every other type skips straight to a message with no
                // data.
                if(".jpg".equalsIgnoreCase(type)||".png".equalsIgnoreCase(type)){
                    String newfilePath;
                    if(new File(filePath).exists()){
                        newfilePath= PicUtil.getSmallImageFromFileAndRotaing(filePath,isOriginal);
                    }else{
                        newfilePath=filePath;
                    }
                    // If the path is not in uploadImages (index -1), the list is left unchanged.
                    int index= uploadImages.indexOf(filePath);
                    if(index!=-1){
                        uploadImages.remove(index);
                        uploadImages.add(index, newfilePath);
                    }
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("filePath", newfilePath);
                    message.setData(data);
                    // COMPRESS_RESULT is also the submit message, so finishing a compression
                    // starts the upload through handler.
                    message.what = COMPRESS_RESULT;//消息(一个整型值)
                    handler.sendMessage(message); //当压缩完成时直接上传
                }else{
                    Message messageFile = new Message();
                    messageFile.what = COMPRESS_RESULT;
                    handler.sendMessage(messageFile);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles message 1, whose obj is a file path, by posting a CompressImageRunnale for it to
     * handlerpost1. The shrinking then runs on that handler's looper thread.
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String filePath = (String) msg.obj;
                    handlerpost1.post(new CompressImageRunnale(filePath));
            }
        }
    }

    /**
     * Background thread named "handler_thread1". Once it has been started, its looper can back a
     * handler such as MyHandler.
     */
    public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");

}
