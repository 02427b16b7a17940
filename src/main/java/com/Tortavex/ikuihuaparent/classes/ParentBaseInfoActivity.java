/*
 * Lists the classes attached to the logged-in user so a parent can pick a relationship and, for
 * each class, a child, then submits every choice in one request. initView copies the user's
 * classes into classList and builds paramsList beside it, one entry per class with an empty SID.
 * Tapping a class opens ParentClassMemberActivity for result 100, and onActivityResult either
 * fills that class's SID or removes the class from both lists. The relationship comes back through
 * the "CREATE_CLASS_SELECT_ROLE" broadcast. The next button refuses to submit until every SID is
 * filled, then addUserParent posts them all.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.ClassAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.ParamsVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.login.LoginActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentBaseInfoActivity extends BaseInfoActivity implements View.OnClickListener {

    /**
     * Its layout text is the starting value of rolestr, and the receiver overwrites it with the
     * chosen relationship.
     */
    private TextView choose_role;
    private ListView class_list_view;
    private  Button nextStep;
    private String Identity = "";
    ClassAdapter classAdapter;
    /**
     * Read from the launching intent; when true, back returns to LoginActivity instead of the
     * previous screen.
     */
    private boolean FROMLOGIN;
    /**
     * Sent as "Rela" for every class in the request, so a single relationship applies to all
     * classes.
     */
    private String rolestr;
    /**
     * Index-aligned with paramsList: entry i of each list describes the same class, so both must
     * be removed or reordered together.
     */
    List<ClassVO> classList=new ArrayList<ClassVO>();
    /**
     * An empty SID marks a class for which no child has been chosen yet; next_step checks exactly
     * this.
     */
    List<ParamsVO> paramsList=new ArrayList<ParamsVO>();
    private TextView child_name;
    /**
     * Position of the last tapped row, used when result 100 arrives; only one child screen is open
     * at a time, so it still points at that class.
     */
    private int clickClassIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_base_info);
        // The receiver stays registered from here until onDestroy, so a role broadcast still
        // reaches this activity while the role screen covers it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CREATE_CLASS_SELECT_ROLE");
        registerReceiver(receiver, filter);
        FROMLOGIN =getIntent().getBooleanExtra("FROMLOGIN",false);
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
        // If there is no user info or no class list, classList keeps its empty ArrayList and the
        // adapter shows nothing.
        if(MyApplication.USER_INFO!=null&&MyApplication.USER_INFO.getUserClass()!=null){
            classList= MyApplication.USER_INFO.getUserClass();
        }
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                // Each class gets a params entry with its class ID and an empty SID; add(i, …)
                // keeps the alignment because paramsList starts empty and initView runs once.
                ParamsVO paramsVO = new ParamsVO(classList.get(i).getClass_ID(), "", "");
                paramsList.add(i, paramsVO);
            }
        }
        choose_role = (TextView) findViewById(R.id.choose_role);
        choose_role.setOnClickListener(this);
        // Capturing the default label means the layout's text is sent as the relationship if the
        // user never picks one.
        rolestr=choose_role.getText().toString();
        nextStep = (Button) findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);
        //班级列表展示
        class_list_view= (ListView) findViewById(R.id.class_list_view);
        classAdapter = new ClassAdapter(classList,this,"");
        class_list_view.setAdapter(classAdapter);
        class_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third row stores 2, so a RESULT_OK later writes the SID
                // into paramsList.get(2) and the nickname into classList.get(2).
                clickClassIndex=position;
                Intent i = new Intent();
                i.setClass(ParentBaseInfoActivity.this,ParentClassMemberActivity.class);
                i.putExtra("classVO",classList.get(position));
                // "Invitation" makes the member screen hand the child back through setResult
                // rather than a broadcast.
                i.putExtra("fromType","Invitation");
                startActivityForResult(i, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_role://选择关系
               Intent intent = new Intent();
                // Started without a result request; rolestr changes only through the receiver
                // below.
                intent.setClass(ParentBaseInfoActivity.this,RoleChooesActivity.class);
                intent.putExtra("fromType","Invitation");
                startActivity(intent);
                break;
            case R.id.next_step://下一步
                boolean isFinish = true;
                // Stops at the first class without a child, names it in a toast and returns
                // without sending; with classes A and B where only A has a child, the toast names
                // B.
                for (int i=0;i<paramsList.size();i++){
                    if("".equals(paramsList.get(i).getSID())){
                        LogUtil.showTost("请先完善"+classList.get(i).getName()+"班级孩子信息");
                        return;
                    }
                }
                if(isFinish){
                    // Reached only when every SID is filled; with no classes the loop is skipped
                    // and an empty array is posted.
                    addUserParent(paramsList);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }
    @Override
    public void onBackPressed() {
        // When opened from login, back starts LoginActivity and closes this screen rather than
        // popping the back stack.
        if (FROMLOGIN){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }

    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action comparison ignores case; the label and the field are updated together, so
            // the next submit uses the new role.
            if ("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action)) {
                rolestr = intent.getStringExtra("rolestr");
                choose_role.setText(rolestr);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child screen returned a chosen student: store its SID in the matching params entry
        // and show the child's name as the class nickname.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            StudentVO sVO = (StudentVO) data.getSerializableExtra("studentVO");
            paramsList.get(clickClassIndex).setSID(sVO.getSID());
            classList.get(clickClassIndex).setClass_NickName(sVO.getTrueName());
            classAdapter.notifyDataSetChanged();
        }else if(requestCode == 100&&resultCode==110){//拒绝加入班级后返回
                paramsList.remove(clickClassIndex);
                classList.remove(clickClassIndex);
                classAdapter.notifyDataSetChanged();
                MyApplication.USER_INFO.setUserClass(classList);
              // Once no classes remain there is nothing to fill in, so the flow jumps to
              // MainActivity.
              if(classList.size()==0|| classList==null){
                  Intent i = new Intent();
                  i.setClass(this,MainActivity.class);
                  startActivity(i);
                  finish();
              }
        }
    }

    public void addUserParent(List<ParamsVO> paramsList) {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(ParentBaseInfoActivity.this, "");
        // Builds one object per class, for example two classes give
        // [{"Class_ID":…,"Rela":…,"SID":…},{…}], all with the same Rela.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i=0;i<paramsList.size();i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Class_ID", paramsList.get(i).getClass_ID());
                jsonObject.put("Rela", rolestr);
                jsonObject.put("SID",paramsList.get(i).getSID() );
                jsonArray.put(jsonObject);
            }

        }catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity he = null;
        try {
            // The body is encoded as UTF-8, so non-ASCII relationship labels and names are sent
            // intact.
            he = new StringEntity(jsonArray.toString(), "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        MyApplication.client.post(this, Constant.BASE_URL+"Api_V2/Class/ApiAddUserParent", he,
                "application/json" ,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // The progress dialog shown above is dismissed on both failure and
                        // success.
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        CommonUtils.cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // The response carries a HasError flag; on error the server's Message
                            // and ErrorCode are toasted and the user stays here, otherwise the app
                            // moves to MainActivity.
                            boolean HasError = jsonObject.getBoolean("HasError");
                            if (HasError) {
                                LogUtil.showToast(ParentBaseInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            } else {
                                Intent i = new Intent();
                                i.setClass(ParentBaseInfoActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                });
    }

}
