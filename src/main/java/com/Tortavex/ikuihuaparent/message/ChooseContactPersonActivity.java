/*
 * Shows a pick list of contacts and returns the ticked ones to the calling screen. When fromType
 * is "5" it lists class groups, each with its teachers and its students, and each student carries
 * parents. When fromType is "6" it lists departments with their teachers. initView picks the
 * adapter and starts the request. The response handler parses the groups into classes or
 * departVOs, then posts a Handler message. That message swaps in any selection passed in through
 * the intent and refreshes the list. The adapters' check listeners recount ticks into the
 * choose_all label, and the tv_right button packs the checked items into result code 111 and
 * finishes.
 */
package com.Tortavex.ikuihuaparent.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseClassContactAdapter;
import com.Tortavex.ikuihuaparent.adapter.ChooseDepartmentContactAdapter;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择人员列表*/
public class ChooseContactPersonActivity extends UMBaseActivity {
    /**
     * Class groups for fromType "5". apiGetUserMsgClass fills this list, and handler case 0 may
     * replace its contents with classesReturn. It is returned whole under the "class" extra.
     */
    private List<ClassVO> classes=new ArrayList<ClassVO>();
    private List<DepartVO> departVOs=new ArrayList<DepartVO>();
    /**
     * Selection state handed in under the "classes" extra. It is null when the extra is absent.
     * When it is non-empty, it replaces the freshly fetched classes, so ticks made on an earlier
     * visit survive.
     */
    private   List<ClassVO> classesReturn=new ArrayList<ClassVO>();
    private   List<DepartVO> departVOsReturn=new ArrayList<DepartVO>();
    private ChooseClassContactAdapter expandContactAdapter;
    private ChooseDepartmentContactAdapter chooseDepartmentContactAdapter;
    private ExpandableListView memberListView;
    /**
     * Number of groups in the last response's Data array. When it is exactly 1, the handler
     * expands group 0 so the only group opens by itself.
     */
    private int group_size = 0;
    private RelativeLayout top_view;
    private TextView tv_right;
    private TextView choose_all;//全选、取消选择按钮
    private RelativeLayout top_view_choose_RL;
    private TextView identity_textview;
    /**
     * True means the next tap on choose_all selects everything. After every single tick,
     * chooseStatus or departChooseStatus resets it from the current count.
     */
    private boolean isAll = true;
    private List<Object> objects=new ArrayList<Object>();//班级人员
    private String fromType;//来源类型


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_contact);
        // Unchecked cast of the serialized extra. The same applies to the department list below.
        classesReturn= (List<ClassVO>) getIntent().getSerializableExtra("classes");
        departVOsReturn= (List<DepartVO>) getIntent().getSerializableExtra("departes");
        initView();
    }

    @SuppressLint("NewApi") private void initView(){
        top_view_choose_RL=(RelativeLayout) findViewById(R.id.top_view_choose_RL);
        // User type "1" shows the select-all bar and "2" or "4" hides it. Any other type keeps the
        // layout's own visibility.
        if("1".equals(MyApplication.USER_INFO.getUserType())){
            top_view_choose_RL.setVisibility(View.VISIBLE);
        }
        if("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())){
            top_view_choose_RL.setVisibility(View.GONE);
        }
        identity_textview=(TextView) findViewById(R.id.identity_textview);//角色
        // Only "5" and "6" create an adapter and start a request. With any other value the list
        // stays empty and tv_right returns an empty selection.
        fromType=(String)getIntent().getCharSequenceExtra("fromType");
        if("5".equals(fromType)){
            identity_textview.setText(" 家长");
        }
        if("6".equals(fromType)){
            identity_textview.setText(" 部门");
        }
        tv_right=(TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnTotalChoose();//统一回显已选人员
            }
        });
        choose_all=(TextView) findViewById(R.id.choose_all);
        choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the button in place. From "全选", one tap ticks everything, shows "取消" and
                // clears isAll. The next tap unticks everything.
                if (isAll) {
                    choose_all.setText("取消");
                    isAll = false;
                    chooseAll();//全选
                } else {
                    choose_all.setText("全选");
                    isAll = true;
                    deleteAll();//取消
                }
            }
        });
        RelativeLayout layout_back=(RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();//点击返回
            }
        });
        top_view = (RelativeLayout) findViewById(R.id.top_view);
        memberListView = (ExpandableListView) findViewById(R.id.member_list);
        memberListView.setDividerHeight(0);
        // The "5" and "6" branches each bind their own adapter to memberListView before calling
        // their request, so the handler message for that branch finds its adapter non-null.
        if("5".equals(fromType)){
            expandContactAdapter = new ChooseClassContactAdapter(this, top_view);
            memberListView.setAdapter(expandContactAdapter);
            // Fires after the user ticks or unticks a row, so the header count stays in step with
            // the data.
            expandContactAdapter.setCheckListener(new ChooseClassContactAdapter.CheckListener() {

                @Override
                public void isCheck() {
                    chooseStatus();
                }
            });
            apiGetUserMsgClass();
        }
        if("6".equals(fromType)){
            chooseDepartmentContactAdapter = new ChooseDepartmentContactAdapter(this, top_view);
            memberListView.setAdapter(chooseDepartmentContactAdapter);
            chooseDepartmentContactAdapter.setCheckListener(new ChooseDepartmentContactAdapter.DepartCheckListener() {
                @Override
                public void isCheck() {
                    departChooseStatus();
                }
            });
            apiGetSchoolNoticeUserInfo();
        }
        // 点击分组时切换展开/收起
        memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, true);
                }
                return true;
            }
        });
    }

    /**
     * A Handler built without a Looper uses the looper of the creating thread, here the activity's
     * main thread. Message 0 refreshes the class adapter and message 1 the department adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Example: if two classes came in through the intent and the server returned
                    // three, only the two passed-in classes with their saved ticks are shown.
                    if(classesReturn!=null &&classesReturn.size()>0){
                        classes.clear();
                        classes.addAll(classesReturn);
                    }
                    expandContactAdapter.setClasses(classes);
                    expandContactAdapter.notifyDataSetChanged();
                    // group_size comes from the server response, so this check uses that count
                    // even when classesReturn replaced the list.
                    if (group_size == 1) {
                        memberListView.expandGroup(0);
                    }
                    break;
                case 1:
                    if(departVOsReturn!=null&&departVOsReturn.size()>0){
                        departVOs.clear();
                        departVOs.addAll(departVOsReturn);
                    }
                    chooseDepartmentContactAdapter.setClasses(departVOs);
                    chooseDepartmentContactAdapter.notifyDataSetChanged();
                    if (group_size == 1) {
                        memberListView.expandGroup(0);
                    }
                    break;
            }
        }
    };

    /**全选*/
    private void chooseAll(){
        if("5".equals(fromType)){
            for (ClassVO classVO : classes) {
                classVO.setCheck(true);
                List<StudentVO> studentVOs = classVO.getClassStudent();
                List<TeacherVO> teacherVOs = classVO.getClassUser();
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        teacherVO.setCheck(true);
                    }
                }
                for (StudentVO studentVO : studentVOs) {
                    studentVO.setCheck(true);
                }
            }
            expandContactAdapter.notifyDataSetChanged();
        }
        if("6".equals(fromType)){
            for (DepartVO departVO : departVOs) {
                departVO.setCheck(true);
                List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        teacherVO.setCheck(true);
                    }
                }
            }
            chooseDepartmentContactAdapter.notifyDataSetChanged();
        }
    }
    /**取消*/
    private void deleteAll(){
        if("5".equals(fromType)){
            for (ClassVO classVO : classes) {
                classVO.setCheck(false);
                List<StudentVO> studentVOs = classVO.getClassStudent();
                List<TeacherVO> teacherVOs = classVO.getClassUser();
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        teacherVO.setCheck(false);
                    }
                }
                for (StudentVO studentVO : studentVOs) {
                    studentVO.setCheck(false);
                }
            }
            expandContactAdapter.notifyDataSetChanged();
        }
        if("6".equals(fromType)){
            for (DepartVO departVO : departVOs) {
                departVO.setCheck(false);
                List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        teacherVO.setCheck(false);
                    }
                }
            }
            chooseDepartmentContactAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Counts only checked teachers across all departments, ignoring the department flags. Example:
     * 3 ticked teachers gives "(3)已选择/取消选择" and sets isAll to false, so the next tap on choose_all
     * clears them all.
     */
    public void departChooseStatus(){
        int check_sum = 0;
        for (DepartVO departVO : departVOs) {
            List<TeacherVO> depart_list_tea = departVO.getDepartUserInfo();
            if(depart_list_tea!=null){
                for (TeacherVO teacherVO : depart_list_tea) {
                    if(teacherVO.isCheck()){
                        check_sum+=1;
                    }
                }
            }
        }
        if (check_sum == 0) {
            choose_all.setText("全选");
            isAll = true;
        } else {
            choose_all.setText("("+check_sum+")已选择/取消选择");
            isAll = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /** 调用接口 获取人员列表*/
    public void apiGetUserMsgClass() {
        // Prepares the shared client before the GET. The department request does the same.
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetClassNoticeUserInfo", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog(ChooseContactPersonActivity.this, "");
            }
            @Override
            public void onFailure(Throwable error, String content) {
                CommonUtils.cancelProgressDialog();
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                CommonUtils.cancelProgressDialog();
                // Emptied before parsing so a repeated response does not append duplicate groups.
                classes.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // When HasError is true, a toast shows Message and ErrorCode, and no handler
                    // message is sent. The list stays empty.
                    boolean bhasError = jsonObject.getBoolean("HasError");
                    if (bhasError) {
                        LogUtil.showToast(ChooseContactPersonActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        if (ja != null) {
                            group_size = ja.length();
                            Log.i("msg", "size:" + ja.length());
                            for (int index = 0; index < ja.length(); index++) {
                                List<Object> objs=new ArrayList<Object>();
                                ClassVO classvo;
                                JSONObject obj = ja.getJSONObject(index);
                                classvo = gson.fromJson(obj.toString(), ClassVO.class);
                                // Teachers and students each sit in their own try, so a failure in
                                // one still lets the class be added with whatever the other block
                                // produced.
                                try {
                                    if(obj.has("ClassUser")){
                                        JSONArray teacherArr=obj.getJSONArray("ClassUser");
                                        List<TeacherVO> teachers=gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>(){}.getType());
                                        for (TeacherVO teacherVO : teachers) {
                                            // Each teacher is stamped with the class's id, so a
                                            // selected teacher still knows its class after it is
                                            // flattened into the result list.
                                            teacherVO.setClassid(classvo.getClass_ID());
                                        }
                                        classvo.setClassUser(teachers);
                                    }
                                    objs.addAll(classvo.getClassUser());
                                }catch (Exception e){
                                    e.printStackTrace();;
                                }
                                try {
                                    if(obj.has("ClassStudent")){
                                        JSONArray studentArr=obj.getJSONArray("ClassStudent");
                                        List<StudentVO> students=new ArrayList<StudentVO>();
                                        for(int j=0;j<studentArr.length();j++){
                                            JSONObject studentobj=studentArr.getJSONObject(j);
                                            StudentVO student=gson.fromJson(studentobj.toString(),StudentVO.class);
                                            // A student without a "Parent" array gets an empty
                                            // parent list.
                                            List<ParentVO> parents=gson.fromJson((studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray()).toString(),new TypeToken<List<ParentVO>>(){}.getType());
                                            // Each parent copies the student's URL and the class
                                            // id, so a parent can be shown or sent without going
                                            // back to its student.
                                            for (ParentVO parentVO : parents) {
                                                parentVO.setURL(student.getURL());
                                                parentVO.setClassid(classvo.getClass_ID());
                                            }
                                            student.setParent(parents);
                                            student.setClass_ID(classvo.getClass_ID());
                                            students.add(student);
                                        }
                                        objs.addAll(students);
                                        classvo.setClassStudent(students);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // objs holds this class's teachers followed by its students, both
                                // in response order.
                                classvo.setObjs(objs);
                                classes.add(classvo);
                            }
                            // Sent only after every group is parsed, so the handler sees a
                            // complete classes list.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }
    /** 调用接口 获取部门人员列表*/
    public void apiGetSchoolNoticeUserInfo() {
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetSchoolNoticeUserInfo", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog(ChooseContactPersonActivity.this, "");
            }
            @Override
            public void onFailure(Throwable error, String content) {
                CommonUtils.cancelProgressDialog();
                super.onFailure(error, content);
            }
            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                CommonUtils.cancelProgressDialog();
                classes.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean bhasError = jsonObject.getBoolean("HasError");
                    if (bhasError) {
                        LogUtil.showToast(ChooseContactPersonActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        if (ja != null) {
                            group_size = ja.length();
                            Log.i("msg", "size:" + ja.length());
                            for (int index = 0; index < ja.length(); index++) {
                                List<Object> objs=new ArrayList<Object>();
                                DepartVO departVO;
                                JSONObject obj = ja.getJSONObject(index);
                                departVO = gson.fromJson(obj.toString(), DepartVO.class);
                                try {
                                    if(obj.has("DepartUserInfo")){
                                        JSONArray teacherArr=obj.getJSONArray("DepartUserInfo");
                                        List<TeacherVO> teachers=gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>(){}.getType());
                                        for (TeacherVO teacherVO : teachers) {
                                            teacherVO.setClassid(departVO.getClass_ID());
                                        }
                                        departVO.setDepartUserInfo(teachers);//整理老师信息
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();;
                                }
                                departVOs.add(departVO);
                            }
                            // Message 1 hands departVOs to the department adapter.
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }
    /**判断选择列表人数*/
    public void chooseStatus() {
        int check_sum = 0;//选择总人数
        for (ClassVO classVO : classes) {
            List<StudentVO> studentVOs = classVO.getClassStudent();
            for (StudentVO studentVO : studentVOs) {
                if(studentVO.isCheck()){
                    check_sum+=studentVO.getParent().size();
                }
            }
            List<TeacherVO> teacherVOs = classVO.getClassUser();
            if(teacherVOs!=null){
                for (TeacherVO teacherVO : teacherVOs) {
                    if(teacherVO.isCheck()){
                        check_sum+=1;
                    }
                }
            }
        }
        if (check_sum == 0) {
            choose_all.setText("全选");
            isAll = true;
        } else {
            choose_all.setText("("+check_sum+")已选择/取消选择");
            isAll = false;
        }
    }
    /**自定义跳转*/
    public void returnTotalChoose(){
        List<Object> objects=new ArrayList<Object>();//选择人员的集合
        Intent intent=new Intent(this,ZonePublishActivity.class);
        if("5".equals(fromType)){
            for (ClassVO classVO : classes) {
                List<StudentVO> studentVOs = classVO.getClassStudent();
                List<TeacherVO> teacherVOs = classVO.getClassUser();
                for (StudentVO studentVO : studentVOs) {
                    if(studentVO.isCheck()){
                        objects.add(studentVO);
                    }
                }
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        if(teacherVO.isCheck()){
                            objects.add(teacherVO);
                        }
                    }
                }
            }
        }
        if("6".equals(fromType)){
            for (DepartVO departVO : departVOs) {
                List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
                if(teacherVOs!=null){
                    for (TeacherVO teacherVO : teacherVOs) {
                        if(teacherVO.isCheck()){
                            objects.add(teacherVO);
                        }
                    }
                }
            }
        }
        // ArrayList is Serializable, so the list can go into the Intent, and its elements are
        // serialized along with it. The full classes and departVOs lists go back with their tick
        // states as well.
        intent.putExtra("obj",(Serializable)objects);
        intent.putExtra("class",(Serializable)classes);
        intent.putExtra("depart",(Serializable)departVOs);
        // Result code 111 is what the caller receives with these extras, and finish() closes the
        // pick list.
        setResult(111,intent);
        finish();
    }
}
