/*
 * Shows one list of group chats as a pager page and opens the chat screen for a tapped group. The
 * owner passes the list and a type to the constructor, and setAdapte picks a tip text by type and
 * shows either a no-data adapter or a GroupChatAdapter over that same list. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the host activity on FINISH_GROUP
 * and, for type 1 only, reloads the list through apiGetDataList. Tapping a group that has no
 * usable GroupID first asks the server to create its chat through apiGetGroupMsg, then opens it.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.GroupChatVo;
import com.Tortavex.ikuihuaparent.message.GroupChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment implements EXListView.IEXListViewListener{
	/**
	 * Id and timelog of the group last tapped or created, passed as extras to GroupChatActivity.
	 */
	private String GroupID;
	private String Timelog;
	View view;
	private XListView file_listview;
	private GroupChatAdapter fileNewAdapter;
	private NoDataAdapter noDataAdapter;
	/**
	 * The constructors keep the caller's list object itself, so when apiGetDataList clears and
	 * refills it, the caller's list changes too.
	 */
	private  List<GroupChatVo> groupList = new ArrayList<GroupChatVo>();
	private boolean showAddGroup;
	/**
	 * Selects the empty-list tip (1, 2 or 3) and, when 1, lets the refresh broadcasts reload the
	 * list; the host activity passes 1 for GroupType 0 groups, 2 for GroupType 2 and 3 for
	 * GroupType 1.
	 */
	private int type;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Acts for every type, so each page's receiver reacts and the host activity closes.
			if("FINISH_GROUP".equals(action)){
				getActivity().finish();
			}
			// Only type 1 reloads, because apiGetDataList refills the list only for type 1.
			if("REFRESH_CHAT_GROUP".equals(action) && type == 1){
				apiGetDataList();
			}
			if("CHANGE_GROUP_NAME".equals(action) && type == 1){
				apiGetDataList();
			}
			if("EXIT_GROUP".equals(action) && type == 1){
				apiGetDataList();
			}
		}
	};
	/**
	 * Used when the framework re-creates the fragment; the list starts empty and type stays 0.
	 */
	public GroupChatFragment(){
	}
	public GroupChatFragment(List<GroupChatVo> groupList,boolean showAddGroup){
		this.groupList = groupList;
		this.showAddGroup = showAddGroup;
	}
	public GroupChatFragment(List<GroupChatVo> groupList,boolean showAddGroup,int type){
		this.groupList = groupList;
		this.showAddGroup = showAddGroup;
		this.type = type;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FINISH_GROUP");
		intentFilter.addAction("REFRESH_CHAT_GROUP");
		intentFilter.addAction("CHANGE_GROUP_NAME");
		intentFilter.addAction("EXIT_GROUP");
		// Each page registers its own receiver on the host activity; onDestroy must unregister it
		// against the same activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_file_new_filter, container, false);
		initView();
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	private void initView() {
		file_listview = (XListView) view.findViewById(R.id.file_listview);
		// Pull refresh and load-more are off, so onRefresh and onLoadMore only stop the list's
		// indicators.
		file_listview.setPullLoadEnable(false);
		file_listview.setPullRefreshEnable(false);
		file_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header row, so item positions start at 1
				int i = position - 1;
				// When the list is empty the no-data adapter is showing and a tap does nothing.
				if(groupList.size() != 0){
					GroupID = groupList.get(i).getGroupID()+"";
					Timelog = groupList.get(i).getTimelog();
					// An empty or "0" GroupID means the group has no chat yet; for example GroupID
					// "0" sends the group's ClassID to apiGetGroupMsg instead of opening a chat.
					if(StringUtil.notEmpty(GroupID) && !"0".equals(GroupID)){
						getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class).putExtra("GroupID", GroupID)
								.putExtra("tv_title", groupList.get(i).getGroupName()).putExtra("GroupType", groupList.get(i).getGroupType())
								.putExtra("Timelog", Timelog));
						// When the add-group button is hidden, opening a chat also closes the host
						// screen through FINISH_GROUP.
						if(!showAddGroup){
							getActivity().sendBroadcast(new Intent("FINISH_GROUP"));
						}
					}
					else{
						apiGetGroupMsg(groupList.get(i).getClassID(), groupList.get(i).getGroupName(), groupList.get(i).getGroupType());
					}
				}
			}
		});
		setAdapte();
	}
	/**
	 * Runs again after each type 1 reload and builds fresh adapters over the current groupList
	 * each time.
	 */
	private void setAdapte() {
		String tipStr = "";
		if(type == 1){
			tipStr = "暂无自定义群";
		}else if(type == 2){
			tipStr = "您不属于任何部门，请先加入部门";
		}else if(type == 3){
			tipStr = "您不属于任何班级，请先加入班级";
		}
		noDataAdapter = new NoDataAdapter(getActivity(), tipStr);
		fileNewAdapter = new GroupChatAdapter(groupList, getActivity());
		if (groupList.size() <= 0) {
			file_listview.setAdapter(noDataAdapter);
		} else {
			file_listview.setAdapter(fileNewAdapter);
			fileNewAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Requests a chat for the given ClassID; on success it reads GroupID and Timelog from Data,
	 * opens GroupChatActivity with the caller's title and type, and then broadcasts FINISH_GROUP
	 * whatever showAddGroup is. A HasError reply shows Message and ErrorCode in a toast instead.
	 */
	public void apiGetGroupMsg(long ClassID,final String tv_title,final int GroupType) {
		CommonUtils.showProgressDialog(getActivity(), "");
		String url = Constant.BASE_URL + "/Api/ClassNotice/ApiAddChatGroup?ClassID="+ClassID;
		MyApplication.client.get(url,	new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else{
						if(jsonObject.has("Data")){
							GroupID = jsonObject.getJSONObject("Data").getString("GroupID");
							Timelog = jsonObject.getJSONObject("Data").getString("Timelog");
							getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class).putExtra("GroupID", GroupID)
									.putExtra("tv_title", tv_title).putExtra("GroupType", GroupType).putExtra("Timelog", Timelog));
							getActivity().sendBroadcast(new Intent("FINISH_GROUP"));
						}
					}
				} catch (Exception e) {
					// A reply that fails to parse also hides the progress dialog.
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
			
		});
		
		
	}
	@Override
	public void onRefresh() {
		file_listview.stopRefresh();
		
	}
	@Override
	public void onLoadMore() {
		file_listview.stopLoadMore();
		
	}
	/**
	 * Fetches every chat group, but only a type 1 page uses the result: it empties groupList,
	 * keeps the GroupType 0 entries with the custom-group icon, and rebuilds the adapter. It shows
	 * no progress dialog of its own, yet hides any that is open.
	 */
	public void apiGetDataList() {
		String url = Constant.BASE_URL + "/Api/ClassNotice/ApiGetChatList";
		MyApplication.client.get(url,	new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else{
						Gson gson = new Gson();
						List<GroupChatVo> temp_noticeList = new ArrayList<GroupChatVo>();
						if(jsonObject.has("Data")){
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<GroupChatVo>>() {
										}.getType());
								if(type == 1){
									groupList.clear();
									for(GroupChatVo groupChatVo : temp_noticeList){
										// Keeps only custom groups, matching the list the host
										// activity gave the type 1 page.
										if(groupChatVo.getGroupType() == 0){
											groupChatVo.setImageURL(R.drawable.icon_manger_chat);
											groupList.add(groupChatVo);
										}	
									}
									setAdapte();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
}
