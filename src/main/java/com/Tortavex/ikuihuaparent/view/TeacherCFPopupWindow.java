package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zj.wisdomcampus.R;

/**
 * 教师的家圈发布菜单：班级动态、教学照片、系统资料。三项都交给调用方的监听，按 view id 区分。
 */
public class TeacherCFPopupWindow extends PopupWindow {

	private View mMenuView;

	private LinearLayout dynamic_layout, photo_layout, datum_layout;

	public TeacherCFPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		this(context, R.layout.cf_popwindow, itemsOnClick);
	}

	/** 同样的三项菜单，用另一份布局（家长的）。 */
	protected TeacherCFPopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 关联布局文件
		mMenuView = inflater.inflate(layout, null);

		dynamic_layout = (LinearLayout) mMenuView.findViewById(R.id.dynamic_layout);
		photo_layout = (LinearLayout) mMenuView.findViewById(R.id.photo_layout);
		datum_layout = (LinearLayout) mMenuView.findViewById(R.id.datum_layout);

		// 设置按钮监听
		dynamic_layout.setOnClickListener(itemsOnClick);
		photo_layout.setOnClickListener(itemsOnClick);
		datum_layout.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的内容
		setContentView(mMenuView);
		// 设置宽度和高度
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x50000000));

		// 点在菜单以外的地方时关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
}
