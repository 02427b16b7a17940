/*
 * Parent variant of the publish menu. It reuses TeacherCFPopupWindow's setup with the
 * parent_cf_popwindow layout and passes the click listener through.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.view.View;

import com.zj.wisdomcampus.R;

/**
 * 家长的家圈发布菜单：班级动态、班级相册、资料。三项都交给调用方的监听，按 view id 区分。
 */
public class ParentCFPopupWindow extends TeacherCFPopupWindow {

	public ParentCFPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context, R.layout.parent_cf_popwindow, itemsOnClick);
	}
}
