/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page is added to the container when
 * instantiated and removed when destroyed, and the view itself is the page key.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 由现成页面组成的 ViewPager 适配器（表情面板的各页 GridView 等）。
 */
public class FacePageAdeapter extends PagerAdapter {

	private final List<View> mListViews;

	public FacePageAdeapter(List<View> lv) {
		// The list is held as given, so the page count follows later changes to it.
		mListViews = lv;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
