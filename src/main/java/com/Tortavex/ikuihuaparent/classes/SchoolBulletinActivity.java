/*
 * Shows a school-wide notice screen: a ViewPager holding the one SchoolBullentinFragment built
 * from the "noticeVO" intent extra, under two tab labels whose highlight follows the page. On
 * create it asks the server whether the user may publish. The reply sets Quanxian and posts
 * message 1, and the handler then shows or hides the add button. The vote and notice-detail
 * requests use the same route: getJsonDate fills Read and unRead and posts message 1. Network
 * callbacks only set fields and post messages, and every view change happens in handleMessage.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.Read;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBulletinActivity extends FragmentActivity implements View.OnClickListener{

   
	/**
	 * Replaced as a whole by getJsonDate with the ReadList and UnReadList arrays of the first Data
	 * item.
	 */
	private List<Read> Read = new ArrayList<Read>(); 
	private List<Read> unRead = new ArrayList<Read>(); 
	private NoticeVO noticevo; 
	/**
	 * Taken from the "read" extra; when true, initView opens on the 已发送 tab instead of 全部.
	 */
	private boolean isRead = false;
	
	/**
	 * Read from the "MainID" extra and appended as-is to the vote-info and notice-read-info URLs.
	 */
	private String MainID;
	private TextView tv_title;
	private int group_size = 0;
	private ViewPager vpPages; // 页卡内容
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private boolean isVoting = false;				// 是不是可以投票了
	/**
	 * Checked by the add button and onTouchEvent, which dismiss it when it is showing; it is also
	 * handed to the fragment.
	 */
	private PopupWindow popupWindow = null; //悬浮框
	private ImageView add_notification_image; 
	private ImageView remove_all_red_btn;
	private TextView parent_tv,department_tv;
	private View parent_view,department_view;
	/**
	 * Publishing permission from the server: 1 makes the add button visible, 0 hides it, and any
	 * other value leaves it as it was.
	 */
	private int Quanxian = 0;   
	/**
	 * Green marks the selected tab label and grey-black the other; setDepart and setParent swap
	 * them.
	 */
	private ColorStateList zone_green_color,grey_black;
	private LinearLayout tab_LL;
	
	private RelativeLayout top_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because initView rebuilds the page with its notice, popup
		// and box type.
		super.onCreate(null);
		// The translucent status bar and its tint exist only from KitKat on, so older devices keep
		// the default bar; the tint paints the bar area in top_bar_color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.school_notice_layout);
		noticevo = (NoticeVO) this.getIntent().getSerializableExtra("noticeVO");
		// 得到控件绑定数据
		initView();
		
		apiGetClassOrSystemNoticeList();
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

	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		
		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		
		remove_all_red_btn.setVisibility(View.GONE);
		
		// A tap while the popup is showing only dismisses it; otherwise it opens
		// SchoolBulletinPublicActivity.
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(SchoolBulletinActivity.this, SchoolBulletinPublicActivity.class);
					startActivity(intent);
				}
			}
		});
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("全校通知");
		
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black      = resource.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("已发送");
		parent_tv.setOnClickListener(this);
		
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("全部");
		department_tv.setOnClickListener(this);
		
		department_view = findViewById(R.id.department_view);
		parent_view =     findViewById(R.id.parent_view);
		
		// The tab bar is hidden and one fragment is added, so the pager has a single page,
		// although both tab labels stay wired to onClick.
		tab_LL.setVisibility(View.GONE);
		fragments.add(new SchoolBullentinFragment(noticevo, "", popupWindow,0));
		add_notification_image.setVisibility(View.GONE);
		vpPages = ((ViewPager) this.findViewById(R.id.vp_infodetial_pages));
		RelativeLayout layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		// The adapter keeps the same list object; the cast holds because fragments is created as
		// an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager,(ArrayList<Fragment>) fragments));			
		isRead = getIntent().getBooleanExtra("read", false);
		// performClick goes through onClick, which calls setParent and sets item 1 again.
		if(isRead){
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		}else{
			vpPages.setCurrentItem(0);
		}
		 // Keeps the tab highlight in step when the user swipes: position 0 highlights 全部 and 1
		 // highlights 已发送; other positions change nothing.
		 vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) 
			{
		         if(postion==0){
		        	 // 全部
		        	 setDepart();
		         }
		         if(postion==1){
		        	 // 已发送
		        	 setParent();
		         }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		 MainID = (String) getIntent().getCharSequenceExtra("MainID");
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}
	
	/** 全部读取*/
	public void apiMarkAsRead(String MainType){
		MyApplication.client.get(Constant.BASE_URL + "/Api/ClassNotice/ApiMarkAsRead?MainType="+MainType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(SchoolBulletinActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							CommonUtils.cancelProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}
	
    
	
	public void setDepart(){
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}
	
	public void setParent(){
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 returning RESULT_OK closes this screen as well.
		if(requestCode == 101&&resultCode==RESULT_OK){
			finish();
		}
	}

	
	/**
	 * 问卷调查详情
	 */
	public void apiVotingInfo(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "/Api/Vote/ApiVoteChooseInfo?VoteID="+MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("msg",content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if(!jsonObject.getBoolean("HasError")){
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
	 * 通知公告详情
	 */
	public void apiNoticeReadInfo(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "/Api/ClassNotice/ApiNoticeReadInfo?MainID="+MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("msg",content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if(!jsonObject.getBoolean("HasError")){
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
	 * Reads only element 0 of Data. A missing key or an empty Data array throws JSONException,
	 * which the calling callback catches, so message 1 is then not posted.
	 */
	private void getJsonDate(JSONObject jsonObject) throws JSONException {
		JSONObject jsonObject2 = jsonObject.getJSONArray("Data").getJSONObject(0);
		JSONArray ReadList  = jsonObject2.getJSONArray("ReadList");
		JSONArray unReadList= jsonObject2.getJSONArray("UnReadList");
		Gson gson = new Gson();
		if(ReadList!=null){
			Read = gson.fromJson(ReadList.toString(),new TypeToken<List<Read>>() {}.getType());
		}
		if(unReadList!=null){
			unRead= gson.fromJson(unReadList.toString(),new TypeToken<List<Read>>() {}.getType());
		}
		// Re-applies the add-button visibility for the current Quanxian.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		// A tap on a tab label highlights it and moves the pager; if the page really changes, the
		// page listener calls the same setter again.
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
	 * Built during field initialisation on the thread creating the activity, so handleMessage runs
	 * there and the network callbacks change views only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 re-applies Quanxian to the add button; other messages do nothing.
			case 1:
				
				if(add_notification_image!=null){
					if(Quanxian == 1){
						add_notification_image.setVisibility(View.VISIBLE);
					}else if(Quanxian==0){
						add_notification_image.setVisibility(View.GONE);
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Serves the fragment list it was given by position. FragmentPagerAdapter keeps created
	 * fragments in the manager, so getItem runs only the first time a position is shown.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> framlist) {
			super(fm);
			this.listFragments = framlist;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}



	/**
	 * 获取发布通知的权限
	 */
	public void apiGetClassOrSystemNoticeList() {
		MyApplication.getInstance().addHearder();
		// PosID and Top are fixed at 0 in this request.
		String url = Constant.BASE_URL + "APi_V2/SchoolAnnounce/Get_IKHS_SQxggList?PosID=0&Top=0";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						List<NoticeVO> noticeVOList = new ArrayList<NoticeVO>();
						// Only the Data object is read; when it is absent no message is posted and
						// the add button keeps its current visibility.
						if(jsonObject.has("Data")){
							JSONObject jo = jsonObject.getJSONObject("Data");
							// A missing or non-integer Quanxian leaves the previous value (0 at
							// start), and message 1 is still posted.
							try {
							    Quanxian = jo.getInt("Quanxian");
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(1);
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
