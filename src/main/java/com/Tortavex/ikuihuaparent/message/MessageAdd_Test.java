/*
 * Full-screen popup menu with two entries whose clicks go to the caller's listener, which tells
 * them apart by view id. The popup dims the screen and closes when a touch is released below the
 * menu panel.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zj.wisdomcampus.R;

/**
 * 消息页右上角加号的下拉菜单：发起聊天(add_chat_test)、发起群聊(add_groupchat)。
 * 两项都交给调用方的监听按 id 区分；点菜单外面关闭。
 */
public class MessageAdd_Test extends PopupWindow {

	private View mMenuView;

	/**
	 * type 目前只有 1(老师)一种，不影响菜单内容
	 */
	public MessageAdd_Test(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.message_add_popwindow, null);

		mMenuView.findViewById(R.id.add_chat_test).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.add_groupchat).setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes key and touch input, which lets back dismiss it.
		setFocusable(true);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x50000000));

		// 点在菜单下面的空白处时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The bottom of pop_layout in mMenuView coordinates; a release below it, e.g. y
				// 600 with a bottom of 400, dismisses the popup. Every touch is consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() > height) {
					dismiss();
				}
				return true;
			}
		});
	}
}
