/*
 * Shows the details of one leave request, in either a parent mode or a staff mode chosen by the
 * boolean extra "fromParent", which picks both the server endpoints and which layout sections are
 * visible. onCreate reads the intent extras and binds the views. Every onResume then fetches the
 * record through apiGetLeaveDetail, which stores the first element of the response's Data array in
 * leaveDetailVo and calls completeView to fill the screen. The top-right action opens a bottom
 * popup through initDialog and showDialog: edit launches OAPublishActivity, and delete goes
 * through the tipDelete confirmation to apiDeleteLeaveDetail, which finishes the activity on
 * success. A single MediaPlayer is shared with the voice adapters and released in onDestroy.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.LeaveDetailVo;
import com.Tortavex.ikuihuaparent.entry.LeaveVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveDetailActivity extends UMBaseActivity {

    public static int X;
    public static int Y;
    private AQuery aq;
    private TextView repair_user;
    private TextView repair_date;
    private TextView repair_days;
    private TextView repair_type;
    private TextView content_text;
    private MyGridView content_gridlist;
    private TextView evaluation_text;
    private MyGridView evaluation_gridlist01;
    private MyGridView evaluation_gridlist02;
    private MyListView content_voice_list;
    private LinearLayout daikeqingkuang;
    private MyListView evaluation_voice_list01;
    private MyListView evaluation_voice_list02;
    private TextView sub_text;
    private TextView status;
    private TextView tv_right;

    private TextView avatar_tip;
    private TextView avatar_confirm;
    private TextView avatar_cancel;
    private View lineDialog;

    private LeaveDetailVo leaveDetailVo;

    private LeaveVO leaveVO;
    /**
     * When true, the parent endpoints are used, daikeqingkuang is hidden and child_leave_view is
     * shown; the flag is also forwarded to OAPublishActivity.
     */
    private boolean fromParent;
    private int type;

    /**
     * Attachment lists; contentSF is passed as a Serializable extra to the edit screen.
     */
    private List<NoticeSourceVO> contentSF = new ArrayList<>();
    private List<NoticeSourceVO> checkSF = new ArrayList<>();
    private List<NoticeSourceVO> assessSF = new ArrayList<>();

    /**
     * Shared by reference with every VoiceAdapter this activity creates, so all voice rows see the
     * same set of play-state icons and flags.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private Map<ImageView, Boolean> isPlayMap = new HashMap<>();
    private VoiceAdapter contentVoiceAdapter;
    private VoiceAdapter evaluateVoiceAdapter01;
    private VoiceAdapter evaluateVoiceAdapter02;
    /**
     * Created once in onCreate, handed to each VoiceAdapter, and released in onDestroy, so it must
     * not be used after the activity is destroyed.
     */
    private MediaPlayer mediaPlayer;

    private RelativeLayout option_rl;
    private RelativeLayout layout_back;
    private TextView evaluate;
    private TextView dispose;

    private LinearLayout option_LL01;
    private LinearLayout option_LL02;
    private TextView option_title01;
    private TextView option_title02;
    private TextView audit_opinion_text;
    private TextView audit_opinion_text02;
    /**
     * Screen width in pixels captured once in onCreate; setGridView sizes the image grid from it.
     */
    private float width;

    /**
     * Text placed on the clipboard by itemsOnClick; starts as an empty string.
     */
    private String copyS = "";
    TextView leave_child_name;
    TextView leave_child_class;
    private LinearLayout child_leave_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail_layout);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Taken from the default display's metrics at creation time, so it is not recomputed by
        // itemsOnClick or setGridView later.
        width = outMetrics.widthPixels;
        mediaPlayer = new MediaPlayer();
        aq = new AQuery(this);
        // Callers must supply this extra, because onResume and the delete and edit actions all
        // read leaveVO.getID().
        leaveVO = (LeaveVO) getIntent().getSerializableExtra("leaveVO");
        fromParent = getIntent().getBooleanExtra("fromParent",false);
        type = getIntent().getIntExtra("type", 0);
        // Assigned before initView runs; a value of 1 later shows option_rl for pending requests
        // and lets the top-right action open the popup in mode 1.
        authority = getIntent().getIntExtra("authority", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume, rather than once in onCreate, makes the screen show fresh
        // data after returning from OAPublishActivity.
        apiGetLeaveDetail(leaveVO.getID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only while it is playing, and is then released unconditionally, so
        // the native resources are freed even when nothing was playing.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    /**
     * @Title: initView
     * @Description: TODO(初始化控件)
     */
    private void initView() {
        child_leave_view = (LinearLayout) findViewById(R.id.child_leave_view);
        leave_child_name=(TextView)getView(R.id.leave_child_name);
        leave_child_class=(TextView)getView(R.id.leave_child_class);
        option_LL01 = (LinearLayout) getView(R.id.option_LL01);
        option_LL02 = (LinearLayout) getView(R.id.option_LL02);
        option_title01 = (TextView) getView(R.id.option_title01);
        option_title02 = (TextView) getView(R.id.option_title02);
        evaluation_gridlist01 = (MyGridView) getView(R.id.audit_opinion_gridlist01);
        evaluation_gridlist02 = (MyGridView) getView(R.id.audit_opinion_gridlist02);
        evaluation_voice_list01 = (MyListView) getView(R.id.audit_opinion_voice_list01);
        evaluation_voice_list02 = (MyListView) getView(R.id.audit_opinion_voice_list02);
        option_rl = (RelativeLayout) getView(R.id.option_rl);
        tv_right = (TextView) getView(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        audit_opinion_text = (TextView) getView(R.id.audit_opinion_text);
        audit_opinion_text02 = (TextView) getView(R.id.audit_opinion_text02);
        evaluate = (TextView) getView(R.id.evaluate);
        evaluate.setVisibility(View.GONE);
        dispose = (TextView) getView(R.id.dispose);
        dispose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches OAPublishActivity with repairType 2 and only the MainID; unlike the
                // edit path in initDialog, it passes no leaveDetail or contentSF.
                startActivity(new Intent(LeaveDetailActivity.this, OAPublishActivity.class)
                        .putExtra("TYPE", "LEAVE")
                        .putExtra("repairType", 2)
                        .putExtra("fromParent",fromParent)
                        .putExtra("MainID", leaveVO.getID()));
            }
        });
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        status = (TextView) getView(R.id.status);
        repair_user = (TextView) getView(R.id.repair_user);
        repair_date = (TextView) getView(R.id.repair_date);
        repair_days = (TextView) getView(R.id.repair_days);
        repair_type = (TextView) getView(R.id.repair_type);
        content_text = (TextView) getView(R.id.content_text);
        daikeqingkuang = (LinearLayout) getView(R.id.daikeqingkuang);
        // Only the parent mode changes visibility here; in staff mode both views keep the state
        // set by the layout.
        if(fromParent){
            daikeqingkuang.setVisibility(View.GONE);
            child_leave_view.setVisibility(View.VISIBLE);
        }
        sub_text = (TextView) getView(R.id.sub_text);
        content_voice_list = (MyListView) getView(R.id.content_voice_list);
        content_gridlist = (MyGridView) getView(R.id.content_gridlist);
    }

    /**
     * Copied from the "authority" intent extra; any value other than 1 behaves the same as the
     * default 0 in the checks below.
     */
    private int authority = 0;

    // 点击事件
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only R.id.copy_text is handled; clicks from any other view fall through to default
            // and do nothing.
            switch (v.getId()) {
                case R.id.copy_text:
                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clip.setText(copyS);
                    LogUtil.showTost("文字已复制到剪切板");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    public void completeView() {

        // The action button appears when authority is 1, or when getIsBenRen is "1" and
        // getZhuangtai is "0"; otherwise it stays GONE from initView.
        if (authority==1||(leaveDetailVo.getIsBenRen().equals("1") && "0".equals(leaveDetailVo.getZhuangtai()))) {
            tv_right.setVisibility(View.VISIBLE);
        }
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The IsBenRen and pending check is tested first, so a user who has both that
                // match and authority 1 gets mode 0, which includes the edit entry; authority
                // alone gets mode 1.
                if(leaveDetailVo.getIsBenRen().equals("1")&&"0".equals(leaveDetailVo.getZhuangtai())){
                    initDialog(0);
                }else {
                    if (authority==1) {
                        initDialog(1);
                    }
                }
            }
        });

        // Only the values "0", "1" and "2" are mapped; any other value leaves both the status text
        // and option_rl as they were before.
        if ("0".equals(leaveDetailVo.getZhuangtai())) {
            status.setText("申请中");
            if (authority==1) {
                option_rl.setVisibility(View.VISIBLE);
            } else {
                option_rl.setVisibility(View.GONE);
            }
        } else if ("1".equals(leaveDetailVo.getZhuangtai())) {
            status.setText("批准");
            option_rl.setVisibility(View.GONE);
        } else if ("2".equals(leaveDetailVo.getZhuangtai())) {
            status.setText("不批准");
            option_rl.setVisibility(View.GONE);
        }

        repair_user.setText(leaveDetailVo.getXingming());
        repair_date.setText(leaveDetailVo.getRiqi());
        repair_days.setText(leaveDetailVo.getTianshu());
        repair_type.setText(leaveDetailVo.getLeiXingMing());
        content_text.setText(leaveDetailVo.getShiyou());
        sub_text.setText(leaveDetailVo.getDaike());
        // The opinion block is shown only when getYijian has text, and is hidden again otherwise,
        // so a refetch that clears the opinion also hides it.
        if(StringUtil.notEmpty(leaveDetailVo.getYijian())){
            option_LL01.setVisibility(View.VISIBLE);
            audit_opinion_text.setText(leaveDetailVo.getYijian());
        }else {
            option_LL01.setVisibility(View.GONE);
        }
    }
    /**
     * Sorts attachments by type. Items whose type is "17" become WorkSFVO voice rows, and every
     * other item adds its URL and its 100-size thumbnail to the image grid lists, in matching
     * positions.
     */
    public void setVoiceListView(List<NoticeSourceVO> all_list,VoiceAdapter adapter,MyListView voice_list,MyGridView gridlist) {

        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> images100 = new ArrayList<String>();
        ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();

        for (NoticeSourceVO sourceVO : all_list) {
            if ("17".equals(sourceVO.getType())) {
                WorkSFVO workSFVO = new WorkSFVO();
                workSFVO.setContentLength(sourceVO.getContentLength());
                workSFVO.setSourceType(String.valueOf(sourceVO.getType()));
                workSFVO.setURL(sourceVO.getURL());
                workSFVO.setSF_FileName(sourceVO.getSF_FileName());
                workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
                workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
                contentVoiceList.add(workSFVO);
            } else {
                images.add(sourceVO.getURL());
                images100.add(sourceVO.getThumb_Url_100());
            }
        }
        // The adapter built here is the one attached to the list; it shares mediaPlayer,
        // imageViews and isPlayMap with every other voice list on the screen.
        VoiceAdapter voiceAdapter = new VoiceAdapter(contentVoiceList, this, mediaPlayer, 0, imageViews, isPlayMap);
        voice_list.setAdapter(voiceAdapter);
        setGridView(gridlist, images, images100);
    }

    public void setGridView(MyGridView course_item_list,
                            ArrayList<String> images, ArrayList<String> images100) {

        // With no images the grid is hidden and no adapter is set, so the grid keeps any adapter
        // it had before.
        if (images.size() == 0) {
            course_item_list.setVisibility(View.GONE);
        } else {
            course_item_list.setVisibility(View.VISIBLE);
            ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
            int w;
            // Exactly 4 images use a 2x2 grid and every other count uses 3 columns. For a width of
            // 1080 px, 4 images give 270*2 = 540 px plus one dip2px(3) gap, and 5 images give
            // 270*3 = 810 px plus two gaps. width/4 is truncated, so a width of 1082 also yields
            // 270.
            if (images.size() == 4){
                course_item_list.setNumColumns(2);
                w= ((int) (width/4))*2+basedOnChildren.dip2px(this,3);
            }else {
                course_item_list.setNumColumns(3);
                w= ((int) (width/4))*3+basedOnChildren.dip2px(this,3)*2;
            }
            // The explicit width keeps the columns near a quarter of the screen each, so the grid
            // does not stretch across the full width; the top margin adds 5 dp of spacing.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, basedOnChildren.dip2px(this,5), 0, 0);
            course_item_list.setLayoutParams(params);
            // The adapter receives the thumbnail list and the full-size URL list in matching
            // positions, so index i in each list refers to the same attachment.
            course_item_list
                    .setAdapter(new ZoneItemGridAdapter(images100, images, this,
                            aq, images100, images));
        }
    }

    /**
     * @Description: TODO(获取请假详情)
     */
    public void apiGetLeaveDetail(int MainID) {
        String url;
        // The parent and staff modes call different endpoints, each passing the record id as a
        // query parameter.
        if (fromParent) {
            url=Constant.BASE_URL + "/Api/AppLeave/ApiStudentLeaveDetail?MainID="+MainID;
        }else {
            url=Constant.BASE_URL + "API/AskLeave/GetSQjglinfo_YS?ID="+MainID;
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String response) {
                super.onFailure(arg0, response);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                // The progress dialog is cancelled before parsing, so it closes even if the body
                // turns out to be malformed.
                CommonUtils.cancelProgressDialog();
                super.onSuccess(arg0, arg1);
                try {
                    JSONObject jsonObject = new JSONObject(arg1);

                    // If the server reports an error, its Message and ErrorCode are shown as a
                    // toast and the view is left untouched.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(LeaveDetailActivity.this,
                                jsonObject.getString("Message"), jsonObject
                                        .getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<LeaveDetailVo> temp_noticeList = new ArrayList<LeaveDetailVo>();
                        // A response with no Data key is ignored without notice, and completeView
                        // is not called.
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                temp_noticeList = gson.fromJson(ja.toString(),
                                        new TypeToken<List<LeaveDetailVo>>() {
                                        }.getType());
                                // Only the first record is used. An empty Data array makes get(0)
                                // throw; the inner catch logs it, and completeView is skipped.
                                leaveDetailVo = temp_noticeList.get(0);
                                completeView();
                            } catch (Exception e) {
                                e.printStackTrace();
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
     * @Description: TODO(删除请假)
     */
    public void apiDeleteLeaveDetail(int MainID) {
        String url;
        // The endpoint depends on fromParent, in the same way as the detail request.
        if (fromParent) {
            url=Constant.BASE_URL + "/Api/AppLeave/ApiDelStudentLeave?MainID="+MainID;
        }else {
            url=Constant.BASE_URL + "API/AskLeave/DelSQjgl?ID="+MainID+"&TeacherID="+leaveVO.getUserID();
        }
        RequestParams params = new RequestParams();
        params.put("ID", ""+MainID);
        params.put("TeacherID", leaveVO.getUserID());
        // In parent mode the POST goes to the URL carrying MainID in its query string. In staff
        // mode it goes to the bare DelSQjgl path, and the ID and TeacherID travel in the form
        // params.
        MyApplication.client.post(fromParent ? url : Constant.BASE_URL + "API/AskLeave/DelSQjgl",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String response) {
                        super.onFailure(arg0, response);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        super.onSuccess(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                        super.onSuccess(arg0, arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(arg1);

                            // Only a response without an error closes the screen; an error shows a
                            // toast and keeps the user on the detail page.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(LeaveDetailActivity.this,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                finish();
                            }
                        } catch (Exception e) {
                            CommonUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Held by this activity instance. Each showDialog call replaces
     * it.
     */
    private Dialog builder = null;// 全局的Dialog

    /***
     * 弹出框的内容 及样式
     */
    private View avatar_dialog;
    /**
     * mode 0 offers edit and delete, and mode 1 offers only delete and cancel. The popup view is
     * inflated fresh on each call, so listeners never carry over between popups.
     */
    public void initDialog(int mode) {
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
        lineDialog = avatar_dialog.findViewById(R.id.lineDialog);

        avatar_tip.setText("编辑");
        avatar_confirm.setText("删除");
        avatar_cancel.setText("取消");

        // For a pending record the mode decides whether edit appears. For any other status edit is
        // always hidden, and the mode does not matter.
        if ("0".equals(leaveDetailVo.getZhuangtai())) {
            if (0==mode) {
                avatar_tip.setVisibility(View.VISIBLE);
            } else {
                avatar_tip.setVisibility(View.GONE);
                lineDialog.setVisibility(View.GONE);
            }
        }else{
            // For a non-pending record, when USER_INFO's user type is "2", the method returns
            // before any listener is set or showDialog runs, so no popup appears.
            if("2".equals(MyApplication.USER_INFO.getUserType()))return;
            avatar_tip.setVisibility(View.GONE);
            lineDialog.setVisibility(View.GONE);
        }
        // Edit opens OAPublishActivity with repairType 3 and passes the loaded leaveDetailVo and
        // contentSF, so the form can be filled in from them.
        avatar_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LeaveDetailActivity.this, OAPublishActivity.class);
                intent.putExtra("TYPE","LEAVE");
                intent.putExtra("repairType",3);
                intent.putExtra("fromParent",fromParent);
                intent.putExtra("leaveDetail",leaveDetailVo);
                intent.putExtra("MainID",leaveVO.getID());
                intent.putExtra("contentSF",(Serializable)contentSF);
                startActivity(intent);
                // builder is the dialog assigned by showDialog before any of these clicks can
                // fire, so each button closes whichever popup was shown last.
                builder.cancel();
            }
        });
        // The confirmation dialog is shown first and the bottom popup is cancelled after it; the
        // delete request waits for the user to confirm.
        avatar_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDelete();
                builder.cancel();
            }
        });

        // 取消按钮
        avatar_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.cancel();
            }
        });
        showDialog(avatar_dialog);
    }

    /**
     * @Title: tipDelete
     * @Description: TODO(删除)
     */
    private void tipDelete() {

        // This local builder hides the Dialog field of the same name, so the confirmation is a
        // separate CustomDialog and does not replace the popup stored in the field.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除？");

        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes by leaveVO's id from the intent, not by a field of the fetched
                        // leaveDetailVo.
                        apiDeleteLeaveDetail(leaveVO.getID());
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

    /**
     * 显示dialog
     *
     * @param view
     */
    public void showDialog(View view) {
        // A new Dialog is created on every call and replaces the field, so the button listeners in
        // initDialog act on the latest popup.
        builder = new Dialog(this, R.style.Dialog);
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView below.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = builder.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent window background lets the popup layout's own background show, without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        builder.getWindow().setAttributes(lp);
        // Tapping outside the popup dismisses it, in the same way as the cancel button.
        builder.setCanceledOnTouchOutside(true);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        // The content width is the full screen width in pixels, so the popup spans edge to edge
        // along the bottom of the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setContentView(view, params);
        if (builder != null)
            builder.show();
    }
}
