/*
 * Lets the user type a student's name for a class chosen on the previous screen and registers that
 * student with the server. onCreate reads the ClassID and ClassName extras, shows the class name
 * and wires the confirm button. The button rejects an empty name and otherwise calls addChild,
 * which sends a GET request with the class ID and the encoded name. When the reply has no error,
 * the new student's SID and SName go out as a CHOOSE_STUDENT broadcast and the screen closes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

/**
 * 类描述：添加学生
 */

public class AddChildActivity extends UMBaseActivity {

    private TextView class_name;
    private TextView confirm;
    private EditText child_name;
    /**
     * Taken as-is from the launching intent and placed unencoded into the request URL; it is null
     * if the caller did not supply the extra.
     */
    private String ClassID;
    private String ClassName;
    private RelativeLayout layout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
        ClassID = getIntent().getStringExtra("ClassID");
        ClassName = getIntent().getStringExtra("ClassName");
        class_name = (TextView) getView(R.id.class_name);
        class_name.setText(ClassName);
        confirm = (TextView) getView(R.id.confirm);
        confirm.setVisibility(View.VISIBLE);
        child_name = (EditText)getView(R.id.child_name);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = child_name.getText().toString();
                // An EditText's text converts to a non-null string, so only an empty field stops
                // here; a name made only of spaces still goes to the server.
                if (name == null || "".equals(name)) {
                    LogUtil.showTost("请输入姓名！");
                    return;
                }
                addChild(name);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so the screen closes even if the base
        // class does not finish it.
        finish();
    }

    private void addChild(String name){
        // Called before each request so the shared client carries the headers MyApplication sets.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(AddChildActivity.this,"");
        // Only the name is encoded: ClassID 12 and name "Li Ming" give
        // ...AddKCStudent?ClassID=12&SName=Li%20Ming.
        String url = Constant.BASE_URL + "api/Authority/AddKCStudent?ClassID=" + ClassID + "&SName=" + Uri.encode(name);
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int rc, String response) {
                super.onSuccess(rc, response);
                // The dialog is dismissed before parsing so it closes on every reply, including
                // error replies.
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing or non-boolean HasError throws and falls into the catch below,
                    // where no message is shown.
                    if (obj.getBoolean("HasError")){
                        LogUtil.showToast(AddChildActivity.this,obj.getString("Message"),obj.getString("ErrorCode"));
                    } else {
                        String sid = obj.getJSONObject("Data").getString("SID");
                        String sName = obj.getJSONObject("Data").getString("SName");
                        Intent intent = new Intent();
                        intent.setAction("CHOOSE_STUDENT");
                        intent.putExtra("SName",sName);
                        intent.putExtra("SID",sid);
                        // The student is handed back as a broadcast rather than an activity
                        // result, so only receivers registered for CHOOSE_STUDENT see it.
                        sendBroadcast(intent);
                        finish();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });

    }
}
