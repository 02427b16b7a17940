/*
 * Shows another user's profile screen. The profile ID and type come from the launching Intent and
 * are fetched from the ApiGetOtherUser endpoint. The handler then fills the avatar, name, theme
 * background and a one-group expandable list of classes. userInfo stays null until that fetch
 * succeeds, so each click action checks it first. Tapping message first asks the server for a chat
 * group ID, and mhandler then opens ChatActivity with noticeVO. On KitKat and later the status bar
 * is translucent, and a spacer view fills its height.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.MyChildrenAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.fragment.ClassFragment;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DownloadIMGService;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.Tortavex.ikuihuaparent.utils.UMSecondBaseActivity;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成员详情Activity
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class UserDetailActivity extends UMSecondBaseActivity implements View.OnClickListener{
	
	private String userId;    //用户ID
	private String userType;   //用户类型
	private String classId;   //班级ID
	// Built from the fetched profile JSON; null until getOtherUser succeeds.
	private UserInfo userInfo;
	private ImageView user_avatar;     //用户头像
	private TextView my_news;   //个人动态
	private ImageView message;
	private ImageView phone;    //电话
	private TextView tv_title;
	RelativeLayout user_info;
	// Created empty in initView; the group-creation calls fill in its group ID (and name), and it
	// is passed to ChatActivity and UserZoneActivity.
	NoticeVO  noticeVO;
	// childList and groupList are the same list objects handed to MyChildrenAdapter, so they are
	// filled in place and then the adapter is notified.
	private List<List<ClassVO>> childList;
	private List<String> groupList;
	private ExpandableListView my_class;
	MyChildrenAdapter myAdapter;
	private View tran_view_top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the window flags and tint apply when the layout is first
		// drawn.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.trans_color);
		}
		setContentView(R.layout.activity_my); 
		initView();
	}
	
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, so the
		// height stays 0 and the spacer collapses.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		tran_view_top=findViewById(R.id.tran_view_top);
		// Sizes the spacer to the status bar height so content is not drawn under the translucent
		// bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		
		noticeVO = new NoticeVO();
		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		// The own-profile check below calls equals on userId and userType, so both extras must be
		// present.
		userId = intent.getStringExtra("userId");
		userType = intent.getStringExtra("userType");
		classId = intent.getStringExtra("classId");
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		my_news = (TextView) findViewById(R.id.my_news);
		phone = (ImageView)findViewById(R.id.phone);
		tv_title = (TextView)findViewById(R.id.tv_title);
		message = (ImageView) findViewById(R.id.message);
		my_class = (ExpandableListView) findViewById(R.id.my_class);
		user_info = (RelativeLayout) findViewById(R.id.my_name_layout);
		// Kept invisible, while still taking layout space, until the handler has set the name and
		// theme background.
		user_info.setVisibility(View.INVISIBLE);
		my_news.setOnClickListener(this);
		message.setOnClickListener(this);
		phone.setOnClickListener(this);
		
		childList = new ArrayList<List<ClassVO>>();
		groupList = new ArrayList<String>();
		
		my_class = (ExpandableListView) findViewById(R.id.my_class);
		myAdapter = new MyChildrenAdapter(UserDetailActivity.this,groupList, childList,userType);
		my_class.setAdapter(myAdapter);
		
		// Viewing your own profile hides dial and message. Otherwise a type "1" viewer keeps dial
		// clickable, and type "2" or "4" viewers lose it; any other type keeps the layout default.
		if(userId.equals(MyApplication.USER_INFO.getUser_ID()) && userType.equals(MyApplication.USER_INFO.getUserType()))
		{
			phone.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}else
		{
			if("1".equals(MyApplication.USER_INFO.getUserType()))
			{
				phone.setClickable(true);
			}else if("2".equals(MyApplication.USER_INFO.getUserType())||"4".equals(MyApplication.USER_INFO.getUserType()))
			{
				phone.setClickable(false);
				phone.setVisibility(View.GONE);
			}
		}
		// The class list is shown only for profile type "1" and hidden for "2"; other types keep
		// the layout default.
		if("1".equals(userType))
		{
			my_class.setVisibility(View.VISIBLE);
		}else if("2".equals(userType))
		{
			//如果是家长是不显示班级的
			my_class.setVisibility(View.GONE);
		}
		initData();
	}
	
	
	// Requests a chat group with UserID. On success it stores the returned group ID and the
	// profile's true name in noticeVO, then posts what 0 to mhandler to open the chat. It reads
	// userInfo, which onClick checks before calling. A server-side error shows a toast, and a
	// parse failure is only printed.
	public void newAddMsgGroup(final String UserID,final String Type)
	{
		CommonUtils.showProgressDialog(this,"");
		MyApplication.client.get(Constant.BASE_URL+ "Api_V2/ClassNotice/ApiForumAddMsgGroup?UserID="
				+ UserID + "&UserType=" + Type, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			};

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserDetailActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						noticeVO.setGroupName(userInfo.getTrueName());
						mhandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	
	// Class-scoped variant of the group request. It stores only the group ID, not a name, and
	// opens the chat only when Type is "1" or "2"; for other types the ID is stored and nothing
	// else happens.
	public void apiAddMsgGroup(final String ClassID,final String UserID,final String Type)
	{
		CommonUtils.showProgressDialog(this,"");
		MyApplication.client.get(Constant.BASE_URL+ "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="
				+ ClassID + "&UserID=" +UserID + "&Type=" + Type, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			};

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserDetailActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						if("1".equals(Type) || "2".equals(Type))
						{
							mhandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	
	// Created as a field on the main thread, so handleMessage runs there and may start activities;
	// only what 0 is handled.
	Handler mhandler=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				Intent intent  = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(UserDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			}
		}
	    
	};
	
	/**
	 * 初始化界面数据
	 */
	private void initData()
	{
		getOtherUser(userId,userType);
	}
	
	// Reused buffer for getLocationOnScreen; index 1 holds the y coordinate.
	private int[] location = new int[2];
	
	@Override
	protected void onResume()
	{
		super.onResume();
		tran_view_top.getLocationOnScreen(location);
		// A spacer that sits below the screen top means content is not under the status bar, so
		// the extra gap is removed. The handler repeats this check after data loads.
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public void getOtherUser(final String UserID, final String UserType)
	{
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this,"");
		String url = Constant.BASE_URL + "Api_V2/User/ApiGetOtherUser?UserID=" + UserID + "&UserType=" + UserType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler()
		{
			public void onFailure(Throwable arg0, String arg1)
			{
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			};

			public void onSuccess(int arg0, String arg1)
			{
				super.onSuccess(arg0, arg1);
				Log.i("UserDetail", "获取别人："+arg1);
				CommonUtils.cancelProgressDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showTost(jsonObject.getString("Message"));
					}else
					{
						JSONObject jo = jsonObject.getJSONObject("Data");
						// Stays null if the profile has no UserClass array or it fails to parse;
						// the profile is still shown.
						List<ClassVO> UserClass = null;
						if(jo != null)
						{
							Gson gson = new Gson();
							if(jo.has("UserClass"))
							{
								try
								{
									UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(),
											new TypeToken<List<ClassVO>>()
											{
									}.getType());
								}catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							userInfo = gson.fromJson(jo.toString(), UserInfo.class);
							userInfo.setUserClass(UserClass);
							// Adds the one child list matching the single group label the handler
							// adds later, so group 0 and child list 0 line up.
							childList.add(UserClass);
							// Overwrites the parsed ID and type with the Intent values, which the
							// own-profile checks and the message action then use.
							userInfo.setUser_ID(userId);
							userInfo.setUserType(userType);
							// UI work is posted to handler rather than done inside the callback.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			};
		});
	}
	
	
	// what 0 fills the screen from userInfo once the profile has been fetched.
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Appends ClassFragment.getDataTime as a timelog query value, so a changed value
				// yields a new URL and bypasses the cached image. It uses memory and file caching,
				// a 150 target width and Constant.defPicId as the fallback.
				MyApplication.AQUERY.id(user_avatar).image(userInfo.getURL() +"?timelog="+ClassFragment.getDataTime, Constant.MEMCACHE,
						Constant.FILECACHE, 150, Constant.defPicId);
				tv_title.setText(userInfo.getTrueName());
				
				String url =userInfo.getThemes_URL();
				DownloadIMGService.setLayoutBack(user_info, url);
				user_info.setVisibility(View.VISIBLE);
				// For a type "2" profile the phone is made clickable with its icon. Visibility is
				// not touched here, so a button hidden in initView stays hidden.
				if(userId.equals(MyApplication.USER_INFO.getUser_ID()) && userType.equals(MyApplication.USER_INFO.getUserType()))
				{
					phone.setVisibility(View.GONE);
					message.setVisibility(View.GONE);
				}else if(userInfo.getUserType()!=null&&"2".equalsIgnoreCase(userInfo.getUserType()))
				{
					phone.setClickable(true);
					phone.setBackgroundResource(R.drawable.icon_i_phone);
				}
				groupList.add("所教班级");
				myAdapter.notifyDataSetChanged();
				// expandGroup(0) relies on the group label having just been added.
				my_class.expandGroup(0);
				tran_view_top.getLocationOnScreen(location);
				if (location[1] > 0) {
					tran_view_top.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.phone: //电话
			// Dials getUserName as the number; ACTION_DIAL opens the dialer prefilled and does not
			// place the call.
			if (null == userInfo) break;
			Intent i = new android.content.Intent(); 
			i.setAction(android.content.Intent.ACTION_DIAL); 
			i.setData(Uri.parse("tel:" + userInfo.getUserName())); 
			startActivity(i);
			break;
		case R.id.message: //信息
			// Requires a loaded profile with a non-empty user ID and a non-empty type before
			// requesting a chat group.
			if(userType == null || null == userInfo || (null == userInfo.getUser_ID()) ||"".equals(userInfo.getUser_ID()) || "".equals(userType))
			{
				return;
			}
			newAddMsgGroup(userInfo.getUser_ID(), userType);
			break;
		case R.id.my_news: //个人动态
			// user_info is always set by initView, so this in effect waits for the profile to load
			// before opening the user's zone.
			if (null != user_info && null != userInfo)
			{
				
				Intent intent = new Intent();
				intent.setClass(this, UserZoneActivity.class);
				intent.putExtra("userInfo", userInfo);
				intent.putExtra("noticeVO", noticeVO);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
