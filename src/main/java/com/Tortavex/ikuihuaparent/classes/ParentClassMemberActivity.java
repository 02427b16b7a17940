/*
 * Shows the members of one class, teachers then students, and lets a parent add a child by name or
 * refuse to join the class. initView reads the class and a fromType string from the intent, sets
 * up the refuse button and starts loading the member list. Each network callback signals the
 * handler: 0 after a child is added, 1 after the list loads, 2 after a refusal. The handler
 * reports results in a way that depends on fromType: for "Invitation" it calls setResult, read by
 * ParentBaseInfoActivity's request 100. For "Create" and "Improve" it sends package-restricted
 * broadcasts instead.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassMemberAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentClassMemberActivity extends UMBaseActivity implements View.OnClickListener {
    /**
     * Warning label: hidden at start, shown when the server rejects an added child, hidden again
     * on success or on any screen touch.
     */
    private TextView warm_view;
    private EditText child_name;
    private TextView title;
    ClassMemberAdapter classMemberAdapter;
    private ListView class_member_list_view;
    private Button add_child;
    /**
     * Taken from the "classVO" intent extra; class_ID is copied from it and used by every request
     * here.
     */
    ClassVO classVO = null;
    String class_ID="";
    /**
     * Replaced wholesale by the parsed server lists; starting empty lets message 1 build a list
     * even when a key is missing from the response.
     */
    private List<StudentVO> students=new ArrayList<StudentVO>();
    private List<TeacherVO> tearchers=new ArrayList<TeacherVO>();
    private String roleStr;
    /**
     * "Create", "Improve", "Invitation" or anything else; it sets the refuse button's visibility
     * and how messages 0 and 2 deliver their results.
     */
    private String fromType;
    /**
     * Built in addClassStudent's success path just before message 0, which sends it back.
     */
    private StudentVO studentVO;
    /**
     * Refuse button; its click opens the confirmation dialog.
     */
    TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_class_member);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title = (TextView) findViewById(R.id.tv_title);
        Intent intent= getIntent();
        classVO= (ClassVO) intent.getSerializableExtra("classVO");
        // getClass_ID is called on the extra right away, so a launch without "classVO" cannot get
        // past this line.
        class_ID=classVO.getClass_ID();
        title.setText(classVO.getName());
        fromType=intent.getStringExtra("fromType");
        class_member_list_view = (ListView) findViewById(R.id.class_member_list_view);
        // Starts with no members; handler case 1 fills it through setClassMembers.
        classMemberAdapter = new ClassMemberAdapter(null, null, this,"",fromType);
        class_member_list_view.setAdapter(classMemberAdapter);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        add_child = (Button) findViewById(R.id.add_child);
        add_child.setOnClickListener(this);
        warm_view= (TextView) findViewById(R.id.warm_view);
        warm_view.setVisibility(View.GONE);
        child_name= (EditText) findViewById(R.id.child_name);
       // Create makes the refuse button INVISIBLE, which keeps its space; Improve and Invitation
       // show it; any other value, including null, removes it with GONE.
       if("Create".equals(fromType)){
           tv_right.setVisibility(View.INVISIBLE);
       }else if("Improve".equals(fromType)){
           tv_right.setVisibility(View.VISIBLE);
       }else if("Invitation".equals(fromType)){
           tv_right.setVisibility(View.VISIBLE);
       }else{
           tv_right.setVisibility(View.GONE);
       }
        if (classVO!=null){
            // Loads asynchronously, so the list stays empty until message 1 arrives.
            getClassStudentList(class_ID);
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right: //拒绝
                tipDelete();
                break;
            case R.id.add_child: //添加孩子
                String name = child_name.getText().toString().trim();
                // The name is trimmed first, so an input of only spaces is rejected with the
                // empty-name toast.
                if(name!=null&&!name.isEmpty()&&!"".equals(name)){
                    addClassStudent(name);
                }else{
                    LogUtil.showTost("孩子姓名不能为空");
                }
                break;
        }
    }
    /**
     * Only the confirm button calls refuseToJoin; cancel just closes the dialog.
     */
    private void tipDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确定拒绝加入此班级？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refuseToJoin(class_ID);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void refuseToJoin(String class_ID) {
        CommonUtils.showProgressDialog(ParentClassMemberActivity.this, "");
        // The refusal is a GET with the class ID appended to the query as-is.
        String url = Constant.BASE_URL + "Api_V2/Class/ApiUpClassUser?ClassID=" + class_ID;
        MyApplication.client.get(url,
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
                            boolean HasError = jsonObject.getBoolean("HasError");
                            // On success the server's Message is toasted and message 2 finishes
                            // the screen with the refusal result; on error the screen stays open.
                            if (HasError) {
                                LogUtil.showToast(ParentClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            } else {
                                LogUtil.showTost(jsonObject.getString("Message"));
                                handler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
     // Touches that no child view consumes hide the warning; returning true marks the event as
     // consumed.
     warm_view.setVisibility(View.GONE);
        return true;

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
    public void addClassStudent(String TrueName){
        CommonUtils.showProgressDialog(ParentClassMemberActivity.this, "");
        String childName="";
        try {
            // The name is percent-encoded as UTF-8 so non-ASCII names survive in the query; if
            // encoding threw, childName would stay "".
            childName= URLEncoder.encode(TrueName,"utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url=Constant.BASE_URL+"Api_V2/Class/ApiAddClassStudent?ClassID="+class_ID+"&TrueName="+childName;
        MyApplication.client.get(url,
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
                            boolean HasError = jsonObject.getBoolean("HasError");
                            if (HasError) {
                                LogUtil.showToast(ParentClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                                // On error the warning stays visible and the screen stays open, so
                                // the user can correct the name and try again.
                                warm_view.setVisibility(View.VISIBLE);
                            } else {
                                warm_view.setVisibility(View.GONE);
                                studentVO=new StudentVO();
                                studentVO.setTrueName(TrueName);
                                // The server's Data field is taken as the new student's SID, which
                                // the caller later submits.
                                String sid=jsonObject.getString("Data");
                                studentVO.setSID(sid);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }

                });
    }
    public void getClassStudentList(String ClassID){
        // Unlike the other two requests, this load shows no progress dialog.
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/Class/ApiGetClassStudentList?ClassID=" + ClassID, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(ParentClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        // Data must be an object; the Student and Teacher arrays are optional and
                        // parsed separately, so a failure in one leaves the other list, and the
                        // failed list keeps its previous value.
                        JSONObject jo = jsonObject.getJSONObject("Data");
                        if (jo.has("Student")) {
                            try {
                                JSONArray ja = jo.getJSONArray("Student");
                                students = gson.fromJson(ja.toString(), new TypeToken<List<StudentVO>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            if (jo.has("Teacher")) {
                                JSONArray ja = jo.getJSONArray("Teacher");
                                tearchers = gson.fromJson(ja.toString(), new TypeToken<List<TeacherVO>>() {
                                }.getType());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even when both keys are absent, so the adapter then shows whatever
                        // lists were already held, empty at first.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }

            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * that thread and may touch views and call finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Create and Improve both broadcast the new child under
                    // "CREATE_MEMBER_SELECT_CHILD", limited to this app by setPackage; Invitation
                    // returns it as RESULT_OK; for any other fromType nothing is sent and the
                    // screen stays open.
                    if("Create".equals(fromType)){
                        Intent intent = new Intent();
                        intent.putExtra("studentVO", studentVO);
                        intent.setAction("CREATE_MEMBER_SELECT_CHILD");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                    }else if("Improve".equals(fromType)){
                        Intent intent = new Intent();
                        intent.putExtra("studentVO", studentVO);
                        intent.setAction("CREATE_MEMBER_SELECT_CHILD");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                    }else if("Invitation".equals(fromType)){
                        Intent intent = new Intent();
                        intent.putExtra("studentVO", studentVO);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                        break;
                case 1:
                    // Teachers are placed before students in the single list given to the adapter.
                    List<Object> objs = new ArrayList<Object>();
                    objs.addAll(tearchers);
                    objs.addAll(students);
                    classMemberAdapter.setClassMembers(objs);
                    classMemberAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Invitation returns code 110 so the inviting screen drops this class; Improve
                    // sends two broadcasts instead; every type then closes the screen.
                    if("Invitation".equals(fromType)) {
                        Intent intent = new Intent();
                        setResult(110, intent);
                    }else  if("Improve".equals(fromType)) {
                        Intent intent = new Intent();
                        intent.setAction("IMPROVE_JOIN_CLASS");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction("CLASS_DELETE_REFRESH");
                        intent2.setPackage(getPackageName());
                        sendBroadcast(intent2);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


}
