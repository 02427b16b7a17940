/*
 * Shows a full-screen, dimmed class list built from the signed-in user's classes with a "所有班级"
 * entry at the front. It also holds a second list of query categories, which starts hidden.
 * Picking a class writes its ID, or an empty value for the front entry, into the shared
 * Constant.WORK_QUERY_STR, broadcasts CLASS_HOMEWORK_REFRESH and closes. A receiver registered at
 * construction rebuilds the class list whenever CIRLE_CLASS_VIEW_REFRESH arrives, and the class
 * section is shown only when the user has more than one class.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Tortavex.ikuihuaparent.adapter.ClassPopAdapter;
import com.Tortavex.ikuihuaparent.adapter.QueryPopAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindow extends PopupWindow {
	private View mMenuView;
	private ListView classes_list;
	private ListView filter_list;
	private LinearLayout choose_class;
	private LinearLayout filter_layout;
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private ClassPopAdapter classPopAdapter;
	private QueryPopAdapter queryPopAdapter;

	public FilterPopupWindow(final Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 关联布局文件
		mMenuView = inflater.inflate(R.layout.filter_popwindow, null);
		
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("CIRLE_CLASS_VIEW_REFRESH");
		// classReceiver is a field initialiser, so it is already assigned by the time the
		// constructor body registers it here.
		context.registerReceiver(classReceiver, filter);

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
		filter_layout = (LinearLayout) mMenuView.findViewById(R.id.choose_filter_str);
		// This must run after filter_layout is looked up, because setFilterHidden dereferences it.
		setFilterHidden(true);
		
		classes_list = (ListView) mMenuView.findViewById(R.id.classes_list);
		filter_list = (ListView) mMenuView.findViewById(R.id.filter_list);

		choose_class = (LinearLayout) mMenuView
				.findViewById(R.id.choose_class);
		
		// A null class list or a single class hides the class section; two or more show it.
		if(MyApplication.USER_INFO.getUserClass() != null && MyApplication.USER_INFO.getUserClass().size()>1){
			choose_class.setVisibility(View.VISIBLE);
		}else{
			choose_class.setVisibility(View.GONE);
		}
		ClassVO classvo = new ClassVO();
		classvo.setName("所有班级");
		List<ClassVO> tempClasses = new ArrayList<ClassVO>();
		if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getUserClass() != null) {
			tempClasses.addAll(MyApplication.USER_INFO.getUserClass());
		}
		// Inserting at index 0 after the copy keeps the placeholder first. With user classes [A,
		// B] the list is [所有班级, A, B], so position 0 means all classes and position k means the
		// user's class at index k-1.
		tempClasses.add(0, classvo);
		classes = tempClasses;
		classPopAdapter = new ClassPopAdapter(classes, context);
		classPopAdapter.setDefaultClass(classvo);
		classes_list.setAdapter(classPopAdapter);
		classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes classes directly because the adapter was built from that same
				// list.
				ClassVO classvo = classes.get(position);
				classPopAdapter.setDefaultClass(classes.get(position));
				classPopAdapter.notifyDataSetChanged();
				 if ("所有班级".equals(classvo.getName())) {
					 // The shared query string is set before the broadcast below, so anything
					 // reading it after the broadcast sees the new value.
					 Constant.WORK_QUERY_STR="";
				 } else {
					 Constant.WORK_QUERY_STR=classvo.getClass_ID();
				 }
				 Intent intent = new Intent();
				 intent.setAction("CLASS_HOMEWORK_REFRESH");
				 context.sendBroadcast(intent);
				dismiss();
			}
		});
		queryPopAdapter = new QueryPopAdapter(context);
		queryPopAdapter.setDefaultStr("所有分类");
		filter_list.setAdapter(queryPopAdapter);
		// 触摸时关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Only an ACTION_UP left of pop_layout's left edge dismisses the popup, and the touch is
			// consumed.
			public boolean onTouch(View v, MotionEvent event) {
				
				int popLayoutLeft = mMenuView.findViewById(R.id.pop_layout).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < popLayoutLeft) {
						dismiss();
					}
				}
				return true;
			}
		});
		
	}
	
	public void setFilterHidden(boolean hidden){
		if (hidden) {
			filter_layout.setVisibility(View.GONE);
		}else {
			filter_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-highlights the placeholder at index 0 without touching WORK_QUERY_STR.
	 */
	public void setFilterIsInit(){
		if (classes.size()>0) {
		classPopAdapter.setDefaultClass(classes.get(0));
		}
	}
	
	/**
	 * Applies the same two-or-more-classes rule as the constructor, for when the user's class list
	 * changes after construction.
	 */
	public void refreshClassChooser(){
		if(MyApplication.USER_INFO.getUserClass() != null && MyApplication.USER_INFO.getUserClass().size()>1){
			choose_class.setVisibility(View.VISIBLE);
		}else{
			choose_class.setVisibility(View.GONE);
		}
	}
	
	BroadcastReceiver classReceiver = new BroadcastReceiver() { 
		 @Override  
		 public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 if("CIRLE_CLASS_VIEW_REFRESH".equals(action)) {
				 ClassVO classvo = new ClassVO();
				 classvo.setName("所有班级");
				 List<ClassVO> tempClasses = new ArrayList<ClassVO>();
				 if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getUserClass() != null) {
					 tempClasses.addAll(MyApplication.USER_INFO.getUserClass());
				 }
				 tempClasses.add(0, classvo);
				 // Refills the existing list in place instead of assigning a new one. The list
				 // object handed to ClassPopAdapter and read by the click handler therefore holds
				 // the new entries when notifyDataSetChanged runs. The highlighted class is not
				 // reset.
				 classes.clear();
				 classes.addAll(tempClasses);
				 classPopAdapter.notifyDataSetChanged();
			 }
		 }
	 }; 
}
