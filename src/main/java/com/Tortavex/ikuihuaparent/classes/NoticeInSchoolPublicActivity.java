/*
 * Builds and submits a notice. It is either a school announcement with a category picked from a
 * list fetched from the server, or a personal notice sent to chosen recipients, optionally as a
 * reply, and it can carry text, emoji, pictures and files. Submitting validates the form, then
 * hands each attached path to a background HandlerThread that compresses JPG and PNG pictures and
 * rewrites their entry in uploadImages. Each finished path posts COMPRESS_RESULT to the
 * main-thread handler, which counts them; once all are done it builds the form fields and file map
 * and starts an AsyncTask multipart POST, whose success makes the handler finish the activity.
 * Attachment state lives in two static lists shared with other screens, and the emoji panel maps
 * each grid cell to an index into the application's face map.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.choosefile.FileChooserActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.KindVO;
import com.Tortavex.ikuihuaparent.entry.PiWenUserVo;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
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
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for the send, emoji switch, category and recipient views, and as touch
 * listener for the content field so the first tap there opens the keyboard.
 */
public class NoticeInSchoolPublicActivity extends UMBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
    /**
     * Request code for the file chooser; the picture picker uses SELECT_PIC_REQUEST and the
     * recipient chooser uses 103.
     */
    private static final int SELECT_FILE_SD = 2;
    /**
     * Mode passed to initDialog for the add cell, where the dialog offers photo or file; its value
     * equals SELECT_PIC_REQUEST, but the two are compared in different places (initDialog versus
     * onActivityResult).
     */
    private final int CHOOSE_FILE = 1;
    private Intent intent;
    private MyGridView gridView;
    private LinearLayout fujian;
    private TextView voice_text;
    MyTextView document_undertake_persons, document_undertake_persons_text;

    private EditText editText;

    private WindowManager.LayoutParams mWindowNanagerParams;
    private InputMethodManager mInputMethodManager;
    private ImageButton mFaceSwitchBtn;
    private LinearLayout mFaceRoot;
    private LinearLayout faceRL;
    private ViewPager mFaceViewPager;
    private FaceViewPage faceViewPage;
    /**
     * Emoji page on screen, kept in step by the indicator's page listener; the emoji click handler
     * multiplies it by NUM to find the face index, so it must match the visible page.
     */
    private int mCurrentPage = 0;
    private RelativeLayout publishRL;
    private TextView tv_title;
    AQuery aq;
    private Dialog builder = null;
    private View avatar_dialog;
    private TextView avatar_tip, avatar_confirm, avatar_cancel;
    private MediaPlayer mediaPlayer;
    private boolean isOriginal = false;
    /**
     * These two flags say whether the emoji grid or the keyboard is up; the switch button toggles
     * between them, and the back, grid and outside-touch handlers reset both to false.
     */
    private boolean mIsFaceShow = false;
    private boolean mIsInputShow = false;
    float width;
    private boolean mIsHasMedios = false;
    /**
     * Mode for initDialog whose buttons show or hide the attachment grid instead of starting a
     * picker.
     */
    private final int REPAIR_STATUS = 0;
    /**
     * These lists are public static, so they outlive the activity instance. onCreate clears both
     * so a new screen never starts with earlier picks. selectImagesList drives the grid and is
     * ZonePublishActivity's, which the picture picker (ImageGridAdapter) writes for this FROM_TYPE;
     * uploadImages holds the paths actually sent, which compression may swap for new paths; it is
     * ZonePublishActivity's too, which the thumbnail's delete button (ZonePublishPicGridViewAdapter)
     * rewrites.
     */
    public static ArrayList<String> selectImagesList = ZonePublishActivity.selectImagesList;
    public static ArrayList<String> uploadImages = ZonePublishActivity.uploadImages;
    /**
     * Set at submit: uploadCount is the number of paths queued for compression and uploadedCount
     * counts the COMPRESS_RESULT messages; the POST starts only when they are equal, e.g. with
     * three images the third message makes both 3.
     */
    int uploadCount = 0;
    int uploadedCount = 0;
    /**
     * Passed as FROM_TYPE to the picker, viewer and thumbnail adapter so they work on this
     * screen's lists.
     */
    String fromType = "1000";
    private ArrayList<String> deleteList = new ArrayList<String>();
    private List<KindVO> kind_List = new ArrayList<>();
    private KindVO selectKind;
    private LinearLayout type_ll, person_title_ll, person_ll, homework_file_ll;
    private TextView choose_type;
    PopupWindow popupWindow;
    private ClassPopupAdapter classPopupAdapter;
    private Button done_btn;
    private File file;
    /**
     * Chosen in initView from is4personal and replayteacher_id, and read by postThread on the
     * AsyncTask thread.
     */
    private String url;
    private boolean is4personal;
    List<PiWenUserVo> selectPersonVOs;
    /**
     * Comma-joined recipient ids from the chooser, e.g. ids 5 and 7 give "5,7"; empty means none
     * chosen, which blocks a personal submit that is not a reply.
     */
    String idSubString = "";
    private EditText title_et;
    private TextView tv_right;
    private static final String CHARSET = "utf-8"; //设置编码
    /**
     * Applied separately to connect and to read, so each may take up to 30 seconds.
     */
    private static final int TIME_OUT = 30 * 1000; //超时时间
    /**
     * Intent extra "ID", 0 when absent; a positive value turns a personal notice into a reply,
     * which changes the URL and the params and skips the recipient check.
     */
    int replayteacher_id;
    /**
     * Non-null when replying: initView hides the category, recipient and attachment rows and
     * prefills the subject with this title.
     */
    String replaytitle;
    /**
     * Seconds counted by runnable, which stops at 120.
     */
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_in_school_public);
        is4personal = getIntent().getBooleanExtra("is4personal", false);
        replayteacher_id = getIntent().getIntExtra("ID", 0);
        replaytitle = getIntent().getStringExtra("title");
        // mFaceMapKeys is taken from the face map's key set here, before initFaceView; the emoji
        // handler pairs these indexes with the same map's values() order, so both lists come from
        // one map instance.
        Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        width = metrics.widthPixels;
        aq = new AQuery(this);
        intent = getIntent();
        classPopupAdapter = new ClassPopupAdapter(this);
        // Clearing the shared static lists before gridviewInit makes the grid start with only the
        // add cell.
        selectImagesList.clear();
        uploadImages.clear();
        // initView must run first: it finds mFaceViewPager, mFaceRoot and gridView and sets
        // mInputMethodManager, which initFaceView, gridviewInit and the next line all use.
        initView();
        initFaceView();
        gridviewInit();
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //不显示默认的软键盘
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the compression looper; HandlerThread.quit returns false and does nothing when the
        // thread was never started, which is the case when nothing was submitted with attachments.
        handlerThread1.quit();
        super.onDestroy();
    }

    private void initView() {
        fujian = (LinearLayout) findViewById(R.id.fujian);
        // Categories are only needed for school announcements, so the list is fetched only then;
        // the reply arrives asynchronously and fills kind_List.
        if (!is4personal) {
            apiNoticeKindList();
        }
        person_title_ll = getView(R.id.person_title_ll);
        person_ll = getView(R.id.person_ll);
        homework_file_ll = getView(R.id.homework_file_ll);
        homework_file_ll.setVisibility(View.GONE);
        type_ll = getView(R.id.type_ll);

        if (replaytitle != null) {
            type_ll.setVisibility(View.GONE);
            person_title_ll.setVisibility(View.GONE);
            person_ll.setVisibility(View.GONE);
            fujian.setVisibility(View.GONE);
        }

        tv_title = getView(R.id.tv_title);
        // This branch runs after the reply branch, so for a personal reply both branches hide
        // their rows; neither branch re-shows a row the other hid.
        if (is4personal) {
            type_ll.setVisibility(View.GONE);
            tv_title.setText("新增个人通知");
        } else {
            tv_title.setText("新增校内公告");
            person_title_ll.setVisibility(View.GONE);
            person_ll.setVisibility(View.GONE);
        }
        document_undertake_persons_text = (MyTextView) findViewById(R.id.document_undertake_persons_text);
        document_undertake_persons = (MyTextView) findViewById(R.id.document_undertake_persons);
        document_undertake_persons.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_right.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.publish_edit);
        editText.setOnTouchListener(this);
        title_et = (EditText) findViewById(R.id.title_et);
        if (replaytitle != null) {
            title_et.setText("回复" + replaytitle);
        }
        gridView = (MyGridView) findViewById(R.id.publish_pic_gridview);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mWindowNanagerParams = getWindow().getAttributes();
        mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
        mFaceSwitchBtn.setOnClickListener(this);
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        faceRL = (LinearLayout) findViewById(R.id.faceRL);
        publishRL = (RelativeLayout) findViewById(R.id.publishRL);
        publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Root height minus publishRL height estimates the keyboard, and over 100 px
                // counts as open: a 1920 px root and a 1100 px layout give 820, so faceRL is
                // shown. This listener only ever shows faceRL; the back, grid and outside-touch
                // handlers hide it.
                int heightDiff = publishRL.getRootView().getHeight()
                        - publishRL.getHeight();
                if (heightDiff > 100) { // 说明键盘是弹出状态
                    faceRL.setVisibility(View.VISIBLE);
                } else {
                    if (mIsFaceShow) {
                        faceRL.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the emoji bar and clears both flags before asking whether to discard, so
                // choosing cancel in that dialog still leaves them cleared.
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                onBackPressed();
            }
        });

        // Three endpoints exist: personal reply, personal notice and school announcement. The URL
        // must match the params that the handler's COMPRESS_RESULT branch builds, and that branch
        // uses the same two tests.
        if (is4personal) {
            //说明是个人通知
            if (replayteacher_id > 0) {//回复功能
                url = Constant.BASE_URL + "APi_V2/OANotice/AddSGrtzhf_API";
            } else {//普通个人通知
                url = Constant.BASE_URL + "APi_V2/OANotice/AddSGrtz_API";
            }
        } else {
            url = Constant.BASE_URL + "APi/OASchool/AddSXngg_API";
        }

        choose_type = (TextView) getView(R.id.choose_type);
        choose_type.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the confirm button of tipSaveEdit's dialog does.
        tipSaveEdit();
    }


    /**
     * Message code that the compression runnable and the no-attachment path send to handler; each
     * message counts as one processed path.
     */
    public static final int COMPRESS_RESULT = 0x5;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Checks run in this order: subject, content, length, recipients, category. The
                // first failure shows a toast and returns before any progress dialog or upload
                // starts.
                String title = title_et.getText().toString().trim();

                String text = editText.getText().toString().trim();
                if (StringUtil.empty(title)) {
                    LogUtil.showTost("请填写主题");
                    return;
                }
                if (StringUtil.empty(text)) {
                    LogUtil.showTost("请填写内容");
                    return;
                }
                // Counts the UTF-16 chars of the trimmed text, so an emoji inserted as its
                // bracketed key counts as the key's full length.
                if (text.length() > 500) {
                    LogUtil.showTost("内容不能超过500字");
                    return;
                }
                // A personal reply skips this check because replayteacher_id takes the place of
                // recipient ids in buildReplayParams.
                if (is4personal && idSubString.equals("") && replayteacher_id == 0) {
                    LogUtil.showTost("请先选择通知人员");
                    return;
                }
                if (!is4personal && selectKind == null) {
                    LogUtil.showTost("请选择分类");
                    return;
                }
                uploadCount = uploadImages.size();
                uploadedCount = 0;
                CommonUtils.showProgressDialog(NoticeInSchoolPublicActivity.this, "");
                // With no attachments a single COMPRESS_RESULT is sent directly; the handler sees
                // uploadCount 0, keeps uploadedCount at 0, finds them equal and submits at once.
                if (uploadCount == 0) {
                    handler.sendEmptyMessage(COMPRESS_RESULT);
                } else {
                    // The thread is started on the first submit with attachments only, since
                    // starting a Thread twice throws; getLooper then waits until the started
                    // thread has its looper.
                    if (!handlerThread1.isAlive())
                        handlerThread1.start();
                    if (handlerpost1 == null) {
                        handlerpost1 = new MyHandler(handlerThread1.getLooper());
                    }
                    // A snapshot is iterated because the background runnables replace entries of
                    // uploadImages while messages are still being queued; each message carries the
                    // original path, which the runnable later finds with indexOf.
                    ArrayList<String> toCompress = new ArrayList<String>(uploadImages);
                    for (int i = 0; i < toCompress.size(); i++)//逐个交给后台线程压缩
                    {
                        handlerpost1.obtainMessage(1
                                , toCompress.get(i))
                                .sendToTarget();
                    }
                }
                break;
            case R.id.face_show_btn:
                // Toggles between the emoji grid and the keyboard, swapping the button icon and
                // keeping the two flags opposite.
                if (!mIsFaceShow) {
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
            case R.id.choose_type:
                // Copies the categories into a List<Object>, the type the popup adapter takes;
                // getPopupWindow builds a window only when none exists, then it is shown at the
                // bottom.
                List<Object> objs = new ArrayList<Object>();
                for (KindVO course : kind_List) {
                    objs.add(course);
                }
                getPopupWindow(objs, selectKind);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
                break;
            case R.id.document_undertake_persons://选择通知人员
                // The picked people come back in onActivityResult under request code 103.
                Intent intent3 = new Intent(NoticeInSchoolPublicActivity.this, ChooseNoticePersonActivity.class);
                intent3.putExtra("isRadio", false);
                intent3.putExtra("is4personal", is4personal);
                startActivityForResult(intent3, 103);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Bottom-anchored, full-width dialog held in a field. Its dismiss listener stops the
     * recording timer if one is running.
     */
    public void showDialog(View view) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;//透明度
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);

        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {//关闭dialog监听

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRecoed) {
                    isRecoed = false;
                    timeHandle.removeCallbacks(runnable);
                    builder.dismiss();
                }

            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The content width is set to the screen width in pixels so the bottom-anchored dialog
        // spans the display.
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
            builder.show();
        }
    }

    /**
     * Rebuilds the attachment grid from selectImagesList with a new adapter on every call, which
     * happens in onCreate and after each picker result.
     */
    private void gridviewInit() {
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
        adapter.setIsdel(false);
        adapter.setSelectedPosition(0);
        int size = 0;
        // Up to 8 items leave room for an extra add cell; at 9 or more the grid shows only the
        // items.
        if (selectImagesList.size() < 9) {
            size = selectImagesList.size() + 1;
        } else {
            size = selectImagesList.size();
        }
        for (int i = 0; i < selectImagesList.size(); i++) {
            System.out.println(selectImagesList.get(i));
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        float dp = getResources().getDimension(R.dimen.dp_64);
        int width = (int) (dp + 15);
        // The grid is sized to fit its cells exactly, with no stretching: if dp_64 resolves to 128
        // px each column is 143 px, and three images plus the add cell give 572 px.
        width = width * size;
        params.width = width;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (dp + 15.0F));
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                // The position just past the last image is the add cell, which asks for a picture
                // or a file.
                if (position == selectImagesList.size()) {
                    initDialog(CHOOSE_FILE);
                } else {
                    // The file's MIME type picks the viewer: jpg, jpeg, png or gif open the image
                    // pager at this position; anything else opens through FujianUtil's attachment
                    // web view.
                    String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
                    if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
                        startActivity(new Intent(NoticeInSchoolPublicActivity.this, ImageViewPagerActivity.class)
                                .putStringArrayListExtra("selectedImgs", selectImagesList)
                                .putExtra("postion", position).putExtra("FROM_TYPE", fromType)
                                .putExtra("presetImgs", selectImagesList));
                        overridePendingTransition(0, 0);
                    } else {
                        FujianUtil fujianUtil = new FujianUtil();
                        fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", NoticeInSchoolPublicActivity.this);
                    }

                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                // A long press on any cell switches the adapter to delete mode; it stays on until
                // gridviewInit builds a new adapter, which starts with isdel false.
                adapter.setIsdel(true);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * REPAIR_STATUS and CHOOSE_FILE give two label sets on the same three buttons. Any other value
     * leaves the layout's default texts, and the buttons only cancel the dialog.
     */
    public void initDialog(final int i) {
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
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

        // In CHOOSE_FILE mode the tip button is the photo choice; it starts the picture picker,
        // whose result arrives as SELECT_PIC_REQUEST.
        avatar_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == REPAIR_STATUS) {
                    gridView.setVisibility(View.VISIBLE);
                } else if (i == CHOOSE_FILE) {
                    startActivityForResult(
                            new Intent(NoticeInSchoolPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType)
                            , SELECT_PIC_REQUEST);
                }
                // cancel dismisses the dialog through builder's dismiss listener, which only acts
                // while isRecoed is true.
                builder.cancel();
            }
        });
        avatar_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == REPAIR_STATUS) {
                    homework_file_ll.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                } else if (i == CHOOSE_FILE) {

                    Intent intent = new Intent(NoticeInSchoolPublicActivity.this, FileChooserActivity.class);
                    // The chosen file returns under SELECT_FILE_SD and is added to both attachment
                    // lists.
                    startActivityForResult(intent, SELECT_FILE_SD);
                }
                builder.cancel();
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
     * Same value as CHOOSE_FILE; onActivityResult tests requestCode against this constant.
     */
    private static final int SELECT_PIC_REQUEST = 1;

    /**
     * Builds six emoji pages, one GridView each, and keeps mCurrentPage in step with the
     * indicator, because each grid's item handler relies on that page number. The panel starts
     * hidden.
     */
    private void initFaceView() {
        List<View> lv = new ArrayList<View>();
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
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds emoji page i, seven columns wide. A tap on the page's delete cell deletes before the
     * cursor; any other tap inserts the face at index page × NUM + position.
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

        // 给GridView设置表情图片
        gv.setAdapter(new FaceAdapter(NoticeInSchoolPublicActivity.this, i));
        // Stops the grid from scrolling by itself so the drag goes to page swiping.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bitmap bitmap = null;
                // On the last page, index 5, the delete cell is at position FACE_NUM % 20; on
                // every other page it is at NUM.
                if (mCurrentPage == 5) {
                    if (position == MyApplication.getInstance().FACE_NUM % 20) {
                        final int selection = editText.getSelectionStart();
                        // 判断光标的位置
                        String text = editText.getText()
                                .toString();
                        if (selection > 0) {

                            // This takes the single char before the cursor. When it is "]" and a
                            // "[" precedes it, the whole "[...]" token ending there is removed;
                            // otherwise a single char before the cursor is.
                            String text2 = text.substring(selection - 1, selection);
                            // Example: for "ab[xy]" with the cursor at 6, the char is "]", the
                            // last "[" at or before index 5 is at 2, and delete(2, 6) leaves "ab".
                            if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
                                int start = text.lastIndexOf("[", selection - 1);
                                int end = selection;
                                editText.getText().delete(start,
                                        end);
                                return;
                            }
                            editText.getText().delete(selection - 1,
                                    selection);
                        }
                        return;
                    }
                    final float textsize = editText.getTextSize();
                    // Global face index: page 2, position 3 gives 2 × NUM + 3; the same index
                    // picks the drawable id from the map's values and the text key from
                    // mFaceMapKeys.
                    int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]
                    );
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        // Scales the face to a square of the text size plus 10 px: a 40 px text
                        // size and an 80×80 bitmap give a scale of 0.625 and a 50×50 image.
                        int newHeight = (int) textsize + 10;
                        int newWidth = (int) textsize + 10;
                        // 计算缩放因子
                        float heightScale = (float) newHeight / rawHeigh;
                        float widthScale = (float) newWidth / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 压缩后图片的宽和高以及kB大小均会变化
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(
                                NoticeInSchoolPublicActivity.this, bitmap);
                        String emojiStr = mFaceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(
                                emojiStr);
                        // The span covers the bracketed part of the key, so the text holds the key
                        // while it shows the picture; append puts it at the end of the text, not
                        // at the cursor.
                        spannableString.setSpan(imageSpan,
                                emojiStr.indexOf('['),
                                emojiStr.indexOf(']') + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.append(spannableString);
                    } else {
                        // When the resource decodes to null, the plain key is inserted at the
                        // cursor and the cursor is moved past it.
                        String ori = editText.getText().toString();
                        int index = editText.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mFaceMapKeys.get(count));
                        editText.setText(stringBuilder.toString());
                        editText.setSelection(index
                                + mFaceMapKeys.get(count).length());
                    }
                } else {
                    // Same delete and insert steps as on the last page; only the position of the
                    // delete cell differs.
                    if (position == MyApplication.getInstance().NUM) {

                        final int selection = editText.getSelectionStart();
                        // 判断光标的位置
                        String text = editText.getText()
                                .toString();
                        if (selection > 0) {

                            String text2 = text.substring(selection - 1, selection);
                            if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
                                int start = text.lastIndexOf("[", selection - 1);
                                int end = selection;
                                editText.getText().delete(start,
                                        end);
                                return;
                            }
                            editText.getText().delete(selection - 1,
                                    selection);
                        }
                        return;
                    }
                    final float textsize = editText.getTextSize();
                    int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        int newHeight = (int) textsize + 10;
                        int newWidth = (int) textsize + 10;
                        // 计算缩放因子
                        float heightScale = (float) newHeight / rawHeigh;
                        float widthScale = (float) newWidth / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 压缩后图片的宽和高以及kB大小均会变化
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(
                                NoticeInSchoolPublicActivity.this, bitmap);
                        String emojiStr = mFaceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(
                                emojiStr);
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
                        editText.setSelection(index + mFaceMapKeys.get(count).length());
                    }
                }
            }
        });
        return gv;
    }

    /**
     * Keys of the face map in iteration order, filled in onCreate; their indexes match the
     * values() order used to pick drawables.
     */
    List<String> mFaceMapKeys;

    /**
     * Consuming ACTION_MOVE keeps the emoji grids from scrolling; every other action returns
     * false, so taps still reach the item listener.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Maps each existing path in uploadImages to a File, in list order. Missing paths are dropped,
     * and a repeated path is sent once because the map is keyed by path; this runs after
     * compression, so picture entries are already the compressed paths.
     */
    private LinkedHashMap<String, File> buildFiles() {
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        for (String filepath : uploadImages) {
            //上传压缩图片
            File file = new File(filepath);
            if (file.exists())
                files.put(filepath, file);
        }
        return files;
    }

    /**
     * _type is the comma-joined recipient ids, sent as RTID, for a personal notice, or the
     * category id, sent as KindID, for an announcement.
     */
    private HashMap<String, Object> buildBullentinParams(String title, String SContent, String _type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("Neirong", SContent);
        if (is4personal) {
            params.put("RTID", _type);
        } else {
            params.put("KindID", _type);
        }
        return params;
    }

    /**
     * Reply form: only the content and the id of the notice being answered, with no subject.
     */
    private HashMap<String, Object> buildReplayParams(String SContent, String _id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Content", SContent);
        params.put("ID", _id);
        return params;
    }

    /**
     * Runs postThread off the main thread with the url field, then parses the JSON reply on the
     * main thread. HasError false shows the server message and sends 3 to handler, which finishes
     * the activity; HasError true shows the message and keeps the screen open.
     */
    private void RepairPost(final Map<String, Object> params,
                            final Map<String, File> files) {
        repairPost = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return postThread(params, files, url);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                JSONObject jsonObject = null;
                try {
                    // If postThread failed it returned "". Parsing then throws, a failure toast
                    // is shown, and the screen stays open with the dialog already cancelled.
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        CommonUtils.cancelProgressDialog();
                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showTost("提交失败，请重试");
                }
            }
        };
        // An AsyncTask instance runs once, so each submit builds a new one.
        repairPost.execute(null, null, null);
    }

    AsyncTask<Void, Void, String> repairPost;

    /**
     * Writes a multipart/form-data body by hand: one text part per param, one SourceFile part per
     * file, then the closing boundary. It returns the response body as a string, or "" if the URL
     * is malformed or any IO step throws.
     */
    @SuppressWarnings("unused")
    public String postThread(Map<String, Object> params, Map<String, File> files, String url_con) {
        String result = "";
        // A new random UUID boundary per request makes it unlikely that the boundary appears
        // inside any part's content.
        String BOUNDARY = UUID.randomUUID().toString();
        // 内容分隔线
        String PREFIX = "--";
        // 换行
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        HttpURLConnection conn = null;
        try {
            URL uri = new URL(url_con);

            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + ";boundary=" + BOUNDARY);
            // 首先组拼文本类型的参数
            StringBuilder sb = new StringBuilder();
            DataOutputStream outStream;
            //添加请求头部
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", android.os.Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                // The value is appended through its string form, so numbers and text are sent the
                // same way.
                sb.append(entry.getValue());
                sb.append(LINEND);
            }

            outStream = new DataOutputStream(conn.getOutputStream());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outStream.write(sb.toString().getBytes());

            // 发送文件数据
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    String filename = file.getValue().getName();
                    // For .mp3 files the part's filename gets "x" plus the text after the first
                    // "|" in the map key (the whole key if there is no "|") and a filetype
                    // attribute.
                    if (filename.endsWith(".mp3")) {
                        String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "x" + time + "\";filetype=\"mp3\""
                                + LINEND);
                    } else
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "\"" + LINEND);
                    sbFile.append("Content-Type: application/octet-stream; charset=utf-8"
                            + LINEND);
                    sbFile.append(LINEND);
                    outStream.write(sbFile.toString().getBytes());

                    StreamTool.copy(file.getValue(), outStream);
                    outStream.write(LINEND.getBytes());
                }

            }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            outStream.write(end_data);
            outStream.flush();
            // 得到响应码
            conn.getResponseCode();
            result = StreamTool.convertStreamToString(conn.getInputStream());
            outStream.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Runs on the main thread: case 3 closes the progress dialog and finishes after a successful
     * post; COMPRESS_RESULT counts finished paths.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    CommonUtils.cancelProgressDialog();
                    finish();
                    break;
                case COMPRESS_RESULT://图片压缩完成
                    // uploadCount 0 is the no-attachment path: uploadedCount stays 0, equals
                    // uploadCount, and the post starts. Otherwise each message adds one, and only
                    // the last makes the counts equal.
                    if (uploadCount == 0)
                        uploadedCount = 0;
                    else
                        uploadedCount++;
                    if (uploadedCount == uploadCount)//说明前台的图片均处理完成,就提交后台
                    {
                        String Title = title_et.getText().toString();
                        final String SContent = editText.getText().toString();
                        Map<String, Object> params;
                        if (is4personal) {//说明是个人通知
                            if (replayteacher_id > 0) {//回复功能
                                params = buildReplayParams(SContent, replayteacher_id + "");
                            } else {//普通个人通知
                                params = buildBullentinParams(Title, SContent, idSubString);
                            }
                        } else {//说明是校内公告
                            // selectKind is non-null here because the submit checks refuse to
                            // start an announcement without it.
                            params = buildBullentinParams(Title, SContent, selectKind.getKindID());
                        }


                        // Reads uploadImages only now, after every runnable has swapped in its
                        // compressed path.
                        Map<String, File> files = buildFiles();
                        RepairPost(params, files);//使用异步线程提交到服务器
                    }

                    break;

            }
        }
    };

    /**
     * Main-thread handler used only to schedule runnable; it handles no messages of its own.
     */
    private Handler timeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private boolean isRecoed = false;

    /**
     * Counts recording seconds: each run adds one, shows "Ns" in voice_text and reposts itself
     * after 1000 ms; at 120 it clicks done_btn instead of reposting, which ends the loop.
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
     * Touches that no child consumed reach here; on ACTION_DOWN they hide the keyboard and both
     * emoji views and reset the flags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
     * Only the first tap after the keyboard was hidden opens it and shows the emoji bar with the
     * grid closed; returning false lets the EditText still place the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.publish_edit:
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

            default:
                break;
        }
        return false;
    }

    /**
     * Fetches categories with the shared async client. On success Data.dataKindList is parsed into
     * kind_List and the first entry is preselected, so an announcement has a category unless the
     * list is empty or the call fails.
     */
    public void apiNoticeKindList() {

        MyApplication.client.get(Constant.BASE_URL + "API/OASchool/GetSXnggKind", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(NoticeInSchoolPublicActivity.this, jsonObject.getString("Message"),
                                jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataKindList");
                            try {
                                // If Gson throws, the previous kind_List stays and the first-entry
                                // step uses it.
                                kind_List = gson.fromJson(ja.toString(), new TypeToken<List<KindVO>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (kind_List.size() > 0) {
                                selectKind = kind_List.get(0);
                                choose_type.setText(kind_List.get(0).getKindName());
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
     * Builds a popup only when none exists; the background touch and the item click both set
     * popupWindow to null, so after either of them the next open rebuilds it with the current
     * selectKind.
     */
    private void getPopupWindow(final List<Object> objs, Object obj) {
        if (popupWindow == null) {
            initPopuptWindow(objs, obj);
        }
    }

    private void initPopuptWindow(final List<Object> objs, Object selectObj) {
        View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
        // Wrapped in try because getCurrentFocus can return null, which would throw here; such a
        // failure is only logged.
        try {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView listView = (ListView) contactView.findViewById(R.id.listview);
        View bgView = contactView.findViewById(R.id.pop_bg_view);
        TextView title = (TextView) contactView.findViewById(R.id.title);
        classPopupAdapter.setObjs(objs);
        classPopupAdapter.setSelectObj(selectObj);
        title.setText("选择分类");
        listView.setAdapter(classPopupAdapter);
        // 设置点击外部消失
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = objs.get(position);
                // Picking a row stores the category later sent as KindID and updates the label.
                selectKind = (KindVO) object;
                choose_type.setText(selectKind.getKindName());
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Sized to the whole display; being focusable with a background drawable set lets back and
        // outside touches dismiss it.
        popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Asks whether to give up editing; confirm finishes the activity without saving, and cancel
     * only closes the dialog.
     */
    private void tipSaveEdit() {

        CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
        builder1.setTitle("提示");
        builder1.setMessage("是否放弃编辑？");
        builder1.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NoticeInSchoolPublicActivity.this.finish();
                    }
                });
        builder1.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder1.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For recipients, the names are shown and the ids kept in idSubString; the loop leaves a
        // leading comma, which replaceFirst removes, e.g. ",5,7" becomes "5,7".
        if (requestCode == 103 && resultCode == RESULT_OK) {
            selectPersonVOs = new ArrayList<>();
            selectPersonVOs = (List<PiWenUserVo>) data.getSerializableExtra("selectPersons");
            String nameSubString = "";
            idSubString = "";
            for (int i = 0; i < selectPersonVOs.size(); i++) {
                idSubString += "," + selectPersonVOs.get(i).getId();
                nameSubString += "," + selectPersonVOs.get(i).getName();
            }
            idSubString = idSubString.replaceFirst(",", "");
            nameSubString = nameSubString.replaceFirst(",", "");
            document_undertake_persons_text.setText(nameSubString);
        }

        // A chosen file goes into both lists so it is both shown and uploaded; this branch checks
        // only that data is non-null, not resultCode.
        if (data != null && requestCode == SELECT_FILE_SD) {
            Uri uri = data.getData();
            file = FileUtils.getFile(uri);
            FujianUtil.parse(file.getPath());
            FujianUtil.getFileName(file.getPath());
            String path = file.getPath();
            uploadImages.add(path);
            selectImagesList.add(path);
            gridviewInit();
        }
        // After the picture picker, whatever its result code, uploadImages is replaced by a copy
        // of selectImagesList, which also holds any files added earlier, and the grid is rebuilt.
        switch (requestCode) {
            case SELECT_PIC_REQUEST:
                if (!selectImagesList.isEmpty()) {
                    mIsHasMedios = true;
                } else {
                    mIsHasMedios = false;
                }
                uploadImages.clear();
                uploadImages.addAll(selectImagesList);
                gridviewInit();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //一个通知可以发多个文件
    class CompressImageRunnale implements Runnable {
        String filePath;

        public CompressImageRunnale(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Runs on handlerThread1. JPG and PNG paths, by FujianUtil's type, are replaced in
            // uploadImages by the compressed path so buildFiles sends the smaller file, while
            // other files stay as they are. Each path, including one whose processing throws,
            // sends one COMPRESS_RESULT, which the main handler needs in order to reach
            // uploadCount.
            try {
                String filp = "";
                String type = FujianUtil.getFileType(filePath);
                //处理照片
                if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    File file = new File(filePath);
                    if (file.exists()) {//说明文件存在
                        // isOriginal is passed through to PicUtil, which returns the path of the
                        // processed image.
                        filp = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
                    } else {//认为没有修改
                        filp = filePath;
                    }
                    // indexOf finds the first equal entry, so with duplicate paths only the first
                    // is replaced; -1 leaves the list unchanged.
                    int index = uploadImages.indexOf(filePath);
                    if (index != -1) {
                        uploadImages.remove(index);
                        uploadImages.add(index, filp);
                    }
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", filp);
                    message.setData(bundle);
                    message.what = COMPRESS_RESULT;
                    handler.sendMessage(message);
                } else {// 处理文件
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
     * Background looper for compression; it is started on the first submit with attachments and
     * quit in onDestroy.
     */
    public HandlerThread handlerThread1 = new HandlerThread(
            "handler_thread1");
    public MyHandler handlerpost1;

    /**
     * Bound to handlerThread1's looper. Message 1 carries a path and posts a CompressImageRunnale
     * to this same looper, so compressions run one at a time in queue order, off the main thread.
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://图片压缩
                    String filePath = (String) msg.obj;
                    // handlerpost1 is this handler, so post queues the runnable behind any
                    // messages still waiting.
                    handlerpost1.post(new CompressImageRunnale(filePath));

                    break;

            }
        }
    }
}
