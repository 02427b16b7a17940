/*
 * Shows one teacher comment that arrives as a serialized TeacherWordsListVO. Its "type" extra
 * picks the mode: 1 is a read-only detail view, and any other value is a review view. In the
 * review view a comment with status 1 can be edited, then approved or rejected. In the detail view
 * it can be deleted when IsAbleDel is 1. Each action opens a dialog through showDialog, and the
 * shared tanchutype field decides where that dialog sits. The confirm button calls one of three
 * POST methods. On success those methods post handler message 3, which broadcasts
 * TEACHER_WORD_REFRESH and finishes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class TeacherWordsDetailActivity extends UMBaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    RelativeLayout layout_back;
    /**
     * The dialog now on screen. Each showDialog call replaces it, and the dialog buttons close it
     * through cancel().
     */
    private Dialog builder = null;
    TextView tv_title;
    TextView tv_right;
    TextView publish_yj;
    TextView teacher;
    TextView pydbyuzt;
    TextView time;
    TextView choose_child;
    EditText publish_edit;
    TextView zhuangtai;
    TextView baidu;

    /**
     * Read from the "type" extra, default 0. Value 1 means detail mode; 2 also lets status 3 show
     * the status text.
     */
    int type = 0;

    /**
     * Placement of the next dialog: 2 centers it, and any other value puts it at the bottom.
     * initDialog sets 1 and initDialog1 sets 2. initDialog2 leaves the value as it was, and a
     * fresh screen starts at 0, so the delete dialog opens at the bottom.
     */
    int tanchutype;
    TeacherWordsListVO noticeVO1;

    private LinearLayout aaa;


    private View avatar_dialog, avatar_dialog1, avatar_dialog2;
    private TextView avatar_pass, avatar_back, avatar_cancel, qd_bh;
    private EditText bh_yj;

    /**
     * Handles only what == 3, which each success callback posts. It hides the progress dialog,
     * broadcasts the refresh, then closes this screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    CommonUtils.cancelProgressDialog();
                    sendBroadcast(new Intent("TEACHER_WORD_REFRESH"));
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacherswords);
        // The comment object comes under the key "com.tutor.objecttran.ser" and may be null if the
        // caller left it out.
        noticeVO1 = (TeacherWordsListVO) getIntent().getSerializableExtra(
                "com.tutor.objecttran.ser");
        type = getIntent().getIntExtra("type", 0);

        initView();
    }


    private void initView() {
        choose_child = (TextView) findViewById(R.id.choose_child);
        publish_edit = (EditText) findViewById(R.id.publish_edit);
        baidu = (TextView) findViewById(R.id.baidu);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        time = (TextView) findViewById(R.id.time);
        teacher = (TextView) findViewById(R.id.teacher);

        zhuangtai = (TextView) findViewById(R.id.zhuangtai);
        pydbyuzt = (TextView) findViewById(R.id.pydbyuzt);
        aaa = (LinearLayout) findViewById(R.id.aaa);

        publish_yj = (TextView) findViewById(R.id.publish_yj);

        baidu.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);


        // The first branch picks the layout by mode. Type 1 hides the search button and the aaa
        // block. Other types show both and hide the status text.
        if (type == 1) {
            tv_title.setText("评语详情");
            pydbyuzt.setText("状态");
            baidu.setVisibility(View.GONE);
            aaa.setVisibility(View.GONE);

        } else {
            aaa.setVisibility(View.VISIBLE);
            tv_title.setText("评语审核");
            pydbyuzt.setText("评语对比");
            baidu.setVisibility(View.VISIBLE);
            zhuangtai.setVisibility(View.GONE);
        }
        // Type 2 then refines this by status. For example, type 2 with status 3 shows the "状态"
        // label and AStatus text with no search button. Type 0 with status 3 keeps the comparison
        // layout.
        if (type == 2) {
            if (noticeVO1.getStatus() == 3) {
                baidu.setVisibility(View.GONE);
                pydbyuzt.setText("状态");
                zhuangtai.setVisibility(View.VISIBLE);
                zhuangtai.setText(noticeVO1.getAStatus());
            } else {
                baidu.setVisibility(View.VISIBLE);
                pydbyuzt.setText("评语对比");
                zhuangtai.setVisibility(View.GONE);
            }
        }


        if (noticeVO1 != null) {

            choose_child.setText(noticeVO1.getCName() + "  " + noticeVO1.getSName());
            time.setText(noticeVO1.getAddDate());
            teacher.setText(noticeVO1.getTName());
            publish_edit.setText(noticeVO1.getAppraiseContent());
            // The rejection-remark line is shown only for status 3, though its text is always
            // filled.
            if (noticeVO1.getStatus() == 3) {
                publish_yj.setVisibility(View.VISIBLE);
            } else {
                publish_yj.setVisibility(View.GONE);
            }
            publish_yj.setText(" 驳回意见:  " + noticeVO1.getAuditRemark());

        }
//      评语审核
        if (type != 1) {
            if (noticeVO1.getStatus() == 1) {
                tv_right.setVisibility(View.VISIBLE);
                publish_edit.setSelected(true);
                publish_edit.setFocusable(true);
            } else {
                tv_right.setVisibility(View.GONE);
                publish_edit.setSelected(false);
                publish_edit.setFocusable(false);
            }

        } else {

            publish_edit.setSelected(false);
            publish_edit.setFocusable(false);

            if (noticeVO1.getIsAbleDel() == 1) {
                tv_right.setVisibility(View.VISIBLE);
            } else {
                tv_right.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Returning false leaves every touch event for the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            // The same button opens the delete dialog in detail mode and the approve/reject dialog
            // in review mode.
            case R.id.tv_right:
                if (type == 1) {
                    initDialog2();
                } else {

                    initDialog();
                }
                break;
            case R.id.baidu:

                // Opens a browser on a Baidu web search for the current text. Uri.encode
                // percent-escapes it, so spaces and Chinese characters can go in the query.
                Uri uri = Uri.parse("http://www.baidu.com/s?wd="
                        + Uri.encode(publish_edit.getText().toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                break;
            default:
                break;

        }
    }

    /**
     * Delete confirmation. The delete_student view sends the delete request for this comment's
     * WHA_ID and closes the dialog; the cancel view just closes it.
     */
    public void initDialog2() {
        avatar_dialog2 = LayoutInflater.from(this).inflate(R.layout.choice_identity4,
                null);
        avatar_back = (TextView) avatar_dialog2
                .findViewById(R.id.delete_student);
        avatar_cancel = (TextView) avatar_dialog2.findViewById(R.id.delete_cancel);
        avatar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apiPostTeacherWordsDel(noticeVO1.getWHA_ID());
                builder.cancel();


            }
        });
        avatar_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.cancel();
            }

        });
        showDialog(avatar_dialog2);

    }

    /**
     * Bottom review dialog with three choices. Approve sends the stored original text together
     * with the edited text on screen. Reject closes this dialog and opens the remark dialog.
     * Cancel just closes.
     */
    public void initDialog() {
        tanchutype = 1;
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.choice_identity2,
                null);
        avatar_pass = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
        avatar_back = (TextView) avatar_dialog.findViewById(R.id.delete_student);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
        avatar_pass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apiPostTeacherWordsPass(noticeVO1.getWHA_ID(), noticeVO1.getAppraiseContent(),
                        publish_edit.getText().toString());
                builder.cancel();


            }
        });
        avatar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.cancel();
                initDialog1();
            }
        });
        avatar_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.cancel();
            }

        });
        showDialog(avatar_dialog);


    }

    /**
     * Centered rejection dialog. An empty remark shows a toast and sends nothing. In both cases
     * the dialog is then cancelled, so an empty try means reopening it from the review dialog.
     */
    public void initDialog1() {
        tanchutype = 2;
        avatar_dialog1 = LayoutInflater.from(this).inflate(R.layout.choice_identity3,
                null);
        qd_bh = (TextView) avatar_dialog1.findViewById(R.id.qd_bh);
        bh_yj = (EditText) avatar_dialog1.findViewById(R.id.bh_yj);
        qd_bh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bh_yj.getText().toString().equals("")) {
                    LogUtil.showTost("描述一下吧");
                } else {
                    apiPostTeacherWordsBack(noticeVO1.getWHA_ID(),
                            bh_yj.getText().toString());
                }

                builder.cancel();
            }
        });
        showDialog(avatar_dialog1);

    }

    /**
     * Builds a new title-less Dialog each call and stores it in builder so the buttons can close
     * it. Set tanchutype before calling, since it picks center or bottom placement. The window
     * background is transparent, alpha is fully opaque, and a tap outside cancels the dialog.
     */
    public void showDialog(View view) {

        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        if (tanchutype == 2) {
            win.setGravity(Gravity.CENTER);
        } else {
            win.setGravity(Gravity.BOTTOM);
        }
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;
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
        // Width is the full screen width in pixels.
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (null != builder) {
            builder.show();
        }
    }

    /**
     * Approves the comment. It sends the id and both the old and new content as form fields.
     */
    public void apiPostTeacherWordsPass(int whaid, String text, String newtext) {

        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");

        RequestParams params = new RequestParams();
        params.put("WHAID", "" + whaid);
        params.put("AContentOld", text);
        params.put("AContentNew", newtext);

        MyApplication.client.post(this, Constant.BASE_URL
                + "api/WHAppraise/WH_AuditAppraiseYes", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);

                        // Network failure only hides the progress dialog. The screen stays open so
                        // the user can try again.
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);

                        CommonUtils.cancelProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // The body must be JSON with a boolean HasError. When it is true, the
                            // server's Message is shown and the screen stays open. Bad JSON falls
                            // into the catch and only logs.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showTost(jsonObject.getString("Message"));
                                CommonUtils.cancelProgressDialog();
                            } else {
                                LogUtil.showTost("审核成功");
                                handler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                }
        );
    }


    /**
     * Rejects the comment with the remark typed in initDialog1, using the same response handling
     * as approve.
     */
    public void apiPostTeacherWordsBack(int whaid, String remark) {

        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");

        RequestParams params = new RequestParams();
        params.put("WHAID", "" + whaid);
        params.put("Remark", remark);

        MyApplication.client.post(this, Constant.BASE_URL
                + "api/WHAppraise/WH_AuditAppraiseNo", params,
                new AsyncHttpResponseHandler() {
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
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showTost(jsonObject.getString("Message"));
                                CommonUtils.cancelProgressDialog();
                            } else {
                                LogUtil.showTost("驳回成功");
                                handler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                }
        );
    }

    /**
     * Deletes the comment by id. A success toast is followed by the refresh broadcast and the
     * screen closing, through handler message 3.
     */
    public void apiPostTeacherWordsDel(int whaid) {

        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");

        RequestParams params = new RequestParams();
        params.put("WHAID", "" + whaid);

        MyApplication.client.post(this, Constant.BASE_URL
                + "api/WHAppraise/WH_DelAppraise", params,
                new AsyncHttpResponseHandler() {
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
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showTost(jsonObject.getString("Message"));
                                CommonUtils.cancelProgressDialog();
                            } else {
                                LogUtil.showTost("删除成功");
                                handler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                }
        );
    }
}
