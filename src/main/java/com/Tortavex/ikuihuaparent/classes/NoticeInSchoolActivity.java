/*
 * Shows notices in two swipeable pages, an inbox page (box type 1) and an outbox page (box type
 * 2), for either personal notices or school announcements as chosen by the "is4personal" extra.
 * initView builds one PopupWindow and hands it to both fragments, so a tap on a list row, the add
 * button or the screen closes an open popup first. Tapping the popup's content calls the
 * mark-all-read endpoint; on success the handler broadcasts "REMOVE_ALL_RED", and the fragments
 * reload on receiving it. Tab clicks and page swipes both route to setDepart or setParent, so the
 * tab colors and underline follow the page shown.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeInSchoolActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * department_tv is the inbox tab label and parent_tv the outbox tab label; each has a matching
	 * underline view below.
	 */
	private TextView parent_tv, department_tv;
	private ViewPager vpPages;
	/**
	 * Loaded once in initView; top_bar_color marks the selected tab's text and grey_black the
	 * unselected one.
	 */
	private ColorStateList grey_black, top_bar_color, zone_green_color;
	private View department_view, parent_view;
	private ImageView add_notification_image, remove_all_red_btn;
	private RelativeLayout top_view;
	private TextView tv_title;
	private LinearLayout tab_LL;

	private List<Read> Read = new ArrayList<Read>();
	private List<Read> unRead = new ArrayList<Read>();
	private boolean is4personal, isRead = false;

	private int group_size = 0;
	private String MainID;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private boolean isVoting = false;

	/**
	 * Built in initView before the fragments are constructed, so both fragments receive this same
	 * non-null instance.
	 */
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because initView rebuilds both pages with their popup,
		// flag and box type.
		super.onCreate(null);
		// The translucent-status flag only exists from KitKat on; the tint manager then paints the
		// area behind the status bar with the top bar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.school_notice_layout);
		// Read before initView because initView uses it for the title and the fragments, and
		// apiMarkAsRead uses it to pick the endpoint.
		is4personal = getIntent().getBooleanExtra("is4personal", false);
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only this one bit is changed: on ORs it into the current flags and off ANDs the flags
		// with its complement, so all other window flags are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		add_notification_image.setVisibility(View.VISIBLE);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		remove_all_red_btn.setVisibility(View.VISIBLE);
		// 标记全部已读弹出框
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		// A tap on the popup closes it and then marks everything read; popupWindow is assigned
		// just below, before any tap can arrive.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				apiMarkAsRead();
			}
		});
		// The later setFocusable(false) replaces the true passed here; other screens and this
		// activity close the popup explicitly through isShowing checks.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);

		// 标记全部已读点击事件
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles the popup, which opens 30 pixels below the button.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
		// 添加通知点击事件
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the popup is open the first tap only closes it; otherwise the publish
				// screen opens for the same notice kind.
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(NoticeInSchoolActivity.this, NoticeInSchoolPublicActivity.class);
					intent.putExtra("is4personal", is4personal);
					startActivity(intent);
				}

			}
		});
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (is4personal) {
			tv_title.setText("个人通知");
		} else {
			tv_title.setText("校内公告");
		}

		// 选项卡所用的颜色
		Resources resource = getBaseContext().getResources();
		top_bar_color = resource.getColorStateList(R.color.top_bar_color);
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);

		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("收件箱");
		department_tv.setOnClickListener(this);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("发件箱");
		parent_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		tab_LL.setVisibility(View.VISIBLE);
		// List order fixes page indexes: type 1 (inbox) is page 0 and type 2 (outbox) is page 1,
		// which onClick and onPageSelected rely on.
		fragments.add(new NoticeInSchoolFragment(is4personal, popupWindow, 1));
		fragments.add(new NoticeInSchoolFragment(is4personal, popupWindow, 2));
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		isRead = getIntent().getBooleanExtra("read", false);
		// The "read" extra opens on the outbox page; the page listener is not attached yet, so
		// performClick is what runs setParent to style the tabs.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);
		}
		// Also fires when onClick changes the page, which repeats the same styling onClick already
		// applied.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					setDepart();
				}
				if (arg0 == 1) {
					setParent();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		MainID = (String) getIntent().getCharSequenceExtra("MainID");
	}
	
	// 当点击屏幕时，隐藏弹出框
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			return super.onTouchEvent(event);
		}

	// 标记全部已读接口
	public void apiMarkAsRead(){
		String url = "";
		if(is4personal){
			url = Constant.BASE_URL + "APi_V2/OANotice/AllReadNotice";
		}else{
			url = Constant.BASE_URL + "API/OASchool/AllReadAnnounc";
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0,String arg1) {
				super.onFailure(arg0,arg1);
				CommonUtils.cancelProgressDialog();
			};

			public void onSuccess(int arg0,String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0,arg1);
				try {

					JSONObject jsonObject = new JSONObject(arg1);
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(NoticeInSchoolActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}else{
						handler.sendEmptyMessage(0);
					}
					
				}catch(Exception e){
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	// 标记全部已读接口返回结果处理
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//发送全部已读广播
				sendBroadcast(new Intent("REMOVE_ALL_RED"));
				break;
			
			default:
				break;
			}
		};
	};

	// 设置收件箱被选中状态
	public void setDepart() {
		department_tv.setTextColor(top_bar_color);
		department_view.setBackgroundResource(R.color.top_bar_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);

	}

	// 设置发件箱被选中状态
	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(top_bar_color);
		parent_view.setBackgroundResource(R.color.top_bar_color);
		parent_view.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing is closed together with the activity that anchors it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 101 with RESULT_OK closes this screen; any other result is ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
		   finish();
		   
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// The tab is restyled first and then the page is switched, which also triggers
		// onPageSelected.
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the list it is given, not a copy; getItem returns the prebuilt fragments by index
	 * instead of creating new ones.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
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

}
