/*
 * ViewPager with two switches. mScrollble gates both intercepting and handling touches, so swiping
 * can be turned off while code can still change pages. mCanScroll makes setCurrentItem(int) jump
 * without animation. It also holds the comment bar, input box and emoji panel as plain references
 * that callers set and read back.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 可关掉手指滑动翻页的 ViewPager。班级圈页面还把评论输入栏、输入框和表情面板挂在它上面，
 * 切换页面时由外层收起。
 */
public class MyViewPager extends ViewPager {

	/** 能否用手指滑动翻页 */
	private boolean mScrollble = true;
	/** setCurrentItem 时是否平滑滚过去 */
	private boolean mCanScroll = true;
	private FaceViewPage mFaceViewPage;
	private LinearLayout mBottomView;
	private EditText mEditText;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		mScrollble = scrollble;
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		if (mCanScroll) {
			super.setCurrentItem(item);
		} else {
			// Only the one-argument setCurrentItem is affected; calls that pass smoothScroll go
			// straight to ViewPager.
			super.setCurrentItem(item, false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With swiping off, touches that reach the pager itself are refused as well, for example
		// on empty parts of a page.
		return mScrollble && super.onTouchEvent(ev);
	}

	public FaceViewPage getFaceViewPage() {
		return mFaceViewPage;
	}

	public void setFaceViewPage(FaceViewPage faceViewPage) {
		mFaceViewPage = faceViewPage;
	}

	public LinearLayout getmBottomView() {
		return mBottomView;
	}

	public void setmBottomView(LinearLayout bottomView) {
		mBottomView = bottomView;
	}

	public EditText getmEditText() {
		return mEditText;
	}

	public void setmEditText(EditText editText) {
		mEditText = editText;
	}
}
