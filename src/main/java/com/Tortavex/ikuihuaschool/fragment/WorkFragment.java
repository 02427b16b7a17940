/*
 * Shows the signed-in user's menu entries as two paged grids, one for school work-office entries
 * and one for class teaching entries, and opens an Activity when an entry is tapped. onCreateView
 * inflates the layout and registers the receiver, then initView binds the views and gridviewInit
 * binds the two static grids. Each onResume, and each time the fragment is shown again after being
 * hidden, getMenuList fetches the menu JSON and fills menu_list, menu_list_class and
 * menu_list_all. It then calls setViewpagerData and setViewpagerData2, which cut the lists into
 * pages of four-column GridViews, and setRed. mCurrentPage and mCurrentPage2 keep the selected
 * page across these rebuilds.
 */
package com.Tortavex.ikuihuaschool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.WorkGridViewAdapter;
import com.Tortavex.ikuihuaparent.classes.ApprovalViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.AreaSchoolNoticeListActivity;
import com.Tortavex.ikuihuaparent.classes.BlogViewpagerActivity;
import com.Tortavex.ikuihuaparent.fragment.ClassNoticeViewPager;
import com.Tortavex.ikuihuaparent.classes.HomeWorkActivity;
import com.Tortavex.ikuihuaparent.classes.LeaveOneListActivity;
import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolActivity;
import com.Tortavex.ikuihuaparent.classes.OutViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.RepairActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolBulletinActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherCommentActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherWordsViewPager;
import com.Tortavex.ikuihuaparent.classes.VotingViewPageActivity;
import com.Tortavex.ikuihuaparent.classes.XZMailBox;
import com.Tortavex.ikuihuaparent.classes.Z_The_CurriculumActivity_Test;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.Tortavex.ikuihuaparent.fragment.HomeWorkViewPager;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MessagePopupWindow;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.ikuihuaschool.act.SchoolPortalActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hxy.exy.hjw.HJWHomeWorkActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用
 */
public class WorkFragment extends BaseFragment {

    /**
     * Number of menu entries on one ViewPager page; with four columns a full page holds three
     * rows.
     */
    private static final int onePageSize = 12;

    private View view;

    CirclePageIndicator indicator;

    RelativeLayout layout_back;

    private LinearLayout ll;

    private ImageButton open_school;
    MyGridView school_work_gridview;
    MyGridView class_work_gridview;
    private WorkGridViewAdapter adapter;
    private WorkGridViewAdapter adapter2;
    private RelativeLayout tv_right_view;
    private LinearLayout tv_right_view2;

    private MyTextView tv_title;

    private String school_ID;
    private View topView;
    private View tran_view_top;
    /**
     * Filled by getLocationOnScreen in onResume; index 0 is x and index 1 is y, in screen pixels.
     */
    private int[] location = new int[2];
    private MyViewPager school_work_viewpager;
    private MyViewPager class_work_viewpager;
    /**
     * Page views of the school pager and the adapters behind them, both cleared and rebuilt on
     * every setViewpagerData call; setRed notifies each adapter in this list.
     */
    List<View> lv = new ArrayList<View>();
    List<WorkGridViewAdapter> adapters = new ArrayList<WorkGridViewAdapter>();

    /**
     * Same pair as lv and adapters, but for the class pager built by setViewpagerData2.
     */
    List<View> lv2 = new ArrayList<View>();
    List<WorkGridViewAdapter> adapters2 = new ArrayList<WorkGridViewAdapter>();

    private MyTextView class_tv;
    private MyTextView school_tv;
    private NoticeVO noticevo;
    private View backlog_line;
    private TextView backlog_tv;
    private RelativeLayout backlog_rl;
    private ImageView banner_IM;
    private ImageView img_hb;
    private TextView hb_dian;
    private PopupWindow popWindow;

