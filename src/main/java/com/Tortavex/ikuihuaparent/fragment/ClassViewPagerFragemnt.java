/*
 * Hosts a pager of one or two class pages under a header whose tabs, back button, publish menu and
 * filter button drive it. onCreate registers a broadcast receiver that onDestroy unregisters.
 * onCreateView inflates the root view once and reuses it afterwards, so initViews runs only on the
 * first inflate. Tab clicks, page swipes and broadcasts all go through the same tab click
 * handlers, which set the header background, the pager's scroll flags and the current page.
 * Several views and both filter popups sit in static fields, so they outlive this instance and are
 * shared by every instance.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AboutActivity;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.FilterPopupClassWindow;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.ParentCFPopupWindow;
import com.Tortavex.ikuihuaparent.view.TeacherCFPopupWindow;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;

public class ClassViewPagerFragemnt extends BaseFragment  {

    private TextView tv_circle,tv_home_work;
    /**
     * Static, so it holds the tab header of whichever instance ran initViews last.
     */
    public static FrameLayout tv_center;
    private TextView circle_title;

    private ImageView showPop;
    private ImageView filter;

    /**
     * Static popups built lazily by the filter button, one per page: mode 1 for page 0 and mode 2
     * for page 1. onCreate resets both to null.
     */
    public static FilterPopupClassWindow filterPopClassWindow;
    public static FilterPopupClassWindow filterPopWindow;


    private ArrayList<Fragment> fragmentsList;
    private PopupWindow popWindow;
    private MyViewPager mPager;
    private View mRootView;
    private ClassFragment classFragment;
    private ClassFragmentAll classFragmentAll;
    /**
     * Read only during the first inflate, so setMainPage must be called before onCreateView to
     * affect the spacer, the back buttons and the child fragments.
     */
    private boolean isMainPage =true;

    public static LinearLayout tv_right_view;
    private View tran_view_top;
    ImageView is_main_img_btn;
    TextView not_main_back_btn;
    RelativeLayout layout_back; //返回按钮

    public boolean isMainPage() {
        return isMainPage;
    }

    public void setMainPage(boolean isMainPage) {
        this.isMainPage = isMainPage;
    }

    private InputMethodManager inputmanger;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter  = new IntentFilter();
        filter.addAction("CLASS_CF_REFRESH");
        filter.addAction("CLASS_HOMEWORK_REFRESH");
        filter.addAction("CANCEL_CHILD_TIP");
        filter.addAction("CANCEL_SLIDEING");
        filter.addAction("START_SLIDEING");
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // view is detached.
        getActivity().registerReceiver(receiver, filter);
        // Dropping the static popups makes this instance build new ones with its own activity as
        // context.
        filterPopWindow = null;
        filterPopClassWindow = null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // A reused root view must leave its old parent first, since a view can have only one
        // parent and adding it again would throw.
        if(mRootView != null){
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if(parent != null){
                parent.removeView(mRootView);
            }
        }else{
            mRootView = inflater.inflate(R.layout.contact_fragment_viewpager, null, false);
            inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            initViews();
        }
		return mRootView;
	}

    protected void initViews() {
        tran_view_top = mRootView.findViewById(R.id.tran_view_top);
        if(!isMainPage){
           tran_view_top.setVisibility(View.GONE);
        }
        // The spacer is sized to the status bar height, even when it was just hidden.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight(getActivity()));
        tran_view_top.setLayoutParams(layoutParams);

        is_main_img_btn=(ImageView)mRootView.findViewById(R.id.is_main_img_btn);
        not_main_back_btn=(TextView)mRootView.findViewById(R.id.not_main_back_btn);
        if(!isMainPage){
            is_main_img_btn.setVisibility(View.GONE);
            not_main_back_btn.setVisibility(View.VISIBLE);
        }
        layout_back=(RelativeLayout)mRootView.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
           // On the main page the button opens AboutActivity; elsewhere it acts as back.
           if (isMainPage){
               Intent intent=new Intent(getActivity(),AboutActivity.class);
               startActivity(intent);
           }else   getActivity().onBackPressed();
            }
        });

    	 tv_circle       = (TextView) mRootView.findViewById(R.id.tv_circle);
         tv_home_work    = (TextView) mRootView.findViewById(R.id.tv_home_work);
         tv_center		 = (FrameLayout) mRootView.findViewById(R.id.tv_center);

        circle_title	 = (TextView) mRootView.findViewById(R.id.circle_title);
        // The two badge views are stored in static fields of Constant, replacing whatever an
        // earlier inflate stored.
        Constant.forum_dian = (ImageView) mRootView.findViewById(R.id.forum_dian);
        Constant.homework_dian = (ImageView) mRootView.findViewById(R.id.homework_dian);
        tv_right_view 	 = (LinearLayout) mRootView.findViewById(R.id.tv_right_view);
        tv_right_view.setVisibility(View.GONE);
        topView 	 =  mRootView.findViewById(R.id.top_view);
        showPop 	 = (ImageView) mRootView.findViewById(R.id.show_pop);
        filter 		 = (ImageView) mRootView.findViewById(R.id.filter);

        mPager 		 = (MyViewPager)mRootView.findViewById(R.id.contact_viewpager);
        //加入视图列表
        fragmentsList = new ArrayList<>();
        // Both child fragments receive the pager itself and isMainPage; the last argument is false
        // for page 0 and true for page 1.
        classFragment = new ClassFragment(mPager,isMainPage,false);
        fragmentsList.add(classFragment);
        // Bit 0 of the user's right mask picks the layout: 5 (binary 101) gives 5 & 1 = 1, which
        // adds the second page and shows the tab header, while 4 gives 0, leaving one page and the
        // plain title.
        if((MyApplication.USER_INFO.getUserRight() & 1l) ==1l){
        	classFragmentAll = new ClassFragmentAll(mPager,isMainPage,true);
        	fragmentsList.add(classFragmentAll);
        	tv_center.setVisibility(View.VISIBLE);
        } else {
        	circle_title.setVisibility(View.VISIBLE);
        	tv_center.setVisibility(View.GONE);
        }

        // The activity's fragment manager is used, not the child manager, so the page fragments
        // are added to the activity's manager.
        mPager.setAdapter(new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        tv_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AQuery mAquery = MyApplication.AQUERY;
                // The background marks the selected tab (topnav_title for page 0, topnav_title_c
                // for page 1). Both flags are re-enabled in case a CANCEL_SLIDEING broadcast
                // turned scrolling off.
                mAquery.id(tv_center).background(R.drawable.topnav_title);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(0);
            }
        });

        tv_home_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AQuery mAquery = MyApplication.AQUERY;
                mAquery.id(tv_center).background(R.drawable.topnav_title_c);
                mPager.setScrollble(true);
                mPager.setCanScroll(true);
                mPager.setCurrentItem(1);
            }
        });
        
        //设置点击家圈右上角图标事件
        showPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Type "1" gets the teacher menu, and "2" or "4" get the parent menu. Any other
                // type, including null, shows nothing, because equalsIgnoreCase on the literal
                // returns false for null.
                if("1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())){
                    popWindow = new TeacherCFPopupWindow(getActivity(), itemsOnClick1, 1);
                    popWindow.showAsDropDown(topView);
                }else if("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) ||
                        "4".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())){
                    popWindow = new ParentCFPopupWindow(getActivity(), itemsOnClick1, 1);
                    popWindow.showAsDropDown(topView);
                }
            }
        });
        
        //设置点击家圈筛选按钮事件
        filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each popup is built once and then reused. It is refreshed before every show, and
				// the keyboard is hidden only if the window already has a decor view.
				if(mPager.getCurrentItem() == 0){//班级动态的内容
					if(filterPopClassWindow == null){
						filterPopClassWindow = new FilterPopupClassWindow(getActivity(),itemsOnClick2, 1);
					}
					filterPopClassWindow.refreshClassChooser();
					filterPopClassWindow.showAsDropDown(topView);
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}else{
					if(filterPopWindow == null){
						filterPopWindow = new FilterPopupClassWindow(getActivity(),itemsOnClick2, 2);
					}
					// Only the page-1 popup is switched to school mode before refreshing.
					filterPopWindow.setSchool(true);
					filterPopWindow.refreshClassChooser();
					filterPopWindow.showAsDropDown(topView);
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			}
		});
    }
    
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // CLASS_CF_REFRESH replays the first tab click, which selects page 0 and re-enables
            // both scroll flags. The two slide actions toggle only setScrollble and leave
            // setCanScroll as it is.
            if("CLASS_CF_REFRESH".equals(action)){ // 刷新班级动态
                tv_circle.performClick();
            }else if("CANCEL_SLIDEING".equals(action)){//不允许滑动
            	mPager.setScrollble(false);
            }else if("START_SLIDEING".equals(action)){//允许滑动
            	mPager.setScrollble(true);
            }
        }
    };

    private View topView;

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        tran_view_top.setAlpha(255);
        topView.setAlpha(255);

        // location receives the spacer's screen x and y. A y above 0, such as 48, hides the
        // spacer, while 0 leaves it shown.
        if(isMainPage){
            tran_view_top.getLocationOnScreen(location);
            if(location[1] >0){
                tran_view_top.setVisibility(View.GONE);
            }
        }

        // While ClassFragment.noClass is set, every resume broadcasts CLASS_VIEW_REFRESH.
        if (ClassFragment.noClass) {
        	Intent intent1 = new Intent();
	        intent1.setAction("CLASS_VIEW_REFRESH");
	        getActivity().sendBroadcast(intent1);
        }
        
        // With no connection, the static warmView, if present, shows a fixed, non-clickable
        // warning. Any exception is printed so that resume still completes.
        try{
	        if(!CommonUtils.validateInternet(getActivity())){
	        	if(ClassFragment.warmView != null){
	        		ClassFragment.warmView.setText("当前网络不可用，请检查网络设置");
	        		ClassFragment.warmView.setClickable(false);
	        		ClassFragment.warmView.setVisibility(View.VISIBLE);
	        	}
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
        	getActivity().unregisterReceiver(receiver);
        }
        // The class popup's receiver is unregistered only if that popup and its receiver exist.
        if(filterPopClassWindow != null && filterPopClassWindow.classReceiver != null){
        	getActivity().unregisterReceiver(filterPopClassWindow.classReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Serves fragments straight from the given list, so the page count follows the list size: one
     * or two.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
        public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> framlist) {
            super(fm);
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

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int arg0) {
            // A swipe replays the matching tab click so the header and the scroll flags match a
            // tap. That click's setCurrentItem targets the page already current, so the pager does
            // not fire this listener again.
            if(arg0 ==0){
                tv_circle.performClick();
            }
            if(arg0 ==1){

            	// Moving to page 1 hides the pager's bottom bar, returns its face pager to the
            	// first page and hides the keyboard tied to its edit text.
            	mPager.getmBottomView().setVisibility(View.GONE);
                mPager.getFaceViewPage().mFaceViewPager.setCurrentItem(0);
                inputmanger.hideSoftInputFromWindow(mPager.getmEditText().getWindowToken(),0);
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
    
	//为弹出窗口实现监听类
	View.OnClickListener itemsOnClick1 = new View.OnClickListener(){
		public void onClick(View v) {
			// Each menu entry opens ZonePublishActivity with FROM_TYPE "0", "1" or "4", then
			// dismisses and drops the popup. Unknown ids do nothing and leave the popup open.
			switch (v.getId()) {
			case R.id.dynamic_layout://班级动态
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZonePublishActivity.class);
				intent.putExtra("FROM_TYPE", "0");
				startActivity(intent);
				
				if(popWindow != null && popWindow.isShowing()){
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.photo_layout://教学照片
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), ZonePublishActivity.class);
				intent1.putExtra("FROM_TYPE", "1");
				startActivity(intent1);
				
				if(popWindow != null && popWindow.isShowing()){
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.datum_layout://系统资料

				Intent intent3 = new Intent();
				intent3.setClass(getActivity(), ZonePublishActivity.class);
				intent3.putExtra("FROM_TYPE", "4");
				startActivity(intent3);
				
				if(popWindow != null && popWindow.isShowing()){
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener itemsOnClick2;
	
	/**
	 * A buffer reused by getLocationOnScreen in onResume: index 0 holds x and index 1 holds y.
	 */
	private int[] location = new int[2];
}
