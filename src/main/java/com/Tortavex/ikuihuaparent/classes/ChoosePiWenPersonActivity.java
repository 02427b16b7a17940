/*
 * Lets the user pick people from three paged lists (grouped by department, by course, and a
 * self-defined group) and returns the checked ones to the caller. onCreate reads the isRadio and
 * selectType extras, and initView then builds three pages from one layout, each bound to its own
 * ChoosePiWenDepartmentAdapter, and starts apiGetPiWenNoticeUserInfo. That request refills
 * departVOs, courseVOs and noDepartVOs from a single JSON response and posts message 1 to handler,
 * which gives the lists to the adapters. Tapping the done button gathers every checked user from
 * all three lists, drops duplicates and finishes with them in the result Intent under
 * "selectPersons".
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChoosePiWenDepartmentAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.PiWenDepartVo;
import com.Tortavex.ikuihuaparent.entry.PiWenUserVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ChoosePiWenPersonActivity extends UMBaseActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private EXListView parentListview;
    private EXListView departListview;
    private EXListView courseListview;

    private ChoosePiWenDepartmentAdapter expandContactAdapter;
    private ChoosePiWenDepartmentAdapter choosePiWenDepartmentAdapter;
    private ChoosePiWenDepartmentAdapter chooseCourseAdapter;
    private TextView tv_right;//完成按钮
    private ColorStateList blue;
    private ColorStateList zone_green_color;
    private ColorStateList grey_black;
    private TextView tv_title;

    private TextView department_tv;
    private TextView parent_tv;
    MyPagerAdapter myPagerAdapter;
    private MyViewPager vp_infodetial_pages;
    private List<View> listViews = new ArrayList<View>();
    private View depart;
    private View parent;
    private View course;
    /**
     * Group counts taken from the last BySelf, ByDept and ByCourse arrays. The handler reads them
     * to open group 0 when a list holds exactly one group.
     */
    private int group_size = 0;
    private int depart_group_size = 0;
    private int course_group_size = 0;
    /**
     * Each successful response clears these three lists and refills them in place. departVOs backs
     * page 0, courseVOs page 1, and noDepartVOs (the BySelf groups) page 2.
     */
    private List<PiWenDepartVo> departVOs = new ArrayList<PiWenDepartVo>();
    private List<PiWenDepartVo> courseVOs = new ArrayList<PiWenDepartVo>();
    private List<PiWenDepartVo> noDepartVOs = new ArrayList<PiWenDepartVo>();
    //导航条
    private View department_view;
    private View parent_view;
    private View course_view;
    private int currentPosition = 0;
    private TextView course_tv;
    private LinearLayout depart_Tab;
    private String selectType; //选择的类型:主办人；承办人……

    /**
     * Taken from the isRadio extra and false when absent. When true, the done button is hidden and
     * all three adapters are built with this flag.
     */
    private boolean isRadio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_piwen_person);
        isRadio = getIntent().getBooleanExtra("isRadio", false);
        selectType = getIntent().getStringExtra("selectType");
        // initView must run after selectType is read, because the title is chosen from it.
        initView();
    }

    @SuppressLint({"NewApi", "InflateParams"})
    private void initView() {
        tv_title = (TextView) getView(R.id.tv_title);
        // The title depends on selectType: host, undertaker or readPerson. Any other value keeps
        // the title the layout already has.
        if (selectType.equals("host")) {
            tv_title.setText("选择主办人");
        } else if (selectType.equals("undertaker")) {
            tv_title.setText("选择承办人");
        } else if (selectType.equals("readPerson")) {
            tv_title.setText("选择阅读人");
        }

        depart_Tab = (LinearLayout) getView(R.id.depart_Tab);
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_right = (TextView) getView(R.id.tv_right);
        tv_right.setOnClickListener(this);
        // In radio mode the done button is gone, so the tv_right branch of onClick cannot be
        // reached by a tap.
        if (isRadio) {
            tv_right.setVisibility(View.GONE);
        }

        parent_tv = (TextView) findViewById(R.id.parent_tv);
        parent_tv.setOnClickListener(this);
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_tv.setOnClickListener(this);
        department_view = findViewById(R.id.department_view);
        parent_view = findViewById(R.id.parent_view);
        course_tv = (TextView) getView(R.id.course_tv);
        course_tv.setOnClickListener(this);
        course_view = getView(R.id.course_view);

        // blue marks the active tab's text and underline, and grey_black marks the inactive tabs.
        Resources resource = getBaseContext().getResources();
        zone_green_color = resource
                .getColorStateList(R.color.zone_green_color);
        blue = resource
                .getColorStateList(R.color.blue);
        grey_black = resource
                .getColorStateList(R.color.grey_black);

        // 根据页面ID 初始化个页面
        vp_infodetial_pages = (MyViewPager) getView(R.id.vp_infodetial_pages);
        LayoutInflater mInflater = getLayoutInflater();
        // All three pages inflate the same layout. Each page's person_listview is therefore looked
        // up through that page's own root view, never through the activity.
        depart = mInflater.inflate(R.layout.depart_layout, null);
        course = mInflater.inflate(R.layout.depart_layout, null);
        parent = mInflater.inflate(R.layout.depart_layout, null);

        //部门
        departListview = (EXListView) depart.findViewById(R.id.person_listview);
        // Pull-to-refresh on any page reloads all three lists, because one request fills every
        // list. Load-more is switched off.
        departListview.setPullLoadEnable(false);
        departListview.setPullRefreshEnable(true);
        departListview.setXListViewListener(new EXListView.IEXListViewListener() {
            @Override
            public void onRefresh() {
                apiGetPiWenNoticeUserInfo();
            }

            @Override
            public void onLoadMore() {
            }
        });

        //课程
        courseListview = (EXListView) course.findViewById(R.id.person_listview);
        courseListview.setPullLoadEnable(false);
        courseListview.setPullRefreshEnable(true);
        courseListview.setXListViewListener(new EXListView.IEXListViewListener() {
            @Override
            public void onRefresh() {
                apiGetPiWenNoticeUserInfo();
            }

            @Override
            public void onLoadMore() {
            }
        });
        //自定义联系人
        parentListview = (EXListView) parent.findViewById(R.id.person_listview);
        parentListview.setPullLoadEnable(false);
        parentListview.setPullRefreshEnable(true);
        parentListview.setXListViewListener(new EXListView.IEXListViewListener() {
            @Override
            public void onRefresh() {
                apiGetPiWenNoticeUserInfo();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // There is one adapter per page, all built with the same isRadio flag.
        // expandContactAdapter backs the self-defined page at index 2.
        expandContactAdapter = new ChoosePiWenDepartmentAdapter(this, isRadio);
        parentListview.setAdapter(expandContactAdapter);
        choosePiWenDepartmentAdapter = new ChoosePiWenDepartmentAdapter(this, isRadio);
        departListview.setAdapter(choosePiWenDepartmentAdapter);
        chooseCourseAdapter = new ChoosePiWenDepartmentAdapter(this, isRadio);
        courseListview.setAdapter(chooseCourseAdapter);


        // The order of adding sets the page indices: 0 department, 1 course, 2 self-defined. The
        // tab cases in onClick and onPageSelected depend on this order.
        listViews.add(depart);
        listViews.add(course);
        listViews.add(parent);
        myPagerAdapter = new MyPagerAdapter(listViews);
        vp_infodetial_pages.setAdapter(myPagerAdapter);
        vp_infodetial_pages.setCurrentItem(0);
        // Keeps the tab strip in step when the user swipes between pages instead of tapping a tab.
        vp_infodetial_pages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void onPageSelected(int position) {
                if (position == 0) {
                    setDepart();
                    currentPosition = 0;
                }
                if (position == 1) {
                    setCourse();
                    currentPosition = 1;
                }
                if (position == 2) {
                    setParent();
                    currentPosition = 2;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // First load. The same call is reused by every pull-to-refresh.
        apiGetPiWenNoticeUserInfo();
    }

    /**
     * Highlights the department tab: blue text and a visible blue underline, while the other two
     * tabs get grey_black text and hidden underlines. setCourse and setParent follow the same
     * pattern, each resetting all three tabs so only one stays highlighted.
     */
    public void setDepart() {
        department_tv.setTextColor(blue);
        department_view.setBackgroundResource(R.color.blue);
        department_view.setVisibility(View.VISIBLE);

        parent_tv.setTextColor(grey_black);
        parent_view.setVisibility(View.GONE);

        course_tv.setTextColor(grey_black);
        course_view.setVisibility(View.GONE);

    }

    public void setCourse() {
        department_tv.setTextColor(grey_black);
        department_view.setVisibility(View.GONE);
        parent_tv.setTextColor(grey_black);
        parent_view.setVisibility(View.GONE);
        course_tv.setTextColor(blue);
        course_view.setBackgroundResource(R.color.blue);
        course_view.setVisibility(View.VISIBLE);
    }

    public void setParent() {
        department_tv.setTextColor(grey_black);
        department_view.setVisibility(View.GONE);
        course_tv.setTextColor(grey_black);
        course_view.setVisibility(View.GONE);
        parent_tv.setTextColor(blue);
        parent_view.setBackgroundResource(R.color.blue);
        parent_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Walks every group on every page and collects users whose checked flag is set. A
                // user who appears in several groups or on several pages is added once per
                // appearance here and merged below.
                if (departVOs != null) {
                    for (PiWenDepartVo piWenDepart : departVOs) {
                        for (PiWenUserVo piWenUser : piWenDepart.getUsers()) {
                            if (piWenUser.isChecked()) {
                                selectPersonVOs.add(piWenUser);
                            }
                        }
                    }
                }
                if (courseVOs != null) {
                    for (PiWenDepartVo piWenDepart : courseVOs) {
                        for (PiWenUserVo piWenUser : piWenDepart.getUsers()) {
                            if (piWenUser.isChecked()) {
                                selectPersonVOs.add(piWenUser);
                            }
                        }
                    }
                }
                if (noDepartVOs != null) {
                    for (PiWenDepartVo piWenDepart : noDepartVOs) {
                        for (PiWenUserVo piWenUser : piWenDepart.getUsers()) {
                            if (piWenUser.isChecked()) {
                                selectPersonVOs.add(piWenUser);
                            }
                        }
                    }
                }

                //去重
                if (selectPersonVOs != null) {
                    // Keeps the first occurrence of each user in collection order, comparing with
                    // equals through List.contains. For example, picks [A, B, A] gathered from the
                    // department and self-defined pages become [A, B].
                    List<PiWenUserVo> ts = new ArrayList<PiWenUserVo>();
                    for (PiWenUserVo i : selectPersonVOs) {
                        if (!ts.contains(i)) {
                            ts.add(i);
                        }
                    }
                    /**
                     * 点击完成返回
                     */
                    Intent intentResult = new Intent();
                    // ArrayList is Serializable, so the cast works. The PiWenUserVo elements must
                    // also be serializable for the extra to be written into the result.
                    intentResult.putExtra("selectPersons", (Serializable) ts);
                    setResult(RESULT_OK, intentResult);
                    finish();
                }
                break;
            case R.id.department_tv:
                setDepart();
                vp_infodetial_pages.setCurrentItem(0);
                break;
            case R.id.course_tv:
                setCourse();
                vp_infodetial_pages.setCurrentItem(1);
                break;
            case R.id.parent_tv:
                setParent();
                vp_infodetial_pages.setCurrentItem(2);
                break;
            default:
                break;

        }
    }

    /**
     * Filled only by the done branch of onClick, which finishes the activity right after.
     */
    List<PiWenUserVo> selectPersonVOs = new ArrayList<PiWenUserVo>();


    /**
     * 页卡适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the three page views for the adapter's whole life. The pager only attaches and
         * detaches them, so each page keeps its list and adapter between page changes.
         */
        private List<View> listFragments = new ArrayList<View>();

        public MyPagerAdapter(List<View> listViews) {
            listFragments = listViews;
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself, as returned by instantiateItem, so a
            // reference comparison matches them.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view from the pager. The view stays in the list and is added again
            // by instantiateItem.
            container.removeView(listFragments.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listFragments.get(position));
            return listFragments.get(position);
        }

    }

    /**
     * 获取可选择的人员（按部门、按课程、自定义）
     */
    public void apiGetPiWenNoticeUserInfo() {
        // Prepares the shared client's request headers before the GET is sent.
        MyApplication.getInstance().addHearder();
        String url = Constant.BASE_URL + "APi_V2/OAArchives/GetSGrtzChouseUser_SG";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog(ChoosePiWenPersonActivity.this, "");
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // On failure, all three refresh indicators stop and the dialog closes. The lists
                // and adapters keep their previous contents.
                departListview.stopRefresh();
                parentListview.stopRefresh();
                courseListview.stopRefresh();
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                // The lists are cleared before parsing. After an error flag or a parse failure,
                // the lists are empty even if the adapters still show older data.
                departVOs.clear();
                courseVOs.clear();
                noDepartVOs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    // An error flag still posts message 1, so the pages redraw from the now-empty
                    // lists.
                    if (jsonObject.getBoolean("HasError")) {
                        departListview.stopRefresh();
                        parentListview.stopRefresh();
                        courseListview.stopRefresh();
                        handler.sendEmptyMessage(1);
                    } else {
                        departListview.stopRefresh();
                        parentListview.stopRefresh();
                        courseListview.stopRefresh();

                        // Expected shape: Data holds ByDept, BySelf and ByCourse objects, and each
                        // has its own Data array of groups that Gson maps to PiWenDepartVo.
                        // org.json throws on a missing key instead of returning null, so any
                        // missing level ends in the outer catch.
                        JSONObject jsonData = jsonObject.getJSONObject("Data");
                        JSONObject jsonByDept = jsonData.getJSONObject("ByDept");
                        JSONObject jsonBySelf = jsonData.getJSONObject("BySelf");
                        JSONObject jsonByCourse = jsonData.getJSONObject("ByCourse");

                        JSONArray ja = jsonByDept.getJSONArray("Data");
                        JSONArray ja_BySelf = jsonBySelf.getJSONArray("Data");
                        JSONArray ja_ByCourse = jsonByCourse.getJSONArray("Data");
                        Gson gson = new Gson();
                        if (ja != null) {
                            depart_group_size = ja.length();
                            List<PiWenDepartVo> teachers;
                            // Each array is parsed in its own try. A malformed department array
                            // therefore still lets the course and self-defined arrays load.
                            try {
                                teachers = gson.fromJson(ja.toString(), new TypeToken<List<PiWenDepartVo>>() {
                                }.getType());
                                departVOs.addAll(teachers);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ja_ByCourse != null) {//按课程
                                course_group_size = ja_ByCourse.length();
                                try {
                                    teachers = gson.fromJson(ja_ByCourse.toString(), new TypeToken<List<PiWenDepartVo>>() {
                                    }.getType());
                                    courseVOs.addAll(teachers);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (ja_BySelf != null) {
                                group_size = ja_BySelf.length();
                                try {
                                    teachers = gson.fromJson(ja_BySelf.toString(), new TypeToken<List<PiWenDepartVo>>() {
                                    }.getType());
                                    noDepartVOs.addAll(teachers);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Posted only after all three arrays are handled, so the handler
                                // never sees a list that is still being filled.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing key lands here. No message is posted, so the adapters
                    // are not told that the lists were cleared.
                    departListview.stopRefresh();
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }

            }
        });
    }

    /**
     * Created with the activity, so it handles messages on the main thread's looper. Message 1 is
     * the only case it acts on, pushing all three lists into their adapters.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    expandContactAdapter.setClasses(noDepartVOs);
                    expandContactAdapter.notifyDataSetChanged();
                    chooseCourseAdapter.setClasses(courseVOs);
                    chooseCourseAdapter.notifyDataSetChanged();
                    // A list with exactly one group has that group opened automatically. With two
                    // or more groups, all stay collapsed.
                    if (group_size == 1) {
                        parentListview.expandGroup(0);
                    }
                    // When ByDept is empty, the department tab is hidden and its adapter is not
                    // given the new list.
                    if (departVOs.size() > 0) {
                        depart_Tab.setVisibility(View.VISIBLE);
                        choosePiWenDepartmentAdapter.setClasses(departVOs);
                        choosePiWenDepartmentAdapter.notifyDataSetChanged();
                        if (depart_group_size == 1) {
                            departListview.expandGroup(0);
                        }
                    } else {
                        depart_Tab.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so the activity closes with no result
        // set.
        super.onBackPressed();
        finish();
    }
}
