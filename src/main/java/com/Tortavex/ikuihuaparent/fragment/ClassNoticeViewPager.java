/*
 * Hosts two notice list fragments in a swipeable pager: page 0 calls the group notice endpoint and
 * page 1 the school-wide one, both for the NoticeVO passed in the intent. The two header tabs and
 * page swipes are kept in step. A tab click swaps the header background and selects its page, and
 * a swipe performs the matching tab click. The plus button always opens the publish screen with
 * FROM_TYPE 5.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;

public class ClassNoticeViewPager extends FragmentActivity {
	
	private MyViewPager mPager;//页卡内容  
	private ArrayList<Fragment> fragmentsList;
	private ClassNoticeFragment classNoticeFragment;
	private ClassNoticeFragment classNoticeFragmentAll;
	private RelativeLayout layout_back;
	private TextView tv_circle;
	private TextView tv_home_work;
	/**
	 * Static, so code outside this activity can reach the header; onDestroy clears it only if it
	 * still points at this activity's view.
	 */
	public static FrameLayout tv_center;
	private ImageView add_notification_image;
	private TextView circle_title;

	private NoticeVO noticevo;
	private View tran_view_top;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notice_viewpager);
        noticevo  = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
        initView();
    }

    @Override
    protected void onDestroy() {
        // The identity check releases the static reference to this activity's view without
        // clearing a header set by a newer instance.
        if (tv_center != null && tv_center == findViewById(R.id.tv_center)) {
            tv_center = null;
        }
        super.onDestroy();
    }
   
   /** 
    * 初始化控件 
    */  
	private void initView() {
		
		tran_view_top = findViewById(R.id.tran_view_top);
		tran_view_top.setVisibility(View.GONE);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassNoticeViewPager.this.onBackPressed();
			}
		});
		
		tv_circle = (TextView) findViewById(R.id.tv_circle);
		tv_home_work = (TextView) findViewById(R.id.tv_home_work);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		
		mPager = (MyViewPager)findViewById(R.id.contact_viewpager); 
		
		fragmentsList = new ArrayList<Fragment>();
		// Both fragments read fromType and noticeVO from this activity's intent; only the isSchool
		// flag differs.
		classNoticeFragment = new ClassNoticeFragment(mPager,false);
		classNoticeFragmentAll = new ClassNoticeFragment(mPager,true);
		
		fragmentsList.add(classNoticeFragment);
		fragmentsList.add(classNoticeFragmentAll);
		
		// The adapter keeps fragmentsList itself, so the page order is the order of the add calls
		// above.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentsList)); 
		mPager.setCurrentItem(0);   
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		tv_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab sets the header background for its page, re-enables scrolling and moves
				// the pager.
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0); 
			}
		});
		
		tv_home_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true); 
				mPager.setCurrentItem(1);
			}
		});
		
		add_notification_image = (ImageView)findViewById(R.id.add_notification_image);
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticevo);
				intent.setClass(ClassNoticeViewPager.this, ZonePublishActivity.class);
				// Unlike the fragment's own plus button, this one always sends type 5, whatever
				// the list type.
				intent.putExtra("FROM_TYPE","5");
				startActivity(intent);
			}
		});
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
      
        public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> framlist) {  
            super(fm);
            listFragments = framlist;
        }  
        
        @Override  
        public Fragment getItem(int arg0) {  
            // Returns the prebuilt fragment for the index rather than creating a new one.
            return listFragments.get(arg0);  
        }

		@Override
		public int getCount() {
			return listFragments.size();
		} 
	 }
	 
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageSelected(int arg0) {
			if (arg0 ==0) {
				// Routing swipes through the tab's click gives background and scroll state a
				// single code path for both tabs and swipes.
				tv_circle.performClick();
			}
			if (arg0 == 1) {
				tv_home_work.performClick();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
    
}
