package com.Tortavex.ikuihuaschool.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.classes.ApplyClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.database.DatabaseHelper;
import com.Tortavex.ikuihuaparent.entry.ActivityVo;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.RedDotVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaschool.MainActivity;
import com.Tortavex.ikuihuaschool.act.AwardActivity;
import com.Tortavex.ikuihuaschool.act.OADetailActivity;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.Tortavex.ikuihuaschool.act.TeacherMyActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the school blog feed. The list header holds a two-page grid of OA entries with red
 * dots and an award banner. A comment bar with an emoji panel sits below the list. Broadcasts from
 * other screens trigger refreshes.
 */
public class TeacherBlogFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, XListView.IXListViewListener {

    private SharedPreferences preference = null;// 用户验证信息缓存
    List<ClassVO> UserClass = null;//所有班级
    private Button btn_create_class;//创建班级
    private Button btn_add_class;//申请班级
    private LinearLayout no_class_layout;//无班级页面
    private TextView no_class_name;//没有班级名称

    private XListView zoneListView;//圈子动态
    public static String getDataTime;//圈子动态获取时间
    private InputMethodManager inputmanger;
    protected ImageView user_avatar_img;
    /**
     * Static and shared across fragment instances. Every refresh that returns items clears it, and
     * load-more appends to it.
     */
    public static List<CFVO> newCFs = new ArrayList<CFVO>();// 圈子数据
    public static boolean noClass = false;//没有班级
    private ZoneMainAdapter adapter;
    private InputMethodManager mInputMethodManager;
    LinearLayout mBottomView;
    private Button mFaceSwitchBtn;
    private LinearLayout mFaceRoot;
    private Button mSendMsgBtn;
    EditText mEditText;
    private CFVO commentCFVO;
    public static TextView warmView;
    private View view;
    private WindowManager.LayoutParams mWindowNanagerParams;
    RelativeLayout cf_layout;
    private NoDataAdapter noDataAdapter;
    private TextView red2, red3, red4, red5, red6, red7;
    public static TextView tv_title;
    private List<RedDotVO> redDotVOs = new ArrayList<RedDotVO>();
    private List<ActivityVo> activityVos = new ArrayList<ActivityVo>();
    private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5, ll_6, ll_7, ll_8, ll_9;
    private LinearLayout award_LL;
    private TextView aeard_text;
    public List<CFVO> catchCFs = new ArrayList<CFVO>();// 读取圈子数据
    private List<CFVO> delCFs = new ArrayList<CFVO>();//删除缓存
    private List<CFVO> updateCFs = new ArrayList<CFVO>();//更新缓存
    private View topView;
    private View tran_view_top;
    private boolean mIsFaceShow = false;
    private int scrolledX;
    private int scrolledY;
    private boolean isLoadMore = false;
    String temp_name = "";
    private boolean isFromPublish = false;
    private boolean isFromDetail = false;

    private MyViewPager work_viewpager;
    View activityRootView;

