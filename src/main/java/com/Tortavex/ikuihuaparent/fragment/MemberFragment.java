/*
 * Runs the members tab: it shows the user's classes and departments with their teachers, students
 * and parents, reading first from a local xUtils SQLite cache ("RedDB") and then from the server.
 * onCreateView inflates the view once, opens the cache and calls initview, which rebuilds classes
 * and departments from cached rows and sets up the pager of child fragments. Broadcasts and
 * pull-to-refresh call getUserClassCountList, which decides between the class view and the empty
 * "no class" layout; onResume fetches pending join requests for the badge. getUserClassList and
 * apiGetUserMsgClass parse the member lists into the shared classes and departVOs lists and hand
 * them to the child pages by broadcast through handler. They then rewrite the cache on a
 * background AsyncTask, storing IDs with suffixes that initview strips off again.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AboutActivity;
import com.Tortavex.ikuihuaparent.classes.ApplyClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.classes.GroupChatMemberActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.entry.ValidationVO;
import com.Tortavex.ikuihuaparent.member.InviteMemberActivity;
import com.Tortavex.ikuihuaparent.member.ValidationActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MemberPopupWindow;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.Tortavex.ikuihuaschool.act.TeacherMyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the members tab; it also serves as the click listener for its header views and as
 * the refresh listener of the list interface it implements.
 */
@SuppressLint("NewApi")
public class MemberFragment extends Fragment implements View.OnClickListener , EXListView.IEXListViewListener {

	private Fragment			departmentFragment;
	private Fragment			parentFragment;
	private ColorStateList		bar_color;
	private TextView 			department_tv;
	private TextView 			parent_tv;
	private View                department_view;
    private View             	parent_view;
    private  LinearLayout 		tv_right_view;
    RelativeLayout 				layout_back;
    private Button 		  		btn_create_class;
    private Button 		  		btn_add_class;
    private LinearLayout  		no_class_layout;
    private TextView			no_class_name;
    private LinearLayout 		qunliao;
    private LinearLayout 		teacher_member;
    private LinearLayout 		top_view;
    private TextView 			memberdian;
    public  static TextView 	warmView;
	private ViewPager           vpPages; 

    /**
     * Class list from ApiGetUserClassList, also copied into USER_INFO; mhandler uses it to choose
     * between the class view and the empty layout.
     */
    List<ClassVO> UserClass;
    
    private List<Fragment> fragments = new ArrayList<Fragment>();	// Fragment集合
    private List<ClassVO> dbClass = new ArrayList<ClassVO>();		// 数据库班级
    DbUtils db;
    private List<TeacherVO> dbTeachList;
    private List<TeacherVO> dbTeachList4Depart;
    private List<StudentVO> dbStudentList;
    private List<ParentVO> dbParentVO;
    private List<DepartVO> departVOs = new ArrayList<DepartVO>(); 
	private List<Object> dbObjs;
    DepartVO departVO;

