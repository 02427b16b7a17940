/*
 * Fetches the user's classes with their teachers, students and each student's parents, and shows
 * them as expandable groups, one per class. apiGetUserMsgClass requests the data, getJsonDate
 * parses it into ClassVO objects in the shared classes list, and then posts message 0. The handler
 * then hands the list to ChooseContactAdapter. The adapter also receives a top view, which is
 * taken from the constructor or looked up in the hosting activity.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.ChooseContactAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长名单界面
 */
public class ParentFragment extends Fragment {
    private EXListView memberListView;//家长名单控件
    private ChooseContactAdapter expandContactAdapter;// 家长名单适配器
    private View top;
    private List<ClassVO> classes = new ArrayList<ClassVO>();//获取后台的数据

    /**
     * Supplies the top view passed to the adapter. The no-argument constructor leaves it null, and
     * onCreateView then looks it up in the activity.
     */
    public ParentFragment(RelativeLayout top_view){
        top=top_view;
    }

    public ParentFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_fragment_layout, container, false);
        memberListView=(EXListView)view.findViewById(R.id.member_list);
        memberListView.setDividerHeight(0);
        memberListView.setPullRefreshEnable(false);
        // Falls back to the activity's top view, so a fragment built with the no-argument
        // constructor still gives the adapter a view.
        if (top == null) {
            top = getActivity().findViewById(R.id.top_view);
        }
        expandContactAdapter = new ChooseContactAdapter(getActivity(), top);//班级名单适配器
        memberListView.setAdapter(expandContactAdapter);
        memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()  {
            @Override
            @SuppressLint("NewApi")
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        int groupPosition, long arg3) {
                // Toggles the group by hand, expanding with animation, and returns true so the
                // list's default group-click handling does not run as well.
                if(arg0.isGroupExpanded(groupPosition)) {
                    arg0.collapseGroup(groupPosition);
                }
                else {
                    arg0.expandGroup(groupPosition,true);
                }
                return true;
            }

        });
        apiGetUserMsgClass();//班级家长请求
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setAdapter();
                    break;
                default:
                    break;
            }

        };
    };

    private void setAdapter(){
        expandContactAdapter.setClasses(classes);
        // With exactly one class, its group opens automatically; with several, all stay collapsed
        // until tapped.
        if(classes.size()==1){
            memberListView.expandGroup(0);
        }
        expandContactAdapter.notifyDataSetChanged();
    }

    /**
     * 获取  班级  家长数据
     *
     */
    public void apiGetUserMsgClass(){
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(Constant.BASE_URL+"Api_V2/ClassNotice/ApiGetChatUserInfo",
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(Throwable error,String content) {
                        super.onFailure(error, content);
                    }
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode, content);
                        CommonUtils.cancelProgressDialog();
                        // The list is emptied before parsing. A server error or parse failure
                        // therefore leaves it empty, and no message 0 is posted in those cases.
                        classes.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if(jsonObject.getBoolean("HasError")){
                                LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            }else{
                                getJsonDate(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                });
    }

    /**
     * 解析家长名单JSON数据
     * @throws JSONException
     */
    private void getJsonDate(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        // Only the first element of "Data" is read; its "Class" array supplies every group.
        JSONObject classGroup = jsonArray.getJSONObject(0);
        JSONArray classArray = classGroup.getJSONArray("Class");
        Gson gson = new Gson();
        if (classArray != null) {
            Log.i("msg", "size:" + classArray.length());
            for (int i=0; i < classArray.length(); i++) {
                List<Object> objs = new ArrayList<Object>();
                JSONObject obj = classArray.getJSONObject(i);
                ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
                try {
                    // Each teacher is tagged with its class ID before being stored. The teachers
                    // go into objs first, so they come before students in the group's combined
                    // list.
                    if(obj.has("ClassUser")) {
                        JSONArray teacherArr = obj.getJSONArray("ClassUser");
                        List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>(){}.getType());
                        for (TeacherVO teacherVO : teachers) {
                            teacherVO.setClassid(classvo.getClass_ID());
                        }
                        classvo.setClassUser(teachers);
                    }
                    // Teachers and students are parsed in separate try blocks. A failure in one is
                    // logged and the class is still added with whatever objs already holds.
                    objs.addAll(classvo.getClassUser());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(obj.has("ClassStudent")) {//每个class里的student
                        JSONArray studentArr = obj.getJSONArray("ClassStudent");
                        List<StudentVO> students = new ArrayList<StudentVO>();
                        for (int j=0; j<studentArr.length(); j++) {
                            JSONObject studentobj = studentArr.getJSONObject(j);
                            StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
                            // A student without a "Parent" array gets an empty parent list.
                            List<ParentVO> parents = gson.fromJson((studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray()).toString(), new TypeToken<List<ParentVO>>(){}.getType());//每个学生的家长
                            for (ParentVO parentVO : parents) {
                                // Each parent takes the student's URL and the class ID, so a
                                // parent row carries the same picture link and class as its child.
                                parentVO.setURL(student.getURL());
                                parentVO.setClassid(classvo.getClass_ID());
                            }
                            student.setParent(parents);
                            students.add(student);
                        }
                        // Students follow teachers in objs. For example, 2 teachers and 3 students
                        // give a combined list of 5, teachers at positions 0 and 1.
                        objs.addAll(students);
                        classvo.setClassStudent(students);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                classvo.setObjs(objs);
                classes.add(classvo);
            }
            // Posted once, after every class has been parsed, so the adapter gets the complete
            // list in a single update.
            handler.sendEmptyMessage(0);
        }
    }

}
