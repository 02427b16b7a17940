/*
 * Adds or edits a family member linked to a child, with the mode taken from the TYPE extra, "ADD"
 * or "EDIT". In ADD mode the user opens the child and role pickers, and the choices arrive through
 * broadcasts handled by receiver, which fills student_id, class_id, student_name and rolestr. In
 * EDIT mode those fields come from the ParentVO "Relation" extra, the phone is locked and a delete
 * button appears. Saving validates the child and phone and calls inviteParent, while deleting asks
 * for confirmation and then calls deleteRelations. Both requests set RESULT_OK and close the
 * screen when the server reports no error. receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

/**
 * 类描述：添加,编辑家属
 */

public class AddOrEditRelationActivity extends UMBaseActivity implements View.OnClickListener {

    private EditText phone_num;
    private TextView role_tv;
    private Button deleteBtn;
    private RelativeLayout layout_back;
    private TextView tv_right;
    /**
     * Holds the role as displayed; inviteParent converts it with Relations4intStr before sending
     * it, and it stays null in ADD mode until a role is picked.
     */
    private String rolestr;
    /**
     * Set either by a RELATION_SELECT_CHILD broadcast or from the edited relation, and sent as SID
     * in every request.
     */
    private String student_id;
    private String student_name;
    private String class_id;
    private String type;//ADD,EDIT添加编辑标识
    private ParentVO relation;
    private TextView student_name_tv;
    private TextView tv_title;
    /**
     * Set only in EDIT mode from the relation; it stays null in ADD mode.
     */
    private String u_id;


