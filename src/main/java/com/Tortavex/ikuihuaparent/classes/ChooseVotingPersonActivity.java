/*
 * Lets the user pick vote recipients on two pages and returns the checked people as the activity
 * result. The first page holds teachers grouped by department; the second holds class members,
 * meaning teachers and students, each student carrying their parents. onCreate reads the lists
 * passed in the intent, then initView builds both pages and starts the department request. That
 * request's handler message 1 builds the pager with one or two pages and then starts the class
 * request, whose message 0 fills the class list. currentPosition decides which page the select-all
 * button and the returned result act on, while isAll and isclassAll hold each page's toggle state.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseVotingClassAdapter;
import com.Tortavex.ikuihuaparent.adapter.ChooseVotingDepartmentAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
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

/**
 * 选择投票人
 */
@SuppressLint("InflateParams")
public class ChooseVotingPersonActivity extends UMBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Pages handed to the pager; complete replaces this with a new list of one or two inflated
	 * views, depending on whether departments exist.
	 */
	private List<View> listViews = new ArrayList<View>();
	private ChooseVotingClassAdapter expandContactAdapter;
	private ChooseVotingDepartmentAdapter chooseDepartmentContactAdapter;
	/**
	 * List on the parent (class) page; it is pull-to-refreshable and is expanded at group 0 when
	 * only one class came back.
	 */
	EXListView parentListview;
	private EXListView departListview;
	MyPagerAdapter myPagerAdapter;
	
	private TextView identity_textview;
	private RelativeLayout layout_back;
	private TextView choose_all;
	private TextView department_tv, parent_tv,tv_right;
	private View parent_view,department_view;
	private View depart , parent;
	private ColorStateList zone_green_color,blue,grey_black;
	private MyViewPager vp_infodetial_pages;
	private LinearLayout depart_Tab, parent_Tab;
	/**
	 * Class groups shown on the parent page. The adapter is given this same list, so chooseAll,
	 * deleteAll, chooseStatus and returnTotalChoose all read and write the objects it displays.
	 */
	List<ClassVO> classes = new ArrayList<ClassVO>();
	
	/**
	 * Number of classes in the last class response; when it is 1 the handler opens that single
	 * group.
	 */
	int group_size = 0 ;
	private int depart_group_size = 0 ;
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	
	/**
	 * 0 means the teacher (department) page and 1 the parent (class) page. It picks which lists
	 * the select-all button and the returned result use, and stays 1 when only the parent page
	 * exists.
	 */
	private int currentPosition = 0;//实时选取
	
	//是否全选
	private boolean isAll = true;
	/**
	 * isAll belongs to the teacher page and isclassAll to the parent page. True means nothing is
	 * checked and the button shows 全选, so the next press selects everything.
	 */
	private boolean isclassAll = true;
	
	/**
	 * Created with the activity on the main thread, so both cases update views there. Message 1
	 * comes from the department request and message 0 from the class request that case 1 starts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// When the caller passed a non-empty list, it replaces the freshly parsed classes,
				// so the caller's objects and their check flags are what the adapter shows.
				if (classesReturn!=null&&classesReturn.size()>0) {
					classes.clear();
					classes.addAll(classesReturn);
				}
				expandContactAdapter.setClasses(classes);
				expandContactAdapter.notifyDataSetChanged();
				if (group_size == 1) {
					parentListview.expandGroup(0);
				}
				break;
			case 1:
				// With no departments the pager gets only the parent page and the teacher tab is
				// hidden. This test reads departVOs as parsed from the server, before any copy
				// from departVOsReturn.
				if(departVOs.size()<=0){
					complete(false);
					identity_textview.setText(" 家长");
					depart_Tab.setVisibility(View.GONE);
				}else{
					depart_Tab.setVisibility(View.VISIBLE);
					complete(true);
					if (departVOsReturn!=null&&departVOsReturn.size()>0) {
						departVOs.clear();
						departVOs.addAll(departVOsReturn);
					}
					chooseDepartmentContactAdapter.setClasses(departVOs);
					chooseDepartmentContactAdapter.notifyDataSetChanged();
					
					if (depart_group_size == 1) {
						departListview.expandGroup(0);
					}
				}
				// The class request starts only here, after the department result is handled,
				// whether or not departments exist.
				apiGetUserMsgClass();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Lists from the launching intent. getSerializableExtra gives null when the caller sent no
	 * such extra, which the handler checks before copying.
	 */
	private List<ClassVO> classesReturn = new ArrayList<ClassVO>();
	private List<DepartVO> departVOsReturn = new ArrayList<DepartVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_voting_person);
		classesReturn = (List<ClassVO>)getIntent().getSerializableExtra("classes");
		departVOsReturn = (List<DepartVO>)getIntent().getSerializableExtra("departes");
		initView();
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initView() {
		depart_Tab = (LinearLayout) getView(R.id.depart_Tab);
		parent_Tab = (LinearLayout)getView(R.id.parent_Tab);
		
		layout_back=(RelativeLayout)getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		choose_all = (TextView)findViewById(R.id.choose_all);
		choose_all.setOnClickListener(this);
		
		tv_right = (TextView)getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		
		identity_textview = (TextView)getView(R.id.identity_textview);
		
		Resources resource = getBaseContext().getResources();
		
		parent_tv = (TextView)findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv = (TextView)findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		blue = resource.getColorStateList(R.color.blue);
		grey_black = resource.getColorStateList(R.color.grey_black);

		vp_infodetial_pages=(MyViewPager)getView(R.id.vp_infodetial_pages);
		
		LayoutInflater inflater = getLayoutInflater();
		
		// Both pages inflate the same layout, so each page's person_listview is looked up inside
		// its own root view.
		depart = inflater.inflate(R.layout.depart_layout,null);
		parent = inflater.inflate(R.layout.depart_layout,null);
		
		departListview = (EXListView)depart.findViewById(R.id.person_listview);
		departListview.setPullLoadEnable(false);
		departListview.setPullRefreshEnable(true);
		// Pull-to-refresh on the teacher page reloads the departments, which in turn reloads the
		// classes through message 1.
		departListview.setXListViewListener(new EXListView.IEXListViewListener() {

			@Override
			public void onRefresh() {
				apiGetSchoolNoticeUserInfo();
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		
		parentListview = (EXListView)parent.findViewById(R.id.person_listview);
		parentListview.setPullLoadEnable(false);
		parentListview.setPullRefreshEnable(true);
		// Pull-to-refresh on the parent page reloads only the classes.
		parentListview.setXListViewListener(new EXListView.IEXListViewListener() {

			@Override
			public void onRefresh() {
				apiGetUserMsgClass();
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		expandContactAdapter = new ChooseVotingClassAdapter(this);
		parentListview.setAdapter(expandContactAdapter);
		// Each check change in an adapter recounts that page's selection, so the select-all label
		// stays in step with manual ticks.
		expandContactAdapter.setCheckListener(new ChooseVotingClassAdapter.CheckListener() {
			
			@Override
			public void isCheck() {
				chooseStatus();
			}
		});
		
		chooseDepartmentContactAdapter = new ChooseVotingDepartmentAdapter(this);
		departListview.setAdapter(chooseDepartmentContactAdapter);
		chooseDepartmentContactAdapter.setCheckListener(new ChooseVotingDepartmentAdapter.DepartCheckListener() {
			
			@Override
			public void isCheck() {
				departChooseStatus();
			}
		});
		
		// Only the department request starts here; the class request follows from the handler.
		apiGetSchoolNoticeUserInfo();
	}
	
	/**
	 * 查询教师是否勾选的状态
	 */
	public void departChooseStatus() {
		// Counts checked teachers across all departments. Any nonzero count switches the button to
		// 取消, so the next press clears the page instead of selecting it.
		int i = 0 ;
		for (DepartVO departVO : departVOs) {
			List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
			if (teacherVOs!=null) {
				for (TeacherVO teacherVO : teacherVOs) {
					if (teacherVO.isCheck()) {
						i++;
					}
				}
			}
		}
		if (i == 0) {
			choose_all.setText("全选");
			isAll = true;
		}else {
			choose_all.setText("取消");
			isAll = false;
		}
	}

	public void complete(boolean hasDepart){
		
		// A new list and a new adapter are made on each call, so a refresh rebuilds the pages
		// rather than editing the old adapter.
		listViews = new ArrayList<View>();
		if(hasDepart){
			listViews.add(depart);
			listViews.add(parent);
		}else{
			// With a single page, position 0 is the parent page, so currentPosition is set to 1
			// here to make select-all and the result act on classes.
			currentPosition = 1;
			listViews.add(parent);
		}
		
		
		myPagerAdapter=new MyPagerAdapter(listViews);
		
		vp_infodetial_pages.setAdapter(myPagerAdapter);
		vp_infodetial_pages.setCurrentItem(0);
		
		vp_infodetial_pages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				// Switching pages restores that page's own toggle into the shared button label.
				if(position==0){
					setDepart();
					currentPosition = 0 ;
					if (isAll) {
						choose_all.setText("全选");
					}else {
						choose_all.setText("取消");
					}
				}
				if(position==1){
					setParent();
					currentPosition = 1 ;
					if (isclassAll) {
						choose_all.setText("全选");
					}else {
						choose_all.setText("取消");
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}
	
	/**
	 * 选择班级的全选状态
	 */
	public void chooseStatus(){
		// A checked student counts once per parent and a checked class teacher counts once. For
		// example, two checked students with 2 and 1 parents plus one checked teacher give 4, so
		// the label becomes 取消. Students without a Parent array were given an empty list when
		// parsed, so they add 0.
		int i = 0;
		for (ClassVO classVO : classes) {
			List<StudentVO> studentVOs = classVO.getClassStudent();
			for (StudentVO studentVO : studentVOs) {
				if (studentVO.isCheck()) {
					i += studentVO.getParent().size();
				}
			}
			List<TeacherVO> teacherVOs = classVO.getClassUser();
			if (teacherVOs!=null) {
				for(TeacherVO teacherVO : teacherVOs){
					if (teacherVO.isCheck()) {
						i++;
					}
				}
			}
		}
		
		if (i == 0) {
			choose_all.setText("全选");
			isclassAll = true;
		}else {
			choose_all.setText("取消");
			isclassAll = false;
		}
	}
	
	public void setDepart(){
		identity_textview.setText(" 教师");
		department_tv.setTextColor(blue);
		department_view.setBackgroundResource(R.color.blue);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}
	
	public void setParent(){
		identity_textview.setText(" 家长");
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(blue);
		parent_view.setBackgroundResource(R.color.blue);
		parent_view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 返回所有选取的对象
	 */
	public void returnTotalChoose(){
		// Only the page that is showing contributes: on page 1, checked students (not their
		// parents) and then checked teachers of each class; on page 0, checked department
		// teachers.
		List<Object> objects = new ArrayList<Object>();
		
		Intent intent = new Intent(ChooseVotingPersonActivity.this, ZonePublishActivity.class);
		
		if(currentPosition == 1){
			for (ClassVO classVO : classes) {
				List<StudentVO> studentVOs = classVO.getClassStudent();
				List<TeacherVO> teacherVOs = classVO.getClassUser();
				for (StudentVO studentVO : studentVOs) {
					if (studentVO.isCheck()) {
						objects.add(studentVO);
					}
				}
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						if (teacherVO.isCheck()) {
							objects.add(teacherVO);
						}
					}
				}
			}
		}

		if(currentPosition == 0){
			for(DepartVO departVO : departVOs){
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						if (teacherVO.isCheck()) {
							objects.add(teacherVO);
						}
					}
				}
			}
		}
		
		// The full class and department lists go back too, check flags included, alongside the
		// picked objects and the page type; the caller receives them under result code 11.
		intent.putExtra("obj", (Serializable) objects);
		intent.putExtra("type", currentPosition);
		intent.putExtra("class", (Serializable) classes);
		intent.putExtra("depart", (Serializable) departVOs);
		
		setResult(11, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_right://完成
			returnTotalChoose();
			break;
		case R.id.department_tv://教师
			setDepart();
			vp_infodetial_pages.setCurrentItem(0);
			break;
		case R.id.parent_tv://家长
			setParent();
			vp_infodetial_pages.setCurrentItem(1);
			break;
		case R.id.choose_all://全选
			// Toggles only the current page's flag, then sets or clears every check on that page.
			if (currentPosition == 0) {
				if (isAll) {
					choose_all.setText("取消");
					isAll = false;
					chooseAll();
				}else {
					choose_all.setText("全选");
					isAll = true;
					deleteAll();
				}
			}
			if (currentPosition == 1) {
				if (isclassAll) {
					choose_all.setText("取消");
					isclassAll = false;
					chooseAll();
				}else {
					choose_all.setText("全选");
					isclassAll = true;
					deleteAll();
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void chooseAll(){
		// Marks the groups as well as their members, then refreshes the adapter so the list
		// redraws with the new flags.
		if(currentPosition == 1){
			for (ClassVO classVO : classes) {
				classVO.setCheck(true);
				List<StudentVO> studentVOs = classVO.getClassStudent();
				List<TeacherVO> teacherVOs = classVO.getClassUser();
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(true);
					}
				}
				for (StudentVO studentVO : studentVOs) {
					studentVO.setCheck(true);
				}
			}
			expandContactAdapter.notifyDataSetChanged();
		}
		if(currentPosition == 0){
			for(DepartVO departVO : departVOs){
				departVO.setCheck(true);
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(true);
					}
				}
			}
			chooseDepartmentContactAdapter.notifyDataSetChanged();
		}
	}
	
	private void deleteAll(){
		// Clears group and member flags on the current page only. The other page keeps its checks,
		// and returnTotalChoose ignores them anyway.
		if(currentPosition == 1){
			for (ClassVO classVO : classes) {
				classVO.setCheck(false);
				List<StudentVO> studentVOs = classVO.getClassStudent();
				List<TeacherVO> teacherVOs = classVO.getClassUser();
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(false);
					}
				}
				for (StudentVO studentVO : studentVOs) {
					studentVO.setCheck(false);
				}
			}
			expandContactAdapter.notifyDataSetChanged();
		}
		if(currentPosition == 0){
			for(DepartVO departVO : departVOs){
				departVO.setCheck(false);
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
				if (teacherVOs!=null) {
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(false);
					}
				}
			}
			chooseDepartmentContactAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Serves fixed, already inflated views. The view itself is the page key, which is why
	 * isViewFromObject compares identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> listFragments=new ArrayList<View>();

		public MyPagerAdapter(List<View> fragments) {
			this.listFragments = fragments;
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override    
	    public int getItemPosition(Object object) {    
			// Defers to PagerAdapter, which reports every page as unchanged, so
			// notifyDataSetChanged would not rebuild pages; complete sets a fresh adapter instead.
			return super.getItemPosition(object);
	    } 

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same held view that instantiateItem added, so the view can be added
			// again later without inflating it anew.
			container.removeView(listFragments.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listFragments.get(position));
			return listFragments.get(position);
		}
	}
	
	/**
	 * 取班级人员(ApiGetClassNoticeUserInfo)：
	 * 把每个班级的老师(ClassUser)和学生(ClassStudent，各带家长 Parent)填进 classes，再发消息 0 刷新班级列表。
	 */
	public void apiGetUserMsgClass(){
		// Sets request headers on the shared client before each call.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "/Api/ClassNotice/ApiGetClassNoticeUserInfo",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						parentListview.stopRefresh();
						// 进度框是部门请求的 onStart 打开的
						CommonUtils.cancelProgressDialog();
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Closes the dialog the department request opened; classes is then rebuilt
						// from scratch from this response.
						CommonUtils.cancelProgressDialog();
						classes.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								parentListview.stopRefresh();
								LogUtil.showToast(ChooseVotingPersonActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								JSONArray ja = jsonObject.getJSONArray("Data");
								Gson gson = new Gson();
								// Recorded for the handler, which expands the group when it is the
								// only one.
								group_size = ja.length();
								Log.i("msg", "size:" + ja.length());
								for (int i = 0; i < ja.length(); i++) {
									// Mixed per-class list stored on the class as objs: teachers
									// go in first, then students.
									List<Object> objs = new ArrayList<Object>();
									JSONObject obj = ja.getJSONObject(i);
									ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
									try {
										// If parsing one class's teachers or students throws, the
										// error is printed and the class is still added with
										// whatever was parsed before the failure.
										if (obj.has("ClassUser")) {
											List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("ClassUser").toString(),
													new TypeToken<List<TeacherVO>>(){}.getType());
											for (TeacherVO teacherVO : teachers) {
												// 老师记下所在班级
												teacherVO.setClassid(classvo.getClass_ID());
											}
											classvo.setClassUser(teachers);
										}
										objs.addAll(classvo.getClassUser());
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if (obj.has("ClassStudent")) {
											JSONArray studentArr = obj.getJSONArray("ClassStudent");
											List<StudentVO> students = new ArrayList<StudentVO>();
											for (int j = 0; j < studentArr.length(); j++) {
												JSONObject studentobj = studentArr.getJSONObject(j);
												StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
												List<ParentVO> parents = new ArrayList<ParentVO>();
												// optJSONArray gives null when Parent is absent,
												// which leaves the empty list, so later counts see 0
												// parents.
												JSONArray parentArr = studentobj.optJSONArray("Parent");
												if (parentArr != null) {
													parents = gson.fromJson(parentArr.toString(),
															new TypeToken<List<ParentVO>>(){}.getType());
												}
												for (ParentVO parentVO : parents) {
													// 家长用学生的头像，记下所在班级
													parentVO.setURL(student.getURL());
													parentVO.setClassid(classvo.getClass_ID());
												}
												student.setParent(parents);
												student.setClass_ID(classvo.getClass_ID());
												students.add(student);
											}
											objs.addAll(students);
											classvo.setClassStudent(students);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// 先老师后学生
									classvo.setObjs(objs);
									classes.add(classvo);
								}
								parentListview.stopRefresh();
								// The list itself is updated in the handler, after the refresh
								// spinner has stopped.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							parentListview.stopRefresh();
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 取得部门下所有的老师
	 */
	public void apiGetSchoolNoticeUserInfo(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "/Api/ClassNotice/ApiGetSchoolNoticeUserInfo", new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Shown here and closed by whichever step ends the chain: the class
						// request's success or failure, or this request's failure or parse error.
						CommonUtils.showProgressDialog(ChooseVotingPersonActivity.this, "");
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						// On network failure no message is sent, so the pager is not set up and
						// the classes are not requested.
						departListview.stopRefresh();
						CommonUtils.cancelProgressDialog();
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						
						classes.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							Boolean hasError = jsonObject.getBoolean("HasError");
							
							if (hasError) {
								departListview.stopRefresh();
								// A server error still sends message 1, so the pager is built and
								// the class request still runs, with departVOs keeping its
								// previous content.
								handler.sendEmptyMessage(1);
							}else {
								JSONArray ja = jsonObject.getJSONArray("Data");
								Gson gson = new Gson();
								
								if(ja != null){
									departVOs.clear();
									depart_group_size = ja.length();
									Log.i("msg", "size:"+ja.length());
									for (int i = 0; i < ja.length(); i++) {
										List<StudentVO> studentVOs = new ArrayList<StudentVO>();
										
										JSONObject obj = ja.getJSONObject(i);
										DepartVO departVO = gson.fromJson(obj.toString(), DepartVO.class);
										
										try {
											if (obj.has("DepartUserInfo")) {
												JSONArray teacherArr = obj.getJSONArray("DepartUserInfo");
												List<TeacherVO> teacherVOs = gson.fromJson(teacherArr.toString(),
														new TypeToken<List<TeacherVO>>(){}.getType());
												for(TeacherVO teacherVO : teacherVOs){
													// Department teachers get the department's Class_ID
													// as their classid, just as class teachers get their
													// class's ID.
													teacherVO.setClassid(departVO.getClass_ID());
												}
												departVO.setDepartUserInfo(teacherVOs);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										// Departments are appended to departVOs, which is
										// cleared before the loop.
										departVOs.add(departVO);
									}
									departListview.stopRefresh();
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							// A parse error here also ends the chain: message 1 is not sent, so no
							// class request follows.
							departListview.stopRefresh();
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
