/*
 * Shows a full-screen, dimmed grid of classes from the list passed in, and lets the user pick one
 * and then confirm or cancel. A tap in the grid only stages the choice in changingClass and
 * changClassFilter and moves the adapter's highlight. Confirm copies the staged values into the
 * committed ones (firstClass and classFilter), broadcasts the class ID and closes. Cancel copies
 * the committed values back over the staged ones, so the last confirmed choice survives between
 * showings of the same instance; both start as the "所有班级" placeholder with ID 0.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopAdapter2;
import com.Tortavex.ikuihuaparent.entry.ClassVO2;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupClassWindow2 extends PopupWindow {
	private View mMenuView;
	private MyGridView classes_list;
	private LinearLayout choose_class;
	private TextView confirm_text, cancel_text;
	private List<ClassVO2> classes, noticeList1;
	private ClassPopAdapter2 classPopAdapter;
	private ClassVO2 firstClass, changingClass;
	private RelativeLayout filter_title_type, filter_title_class;
	private int classFilter, changClassFilter, kindFilter, changeKindFilter;
	private boolean isSchool = false;

	/**
	 * noticeList is kept by reference, not copied, so grid positions index straight into it; type
	 * chooses which broadcast action confirm sends.
	 */
	public FilterPopupClassWindow2(final Activity context,
			final int type, List<ClassVO2> noticeList) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 关联布局文件
		mMenuView = inflater.inflate(R.layout.filter_popclasswindow2, null);

		noticeList1 = noticeList;
		// 该过滤器未被注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("CIRLE_CLASS_VIEW_REFRESH");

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
		classes_list = (MyGridView) mMenuView.findViewById(R.id.classes_list);

		choose_class = (LinearLayout) mMenuView
				.findViewById(R.id.choose_class);

		confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);
		cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
		// The placeholder is given to the adapter only as the first highlight and the starting
		// committed value; it is not added to noticeList1 here.
		ClassVO2 classvo = new ClassVO2();
		classvo.setClassName("所有班级");
		List<ClassVO2> tempClasses = new ArrayList<ClassVO2>();

		classPopAdapter = new ClassPopAdapter2(noticeList1,context);
		classPopAdapter.setDefaultClass(classvo);

		firstClass = classvo;
		changingClass = classvo;
		classFilter = 0;
		changClassFilter = 0;
		classes_list.setAdapter(classPopAdapter);
		classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassVO2 classvo = noticeList1.get(position);
				classPopAdapter.setDefaultClass(noticeList1.get(position));
				changingClass = classvo;
				classPopAdapter.notifyDataSetChanged();
				// The entry is recognised by name, not by position. Any entry named "所有班级" stages
				// ID 0; any other stages its own class ID. For example, tapping an entry with ID
				// 12 leaves changClassFilter at 12 until confirm or cancel runs.
				if ("所有班级".equals(classvo.getClassName())) {
					changClassFilter = 0;
				} else {
					changClassFilter = classvo.getClassID();
				}
			}
		});

		kindFilter = 0;
		changeKindFilter = 0;
		confirm_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				classFilter = changClassFilter;
				firstClass = changingClass;
				// Type 1 sends ALL_CLASS_FILTER_CFA and any other value sends CLASS_FILTER_CFA;
				// both carry the committed ID under "classid".
				if (type==1) {
					Intent intent = new Intent();
					intent.putExtra("classid", classFilter);
					intent.setAction("ALL_CLASS_FILTER_CFA");
					context.sendBroadcast(intent);
				}else {
					Intent intent = new Intent();
					intent.putExtra("classid", classFilter);
					intent.setAction("CLASS_FILTER_CFA");
					context.sendBroadcast(intent);
				}
				dismiss();
			}
		});

		cancel_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rolls the staged choice back, so a staged 12 over a committed 0 returns to 0 for
				// the next showing.
				changingClass = firstClass;
				changeKindFilter = kindFilter;
				changClassFilter = classFilter;
				classPopAdapter.setDefaultClass(firstClass);
				dismiss();
			}
		});

		// 触摸时关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch reaching the root view closes the popup without committing or rolling
			// back, so the staged choice stays as it was.
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

	}
	
	/**
	 * Moves only the adapter's highlight to the first entry; the staged and committed selections
	 * are untouched, and an empty list changes nothing.
	 */
	public void setFilterIsInit(){
		if (noticeList1.size()>0) {
			classPopAdapter.setDefaultClass(noticeList1.get(0));
		}
	}

	public void refreshClassChooser() {

	}

	public boolean isSchool() {
		return isSchool;
	}

	public void setSchool(boolean isSchool) {
		this.isSchool = isSchool;
	}
}
