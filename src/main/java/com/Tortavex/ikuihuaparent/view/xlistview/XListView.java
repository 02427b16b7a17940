/*
 * Connects pull-to-refresh and load-more gestures on a ListView to a caller's listener. Every
 * touch goes first to a PullController built over this list. Its refresh and load-more callbacks
 * are forwarded to the IXListViewListener, or dropped while none is set. The enable and stop calls
 * only delegate to that same controller.
 */
package com.Tortavex.ikuihuaparent.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新、加载更多的 ListView。列表第 0 行是刷新头部，末尾是"查看更多"底部：
 * 下拉过头部高度松手调用 onRefresh，点底部或上拉松手调用 onLoadMore。
 * 调用方在数据回来后调用 stopRefresh / stopLoadMore（或 setPullLoadEnable）收起。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private final PullController mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullController(this) {
			@Override
			void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}

			@Override
			void onLoadMore() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		};
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The controller sees each event before the list scrolls. The list's own handling still
		// runs, whatever the controller did with the event.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
