/*
 * GridView that measures to its full content height so it can sit inside a scrolling parent. Taps
 * that land between or after its cells are offered to an optional listener.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在可滚动页面里的 GridView：按全部行的高度展开，自身不滚动。
 * 点在没有格子的空白处时回调 OnTouchBlankPositionListener。
 */
public class MyGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		/** 返回 true 表示这次触摸已处理，GridView 不再处理 */
		boolean onTouchBlankPosition();
	}

	private OnTouchBlankPositionListener mTouchBlankPosListener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold because its
		// top two bits store the mode, makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an UP on no cell goes to the listener, and if it returns false the GridView still
		// handles the event.
		if (mTouchBlankPosListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION
				&& mTouchBlankPosListener.onTouchBlankPosition()) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
