/*
 * Shows one mailbox message passed in through the launching Intent and, for users whose type is
 * "1", lets them send a review back to the server. onCreate reads the serialized message, then
 * initView fills the read-only fields and decides which sections and the top-right button appear.
 * Tapping that button builds a centered dialog whose two option pairs set RType and RStatus, and
 * its confirm button posts them with the typed remark through apiPostTeacherWordsBack. A
 * successful response goes through the handler, which closes the progress dialog, broadcasts a
 * refresh and finishes the activity.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.XZmailBoxVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class XZMailBoxDetailActivity extends UMBaseActivity implements View.OnClickListener, View.OnTouchListener {
    TextView choose_child;
    EditText publish_edit;
    TextView tv_title;
    TextView tv_right;
    RelativeLayout layout_back;
    TextView time;
    TextView teacher;
    TextView zhuangtai;
    TextView pydbyuzt;
    LinearLayout bbbb;
    LinearLayout shenheyijian;
    private ImageView yes, no, yes1, no1;
    private LinearLayout yes11, no11, yes22, no22;
    LinearLayout aaa;
    private TextView qd_bh;
    private EditText bh_yj;
    /**
     * Holds the dialog most recently built by showDialog; the confirm listener cancels whatever
     * dialog is stored here when tapped.
     */
    private Dialog builder = null;
    private TextView the_type, avatar_back, avatar_pass, avatar_cancel;
    TextView yj_edit;
    TextView the_zhuantai;
    private View avatar_dialog, avatar_dialog1, avatar_dialog2;
    TextView the_name;
    int type = 0;
    /**
     * Values sent as RType and RStatus; initDialog1 seeds them from the message, and the option
     * rows overwrite them before confirm.
     */
    private int RType, RStatus;

    /**
     * Set to 2 by initDialog1 so showDialog centers the window; any other value puts the dialog at
     * the bottom of the screen.
     */
    int tanchutype;
    /**
     * Message shown on this screen, taken from the Intent extra; the other methods read it
     * directly instead of receiving it as a parameter.
     */
    XZmailBoxVO noticeVO1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzmailboxdt);
        // Read before initView, which uses this object to fill the views and choose their
        // visibility.
        noticeVO1 = (XZmailBoxVO) getIntent().getSerializableExtra("com.tutor.objecttran.ser");
        initView();
    }

    private void initView() {
        choose_child = (TextView) findViewById(R.id.choose_child);
        publish_edit = (EditText) findViewById(R.id.publish_edit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        time = (TextView) findViewById(R.id.time);
        teacher = (TextView) findViewById(R.id.teacher);
        zhuangtai = (TextView) findViewById(R.id.zhuangtai);
        pydbyuzt = (TextView) findViewById(R.id.pydbyuzt);
        aaa = (LinearLayout) findViewById(R.id.aaa);
        the_type = (TextView) findViewById(R.id.the_type);
        yj_edit = (TextView) findViewById(R.id.yj_edit);
        the_zhuantai = (TextView) findViewById(R.id.the_zhuantai);
        shenheyijian = (LinearLayout) findViewById(R.id.shenheyijian);
        bbbb = (LinearLayout) findViewById(R.id.bbbb);
        the_name = (TextView) findViewById(R.id.the_name);

        layout_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        if (noticeVO1 != null) {
            choose_child.setText(noticeVO1.getTitle());
            the_type.setText(noticeVO1.getKindName());
            // The view ids do not match the content: time shows the user name, teacher shows the
            // phone number and zhuangtai shows the submit date.
            time.setText(noticeVO1.getUserName());
            teacher.setText(noticeVO1.getUserTel());
            zhuangtai.setText(noticeVO1.getSubmitDate());
            yj_edit.setText(noticeVO1.getRContent());
            the_zhuantai.setText(noticeVO1.getStatusName());
            publish_edit.setText(noticeVO1.getContent());
            // Turning off focusability keeps the message body readable but not editable on this
            // screen.
            publish_edit.setSelected(false);
            publish_edit.setFocusable(false);
        }
        // User type "1" gets the review layout; every other type gets the detail layout, with the
        // review section always shown and no review button.
        if ("1".equals(MyApplication.USER_INFO.getUserType())) {
            bbbb.setVisibility(View.VISIBLE);
            // Status 2 means a review already exists, so its section is shown.
            if (noticeVO1.getStatus() == 2) {
                shenheyijian.setVisibility(View.VISIBLE);
            } else {
                shenheyijian.setVisibility(View.GONE);
            }
            the_name.setText("姓名");
            tv_title.setText("留言审核");
            // The review button appears only when the status is not 2 and IsReply is 1; for
            // example, status 1 with IsReply 0 hides it.
            if (noticeVO1.getStatus() == 2) {
                tv_right.setVisibility(View.GONE);
            } else if (noticeVO1.getIsReply() == 1) {
                tv_right.setVisibility(View.VISIBLE);
            } else {
                tv_right.setVisibility(View.GONE);
            }
        } else {
            bbbb.setVisibility(View.GONE);
            shenheyijian.setVisibility(View.VISIBLE);
            the_name.setText("身份");
            tv_right.setVisibility(View.GONE);
            tv_title.setText("留言详情");
        }
    }

    /**
     * Returns false so touches are never consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                XZMailBoxDetailActivity.this.onBackPressed();
                break;
            case R.id.tv_right:
                initDialog1();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the review dialog from choice_identity5, seeds the two option pairs and wires every
     * control before showing it.
     */
    public void initDialog1() {
        tanchutype = 2;
        avatar_dialog1 = LayoutInflater.from(this).inflate(R.layout.choice_identity5, null);
        qd_bh = (TextView) avatar_dialog1.findViewById(R.id.qd_bh);
        bh_yj = (EditText) avatar_dialog1.findViewById(R.id.bh_yj);
        yes = (ImageView) avatar_dialog1.findViewById(R.id.yes);
        no = (ImageView) avatar_dialog1.findViewById(R.id.no);
        yes1 = (ImageView) avatar_dialog1.findViewById(R.id.yes1);
        no1 = (ImageView) avatar_dialog1.findViewById(R.id.no1);
        yes11 = (LinearLayout) avatar_dialog1.findViewById(R.id.yes11);
        yes22 = (LinearLayout) avatar_dialog1.findViewById(R.id.yes22);
        no11 = (LinearLayout) avatar_dialog1.findViewById(R.id.no11);
        no22 = (LinearLayout) avatar_dialog1.findViewById(R.id.no22);
        // Preselects the publish choice from IfPublish: 1 gives RType 1, any other value gives
        // RType 0; btn_checkbox marks the chosen row and btn_checkbox2 the other.
        if (noticeVO1.getIfPublish() == 1) {
            RType = 1;
            yes.setImageResource(R.drawable.btn_checkbox);
            no.setImageResource(R.drawable.btn_checkbox2);
        } else {
            RType = 0;
            yes.setImageResource(R.drawable.btn_checkbox2);
            no.setImageResource(R.drawable.btn_checkbox);
        }
        // A message already at status 2 starts with RStatus 2 and the second option marked; any
        // other status starts with RStatus 1.
        if (noticeVO1.getStatus() == 2) {
            RStatus = 2;
            yes1.setImageResource(R.drawable.btn_checkbox2);
            no1.setImageResource(R.drawable.btn_checkbox);
        } else {
            RStatus = 1;
            yes1.setImageResource(R.drawable.btn_checkbox);
            no1.setImageResource(R.drawable.btn_checkbox2);
        }
        // Each of the four rows sets one field and swaps the two icons of its pair, so exactly one
        // option per pair shows btn_checkbox.
        yes11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RType = 1;
                yes.setImageResource(R.drawable.btn_checkbox);
                no.setImageResource(R.drawable.btn_checkbox2);
            }
        });
        no11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RType = 0;
                yes.setImageResource(R.drawable.btn_checkbox2);
                no.setImageResource(R.drawable.btn_checkbox);

            }
        });
        yes22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RStatus = 1;
                yes1.setImageResource(R.drawable.btn_checkbox);
                no1.setImageResource(R.drawable.btn_checkbox2);
            }
        });
        no22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RStatus = 2;
                yes1.setImageResource(R.drawable.btn_checkbox2);
                no1.setImageResource(R.drawable.btn_checkbox);
            }
        });
        qd_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty remark only shows a toast and sends nothing; in both cases the dialog
                // is cancelled afterwards, so the user must reopen it to try again.
                if (bh_yj.getText().toString().equals("")) {
                    LogUtil.showTost("描述一下吧");
                } else {
                    // Passes the current field values, so the rows tapped last decide what is
                    // sent.
                    apiPostTeacherWordsBack(noticeVO1.getTCID(), bh_yj.getText().toString(), RType, RStatus);
                }
                builder.cancel();
            }
        });
        // builder is assigned inside showDialog, so it is set before any button in the dialog can
        // be tapped.
        showDialog(avatar_dialog1);
    }

    /**
     * Creates a new Dialog on every call and stores it in the field that the confirm button
     * cancels.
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
        // A transparent window background lets the inflated layout draw its own shape, and alpha
        // 1.0 keeps the window fully opaque.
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

        // The content width is set to the screen width in pixels, and the height matches the
        // window.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null)
            builder.show();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 3 follows a successful review: it closes the progress dialog, broadcasts
                // TEACHER_WORD_REFRESH so listeners can reload, and closes this screen.
                case 3:
                    CommonUtils.cancelProgressDialog();
                    XZMailBoxDetailActivity.this.sendBroadcast(new Intent("TEACHER_WORD_REFRESH"));
                    XZMailBoxDetailActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the review to the server; the parameters shadow the fields of the same name, and
     * initDialog1 passes the field values into them.
     */
    public void apiPostTeacherWordsBack(int whaid, String remark, int RType, int RStatus) {
        // Headers are added to the shared client before the request is built.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        RequestParams params = new RequestParams();
        // Numbers are sent as strings, for example TCID 15 becomes "15".
        params.put("TCID", whaid + "");
        params.put("RContent", remark);
        params.put("RType", RType + "");
        params.put("RStatus", RStatus + "");
        MyApplication.client.post(XZMailBoxDetailActivity.this, Constant.BASE_URL + "api/PSMail/WH_ReplySuggestion", params, new AsyncHttpResponseHandler() {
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
                    // HasError true shows the server's Message and keeps the screen open for
                    // another try.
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
        });
    }

}
