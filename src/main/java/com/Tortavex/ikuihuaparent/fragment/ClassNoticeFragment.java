/*
 * Shows one group's class or school notice list, fetched page by page from the server and redrawn
 * through a Handler. The activity intent supplies the list type (fromType) and the group NoticeVO,
 * and isSchool picks which endpoint is called. Every fetch goes through
 * apiGetClassOrSystemNoticeList. It fills noticeList and posts message 0 (rows exist) or 1
 * (empty), so the Handler can number rows by day group and refresh the adapter. Refreshes come
 * from onResume, pull-to-refresh and a publish broadcast, while load-more passes the last row's
 * timelog as a cursor. A popup marks all notices read and redraws the same list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassNotificationToPersonAdapter;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.message.ClassNotificationDetailActivity;
import com.Tortavex.ikuihuaparent.message.ScoreTableActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNoticeFragment extends BaseFragment implements XListView.IXListViewListener{
	 /**
	  * Backing list shared with the adapter and the Handler; it is cleared only by a refresh fetch
	  * and appended to by load-more.
	  */
	 List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	 private XListView mSwipeListView;
	 /**
	  * True until the first fetch, so the progress dialog appears only on the first load, not on
	  * later refreshes or load-more.
	  */
	 private boolean isInit = true;
	 NoticeVO noticevo;
	 private TextView tv_title;
	 private View view;
	 private ImageView add_notification_image;
	 private PopupWindow popupWindow;
	 private LinearLayout no_class_notification_parent;
	 private LinearLayout no_class_notification_teacher;
	 private ImageView remove_all_red_btn;
	 private MyViewPager myViewPager;
	 private ClassNotificationToPersonAdapter classSystemAdapter;
	 /**
	  * Paging cursor: the CreateTimelog of the last row of the latest non-empty response; initView
	  * resets it to "0" and onLoadMore sends it.
	  */
	 private String CreateTimelog;
	 private LinearLayout tv_right_view;
	 private String user_type;
	 private RelativeLayout title_rl;
	 public  ClassNoticeFragment() {
	}
	 /**
	  * The isSchool set here is kept across recreation through onSaveInstanceState and onCreate;
	  * the no-argument constructor leaves it false until it is restored.
	  */
	 public  ClassNoticeFragment(MyViewPager viewPager,boolean isSchool) {
		 this.myViewPager = viewPager;
		 this.isSchool = isSchool;
	}
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the endpoint choice when the system recreates the fragment through the
			// no-argument constructor.
			isSchool = savedInstanceState.getBoolean("isSchool", isSchool);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime, not only while its view exists.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	 @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isSchool", isSchool);
	}
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		 view = inflater.inflate(R.layout.fragment_class_noticetion, container, false);
		 initView();
		 return view;
	}
	 
	 BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {
		    	if("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())){
		    		// Reloads from the first page, replacing the list.
		    		onRefresh();
		    	}
			}
		};
		
	private boolean isSchool;
	/**
	 * List type read from the activity intent's fromType extra; it drives the endpoint query,
	 * mark-as-read, the empty-state views and the item click targets.
	 */
	private String MainType;	 
	 
	private void initView() {
		no_class_notification_parent = (LinearLayout)view.findViewById(R.id.no_class_notification_parent);
		no_class_notification_teacher = (LinearLayout)view.findViewById(R.id.no_class_notification_teacher);
		add_notification_image = (ImageView)view.findViewById(R.id.add_notification_image);
		
		View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.remove_red_pop, null);
		// Tapping the popup body closes it and marks every notice of MainType as read on the
		// server.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				apiMarkAsRead(MainType);
			}
		});
		
		popupWindow=new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		
		remove_all_red_btn = (ImageView)view.findViewById(R.id.remove_all_red_btn);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					// Toggles the popup below the button, shifted 30 px down.
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
		
		RelativeLayout layout_back = (RelativeLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
		
		CreateTimelog = "0";
		Intent intent = getActivity().getIntent();
		MainType = intent.getStringExtra("fromType");
		user_type = MyApplication.USER_INFO.getUserType();
		// Mark-all-read is hidden for list type 5 when the user type is 1.
		if ("5".equals(MainType) && "1".equals(MyApplication.USER_INFO.getUserType())) {
			remove_all_red_btn.setVisibility(View.GONE);
		}
		// The intent must carry a noticeVO; its group name becomes the title and its fromType
		// controls the plus area.
		noticevo  = (NoticeVO) intent.getSerializableExtra("noticeVO");
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(noticevo.getGroupName());
		
		classSystemAdapter = new ClassNotificationToPersonAdapter(noticeList, getActivity(), MainType);
		
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(classSystemAdapter);
		/***************************加号区域处理_Start*********************************/
		tv_right_view = (LinearLayout) view.findViewById(R.id.tv_right_view);
		// Plus area: type 4 hides it; types 8 and 6 keep the area but hide the plus; any other
		// type shows the plus for user type 1, hides it for user types 2 and 4, and leaves the
		// layout defaults for other user types.
		if("4".equals(noticevo.getFromType())){
			tv_right_view.setVisibility(View.INVISIBLE);
		}else if ("8".equals(noticevo.getFromType())||"6".equals(noticevo.getFromType())) {
			tv_right_view.setVisibility(View.VISIBLE);
			add_notification_image.setVisibility(View.INVISIBLE);
		}else {
			if ("1".equals(MyApplication.USER_INFO.getUserType())) {
				tv_right_view.setVisibility(View.VISIBLE);
			}else if("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())){
				tv_right_view.setVisibility(View.VISIBLE);
				add_notification_image.setVisibility(View.INVISIBLE);
			}
		}
		/***************************加号区域处理_End*********************************/
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in the other listeners, a tap while the popup is open only closes the popup.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else {
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticevo);
					// Types 5 and 6 forward their own fromType to the publish screen; any other
					// type is sent as "0".
					if("5".equals(noticevo.getFromType())){
						intent.setClass(getActivity(), ZonePublishActivity.class);
						intent.putExtra("FROM_TYPE",noticevo.getFromType());
						startActivity(intent);
					}else if("6".equals(noticevo.getFromType())){
						intent.setClass(getActivity(), ZonePublishActivity.class);
						intent.putExtra("FROM_TYPE",noticevo.getFromType());
						startActivity(intent);
					}else {
						Intent intent2 = new Intent(); 
						intent2.setClass(getActivity(), ZonePublishActivity.class);
						intent2.putExtra("FROM_TYPE","0");
						intent2.putExtra("noticeVO", noticevo);
						startActivity(intent2);
					}
				}
			}
		});
		
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else {
					// Positions are offset by one: row position 1 maps to noticeList index 0.
					NoticeVO noticeVO = noticeList.get(position -1);
					// Hides the unread badge on the tapped row at once, without waiting for a
					// reload.
					view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
					// Copies the page's fromType into the item so the opened screen receives it.
					noticeVO.setFromType( noticevo.getFromType() );
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.putExtra("className", noticevo.getGroupName());
					if("5".equals(MainType)){
						intent.setClass(getActivity(), ClassNotificationDetailActivity.class);
					}else if("6".equals(MainType)){
						intent.setClass(getActivity(), ClassNotificationDetailActivity.class);
					}else if ("8".equals(MainType)) {
						intent.setClass(getActivity(), ScoreTableActivity.class);
					}
					// For list types other than 5, 6 and 8 no class is set, so the tap opens
					// nothing.
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				}
			}
		});
	}

	/*************获取列表数据*********************/
	public void apiGetClassOrSystemNoticeList(final String MainType,final String Timelog,final boolean isRefre) {
		// Timelog "0" requests the first page; isRefre true replaces noticeList, while false
		// appends to it.
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;	
		}	
		String url = null;
		// isSchool chooses the school-wide endpoint over the group one; both take MainType and the
		// timelog cursor as query parameters.
		if (isSchool) {
			url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetSchoolNoticeListInfo?MainType="+MainType+"&CreateTimelog="+Timelog;
		}else {
			url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetNoticeListInfo?MainType="+MainType+"&CreateTimelog="+Timelog;
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// Both stop calls end whichever pull gesture started this request.
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					Boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						// Server-reported errors are shown as a toast and leave the list
						// untouched.
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}else {
						Gson gson = new Gson();
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						// Without a Data key nothing further happens; the spinner has already been
						// stopped.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<NoticeVO>>() {}.getType());
								// The cursor moves to the last row's timelog. For an empty array
								// get(-1) throws, the exception is caught here, and CreateTimelog
								// keeps its old value.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(temp_noticeList.size()==0){
								mSwipeListView.setPullLoadEnable(false);
							}else {
								// Pages hold 20 rows: load-more is offered only when the count is
								// a non-zero multiple of 20. For example, 20 enables it, while 13
								// or 0 disables it.
								if(temp_noticeList.size()%20==0){
									mSwipeListView.setPullLoadEnable(true);
								}else{
									mSwipeListView.setPullLoadEnable(false);
								}
							}
							// On refresh the old rows are dropped before adding, so a refresh that
							// returns 5 rows leaves exactly those 5.
							if(isRefre){
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// Message 0 redraws the rows; message 1 shows the empty-state view.
							if (noticeList.size() > 0) {
								handler.sendEmptyMessage(0);
							}else {
								handler.sendEmptyMessage(1);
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
	
	/**********全部标为已读**************/	
	public void apiMarkAsRead(final String MainType) {
		// On success every loaded row is set to read status "1" locally and redrawn through
		// message 0, with no refetch.
		String url =Constant.BASE_URL + "Api_V2/ClassNotice/ApiMarkAsRead?MainType="+MainType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
					Boolean HasError = jsonObject.getBoolean("HasError");
					if (!HasError) {
						for (NoticeVO VO : noticeList) {
							VO.setReadStatus("1");
						}
						handler.sendEmptyMessage(0);
					}else {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the list from the first page, replacing what was shown.
		apiGetClassOrSystemNoticeList(MainType, "0",true);
	}

	/**
	 * Applies fetched data to the views on the main thread.
	 */
	@SuppressLint("SimpleDateFormat") Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				int I = 0;
				int Y = 0;
				int G = 0;
				int H = 0;
				// Each row gets a running number within its day group: today, yesterday, same date
				// per DateUtil.isSameDate, or other. For example, rows dated today, today,
				// yesterday, today get 1, 2, 1, 3.
				for (NoticeVO noticeVO : noticeList) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String today=sdf1.format(new Date());
					try {
						// Compares the first 10 characters of the converted timestamp with today's
						// yyyy-MM-dd string; a timelog that fails to parse leaves that row
						// unnumbered.
						if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))){
							I++;
							noticeVO.setTime(I);
						}else {
							Date now_date = sdf1.parse(today);
							String showday = DateUtil.getWeekOfDay(now_date, Long.valueOf(noticeVO.getCreateTimelog()));
							// Rows whose DateUtil.getWeekOfDay label equals 昨天 (yesterday) go in
							// the Y group.
							if("昨天".equals(showday)){
								Y++;
								noticeVO.setTime(Y);
							}else{
								if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {
									H++;
									noticeVO.setTime(H);
								}else {
									G++;
									noticeVO.setTime(G);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Rows exist, so both empty-state views are hidden.
				no_class_notification_teacher.setVisibility(View.GONE);
				no_class_notification_parent.setVisibility(View.GONE);
				
				classSystemAdapter.setNoticeList(noticeList);
				classSystemAdapter.notifyDataSetChanged();	
				break;
			case 1:
				classSystemAdapter.notifyDataSetChanged();
				// Empty-state views exist only for list type 5: the teacher view for user type 1
				// and the parent view for user type 2; other cases just show an empty list.
				if ("5".equals(MainType) && "1".equals(user_type)) {
					no_class_notification_teacher.setVisibility(View.VISIBLE);
				}else if("5".equals(MainType) && "2".equals(user_type)){
					no_class_notification_parent.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// popupWindow is set only once initView has run, hence the null check.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh: fetches the first page and replaces the list.
		apiGetClassOrSystemNoticeList(MainType,"0",true);
	}

	@Override
	public void onLoadMore() {
		// Load-more: continues after the last row received and appends.
		apiGetClassOrSystemNoticeList(MainType,CreateTimelog,false);
	}
}
