/*
 * Hosts the group chat screen: it fetches every chat group the user is in, sorts the groups by
 * GroupType into three lists and shows each list as a GroupChatFragment page in a ViewPager under
 * a three-tab header. onCreate builds the views and calls apiGetDataList, whose reply fills
 * all_groupList and posts message 0 to the handler, which then runs setData to split the lists and
 * create the pages. Users of type "2" or "4" get a single class page with the tabs and add button
 * hidden. Tab taps and page swipes both go through setDepart, setParent and setVideo to highlight
 * the matching tab.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.GroupChatVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatMemberActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager vpPages;
	/**
	 * Set from the "read" extra; when true the screen opens on page 1.
	 */
	private boolean isRead = false;
	private int group_size = 0;
	private TextView parent_tv, video_tv,department_tv;
	private View parent_view, video_view,department_view;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout thetype;
	private RelativeLayout top_view;
	private ImageView add_group_chat;
	private TextView tv_title;
	
	/**
	 * Tab text colours: top_bar_color for the selected tab, grey_black for the others.
	 */
	private ColorStateList top_bar_color;
	private ColorStateList grey_black;

	/**
	 * Holds the full server reply; setData splits it into the three lists below, which go to the
	 * pages by reference.
	 */
	private  List<GroupChatVo> all_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> user_defined_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> class_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> depart_groupList = new ArrayList<GroupChatVo>();
	/**
	 * Read from the "showAddGroup" extra, default true; it controls the add button and goes to
	 * each page, where false makes opening a chat close this screen.
	 */
	private boolean showAddGroup = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the group lists rebuild every page with its
		// list and type.
		super.onCreate(null);
		// On KitKat and later the status bar is made translucent and tinted with the top bar
		// colour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.group_chat_layout);
		// Must be read before initView, which sets the add button's visibility from it.
		showAddGroup = getIntent().getBooleanExtra("showAddGroup", true);
		initView();
		apiGetDataList();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and keeps the window's other flags.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView(){
		add_group_chat = (ImageView) findViewById(R.id.add_group_chat);
		if(showAddGroup){
			add_group_chat.setVisibility(View.VISIBLE);
		}else{
			add_group_chat.setVisibility(View.GONE);
		}
		add_group_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatMemberActivity.this,
						ChooseChatTeacherActivity.class);
				startActivity(intent);
				
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		Resources resource = getBaseContext().getResources();
		top_bar_color = resource.getColorStateList(R.color.top_bar_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		video_view = findViewById(R.id.video_view);
		thetype = (LinearLayout) findViewById(R.id.thetype);
		
		department_tv=(TextView) findViewById(R.id.department_tv);
		department_view=findViewById(R.id.department_view);
		
		parent_view = findViewById(R.id.parent_view);
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		// For user types "2" and "4" this overrides the visibility set above, so the add button is
		// hidden even when showAddGroup is true.
		if(MyApplication.USER_INFO.getUserType().equals("2") || MyApplication.USER_INFO.getUserType().equals("4"))
		{	
			tv_title.setText("班级群聊");
			thetype.setVisibility(View.GONE);
			add_group_chat.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Runs from the handler after each successful load. Tab click listeners are attached here, so
	 * the tabs respond only once data has arrived.
	 */
	private void setData(){
		video_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		department_tv.setOnClickListener(this);
		for(GroupChatVo groupChatVo : all_groupList){
			// GroupType 0, 1 and 2 go to the custom, class and department lists, each with its
			// icon; entries of any other type are left out of every page.
			if(groupChatVo.getGroupType() == 0){
				groupChatVo.setImageURL(R.drawable.icon_manger_chat);
				user_defined_groupList.add(groupChatVo);
			}
			if(groupChatVo.getGroupType() == 1){
				groupChatVo.setImageURL(R.drawable.icon_manger_class);
				class_groupList.add(groupChatVo);
			}
			if(groupChatVo.getGroupType() == 2){
				groupChatVo.setImageURL(R.drawable.icon_manger_section);
				depart_groupList.add(groupChatVo);
			}
		}
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    
	    if(MyApplication.USER_INFO.getUserType().equals("2") || MyApplication.USER_INFO.getUserType().equals("4"))
	    {	
	    	 // Single page of type 3, showing class groups only.
	    	 fragments.add(new GroupChatFragment(class_groupList,showAddGroup,3));
	 		 vpPages.setAdapter(new MyPagerAdapter(fragmentManager,(ArrayList<Fragment>) fragments));
	    }
	    else
	    {
	    	 // Page 0 gets the GroupType 0 list, page 1 the GroupType 2 list and page 2 the
	    	 // GroupType 1 list; onClick and onPageSelected pair department_tv with page 0,
	    	 // parent_tv with page 1 and video_tv with page 2.
	    	 fragments.add(new GroupChatFragment(user_defined_groupList,showAddGroup,1));
	 		 fragments.add(new GroupChatFragment(depart_groupList,showAddGroup,2));
	 		 fragments.add(new GroupChatFragment(class_groupList,showAddGroup,3));
	 		 vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
	 		 // A limit of 2 keeps all three pages created at once, so every page's broadcast
	 		 // receiver stays registered.
	 		 vpPages.setOffscreenPageLimit(2);
	 		 isRead = getIntent().getBooleanExtra("read", false);
	 		 if (isRead) {
	 			 vpPages.setCurrentItem(1);
	 			 // performClick runs onClick for parent_tv, which highlights that tab and selects
	 			 // page 1 again.
	 			 parent_tv.performClick();
	 		 } else {
	 			 vpPages.setCurrentItem(0);
	 		 }
	 		// Keeps the tab highlight in step when the user swipes between pages.
	 		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	 			@Override
	 			@SuppressLint("ResourceAsColor")
	 			public void onPageSelected(int arg0) {
	 				if (arg0 == 0) {
	 					setDepart();
	 				}
	 				if (arg0 == 1) {
	 					setParent();
	 				}
	 				if (arg0 == 2) {
	 					setVideo();
	 				}
	 			}

	 			@Override
	 			public void onPageScrolled(int arg0, float arg1, int arg2) {
	 			}

	 			@Override
	 			public void onPageScrollStateChanged(int arg0) {
	
	 			}
	 		 });
	    }
		
		
	}
	
	/**
	 * Each of the three tab methods colours one tab and shows its underline, and greys the other
	 * two tabs and hides their underlines.
	 */
	public void setDepart(){
		department_tv.setTextColor(top_bar_color);
		department_view.setBackgroundResource(R.color.top_bar_color);
		department_view.setVisibility(View.VISIBLE);
		
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		
		parent_tv.setTextColor(top_bar_color);
		parent_view.setBackgroundResource(R.color.top_bar_color);
		parent_view.setVisibility(View.VISIBLE);
		
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setVideo() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		
		
		
		video_tv.setTextColor(top_bar_color);
		video_view.setVisibility(View.VISIBLE);
		video_view.setBackgroundResource(R.color.top_bar_color);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Serves the prebuilt fragments in list order; the page count is the list size.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm,	ArrayList<Fragment> framlist) {
			super(fm);
			this.listFragments = framlist;
		}
		@Override
		public Fragment getItem(int arg0) {
			return listFragments.get(arg0);
		}
		@Override
		public int getCount() {
			return listFragments.size();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 101 and RESULT_OK closes this screen as well.
		if(requestCode == 101 && resultCode == RESULT_OK){
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		case R.id.video_tv:
			setVideo();
			vpPages.setCurrentItem(2);
			break;
		default:
			break;
	   }
	}
	/**
	 * Created on the thread that builds the activity, so setData runs there after the network
	 * reply posts message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Adds the shared request headers, shows a progress dialog and fetches the chat list. Failure
	 * and success both hide the dialog, a HasError reply shows Message and ErrorCode in a toast,
	 * and a reply with Data replaces all_groupList and posts message 0.
	 */
	public void apiGetDataList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(GroupChatMemberActivity.this, "");
		String url = Constant.BASE_URL + "Api/ClassNotice/ApiGetChatList";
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
						LogUtil.showToast(GroupChatMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else{
						Gson gson = new Gson();
						List<GroupChatVo> temp_noticeList = new ArrayList<GroupChatVo>();
						if(jsonObject.has("Data")){
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {	
									// Cleared before the refill so a repeated load does not
									// duplicate entries in all_groupList.
									all_groupList.clear();
									temp_noticeList = gson.fromJson(ja.toString(),
											new TypeToken<List<GroupChatVo>>() {
									}.getType());
									all_groupList.addAll(temp_noticeList);
									handler.sendEmptyMessage(0);
								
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
