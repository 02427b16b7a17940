package com.Tortavex.ikuihuaparent.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、加载更多的 ExpandableListView，头部、底部和用法同 XListView。
 */
public class EXListView extends ExpandableListView {

	public interface IEXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IEXListViewListener mListViewListener;
	private final PullController mPull;

	public EXListView(Context context, AttributeSet attrs) {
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

	public void setXListViewListener(IEXListViewListener l) {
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
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
