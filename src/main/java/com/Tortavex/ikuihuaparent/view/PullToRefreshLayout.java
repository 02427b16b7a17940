/*
 * Pull container driven by dispatchTouchEvent. Each move adds half the finger distance to mOffset,
 * and onLayout shifts the header, content and footer together by that offset. Passing the header
 * or footer height moves the state from INIT to RELEASE_TO_REFRESH or RELEASE_TO_LOAD. On release
 * the state becomes REFRESHING or LOADING, the offset snaps to that height and the listener fires.
 * The matching finish call shows the result as DONE, and mHide returns to INIT after
 * RESULT_SHOW_TIME.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

/**
 * 下拉刷新、上拉加载更多的容器。它的子 View（PullableListView）在顶部时可下拉、在底部时可上拉，
 * 拉过头部或底部的高度松手即回调 OnRefreshListener；调用方拿到结果后调用
 * refreshFinish / loadmoreFinish（SUCCEED 或 FAIL）收起。
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Any result value other than SUCCEED shows the failure text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * In REFRESHING, LOADING or DONE, moves and releases are ignored, so a new pull cannot start
	 * until mHide resets the state.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/** 手指移动距离与内容移动距离之比 */
	private static final float RADIO = 2;
	/** 显示刷新、加载结果的时间 */
	private static final long RESULT_SHOW_TIME = 500;

	private int mState = INIT;
	private OnRefreshListener mListener;
	private float mLastY;
	/** 内容下移（>0，露出头部）或上移（<0，露出底部）的距离 */
	private float mOffset = 0;

	private final View mHeadView;
	private final View mFootView;
	private final ProgressBar mHeadProgress;
	private final ProgressBar mFootProgress;
	private final TextView mHeadText;
	private final TextView mFootText;

	/**
	 * Shared by both finish calls. Clearing the offset and relaying out slides the header or
	 * footer back out of view.
	 */
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mState = INIT;
			mOffset = 0;
			showState();
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.xlistview_header, this, false);
		mFootView = inflater.inflate(R.layout.xlistview_footer, this, false);
		addView(mHeadView);
		addView(mFootView);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.xlistview_header_progressbar);
		mHeadText = (TextView) mHeadView.findViewById(R.id.xlistview_header_hint_textview);
		mFootProgress = (ProgressBar) mFootView.findViewById(R.id.xlistview_footer_progressbar);
		mFootText = (TextView) mFootView.findViewById(R.id.xlistview_footer_hint_textview);
		showState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新结束，refreshResult 为 SUCCEED 或 FAIL */
	public void refreshFinish(int refreshResult) {
		// A finish call while not refreshing, such as a late duplicate, is ignored.
		if (mState != REFRESHING) {
			return;
		}
		mState = DONE;
		mHeadProgress.setVisibility(View.GONE);
		mHeadText.setText(refreshResult == SUCCEED ? R.string.xlistview_header_hint_succeed
				: R.string.xlistview_header_hint_failed);
		// Until mHide runs, the header stays pinned at its full height showing the result text.
		postDelayed(mHide, RESULT_SHOW_TIME);
	}

	/** 加载结束，refreshResult 为 SUCCEED 或 FAIL */
	public void loadmoreFinish(int refreshResult) {
		if (mState != LOADING) {
			return;
		}
		mState = DONE;
		mFootProgress.setVisibility(View.GONE);
		mFootText.setText(refreshResult == SUCCEED ? R.string.xlistview_footer_hint_succeed
				: R.string.xlistview_footer_hint_failed);
		postDelayed(mHide, RESULT_SHOW_TIME);
	}

	private void showState() {
		mHeadProgress.setVisibility(mState == REFRESHING ? View.VISIBLE : View.GONE);
		mFootProgress.setVisibility(mState == LOADING ? View.VISIBLE : View.GONE);
		mHeadText.setText(mState == RELEASE_TO_REFRESH ? R.string.xlistview_header_hint_ready
				: mState == REFRESHING ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_header_hint_normal);
		mFootText.setText(mState == RELEASE_TO_LOAD ? R.string.xlistview_footer_hint_ready
				: mState == LOADING ? R.string.xlistview_footer_hint_loading
				: R.string.xlistview_footer_hint_pull);
	}

	/** 可拉动的内容：头部、底部以外的那个子 View */
	private View getContent() {
		// Header and footer are added in the constructor, so the first other child is the pullable
		// content.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeadView && child != mFootView) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 30 px finger move gives dy 15.
			float dy = (ev.getY() - mLastY) / RADIO;
			mLastY = ev.getY();
			View content = getContent();
			if ((mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD)
					&& content instanceof PullableListView) {
				PullableListView pullable = (PullableListView) content;
				// The header side grows when already pulled down, or when at rest, moving down and
				// the list can pull down. Math.max stops a pull back up from crossing zero into
				// the footer side in one step.
				if (mOffset > 0 || (mOffset == 0 && dy > 0 && pullable.canPullDown())) {
					mOffset = Math.max(0, mOffset + dy);
					// Example: with a 120 px header, an offset of 130 gives RELEASE_TO_REFRESH,
					// and dropping back to 100 returns to INIT.
					mState = mOffset >= mHeadView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT;
				} else if (mOffset < 0 || (mOffset == 0 && dy < 0 && pullable.canPullUp())) {
					mOffset = Math.min(0, mOffset + dy);
					mState = -mOffset >= mFootView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT;
				}
				showState();
				requestLayout();
				// 拉动中，内容不再滚动、不响应点击
				if (mOffset != 0) {
					// The event object is changed before super.dispatchTouchEvent, so children
					// receive the cancel, not the move.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing in INIT with a nonzero offset just snaps back. With zero offset the up
			// reaches the content unchanged, as a normal tap.
			if (mOffset != 0 && (mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD)) {
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					mOffset = mHeadView.getMeasuredHeight();
				} else if (mState == RELEASE_TO_LOAD) {
					mState = LOADING;
					mOffset = -mFootView.getMeasuredHeight();
				} else {
					mOffset = 0;
				}
				showState();
				requestLayout();
				// Turning the release into a cancel stops the list from treating the end of a pull
				// as an item click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				// The listener runs after the header or footer has been pinned at full height and
				// a layout has been requested.
				if (mListener != null && mState == REFRESHING) {
					mListener.onRefresh(this);
				} else if (mListener != null && mState == LOADING) {
					mListener.onLoadMore(this);
				}
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// 内容不接的手势也交给本容器，才能在空列表上拉动
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		View content = getContent();
		if (content != null) {
			// The content gets the container's own specs, and the container takes its height from
			// the content.
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			height = content.getMeasuredHeight();
		}
		// 头部、底部按自身高度，不计入本容器的高度
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// UNSPECIFIED lets the header and footer take their natural heights, which serve as the
		// pull thresholds.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeadView.measure(childWidthSpec, childHeightSpec);
		mFootView.measure(childWidthSpec, childHeightSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int offset = (int) mOffset;
		// The header sits just above the content's top edge. At offset 0 it is entirely above the
		// container; at an offset equal to its height it is fully shown.
		mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(), width, offset);
		int bottom = offset;
		View content = getContent();
		if (content != null) {
			bottom = offset + content.getMeasuredHeight();
			content.layout(0, offset, content.getMeasuredWidth(), bottom);
		}
		// The footer hangs below the content's bottom, so a negative offset lifts it into view.
		mFootView.layout(0, bottom, width, bottom + mFootView.getMeasuredHeight());
	}
}
