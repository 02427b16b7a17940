/*
 * ListView that measures to the height of all its rows for use inside a scrolling parent.
 * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在可滚动页面里的 ListView：按全部行的高度展开，自身不滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
