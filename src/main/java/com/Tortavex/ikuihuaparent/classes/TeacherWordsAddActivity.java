/*
 * Lets a teacher write a comment for a class or student, pick one of two comment types and
 * optionally switch on a toggle, then post it to the WH_AddAppraise endpoint. Clicks and the
 * student chooser's result fill the fields Atype, classTid, sid and IsSend, and the submit click
 * reads all four. Picking a type clears any chosen student, so the type must be picked before the
 * student. A successful post goes through the handler, which broadcasts TEACHER_WORD_REFRESH and
 * closes the screen. Leaving the screen always goes through a confirm-discard dialog.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class TeacherWordsAddActivity extends UMBaseActivity implements View.OnClickListener {
    RelativeLayout back;
    TextView tv_right;
    LinearLayout choosestuent;
    TextView show_child;
    EditText content;
    ToggleButton tw_set;
    LinearLayout duanxin;
    ImageView check_ps, check_qm;

    /**
     * Set to 1 or 0 by the push toggle click and sent as the IsSend parameter. It starts at 0 to
     * match an unchecked toggle.
     */
    int IsSend = 0;
    /**
     * Comment type: 1 for the R.id.yes choice and 2 for R.id.no. It is sent as AType and passed to
     * the chooser. It starts at 1, so the first type is preselected.
     */
    int Atype = 1;
    /**
     * Student id from the chooser; 0 means none chosen. It is cleared whenever the type changes.
     */
    long sid = 0;
    /**
     * Class id from the chooser's "id" extra; 0 means none chosen. Submit needs this or sid to be
     * non-zero.
     */
    int classTid = 0;

    String classname;

    /**
     * Created on the main thread, so messages run on the main looper. Only what == 3 is handled;
     * the success callback posts it to hide the progress dialog, tell listeners to refresh, and
     * close the activity.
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
        setContentView(R.layout.addteacherswords);
        initView();
    }

    private void initView() {
        tv_right = (TextView) findViewById(R.id.tv_right);
        back = (RelativeLayout) findViewById(R.id.layout_back);
        show_child = (TextView) findViewById(R.id.choose_child);
        choosestuent = (LinearLayout) findViewById(R.id.choosestuent);
        content = (EditText) findViewById(R.id.publish_edit);
        tw_set = (ToggleButton) findViewById(R.id.push_open_off);
        duanxin = (LinearLayout) findViewById(R.id.duanxin);
        check_ps = (ImageView) findViewById(R.id.yes);
        check_qm = (ImageView) findViewById(R.id.no);

        // Gives the two checkbox images their first state. btn_checkbox marks the chosen type, so
        // with the default Atype of 1 the "yes" image shows as selected.
        if (Atype == 1) {
            check_ps.setImageResource(R.drawable.btn_checkbox);
            check_qm.setImageResource(R.drawable.btn_checkbox2);
        } else {
            check_ps.setImageResource(R.drawable.btn_checkbox2);
            check_qm.setImageResource(R.drawable.btn_checkbox);
        }

        check_ps.setOnClickListener(this);
        check_qm.setOnClickListener(this);
        tw_set.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
        choosestuent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The checks run in order and the first failure shows a toast and returns, so no
                // request is sent. Empty text fails first. Then length: 5000 characters passes and
                // 5001 fails. Then a missing class or student, then a missing type.
                String text = content.getText().toString();
                if (StringUtil.empty(text)) {
                    LogUtil.showTost("描述一下吧");
                    return;
                }
                if (text.length() > 5000) {
                    LogUtil.showTost("描述不能超过5000字");
                    return;
                }
                // Passes when either id is set, for example classTid 7 with sid 0.
                if (classTid == 0 && sid == 0) {
                    LogUtil.showTost("请选择学生");
                    return;
                }
                if (Atype == 0) {
                    LogUtil.showTost("请选择类型");
                    return;
                }
                apiPostTeacherComment(IsSend, Atype, classTid, sid, text);
                break;
            case R.id.push_open_off:
                // CompoundButton flips its checked state before it calls the click listener, so
                // isChecked() already gives the new state here.
                if (tw_set.isChecked()) {
                    IsSend = 1;
                } else {
                    IsSend = 0;
                }
                break;
            case R.id.choosestuent:
                if (Atype == 0) {
                    LogUtil.showTost("请您先选择类型");
                } else {
                    // Request code 101 is matched in onActivityResult. The current type goes along
                    // as the "Atype" extra.
                    Intent intent = new Intent(this, TCSChooesActivity2.class);
                    intent.putExtra("Atype", Atype);
                    startActivityForResult(intent, 101);
                }
                break;
            // Choosing a type swaps the checkbox images and shows the duanxin row for type 1
            // (hides it for type 2). It also blanks the label and resets both ids, so a student
            // chosen for the other type can't be submitted.
            case R.id.yes:
                Atype = 1;
                check_ps.setImageResource(R.drawable.btn_checkbox);
                check_qm.setImageResource(R.drawable.btn_checkbox2);
                duanxin.setVisibility(View.VISIBLE);
                show_child.setText(" ");
                classTid = 0;
                sid = 0;
                break;
            case R.id.no:
                Atype = 2;
                check_ps.setImageResource(R.drawable.btn_checkbox2);
                check_qm.setImageResource(R.drawable.btn_checkbox);
                duanxin.setVisibility(View.GONE);
                show_child.setText(" ");
                classTid = 0;
                sid = 0;

                break;
        }
    }

    /**
     * super is not called, so back (including the layout_back button) only shows the discard
     * dialog. The activity closes only when the user confirms.
     */
    @Override
    public void onBackPressed() {
        tipSaveEdit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or unrelated results are ignored. On OK, sid comes from the serialized
        // "studentVO", and the class name and id come from "name" and "id" (default 0). The label
        // shows "className studentName".
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            TeacherCommentStudentVO obj = (TeacherCommentStudentVO) data.getSerializableExtra("studentVO");
            sid = obj.getSID();
            classname = data.getStringExtra("name");
            classTid = data.getIntExtra("id", 0);
            show_child.setText(classname + " " + obj.getStuName());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends every value as a string form field. The progress dialog stays up until one of the
     * callbacks hides it. On network failure it only hides the dialog and leaves the screen and
     * text as they were, so the user can retry.
     */
    public void apiPostTeacherComment(int issend, int atype, int classid, long sid, String words) {

        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");

        RequestParams params = new RequestParams();
        params.put("ClassYSID", "" + classid);
        params.put("Sid", "" + sid);
        params.put("AType", "" + atype);
        params.put("AContent", words);
        params.put("IsSend", "" + issend);

        MyApplication.client.post(this, Constant.BASE_URL + "api/WHAppraise/WH_AddAppraise", params,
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
                            // The body must be JSON with a boolean HasError. When it is true, the
                            // server's Message is shown and the screen stays open. Bad JSON or a
                            // missing key falls into the catch, which only logs.
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showTost(jsonObject.getString("Message"));
                                CommonUtils.cancelProgressDialog();
                            } else {
                                LogUtil.showTost("新增成功");
                                // Closing goes through the handler instead of calling finish()
                                // here, so the broadcast and finish happen together in one place.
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
     * 放弃编辑提示
     */
    private void tipSaveEdit() {
        // Confirm dismisses the dialog and finishes without saving anything. Cancel only dismisses
        // it and leaves the text in place.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
