/*
 * Shows a screen of teacher appraisal comments as one or two TeacherWordsFragment pages in a
 * swipeable pager, with header tabs and a class-filter popup for each page. On creation it starts
 * two asynchronous GET requests that fill noticeList and noticeList2, then builds the pages. A
 * second audit page and the two-tab header appear only for users with the right flag and type. Tab
 * clicks move the pager, and page swipes click the matching tab, so header and page stay in step.
 * The popups are built lazily into public static fields shared across instances; onDestroy clears
 * a field only when this instance created the popup in it.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO2;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.FilterPopupClassWindow2;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherWordsViewPager extends FragmentActivity{
    int type = 1;
    private MyViewPager mPager; // 页卡内容
    private TextView guanli; // 页卡头标
    // 页卡头标
    private TextView shenping;
    /**
     * Static, so a popup built by one instance is seen by every instance; onCreate sets both to
     * null so each new screen builds its own popup over its own list.
     */
    public static FilterPopupClassWindow2 filterPopClassWindow;
    public static FilterPopupClassWindow2 filterPopClassWindow2;
    /**
     * Holds the popup this instance created, so onDestroy can tell whether the shared field still
     * points at it.
     */
    private FilterPopupClassWindow2 ownPopClassWindow;
    private FilterPopupClassWindow2 ownPopClassWindow2;
    private View topView;
    /**
     * Only ever cleared and refilled, never replaced, so the reference handed to a popup stays the
     * same list object.
     */
    private List<ClassVO2> noticeList = new ArrayList<>(); // 发布班级列表
    private List<ClassVO2> noticeList2 = new ArrayList<>();
    private ImageView choose;
    private ImageView choose2;
    private ImageView add;
    private RelativeLayout layout_back;
    private LinearLayout lb_glsh;
    private TextView lb_pygl;

    private ArrayList<Fragment> fragmentsList;
    private TeacherWordsFragment twFragmentgl;
    private TeacherWordsFragment twFragmentsp;

    private LinearLayout tv_right_view;
    private InputMethodManager inputmanger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, because the pages are rebuilt below with their
        // constructor arguments, which TeacherWordsFragment needs.
        super.onCreate(null);
        setContentView(R.layout.teacherwords_viewpager);
        filterPopClassWindow = null;
        filterPopClassWindow2 = null;
        inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both requests are asynchronous and can finish after initView returns; until their
        // responses arrive the two lists stay empty.
        apiGetClassId();
        apiGetClassId1();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Only clears the shared field if it still holds this instance's popup, so a popup made by
        // a newer instance of this screen is left in place.
        if (filterPopClassWindow == ownPopClassWindow) {
            filterPopClassWindow = null;
        }
        if (filterPopClassWindow2 == ownPopClassWindow2) {
            filterPopClassWindow2 = null;
        }
        super.onDestroy();
    }

    private void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherWordsViewPager.this.onBackPressed();
            }
        });

        tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);

        topView = findViewById(R.id.top_view);
        guanli = (TextView) findViewById(R.id.guanli);//管理
        shenping = (TextView) findViewById(R.id.shenping);//审核
        lb_glsh = (LinearLayout) findViewById(R.id.lb_glsh);//管理审核的总体
        lb_pygl = (TextView) findViewById(R.id.lb_pygl);//普通评语管理
        choose = (ImageView) findViewById(R.id.remove_all_red_btn);
        choose2 = (ImageView) findViewById(R.id.remove_all_red_btn2);
        add = (ImageView) findViewById(R.id.add_notification_image);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherWordsViewPager.this,TeacherWordsAddActivity.class);
                startActivity(intent);
            }
        });


        mPager = (MyViewPager) findViewById(R.id.contact_viewpager);

        fragmentsList = new ArrayList<>();
        twFragmentgl = new TeacherWordsFragment(1);
        fragmentsList.add(twFragmentgl);
        // Bit value 8 of the rights mask and user type "1" together unlock the audit page: rights
        // 12 (binary 1100) & 8 gives 8 and passes, rights 7 & 8 gives 0 and fails. Without it only
        // page 0 exists and the single title lb_pygl replaces the tabs.
        if ((MyApplication.USER_INFO.getUserRight() & 8) == 8 && "1".equals(MyApplication.USER_INFO.getUserType())) {
            twFragmentsp = new TeacherWordsFragment(2);
            fragmentsList.add(twFragmentsp);
            lb_glsh.setVisibility(View.VISIBLE);
            lb_pygl.setVisibility(View.GONE);
        }else{
            lb_glsh.setVisibility(View.GONE);
            lb_pygl.setVisibility(View.VISIBLE);
        }

        // Page index equals list index, so page 0 is the manage fragment and page 1, when present,
        // the audit fragment.
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // On a swipe the listener clicks the tab for the new page, and that tab handler sets the
        // pager to the index it already shows.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        guanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tab gets blue text and the other white; the add button is shown only
                // while the manage page is active.
                MyApplication.AQUERY.id(guanli).background(R.drawable.danbiankuang2);
                guanli.setTextColor(Color.parseColor("#369efe"));
                MyApplication.AQUERY.id(shenping).background(R.drawable.danbiankuang);
                shenping.setTextColor(Color.parseColor("#ffffff"));
                add.setVisibility(View.VISIBLE);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(0);
                // Only this handler writes type, setting it back to 1.
                type = 1;
                choose2.setVisibility(View.GONE);
                choose.setVisibility(View.VISIBLE);
            }
        });

        shenping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 exists only when the audit page was added, and this tab is only visible
                // in that case.
                MyApplication.AQUERY.id(shenping).background(R.drawable.danbiankuang3);
                guanli.setTextColor(Color.parseColor("#ffffff"));
                MyApplication.AQUERY.id(guanli).background(R.drawable.danbiankuang4);
                shenping.setTextColor(Color.parseColor("#369efe"));
                add.setVisibility(View.GONE);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(1);
                choose.setVisibility(View.GONE);
                choose2.setVisibility(View.VISIBLE);
            }
        });

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on first tap with mode 1 and the manage class list, then reused for later
                // taps; refreshClassChooser runs before every show.
                if (filterPopClassWindow == null) {
                    filterPopClassWindow = ownPopClassWindow = new FilterPopupClassWindow2(TeacherWordsViewPager.this, 1, noticeList);
                }
                filterPopClassWindow.refreshClassChooser();
                filterPopClassWindow.showAsDropDown(topView);
                // Hides the soft keyboard while the popup is open; peekDecorView can return null
                // when the window has no decor view yet, so the call is guarded.
                View view = TeacherWordsViewPager.this.getWindow().peekDecorView();
                if (view != null) {
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        choose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern as the manage popup, but with mode 2 and the audit class list.
                if (filterPopClassWindow2 == null) {
                    filterPopClassWindow2 = ownPopClassWindow2 = new FilterPopupClassWindow2(TeacherWordsViewPager.this, 2, noticeList2);
                }
                filterPopClassWindow2.refreshClassChooser();
                filterPopClassWindow2.showAsDropDown(topView);
                View view = TeacherWordsViewPager.this.getWindow().peekDecorView();
                if (view != null) {
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });


    }






    public void apiGetClassId(){//给老师的班级


        // The reply is read as JSON with a boolean HasError, a Message string and a Data object
        // holding a dataList array of ClassVO2 items.
        String url = Constant.BASE_URL+"api/WHAppraise/WH_GetAppraiseClass";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // When HasError is true the server message is shown as a toast and the list is
                    // left unchanged.
                    if(jsonObject.getBoolean("HasError")){
                        LogUtil.showTost(jsonObject.getString("Message"));
                    }else{
                        Gson gson = new Gson();
                        List<ClassVO2> temp_noticeList = new ArrayList<>();
                        // If Data is absent the temporary list stays empty, so the class list ends
                        // up cleared rather than keeping old entries.
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
                            temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO2>>() {
                            }.getType());
                        }

                        noticeList.clear();
                        noticeList.addAll(temp_noticeList);
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Same flow as apiGetClassId, but reads the audit class endpoint and fills noticeList2 for the
     * audit popup.
     */
    public void apiGetClassId1(){

        String url = Constant.BASE_URL+"api/WHAppraise/WH_GetAppraiseAuditClass";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getBoolean("HasError")){
                        LogUtil.showTost(jsonObject.getString("Message"));
                    }else{
                        Gson gson = new Gson();
                        List<ClassVO2> temp_noticeList = new ArrayList<>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
                            temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO2>>() {
                            }.getType());
                        }

                        // Cleared and refilled in place so the popup built with this list sees the
                        // same object.
                        noticeList2.clear();
                        noticeList2.addAll(temp_noticeList);
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }

            }
        });

    }



    /**
     * Serves fragments straight from the list built in initView; with one fragment the pager has a
     * single page.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> listFragments =new ArrayList<>();
        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
            super(fm);
           // Keeps the caller's list reference, so the field's initial empty list is discarded.
           this.listFragments=framlist;
        }

        @Override
        public Fragment getItem(int position) {
            // Position must be below the list size, which getCount reports.
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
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
        public void onPageSelected(int arg0) {
            // Clicking the tab rather than styling directly keeps swipe and tap paths on the same
            // code, so colours, add button and popup icons change in one place.
            if(arg0==0){
                guanli.performClick();
            }
            if(arg0==1){
                shenping.performClick();
            }

        }
    }



}
