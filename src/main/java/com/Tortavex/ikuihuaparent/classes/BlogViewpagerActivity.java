/*
 * Builds a blog screen with two tabs over a ViewPager that holds two BlogFragment pages. Tapping a
 * tab and swiping a page both go through setDepart or setParent, so the underline and text colours
 * follow the visible page. The title bar's plus icon opens BlogPublicActivity unless a popup is
 * showing, in which case the tap only closes it. On KitKat and later the status bar is made
 * translucent and tinted with the top bar colour.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.Tortavex.ikuihuaschool.fragment.BlogFragment;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class BlogViewpagerActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager vpPages;
	private TextView all_blog_tv;
	private TextView my_blog_tv;
	private View all_blog_view;
	private View my_blog_view;

	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	private ColorStateList top_bar_color;
	// 博文fragment列表
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView remove_all_red_btn;
	private ImageView add_notification_image;
	private TextView tv_title;
	private LinearLayout tab_LL;
	
	/**
	 * Serves the prebuilt fragments by index, so page order is exactly the order of the list
	 * passed in.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because both pages are rebuilt below with their type.
		super.onCreate(null);
		// A translucent status bar exists only from KitKat on, so the tint is applied only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
		setContentView(R.layout.blog_viewpager_layout);
		getIntent();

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

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		tab_LL = (LinearLayout)findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		// The button is hidden, yet its listener is still wired to toggle the popup.
		remove_all_red_btn.setVisibility(View.GONE);
		View view = LayoutInflater.from(this).inflate(R.layout.remove_red_pop,
				null);
		// A tap on the popup's own content also closes it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// The popup opens just below the button, 30 pixels lower.
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});

		// 标题栏的加号发帖
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					Intent intent = new Intent(BlogViewpagerActivity.this,
							BlogPublicActivity.class);
					BlogViewpagerActivity.this.startActivity(intent);
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("博文");
		Resources resource = getBaseContext().getResources();
		// These colour lists are read once here and reused by setDepart and setParent to mark the
		// chosen tab.
		top_bar_color = resource.getColorStateList(R.color.top_bar_color);
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);

		
		all_blog_tv = (TextView) findViewById(R.id.all_blog_tv);
		all_blog_tv.setOnClickListener(this);
		my_blog_tv = (TextView) findViewById(R.id.my_blog_tv);
		my_blog_tv.setOnClickListener(this);

		all_blog_view = findViewById(R.id.all_blog_view);
		my_blog_view = findViewById(R.id.my_blog_view);

		tab_LL.setVisibility(View.VISIBLE);
		
		// Page 0, reached through all_blog_tv, holds BlogFragment(1), and page 1, reached through
		// my_blog_tv, holds BlogFragment(0). The add order must match the tab indices in onClick.
		fragments.add(new BlogFragment(1));
		fragments.add(new BlogFragment(0));

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		
		// 返回键
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BlogViewpagerActivity.this.onBackPressed();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The cast holds because fragments is created as an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager,
				(ArrayList<Fragment>) fragments));
		vpPages.setCurrentItem(0);

		// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				// 当前选择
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

	}

	private PopupWindow popupWindow = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		return super.onTouchEvent(event);
	}

 
    /**
     * Marks the first tab as selected with coloured text and a visible underline, and greys out
     * the second.
     */
    public void setDepart() {

    	all_blog_tv.setTextColor(top_bar_color);
		all_blog_view.setBackgroundResource(R.color.top_bar_color);
		all_blog_view.setVisibility(View.VISIBLE);
		my_blog_tv.setTextColor(grey_black);
		my_blog_view.setVisibility(View.GONE);
		
    }
	
    /**
     * Mirror of setDepart that marks the second tab as selected.
     */
    public void setParent() {

    	all_blog_tv.setTextColor(grey_black);
		all_blog_view.setVisibility(View.GONE);
		my_blog_tv.setTextColor(top_bar_color);
		my_blog_view.setBackgroundResource(R.color.top_bar_color);
		my_blog_view.setVisibility(View.VISIBLE);
		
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
		// A result with request code 101 and RESULT_OK closes this screen as well.
		if (requestCode == 101 && resultCode == RESULT_OK) {

			finish();
		}   
	}

	@Override
	public void onClick(View v) {

		// Each tab sets its highlight and then moves the pager, and onPageSelected then applies
		// the same highlight again.
		switch (v.getId()) {
		case R.id.all_blog_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.my_blog_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		
		}
	}

	
}
