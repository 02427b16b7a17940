/*
 * Builds a menu tab whose grid of function tiles comes from the server. Creating the view sends a
 * menu request, whose reply fills data_list with the returned items and their icon resource IDs,
 * and only then is the grid built. A tap on a tile is routed by the item's menu ID to a screen,
 * some with extras taken from the item or from MyApplication.USER_INFO. The type given to the
 * constructor picks which menu endpoint is called. A receiver is registered on each view creation
 * and unregistered in onDestroy.
 */
package com.Tortavex.ikuihuaschool.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.WorkGridViewAdapter;
import com.Tortavex.ikuihuaparent.classes.HomeWorkActivity;
import com.Tortavex.ikuihuaparent.classes.StudentCurriculumListActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherWordsTChooseS;
import com.Tortavex.ikuihuaparent.classes.TeacherWordsTView;
import com.Tortavex.ikuihuaparent.classes.XZMailBox;
import com.Tortavex.ikuihuaparent.classes.Z_The_CurriculumActivity_Test;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.Tortavex.ikuihuaparent.fragment.HomeWorkViewPager;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hxy.exy.hjw.HJWHomeWorkActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Fragment3 extends BaseFragment implements View.OnClickListener {
	private final static String TAG = "Fragment3";
	private View rootView;

	long time = System.currentTimeMillis();
	private View tran_view_top;
	private View topView;
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};
	
	

	private GridView gview;// 菜单
	
	
	/**
	 * Picks the menu endpoint in getMenuList: 1 uses ApiGetStudentMenuList, while 0 or any other
	 * value uses ApiGetStuMenuList.
	 */
	private int type;

	RelativeLayout left_top_avatar, class_circle,
			class_notice, school_notice, class_work;
	
	/**
	 * Adapter over data_list. A new one is created each time a menu reply is applied.
	 */
	WorkGridViewAdapter adapter;

	// 数据
	private List<MenuVO> data_list;
	// 标题栏
	protected TextView h5test;
	protected TextView tv_title;

	protected ImageView user_avatar_img;
	protected TextView tv_right; // title的右侧按钮
	

	@SuppressLint("ValidFragment")
	public Fragment3(int type) {
		this.type=type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, initView and the menu request run only for the first view. Later calls reuse
		// the kept tree after detaching it from any former parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment3, container, false);
			initView();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Registered on every view creation. The matching unregister is in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("AVATAR_REFRESH");
		getActivity().registerReceiver(myreceiver, filter);
		return rootView;
	}
	
	/**
	 * Returns the platform's status_bar_height in pixels, or 0 when that resource is absent.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


	
	   
	private void initView() {
		topView=rootView.findViewById(R.id.top_view);
		h5test=(TextView)rootView.findViewById(R.id.h5test);
		// The h5test label opens HJWHomeWorkActivity directly, with no url extra.
		h5test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class));
			}
		});

		tran_view_top = rootView.findViewById(R.id.tran_view_top_message);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		// The spacer's height equals the status bar height.
		tran_view_top.setLayoutParams(layoutParams);
		left_top_avatar = (RelativeLayout) rootView
				.findViewById(R.id.left_top_avatar);
		left_top_avatar.setOnClickListener(this);

		tv_title = (TextView) rootView.findViewById(R.id.tv_title); // 标题栏

		user_avatar_img = (ImageView) rootView
				.findViewById(R.id.user_avatar_img);
		
		// The list must exist before getMenuList runs, because its callback clears and refills
		// this list and hands it to the adapter.
		data_list = new ArrayList<MenuVO>();
		getMenuList();
	}

	/**
	 * 初始化gridview
	 */
	private void gridviewinit(){
		// Runs after each menu reply is applied. The grid gets a fresh adapter over data_list, so
		// tile positions line up with the data_list indexes used by the click handler.
		gview = (GridView) rootView.findViewById(R.id.gview);
		adapter = new WorkGridViewAdapter(data_list, getActivity());
		gview.setAdapter(adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// Tiles are matched by the item's menu ID, not by grid position. An ID with no
				// case is ignored.
				switch (data_list.get(position).getMenuID()) {
					case 3004:
						Intent intent04 = new Intent(getActivity(),
								StudentCurriculumListActivity.class);
						getActivity().startActivity(intent04);
						break;
					// 3005 and 4005 both open OAListActivity with TYPE BJCJ, just as 3007 and 4007
					// both use ZHFX.
					case 3005:// 班级成绩
						Intent web_intent1=new Intent(getActivity(),OAListActivity.class);
						web_intent1.putExtra("TYPE", "BJCJ");
						getActivity().startActivity(web_intent1);
						break;
					case 3007:// 综合分析
						Intent web_intent3=new Intent(getActivity(),OAListActivity.class);
						web_intent3.putExtra("TYPE","ZHFX");
						getActivity().startActivity(web_intent3);
						break;
					case 3008:// 家校沟通
						Intent t_intent=new Intent(getActivity(),TeacherWordsTChooseS.class);
						getActivity().startActivity(t_intent);
						break;
					case 3010:// e信箱
						Intent intent_3010 = new Intent(getActivity(),
								XZMailBox.class);
						getActivity().startActivity(intent_3010);
						break;
					case 3000:// 作业管理
						// 按用户权限的最低位选择页面
						if((MyApplication.USER_INFO.getUserRight() & 1l) == 1){
							Intent i2 = new Intent(getActivity(), HomeWorkViewPager.class);
							startActivity(i2);
						}else{
							Intent i2 = new Intent(getActivity(), HomeWorkActivity.class);
							startActivity(i2);
						}
						break;
					case 4000:// 学生作业
						Intent intent001 = new Intent(getActivity(),
								HomeWorkActivity.class);
						// Passes type 1 here. The 3000 branch starts the same activity without any
						// extra.
						intent001.putExtra("type", 1);
						startActivity(intent001);
						break;
					case 4004:// 课程表
						Intent intent = new Intent(getActivity(),
								Z_The_CurriculumActivity_Test.class);
						intent.putExtra("isStudent", true);
						startActivity(intent);
						break;
					case 4005:
						Intent intent_4005 = new Intent(getActivity(),
								OAListActivity.class);
						intent_4005.putExtra("TYPE", "BJCJ");
						getActivity().startActivity(intent_4005);
						break;
					case 4007:// 综合分析
						Intent intent_4007 = new Intent(getActivity(),
								OAListActivity.class);
						intent_4007.putExtra("TYPE", "ZHFX");
						getActivity().startActivity(intent_4007);
						break;
					case 4008:// 家校沟通
						Intent intent_4008 = new Intent(getActivity(),
								TeacherWordsTView.class);
						// The user ID is stored as a string and parsed to a long for SID. A
						// non-numeric ID makes Long.parseLong throw NumberFormatException inside
						// the click.
						intent_4008.putExtra("SID", Long.parseLong(MyApplication.USER_INFO
								.getUser_ID()));
						getActivity().startActivity(intent_4008);
						break;
					// 30001 and 40001 open HJWHomeWorkActivity with no url. 30011, 40011, 30031
					// and 40031 pass the item's menu URL instead, and do nothing when that URL is
					// null.
					case 30001:
						// 作业列表
						getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class));
						break;
					case 40001:
						// 作业列表
						getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class));
						break;
					case 30011:
						// 本周作业（老师我的作业）
						if(data_list.get(position).getMenuUrl() != null){
							getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class)
									.putExtra("url", data_list.get(position).getMenuUrl()));
						}
						break;
					case 40011:
						// 本周作业（老师我的作业）
						if(data_list.get(position).getMenuUrl() != null){
							getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class)
									.putExtra("url", data_list.get(position).getMenuUrl()));
						}
						break;
					case 30031:
						// 已批改列表//我的作业（老师的已点评）
						if(data_list.get(position).getMenuUrl() != null){
							getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class)
									.putExtra("url", data_list.get(position).getMenuUrl()));
						}
						break;
					case 40031:
						// 已批改列表//我的作业（老师的已点评）
						if(data_list.get(position).getMenuUrl() != null){
							getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class)
									.putExtra("url", data_list.get(position).getMenuUrl()));
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 获取家校通功能列表
	 */
	public void getMenuList() {
		MyApplication.getInstance().addHearder();
		// The default URL already matches type 0, so only type 1 changes it below.
		String url = Constant.BASE_URL
				+ "API/SystemSet/ApiGetStuMenuList";
		if(type==0){
			url = Constant.BASE_URL
					+ "API/SystemSet/ApiGetStuMenuList";
		}else if(type==1){
			url = Constant.BASE_URL
					+ "API/SystemSet/ApiGetStudentMenuList";
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On failure nothing beyond the base handler runs: the grid is not built and
				// data_list keeps whatever it held.
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {// 返回有错
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						List<MenuVO> temp_noticeList = new ArrayList<MenuVO>();
						Gson gson = new Gson();
						// Without a Data key nothing changes. The items sit in the StuWork array
						// inside the Data object.
						if (jsonObject.has("Data")) {
							try {
								// Gson parsing happens before the clear, so a malformed StuWork
								// array leaves the previous items and grid in place.
								temp_noticeList = gson.fromJson(
										jsonObject.getJSONObject("Data").getJSONArray("StuWork")
												.toString(),
										new TypeToken<List<MenuVO>>() {
										}.getType());
								data_list.clear();
								for (MenuVO menuVO:temp_noticeList){
									if (menuVO.getMenuID() == 3010) {
										// 老师显示的e信箱的图标,id不一样
										menuVO.setImageID( R.drawable.work_02001);
										data_list.add(menuVO);
									} else {
										// Other icons are looked up by drawable name in the app
										// package. getIdentifier returns 0 when no drawable has
										// that name, and that 0 is stored as the image ID.
										int id = getResources().getIdentifier(menuVO.getMenuIcon(), "drawable",
												getActivity().getPackageName());
										menuVO.setImageID(id);
										data_list.add(menuVO);
									}
								}
								// The grid is built only here, once data_list holds every item
								// with its image ID.
								gridviewinit();
							} catch (Exception e){
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolMainActivity"); // 统计页面
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// A spacer y above 0 hides the spacer, and a y of 0 keeps it visible over the status bar
		// strip.
		MobclickAgent.onPageStart("SchoolMainActivity"); // 统计页面
		super.onResume();
		
		tran_view_top.getLocationOnScreen(location);
		// 赋值全局变量
		tran_view_top.setAlpha(255);
		topView.setAlpha(255);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		} else {
			tran_view_top.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Buffer for getLocationOnScreen. Index 1 holds the y value tested in onResume.
	 */
	private int[] location = new int[2];
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made on the hosting activity in onCreateView.
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}

}
