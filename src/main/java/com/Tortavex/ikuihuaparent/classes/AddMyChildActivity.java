/*
 * Links an existing child account to the current parent in two steps on one screen. In the first
 * step the user enters the child's user name and next_step calls getChildMessage, which checks the
 * name with the server. On success it hides first_step_LL, shows step_two_LL with the account's
 * user name, class and student name, and stores DPMAUserID. In the second step confirm sends that
 * ID to the AddChild endpoint, shows the server's message and closes the screen. dpmaUserID is the
 * only state the two steps share, so confirm needs a successful check to have run first.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加我的孩子
 */

public class AddMyChildActivity extends UMBaseActivity implements View.OnClickListener{

    private RelativeLayout layout_back;
    private EditText child_name_ed;
    private LinearLayout first_step_LL;
    private LinearLayout step_two_LL;
    private Button next_step;
    private TextView username;
    private TextView classname;
    private TextView name_t;
    private TextView confirm;
    /**
     * Set only by a successful check in getChildMessage and holds 0 until then; it is the value
     * confirm sends.
     */
    private long dpmaUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_my_child_layout);
        initView();
    }

    private void initView(){
        child_name_ed = (EditText) getView(R.id.child_name_ed);
        username = (TextView) getView(R.id.username);
        classname = (TextView) getView(R.id.classname);
        name_t = (TextView) getView(R.id.name);
        first_step_LL = (LinearLayout) getView(R.id.first_step_LL);
        layout_back = (RelativeLayout)getView(R.id.layout_back);
        step_two_LL = (LinearLayout) getView(R.id.step_two_LL);
        next_step = (Button)getView(R.id.next_step);
        confirm = (TextView)getView(R.id.confirm);
        // One listener serves the confirm, back and next-step views, and onClick tells them apart
        // by view id.
        confirm.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        next_step.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.confirm:
                // Sends whatever ID the last successful check stored, or 0 if no check has
                // succeeded yet.
                confirm(dpmaUserID);
                break;
            case R.id.next_step:
                String name = child_name_ed.getText().toString();
                // The field's text is never null, so this stops only on an empty user name;
                // anything else is checked by the server.
                if (name == null || "".equals(name)) {
                    LogUtil.showTost("请输入孩子用户名！");
                    return;
                }
                getChildMessage(name);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void getChildMessage(String name){
        CommonUtils.showProgressDialog(AddMyChildActivity.this,"");
        // The user name is encoded, so "tom 1" is sent as dpmaUserName=tom%201.
        String url = Constant.BASE_URL + "api/Authority/CheckParentUserName?dpmaUserName=" + Uri.encode(name);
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
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // HasError is read as a string, so a JSON boolean false and the text "false"
                    // both reach the success branch, and any other value shows the server's
                    // message.
                    String haserror = jsonObject.getString("HasError");
                    if ("false".equals(haserror)) {
                        // The panels are switched before the Data fields are read, so a
                        // JSONException from a missing field leaves step two visible with only the
                        // fields set so far.
                        first_step_LL.setVisibility(View.GONE);
                        step_two_LL.setVisibility(View.VISIBLE);
                        JSONObject main = jsonObject.getJSONObject("Data");
                        username.setText(main.getString("DPMAUserName"));
                        classname.setText(main.getString("ClassName"));
                        name_t.setText(main.getString("StuName"));
                        dpmaUserID = main.getLong("DPMAUserID");
                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void confirm(long dpmaUserID){
        // With no check done the request becomes ...AddChild?dpmaUserID=0; unlike getChildMessage,
        // no progress dialog is shown for this call.
        String url = Constant.BASE_URL + "api/Authority/AddChild?dpmaUserID=" + dpmaUserID;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On a network failure nothing is shown and the screen stays open.
                super.onFailure(t, strMsg);
            }
            @Override
            public void onSuccess(int rc, String response) {
                super.onSuccess(rc, response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // The server's message is shown and the screen closes whether or not the reply
                    // reports an error; only an unparsable reply keeps it open.
                    LogUtil.showTost(jsonObject.getString("Message"));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
