/*
 * RelativeLayout subclass with no added behavior, named so comment rows can use it as their
 * clickable container.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 评论行的容器。里面的 ClickedSpanTextView 只处理名字上的触摸，其余触摸落到这里，
 * 由调用方设置的点击监听处理（打开详情）。
 */
public class ClickedRelativeLayout extends RelativeLayout {

	public ClickedRelativeLayout(Context context) {
		super(context);
	}

	public ClickedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