	private View rootview;
	/**
	 * Per-class member lists (teachers, then students with their parents). They are rebuilt from
	 * the cache in initview or from the server in getClassJson, then broadcast to the parent page.
	 */
	List<ClassVO> classes;
	/**
	 * Pending join requests from ApiGetClassUserCheckList; its size drives the badge on top_view.
	 */
	List<ValidationVO> VVOList;
    private TextView tv_title;
    private ImageView image;
    private ImageView contacts;
    private View topView;
    private View tran_view_top;
    /**
     * Set to false by the two member-list loaders after they first show the progress dialog, so
     * later reloads run without it.
     */
    private boolean  isInit = true;
    /**
     * onCreateView can run again on the same fragment with the cached rootview, so this flag keeps
     * the receiver from being registered twice.
     */
    private boolean  receiverRegistered = false;
    long time=System.currentTimeMillis();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    @Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
    	// The view and the database are built only on the first call; later calls reuse rootview,
    	// so the cached lists and pages stay in place.
    	if (rootview == null) {
 			rootview = inflater.inflate(R.layout.fragment_member,container, false);
 	    	classes  = new ArrayList<ClassVO>();
 			VVOList  = new ArrayList<ValidationVO>();
 			UserClass= new ArrayList<ClassVO>();
 			//初始化数据库
 			DbUtils.DaoConfig config=new DbUtils.DaoConfig(getActivity());
 		    config.setDbName("RedDB");
 		    config.setDbVersion(1);
 		    db = DbUtils.create(config);
 		    try {
 	    		db.createTableIfNotExist(DepartVO.class);
 	    		db.createTableIfNotExist(ClassVO.class);
 	    		db.createTableIfNotExist(TeacherVO.class);
 	    		db.createTableIfNotExist(StudentVO.class);
 	    		db.createTableIfNotExist(ParentVO.class);
 	    	} catch (DbException e) {
 				e.printStackTrace();
 			}
 			initview();
 		}
 		// A reused rootview may still be attached to the container from the previous view
 		// creation, and Android refuses to add a view that already has a parent.
 		ViewGroup parent = (ViewGroup) rootview.getParent();
 		if (parent != null) {
 			parent.removeView(rootview);
 		}
 		IntentFilter filter = new IntentFilter();
 		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CANCEL_CHILD_TIP");
		filter.addAction("EDIT_CLASS");
		filter.addAction("VALIDATION_REFRESH");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("FRAGMENT_REFRESH");
		filter.addAction("AVATAR_REFRESH");
		// The filter is rebuilt on every call, but registration happens only once; onDestroy
		// unregisters it.
		if (!receiverRegistered) {
			getActivity().registerReceiver(memberReceiver, filter);
			receiverRegistered = true;
		}
 		System.out.println("2   "+System.currentTimeMillis());
 		return rootview;
    }
    /**
     * 部门选中
     */
    public void  setDepart(){
    	// Highlights the department tab label and shows its underline, greying the parent tab;
    	// setParent does the reverse. Both are driven by tab clicks and page swipes.
    	department_tv.setTextColor(bar_color);
    	department_view.setBackgroundResource(R.color.top_bar_color);
    	department_view.setVisibility(View.VISIBLE);
    	parent_tv.setTextColor(grey_black);
    	parent_view.setVisibility(View.GONE);
    }
    /**
     * 家长选中
     */
    public void setParent(){
    	department_tv.setTextColor(grey_black);
    	department_view.setVisibility(View.GONE);
    	parent_tv.setTextColor(bar_color);
    	parent_view.setBackgroundResource(R.color.top_bar_color);
    	parent_view.setVisibility(View.VISIBLE);
    }
    private ColorStateList grey_black;
    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(){
    	int result = 0;  
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0 and the spacer gets no height.
        int resourceId =getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
            result = getResources().getDimensionPixelSize(resourceId);  
        }  
        return result;
    }
    
    @SuppressLint("NewApi")
	private void initview() {
    	tran_view_top  = rootview.findViewById(R.id.tran_view_top);
    	// The top spacer is sized to the status bar height so the header sits below it.
    	LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
    	tran_view_top.setLayoutParams(layoutParams);
    	Resources resource = getActivity().getBaseContext().getResources();  
        bar_color = resource.getColorStateList(R.color.top_bar_color);
        grey_black = resource.getColorStateList(R.color.grey_black);
    	parent_tv =(TextView) rootview.findViewById(R.id.parent_tv);
    	parent_tv.setOnClickListener(this);
    	department_tv =(TextView) rootview.findViewById(R.id.department_tv);
    	department_tv.setOnClickListener(this);
    	
    	department_view =rootview.findViewById(R.id.department_view);
		parent_view =rootview.findViewById(R.id.parent_view);
		qunliao    = (LinearLayout) rootview.findViewById(R.id.qunliao);
		qunliao.setOnClickListener(this);
		teacher_member=(LinearLayout) rootview.findViewById(R.id.teacher_member);
		top_view   = (LinearLayout) rootview.findViewById(R.id.top_viewLL);
		memberdian = (TextView) rootview.findViewById(R.id.member_dian);
		image      = (ImageView) rootview.findViewById(R.id.top_menu_icon);
		// Tapping the pending-request banner opens the screen where join requests are handled.
		top_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ValidationActivity.class);
				getActivity().startActivity(intent);
			}
		});
		topView	   = rootview.findViewById(R.id.top_view);
		warmView   = (TextView) rootview.findViewById(R.id.warm_view);
		layout_back= (RelativeLayout) rootview.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this); 
		btn_create_class=(Button) rootview.findViewById(R.id.btn_create_class);
		btn_create_class.setOnClickListener(this); 
		btn_add_class=(Button) rootview.findViewById(R.id.btn_add_class);
		btn_add_class.setOnClickListener(this); 
		no_class_layout =(LinearLayout) rootview.findViewById(R.id.no_class_layout);
		no_class_name = (TextView) rootview.findViewById(R.id.no_class_name);
		contacts = (ImageView) rootview.findViewById(R.id.contacts);
		tv_title = (TextView) rootview.findViewById(R.id.tv_title);
		tv_right_view = (LinearLayout)rootview.findViewById(R.id.tv_right_view);
		tv_right_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and anchored below the header. Its item taps go
				// to itemsOnClick1, which dismisses it after launching a screen.
				popWindow = new MemberPopupWindow(getActivity(), itemsOnClick1,1);
				popWindow.showAsDropDown(topView);
			}
		});
		try {
			// Cached rows are filtered by the current user's ID and type, so different accounts on
			// one device each see only their own rows.
			dbClass = db.findAll(Selector.from(ClassVO.class).where(WhereBuilder.b("User_ID", "=", MyApplication.USER_INFO.getUser_ID()).and("UserType", "=", MyApplication.USER_INFO.getUserType())));
			departVOs = db.findAll(Selector.from(DepartVO.class).where(WhereBuilder.b("User_ID", "=", MyApplication.USER_INFO.getUser_ID()).and("UserType", "=", MyApplication.USER_INFO.getUserType())));
			// Class IDs were saved with User_ID + UserType appended, and tempInt is that suffix's
			// length. For example, User_ID "u7" and type "1" give "u71" with length 3.
			String tempStr = MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType();
 			int tempInt = tempStr.length();
			if (departVOs.size() > 0) {
				for (DepartVO departVO : departVOs) {
					dbTeachList4Depart = new ArrayList<TeacherVO>();
					dbTeachList4Depart.clear();
					// Strips the suffix to recover the server's class ID. With the example above,
					// a stored "c10u71" becomes "c10". Department teachers are the teacher rows
					// with isClass false.
					String class_id = departVO.getClass_ID().substring(0, departVO.getClass_ID().length()-tempInt);
					dbTeachList4Depart = db.findAll(Selector.from(TeacherVO.class).where(WhereBuilder.b("classid", "=", class_id)).and(WhereBuilder.b("isClass", "=", false)));
					departVO.setDepartUserInfo(dbTeachList4Depart);
				}
			}
			if (dbClass.size() > 0) {
				for (ClassVO classVO : dbClass) {
					dbTeachList = new ArrayList<TeacherVO>();
					dbStudentList = new ArrayList<StudentVO>();
					dbObjs= new ArrayList<Object>();
					dbObjs.clear();
					dbStudentList.clear();
					dbTeachList.clear();
					// The same suffix stripping as for departments. The raw ID is what teacher
					// rows store in classid and student rows in Class_ID.
					String class_id = classVO.getClass_ID().substring(0, classVO.getClass_ID().length()-tempInt);
					dbTeachList = db.findAll(Selector.from(TeacherVO.class).where(WhereBuilder.b("classid", "=", class_id)));
					classVO.setClassUser(dbTeachList);
					dbObjs.addAll(dbTeachList);
					dbStudentList = db.findAll(Selector.from(StudentVO.class).where(WhereBuilder.b("Class_ID", "=", class_id)));
					for (StudentVO studentVO : dbStudentList) {
						dbParentVO = new ArrayList<ParentVO>();
						dbParentVO.clear();
						// Students were saved with SID + class ID, so removing class_id.length()
						// characters restores the raw SID, e.g. "s5c10" with class "c10" becomes
						// "s5". Parent rows store this raw SID.
						String sid = studentVO.getSID().substring(0, studentVO.getSID().length()-class_id.length());
						dbParentVO = db.findAll(Selector.from(ParentVO.class).where(WhereBuilder.b("SID", "=", sid)));
						studentVO.setParent(dbParentVO);
					}
					classVO.setClassStudent(dbStudentList);
					dbObjs.addAll(dbStudentList);
					classVO.setObjs(dbObjs);
				}
				// classes is replaced only when the cache holds at least one class for this user;
				// otherwise it stays as it was.
				classes.clear();
				classes.addAll(dbClass);
			}
			// initVpPage sits inside the try, so a failed cache query leaves vpPages null; the tab
			// clicks in onClick then build the pager on demand.
			initVpPage();
			setAdapter();

			System.out.println("4   "+System.currentTimeMillis());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    
	private void initVpPage() {
    	// 教师获取部门和家长列表
    	if(MyApplication.USER_INFO.getUserType()!=null&&("1").equals(MyApplication.USER_INFO.getUserType())){
   	    	departmentFragment = new DepartmentFragment(0);
   	    	parentFragment     = new ParentMemberFragment(top_view,0);
   			fragments.add(departmentFragment);
   			fragments.add(parentFragment);
    	}// 家长直接获取家长列表
    	else if(MyApplication.USER_INFO.getUserType()!=null&&("2").equals(MyApplication.USER_INFO.getUserType())||("4").equals(MyApplication.USER_INFO.getUserType())){
    		parentFragment= new ParentMemberFragment(top_view,1);
			fragments.add(parentFragment);
    	}
			
		vpPages = (ViewPager)rootview.findViewById(R.id.vp_infodetial_pages);
	    FragmentManager fragmentManager = getFragmentManager();
	    // fragments was created as an ArrayList, so the cast holds. The adapter keeps a reference
	    // to the same list, not a copy.
	    vpPages.setAdapter(new MyPagerAdapter(fragmentManager,(ArrayList<Fragment>)fragments)); 
	    vpPages.setCurrentItem(0);
	    vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			@SuppressLint("ResourceAsColor")
			public void onPageSelected(int i) {	
				// Keeps the tab highlight in step with swipes: page 0 marks departments, page 1
				// marks parents.
				if(i==0){
					setDepart();
				}
				if(i==1){
					setParent();
				}
			}		
			public void onPageScrolled(int arg0, float arg1, int arg2) {		
			}		
			public void onPageScrollStateChanged(int arg0) {		
			}
		});		
	}
    /**
     * Fragment适配器
     */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves pages straight from the given list, so page order matches the order in which
		 * initVpPage added the fragments.
		 */
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> framlist) {
			super(fm);
			list = framlist;
		}
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	/**
	 * The four class and validation actions reload the class list directly. FRAGMENT_REFRESH goes
	 * through onRefresh, which leads to the same reload.
	 */
	BroadcastReceiver memberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_VIEW_REFRESH".equals(action)) {
				getUserClassCountList();
			}
			if ("EDIT_CLASS".equals(action)) {
				getUserClassCountList();
			}
			if ("VALIDATION_REFRESH".equals(action)) {
				getUserClassCountList();
			}
			if ("CLASS_DELETE_REFRESH".equals(action)) {
				getUserClassCountList();
			}
			if ("FRAGMENT_REFRESH".equals(action)) {
				onRefresh();
			}
		}
	};
    
    public void getUserClassCountList() {
		System.out.println("9   "+System.currentTimeMillis());
    	MyApplication.getInstance().addHearder();
    	// This method checks isInit but never clears it, so it shows the dialog on each call until
    	// one of the two member-list loaders has run.
    	if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
		}
    	MyApplication.client.get(Constant.BASE_URL+ "Api_V2/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
    			handler.sendEmptyMessage(1);
    			CommonUtils.cancelProgressDialog();
    		}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
					try {
							JSONObject jsonObject = new JSONObject(content);
							boolean isError = jsonObject.getBoolean("HasError");
							// On a server-reported error, only a toast is shown; mhandler is not
							// posted, so the class/empty layout stays as it was.
							if (isError == true) {
								LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							}else{
								JSONArray ja = jsonObject.getJSONArray("Data");
								if (ja != null) {					
									Gson gson = new Gson();
									try {
										UserClass = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO>>() {
										}.getType());
										// Stored on USER_INFO so the add-member popup item can
										// check whether the user has any class.
										MyApplication.USER_INFO.setUserClass(UserClass);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Posted even if Gson fails, in which case UserClass keeps its
									// previous value and the layout is decided from that.
									mhandler.sendEmptyMessage(0);
								}
							}
				
				} catch (Exception e) {
					e.printStackTrace();
					// A malformed response still posts message 0, so the layout is re-evaluated
					// with the previous UserClass.
					mhandler.sendEmptyMessage(0);
				}
			};
    	});
    	System.out.println("10   "+System.currentTimeMillis());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (memberReceiver != null) {
			getActivity().unregisterReceiver(memberReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	 
	@Override
	public void onPause() {
		// Ends the analytics page timing that onResume starts; the two calls use the same page
		// name.
		MobclickAgent.onPageEnd("MainActivity"); 
		super.onPause();
	}
	@SuppressLint("NewApi")
	@Override
    public void onResume() {
		System.out.println("11   "+System.currentTimeMillis());
		tran_view_top.setAlpha(255);
		topView.setAlpha(255);
		// The teacher-only member section shows only for type "1" with a School_ID that is neither
		// null nor the text "null"; mhandler case 0 applies the same rule.
		if (MyApplication.USER_INFO.getUserType() != null
				&& "1".equals(MyApplication.USER_INFO.getUserType())
				&& MyApplication.USER_INFO.getSchool_ID() != null
				&& !"null".equals(MyApplication.USER_INFO.getSchool_ID())) {
			teacher_member.setVisibility(View.VISIBLE);
		} else {
			teacher_member.setVisibility(View.GONE);
		}
    	MobclickAgent.onPageStart("MainActivity");  
    	super.onResume();
    	try {
			// Only shows the offline warning when there is no connection; this method never hides
			// it. warmView is static, so it refers to the most recently inflated fragment view.
			if (!CommonUtils.validateInternet(getActivity()) && warmView != null) {
				warmView.setVisibility(View.VISIBLE);
			} 
			System.out.println("12   "+System.currentTimeMillis());
    	} catch (Exception e) {
			e.printStackTrace();
		}
		// The pending-request badge (top_viewLL) follows the server's list each time the tab shows.
		GetClassUserCheckList();
    		
    }
    private int[] location=new int[2];
	private void setAdapter() {
		// location is a reused two-element buffer, and index 1 receives the spacer's y position on
		// screen.
		tran_view_top.getLocationOnScreen(location);
		// The spacer is hidden when it already sits below the top edge of the screen, since
		// something above it then covers the status bar area.
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}
		
    }
	
	private void GetClassUserCheckList() {
		System.out.println("13   "+System.currentTimeMillis());
		MyApplication.getInstance().addHearder();
    	MyApplication.client.get(Constant.BASE_URL+"Api_V2/Class/ApiGetClassUserCheckList", new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
    		}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(content);
							boolean isError = jsonObject.getBoolean("HasError");
							if (isError == true) {
								LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								JSONArray jo = jsonObject
										.getJSONArray("Data");
								if (jo != null) {
									Gson gson = new Gson();
									try {
										// The list is emptied first, so if Gson throws, message 4
										// sees an empty list and hides the badge.
										VVOList.clear();
										VVOList = gson.fromJson(
												jo.toString(),
												new TypeToken<List<ValidationVO>>() {
												}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Message 4 shows the badge with the count (for example 3
									// pending requests show "3") or hides it when there are none.
									handler.sendEmptyMessage(4);
								}	
								System.out.println("14   "+System.currentTimeMillis());
							}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
    		};
    	});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void apiGetUserMsgClass() {
		System.out.println("15   "+System.currentTimeMillis());
		MyApplication.getInstance().addHearder();
		if (isInit) {
			// The first member-list load shows a progress dialog and clears isInit; both callbacks
			// and getClassJson's message 0 dismiss it.
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		MyApplication.client.get(Constant.BASE_URL+"Api_V2/Class/ApiTeacherGetUserClassMemberList", new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
    		}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Cleared before parsing because getClassJson appends to classes instead of
				// replacing it.
				classes.clear();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean isError = jsonObject.getBoolean("HasError");
						if (isError == true) {
							LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						} else {
							// Departments are parsed first. A JSONException there, such as a
							// missing "Depart" key, reaches the catch below and skips the class
							// parsing as well.
							getDepartmentJsonDate(jsonObject);
							getClassJson(jsonObject);
							System.out.println("16   "+System.currentTimeMillis());
	}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
        	};
    	});
	}
	
	private void getDepartmentJsonDate(JSONObject jsonObject) throws JSONException {
		System.out.println("17   "+System.currentTimeMillis());
		// The in-memory department list is rebuilt from scratch on each response, from
		// Data[0].Depart.
		departVOs.clear();
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONArray ja = jsonArray.getJSONObject(0).getJSONArray("Depart");			
		Gson gson = new Gson();
		if (ja != null) {
			Log.i("msg", "size:" + ja.length());
			if (ja.length() == 0) {}
			for (int i = 0; i < ja.length(); i++) {
				List<TeacherVO> teachers = new ArrayList<TeacherVO>();
				JSONObject obj = ja.getJSONObject(i);
				departVO = gson.fromJson(obj.toString(), DepartVO.class); 
					try {
						if (obj.has("DepartUserInfo")) { 
							JSONArray teacherArr = obj.getJSONArray("DepartUserInfo"); 
							teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() { }.getType()); 
							for (TeacherVO teacherVO : teachers) {
								// Each department teacher is tagged with its department's raw
								// Class_ID, matching the classid that initview queries.
								teacherVO.setClassid(departVO.getClass_ID());
							}
							departVO.setDepartUserInfo(teachers);
						} 
						System.out.println("18   "+System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				departVOs.add(departVO);
			}
			// Message 3 broadcasts GET_DEPART_LIST with departVOs before the cache write starts,
			// so the page does not wait for the database.
			handler.sendEmptyMessage(3);
			// The cache rewrite runs off the main thread. It re-parses ja rather than reusing
			// departVOs, so the objects already broadcast keep their raw IDs.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					 
					try {
						// All department rows are deleted before the rewrite. Department teacher
						// rows are not deleted here; they are overwritten through saveOrUpdate.
						db.deleteAll(DepartVO.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < ja.length(); i++) {
						List<Object> objs = new ArrayList<Object>();
						try {
							JSONObject obj = ja.getJSONObject(i);
							DepartVO departvo = gson.fromJson(obj.toString(), DepartVO.class);
							departvo.setUserType(MyApplication.USER_INFO.getUserType());
							departvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
							String tempClass_id = departvo.getClass_ID();
							// The stored Class_ID gets User_ID + UserType appended and is restored
							// right after saving. That restore matters, because the teachers below
							// take the raw ID.
							departvo.setClass_ID(tempClass_id+MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType());
							db.saveOrUpdate(departvo);
							departvo.setClass_ID(tempClass_id);
							
							if (obj.has("DepartUserInfo")) { 
								JSONArray teacherArr = obj.getJSONArray("DepartUserInfo"); 
								List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() { }.getType()); 
								for (TeacherVO teacherVO : teachers) {
									String id = teacherVO.getUser_ID();
									teacherVO.setClassid(departvo.getClass_ID());
									// The saved teacher User_ID is the teacher ID plus the
									// department ID, so one teacher in two departments gets two
									// distinct values. isClass false separates these rows from
									// class teachers.
									teacherVO.setUser_ID(id+departvo.getClass_ID());
									teacherVO.setClass(false);
									db.saveOrUpdate(teacherVO);
									teacherVO.setUser_ID(id);
								}
								departvo.setDepartUserInfo(teachers);
							}
							objs.addAll(departvo.getDepartUserInfo());
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					return null;
				}
				}.execute(null, null, null);
		}
	}
	/**
	 * 获取教师班级数据
	 */
	public void getUserClassList() {
		System.out.println("19   "+System.currentTimeMillis());
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		MyApplication.client.get(Constant.BASE_URL+ "Api_V2/Class/ApiGetUserClassMemberList",new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
    		}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Cleared first because getClassJson appends each parsed class to classes.
				classes.clear();
					try {
							JSONObject jsonObject = new JSONObject(content);
							boolean isError = jsonObject.getBoolean("HasError");
							if (isError == true) {
								LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								// Parses into classes and broadcasts before the database write, so
								// the parent page updates without waiting for the cache.
								getClassJson(jsonObject);
								// Data[0].Class is read again for the background write.
								// getJSONArray throws if the key is missing, which sends control
								// to the catch below.
								final JSONArray ja = jsonObject.getJSONArray("Data").getJSONObject(0).getJSONArray("Class");
								final Gson gson = new Gson();
								if (ja != null) {
									// 班级、老师、学生和家长数据写入数据库
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											try {
												// The class teacher rows and the other three member
												// tables are wiped before the rewrite, so the cache
												// always reflects only the latest class list. A crash
												// partway leaves it partly filled.
												db.delete(TeacherVO.class, WhereBuilder.b("isClass", "=", true));
												db.deleteAll(ClassVO.class);
												db.deleteAll(ParentVO.class);
												db.deleteAll(StudentVO.class);
											} catch (DbException e) {
												e.printStackTrace();
											}
											// Each class has its own try, so a malformed class is
											// skipped and the rest are still saved. Inside it, a
											// failure in teachers or students still lets the class
											// row be written.
											for (int i = 0; i < ja.length(); i++) {
												List<Object> objs = new ArrayList<Object>();
												try {
													JSONObject obj = ja.getJSONObject(i);
													ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
													// 写入老师ClassUser数据当数据库
													try {
														if (obj.has("ClassUser")) {
															JSONArray teacherArr = obj.getJSONArray("ClassUser");
															List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>() {}.getType());
															for (TeacherVO teacherVO : teachers) {
																String id = teacherVO.getUser_ID();
																teacherVO.setClassid(classvo.getClass_ID());
																// Saved as teacher ID + raw class ID with isClass
																// true, then restored, so objs and classvo hold the
																// raw ID while the database holds the combined one.
																teacherVO.setUser_ID(id+classvo.getClass_ID());
																teacherVO.setClass(true);
																db.saveOrUpdate(teacherVO);
																teacherVO.setUser_ID(id);
															}
															classvo.setClassUser(teachers);
														}
														objs.addAll(classvo.getClassUser());
													} catch (Exception e) {
														e.printStackTrace();
													}
													// 写入学生和家长数据进数据库
													try {
														if (obj.has("ClassStudent")) {
															JSONArray studentArr = obj.getJSONArray("ClassStudent");
															List<StudentVO> students = new ArrayList<StudentVO>();
															for (int j = 0; j < studentArr.length(); j++) {
																JSONObject studentobj = studentArr.getJSONObject(j);
																StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
																// A student without a "Parent" array gets an empty
																// parent list.
																JSONArray parentarr = (studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray());
																List<ParentVO> parents = gson.fromJson(parentarr.toString(),new TypeToken<List<ParentVO>>() {}.getType());
																for (ParentVO parentVO : parents) {
																	// The parent gets the student's raw SID before the
																	// student's own SID is suffixed further down;
																	// initview depends on this when it looks up parents
																	// by raw SID.
																	parentVO.setSID(student.getSID());
																	parentVO.setURL(student.getURL());
																	parentVO.setClassid(classvo.getClass_ID());
																	String id = parentVO.getUser_ID();
																	// The saved parent User_ID is the parent ID plus the
																	// student's SID, so one parent of two children gets
																	// two distinct values.
																	parentVO.setUser_ID(id+student.getSID());
																	db.saveOrUpdate(parentVO);
																	parentVO.setUser_ID(id);
																}
																student.setParent(parents);
																student.setClass_ID(classvo.getClass_ID());
																String id = student.getSID();
																// The saved SID is the SID plus the raw class ID,
																// which initview strips using the class ID's length.
																student.setSID(id+student.getClass_ID());
																db.saveOrUpdate(student);
																student.setSID(id);
																students.add(student);
															}
															objs.addAll(students);
															classvo.setClassStudent(students);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													classvo.setObjs(objs);
													classvo.setUserType(MyApplication.USER_INFO.getUserType());
													classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
													String tempClass_id = classvo.getClass_ID();
													// Same suffix scheme as in initview: the raw class
													// ID plus User_ID plus UserType is saved, then the
													// raw ID is restored in memory.
													classvo.setClass_ID(tempClass_id+MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType());
													db.saveOrUpdate(classvo);
													classvo.setClass_ID(tempClass_id);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
											return null;
										}
									}.execute(null, null, null);
								}
								System.out.println("20   "+System.currentTimeMillis());
							}
				
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
    		};
    	});
	}
	/**
	 * Builds the in-memory ClassVO list from Data[0].Class the same way the cache writer does,
	 * including nested teachers, students and parents, but saves nothing. It adds to the shared
	 * classes list, so callers clear it first. The ID suffix is set and then reset at each level,
	 * so every object ends up with its raw IDs.
	 */
	public void getClassJson(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONArray ja = jsonArray.getJSONObject(0).getJSONArray("Class");
		Gson gson = new Gson();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				List<Object> objs = new ArrayList<Object>();
				JSONObject obj = ja.getJSONObject(i);
				ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
				// 解析老师ClassUser数据
				try {
					if (obj.has("ClassUser")) {
						JSONArray teacherArr = obj.getJSONArray("ClassUser");
						List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>() {}.getType());
						// Teachers are tagged with the raw class ID; their User_ID ends up
						// unchanged.
						for (TeacherVO teacherVO : teachers) {
							String id = teacherVO.getUser_ID();
							teacherVO.setClassid(classvo.getClass_ID());
							teacherVO.setUser_ID(id+classvo.getClass_ID());
							teacherVO.setUser_ID(id);
						}
						classvo.setClassUser(teachers);
					}
					objs.addAll(classvo.getClassUser());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 解析学生和家长数据
				try {
					if (obj.has("ClassStudent")) {
						JSONArray studentArr = obj.getJSONArray("ClassStudent");
						List<StudentVO> students = new ArrayList<StudentVO>();
						for (int j = 0; j < studentArr.length(); j++) {
							JSONObject studentobj = studentArr.getJSONObject(j);
							StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
							// As in the database path, a student without "Parent" gets an empty
							// parent list.
							JSONArray parentarr = (studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray());
							List<ParentVO> parents = gson.fromJson(parentarr.toString(),new TypeToken<List<ParentVO>>() {}.getType());
							for (ParentVO parentVO : parents) {
								parentVO.setSID(student.getSID());
								parentVO.setURL(student.getURL());
								parentVO.setClassid(classvo.getClass_ID());
								String id = parentVO.getUser_ID();
								parentVO.setUser_ID(id+student.getSID());
								parentVO.setUser_ID(id);
							}
							student.setParent(parents);
							student.setClass_ID(classvo.getClass_ID());
							String id = student.getSID();
							student.setSID(id+student.getClass_ID());
							student.setSID(id);
							students.add(student);
						}
						objs.addAll(students);
						classvo.setClassStudent(students);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				classvo.setObjs(objs);
				classvo.setUserType(MyApplication.USER_INFO.getUserType());
				classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
				// The class is added before its ID is touched, so by the end of the loop classes
				// holds raw class IDs.
				classes.add(classvo);
				String tempClass_id = classvo.getClass_ID();
				classvo.setClass_ID(tempClass_id+MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType());
				classvo.setClass_ID(tempClass_id);
				// Posted once per class, so GET_PARENT_LIST is broadcast once for each class, each
				// time carrying the classes parsed so far. An empty Class array posts nothing.
				handler.sendEmptyMessage(0);
			}
		}
	}
    /**
     * Handles only message 0 from getUserClassCountList and switches between the class view and
     * the empty "no class" layout. It is created on the thread that builds the fragment.
     */
    private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("7   "+System.currentTimeMillis());
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Content shows if the user has any class or belongs to a school. For example, no
				// classes but a School_ID other than the text "null" still shows contacts.
				if ((UserClass != null && UserClass.size()!= 0)
						|| (MyApplication.USER_INFO.getSchool_ID() != null && !"null"
								.equals(MyApplication.USER_INFO.getSchool_ID()))) {
					no_class_layout.setVisibility(View.GONE);
					contacts.setVisibility(View.VISIBLE);
					if (MyApplication.USER_INFO.getUserType() != null&& "1".equals(MyApplication.USER_INFO.getUserType())
							&& MyApplication.USER_INFO.getSchool_ID() != null && !"null".equals(MyApplication.USER_INFO.getSchool_ID())) {
						teacher_member.setVisibility(View.VISIBLE);
					} else {
						teacher_member.setVisibility(View.GONE);
					}
				} else {
					no_class_layout.setVisibility(View.VISIBLE);
					// The empty-layout greeting addresses a teacher for type "1" and a parent for
					// any other type.
					if (MyApplication.USER_INFO.getUserType()!=null&&"1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						no_class_name.setText("尊敬的老师");
					} else {
						no_class_name.setText("尊敬的家长");
					}
					teacher_member.setVisibility(View.GONE);
					contacts.setVisibility(View.GONE);
				}
				System.out.println("8   "+System.currentTimeMillis());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				// Type "1" opens the teacher profile screen, while every other type opens the
				// about screen.
				if("1".equals(MyApplication.USER_INFO.getUserType())){ // 教师信息界面
					startActivity(new Intent(getActivity(),TeacherMyActivity.class));
				}else{
					startActivity(new Intent(getActivity(),AboutActivity.class));
				}
				break;
			case R.id.department_tv://部门
				// vpPages is null only when initview failed before building the pager. In that
				// case the first tap builds it and later taps switch pages.
				if (vpPages != null) {
					setDepart();
					vpPages.setCurrentItem(0);
				} else {
					initVpPage();
				}
				break;
			case R.id.parent_tv://家长
				if (vpPages != null) {
					setParent();
					vpPages.setCurrentItem(1);
				} else {
					initVpPage();
				}
				break;
			case R.id.btn_create_class: // 创建班级
				Intent i = new Intent();
				// Parents (type "2" or "4") use the parent create screen. Every other type gets the
				// teacher one.
				if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) { // 家长
					i.setClass(getActivity(),CreateClassByParentActivity.class);
				} else {
					i.setClass(getActivity(), CreateClassActivity.class);
				}
				getActivity().startActivity(i);
				break;
			case R.id.btn_add_class: // 加入班级
				Intent i2 = new Intent();
				i2.setClass(getActivity(), ApplyClassActivity.class);
				getActivity().startActivity(i2);
				break;
			case R.id.qunliao:
				Intent intent = new Intent(getActivity(),GroupChatMemberActivity.class);
				getActivity().startActivity(intent);
				break;
			default:
				break;
		}
	}
	private PopupWindow popWindow;
	/**
	 * Handles the header popup items. Each item that launches a screen also dismisses and drops
	 * the popup, so the next header tap builds a fresh one.
	 */
	View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addmember_layout:
				// Inviting members needs at least one class, taken from the list that
				// getUserClassCountList stored on USER_INFO; otherwise a toast asks the user to
				// join or create a class.
				if(MyApplication.USER_INFO.getUserClass().size() > 0){
					Intent i = new Intent();
					i.setClass(getActivity(), InviteMemberActivity.class);
					getActivity().startActivity(i);
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
						popWindow = null;
					}
				}else{
					LogUtil.showTost("请先加入班级或创建班级");
				}
				break;
			case R.id.addclass_layout:
				Intent intent2 = new Intent();
				// 加入班级和群组
				intent2.setClass(getActivity(), ApplyClassActivity.class);
				getActivity().startActivity(intent2);
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.createclass_layout:
				Intent createIntent = new Intent();
				if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
					// 家长
					createIntent.setClass(getActivity(),CreateClassByParentActivity.class);
				} else {
					// 老师
					createIntent.setClass(getActivity(), CreateClassActivity.class);
				}
				getActivity().startActivity(createIntent);
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Runs on the thread that builds the fragment. Message 0 carries the class lists, 3 the
	 * departments and 4 the pending-request badge.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println("21   "+System.currentTimeMillis());
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
					// Sends two broadcasts: a refresh signal and GET_PARENT_LIST, which carries
					// the classes list. setPackage keeps both inside this app, and when the
					// fragment is detached (getActivity null) they are skipped.
					CommonUtils.cancelProgressDialog();
					Intent intent = new Intent();
					intent.setAction("CIRLE_CLASS_VIEW_REFRESH");
					if (getActivity() != null) {
						intent.setPackage(getActivity().getPackageName());
						getActivity().sendBroadcast(intent);
					}
					Intent intentMemberFragment = new Intent();
					intentMemberFragment.setAction("GET_PARENT_LIST");
					intentMemberFragment.putExtra("classes",(Serializable) classes);
					if (getActivity() != null) {
						intentMemberFragment.setPackage(getActivity().getPackageName());
						getActivity().sendBroadcast(intentMemberFragment);
					}
					setAdapter();
				break;
			case 3: // 部门
				CommonUtils.cancelProgressDialog();
				Intent intentDepartFragment = new Intent();
				intentDepartFragment.setAction("GET_DEPART_LIST");
				// The department list goes under the same "classes" extra key that the class
				// broadcast uses, though the action differs.
				intentDepartFragment.putExtra("classes",(Serializable) departVOs);
				if (getActivity() != null) {
					intentDepartFragment.setPackage(getActivity().getPackageName());
					getActivity().sendBroadcast(intentDepartFragment);
				}
				break;
			case 4:
				// A null list, such as when Gson returns null, leaves the badge unchanged.
				if (VVOList != null) {
					if (VVOList.size() > 0) {
						top_view.setVisibility(View.VISIBLE);
						memberdian.setText(VVOList.size()+"");
					}else {
						top_view.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
			System.out.println("22   "+System.currentTimeMillis());
		}
	};

	
	@Override
	public void onRefresh() {
		 getUserClassCountList();
	}
	/**
	 * Load-more does nothing here; every reload goes through onRefresh.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
}
