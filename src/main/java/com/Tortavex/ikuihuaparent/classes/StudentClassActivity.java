/*
 * Shows two notice lists in a ViewPager under a pair of tab labels, and keeps the tabs' text color
 * and underline in step with the visible page. Tapping a tab restyles both tabs and switches the
 * page. Swiping fires onPageSelected, which applies the same styling, so either route ends in one
 * consistent look. The inflated view is cached, so setup runs once per fragment instance. A top
 * spacer is sized to the system status bar height.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生班级一级菜单
 *
 */
@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
public class StudentClassActivity extends BaseFragment implements
        View.OnClickListener {

    // Kept across onCreateView calls, so later calls return the same view and initView does not
    // add the pages twice.
    private View rootView;
    private ViewPager vpPages;// 切换fragment的viewpager
    private List<Fragment> fragments = new ArrayList<Fragment>();
    // Text color for the selected tab; grey_black is used for the unselected one.
    private ColorStateList top_bar_color;
    private ColorStateList grey_black;
    TextView department_tv;
    TextView parent_tv;

    private View department_view;// 部门的阴影条
    private View parent_view;// 老师的阴影条
    // Spacer whose height is set to the status bar height, so the header content starts below the
    // status bar.
    private View tran_view_top;// 顶部用来改变颜色的view
    private PopupWindow popupWindow = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.classstudent_fragment,
                    container, false);
            initView();
        }
        return rootView;
    }

    /**
     * 获得状态栏的高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        // getIdentifier returns 0 when the system dimen is absent, so the method then returns 0
        // and the spacer collapses.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initView() {
        department_tv = (TextView) rootView.findViewById(R.id.department_tv); // 部门
        parent_tv = (TextView) rootView.findViewById(R.id.parent_tv); // 老师
        parent_view = rootView.findViewById(R.id.parent_view);
        department_view = rootView.findViewById(R.id.department_view);
        tran_view_top = rootView.findViewById(R.id.tran_view_top_message); // 透明用于隐藏后面的头部
        vpPages = (ViewPager) rootView.findViewById(R.id.vp_infodetial_pages);

        // Page order here fixes the indexes used everywhere else: 0 is the teacher notice list and
        // 1 is the school notice list.
        fragments.add(new ClassNotificationToPersonActivity(3,"5"));// 教师通知
        fragments.add(new SchoolBullentinFragment(null, "", popupWindow, 1));// 校通知


        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        // The cast holds because fragments is created as an ArrayList; the adapter keeps that same
        // list.
        vpPages.setAdapter(new MyPagerAdapter(fragmentManager,
                (ArrayList<Fragment>) fragments));
        vpPages.setCurrentItem(0);
        // 设置滑动切换页面的监
        vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int arg0) {

                // Swipes restyle the tabs the same way taps do; any index other than 0 or 1 leaves
                // them unchanged.
                if (arg0 == 0) {
                    setStudentClass();
                }
                if (arg0 == 1) {
                    setSchoolClass();
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        // Color state lists are read once here and reused by both styling methods.
        Resources resource = getActivity().getBaseContext()
                .getResources();
        top_bar_color = resource.getColorStateList(R.color.top_bar_color);
        grey_black = resource.getColorStateList(R.color.grey_black);

        // 设置状态栏高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        tran_view_top.setLayoutParams(layoutParams);

        department_tv.setOnClickListener(this);
        parent_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 部门
            case R.id.department_tv:
                setStudentClass();
                // Styling before switching means the tabs change even when that page is already
                // showing; if the page does change, onPageSelected applies the same style again.
                vpPages.setCurrentItem(0);
                break;

            // 老师
            case R.id.parent_tv:
                setSchoolClass();
                vpPages.setCurrentItem(1);
                break;
            default:
                break;
        }

    }

    /**
     * 设置班级状态
     */
    private void setStudentClass() {
        // Each styling method sets both tabs, so one always shows selected and the other
        // unselected.
        department_tv.setTextColor(top_bar_color);
        department_view.setBackgroundResource(R.color.top_bar_color);
        department_view.setVisibility(View.VISIBLE);
        parent_tv.setTextColor(grey_black);
        parent_view.setVisibility(View.GONE);
    }

    /**
     * 学校的设置
     */
    private void setSchoolClass() {
        department_tv.setTextColor(grey_black);
        department_view.setVisibility(View.GONE);
        parent_tv.setTextColor(top_bar_color);
        parent_view.setBackgroundResource(R.color.top_bar_color);
        parent_view.setVisibility(View.VISIBLE);
    }

    /**
     * MyPagerAdapter ViewPager初始化
     *
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

        /**
         * The caller's list is stored by reference, so page count and content follow that list.
         */
        public MyPagerAdapter(FragmentManager fm,
                              ArrayList<Fragment> framlist) {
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

}
