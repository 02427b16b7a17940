/*
 * Shows two homework lists as swipeable pages under a header with two tabs, plus a button that
 * opens the publishing screen. Page 0 is a HomeworkFragment built for class homework and page 1
 * one built for school homework, and both share this activity's pager. A tab tap changes the
 * header background and moves the pager. A swipe is routed back through performClick on the
 * matching tab, so tapping and swiping run the same code. The header view is also published
 * through a static field while this instance is alive.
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
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;

/**
 * 作业界面的viewpager
 */
public class HomeWorkViewPager extends FragmentActivity {
    /**
     * Public and static, so this field holds the header view of the most recently created instance
     * of this screen until that instance is destroyed.
     */
    public static FrameLayout tv_center;

    private RelativeLayout layout_back;

    private TextView tv_circle,tv_home_work;

    private MyViewPager mPager;		// Tab页面内容
    private ArrayList<Fragment> fragmentsList;

    private HomeworkFragment homeworkFragment;
    private HomeworkFragment homeworkFragmentAll;
    private ImageView add_notification_image;
    private TextView circle_title;
    private View tran_view_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notice_viewpager);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still points at this instance's header, so a newer
        // instance that has already replaced it keeps its own reference.
        if (tv_center == findViewById(R.id.tv_center)) {
            tv_center = null;
        }
        super.onDestroy();
    }

    private void initView() {
        tran_view_top = findViewById(R.id.tran_view_top);
        tran_view_top.setVisibility(View.GONE);
        layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_circle = (TextView)findViewById(R.id.tv_circle);
        tv_home_work = (TextView)findViewById(R.id.tv_home_work);
        // Stored in the static field so other classes can reach the header of the live instance;
        // initView must run before that field is non-null.
        tv_center = (FrameLayout) findViewById(R.id.tv_center);
        tv_center.setVisibility(View.VISIBLE);
        mPager = (MyViewPager)findViewById(R.id.contact_viewpager);
        fragmentsList = new ArrayList<Fragment>();
        // The boolean picks the endpoint inside HomeworkFragment: false uses the class homework
        // list and true the school homework list. Each fragment also receives the pager.
        homeworkFragment = new HomeworkFragment(mPager,false);
        homeworkFragmentAll = new HomeworkFragment(mPager,true);
        // List order fixes the page index that the tab listeners and onPageSelected rely on: index
        // 0 is class homework and index 1 is school homework.
        fragmentsList.add(homeworkFragment);//班级作业
        fragmentsList.add(homeworkFragmentAll);//校园作业





        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),fragmentsList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        tv_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab sets a different header background so the header shows the selected
                // side. It calls both scroll setters with true and then selects its own page
                // index.
                MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(0);

            }

        });
        tv_home_work.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
                Intent intent=new Intent();
                intent.setClass(HomeWorkViewPager.this,ZonePublishActivity.class);
                // The publishing screen receives the string "3" under FROM_TYPE as its only extra.
                intent.putExtra("FROM_TYPE","3");
                startActivity(intent);
            }
        });
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int arg0) {
            // Maps the selected page back to its tab's click handler, so swiping updates the
            // header background exactly as a tap would. Indexes other than 0 and 1 are ignored.
            if(arg0 == 0){
                tv_circle.performClick();
            }
            if(arg0 == 1){
                tv_home_work.performClick();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * 定义适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> listFragments = new ArrayList<Fragment>(); // 每个Fragment对应一个Tab

        public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment>framlist) {
            super(fm);
            // Replaces the initializer's empty list with the caller's list by reference, so the
            // pages are exactly the fragments built in initView.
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
