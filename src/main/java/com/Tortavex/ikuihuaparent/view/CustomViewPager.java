/*
 * ViewPager whose interception can be turned off with setTouchIntercept(false). A child, such as a
 * zoomed image, then keeps drag gestures instead of the pager turning pages.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的 ViewPager：图片放大后关掉拦截，拖动交给图片平移，不翻页。
 */
public class CustomViewPager extends ViewPager {

	private boolean mTouchIntercept = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean touchIntercept) {
		mTouchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mTouchIntercept && super.onInterceptTouchEvent(ev);
	}
}
