/*
 * Loads the classes the user belongs to, each with its teachers and its students and their
 * parents, and shows them in an expandable, pull-to-refresh list. onCreateView sets up the list
 * and adapter, creates the local tables, registers a receiver for "CLASS_DELETE_REFRESH" and
 * fetches from the teacher or the parent endpoint depending on type. On success both fetches clear
 * the shared classes list and pass the JSON to getClassJson, which fills that list and posts
 * handler messages. The handler runs on the main thread, stops the refresh indicator and pushes
 * classes into the adapter. A pull-down or the broadcast repeats the fetch.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ExpandMemberAdapter;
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ParentMemberFragment
 * 包名：com.Tortavex.ikuihuaparent.fragment
 * 用途：“通讯录"页面
 */
public class ParentMemberFragment extends Fragment implements EXListView.IEXListViewListener {
	private TextView no_class_text;//没有班级时的提示
	private EXListView memberListView;//班级列表
	private ExpandMemberAdapter expandContactAdapter;//班级列表的适配器

	List<ClassVO> classes = new ArrayList<ClassVO>();//班级集合
	private View topView;//顶部适配器带的“+”的布局

	/**
	 * Read only by the parent fetch: the progress dialog is shown on its first call and not on
	 * later refreshes.
	 */
	private boolean isInit = true;//判断是否为第一次返回数据
	private DbUtils db; // 用于数据库的各种操作
	/**
	 * Values other than 0 or 1 make both onCreateView and onRefresh skip loading, leaving the list
	 * empty.
	 */
	private int type;//老师还是家长版标记，0为老师，1为家长

