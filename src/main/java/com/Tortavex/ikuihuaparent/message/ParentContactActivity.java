/*
 * Loads the user's classes, each with its teachers, students and the students' parents, from one
 * request and shows them as an expandable contact list with one group per class.
 * apiGetUserMsgClass fills the class fields through Gson, then parses the ClassUser and
 * ClassStudent arrays by hand and tags each member with the class ID. The handler hands the
 * rebuilt classes list to the adapter and opens the group when there is exactly one class.
 */
package com.Tortavex.ikuihuaparent.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ExpandContactAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentContactActivity extends UMBaseActivity {
	private ExpandableListView memberListView;
	private ExpandContactAdapter expandContactAdapter;
	/**
	 * Rebuilt from scratch on each successful response, then passed to the adapter by the handler.
	 */
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private RelativeLayout top_view;
	private TextView tv_right;
	private RelativeLayout top_view_choose_RL;
	/**
	 * Number of classes in the last response; a value of 1 makes the handler expand group 0.
	 */
	private int group_size = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_contact);
		initView();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);		
		top_view_choose_RL = (RelativeLayout) findViewById(R.id.top_view_choose_RL);		
		// The choose bar shows only for user type "1" with a school ID that is neither null nor
		// the string "null"; type "2" hides it in every case.
		if("1".equals(MyApplication.USER_INFO.getUserType())&&MyApplication.USER_INFO.getSchool_ID()!=null&&!"null".equals(MyApplication.USER_INFO.getSchool_ID())){
			top_view_choose_RL.setVisibility(View.VISIBLE);			
		}else{
			top_view_choose_RL.setVisibility(View.GONE); 			
		}
		if("2".equals(MyApplication.USER_INFO.getUserType()))
		{
			top_view_choose_RL.setVisibility(View.GONE); 
		}
		RelativeLayout layout_back =(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		top_view = (RelativeLayout) findViewById(R.id.top_view);
		
		memberListView = (ExpandableListView) findViewById(R.id.member_list);
		memberListView.setDividerHeight(0);
		expandContactAdapter = new ExpandContactAdapter(this,top_view);
		memberListView.setAdapter(expandContactAdapter);
		// A group tap toggles expansion with animation. Returning true stops the list's default
		// click handling, so the toggle runs once per tap.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
			    if (parent.isGroupExpanded(groupPosition)) {
			        parent.collapseGroup(groupPosition);
			} else {
			        parent.expandGroup(groupPosition, true);
			}
				return true;
			}
		});
		apiGetUserMsgClass();
		
	}
	//通过msg刷新adapter
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				expandContactAdapter.setClasses(classes);
				expandContactAdapter.notifyDataSetChanged();
				 // Only a response with exactly one class opens a group; with several classes, all
				 // groups start collapsed.
				 if(group_size == 1)
				 {
				     memberListView.expandGroup(0);
				 }
				break;

			default:
				break;
			}
		}
	};
	

	



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}
	/**
	 * 获取家长联系人数据
	 */
	public void apiGetUserMsgClass(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL+"Api_V2/ClassNotice/ApiGetUserMsgClass",  new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request leaves the list and the adapter unchanged.
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				// The list is cleared before parsing, even when the response then reports an
				// error.
				classes.clear();
				try {
					JSONObject jsonObject = new JSONObject(content);				
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ParentContactActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja=jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if(ja != null)
						{
							// Set before the loop, so the handler sees this response's class
							// count.
							group_size=ja.length();
							Log.i("msg", "size:"+ja.length());
							for(int i=0;i<ja.length();i++){
								
								ClassVO classvo;
								// objs is the flat member list for the class: teachers first, then
								// students in response order.
								List<Object> objs = new ArrayList<Object>();
								JSONObject obj  = ja.getJSONObject(i);
								// Gson fills the class fields; the teacher and student lists are
								// then set again below from the same JSON object.
								classvo = gson.fromJson(obj.toString(), ClassVO.class);
								//解析教师
								try {
									// Teachers and students are each parsed in their own try, so a
									// failure in one still leaves the other and the class itself
									// added.
									List<TeacherVO> teachers;
									if(obj.has("ClassUser")){
										JSONArray teacherArr=obj.getJSONArray("ClassUser");
										teachers = (List<TeacherVO>) gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {}.getType());
										for (TeacherVO teacherVO : teachers) {
											// Each teacher is tagged with its class ID so a
											// contact can be linked back to its class.
											teacherVO.setClassid(classvo.getClass_ID());
										}
										classvo.setClassUser(teachers);
									}
									objs.addAll(classvo.getClassUser());
								} catch (Exception e) {
									e.printStackTrace();
								}						
								//解析学生和家长
								try {
									List<ParentVO> parents;
									if(obj.has("ClassStudent")){
										JSONArray studentArr=obj.getJSONArray("ClassStudent");
										List<StudentVO> students=new ArrayList<StudentVO>();
										for (int j = 0; j < studentArr.length(); j++) {
											JSONObject studentobj=studentArr.getJSONObject(j);
											StudentVO student=gson.fromJson(studentobj.toString(), StudentVO.class);
											 // A student without a "Parent" array gets an empty
											 // parent list.
											 JSONArray parentArr = studentobj.optJSONArray("Parent");
											 parents = parentArr == null ? new ArrayList<ParentVO>() : (List<ParentVO>) gson.fromJson(parentArr.toString(), new TypeToken<List<ParentVO>>() {}.getType());
											 for (ParentVO parentVO : parents) {
												    // Each parent takes its student's URL and the class
												    // ID.
												    parentVO.setURL(student.getURL());
												    parentVO.setClassid(classvo.getClass_ID());
												}
											student.setParent(parents);
											students.add(student);
										}
										objs.addAll(students);
										classvo.setClassStudent(students); 
									}
								} catch (Exception e) {
									e.printStackTrace();
								}						
								// If a parsing block failed, objs holds only the members added
								// before the failure.
								classvo.setObjs(objs);
								classes.add(classvo);
							}
							// Signalled once, after all classes are parsed, and only when Data was
							// present.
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
}