    /**
     * Registered in onCreateView with an IntentFilter that has no actions added, and unregistered
     * in onDestroy; onReceive only reads the action and acts on nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };
    private PopupWindow popupWindow;

    public WorkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_work, container, false);
        // Read once when the view is created; initView uses it only to choose which school views
        // are visible.
        school_ID = MyApplication.USER_INFO.getSchool_ID();
        IntentFilter intentFilter = new IntentFilter();
        getActivity().registerReceiver(receiver, intentFilter);
        initView();
        return view;
    }

    private void initView() {
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        tv_right_view2 = (LinearLayout) view.findViewById(R.id.tv_right_view2);

        backlog_line = view.findViewById(R.id.backlog_line);
        backlog_tv = (TextView) view.findViewById(R.id.backlog_tv);
        backlog_rl = (RelativeLayout) view.findViewById(R.id.backlog_rl);
        backlog_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        class_work_viewpager = (MyViewPager) view.findViewById(R.id.class_work_viewpager);
        school_work_viewpager = (MyViewPager) view.findViewById(R.id.school_work_viewpager);
        tv_right_view = (RelativeLayout) view.findViewById(R.id.tv_right_view);
        tv_right_view.setVisibility(View.GONE);
        class_tv = (MyTextView) view.findViewById(R.id.class_tv);
        school_tv = (MyTextView) view.findViewById(R.id.school_tv);
        class_work_gridview = (MyGridView) view.findViewById(R.id.class_work_gridview);
        school_work_gridview = (MyGridView) view.findViewById(R.id.school_work_gridview);
        open_school = (ImageButton) view.findViewById(R.id.open_school);
        // The literal comes first in each equals call, so a null school_ID reaches the null check
        // without throwing. The school title, pager and indicator appear only for a non-empty ID
        // that is not the text "null"; otherwise open_school is shown and those three are hidden.
        if (!"".equals(school_ID) && !"null".equals(school_ID) && school_ID != null) {
            school_tv.setVisibility(View.VISIBLE);
            school_work_viewpager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        } else {
            open_school.setVisibility(View.VISIBLE);
            school_tv.setVisibility(View.GONE);
            school_work_viewpager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_title = (MyTextView) view.findViewById(R.id.tv_title);
        TextView h5Test = (TextView)view.findViewById(R.id.h5Test);
        h5Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Same empty, null and "null" checks on the school name; when any check fails the title
        // keeps the text set by the layout.
        if (!"".equals(MyApplication.USER_INFO.getSchool_Name()) && MyApplication.USER_INFO.getSchool_Name() != null && !"null".equals(MyApplication.USER_INFO.getSchool_Name())) {
            tv_title.setText(MyApplication.USER_INFO.getSchool_Name());
        }
        //初始化
        topView = view.findViewById(R.id.top_view);
        tran_view_top = view.findViewById(R.id.tran_view_top_message);
        // Gives the spacer view the status bar height in pixels; when the platform resource is not
        // found, getStatusBarHeight returns 0 and the spacer has zero height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        tran_view_top.setLayoutParams(layoutParams);

        gridviewInit();
    }

    /**
     * menu_list holds the WorkOffice entries and menu_list_class the Teaching entries, each with
     * an icon resolved by name. menu_list_all holds a fixed-ID subset of both with built-in icons
     * and is handed to MessagePopupWindow. The two "all" lists are only ever cleared. All five
     * exist from construction, so gridviewInit can pass them to adapters before any fetch.
     */
    private List<MenuVO> allSchool_menu_list = new ArrayList<MenuVO>();
    private List<MenuVO> allClass_menu_list = new ArrayList<MenuVO>();
    private List<MenuVO> menu_list = new ArrayList<MenuVO>();
    private List<MenuVO> menu_list_class = new ArrayList<MenuVO>();
    private List<MenuVO> menu_list_all = new ArrayList<MenuVO>();

    /**
     * Orders entries by comparing their getPosition values with compareTo; if either entry is null
     * it returns -1 whatever the order of the arguments.
     */
    class VOComparator implements Comparator<MenuVO> {