	/**
	 * topView is kept until onCreateView, which hands it to the adapter.
	 */
	public ParentMemberFragment(LinearLayout top_view, int type) {
		this.topView = top_view;
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.parent_fragment_layout, container,
				false);
		no_class_text = (TextView)view.findViewById(R.id.no_class_text);
		memberListView = (EXListView) view.findViewById(R.id.member_list);
		memberListView.setDividerHeight(0);//去掉分隔线
		memberListView.setPullRefreshEnable(true);//可以下拉刷新
		memberListView.setXListViewListener(this);
		expandContactAdapter = new ExpandMemberAdapter(getActivity(),topView);
		memberListView.setAdapter(expandContactAdapter);
		//点击切换展开状态
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list's default group handling does not
				// toggle the group a second time.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				}else {
					parent.expandGroup(groupPosition, true);
				}
				return true;
			}
		});
		//初始化数据库
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
	    // Creation errors are only printed, and the view is still built.
	    config.setDbName("RedDB");
	    config.setDbVersion(1);
	    db = DbUtils.create(config);
	    // createTableIfNotExist leaves existing tables and their rows in place, so recreating the
	    // view does not wipe stored data.
	    try {
			db.createTableIfNotExist(ClassVO.class);
			db.createTableIfNotExist(TeacherVO.class);
			db.createTableIfNotExist(StudentVO.class);
			db.createTableIfNotExist(ParentVO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	    
		//注册广播，更新删除班级
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_DELETE_REFRESH");
		// The receiver is registered on each view creation and unregistered in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		
		// type selects the endpoint; both responses go through the same parsing and display path.
		if(type == 0){
			getUserClassList4Teacher();
		}else if(type == 1){
			getUserClassList4Parents();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);//注销广播
	}

	//网络请求返回后通知主线程更新列表
	Handler handler = new Handler() {
		// Message 0 is sent once for each parsed class; message 1 covers failure, a server error,
		// bad JSON or an empty class array. Both end in setAdapter, which itself stops the
		// refresh.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setAdapter();
				break;
			case 1:
				memberListView.stopRefresh();
				setAdapter();
				break;
			}
		}
	};

	/**
	 * Gives the adapter the current classes and redraws. With exactly one class, group 0 is
	 * expanded automatically; with zero classes the no-class text is shown instead of being
	 * hidden.
	 */
	private void setAdapter() {
		memberListView.stopRefresh();
		expandContactAdapter.setClasses(classes);
		if (classes.size() == 1) {
			memberListView.expandGroup(0);
		}
		if(classes.size()<=0){
			no_class_text.setVisibility(View.VISIBLE);
		}else{
			no_class_text.setVisibility(View.GONE);
		}
		expandContactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		if(type == 0){
			getUserClassList4Teacher();
		}else if(type == 1){
			getUserClassList4Parents();
		}
	}

	/**
	 * Does nothing; this list has no further pages to load.
	 */
	@Override
	public void onLoadMore() {

	}

	// 获取老师端班级成员列表
	public void getUserClassList4Teacher() {
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/Class/ApiTeacherGetUserClassMemberList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Sent on failure so the pull indicator stops and the list is redrawn from
				// whatever classes holds.
				handler.sendEmptyMessage(1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// The old list is cleared before parsing. On HasError or a parse failure, a
				// handler message still stops the refresh and redraws the cleared list.
				classes.clear();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else {
						getClassJson(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
				
			}
		});
	}

	/**
	 * 班级信息解析
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void getClassJson(JSONObject jsonObject)throws JSONException {
		// Only the first element of Data is read. A missing Data or Class key, or an empty Data
		// array, throws JSONException to the caller, which then sends the message that redraws
		// the list.
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONArray ja = jsonArray.getJSONObject(0).getJSONArray("Class");
		Gson gson = new Gson();
		// An empty Class array sends message 1, so the cleared list is redrawn and the no-class
		// text appears.
		if (ja != null && ja.length() > 0) {
			
			for (int i = 0; i < ja.length(); i++) {
				// Collects each class's people in one list, teachers first and students after
				// them.
				List<Object> objs = new ArrayList<Object>();//存储班级内person的list
				JSONObject obj = ja.getJSONObject(i);
				// The class fields are mapped by Gson from the whole class object; member arrays
				// are parsed separately below.
				ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
				
				try {
					//班级老师信息解析
					if (obj.has("ClassUser")) {
						JSONArray teacherArr = obj.getJSONArray("ClassUser");
						List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>(){}.getType());
						// Each teacher is tagged with its class's Class_ID.
						for(TeacherVO teacherVO : teachers){
							String id = teacherVO.getUser_ID();
							teacherVO.setClassid(classvo.getClass_ID());
							teacherVO.setUser_ID(id + classvo.getClass_ID());
							teacherVO.setUser_ID(id);
						}
						classvo.setClassUser(teachers);
					}
					// Any exception in this block is only printed, and parsing goes on to the
					// students, so a bad teacher array does not drop the class.
					objs.addAll(classvo.getClassUser());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					//班级家长信息解析
					if (obj.has("ClassStudent")) {
						JSONArray studentArr = obj.getJSONArray("ClassStudent");
						List<StudentVO> students = new ArrayList<>();
						for (int j = 0; j < studentArr.length(); j++) {
							JSONObject studentobj = studentArr.getJSONObject(j);
							StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
							// A student without a "Parent" array gets an empty parent list.
							JSONArray parentarr = (studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray());
							List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>(){}.getType());
							// Each parent copies its student's SID, URL and the class ID, so a
							// parent row can be traced back to both.
							for(ParentVO parentVO : parents){
								parentVO.setSID(student.getSID());
								parentVO.setURL(student.getURL());
								parentVO.setClassid(classvo.getClass_ID());
								String id = parentVO.getUser_ID();
								parentVO.setUser_ID(id + student.getSID());
								parentVO.setUser_ID(id);
							}
							student.setParent(parents);
							student.setClass_ID(classvo.getClass_ID());
							String id = student.getSID();
							student.setSID(id+student.getClass_ID());
							student.setSID(id);;
							students.add(student);
						}
						// Students follow the teachers in objs: two teachers and three students
						// give five entries, with the students at indices 2 to 4.
						objs.addAll(students);
						classvo.setClassStudent(students);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				classvo.setObjs(objs);
				// Each class records the logged-in user's type and ID as well as its own data.
				classvo.setUserType(MyApplication.USER_INFO.getUserType());
				classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
				
				// Classes are added in response order, which is also the order of the list groups.
				classes.add(classvo);
				String tempClass_id = classvo.getClass_ID();
				classvo.setClass_ID(tempClass_id + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
				classvo.setClass_ID(tempClass_id);
				// Sent inside the loop, so three classes post three redraws. Each redraw runs
				// later on the main thread and shows the list as it stands at that time.
				handler.sendEmptyMessage(0);
			}
			
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	// 获取家长端班级成员列表
	public void getUserClassList4Parents() {
		MyApplication.getInstance().addHearder();
		// Only the first parent fetch shows a dialog; later refreshes rely on the pull indicator.
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		String url = Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassMemberList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				handler.sendEmptyMessage(1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				// The dialog is closed before parsing, so it goes away whether the response holds
				// data or an error.
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				classes.clear();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else {
						getClassJson(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});

	}

	/* 广播接收器：删除班级后刷新列表 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again because onReceive gets any intent sent to this receiver;
			// a match reloads the list for the current type.
			if ("CLASS_DELETE_REFRESH".equals(action)) {
				onRefresh();
			}
		}
	};

}
