/*
 * Shows an expandable, pull-to-refresh list of departments and their members, loaded from one of
 * two endpoints chosen by type: 0 or 1. Both requests pass a successful response to
 * getDepartmentJsonDate. That method rebuilds departVOs and posts message 0, and the handler then
 * gives the list to the adapter. A pull refresh repeats the same request, and any other type loads
 * nothing.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.Tortavex.ikuihuaparent.adapter.DepartmentAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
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

public class DepartmentFragment extends Fragment implements EXListView.IEXListViewListener{
	private EXListView memberListView;
	private DepartmentAdapter expandContactAdapter;
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	DepartVO departVO;
	/**
	 * Only the first member-list request shows a progress dialog; later refreshes rely on the
	 * list's own pull indicator.
	 */
	private boolean isInit = true;
	private int type; //0 按班级
	
	/**
	 * A fragment built through the empty constructor keeps type at its default of 0 and therefore
	 * loads the member list.
	 */
	public DepartmentFragment(int type) {
		this.type = type;
	}

	public DepartmentFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.department_fragment_layout, container,false);
		memberListView = (EXListView) view.findViewById(R.id.member_list);
		memberListView.setDividerHeight(0);
		memberListView.setPullRefreshEnable(true); // 让listview具有可下拉的刷新功能
		memberListView.setXListViewListener(this);
		
		// The adapter starts with null and receives data later through setClasses.
		expandContactAdapter = new DepartmentAdapter(getActivity(), null);
		memberListView.setAdapter(expandContactAdapter);
		
		// Group taps toggle expansion, animating on expand. Returning true skips the list's
		// default group handling.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			            @SuppressLint("NewApi")
						public boolean onGroupClick(ExpandableListView parent, View v,
			                                        int groupPosition, long id) {
			            	if(parent.isGroupExpanded(groupPosition)){
			            		parent.collapseGroup(groupPosition);
			            	}else{
			            		parent.expandGroup(groupPosition, true);
			            	}
			                return true;
			            }
			        });
		
		if(type == 0){
			apiGetMemberList();
		}else if(type == 1){
			apiGetUserMsgClass();
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		}
	};

	/**
	 * Gives the shared list to the adapter. Exactly one department is expanded automatically, so a
	 * single group opens while two or more stay collapsed.
	 */
	private void setAdapter(){
		memberListView.stopRefresh();
		expandContactAdapter.setClasses(departVOs);
		if(departVOs.size() == 1){
			memberListView.expandGroup(0);
		}
		expandContactAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		if(type == 0){
			apiGetMemberList();
		}else if(type == 1){
			apiGetUserMsgClass();
		}
	}
	
	@Override
	public void onLoadMore() {
	}
	

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				memberListView.stopRefresh();
				setAdapter();  //设置数据
				break;
			default:
				break;
			}
		}
	};





	/*****************************接口**************************************************/
	/**
	 * 获取部门教职工和此部门下学生列表
	 */
	public void apiGetMemberList() {
		MyApplication.getInstance().addHearder();
		if(isInit){
			CommonUtils.showProgressDialog(getActivity(),"");
			isInit = false;
		}
		// On failure only the dialog and the refresh indicator stop, and departVOs keeps its
		// previous contents.
		MyApplication.client.get(Constant.BASE_URL+ "Api_V2/Class/ApiTeacherGetUserClassMemberList", new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				memberListView.stopRefresh();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				memberListView.stopRefresh();
				 try {
					 JSONObject jsonObject = new JSONObject(arg1);
					 
					 // When HasError is true, the server's Message and ErrorCode are shown in a
					 // toast. Otherwise the data is parsed, and any parse error is printed and
					 // only closes the dialog.
					 if (jsonObject.getBoolean("HasError")) {
			               CommonUtils.cancelProgressDialog();
			               LogUtil.showToast(getActivity(),jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
	               }else{
	            	 getDepartmentJsonDate(jsonObject);
	               }
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	
    @SuppressWarnings("unused")
	private void getDepartmentJsonDate(JSONObject jsonObject) throws JSONException{
    	// The list is cleared first, then filled from Data[0].Depart, with each element mapped to
    	// a DepartVO by Gson.
    	departVOs.clear();
        JSONArray ja = jsonObject.getJSONArray("Data")
                .getJSONObject(0).getJSONArray("Depart");
        Gson gson = new Gson();
        if (ja != null) {
            Log.i("msg", "size:" + ja.length());
            int count = ja.length();
           if (count == 0) {
           }
            // The loop reads ja.length() on each pass, so an empty Depart array adds nothing and
            // still posts message 0.
            for (int i = 0; i < ja.length(); i++) {
                List<TeacherVO> teachers= new ArrayList<TeacherVO>();
                JSONObject obj = ja.getJSONObject(i);
                departVO = gson.fromJson(obj.toString(),
                		DepartVO.class);
                try {
                	if(obj.has("DepartUserInfo")){
                		 JSONArray teacherArr = obj.getJSONArray("DepartUserInfo");
            			 teachers =gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {}.getType());
            			 // Every member is tagged with its department's Class_ID, so a department
            			 // with Class_ID 12 tags all of its members with 12.
            			 for (TeacherVO teacherVO : teachers) {
            				 teacherVO.setClassid(departVO.getClass_ID());
            			}
            			 departVO.setDepartUserInfo(teachers);
                	}
				} catch (Exception e) {
					e.printStackTrace();
				}
                departVOs.add(departVO);
            }
            // The adapter is updated through the handler rather than directly.
            handler.sendEmptyMessage(0);
        }
    }
    

	public void apiGetUserMsgClass(){
		MyApplication.getInstance().addHearder();
		// Handles the response the same way as apiGetMemberList, but closes the progress dialog as
		// soon as any success response arrives.
		MyApplication.client.get(Constant.BASE_URL+ "Api_V2/ClassNotice/ApiGetChatUserInfo", new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
			               LogUtil.showToast(getActivity(),jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}else{
						getDepartmentJsonDate(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}


}