    FaceViewPage faceViewPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the status bar height in pixels, or 0 if the platform does not define
     * status_bar_height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.teacher_blog_fragment_class, container, false);
        inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getDataTime is static and kept across fragment instances. "0" is used whenever no time
        // has been stored yet.
        if (StringUtil.empty(getDataTime)) {
            getDataTime = "0";
        }
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLASS_VIEW_REFRESH");
        filter.addAction("CLASS_CF_DELETE_REFRESH");
        filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");//发布后局部刷新
        filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");//圈子明细后局部刷新
        filter.addAction("CLASS_DELETE_REFRESH");
        filter.addAction("BLOG_DELETE_REFRESH");
        filter.addAction("EDIT_CLASS");
        filter.addAction("AVATAR_REFRESH");
        filter.addAction("CLASS_FILTER_CF");
        getActivity().registerReceiver(receiver, filter);
        initView();
        return view;
    }

    private List<CFVO> tempCFVOS;

    private void filterLocalData() {
        getDataTime = "0";
        DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
        tempCFVOS = new ArrayList<CFVO>();
        tempCFVOS.clear();
        // An empty CLASS_QUERY_STR or KIND_QUERY_STR means no filter on that field. The four tests
        // below cover every combination, so exactly one of them fills tempCFVOS. The filter works
        // only on items already in newCFs.
        if (Constant.CLASS_QUERY_STR.equals("") && Constant.KIND_QUERY_STR.equals("")) {
            tempCFVOS.addAll(newCFs);
        }
        if (!Constant.CLASS_QUERY_STR.equals("") && !Constant.KIND_QUERY_STR.equals("")) {
            for (CFVO cfvo : newCFs) {
                if (Constant.CLASS_QUERY_STR.equals(cfvo.getClass_ID()) && Constant.KIND_QUERY_STR.equals(cfvo.getClassKindName())) {
                    tempCFVOS.add(cfvo);
                }
            }
        }
        if (Constant.CLASS_QUERY_STR.equals("") && !Constant.KIND_QUERY_STR.equals("")) {
            for (CFVO cfvo : newCFs) {
                if (Constant.KIND_QUERY_STR.equals(cfvo.getClassKindName())) {
                    tempCFVOS.add(cfvo);
                }
            }
        }
        if (!Constant.CLASS_QUERY_STR.equals("") && Constant.KIND_QUERY_STR.equals("")) {
            for (CFVO cfvo : newCFs) {
                if (Constant.CLASS_QUERY_STR.equals(cfvo.getClass_ID())) {
                    tempCFVOS.add(cfvo);
                }
            }
        }
        // Filtered results come from local data only, so paging from the server is turned off
        // while a filter is applied.
        zoneListView.setPullLoadEnable(false);
        if (tempCFVOS.size() == 0) {
            zoneListView.setAdapter(noDataAdapter);
            noDataAdapter.setTip("没有圈子动态");
            noDataAdapter.notifyDataSetChanged();
        } else {
            zoneListView.setAdapter(adapter);
            Collections.sort(tempCFVOS, new CFVOComparator());
            adapter.setmData(tempCFVOS);
            adapter.notifyDataSetChanged();
        }
    }

    private List<View> lv = new ArrayList<View>();

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LinearLayout blog = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.teacher_blog_griditem, null);
        work_viewpager = (MyViewPager) blog.findViewById(R.id.work_viewpager);
        View viewpager_1 = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_1, null);
        View viewpager_2 = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_2, null);
        ll_9 = (LinearLayout) viewpager_2.findViewById(R.id.ll_9);
        ll_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OADetailActivity.class);
                intent.putExtra("TYPE", "WDKB");
                intent.putExtra("isShow", false);
                getActivity().startActivity(intent);
            }
        });
        lv.clear();
        lv.add(viewpager_1);
        lv.add(viewpager_2);
        FacePageAdeapter view_adapter = new FacePageAdeapter(lv);
        work_viewpager.setAdapter(view_adapter);
        // mCurrentPage is kept on the fragment, so a recreated view opens on the page last
        // selected.
        work_viewpager.setCurrentItem(mCurrentPage);
        view_adapter.notifyDataSetChanged();
        CirclePageIndicator indicator = (CirclePageIndicator) blog.findViewById(R.id.indicator2);
        indicator.setViewPager(work_viewpager);
        view_adapter.notifyDataSetChanged();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        view_adapter.notifyDataSetChanged();
        topView = view.findViewById(R.id.top_view);
        tran_view_top = view.findViewById(R.id.tran_view_top_message);
        // The top spacer is made exactly as tall as the status bar. The height is 0 when the
        // platform has no such resource.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        tran_view_top.setLayoutParams(layoutParams);
        user_avatar_img = (ImageView) view.findViewById(R.id.user_avatar_img);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(MainActivity.schoolName);
        warmView = (TextView) view.findViewById(R.id.warm_view);
        btn_create_class = (Button) view.findViewById(R.id.btn_create_class);
        btn_create_class.setOnClickListener(this);
        btn_add_class = (Button) view.findViewById(R.id.btn_add_class);
        btn_add_class.setOnClickListener(this);
        mBottomView = (LinearLayout) view.findViewById(R.id.zone_bottom_rootview);
        mFaceSwitchBtn = (Button) view.findViewById(R.id.zone_input_face);
        mFaceRoot = (LinearLayout) view.findViewById(R.id.face_ll);
        mSendMsgBtn = (Button) view.findViewById(R.id.zone_input_send);
        mEditText = (EditText) view.findViewById(R.id.zone_input_text);
        mBottomView.setVisibility(View.GONE);
        mSendMsgBtn.setOnClickListener(this);
        mEditText.setOnTouchListener(this);
        mFaceSwitchBtn.setOnClickListener(this);
        no_class_layout = (LinearLayout) view.findViewById(R.id.no_class_layout);
        no_class_name = (TextView) view.findViewById(R.id.no_class_name);
        cf_layout = (RelativeLayout) view.findViewById(R.id.circle_layout);
        zoneListView = (XListView) view.findViewById(R.id.zone_listview);
        zoneListView.setOnTouchListener(this);
        zoneListView.setPullLoadEnable(false);
        zoneListView.setPullRefreshEnable(true);
        zoneListView.setXListViewListener(this);
        award_LL = (LinearLayout) blog.findViewById(R.id.award_LL);
        aeard_text = (TextView) blog.findViewById(R.id.aeard_text);
        award_LL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AwardActivity.class);
                intent.putExtra("url", activityVos.get(0).getURL());
                intent.putExtra("sd", MyApplication.USER_INFO.getSchool_ID());
                intent.putExtra("sj", MyApplication.USER_INFO.getUserName());
                startActivity(intent);
            }
        });
        red7 = (TextView) viewpager_1.findViewById(R.id.red7);
        red2 = (TextView) viewpager_1.findViewById(R.id.red2);
        red3 = (TextView) viewpager_1.findViewById(R.id.red3);
        red4 = (TextView) viewpager_1.findViewById(R.id.red4);
        red5 = (TextView) viewpager_1.findViewById(R.id.red5);
        red6 = (TextView) viewpager_1.findViewById(R.id.red6);
        ll_1 = (LinearLayout) viewpager_1.findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) viewpager_1.findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) viewpager_1.findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) viewpager_1.findViewById(R.id.ll_4);
        ll_5 = (LinearLayout) viewpager_1.findViewById(R.id.ll_5);
        ll_6 = (LinearLayout) viewpager_1.findViewById(R.id.ll_6);
        ll_7 = (LinearLayout) viewpager_1.findViewById(R.id.ll_7);
        ll_8 = (LinearLayout) viewpager_1.findViewById(R.id.ll_8);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        ll_5.setOnClickListener(this);
        ll_6.setOnClickListener(this);
        ll_7.setOnClickListener(this);
        ll_8.setOnClickListener(this);
        // The header must be added before the list gets its adapter below. Older platforms reject
        // addHeaderView once an adapter is set.
        zoneListView.addHeaderView(blog);
        initFacePage();
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back closes the emoji panel and consumes the key only while the panel is shown.
                // Otherwise the key passes on.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsFaceShow) {
                    faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                    mIsFaceShow = false;
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    result = true;
                }
                return result;
            }
        });
        adapter = new ZoneMainAdapter(getActivity(), zoneListView, handler, -1, mBottomView, true);
        noDataAdapter = new NoDataAdapter(TeacherBlogFragment.this.getActivity(), "没有圈子动态,下拉刷新", handler);
        adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {

            @Override
            public void hide() {
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                faceViewPage.mFaceViewPager.setCurrentItem(0);
                mIsFaceShow = false;
            }
        });
        zoneListView.setAdapter(adapter);
        initData();
        showAvatar();
    }

    /**
     * This applies the pending deletes and then the pending updates to the shared newCFs, and
     * empties both lists. An update copies only goods and comments onto the existing item, and an
     * item not found is ignored. The adapter's data is replaced only on a refresh, not on
     * load-more. When newCFs is empty, the adapter is left as it was.
     */
    private void setArapter() {
        if (getActivity() == null || zoneListView == null || handler == null) {
            return;
        }
        try {
            if (delCFs != null && delCFs.size() > 0) {
                for (CFVO cfvo : delCFs) {
                    newCFs.remove(cfvo);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (updateCFs != null && updateCFs.size() > 0) {
                for (CFVO cfvo : updateCFs) {
                    int index = newCFs.indexOf(cfvo);
                    if (index != -1) {
                        newCFs.get(index).setGoods(cfvo.getGoods());
                        newCFs.get(index).setComments(cfvo.getComments());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        delCFs.clear();
        updateCFs.clear();
        if (newCFs.size() > 0) {
            if (!isLoadMore) {
                if (isFromDetail) {
                    isFromDetail = false;
                }
                adapter.setmData(newCFs);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //我的头像
    long time = System.currentTimeMillis();

    protected void showAvatar() {
        String imgUrl = "";
        if (MyApplication.USER_INFO.getThumb_Url_100() != null && !"".equals(MyApplication.USER_INFO.getThumb_Url_100())) {
            imgUrl = MyApplication.USER_INFO.getThumb_Url_100();
        }
        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.animation(AQuery.FADE_IN_NETWORK);
        // A new time gives a new URL, so an image cached under the old URL is not reused.
        // AVATAR_REFRESH sets time from its "time" extra, or from the current clock if the extra
        // is missing.
        String img_url = imgUrl + "?timelog=" + time;
        MyApplication.AQUERY.id(user_avatar_img).image(img_url, Constant.MEMCACHE, Constant.FILECACHE, 128, Constant.defPicId, callback);
        user_avatar_img.setOnClickListener(this);
    }

    private void initFacePage() {
        faceViewPage = new FaceViewPage(mEditText, view, null);
        faceViewPage.initFacePage();
    }

    private void initData() {
        getUserClassList(true);
        getBlogRed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered with the activity in onCreateView.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MainActivity");
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MainActivity");
        super.onResume();
        getForumFreshList("20", "0", false);
        getBlogRed();
        try {
            // If the top spacer is below the screen's top edge, it is hidden. It is shown only
            // when it sits at y = 0.
            tran_view_top.getLocationOnScreen(location);
            tran_view_top.setAlpha(255);
            topView.setAlpha(255);
            if (location[1] > 0) {
                tran_view_top.setVisibility(View.GONE);
            } else {
                tran_view_top.setVisibility(View.VISIBLE);
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.user_avatar_img:// 点击头像进入个人信息
                Intent intent = new Intent(getActivity(), TeacherMyActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_create_class://创建班级
                Intent i = new Intent();
                if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {//家长创建
                    i.setClass(getActivity(), CreateClassByParentActivity.class);
                } else {//老师创建
                    i.setClass(getActivity(), CreateClassActivity.class);
                }
                getActivity().startActivity(i);
                startAnimation();
                break;
            case R.id.btn_add_class://加入班级
                Intent i2 = new Intent();
                i2.setClass(getActivity(), ApplyClassActivity.class);
                getActivity().startActivity(i2);
                startAnimation();
                break;
            case R.id.ll_1:
                Intent new_intent = new Intent(getActivity(), OAListActivity.class);
                new_intent.putExtra("TYPE", "XW");
                getActivity().startActivity(new_intent);
                break;
            case R.id.ll_2:
                Intent notice_intent = new Intent(getActivity(), OAListActivity.class);
                notice_intent.putExtra("TYPE", "GG");
                getActivity().startActivity(notice_intent);
                break;
            case R.id.ll_3:
                Intent notification_intent = new Intent(getActivity(), OAListActivity.class);
                notification_intent.putExtra("TYPE", "TZ");
                getActivity().startActivity(notification_intent);
                break;
            case R.id.ll_4:
                Intent approval_intent = new Intent(getActivity(), OAListActivity.class);
                approval_intent.putExtra("TYPE", "PW");
                getActivity().startActivity(approval_intent);
                break;
            case R.id.ll_5:
                Intent repairs_intent = new Intent(getActivity(), OAListActivity.class);
                repairs_intent.putExtra("TYPE", "BX");
                getActivity().startActivity(repairs_intent);
                break;
            case R.id.ll_6:
                Intent out_intent = new Intent(getActivity(), OAListActivity.class);
                out_intent.putExtra("TYPE", "WC");
                getActivity().startActivity(out_intent);
                break;
            case R.id.ll_7:
                Intent leave_intent = new Intent(getActivity(), OAListActivity.class);
                leave_intent.putExtra("TYPE", "QJ");
                getActivity().startActivity(leave_intent);
                break;
            case R.id.ll_8:
                Intent blog_intent = new Intent(getActivity(), OAListActivity.class);
                blog_intent.putExtra("TYPE", "BW");
                getActivity().startActivity(blog_intent);
                break;
            case R.id.zone_input_face:// 表情图标按钮点击时
                if (!mIsFaceShow) {
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
                    // 显示表情面板、隐藏输入法
                    mFaceRoot.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    }
                } else {
                    // 隐藏表情面板、显示输入法
                    mFaceRoot.setVisibility(View.GONE);
                    // 获取焦点
                    mEditText.requestFocus();
                    // 弹出
                    mInputMethodManager.showSoftInput(mEditText, 0);
                    // 切换按钮图标
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    // 改变标志位
                    mIsFaceShow = false;
                }
                break;
            case R.id.zone_input_send:// 发送评论按钮事件
                String content = mEditText.getText().toString().trim();
                // Empty or whitespace-only text is not sent, and a quick second tap is ignored so
                // the same comment is not posted twice.
                if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {
                    apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
                }
                break;
        }

    }

    /**
     * Loads the user's classes into USER_INFO. With isInit, it shows a progress dialog and then
     * starts the feed.
     */
    public void getUserClassList(final boolean isInit) {
        MyApplication.getInstance().addHearder();
        if (isInit) {
            CommonUtils.showProgressDialog(getActivity(), "");
        }
        String url = Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassList";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        if (ja != null) {
                            Gson gson = new Gson();
                            try {
                                UserClass = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO>>() {
                                }.getType());
                                MyApplication.USER_INFO.setUserClass(UserClass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the initial load moves on to message 0 and the feed refresh. With
                        // false, as for EDIT_CLASS, only the class list in USER_INFO is updated.
                        if (isInit) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Loads the red dot counts and the activity list, then posts message 11 to redraw them.
     */
    public void getBlogRed() {
        MyApplication.getInstance().addHearder();
        String url = Constant.BASE_URL + "APi/OANoHandleSum/GetOANoHangdleSumNew";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONObject ja = jsonObject.getJSONObject("Data");
                        JSONArray jaRedDot = ja.getJSONArray("RedDot");
                        JSONArray jaActivity = ja.getJSONArray("Activity");
                        if (ja != null) {
                            Gson gson = new Gson();
                            try {
                                redDotVOs = gson.fromJson(jaRedDot.toString(), new TypeToken<List<RedDotVO>>() {
                                }.getType());
                                activityVos = gson.fromJson(jaActivity.toString(), new TypeToken<List<ActivityVo>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(11);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Fetches the next 20 items after blogID and merges new, deleted and updated items into the
     * pending lists.
     */
    public void getForumLoadMoreList(String blogID) {
        if (CommonUtils.validateInternet(getActivity())) {
            MyApplication.getInstance().addHearder();
            String apiUrl = Constant.BASE_URL + "APi/TeacherBlog/GetBlogSchoolList_Index?blogID=" + blogID + "&Top=" + 20;
            MyApplication.client.get(apiUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    zoneListView.stopLoadMore();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean HasError = jsonObject.getBoolean("HasError");
                        if (HasError) {
                            zoneListView.stopLoadMore();
                        } else {
                            JSONObject jo = jsonObject.getJSONObject("Data");
                            if (jo != null) {
                                Gson gson = new Gson();
                                // Items are read only when GetDataTime is present. Unlike a
                                // refresh, load-more stores GetDataTime even when it is empty.
                                if (jo.has("GetDataTime")) {
                                    getDataTime = jo.getString("GetDataTime");
                                    //最新
                                    try {
                                        if (jo.has("NewData")) {
                                            JSONArray newArr = jo.getJSONArray("NewData");
                                            //如果请求来的圈子列表数据为空或不是20的整数倍，那么就认为是最后一页，不允许加载更多
                                            if (newArr.length() == 0 || newArr.length() % 20 != 0) {
                                                zoneListView.setPullLoadEnable(false);
                                            } else {
                                                zoneListView.setPullLoadEnable(true);
                                            }
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);

                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr + "");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj.getJSONArray("Good");
                                                    List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                    }.getType());
                                                    cfvo.setGood_str(goodArr + "");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj.getJSONArray("Comment");
                                                    List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                    }.getType());
                                                    cfvo.setComment_str(commentArr + "");
                                                    cfvo.setComments(comments);
                                                }
                                                if (newCFs.contains(cfvo)) {
                                                    newCFs.remove(cfvo);
                                                }
                                                newCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    //删除
                                    try {
                                        if (jo.has("DeleteData") && jo.get("DeleteData") != null) {
                                            JSONArray newArr = jo.getJSONArray("DeleteData");
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
                                                    }.getType());
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj.getJSONArray("Good");
                                                    List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                    }.getType());
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj.getJSONArray("Comment");
                                                    List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                    }.getType());
                                                    cfvo.setComments(comments);
                                                }
                                                // Deleted items arrive here as full objects, while a
                                                // refresh receives only a list of ids.
                                                delCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    try {
                                        if (jo.has("UpdateData") && jo.get("UpdateData") != null) {
                                            JSONArray newArr = jo.getJSONArray("UpdateData");
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr + "");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj.getJSONArray("Good");
                                                    List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                    }.getType());
                                                    cfvo.setGood_str(goodArr + "");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj.getJSONArray("Comment");
                                                    List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                    }.getType());
                                                    cfvo.setComment_str(commentArr + "");
                                                    cfvo.setComments(comments);
                                                }
                                                updateCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // stopLoadMore and message 1 run whenever HasError is false, even if
                            // Data held nothing usable.
                            zoneListView.stopLoadMore();
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        zoneListView.stopLoadMore();
                        CommonUtils.cancelProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Reloads the feed from the start (blogID "0") and rebuilds newCFs from the response.
     */
    public void getForumFreshList(final String Top, String blogID, boolean isShowLoading) {
        if (CommonUtils.validateInternet(getActivity())) {
            MyApplication.getInstance().addHearder();
            if (isShowLoading) {
                CommonUtils.showProgressDialog(getActivity(), "");
            }
            String apiUrl = Constant.BASE_URL + "APi/TeacherBlog/GetBlogSchoolList_Index?Top=" + Top + "&blogID=" + blogID;
            MyApplication.client.get(apiUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    Log.e("test", "" + content);
                    zoneListView.stopRefresh();
                    CommonUtils.cancelProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    zoneListView.stopRefresh();
                    super.onSuccess(statusCode, content);
                    CommonUtils.cancelProgressDialog();
                    Log.i("test", "圈子列表:" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean HasError = jsonObject.getBoolean("HasError");
                        if (HasError) {
                            LogUtil.showTost(jsonObject.getString("Message"));
                        } else {
                            JSONObject jo = jsonObject.getJSONObject("Data");
                            if (jo != null) {
                                Gson gson = new Gson();
                                if (jo.has("GetDataTime")) {
                                    if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
                                        getDataTime = jo.getString("GetDataTime");
                                    }
                                    //最新
                                    try {
                                        if (jo.has("NewData")) {
                                            JSONArray newArr = jo.getJSONArray("NewData");
                                            // A refresh that returns items rebuilds newCFs from
                                            // the server data, and does not merge into it.
                                            if (newArr.length() > 0) {
                                                newCFs.clear();
                                            }
                                            // newCFs was just cleared when items arrived, so this
                                            // test is true whenever the page holds items. The
                                            // load-more switch is therefore set from the size of
                                            // each fresh page.
                                            if (newCFs == null || newCFs.size() == 0) {
                                                if (newArr.length() == 0 || newArr.length() % 20 != 0) {
                                                    zoneListView.setPullLoadEnable(false);
                                                } else {
                                                    zoneListView.setPullLoadEnable(true);
                                                }
                                            }
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr + "");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj.getJSONArray("Good");
                                                    List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                    }.getType());
                                                    cfvo.setGood_str(goodArr + "");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj.getJSONArray("Comment");
                                                    List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                    }.getType());
                                                    cfvo.setComment_str(commentArr + "");
                                                    cfvo.setComments(comments);
                                                }
                                                // The item is matched by CFVO.equals, removed and
                                                // then appended. Each item appears once, at the
                                                // position of its latest arrival in this response.
                                                if (newCFs.contains(cfvo)) {
                                                    newCFs.remove(cfvo);
                                                }
                                                newCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //删除
                                    try {
                                        if (jo.has("DeleteData") && jo.getJSONObject("DeleteData") != null) {
                                            JSONObject deleteData = jo.getJSONObject("DeleteData");
                                            try {
                                                String TEMPDeleteDataSTR = deleteData.getString("CF_IDS").toString();
                                                // CF_IDS arrives as a bracketed list; the first and
                                                // last characters are cut and the rest is split on
                                                // commas. For example "[12,34]" gives "12,34" and
                                                // then the ids "12" and "34". "[]" gives a single
                                                // empty id. A value shorter than two characters
                                                // throws, and the inner catch skips all deletes.
                                                String DeleteDataSTR = TEMPDeleteDataSTR.substring(1, TEMPDeleteDataSTR.length() - 1);
                                                String dels[] = DeleteDataSTR.split(",");
                                                for (int i = 0; i < dels.length; i++) {
                                                    // Only CF_ID is set on this placeholder. setArapter
                                                    // removes it with newCFs.remove, which matches
                                                    // through CFVO.equals, so the delete lands only if
                                                    // equality depends on CF_ID alone.
                                                    CFVO cfvo = new CFVO();
                                                    cfvo.setCF_ID(dels[i]);
                                                    delCFs.add(cfvo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (jo.has("UpdateData")) {
                                            JSONArray newArr = jo.getJSONArray("UpdateData");
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<NoticeSourceVO>>() {
                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr + "");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj.getJSONArray("Good");
                                                    List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                    }.getType());
                                                    cfvo.setGood_str(goodArr + "");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj.getJSONArray("Comment");
                                                    List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                    }.getType());
                                                    cfvo.setComment_str(commentArr + "");
                                                    cfvo.setComments(comments);
                                                }
                                                // Updates are put at the front, so setArapter
                                                // applies them in reverse of received order. If the
                                                // same item arrives twice, say A1 then A2, the list
                                                // becomes [A2, A1], and A1's goods and comments are
                                                // the ones left applied.
                                                updateCFs.add(0, cfvo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            zoneListView.stopRefresh();
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Without a network no request is made. The refresh header is stopped after 3 seconds
            // so it does not stay open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoneListView.stopRefresh();
                }
            }, 3000);
        }
    }

    private int[] location = new int[2];
    /**
     * This handler is passed to both adapters, which post 2 to open the comment bar and 100 to
     * refresh. The network callbacks post 0, 1 and 11.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs once the class list has loaded. It shows the feed, sends the START_SLIDEING
                // broadcast and loads the first 20 items with a progress dialog.
                case 0:
                    if (getActivity() == null) {
                        break;
                    }
                    no_class_layout.setVisibility(View.GONE);
                    cf_layout.setVisibility(View.VISIBLE);
                    Intent intent = new Intent();
                    intent.setAction("START_SLIDEING");
                    getActivity().sendBroadcast(intent);
                    getForumFreshList("20", "0", true);
                    break;
                case 1://局部刷新
                    CommonUtils.cancelProgressDialog();
                    setArapter();
                    break;
                case 100:
                    onRefresh();
                    break;
                case 2:
                    // msg.obj is the item being commented on, and sending uses it later. arg1 == 1
                    // asks for the list to scroll, and arg2 is the screen y it scrolls against.
                    commentCFVO = (CFVO) msg.obj;
                    mEditText.setHint("评论");
                    mBottomView.setVisibility(View.VISIBLE);
                    faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);

                    mEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mEditText, 0);
                    if (msg.arg1 == 1) {
                        y = msg.arg2;
                        // 延时滚动列表，使评论条目位于输入框上方
                        Message message = new Message();
                        message.what = 1;
                        // The bar's screen position is read only when viewHandler handles the
                        // message. The 1000 ms delay lets the keyboard and the bar move before it
                        // is measured.
                        viewHandler.sendMessageDelayed(message, 1000);
                    }

                    break;
                case 11:
                    setRed();
                    break;
            }
        }

    };
    Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int[] location = new int[2];
                mBottomView.getLocationOnScreen(location);
                int mBottomViewY = location[1];
                int dic = (int) getResources().getDimension(R.dimen.dp_22);
                // This scrolls so the point at y sits dp_22 above the comment bar. The distance
                // passed is y + dic - bar top. For example, y = 1300, a bar at 1000 and dic = 66
                // px give 366, so the point ends at 934. A negative result scrolls the other way.
                zoneListView.smoothScrollBy(-(mBottomViewY - y - dic), 1000);
            }
        }
    };

    public void setRed() {
        // The award click handler reads activityVos.get(0), so award_LL must stay hidden while the
        // list is empty.
        if (activityVos.size() > 0) {
            award_LL.setVisibility(View.VISIBLE);
            aeard_text.setText(activityVos.get(0).getActivityDescription());
        } else {
            award_LL.setVisibility(View.GONE);
        }
        // Red dot keys 1 to 6 map to red2 to red7, one step apart. Any other key is ignored.
        // INVISIBLE is used instead of GONE so the grid layout keeps its place.
        for (RedDotVO redDotVO : redDotVOs) {
            switch (redDotVO.getKey()) {
                case 1:
                    if (redDotVO.getValue() > 0) {
                        red2.setVisibility(View.VISIBLE);
                    } else {
                        red2.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (redDotVO.getValue() > 0) {
                        red3.setVisibility(View.VISIBLE);
                    } else {
                        red3.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (redDotVO.getValue() > 0) {
                        red4.setVisibility(View.VISIBLE);
                    } else {
                        red4.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    if (redDotVO.getValue() > 0) {
                        red5.setVisibility(View.VISIBLE);
                    } else {
                        red5.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    if (redDotVO.getValue() > 0) {
                        red6.setVisibility(View.VISIBLE);
                    } else {
                        red6.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    if (redDotVO.getValue() > 0) {
                        red7.setVisibility(View.VISIBLE);
                    } else {
                        red7.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    private int y = 0;


    /**
     * 监听Touch事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.zone_listview:
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);

                mBottomView.setVisibility(View.GONE);

                faceViewPage.mFaceViewPager.setCurrentItem(0);
                mIsFaceShow = false;
                break;
            case R.id.zone_input_text:
                inputmanger.showSoftInput(mEditText, 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);

                mIsFaceShow = false;
                break;
            default:
                break;
        }
        // Returning false lets the list keep scrolling and the text field keep its normal touch
        // handling after the panels are closed.
        return false;
    }

    public void apiAddComment(final String CF_ID, final String Comment, String Class_ID) {
        final CFVO sentCFVO = commentCFVO;
        String comment = "";
        try {
            // Only the comment text is URL-encoded, because it travels in the query string of a
            // GET. CF_ID is used in the URL as it is.
            comment = URLEncoder.encode(Comment, "utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = Constant.BASE_URL + "Api_V2/TeacherBlog/AddSCommentNew?ID=" + CF_ID + "&NeiRong=" + comment;
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                        temp_name = jsonObject2.getString("TrueName");
                        mEditText.setText("");
                        inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                        faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                        mBottomView.setVisibility(View.GONE);
                        faceViewPage.mFaceViewPager.setCurrentItem(0);
                        mIsFaceShow = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The item is found again by equality after 500 ms. The comment is
                                // added locally only if the item is still in newCFs, and
                                // getComments() must not be null.
                                int index = newCFs.indexOf(sentCFVO);
                                if (index >= 0) {
                                    CFVO cfvo = newCFs.get(index);
                                    CommentVO commentvo = new CommentVO();
                                    commentvo.setTrueName(temp_name);
                                    commentvo.setCommentContent(Comment);
                                    commentvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
                                    commentvo.setUserType(MyApplication.USER_INFO.getUserType());
                                    cfvo.getComments().add(commentvo);
                                    adapter.setmData(newCFs);
                                    adapter.notifyDataSetChanged();
                                    temp_name = "";
                                }
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("AVATAR_REFRESH".equals(action)) {
                time = intent.getLongExtra("time", System.currentTimeMillis());
                showAvatar();
            } else if ("CLASS_CF_REFRESH".equals(action)) {//发送成功刷新
                isFromOther = true;
                onRefresh();
            } else if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {//发表后刷新
                isFromPublish = true;
                onRefresh();
                // onRefresh only starts an asynchronous request, so isFromPublish is true only for
                // the length of this call.
                isFromPublish = false;
            } else if ("CLASS_FILTER_CF".equals(action)) {//班级筛选
                filterLocalData();
            } else if ("CLASS_CF_DELETE_REFRESH".equals(action)) {//删除后刷新
                isFromDetail = true;
                setArapter();
            } else if ("EDIT_CLASS".equals(action)) {//班级编辑后刷新班级列表
                getUserClassList(false);
            } else if ("CLASS_DELETE_REFRESH".equals(action)) {//班级删除后刷新
                // The time cursor is reset before the class list is reloaded.
                // getUserClassList(true) then posts message 0, which triggers a full refresh.
                getDataTime = "0";
                initData();
            } else if ("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)) {//圈子明细后局部刷新
                isFromDetail = true;
                onRefresh();
            } else if ("BLOG_DELETE_REFRESH".equals(action)) {
                onRefresh();
            } else {//创建班级后刷新班级列表
                // Any registered action not matched above reloads the class list with a progress
                // dialog.
                getUserClassList(true);
            }
        }
    };
    private boolean isFromOther = false;


    private int mCurrentPage = 0;

    @Override
    public void onRefresh() {
        isLoadMore = false;
        // A pull-to-refresh drops any class or kind filter before the list is reloaded.
        Constant.CLASS_QUERY_STR = "";
        Constant.KIND_QUERY_STR = "";
        getForumFreshList("20", "0", false);
        getBlogRed();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Load-more is re-enabled here, and the size of the response then decides whether it stays
        // on.
        zoneListView.setPullLoadEnable(true);
        // The CF_ID of the last item in newCFs is sent as blogID for the next page. newCFs must
        // hold at least one item here, and its last element must be the last row shown.
        getForumLoadMoreList(newCFs.get(newCFs.size() - 1).getCF_ID());
    }

    class CFVOComparator implements Comparator<CFVO> {

        @Override
        public int compare(CFVO cfvo1, CFVO cfvo2) {
            // Newest first, by comparing the PublishDate strings. The order is chronological only
            // while every date uses the same fixed-width format, with the largest unit first.
            return cfvo2.getPublishDate().compareTo(cfvo1.getPublishDate());

        }
    }
}
