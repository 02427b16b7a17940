/*
 * The pull-to-refresh header is a bottom-gravity LinearLayout whose inflated container starts at
 * height 0, so nothing shows until setVisibleHeight grows it with the drag. setState swaps the
 * hint and shows the spinner only while refreshing. mContentHeight is read once from a dimension
 * resource and is the height a release must pass.
 */
package com.Tortavex.ikuihuaparent.view.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

/**
 * 下拉刷新的头部。内容贴底，可见高度随手指下拉而变，高度为 0 时看不见。
 */
class XListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final View mContainer;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	/** 内容高度：拉过这个高度松手即刷新 */
	final int mContentHeight;

	XListViewHeader(Context context) {
		super(context);
		// Bottom gravity pins the content to the lower edge, so a partial height reveals the
		// bottom of the content first.
		setGravity(Gravity.BOTTOM);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// Height 0 is the initial hidden state, and it is what getVisibleHeight reports before any
		// drag.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
	}

	void setState(int state) {
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			// Any state other than STATE_READY or STATE_REFRESHING, unknown values included, gets
			// the normal hint.
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
		// Clamped like the footer margin: a requested height of -15 becomes 0, so the height is
		// never negative.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}
}
