package com.Tortavex.ikuihuaparent.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单的一项：背景、宽度（px）和图标。
 */
public class SwipeMenuItem {

	private final Context mContext;
	Drawable mBackground;
	Drawable mIcon;
	int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}
}
