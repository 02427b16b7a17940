/*
 * Popup holding the phone suggestion list. Constructing one replaces the static phone_listview, so
 * that field always refers to the most recently built popup's list.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zj.wisdomcampus.R;

/**
 * 搜索框下方的通讯录号码提示列表。列表放在静态的 phone_listview 里，由调用方设置适配器；
 * 选中的号码由适配器发给 handler。弹出框不抢焦点，输入框可以继续输入。
 */
public class PhonePopupWindow extends PopupWindow {

	public static ListView phone_listview;
	private View mMenuView;

	public PhonePopupWindow(Activity context, Handler handler) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.phone_popwindow, null);
		phone_listview = (ListView) mMenuView.findViewById(R.id.phone_listview);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		// 点在列表外面时关闭
		setOutsideTouchable(true);
		// On older platform versions a PopupWindow only dismisses on outside touches when it has a
		// background drawable.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}
}
