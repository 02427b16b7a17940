/*
 * A vertical LinearLayout that holds the inflated load-more footer. setState picks the hint text
 * and shows the spinner only while loading. The bottom-margin pair grows, or reads, the blank
 * space under the content as the user drags up. show and hide toggle only the content view, not
 * this layout.
 */
package com.Tortavex.ikuihuaparent.view.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

/**
 * 加载更多的底部。上拉时内容下方留出的空白（bottomMargin）随手指变大。
 */
class XListViewFooter extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final View mContentView;
	private final ProgressBar mProgressBar;
	private final TextView mHintView;

	XListViewFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The layout is inflated without being attached and then added, so the lookups below find
		// the footer's views inside this layout.
		addView(LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false));
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	void setState(int state) {
		// Any state other than STATE_READY or STATE_LOADING, including an unknown value, falls
		// through to the normal hint with the spinner gone.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mHintView.setText(R.string.xlistview_footer_hint_loading);
			break;
		default:
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// A negative value, such as -30 from a drag back down, is clamped to 0. Setting the params
		// again makes the view lay itself out with the new margin.
		lp.bottomMargin = Math.max(height, 0);
		mContentView.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	void show() {
		mContentView.setVisibility(View.VISIBLE);
	}

	void hide() {
		mContentView.setVisibility(View.GONE);
	}
}
