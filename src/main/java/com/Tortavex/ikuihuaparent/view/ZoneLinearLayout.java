package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 个人空间页的 LinearLayout（circle_layout）。
 */
public class ZoneLinearLayout extends LinearLayout {

	public ZoneLinearLayout(Context context) {
		super(context);
	}

	public ZoneLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
