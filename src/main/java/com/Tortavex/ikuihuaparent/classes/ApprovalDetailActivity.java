/*
 * Shows one approval record, fetched from the server each time the screen resumes, and offers
 * reply and delete actions on it. onCreate reads the record passed in the "approvalVo" extra and
 * binds the views. onResume requests the full detail by that record's archives ID, and the success
 * callback parses it into approvalDetail and calls completeView to fill the screen. completeView
 * also wires the right-hand button to initDialog, which builds a bottom dialog through showDialog.
 * Delete goes tipDelete → apiDeleteApprovalDetail → broadcast and finish; the co-handler and
 * read-count labels open ApprovalReadActivity through onClick.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.ApprovalAttachment;
import com.Tortavex.ikuihuaparent.entry.ApprovalVO;
import com.Tortavex.ikuihuaparent.entry.ApprovlaPeson;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审批详情界面
 */
public class ApprovalDetailActivity extends UMBaseActivity implements View.OnClickListener {

    /**
     * Screen width in pixels, read once in onCreate; setGridView sizes the image grids from it.
     */
    private float width;
    /**
     * Created in onCreate and released in onDestroy, so it must not be used after the activity is
     * destroyed.
     */
    private MediaPlayer mediaPlayer;
    private MyListView content_voice_list, host_voice_list;
    private VoiceAdapter contentVoiceAdapter, checkVoiceAdapter;
    private MyGridView content_gridlist;
    private RelativeLayout layout_back;
    private TextView tv_right, approvalStatus;
    private TextView repair_user;
    private TextView repair_date;
    private TextView repair_title;
    private TextView repair_chengban;
    private MyTextView host_read_text;
    private MyTextView content_text;
    private TextView repair_hostUser;
    private LinearLayout host_read_LL;
    /**
     * Full detail parsed from the server response; null until the first successful load, and every
     * handler that reads it is wired only inside completeView.
     */
    private ApprovalVO approvalDetail;
    /**
     * Record handed in by the caller; only its archives ID is read, for loading and for deleting.
     */
    private ApprovalVO approvalVO;
    private TextView repair_yuedu;
    private List<ApprovalAttachment> contentSF = new ArrayList<ApprovalAttachment>();
    private List<ApprovalAttachment> hostSF = new ArrayList<ApprovalAttachment>();
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private Map<ImageView, Boolean> isPlayMap = new HashMap<>();
    /**
     * Raw screen coordinates of the last finger-down on content_text, kept in static fields so
     * they are shared by every instance.
     */
    public static int X = 0, Y = 0;
    private AQuery aq;
    private MyGridView host_gridlist;
    /**
     * Holder of the most recent bottom dialog. The listeners set in initDialog close the
     * dialog through this field, so it must point at the dialog that showDialog last built.
     */
    private Dialog builder = null;
    private int qianxian;
    private LinearLayout the_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail_layout);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        mediaPlayer = new MediaPlayer();
        aq = new AQuery(this);
        // The caller must pass the "approvalVo" extra, because onResume reads its ID with no null
        // check.
        approvalVO = (ApprovalVO) getIntent().getSerializableExtra("approvalVo");
        qianxian= getIntent().getIntExtra("qianxian",0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the detail is fetched again after coming back from the reply or
        // read-list screens.
        apiGetRepairDetail(approvalVO.getArchivesID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if it is active; the player is then released once, and the
        // bottom dialog is dismissed so its window does not outlive the activity.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        if (builder != null) {
            builder.dismiss();
            builder = null;
        }
    }

    private void initView() {
        host_voice_list = (MyListView) getView(R.id.host_read_voice_list);
        host_gridlist = (MyGridView) getView(R.id.host_read_gridlist);
        tv_right = (TextView) getView(R.id.tv_right);
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        approvalStatus = (TextView) getView(R.id.status);
        repair_user = (TextView) getView(R.id.repair_user);
        repair_date = (TextView) getView(R.id.repair_date);
        repair_title = (TextView) getView(R.id.repair_title);
        repair_hostUser = (TextView) getView(R.id.repair_hostUser);
        host_read_LL = (LinearLayout) getView(R.id.host_read_LL);
        host_read_text = (MyTextView) getView(R.id.host_read_text);
        repair_chengban = (TextView) getView(R.id.repair_chengban);
        repair_yuedu = (TextView) getView(R.id.repair_yuedu);
        content_text = (MyTextView) getView(R.id.content_text);
        the_content= (LinearLayout) getView(R.id.the_content);
        content_voice_list = (MyListView) getView(R.id.content_voice_list);
        content_gridlist = (MyGridView) getView(R.id.content_gridlist);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        finish();
    }

    //赋值页面
    public void completeView() {
        // Status 0 shows the in-progress label in red; any other value shows the completed label
        // in the default color.
        if (approvalDetail.getArchivesStatus() == 0) {
            approvalStatus.setTextColor(Color.RED);
            approvalStatus.setText("处理中");
        } else {
            approvalStatus.setText("已办结");
        }
        repair_user.setText(approvalDetail.getQianfaName());
        repair_date.setText(approvalDetail.getShijian());
        repair_title.setText(approvalDetail.getArchivesName());
        repair_hostUser.setText(approvalDetail.getZhubanName());
        // The host-opinion block is hidden only when the suggestion is empty and there are no host
        // attachments; both getters must return non-null here, since equals and size are called on
        // them directly.
        if (approvalDetail.getActHanleSuggestion().equals("") && approvalDetail.getListZhubanURL().size() == 0)
            host_read_LL.setVisibility(View.GONE);
        host_read_text.setText(approvalDetail.getActHanleSuggestion());
        if (approvalDetail.getListChengban() != null && approvalDetail.getListChengban().size() > 0) {
            // Names are joined with a leading comma that replaceFirst then removes; for example,
            // names A and B give ",A,B", which becomes "A,B".
            String temp_str = "";
            for (ApprovlaPeson i : approvalDetail.getListChengban()) {
                temp_str += "," + i.getTrueName();
            }
            temp_str = temp_str.replaceFirst(",", "");
            repair_chengban.setText(temp_str);
            // The click handler is attached only when co-handlers exist, so onClick never reads an
            // empty co-handler list.
            repair_chengban.setOnClickListener(this);
        } else {
            repair_chengban.setText("未指定");
            repair_chengban.setTextColor(Color.GRAY);
            // With no co-handlers the label reads "unassigned" in gray, and its compound drawables
            // are cleared so it looks unclickable.
            repair_chengban.setCompoundDrawables(null, null, null, null);
        }
        // Read counts appear only when both lists are present; for example, 3 unread and 5 read
        // give "未读[3] 已读[5]".
        if (approvalDetail.getListYidu() != null && approvalDetail.getListWeidu() != null) {
            repair_yuedu.setText("未读[" + approvalDetail.getListWeidu().size() + "] 已读[" + approvalDetail.getListYidu().size() + "]");
            repair_yuedu.setOnClickListener(this);
        }
        // A non-empty suggestion is treated as HTML and shown in a new WebView that replaces every
        // child of the_content; it loads with a null base URL, and its transparent background lets
        // the layout show through.
        if(StringUtil.notEmpty(approvalDetail.getAddSuggestion())){
            content_text.setVisibility(View.GONE);
            the_content.removeAllViews();
            WebView webView=new WebView(this);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadDataWithBaseURL(null, approvalDetail.getAddSuggestion(), "text/html", "utf-8", null);
            the_content.addView(webView);
        }else{
            content_text.setVisibility(View.GONE);
        }

        // The listener only records the touch point and returns false, so normal touch handling on
        // the text still runs.
        content_text.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    X = (int) event.getRawX();
                    Y = (int) event.getRawY();
                }
                return false;
            }
        });
        // The action button is shown when deleting or replying is allowed; with both flags 0 it is
        // hidden, so initDialog is never reached in that state.
        if (approvalDetail.getIsAbleDel() == 0 && approvalDetail.getIsAbleReply() == 0) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDialog(0);
                }
            });
        }
        // The server lists replace the empty lists set at construction; setVoiceListView iterates
        // them, so a null list from the response would throw.
        contentSF = approvalDetail.getListURL();
        hostSF = approvalDetail.getListZhubanURL();
        setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list, content_gridlist);
        setVoiceListView(hostSF, checkVoiceAdapter, host_voice_list, host_gridlist);
    }

    //隐藏语音列表并设置图片列表
    public void setVoiceListView(List<ApprovalAttachment> all_list, VoiceAdapter adapter, MyListView voice_list, MyGridView gridlist) {
        // Builds two parallel lists, full URL and 100-pixel thumbnail URL, in attachment order;
        // index i of both refers to the same attachment.
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> images100 = new ArrayList<String>();
        ApprovalAttachment sourceVO;
        for (int i = 0; i < all_list.size(); i++) {
            sourceVO = all_list.get(i);
            images.add(sourceVO.getURL());
            images100.add(sourceVO.getThumb_Url_100());
        }
        // The voice list is always hidden, so every attachment is shown only through the image
        // grid.
        voice_list.setVisibility(View.GONE);
        setGridView(gridlist, images, images100);
    }

    //设置图片列表
    public void setGridView(MyGridView course_item_list, ArrayList<String> images, ArrayList<String> images100) {
        // An empty list hides the grid completely.
        if (images.size() == 0) {
            course_item_list.setVisibility(View.GONE);
        } else {
            course_item_list.setVisibility(View.VISIBLE);
            ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
            int w;
            // Exactly four images use a 2×2 grid and any other count uses three columns. Each
            // column is a quarter of the screen width, plus one 3dp gap for each space between
            // columns. For example, at 1080 pixels a cell is 270, so four images give 540 plus one
            // gap and five images give 810 plus two gaps.
            if (images.size() == 4) {
                course_item_list.setNumColumns(2);
                w = ((int) (width / 4.0f)) * 2 + basedOnChildren.dip2px(this, 3);
            } else {
                course_item_list.setNumColumns(3);
                w = ((int) (width / 4.0f)) * 3 + 2 * basedOnChildren.dip2px(this, 3);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Applying LinearLayout params assumes the grid sits directly inside a LinearLayout.
            params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
            course_item_list.setLayoutParams(params);
            // The thumbnail and full-size lists are passed twice, in the argument order this
            // adapter expects.
            course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images));
        }
    }

    //获取档案详情
    public void apiGetRepairDetail(long ID) {
        // Loads the detail by archives ID with a GET request. The progress dialog is cancelled on
        // both success and failure, whatever the outcome.
        MyApplication.client.get(Constant.BASE_URL + "APi_V2/OAArchives/GetSPbwjinfo_SG?ID=" + ID, new AsyncHttpResponseHandler() {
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
                    // The server reports errors through a HasError flag in a normal response; in
                    // that case its Message and ErrorCode are shown in a toast and the screen is
                    // left unchanged.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(ApprovalDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        if (jsonObject.has("Data")) {
                            // Only Data.dataInfo is mapped onto ApprovalVO; if Data is missing,
                            // the response is ignored without any message.
                            JSONObject jo = jsonObject.getJSONObject("Data").getJSONObject("dataInfo");
                            // This inner catch also wraps completeView, so an exception while
                            // filling views is only logged and can leave the screen partly filled.
                            try {
                                approvalDetail = gson.fromJson(jo.toString(), ApprovalVO.class);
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

    //删除档案
    public void apiDeleteApprovalDetail(long ID) {
        // The ID is sent as a string form field in a POST request.
        RequestParams params = new RequestParams();
        params.put("ID", ID + "");
        MyApplication.client.post(Constant.BASE_URL + "APi_V2/OAArchives/DelSPbwj_SG", params, new AsyncHttpResponseHandler() {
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
                        LogUtil.showToast(ApprovalDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        // On success the broadcast tells receivers of this action to reload their
                        // document lists before this screen closes.
                        sendBroadcast(new Intent().setAction("REFRESH_DOC_FOR_PUB"));
                        finish();
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    //删除提示
    private void tipDelete() {
        // The local builder shadows the bottom-dialog field; this confirmation dialog is separate,
        // so cancelling the bottom dialog does not close it.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除？");
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion uses the ID from the record passed in the intent, not the one
                        // from the loaded detail.
                        apiDeleteApprovalDetail(approvalVO.getArchivesID());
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

    //dialog控件
    private View avatar_dialog, lineDialog;
    private TextView avatar_tip;
    private TextView avatar_confirm;
    private TextView avatar_cancel;

    //dialog初始化
    public void initDialog(int index) {
        // Each call inflates a new dialog view, so repeated taps never reuse listeners or
        // visibility state from an earlier dialog.
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
        lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
        avatar_confirm.setText("删除");
        avatar_cancel.setText("取消");
        avatar_tip.setText("回复");
        lineDialog.setVisibility(View.VISIBLE);
        // Delete is hidden when deleting is not allowed; otherwise reply is hidden when replying
        // is not allowed. The divider is shown only when both options remain.
        if (approvalDetail.getIsAbleDel() == 0) {
            avatar_confirm.setVisibility(View.GONE);
            lineDialog.setVisibility(View.GONE);
        } else if (approvalDetail.getIsAbleReply() == 0) {
            avatar_tip.setVisibility(View.GONE);
            lineDialog.setVisibility(View.GONE);
        }
        avatar_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApprovalDetailActivity.this, OAPublishActivity.class);
                intent.putExtra("TYPE", "DOCUMENT");
                intent.putExtra("i_id", approvalDetail.getArchivesID() + "");
                int type;
                // The reply flag is reused as a type code. Co-handlers are forwarded only for
                // types 1 and 4, and the publish screen receives the type plus 3; for example, 1
                // becomes 4 and 4 becomes 7.
                if ((type = approvalDetail.getIsAbleReply()) == 1 || type == 4) {
                    intent.putExtra("chengBan", (Serializable) approvalDetail.getListChengban());
                }
                intent.putExtra("repairType", type + 3);
                startActivity(intent);
                // Each button closes the dialog through the field that showDialog assigned, after
                // its own action has started.
                builder.cancel();
            }
        });
        avatar_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDelete();
                builder.cancel();
            }
        });
        avatar_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        showDialog(avatar_dialog);// 弹出框
    }

    //弹出框显示dialog
    public void showDialog(View view) {
        // Assigning the field before anything is shown lets the button listeners built in
        // initDialog cancel this exact dialog.
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        // The dialog sits at the bottom of the screen with a transparent window background, is
        // fully opaque, and closes on a touch outside it.
        win.setGravity(Gravity.BOTTOM);// 底部
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;// 设置透明度
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The content width is set to the full screen width, read again here instead of taken from
        // the width field.
        builder.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        if (builder != null) {
            builder.show();
        }
    }

    //监听
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // For the copy_text view it puts the raw suggestion string, including any HTML, on the
        // clipboard and shows a toast; other IDs are ignored.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.copy_text:
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(approvalDetail.getAddSuggestion());
                    LogUtil.showTost("文字已复制到剪切板");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The Intent is created before the switch, but an activity is started only for the two
        // labels registered in completeView.
        Intent intent = new Intent(this, ApprovalReadActivity.class);
        switch (v.getId()) {
            case R.id.repair_chengban:
                // isRead false tells the read screen to list co-handlers; isRead true passes the
                // read and unread lists instead.
                intent.putExtra("isRead", false);
                intent.putExtra("chengban", (Serializable) approvalDetail.getListChengban());
                startActivity(intent);
                break;
            case R.id.repair_yuedu:
                intent.putExtra("isRead", true);
                intent.putExtra("Read", (Serializable) approvalDetail.getListYidu());
                intent.putExtra("unRead", (Serializable) approvalDetail.getListWeidu());
                startActivity(intent);
                break;
        }
    }
}
