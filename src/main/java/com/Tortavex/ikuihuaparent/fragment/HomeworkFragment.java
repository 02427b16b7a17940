/*
 * Loads homework records from the server into a pull-to-refresh list, choosing one of three
 * endpoints from isSchool and type. getCloudWorkLoadMoreList fills homeworkList and posts message
 * 1, and the handler then swaps the list between the homework adapter and a no-data adapter,
 * tracked by the noData flag. Broadcasts either re-filter the loaded records by the class ID in
 * Constant.WORK_QUERY_STR or reload them. Pull-to-refresh clears that filter and reloads from the
 * start, and load-more pages onward from the last record's PublishTimeLog. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.Tortavex.ikuihuaparent.adapter.HomeworkAdapter;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.HomewokVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeworkFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, XListView.IXListViewListener{
    private View view;
    private InputMethodManager inputmanger;
    /**
     * True while the no-data adapter is attached; filterHomeWork and the handler read it to decide
     * whether the homework adapter must be put back.
     */
    private boolean noData;
    private XListView homework_listview;
    private HomeworkAdapter homeworkAdapter;
    private NoDataAdapter noDataAdapter;
    private List<HomewokVO> homeworkList = new ArrayList<HomewokVO>();
    private List<HomewokVO> filterList = new ArrayList<HomewokVO>();

    private boolean hasRedIcon;
    /**
     * Set from the AllRead extra of the notice broadcast. While it equals 1, the handler updates
     * the homework adapter's data but does not re-attach it over the no-data adapter.
     */
    private int AllRead = 0;
    /**
     * Makes only the first request of this fragment show the progress dialog; later refreshes and
     * load-more calls run without it.
     */
    private boolean isInit = true;
    private int type = 0;  //0 老师发布作业列表 1 学生提交作业列表

    private MyViewPager myViewPager;
    private boolean isSchool = false;//是否是校园作业

    public HomeworkFragment() {
        super();
    }

    /**
     * Only this constructor sets type, which selects the student endpoint and is passed to
     * HomeworkAdapter. The other constructors leave type at 0.
     */
    public HomeworkFragment(int type) {
        super();
        this.type = type;
    }
    public HomeworkFragment(MyViewPager myViewPager, boolean isSchool) {
        super();
        this.myViewPager = myViewPager;
        this.isSchool = isSchool;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("CLASS_HOMEWORK_REFRESH");
        filter.addAction("CLASS_HOMEWORK_REFRESH_NOTICE");

        // Registered against the hosting activity, so onDestroy must unregister it there or the
        // activity keeps delivering broadcasts to this fragment.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_homework, container, false);
        inputmanger = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        initView();
        return view;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            // The refresh action only re-filters the records already loaded and makes no request.
            // The notice action stores AllRead and then fetches again from the start.
            if("CLASS_HOMEWORK_REFRESH".equals(action)){
                filterHomeWork();

            }
            if("CLASS_HOMEWORK_REFRESH_NOTICE".equals(action)){
                AllRead = arg1.getIntExtra("AllRead", 0);
                initData();
            }
        }
    };

    private void filterHomeWork() {
        // An empty query shows the whole list. The homework adapter goes back on only if the
        // no-data adapter was showing and there are records; otherwise the current adapter gets
        // fresh data.
        if(Constant.WORK_QUERY_STR.equals("")){
            if(noData && homeworkList.size() > 0){
                noData = false;
                homework_listview.setAdapter(homeworkAdapter);
            }
            homeworkAdapter.setHomeworks(homeworkList);
            homeworkAdapter.notifyDataSetChanged();
            homework_listview.stopRefresh();
            homework_listview.stopLoadMore();
        }else{
            filterList.clear();
            // Keeps only records whose class ID equals the query exactly. For example, a query of
            // "12" keeps records with class ID "12" and drops all others; no match shows the
            // no-data tip instead.
            for (HomewokVO homewokVO : homeworkList) {
                if(Constant.WORK_QUERY_STR.equals(homewokVO.getClass_ID()))
                    filterList.add(homewokVO);
            }

            homework_listview.stopRefresh();
            homework_listview.stopLoadMore();

            if(filterList.size() == 0){
                homework_listview.setAdapter(noDataAdapter);
                noData = true;
                noDataAdapter.setTip("教师还没有发布作业");
                noDataAdapter.notifyDataSetChanged();
            }else{
                noData = false;
                homework_listview.setAdapter(homeworkAdapter);
                homeworkAdapter.setHomeworks(filterList);
                homeworkAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        homework_listview 			= (XListView) view.findViewById(R.id.homework_listview);;
        homeworkAdapter = new HomeworkAdapter(getActivity(), type);
        // The handler is handed to the no-data adapter; message 100 on it starts a full refresh.
        noDataAdapter = new NoDataAdapter(getActivity(), "没有作业,下拉刷新", handler);
        homework_listview.setAdapter(homeworkAdapter);
        // Load-more starts disabled and is turned on only after a response returns a full page of
        // 20.
        homework_listview.setPullLoadEnable(false);
        homework_listview.setPullRefreshEnable(true);
        homework_listview.setXListViewListener(this);
        initData();
    }

    /**
     * 初始化数据--下拉刷新
     */
    private void initData() {
        // Arguments are class ID "0", page size "20" and Timelog "0". Timelog "0" makes the
        // response replace homeworkList instead of extending it.
        getCloudWorkLoadMoreList("0", "20", "0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != receiver){
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Page tracking is reported under the name "MainActivity", paired between onResume and
        // onPause.
        MobclickAgent.onPageEnd("MainActivity");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MainActivity");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_class:
                Intent i = new Intent();
                i.setClass(getActivity(), CreateClassActivity.class);
                getActivity().startActivity(i);
                break;

            default:
                break;
        }
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs on the main thread after every request outcome, including failures, so the
                // refresh and load-more spinners always stop. Afterwards an active class filter is
                // applied again, so new data does not show unfiltered rows.
                case 1:
                    homework_listview.stopRefresh();
                    homework_listview.stopLoadMore();
                    if(homeworkList.size() > 0){
                        if(AllRead != 1 && noData){
                            homework_listview.setAdapter(homeworkAdapter);
                            noData = false;
                        }
                        homeworkAdapter.setHomeworks(homeworkList);
                        homeworkAdapter.notifyDataSetChanged();
                        if(!"".equals(Constant.WORK_QUERY_STR)){
                            filterHomeWork();
                        }
                    }else{
                        // No records: the no-data adapter replaces the list's adapter even if a
                        // filter is active.
                        noData = true;
                        homework_listview.setAdapter(noDataAdapter);
                    }
                    break;
                case 100:
                    onRefresh();
                    break;
            }
        };
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            default:
                break;
        }
        // Returning false leaves every touch event to the view's normal handling.
        return false;
    }


    /**
     * 获取云校园作业列表
     */
    public void getCloudWorkLoadMoreList(String ClassID,String Top, String Timelog){
        // Request headers are added before every call through the shared client.
        MyApplication.getInstance().addHearder();
        if(isInit){
            CommonUtils.showProgressDialog(getActivity(), "");
            isInit = false;
        }
        String url;
        if(isSchool){
            url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiGetSchoolWorkLoadMoreList" + "?Class_ID=" +ClassID+ "&Top="+Top+"&Timelog=" + Timelog;
        }else {
            // In class mode, type 1 uses the student endpoint. That endpoint gets only Timelog, so
            // ClassID and Top do not reach the server.
            if (type == 1) {//学生作业
                // The student endpoint ignores ClassID and Top.
                url = Constant.BASE_URL + "Api_V2/StuStudy/ApiGetStuWorkLoadMoreList" + "?Timelog=" + Timelog;
            } else {
                url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiGetCloudWorkLoadMoreList" + "?Class_ID=" + ClassID + "&Top=" + Top + "&Timelog=" + Timelog;
            }
        }
        MyApplication.client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
                handler.sendEmptyMessage(1);
            }
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A server-reported error shows a toast and still posts message 1, so the list
                    // leaves its refreshing state with the old data.
                    if(jsonObject.getBoolean("HasError")){
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        CommonUtils.cancelProgressDialog();
                        handler.sendEmptyMessage(1);
                    }else{
                        List<HomewokVO> tempHomeworkList = new ArrayList<HomewokVO>();
                        JSONArray jarray = jsonObject.getJSONArray("Data");
                        if(jarray != null){
                            Gson gson = new Gson();
                            tempHomeworkList = gson.fromJson(jarray.toString(),new TypeToken<List<HomewokVO>>(){}.getType());
                            // Load-more stays on only for a full page. For example, 20 returned
                            // records enable it and 7 disable it. A missing or non-array "Data"
                            // field throws and is handled by the catch below.
                            if(tempHomeworkList.size() != 0 && tempHomeworkList.size() >= 20){
                                homework_listview.setPullLoadEnable(true);
                            }else{
                                homework_listview.setPullLoadEnable(false);
                            }
                        }
                        // Timelog "0" marks a fresh load and clears the old records. Any other
                        // Timelog comes from load-more, and its results are appended after the
                        // existing ones.
                        if("0".equals(Timelog)){
                            homeworkList.clear();
                        }
                        homeworkList.addAll(tempHomeworkList);
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refreshing drops the class filter and resets the shared filter popup when it exists, so
        // the reload shows every class's homework.
        Constant.WORK_QUERY_STR = "";//恢复初始化
        if(ClassViewPagerFragemnt.filterPopWindow != null){
            ClassViewPagerFragemnt.filterPopWindow.setFilterIsInit();
        }
        initData();
    }

    @Override
    public void onLoadMore() {
        //loadMore
        if(homeworkList != null && homeworkList.size() > 0){
            // Pages from the last loaded record's PublishTimeLog. With an empty list nothing is
            // requested and the load-more state is left as it is.
            getCloudWorkLoadMoreList("0", "20", homeworkList.get(homeworkList.size()-1).getPublishTimeLog());
        }
    }

    public boolean isHasRedIcon() {
        return hasRedIcon;
    }

    public void setHasRedIcon(boolean hasRedIcon) {
        this.hasRedIcon = hasRedIcon;
    }
}
