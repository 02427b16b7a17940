/*
 * Shows a full-screen, dimmed panel with three option rows whose taps all go to the caller's
 * listener. Touches on the dim area below the panel close it.
 */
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

public class MemberPopupWindow extends PopupWindow {

	private View mMenuView;

	private LinearLayout addclass_layout, addmember_layout, createclass_layout;

	public MemberPopupWindow(final Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 关联布局文件
		mMenuView = inflater.inflate(R.layout.member_popwindow, null);

		addclass_layout = (LinearLayout) mMenuView
				.findViewById(R.id.addclass_layout);
		addmember_layout = (LinearLayout) mMenuView
				.findViewById(R.id.addmember_layout);
		createclass_layout = (LinearLayout) mMenuView
				.findViewById(R.id.createclass_layout);

		// 设置按钮监听
		addclass_layout.setOnClickListener(itemsOnClick);
		addmember_layout.setOnClickListener(itemsOnClick);
		createclass_layout.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的内容
		setContentView(mMenuView);
		// 设置宽度和高度
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 半透明背景
		ColorDrawable dw = new ColorDrawable(0x50000000);

		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 触摸时关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Only an ACTION_UP below pop_layout's bottom edge dismisses the popup, and the touch
			// is consumed.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
