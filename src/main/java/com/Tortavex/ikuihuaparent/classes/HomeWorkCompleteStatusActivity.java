/*
 * Shows a homework's completion status on two swipeable pages under a two-tab header. The intent
 * supplies a completed list and an uncompleted list of WorkSubmitVo, which initView turns into
 * Read rows. Page 0 is the UnReadFragment and gets the completed rows; page 1 is the ReadFragment
 * and gets the uncompleted rows, both handed over by a delayed handler message. Tab taps, swipes
 * and the read extra all go through setDepart or setParent, which keep the highlighted tab in step
 * with the visible page.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.Tortavex.ikuihuaparent.fragment.ReadFragment;
import com.Tortavex.ikuihuaparent.fragment.UnReadFragment;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回执情况
 */
public class HomeWorkCompleteStatusActivity extends FragmentActivity implements OnClickListener {

	private RelativeLayout top_view;

	private ColorStateList zone_green_color;
	private ColorStateList grey_black;

	private TextView department_tv; // 已完成
	private TextView parent_tv; // 未完成
	private ViewPager vpPages;

	private View department_view;
	private View parent_view;

	private ReadFragment readFragment;
	private UnReadFragment unReadFragment;

	private List<Read> unCompleteReads = new ArrayList<Read>();
	private List<Read> completeReads = new ArrayList<Read>();

	private boolean isRead = false;
	private int group_size = 0;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private List<WorkSubmitVo> unCompleteStudents = new ArrayList<WorkSubmitVo>();
	private List<WorkSubmitVo> completeStudents = new ArrayList<WorkSubmitVo>();;
	private HomewokDetailVO homewokDetailVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the pages are rebuilt below with the
		// homework and its students, which UnReadFragment takes in its constructor.
		super.onCreate(null);
		// The translucent status flag and the tinted bar are applied only from KitKat on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.homework_complete_stute_layout);
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared, so the window's other flags stay as
		// they were. The changed attributes take effect only once they are written back with
		// setAttributes.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) this.findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener((OnClickListener) this);
		department_tv = (TextView) this.findViewById(R.id.department_tv);

		department_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);

		// Both lists must be in the intent, because the loops below iterate them directly and a
		// missing extra throws a NullPointerException there.
		unCompleteStudents = (List<WorkSubmitVo>) this.getIntent().getSerializableExtra("unCompleteList");
		completeStudents = (List<WorkSubmitVo>) this.getIntent().getSerializableExtra("completeList");

		homewokDetailVO = (HomewokDetailVO) this.getIntent().getSerializableExtra("homewokDetailVO");

		// Page 0 is this UnReadFragment, built from the homework and the completed students. A
		// plain ReadFragment becomes page 1.
		unReadFragment = new UnReadFragment(true, homewokDetailVO, completeStudents);
		unReadFragment.setHomewokDetailVO(homewokDetailVO);
		readFragment = new ReadFragment();

		// Each submission becomes a Read carrying the name, student ID, work ID and status, in the
		// order of the intent list. Every row gets the same student.png avatar path under
		// BASE_URL.
		for (WorkSubmitVo studentVO : completeStudents) {
			Read read = new Read();
			read.setTrueName(studentVO.getTrueName());
			read.setURL(Constant.BASE_URL + "/Assets/img/student.png");
			read.setUserID(studentVO.getSID());
			read.setWorkID(studentVO.getWorkID());
			read.setStatus(studentVO.getStatus());

			completeReads.add(read);
		}

		for (WorkSubmitVo studentVO : unCompleteStudents) {
			Read read = new Read();
			read.setTrueName(studentVO.getTrueName());
			read.setURL(Constant.BASE_URL + "/Assets/img/student.png");
			read.setUserID(studentVO.getSID());
			read.setWorkID(studentVO.getWorkID());
			read.setStatus(studentVO.getStatus());

			unCompleteReads.add(read);
		}

		// The order of this list fixes the page positions: index 0 is the completed page and index
		// 1 the uncompleted page, matching the department and parent tabs.
		fragments.add(unReadFragment);
		fragments.add(readFragment);

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter reads the fragments list itself, so that list must be complete before this
		// call.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));

		isRead = this.getIntent().getBooleanExtra("read", false);

		// The page listener is attached only after this, so the first setCurrentItem does not
		// restyle the tabs. performClick runs onClick, which calls setParent and selects page 1
		// again. When read is false nothing restyles, and the header keeps its layout styling.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);
		}

		vpPages.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {

				// Swipes restyle the tabs here. A tab tap that changes the page also ends up here
				// after its own setDepart or setParent, which applies the same style twice.
				if (arg0 == 0) {
					setDepart();
				}
				if (arg0 == 1) {
					setParent();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		handler.sendEmptyMessageDelayed(0, 500);
	}

	// Hands the student lists to the fragments once they are attached
	private Handler handler = new Handler() {

		// Because dispatchMessage is overridden instead of handleMessage, any message on this
		// handler runs the hand-off, whatever its what value. The completed rows go to page 0's
		// UnReadFragment and the uncompleted rows to page 1's ReadFragment, matching the tab
		// labels.
		public void dispatchMessage(android.os.Message msg) {
			unReadFragment.setReads(completeReads);
			readFragment.setReads(unCompleteReads);
		};
	};

	/**
	 * Highlights the first tab (completed, page 0) with green text and a visible green underline,
	 * and greys the second tab and hides its underline.
	 */
	public void setDepart() {

		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);

	}

	/**
	 * Mirror of setDepart for the second tab (uncompleted, page 1).
	 */
	public void setParent() {

		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);

		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);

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
		// A result for request code 101 with RESULT_OK closes this screen as well. Any other
		// request code or result is ignored.
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Serves the shared fragments list by position. FragmentPagerAdapter calls getItem only when
	 * the FragmentManager holds no fragment for that position yet; otherwise it reattaches the
	 * existing one.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
		}

		@Override
		public Fragment getItem(int arg0) {
			return listFragments.get(arg0);// 显示第几个页面
		}

		@Override
		public int getCount() {
			return listFragments.size();// 有多少个页面参与循环
		}

	}

	@Override
	public void onClick(View v) {

		// Each tab restyles itself first and then selects its page. If that page is already shown,
		// the ViewPager reports no page change, so the styling applied here is the only update the
		// header gets.
		switch (v.getId()) {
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
