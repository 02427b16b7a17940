/*
 * LinearLayout subclass adding nothing beyond the two standard constructors, so layouts and code
 * can refer to it by name.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 家圈列表项里放点赞行和评论行的 LinearLayout。
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
