/*
 * Lets the user pick notice recipients from three pages in a swipeable pager: department groups,
 * course groups and a self-defined list. initView builds the three list pages and the header tabs,
 * then calls apiGetPiWenNoticeUserInfo, which fetches all three group lists in one GET. The
 * response fills departVOs, courseVOs and noDepartVOs, and the handler hands those lists to the
 * page adapters. Tapping tv_right gathers every checked user from the three lists, removes repeats
 * and returns them to the caller as the "selectPersons" extra with RESULT_OK.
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

/**
 * Description: 校园通知发送---选择通知人员
 * 
 */
@SuppressLint("InflateParams")
public class ChooseNoticePersonActivity extends UMBaseActivity implements
		View.OnClickListener {
	/**
	 * Header tab for the department page; the handler hides it whenever the last response held no
	 * department groups.
	 */
	private LinearLayout depart_Tab;
	private RelativeLayout layout_back;
	private TextView tv_right;
	private TextView tv_title;
	private MyViewPager vp_infodetial_pages;
	private TextView department_tv, parent_tv;
	private TextView course_tv;
	private View department_view, parent_view, course_view;
	MyPagerAdapter myPagerAdapter;
	private EXListView departListview, parentListview, courseListview;
	/**
	 * blue marks the selected header tab and grey_black the unselected ones.
	 */
	private ColorStateList blue, grey_black, zone_green_color;

	private ChoosePiWenDepartmentAdapter expandContactAdapter;
	private ChoosePiWenDepartmentAdapter chooseDepartmentAdapter;
	private ChoosePiWenDepartmentAdapter chooseCourseAdapter;

	/**
	 * The order in which views are added here sets the page indices: 0 department, 1 course, 2
	 * parent; onPageSelected and onClick depend on that mapping.
	 */
	private List<View> listViews = new ArrayList<View>();
	private View depart, course, parent;
	/**
	 * Group counts from the last successful response: group_size for BySelf, then ByDept and
	 * ByCourse. A count of exactly one makes the handler expand that single group.
	 */
	private int group_size = 0, depart_group_size = 0, course_group_size = 0;
	/**
	 * Filled by onSuccess and cleared at the start of each success. The handler shows them and the
	 * tv_right click reads their checked users.
	 */
	private List<PiWenDepartVo> departVOs = new ArrayList<PiWenDepartVo>();
	private List<PiWenDepartVo> courseVOs = new ArrayList<PiWenDepartVo>();
	private List<PiWenDepartVo> noDepartVOs = new ArrayList<PiWenDepartVo>();
	private int currentPosition = 0;
	/**
	 * Read from the "isRadio" intent extra, default false. When true, the confirm button is hidden
	 * and each adapter receives the flag.
	 */
	private boolean isRadio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_notice_person);
		isRadio = getIntent().getBooleanExtra("isRadio",false);
		initView();
	}

	/**
	 * 页面初始化
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	private void initView() {

		tv_title = (TextView) getView(R.id.tv_title);
		tv_title.setText("选择通知人员");
		depart_Tab = (LinearLayout) getView(R.id.depart_Tab);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		if(isRadio){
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

		Resources resource = getBaseContext().getResources();
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		blue = resource.getColorStateList(R.color.blue);
		grey_black = resource
				.getColorStateList(R.color.grey_black);
		vp_infodetial_pages = (MyViewPager) getView(R.id.vp_infodetial_pages);
		LayoutInflater inflater = getLayoutInflater();
		// One layout is inflated three times, so each page gets its own person_listview. The
		// parent argument is null because the pager adapter adds the views itself.
		depart = inflater.inflate(R.layout.depart_layout, null);
		course = inflater.inflate(R.layout.depart_layout, null);
		parent = inflater.inflate(R.layout.depart_layout, null);
		departListview = (EXListView) depart.findViewById(R.id.person_listview);
		departListview.setPullLoadEnable(false);
		departListview.setPullRefreshEnable(true);
		// A pull-to-refresh on any page reloads all three lists with a single request.
		departListview.setXListViewListener(new EXListView.IEXListViewListener() {
			public void onRefresh() {
				apiGetPiWenNoticeUserInfo();
			}

			public void onLoadMore() {
			}
		});
		courseListview = (EXListView) course
				.findViewById(R.id.person_listview);
		courseListview.setPullLoadEnable(false);
		courseListview.setPullRefreshEnable(true);
		courseListview.setXListViewListener(new EXListView.IEXListViewListener() {
			public void onRefresh() {
				apiGetPiWenNoticeUserInfo();
			}

			public void onLoadMore() {
			}
		});

		parentListview = (EXListView) parent.findViewById(R.id.person_listview);
		parentListview.setPullLoadEnable(false);
		parentListview.setPullRefreshEnable(true);
		parentListview.setXListViewListener(new EXListView.IEXListViewListener() {
			public void onRefresh() {
				apiGetPiWenNoticeUserInfo();
			}

			public void onLoadMore() {
			}
		});
		// expandContactAdapter backs the parent page and shows the BySelf groups held in
		// noDepartVOs.
		expandContactAdapter = new ChoosePiWenDepartmentAdapter(this,isRadio);
		parentListview.setAdapter(expandContactAdapter);
		chooseDepartmentAdapter = new ChoosePiWenDepartmentAdapter(this,isRadio);
		departListview.setAdapter(chooseDepartmentAdapter);
		chooseCourseAdapter = new ChoosePiWenDepartmentAdapter(this,isRadio);
		courseListview.setAdapter(chooseCourseAdapter);

		listViews.add(depart);
		listViews.add(course);
		listViews.add(parent);
		myPagerAdapter = new MyPagerAdapter(listViews);
		vp_infodetial_pages.setAdapter(myPagerAdapter);
		vp_infodetial_pages.setCurrentItem(0);
		// Keeps the header tabs in step when the user swipes rather than taps a tab.
		vp_infodetial_pages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int currentPage) {
				if (currentPage == 0) {
					setDepart();
					currentPosition = 0;
				}
				if (currentPage == 1) {
					setCourse();
					currentPosition = 1;
				}
				if (currentPage == 2) {
					setParent();
					currentPosition = 2;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Called last, because the handler that runs after the response writes into the adapters
		// created above.
		apiGetPiWenNoticeUserInfo();
	}

	/**
	 * Highlights the department tab and hides the underlines of the other two. setCourse and
	 * setParent do the same for their own tabs.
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

	/**
	 * 点击事件触发方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// Walks every group in all three lists and gathers each user whose isChecked() is
			// true, whichever page that user appears on.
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

			if (selectPersonVOs != null) {
				// contains() relies on PiWenUserVo.equals, so a user listed in several groups is
				// dropped only if those objects compare equal. Insertion order is kept:
				// department, then course, then self-defined.
				List<PiWenUserVo> ts = new ArrayList<>();
				for (PiWenUserVo i : selectPersonVOs) {
					if (!ts.contains(i)) {
						ts.add(i);
					}
				}

				Intent intent = new Intent();
				// ArrayList is Serializable, so the cast holds. The caller reads the list under
				// "selectPersons".
				intent.putExtra("selectPersons",(Serializable) ts);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		// Tapping a tab updates the header at once and moves the pager, which also fires
		// onPageSelected for the same page.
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
	 * 
	 * Description: PagerAdapter over the tab page views
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Serves the same three prebuilt views for the life of the activity, so the list contents
		 * and checked states survive paging away and back.
		 */
		private List<View> listFragments = new ArrayList<View>();

		public MyPagerAdapter(List<View> fragments) {
			listFragments = fragments;
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough to match them.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in listFragments and is added back by
			// instantiateItem.
			container.removeView(listFragments.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listFragments.get(position));
			return listFragments.get(position);
		}
	}

	/**
	 * Filled only by the tv_right click and never cleared here. It is not reset between clicks,
	 * but that click finishes the activity.
	 */
	List<PiWenUserVo> selectPersonVOs = new ArrayList<PiWenUserVo>();

	/**
	 * 通讯录-->获取部门人员数据
	 */
	public void apiGetPiWenNoticeUserInfo() {
		// addHearder is called first so it has run before the shared client sends the request.
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "APi_V2/OANotice/GetSGrtzChouseUser";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			// 请求开始
			public void onStart() {
				super.onStart();
				CommonUtils.showProgressDialog(ChooseNoticePersonActivity.this,
						"");
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				departListview.stopRefresh();
				parentListview.stopRefresh();
				courseListview.stopRefresh();
				CommonUtils.cancelProgressDialog();
			}

			// All three lists are cleared before parsing, so a failed parse leaves them empty
			// rather than holding stale data.
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				departVOs.clear();
				noDepartVOs.clear();
				courseVOs.clear();

				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// When HasError is true the lists are already empty, so message 1 makes the
					// handler show empty pages and hide the department tab.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						departListview.stopRefresh();
						parentListview.stopRefresh();
						courseListview.stopRefresh();
						handler.sendEmptyMessage(1);
					} else {
						departListview.stopRefresh();
						parentListview.stopRefresh();
						courseListview.stopRefresh();
						// Expected shape: Data holds ByDept, BySelf and ByCourse, each with its
						// own Data array of groups. A missing key throws and ends up in the outer
						// catch.
						JSONObject jsonData = jsonObject
								.getJSONObject("Data");
						JSONObject jsonByDept = jsonData
								.getJSONObject("ByDept");
						JSONObject jsonBySelf = jsonData
								.getJSONObject("BySelf");
						JSONObject jsonByCourse = jsonData
								.getJSONObject("ByCourse");
						JSONArray ja = jsonByDept.getJSONArray("Data");
						JSONArray ja_BySelf = jsonBySelf.getJSONArray("Data");
						JSONArray ja_ByCourse = jsonByCourse.getJSONArray("Data");

						Gson gson = new Gson();
						// BySelf and ByCourse are parsed only inside this block. Each Gson parse
						// has its own try, so one array that fails to parse still lets the other
						// lists load.
						if (ja != null) {
							depart_group_size = ja.length();
							try {
								List<PiWenDepartVo> teachers = gson.fromJson(
										ja.toString(),
										new TypeToken<List<PiWenDepartVo>>() {
										}.getType());
								departVOs.addAll(teachers);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (ja_BySelf != null) {
								group_size = ja_BySelf.length();
								try {
									List<PiWenDepartVo> teachers = gson.fromJson(
											ja_BySelf.toString(),
											new TypeToken<List<PiWenDepartVo>>() {
											}.getType());
									noDepartVOs.addAll(teachers);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (ja_ByCourse != null) {
								course_group_size = ja_ByCourse.length();
								try {
									List<PiWenDepartVo> teachers = gson.fromJson(
											ja_ByCourse.toString(),
											new TypeToken<List<PiWenDepartVo>>() {
											}.getType());
									courseVOs.addAll(teachers);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The UI update goes through the handler as message 1, which is the
							// only code that moves the parsed lists into the adapters.
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Reached when the response JSON does not fit the expected shape. No message
					// is sent, so the adapters are not refreshed after the clear.
					departListview.stopRefresh();
					courseListview.stopRefresh();
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Created as a field while the activity is built, so it binds to the main thread's Looper, and
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				expandContactAdapter.setClasses(noDepartVOs);
				expandContactAdapter.notifyDataSetChanged();
				chooseCourseAdapter.setClasses(courseVOs);
				chooseCourseAdapter.notifyDataSetChanged();

				// If there is a single group, it is opened automatically. For example, a BySelf
				// array of length 1 expands group 0 on the parent page.
				if (group_size == 1) {
					parentListview.expandGroup(0);
				}
				if (course_group_size == 1) {
					courseListview.expandGroup(0);
				}

				// The department adapter is updated only when groups exist; otherwise its tab is
				// hidden and the adapter keeps whatever it held before.
				if (departVOs.size() <= 0) {
					depart_Tab.setVisibility(View.GONE);
				} else {
					depart_Tab.setVisibility(View.VISIBLE);
					chooseDepartmentAdapter.setClasses(departVOs);
					chooseDepartmentAdapter.notifyDataSetChanged();
					if (depart_group_size == 1) {
						departListview.expandGroup(0);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * No result is set on this path, so the caller receives RESULT_CANCELED and no selection.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