    /**
     * The two action checks are independent ifs, and a child broadcast without a "studentvo" extra
     * would throw on vo.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action match ignores case, so the sender's capitalisation does not matter.
            if("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)){
                rolestr = intent.getStringExtra("rolestr");
                role_tv.setText(rolestr);
            }
            if ("RELATION_SELECT_CHILD".equalsIgnoreCase(action)){
                StudentVO vo = (StudentVO) intent.getSerializableExtra("studentvo");
                student_id = vo.getSID();
                class_id = vo.getClass_ID();
                student_name = vo.getTrueName();
                student_name_tv.setText(student_name);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_relation);
        type = getIntent().getStringExtra("TYPE");
        IntentFilter filter = new IntentFilter();
        filter.addAction("INVITE_PARENT_SELECT_ROLE");
        filter.addAction("RELATION_SELECT_CHILD");
        // Registered before initView so picker broadcasts are caught for the whole life of the
        // screen; onDestroy removes it.
        registerReceiver(receiver, filter);
        initView();
        OnClick();
    }

    private void OnClick() {
        layout_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initView() {
        student_name_tv = (TextView) getView(R.id.student_name_tv);
        phone_num = (EditText) getView(R.id.phone_num);
        role_tv = (TextView) getView(R.id.choose_role);
        deleteBtn = (Button) getView(R.id.btn_delete_relations);
        layout_back = (RelativeLayout)getView(R.id.layout_back);
        tv_right = (TextView)getView(R.id.tv_right);
        tv_title = (TextView)getView(R.id.tv_title);
        // A TYPE other than ADD or EDIT matches neither branch, leaving the default title and no
        // picker or delete listeners.
        if ("ADD".equals(type)) {
            tv_title.setText("添加家属");
            student_name_tv.setOnClickListener(this);
            role_tv.setOnClickListener(this);
        } else if ("EDIT".equals(type)) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
            tv_right.setVisibility(View.GONE);
            tv_title.setText("家属");
            relation = (ParentVO) getIntent().getSerializableExtra("Relation");
            student_id = relation.getSID();
            class_id = relation.getClassid();
            rolestr = relation.getRela();
            String tname = relation.getTrueName();
            u_id = relation.getUser_ID();
            // The last three characters are cut off only when the name is longer than three:
            // "AnnaDad" (7 characters) shows as "Anna", while a name of three or fewer characters
            // is shown whole.
            if (tname.length() > 3) {
                student_name_tv.setText(tname.substring(0, tname.length() - 3));
            }else{
                student_name_tv.setText(tname);
            }
            phone_num.setText(relation.getPhone());
            // In EDIT mode the phone cannot be changed, and the EDIT request does not send it.
            phone_num.setEnabled(false);
            role_tv.setText(relation.getRela());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                String phoNum = phone_num.getText().toString();
                // The child check reads the displayed name, so in EDIT mode the trimmed name from
                // the relation counts as a chosen child.
                String name = student_name_tv.getText().toString();
                if (name == null || "".equals(name)) {
                    LogUtil.showTost("请先选择孩子！");
                    return;
                }
                if (phoNum == null || "".equals(phoNum)) {
                    LogUtil.showTost("手机号不能为空！");
                } else if (!CommonUtils.isMobileNO(phoNum)){
                    LogUtil.showTost("手机格式不正确！");
                }else {
                    // ADD sends the class ID with an empty user ID, and the other branch sends an
                    // empty class ID with the relation's user ID.
                    if ("ADD".equals(type)) {
                        inviteParent(class_id,"", phoNum, student_id, rolestr);
                    }else{
                        inviteParent("",u_id, phoNum, student_id, rolestr);
                    }
                }
                break;

            case R.id.student_name_tv:
                Intent student = new Intent();
                student.setClass(this, ChildrenChooesActivity.class);
                // The picker is started normally, not for a result, so this screen only learns of
                // the chosen child through a RELATION_SELECT_CHILD broadcast.
                student.putExtra("fromType", "InviteParent");
                startActivity(student);
                break;

            case R.id.choose_role:
                Intent role = new Intent();
                role.setClass(this, RoleChooesActivity.class);
                // The chosen role likewise comes back only as an INVITE_PARENT_SELECT_ROLE
                // broadcast.
                role.putExtra("fromType", "InviteParent");
                startActivity(role);
                break;

            case R.id.btn_delete_relations:
                tipDelete();
                break;

        }
    }

    /**
     * The removal request is sent only from the positive button; the negative button just closes
     * the dialog.
     */
    private void tipDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确定删除？");
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteRelations(student_id, u_id);
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void deleteRelations(String SID, String UserID) {
        CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        // Neither value is encoded: SID 5 and UserID 9 give ...RemoveMyRelatives?SID=5&UserID=9.
        String url = Constant.BASE_URL +"APi/Authority/RemoveMyRelatives?SID=" + SID + "&UserID=" + UserID;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int rc, String response) {
                super.onSuccess(rc, response);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("HasError")) {
                        LogUtil.showToast(AddOrEditRelationActivity.this,obj.getString("Message"),obj.getString("ErrorCode"));
                    } else {
                        // RESULT_OK lets a caller that started this screen for a result know the
                        // list has changed.
                        AddOrEditRelationActivity.this.setResult(Activity.RESULT_OK);
                        AddOrEditRelationActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or field error is reported as a failed delete, even if the server
                    // may have done the removal.
                    LogUtil.showTost("删除失败！");
                }
            }
        });
    }

    private void inviteParent(String ClassID,String UserID, String Phone,
                              String SID, String Rela) {
        CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        // The displayed role is converted here, so each URL carries the converted value rather
        // than the label.
        Rela = CommonUtils.Relations4intStr(Rela);
        String url = "";
        // The URL depends on type, not on the arguments: ADD builds
        // ...ApiAddOtherParents?phone=P&SID=S&CallName=R, and any other mode builds
        // ...ApiEditStuParent?User_ID=U&SID=S&Rela=R, with nothing encoded.
        if ("ADD".equals(type)) {
            url = Constant.BASE_URL + "APi/Personal/ApiAddOtherParents?phone="
                    + Phone + "&SID=" + SID + "&CallName="
                    + Rela;
        } else {
            url = Constant.BASE_URL + "APi_V2/User/ApiEditStuParent?User_ID="
                    + UserID + "&SID=" + SID + "&Rela="
                    + Rela;
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int rc, String response) {
                super.onSuccess(rc, response);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("HasError")) {
                        LogUtil.showToast(AddOrEditRelationActivity.this,obj.getString("Message"),obj.getString("ErrorCode"));
                    } else {
                        AddOrEditRelationActivity.this.setResult(Activity.RESULT_OK);
                        AddOrEditRelationActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the reply is reported as a failed save, and the
                    // screen stays open.
                    LogUtil.showTost("保存失败！");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is set when the field is initialised, so this check always passes and balances
        // the registration made in onCreate.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }
}
