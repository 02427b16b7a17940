/*
 * A contact screen with two swipeable tabs, departments and class members, backed by
 * DepartmentFragment and ParentFragment in a ViewPager. initView builds the tab headers, the pager
 * and the listeners, then makes one request to ApiGetChatUserInfo. On success, the first "Data"
 * element is parsed into departes and classes. Each list is handed to the handler, which
 * broadcasts it under an action limited to this app's package. setDepart and setParent keep the
 * header styling in step with the pager, whether the tab changes by a click or a swipe.
 */
package com.Tortavex.ikuihuaparent.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.fragment.DepartmentFragment;
import com.Tortavex.ikuihuaparent.fragment.ParentFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout top_view;
	private TextView department_tv;
    private View department_view;
    private TextView parent_tv;
    private View parent_view;

    private Fragment departmentFragment;
	private Fragment parentFragment;
	/**
	 * Colour lists for the active tab (green) and the inactive tab (grey black), loaded once in
	 * initView.
	 */
	private ColorStateList zone_green_color,grey_black ;
	
	/**
	 * Filled by getJsonDate and broadcast as GET_PARENT_MESSAGE_LIST; it is cleared at the start
	 * of each successful response.
	 */
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	/**
	 * Filled by getDepartmentJsonDate and broadcast as GET_DEPART_LIST; departments are appended
	 * to it without clearing.
	 */
	private List<DepartVO> departes = new ArrayList<DepartVO>();
	/**
	 * Set to the department count, then overwritten by the class count when both lists parse.
	 */
	private int group_size = 0;
	private ViewPager vpPages;
	/**
	 * Pager pages in order: index 0 is departments and index 1 is the parent fragment, matching
	 * the index checks in onPageSelected and onClick.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initView();
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		
		parent_tv = (TextView) this.findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv = (TextView) this.findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);

		department_view = this.findViewById(R.id.department_view);
		parent_view = this.findViewById(R.id.parent_view);
		// 显示所属部门通知
		departmentFragment = new DepartmentFragment(0);
		top_view = (RelativeLayout) this.findViewById(R.id.top_view);
		//显示老师和家长
		parentFragment = new ParentFragment(top_view);
		fragments.add(departmentFragment);
		fragments.add(parentFragment);

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactActivity.this.onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// The cast succeeds because fragments was created as an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>)fragments));
		vpPages.setCurrentItem(0);
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				// Swiping keeps the header in step: page 0 highlights departments and page 1
				// highlights the other tab.
				if (arg0 == 0) {
					setDepart();
				}

				if (arg0 == 1) {
					setParent();
				}

			}

		});
		apiGetUserMsgClass();
	}
	
	/**
	 * Serves fragments straight from the list it was given. FragmentPagerAdapter calls getItem
	 * only for a position whose fragment the FragmentManager does not already hold.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			listFragments=fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}
	

	/**
	 * Marks the department tab active with green text and a visible green underline, and turns the
	 * other tab grey with its underline hidden; setParent does the reverse.
	 */
	public void setDepart() {

		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(TextView.VISIBLE);
		
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(TextView.GONE);
	}
	
	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(TextView.GONE);
		
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(TextView.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 101 also closes this screen; any other result is ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Failure only reaches the base handler, so both lists stay empty and no broadcast is sent.
	 */
	public void apiGetUserMsgClass() {
		MyApplication.getInstance().addHearder();
		String path = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetChatUserInfo";
		MyApplication.client.get(path, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("msg", content);
						CommonUtils.cancelProgressDialog();
						// Clearing first means a repeated response does not duplicate classes.
						classes.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ContactActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								// Departments are parsed first, so GET_DEPART_LIST is queued ahead
								// of GET_PARENT_MESSAGE_LIST. If department parsing throws, for
								// example when "Depart" is missing, the outer catch means class
								// parsing never runs.
								getDepartmentJsonDate(jsonObject);

								getJsonDate(jsonObject);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}

				});

	}
	
	/**
	 * Reads Data[0].Depart. Each element becomes a DepartVO, with its DepartUserInfo parsed as
	 * TeacherVO and tagged with the department's Class_ID. An error in one department's users is
	 * caught, so that department is still added, just without the users this step would set.
	 */
	private void getDepartmentJsonDate(JSONObject jsonObject)
			throws JSONException {
		JSONObject jsonArray = jsonObject.getJSONArray("Data").getJSONObject(0);
		JSONArray ja =jsonArray.getJSONArray("Depart");
		Gson gson = new Gson();
		if (ja != null) {
			group_size = ja.length();
			Log.i("msg", "size:" + ja.length());
			for (int i = 0; i < ja.length(); i++) {
				List<Object> objs = new ArrayList<Object>();
				JSONObject obj = ja.getJSONObject(i);
				DepartVO departVO = gson.fromJson(obj.toString(), DepartVO.class);// 现将json数据转化成javabean数据
				try {
					if(obj.has("DepartUserInfo")){
						JSONArray teacherArr =obj.getJSONArray("DepartUserInfo");
						List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>(){}.getType());
						for(TeacherVO teacherVO:teachers){
							teacherVO.setClassid(departVO.getClass_ID());
						}
						departVO.setDepartUserInfo(teachers);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				departes.add(departVO);
			}
			
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Reads Data[0].Class. For each class it builds a ClassVO, sets teachers from ClassUser and
	 * students from ClassStudent, and stores in objs a mixed list of teachers followed by
	 * students.
	 */
	private void getJsonDate(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONObject jsonObject2 = jsonArray.getJSONObject(0);
		JSONArray ja = jsonObject2.getJSONArray("Class");
		Gson gson = new Gson();
		if (ja != null) {
			group_size = ja.length();
			Log.i("msg", "size:" + ja.length());
			for (int i = 0; i < ja.length(); i++) {
				List<Object> objs = new ArrayList<Object>();
				JSONObject obj = ja.getJSONObject(i);
				ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);// 现将json数据转化成javabean数据
				try {
					if(obj.has("ClassUser")){
						JSONArray teacherArr =obj.getJSONArray("ClassUser");
						List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>(){}.getType());
						for(TeacherVO teacherVO:teachers){
							teacherVO.setClassid(classvo.getClass_ID());
						}
						classvo.setClassUser(teachers);
					}
					// Teachers go into objs first. For example, 2 teachers and 30 students give 32
					// entries, with the teachers at indices 0 and 1. If this block throws, objs
					// gets no teachers, but the students are still tried below.
					objs.addAll(classvo.getClassUser());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(obj.has("ClassStudent")){
						JSONArray studentArr =obj.getJSONArray("ClassStudent");
						List<StudentVO> students = new ArrayList<StudentVO>();
						for(int j=0;j<studentArr.length();j++){
							JSONObject studentobj =studentArr.getJSONObject(j);
							StudentVO student=gson.fromJson(studentobj.toString(), StudentVO.class);
							// A student without a "Parent" array gets an empty parent list.
							List<ParentVO> parents = gson.fromJson((studentobj.optJSONArray("Parent") != null ? studentobj.optJSONArray("Parent") : new JSONArray()).toString(), new TypeToken<List<ParentVO>>(){}.getType());
							for(ParentVO parentVO:parents){
								// Each parent copies its student's URL and the class id.
								parentVO.setURL(student.getURL());
								parentVO.setClassid(classvo.getClass_ID());
							}
							student.setParent(parents);
							students.add(student);
						}
						// Students reach objs only after the whole loop succeeds. If any one
						// student fails to parse, none of that class's students are added or set
						// on the class.
						objs.addAll(students);
						classvo.setClassStudent(students);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The class is stored with whatever objs holds, even if the teacher or student
				// parsing failed.
				classvo.setObjs(objs);
				classes.add(classvo);
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Turns parse results into broadcasts limited to this app, on the main thread. Message 0 sends
	 * classes and message 1 sends departes; both use the extra key "classes" but under different
	 * actions.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent1 = null;
			switch (msg.what) {

			case 0: {
				intent1 = new Intent();
				intent1.setAction("GET_PARENT_MESSAGE_LIST");
				intent1.setPackage(ContactActivity.this.getPackageName());
				intent1.putExtra("classes", (Serializable) ContactActivity.this.classes);
				ContactActivity.this.sendBroadcast(intent1);
			}
				break;
			case 1: {
				intent1= new Intent();
				intent1.setAction("GET_DEPART_LIST");
				intent1.setPackage(ContactActivity.this.getPackageName());
				intent1.putExtra("classes", (Serializable) departes);
				ContactActivity.this.sendBroadcast(intent1);
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// A header click restyles the tabs and moves the pager. When the page actually changes,
		// onPageSelected applies the same styling again.
		switch(v.getId()){
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
