package com.Tortavex.ikuihuaparent.view.xlistview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zj.wisdomcampus.R;

/**
 * XListView 与 EXListView 共用的下拉刷新、加载更多：给列表加上头部和底部，
 * 由列表的 onTouchEvent 交来触摸事件。
 */
abstract class PullController {
	/** 手指移动距离与头部/底部变化之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private final ListView mList;
	private final XListViewHeader mHeader;
	private final XListViewFooter mFooter;
	private final int mPullLoadDelta;
	private float mLastY = -1;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private final View.OnClickListener mFooterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLoadMore();
		}
	};

	PullController(ListView list) {
		mList = list;
		mHeader = new XListViewHeader(list.getContext());
		mFooter = new XListViewFooter(list.getContext());
		mFooter.hide();
		mPullLoadDelta = list.getResources().getDimensionPixelSize(R.dimen.xlistview_footer_pull_delta);
		// 头部、底部不算列表项，点它们不会触发 OnItemClickListener
		list.addHeaderView(mHeader, null, false);
		list.addFooterView(mFooter, null, false);
	}

	abstract void onRefresh();

	abstract void onLoadMore();

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooter.setBottomMargin(0);
		if (enable) {
			mFooter.setState(XListViewFooter.STATE_NORMAL);
			mFooter.show();
			mFooter.setOnClickListener(mFooterClick);
		} else {
			mFooter.hide();
			mFooter.setOnClickListener(null);
			mFooter.setClickable(false);
		}
	}

	void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setState(XListViewHeader.STATE_NORMAL);
			mHeader.setVisibleHeight(0);
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	void onTouchEvent(MotionEvent ev) {
		// 按下可能落在可点的子项（如底部）上，列表收不到 DOWN，这时从第一个 MOVE 算起
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& mList.getLastVisiblePosition() == mList.getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeader.getVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeader.getVisibleHeight() > mHeader.mContentHeight) {
					startRefresh();
				}
				// 刷新中停在头部内容高度，否则收起
				mHeader.setVisibleHeight(mPullRefreshing ? mHeader.mContentHeight : 0);
			}
			if (mFooter.getBottomMargin() > 0) {
				if (mFooter.getBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				mFooter.setBottomMargin(0);
			}
			break;
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeader.setVisibleHeight((int) delta + mHeader.getVisibleHeight());
		if (!mPullRefreshing) {
			mHeader.setState(mHeader.getVisibleHeight() > mHeader.mContentHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		mList.setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int height = mFooter.getBottomMargin() + (int) delta;
		mFooter.setBottomMargin(height);
		mFooter.setState(height > mPullLoadDelta ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeader.setState(XListViewHeader.STATE_REFRESHING);
		onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		onLoadMore();
	}
}
