/*
 * Shows the user's outing list as the only page of a ViewPager, with a plus button that opens
 * AddOutActivity. initView builds the fragments list and hands it to MyPagerAdapter, which serves
 * pages by index from that list. The list must therefore be filled before setAdapter.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外出列表：ViewPager 里一页 OutListActivity（IsMine 1，我的外出记录）；“+” 打开外出登记。
 */
public class OutViewPageActivity extends FragmentActivity {
	private TextView tv_title;
	private ImageView add_notification_image;
	private ViewPager vpPages;
	/**
	 * Page fragments in ViewPager order; MyPagerAdapter reads this list directly rather than a
	 * copy.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the list is rebuilt below with its
		// constructor argument, which OutListActivity needs.
		super.onCreate(null);
		setContentView(R.layout.activity_out_viewpage);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("外出");
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		add_notification_image.setVisibility(View.VISIBLE);
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OutViewPageActivity.this, AddOutActivity.class));
			}
		});

		// The fragment is added before the adapter is created, so getCount reports one page.
		fragments.add(new OutListActivity(1));
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, fragments));
		vpPages.setCurrentItem(0);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
	 * position, so this list supplies each page's first instance.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> listFragments;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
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
}
