/*
 * Shows a list of approval documents on pager tabs, with one tab or two depending on a permission
 * check the server makes. onCreate reads the launching intent, starts the permission request, and
 * then binds the fixed views in initView. When that request succeeds with a Data object, initView2
 * fills the fragment list and attaches the ViewPager. Tab labels and pager stay in step both ways:
 * tapping a label moves the pager, and selecting a page recolours the labels. A popup built in
 * initView sends the mark-as-read request, and any touch the activity receives closes it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprovalViewPageActivity extends FragmentActivity implements
		OnClickListener {
	private TextView parent_tv, department_tv, tv_title;
	private View parent_view, department_view;
	private ViewPager vpPages;
	private boolean isRead=false;
	private ImageView add_notification_image, remove_all_red_btn;
	private int group_size = 0;
	/**
	 * Permission flag read from the Data object of the list response. A value of 1 gives two tabs;
	 * any other value, including the default 0, gives one.
	 */
	private int qianxian;
	private ColorStateList zone_green_color, grey_black;
	private List<Fragment> fragments = new ArrayList<Fragment>();// Fragment列表
	private LinearLayout tab_LL;
	private RelativeLayout top_view;
	private PopupWindow popupWindow;
	private String MainType;
	private NoticeVO noticevo;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so the status bar tint is set
		// up only on those devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
		setContentView(R.layout.school_notice_layout);
		Intent intent = this.getIntent();
		// Sent later as the MainType query parameter of the mark-as-read call. If the extra is
		// absent the field is null, and the URL carries the text "null".
		MainType = intent.getStringExtra("fromType");
         noticevo =(NoticeVO)intent.getSerializableExtra("noticeVO");
		// The request starts before initView, but its success path uses tab_LL and parent_tv,
		// which initView binds. The callback is delivered on the main thread, which is still busy
		// in onCreate, so those views are bound by the time it runs.
		apiGetApprovalList(); 
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets only the translucent bit, and AND with the complement clears only that bit, so
		// every other window flag is left as it was.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		add_notification_image.setVisibility(View.VISIBLE);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		remove_all_red_btn.setVisibility(View.GONE);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead(MainType);
			}
		});
		// The constructor's focusable=true is overridden right after by setFocusable(false), and
		// touches outside the popup are enabled.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
		// Shares the popup check. A tap while the popup is open only closes it; otherwise it opens
		// the publish screen with TYPE "DOCUMENT" and repairType 1.
		add_notification_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					startActivity(new Intent(ApprovalViewPageActivity.this,OAPublishActivity.class).putExtra("TYPE", "DOCUMENT").putExtra("repairType", 1));

				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("批文列表");
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		grey_black = resource
				.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("全校批文");
		parent_tv.setOnClickListener(this);

		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("我的批文");
		department_tv.setOnClickListener(this);

		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
	
	}
	/**
	 * Runs from the approval-list success callback after qianxian is read. Each call appends to
	 * fragments and installs a new adapter over that list.
	 */
	public void  initView2(){
		// Example: qianxian 1 gives the pages ApprovalListActivity(0) and ApprovalListActivity(1)
		// with the tab strip shown. qianxian 0 gives only page 0 and hides the strip, so neither
		// label can be tapped.
		if(qianxian==1){
			tab_LL.setVisibility(View.VISIBLE);
			fragments.add(new ApprovalListActivity(0));
			fragments.add(new ApprovalListActivity(1));
		}else{
			tab_LL.setVisibility(View.GONE);
			fragments.add(new ApprovalListActivity(0));
		}
	
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager,
				(ArrayList<Fragment>) fragments));
		isRead=getIntent().getBooleanExtra("read", false);
		// performClick goes through onClick's parent_tv case, which calls setParent and selects
		// page 1 again.
		if(isRead==true){
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		}
		else{
			vpPages.setCurrentItem(0);
		}
		// Page 0 pairs with department_tv and page 1 with parent_tv, matching onClick. The
		// listener is attached after the first setCurrentItem, so that first selection calls
		// neither setDepart nor setParent.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					setDepart();
					break;
				case 1:
					setParent();
					break;
				default:
					break;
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// popupWindow is null until initView runs, hence the check. An open popup is closed before
		// the normal touch handling.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sends a GET with MainType in the query. On HasError the server's Message and ErrorCode are
	 * shown as a toast; otherwise message 0 is sent to handler.
	 */
	public void apiMarkAsRead(String MainType) {
		String base_url = Constant.BASE_URL + "/Api/ClassNotice/ApiMarkAsRead"
				+ "?MainType=" + MainType;
		MyApplication.client.get(base_url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					Boolean hasError = jsonObject.getBoolean("HasError");

					if (hasError) {
						LogUtil.showToast(ApprovalViewPageActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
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

	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);

	}

	public void setParent() {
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
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101
				&& resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			if (vpPages != null) {
				vpPages.setCurrentItem(0);
			}
			break;

		case R.id.parent_tv:
			setParent();
			if (vpPages != null) {
				vpPages.setCurrentItem(1);
			}
			break;

		default:
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The constructor replaces this empty list with the argument, so the adapter reads the
		 * activity's own fragments list, and getCount is its size.
		 */
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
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
	 * 获取批文列表权限，成功后初始化页面
	 */
	public void apiGetApprovalList() {
		// The dialog is shown before the request and cancelled in onFailure and in onSuccess,
		// including when the JSON cannot be parsed.
		CommonUtils.showProgressDialog(this, "");
		String base_url2 = Constant.BASE_URL
				+ "APi_V2/OAArchives/GetSPbwjlist_SG" + "?pageNo=1&pageSize=10&Operation=0";
		MyApplication.client.get(base_url2, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					Boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(ApprovalViewPageActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Without a Data key, initView2 never runs and no pager is set up. The
						// inner try keeps a missing or non-integer qianxian from skipping
						// initView2; qianxian then stays 0, giving a single tab.
						if (jsonObject.has("Data")) {
							try {
								 qianxian = jsonObject.getJSONObject("Data").getInt("qianxian");
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							initView2();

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
