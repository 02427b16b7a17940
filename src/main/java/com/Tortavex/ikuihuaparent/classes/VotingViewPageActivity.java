/*
 * Hosts the vote lists in a pager with a title or a two-tab header, and an add button that opens
 * the publish screen. Page 0 is always the type-1 list. A type-2 page and the tab header are added
 * only for user type "1" with bit 1 set in the user's rights; otherwise the plain title is shown.
 * Tab clicks set the header drawable and the pager page, and page swipes call performClick on the
 * matching tab, so both paths run the same code. A popup offers a mark-all-read request, and its
 * success is announced by the "CLASS_HOMEWORK_REFRESH_NOTICE" broadcast.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class VotingViewPageActivity extends FragmentActivity {

    private TextView tv_circle, tv_home_work;
    private FrameLayout tv_center;
    private ImageView add_homework_image;
    private MyViewPager mPager;
    private RelativeLayout layout_back;
    private MyTextView zone_title;
    /**
     * Holds the page fragments in order. The pager adapter returns these same instances and reads
     * its page count from this list.
     */
    private ArrayList<Fragment> fragmentsList;
    private ImageView remove_all_red_btn;
    /**
     * Built in onCreate, after the add button's listener is attached. That listener, the
     * back-touch handler and onDestroy all check whether it is showing.
     */
    public PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, because the pages are rebuilt below with their
        // constructor arguments, which VotingListActivity needs.
        super.onCreate(null);
        // From KitKat on, makes the status bar translucent and tints it with top_bar_color, so the
        // top of the screen matches the app bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
        }
        setContentView(R.layout.view_pager_layout);
        zone_title = (MyTextView) findViewById(R.id.zone_title);
        zone_title.setText("投票调查");
        tv_circle = (TextView) findViewById(R.id.tv_circle);
        tv_home_work = (TextView) findViewById(R.id.tv_home_work);
        tv_center = (FrameLayout) findViewById(R.id.tv_center);

        mPager = (MyViewPager) findViewById(R.id.contact_viewpager);
        fragmentsList = new ArrayList<Fragment>();

        fragmentsList.add(new VotingListActivity(1));
        // Bitwise test of the lowest rights bit. For example, rights 5 (binary 101) with type "1"
        // get the school page, while rights 4 (binary 100) do not.
        if ((MyApplication.USER_INFO.getUserRight() & 1) == 1 && "1".equals(MyApplication.USER_INFO.getUserType())) {
            fragmentsList.add(new VotingListActivity(2));
            tv_center.setVisibility(View.VISIBLE);
            zone_title.setVisibility(View.GONE);
        } else {
            tv_center.setVisibility(View.GONE);
            zone_title.setVisibility(View.VISIBLE);
        }
        tv_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the header background is what shows the selected tab. The pager is also
                // made scrollable before switching to page 0.
                MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(0);
            }
        });

        //点击作业变色，布局实现是上下两个View，一个绿色一个白色，所以点击，切换即可
        tv_home_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                // Page 1 exists only in the two-page case. In that case tv_center, which contains
                // this tab, is the visible header, so the tab is reachable only then.
                mPager.setCurrentItem(1);
            }
        });
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        mPager.setAdapter(new MyPagerAdapter(fragmentManager, fragmentsList));
        // Starts on the class list, and page 0 only ever holds the type-1 list.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        add_homework_image = (ImageView) findViewById(R.id.add_homework_image);
        //根据用户身份判断是否显示这个功能
        if (MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType())) {
            add_homework_image.setVisibility(View.VISIBLE);
        } else {
            add_homework_image.setVisibility(View.GONE);
        }
        remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
        if (MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType())) {
            remove_all_red_btn.setVisibility(View.GONE);
        } else {
            remove_all_red_btn.setVisibility(View.GONE);
        }
        add_homework_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the popup is open, a tap here only closes it. Otherwise it opens the
                // publish screen with FROM_TYPE "11".
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    Intent intent1 = new Intent();
                    intent1.setClass(VotingViewPageActivity.this, ZonePublishActivity.class);
                    intent1.putExtra("FROM_TYPE", "11");
                    startActivity(intent1);
                }
            }
        });
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //初始化移除所有红点的popupwindow
        View contentView=LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
        // Tapping the popup's content closes it and requests that everything be marked as read.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                apiMarkAsRead();
            }
        });
        popupWindow = new PopupWindow(contentView,
                ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Setting focusable to false after the constructor's true keeps input focus on the
        // activity, and onTouchEvent closes the popup on the next touch the activity receives.
        popupWindow.setFocusable(false);

        // Toggles the popup, dropping it 30 pixels below the button.
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else
                    popupWindow.showAsDropDown(v,0,30);
            }
        });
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

    /**
     * Serves the prebuilt fragments from fragmentsList by position, so the page count follows the
     * one or two pages added in onCreate.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
            super(fm);
            listFragments = framlist;
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public Fragment getItem(int position) {

            return listFragments.get(position);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reuses the tab click handlers, so a swipe updates the header drawable exactly as a
            // tab tap does.
            if (position == 0) {
                tv_circle.performClick();
            }
            if (position == 1) {
                tv_home_work.performClick();
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing popup so that it is not left attached to a window that is being
        // destroyed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that closes the popup is consumed and does nothing else.
        if (popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
    public void apiMarkAsRead() {

        // Asks the server to mark all items as read. The reply uses the same HasError, Message and
        // ErrorCode envelope, and an error is shown as a toast.
        MyApplication.client.get(Constant.BASE_URL + "/Api/AppCloudWork/ApiWorkAsRead",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        CommonUtils.cancelProgressDialog();
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(VotingViewPageActivity.this,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                //发送一个清楚所有未读数量的广播
                                Intent intent2 = new Intent("CLASS_HOMEWORK_REFRESH_NOTICE");
                                // Receivers of the broadcast read AllRead = 1 as the signal to
                                // clear every unread count, not one item's.
                                intent2.putExtra("AllRead",1);
                                sendBroadcast(intent2);
                            }
                        } catch (Exception e) {
                            CommonUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

}