        public int compare(MenuVO first, MenuVO second) {
            if (first == null || second == null) {
                return -1;
            }
            return first.getPosition().compareTo(second.getPosition());
        }

    }

    /**
     * Sets up both static grids the same way: transparent selector, no stretching, and a column
     * width of a quarter of the screen width, for example 1080 px giving 270 px columns. Their
     * adapters are built on the same list instances that getMenuList later clears and refills.
     */
    private void gridviewInit() {
        school_work_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new WorkGridViewAdapter(menu_list, getActivity());
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        school_work_gridview.setColumnWidth(width / 4);
        school_work_gridview.setStretchMode(GridView.NO_STRETCH);
        school_work_gridview.setAdapter(adapter);
        school_work_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });




        class_work_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter2 = new WorkGridViewAdapter(menu_list_class, getActivity());
        class_work_gridview.setColumnWidth(width / 4);
        class_work_gridview.setStretchMode(GridView.NO_STRETCH);
        class_work_gridview.setAdapter(adapter2);
        class_work_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Resets both top backgrounds to fully opaque alpha 255. It then reads the spacer's on-screen
     * y: a y above 0 means the window already starts below the screen top, so the spacer is
     * hidden; at 0 it is shown. Needs initView to have run, because topView, tran_view_top and the
     * text views are bound there.
     */
    @Override
    public void onResume() {
        super.onResume();
        topView.getBackground().setAlpha(255);
        tran_view_top.getBackground().setAlpha(255);
        tran_view_top.getLocationOnScreen(location);
        tv_title.setSize();
        school_tv.setSize();
        class_tv.setSize();
        if (location[1] > 0) {
            tran_view_top.setVisibility(View.GONE);
        } else {
            tran_view_top.setVisibility(View.VISIBLE);
        }
        // Refetches the menus each time the fragment resumes, so the pages are rebuilt from fresh
        // server data.
        getMenuList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 获得状态栏的高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        // getIdentifier returns 0 when no such resource exists, so the method then returns 0
        // instead of throwing.
        int result = 0;
        // Looks up the platform's own "status_bar_height" dimension by name in the "android"
        // package, not in this app's resources.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void getMenuList() {
        // Request headers are added to the shared client before the GET; the response is handled
        // asynchronously in the callbacks below.
        MyApplication.getInstance().addHearder();
        final String url = Constant.BASE_URL + "API/SystemSet/ApiGetMenuList";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                try {
                    // The body is a JSON object. When HasError is true, its Message and ErrorCode
                    // are shown in a toast and nothing is rebuilt.
                    JSONObject jsonObject = new JSONObject(arg1);
                    boolean hasError = jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));

                    } else {
                        List<MenuVO> temp_noticeList1 = new ArrayList<MenuVO>();
                        List<MenuVO> temp_noticeList11 = new ArrayList<MenuVO>();
                        List<MenuVO> temp_noticeList2 = new ArrayList<MenuVO>();
                        List<MenuVO> temp_noticeList12 = new ArrayList<MenuVO>();
                        Gson gson = new Gson();
                        // Without a Data key nothing is changed. Any exception inside this block
                        // stops before the pages are rebuilt and is only printed.
                        if (jsonObject.has("Data")) {
                            try {
                                // Each array is parsed twice, so Gson creates two separate sets of
                                // MenuVO objects. The first set gets icons resolved by name for
                                // the grids; the second gets fixed icons for menu_list_all.
                                // Because they are separate objects, setImageID on one set leaves
                                // the other set's image IDs untouched.
                                temp_noticeList1 = gson.fromJson(jsonObject.getJSONObject("Data").getJSONArray("WorkOffice").toString(), new TypeToken<List<MenuVO>>() {
                                }.getType());
                                temp_noticeList11 = gson.fromJson(jsonObject.getJSONObject("Data").getJSONArray("WorkOffice").toString(), new TypeToken<List<MenuVO>>() {
                                }.getType());
                                temp_noticeList2 = gson.fromJson(jsonObject.getJSONObject("Data").getJSONArray("Teaching").toString(), new TypeToken<List<MenuVO>>() {
                                }.getType());
                                temp_noticeList12 = gson.fromJson(jsonObject.getJSONObject("Data").getJSONArray("Teaching").toString(), new TypeToken<List<MenuVO>>() {
                                }.getType());
                                // All lists are cleared only after all four arrays have parsed, so
                                // a parse failure leaves the previous contents in place.
                                menu_list.clear();
                                menu_list_class.clear();
                                allSchool_menu_list.clear();
                                allClass_menu_list.clear();
                                menu_list_all.clear();
                                for (MenuVO menuVO : temp_noticeList1) {
                                    // Resolves the server's MenuIcon string as a drawable name in
                                    // this app's package; an unknown name yields 0 as the image
                                    // ID.
                                    int id = getResources().getIdentifier(menuVO.getMenuIcon(),
                                            "drawable", getActivity().getPackageName());
                                    menuVO.setImageID(id);
                                    menu_list.add(menuVO);
                                }
                                for (MenuVO menuVO : temp_noticeList2) {
                                    int id = getResources().getIdentifier(menuVO.getMenuIcon(),
                                            "drawable", getActivity().getPackageName());
                                    menuVO.setImageID(id);
                                    menu_list_class.add(menuVO);
                                }
                                // Only WorkOffice IDs 1000 to 1003 and 1005 to 1008 go into
                                // menu_list_all, each with a built-in icon, in server order. Other
                                // IDs, such as 1004 or 1009, are left out of the popup list.
                                for (MenuVO menuVO : temp_noticeList11) {
                                    if (menuVO.getMenuID() == 1000) {
                                        menuVO.setImageID(R.drawable.add_notice);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1001) {
                                        menuVO.setImageID(R.drawable.add_schoolnews);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1002) {
                                        menuVO.setImageID(R.drawable.add_usernews);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1003) {
                                        menuVO.setImageID(R.drawable.add_doc);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1005) {
                                        menuVO.setImageID(R.drawable.add_repair);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1006) {
                                        menuVO.setImageID(R.drawable.add_goout);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1007) {
                                        menuVO.setImageID(R.drawable.add_teachleave);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 1008) {
                                        menuVO.setImageID(R.drawable.add_teachblog);
                                        menu_list_all.add(menuVO);
                                    }
                                }

                                // Teaching IDs 2000, 2001, 2005, 2007 and 2008 are appended after
                                // the WorkOffice ones; 2007 and 2008 share the same add_comment
                                // icon.
                                for (MenuVO menuVO : temp_noticeList12) {
                                    if (menuVO.getMenuID() == 2000) {
                                        menuVO.setImageID(R.drawable.add_classnews);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 2001) {
                                        menuVO.setImageID(R.drawable.add_homework);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 2005) {
                                        menuVO.setImageID(R.drawable.add_vote);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 2007) {
                                        menuVO.setImageID(R.drawable.add_comment);
                                        menu_list_all.add(menuVO);
                                    }
                                    if (menuVO.getMenuID() == 2008) {
                                        menuVO.setImageID(R.drawable.add_comment);
                                        menu_list_all.add(menuVO);
                                    }
                                }
                                // Pages are rebuilt from the refilled lists first, and only then
                                // does setRed notify the page adapters that were just created.
                                setViewpagerData();
                                setViewpagerData2();
                                setRed();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }//判断data内是否有记录
                    }//判断是否有错
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the school pager from menu_list. The page count is (size - 1) / 12 + 1 with integer
     * division: 12 entries give 1 page, 13 give 2 and 25 give 3. An empty list gives (-1) / 12 = 0
     * in Java, so one empty page is built.
     */
    public void setViewpagerData() {
        int school_list_size = menu_list.size();
        int school_viewpager_size = ((school_list_size) - 1) / onePageSize;
        school_viewpager_size = school_viewpager_size + 1;
        lv.clear();
        adapters.clear();
        for (int i = 0; i < school_viewpager_size; i++) {
            GridView gv = new GridView(getActivity());
            gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            gv.setNumColumns(4);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setCacheColorHint(Color.TRANSPARENT);
            gv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            // Every page except the last takes a full slice [i*12, (i+1)*12), and the last takes
            // whatever remains. For 25 entries the slices are [0,12), [12,24) and [24,25), so
            // subList never reaches past the list size.
            if (i < school_viewpager_size - 1) {
                WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list.subList(i * onePageSize, (i + 1) * onePageSize), getActivity());
                gv.setAdapter(workGridViewAdapter);
                adapters.add(workGridViewAdapter);
            } else if (i == school_viewpager_size - 1) {
                WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list.subList(i * onePageSize, menu_list.size()), getActivity());
                gv.setAdapter(workGridViewAdapter);
                adapters.add(workGridViewAdapter);
            }
            // Swallows finger-move events so the page grid itself never scrolls, while taps still
            // reach the item click listener.
            gv.setOnTouchListener(forbidenScroll());
            // Captures the page index so a click position can be mapped back into menu_list as
            // m*12 + position; for example page 1, position 3 is entry 15.
            final int m = i;
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Each menu ID is tested separately and opens its own Activity; an ID matched
                    // by no branch does nothing. IDs 1001 and 1002 open the same Activity, but
                    // 1002 adds is4personal=true. ID 1003 passes TYPE "PBGW" and ID 1005 passes
                    // repairType 1.
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1000) {
                        Intent repair_intent = new Intent(getActivity(), SchoolBulletinActivity.class);
                        getActivity().startActivity(repair_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1001) {
                        Intent notice_intent = new Intent(getActivity(), NoticeInSchoolActivity.class);
                        getActivity().startActivity(notice_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1002) {
                        Intent notification_intent = new Intent(getActivity(), NoticeInSchoolActivity.class);
                        notification_intent.putExtra("is4personal", true);
                        getActivity().startActivity(notification_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1003) {

                        Intent web_intent = new Intent(getActivity(), ApprovalViewPageActivity.class);
                        web_intent.putExtra("TYPE", "PBGW");
                        getActivity().startActivity(web_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1005) {
                        Intent repair_intent = new Intent(getActivity(), RepairActivity.class);
                        repair_intent.putExtra("repairType", 1);
                        getActivity().startActivity(repair_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1006) {
                        getActivity().startActivity(new Intent(getActivity(), OutViewPageActivity.class));
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1007) {
                        Intent leave_intent = new Intent(getActivity(), LeaveOneListActivity.class);
                        getActivity().startActivity(leave_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1008) {
                        Intent blog_intent = new Intent(getActivity(), BlogViewpagerActivity.class);
                        getActivity().startActivity(blog_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1009) {
                        getActivity().startActivity(new Intent(getActivity(), AreaSchoolNoticeListActivity.class));
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1004) {
                        Intent new_intent = new Intent(getActivity(), SchoolPortalActivity.class);
                        getActivity().startActivity(new_intent);
                    }
                    if (menu_list.get((m * onePageSize) + position).getMenuID() == 1010) {
                        Intent new_intent = new Intent(getActivity(), XZMailBox.class);
                        getActivity().startActivity(new_intent);
                    }

                }
            });
            lv.add(gv);
        }

        // Pager height follows the entry count: up to 4 entries gives 90 dp, 5 to 8 gives 180 dp,
        // 9 to 12 gives 270 dp, and more than 12 gives 360 dp. For example, 7 entries give 180 dp,
        // which is 360 px at density 2.0.
        FacePageAdeapter adapter = new FacePageAdeapter(lv);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) school_work_viewpager.getLayoutParams();
        int i = menu_list.size();
        if (i <= 4) {
            lp.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 90);
        }
        if (i <= 8 && i > 4) {
            lp.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 180);
        }
        if (i > 8 && i <= 12) {
            lp.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 270);
        }
        if (i > 12) {
            lp.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 360);
        }
        school_work_viewpager.setLayoutParams(lp);
        school_work_viewpager.setAdapter(adapter);
        // Restores the page selected before the rebuild; ViewPager clamps an index past the new
        // last page to that last page.
        school_work_viewpager.setCurrentItem(mCurrentPage);
        adapter.notifyDataSetChanged();
        indicator.setViewPager(school_work_viewpager);
        adapter.notifyDataSetChanged();
        // Records every page change in mCurrentPage, so the next rebuild can return to the same
        // page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
                mCurrentPage = arg0;
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Dots appear only with more than one page; this overrides the visibility that initView
        // set from school_ID.
        if (school_viewpager_size > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Converts a value in the given unit to pixels with the current display metrics; for example
     * 90 dip at density 3.0 gives 270.0 px.
     */
    public float getRawSize(int unit, float value) {
        Resources res = getResources();
        return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
    }

    /**
     * Builds the class pager from menu_list_class with the same page-count and slicing rules as
     * setViewpagerData; the class title is always made visible.
     */
    public void setViewpagerData2() {
        class_tv.setVisibility(View.VISIBLE);
        int class_list_size = menu_list_class.size();
        int class_viewpager_size = ((class_list_size) - 1) / onePageSize;
        class_viewpager_size = class_viewpager_size + 1;
        lv2.clear();
        adapters2.clear();
        for (int i = 0; i < class_viewpager_size; i++) {
            GridView gv = new GridView(getActivity());
            gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            gv.setNumColumns(4);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setCacheColorHint(Color.TRANSPARENT);
            gv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            if (i < class_viewpager_size - 1) {
                WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list_class.subList(i * onePageSize, (i + 1) * onePageSize), getActivity());
                gv.setAdapter(workGridViewAdapter);
                adapters2.add(workGridViewAdapter);
            } else if (i == class_viewpager_size - 1) {
                WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list_class.subList(i * onePageSize, menu_list_class.size()), getActivity());
                gv.setAdapter(workGridViewAdapter);
                adapters2.add(workGridViewAdapter);
            }
            gv.setOnTouchListener(forbidenScroll());
            final int m = i;
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Class entries map the clicked page and position back to menu_list_class in
                    // the same way. Several branches pass a NoticeVO carrying a fromType and a
                    // group name, and also put fromType as a separate "fromType" extra.
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2000) {
                        NoticeVO noticeVO = new NoticeVO();
                        noticeVO.setFromType("5");
                        noticeVO.setGroupName("班级通知");
                        Intent intent = new Intent();
                        intent.putExtra("noticeVO", noticeVO);
                        intent.setClass(getActivity(), ClassNoticeViewPager.class);
                        intent.putExtra("fromType", noticeVO.getFromType());
                        getActivity().startActivity(intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2001) {
                        // Only the lowest bit of the user's right flags is tested. For example, 5
                        // (binary 101) has it set and opens HomeWorkViewPager; 4 (binary 100) does
                        // not, and opens HomeWorkActivity with fromType "7".
                        if ((MyApplication.USER_INFO.getUserRight() & 1) == 1) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), HomeWorkViewPager.class);
                            getActivity().startActivity(intent);
                        } else {
                            NoticeVO noticeVO = new NoticeVO();
                            noticeVO.setFromType("7");
                            noticeVO.setGroupName("班级作业");
                            Intent intent = new Intent();
                            intent.putExtra("noticeVO", noticeVO);
                            intent.setClass(getActivity(), HomeWorkActivity.class);
                            intent.putExtra("fromType", noticeVO.getFromType());
                            getActivity().startActivity(intent);
                        }
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2003) {
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2004) {
                        NoticeVO noticeVO = new NoticeVO();
                        noticeVO.setFromType("8");
                        noticeVO.setGroupName("班级成绩");
                        Intent intent = new Intent();
                        intent.putExtra("noticeVO", noticeVO);
                        intent.setClass(getActivity(), ClassNoticeViewPager.class);
                        intent.putExtra("fromType", noticeVO.getFromType());
                        getActivity().startActivity(intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2005) {
                        NoticeVO noticeVO = new NoticeVO();
                        noticeVO.setFromType("9");
                        noticeVO.setGroupName("投票调查");
                        Intent intent = new Intent();
                        intent.putExtra("noticeVO", noticeVO);
                        intent.setClass(getActivity(), VotingViewPageActivity.class);
                        intent.putExtra("fromType", noticeVO.getFromType());
                        getActivity().startActivity(intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2006) {
                        Intent intent = new Intent(getActivity(), Z_The_CurriculumActivity_Test.class);
                        getActivity().startActivity(intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2007) {
                        Intent t_intent = new Intent(getActivity(), TeacherCommentActivity.class);
                        getActivity().startActivity(t_intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 2008) {
                        Intent t_intent = new Intent(getActivity(), TeacherWordsViewPager.class);
                        getActivity().startActivity(t_intent);
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 20011) {
                        getActivity().startActivity(new Intent(getActivity(), HJWHomeWorkActivity.class));
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 20021) {
                    }
                    if (menu_list_class.get((m * onePageSize) + position).getMenuID() == 20031) {
                    }

                }
            });
            lv2.add(gv);
        }
        // With a single page, the saved class page is reset to 0 before it is restored; the school
        // pager keeps its saved index and relies on clamping instead.
        if (lv2.size() < 2) {
            mCurrentPage2 = 0;
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv2);
        LinearLayout.LayoutParams lpi = (LinearLayout.LayoutParams) class_work_viewpager.getLayoutParams();
        // Class pager heights are 120, 210, 300 and 390 dp for the same count bands as the school
        // pager, 30 dp more in each band.
        int i = menu_list_class.size();
        if (i <= 4) {
            lpi.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 120);
        }
        if (i <= 8 && i > 4) {
            lpi.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 210);
        }
        if (i > 8 && i <= 12) {
            lpi.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 300);
        }
        if (i > 12) {
            lpi.height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 390);
        }
        class_work_viewpager.setLayoutParams(lpi);
        class_work_viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        class_work_viewpager.setCurrentItem(mCurrentPage2);
        adapter.notifyDataSetChanged();

        // This second indicator is looked up afresh on each rebuild and held only in a local
        // variable that shadows the indicator field, so only the school pager uses the field.
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator2);
        indicator.setViewPager(class_work_viewpager);
        adapter.notifyDataSetChanged();
        // Records every class page change in mCurrentPage2 for the next rebuild.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
                mCurrentPage2 = arg0;
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        if (class_viewpager_size > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        // The listener is replaced on every rebuild. A new MessagePopupWindow is built from
        // menu_list_all at click time, so it shows the latest fetched entries, dropped down below
        // topView.
        tv_right_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow = new MessagePopupWindow(getActivity(), null, 1, menu_list_all);
                popWindow.showAsDropDown(topView);

            }
        });
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns a new listener on each call. It returns true only for ACTION_MOVE, which consumes
     * the move; every other action returns false, so the view's normal handling, including item
     * clicks, still runs.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Last selected page of each pager. They live for as long as this fragment instance does and
     * are read back after every rebuild.
     */
    private int mCurrentPage = 0;
    private int mCurrentPage2 = 0;

    /**
     * Calls notifyDataSetChanged on every page adapter of both pagers; it must run after the
     * setViewpagerData calls, which refill the adapters lists.
     */
    public void setRed() {
        for (WorkGridViewAdapter lv1 : adapters) {
            lv1.notifyDataSetChanged();
        }
        for (WorkGridViewAdapter lv1 : adapters2) {
            lv1.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a hidden fragment does not call onResume, so the menus are refetched here
        // whenever the fragment becomes visible again.
        if (!hidden) {
            getMenuList();
        }
        super.onHiddenChanged(hidden);
    }

}
