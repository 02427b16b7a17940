/*
 * Shows one or two pages of ApprovlaPeson lists in a ViewPager, chosen by the boolean extra
 * isRead. Each page is a plain ListView with an ApprovalReadListAdapter, sized by the screen width
 * measured at the start of onCreate. With two pages the tabs and the pager stay in step both ways.
 * Tapping a tab selects its page, and swiping calls setDepart or setParent to recolour the tabs.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ApprovalReadListAdapter;
import com.Tortavex.ikuihuaparent.entry.ApprovlaPeson;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 批文的人员列表，由 ApprovalDetailActivity 打开。
 * isRead 为 false：承办人列表（extra "chengban"）；为 true：未读 / 已读两页（extra "unRead"、"Read"）。
 * 每人显示姓名，以及其办理意见和附件图片（ApprovalReadListAdapter）。
 */
public class ApprovalReadActivity extends UMBaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private LinearLayout tab_LL;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;
	private ViewPager vpPages;
	private ColorStateList zone_green_color, grey_black;
	private List<View> pages = new ArrayList<View>();
	/**
	 * Screen width in pixels; it must be set before newPage builds the adapters.
	 */
	private float width;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_read);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 附件图片网格按屏宽计算
		width = dm.widthPixels;
		// Must run before the extras are handled, because both branches write into the views it
		// looks up.
		initView();
		boolean isRead = getIntent().getBooleanExtra("isRead", false);
		if (isRead) {
			// Both extras must be present, since their sizes go into the tab labels, e.g. 未读[3].
			List<ApprovlaPeson> unRead = (List<ApprovlaPeson>) getIntent().getSerializableExtra("unRead");
			List<ApprovlaPeson> read = (List<ApprovlaPeson>) getIntent().getSerializableExtra("Read");
			tv_title.setText("阅读情况");
			tab_LL.setVisibility(View.VISIBLE);
			department_tv.setText("未读[" + unRead.size() + "]");
			parent_tv.setText("已读[" + read.size() + "]");
			// Page 0 is the unread list and page 1 the read list, matching the tab handlers in
			// onClick.
			pages.add(newPage(unRead));
			pages.add(newPage(read));
		} else {
			List<ApprovlaPeson> chengban = (List<ApprovlaPeson>) getIntent().getSerializableExtra("chengban");
			tv_title.setText("承办人");
			// With one page and the tabs hidden, the pager cannot leave page 0.
			tab_LL.setVisibility(View.GONE);
			pages.add(newPage(chengban));
		}
		vpPages.setAdapter(new MyPagerAdapter(pages));
		vpPages.setCurrentItem(0);
		// The page listener is attached only after this line, so the initial tab state is set here
		// by hand.
		setDepart();
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 is treated as the second tab.
				if (position == 0)
					setDepart();
				else
					setParent();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@SuppressLint("NewApi")
	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title = getView(R.id.tv_title);
		tab_LL = getView(R.id.tab_LL);
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		department_tv = getView(R.id.department_tv);
		department_tv.setOnClickListener(this);
		parent_tv = getView(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_view = getView(R.id.department_view);
		parent_view = getView(R.id.parent_view);
		vpPages = getView(R.id.vp_infodetial_pages);
	}

	/** 一页人员列表 */
	private View newPage(List<ApprovlaPeson> persons) {
		ListView listView = new ListView(this);
		listView.setAdapter(new ApprovalReadListAdapter(this, persons, width));
		return listView;
	}

	/**
	 * Highlights the first tab: green text and a visible green underline. The second tab turns
	 * grey and its underline is hidden.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}

	/**
	 * Mirror of setDepart for the second tab.
	 */
	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			// If the page actually changes, onPageSelected applies the same tab state again, which
			// is harmless.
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

	/** 以 View 为页的 PagerAdapter */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> listViews;

		public MyPagerAdapter(List<View> views) {
			listViews = views;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view held at this position, the same one instantiateItem added.
			container.removeView(listViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views themselves, so isViewFromObject is a plain identity
			// check.
			container.addView(listViews.get(position));
			return listViews.get(position);
		}
	}
}
