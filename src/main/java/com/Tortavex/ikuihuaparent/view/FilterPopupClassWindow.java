/*
 * Shows a full-screen popup for choosing a class and a category to filter by. Taps in the two
 * grids only stage a choice in the "changing" fields. Confirm commits the staged choice into the
 * committed fields and into Constant.KIND_QUERY_STR and CLASS_QUERY_STR, then broadcasts
 * ALL_CLASS_FILTER_CF or CLASS_FILTER_CF depending on isSchool. Cancel copies the committed values
 * back into the staged ones. The class list always starts with a "所有班级" entry followed by the
 * user's classes, and it is rebuilt when CIRLE_CLASS_VIEW_REFRESH arrives; an empty filter string
 * means no filter.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopAdapter;
import com.Tortavex.ikuihuaparent.adapter.QueryPopAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupClassWindow extends PopupWindow {
    private View mMenuView;
    private RelativeLayout filter_title_class,filter_title_type;
    private MyGridView classes_list,filter_list;
    private LinearLayout choose_class;
    private TextView confirm_text,cancel_text;
    
    /**
     * The same list instance handed to ClassPopAdapter; the refresh receiver clears and refills it
     * rather than replacing it.
     */
    private List<ClassVO> classes;
    private QueryPopAdapter queryPopAdapter;
    private ClassPopAdapter classPopAdapter;
    /**
     * firstClass, firstKind, kindFilter and classFilter hold the committed choice, while
     * changingClass, changeKind, changeKindFilter and changClassFilter hold what is staged until
     * confirm or cancel.
     */
    private ClassVO firstClass,changingClass;
    private String firstKind,changeKind;//查询条件中的类型
    private String kindFilter,changeKindFilter,classFilter,changClassFilter;
    
    @SuppressWarnings("deprecation")
	public FilterPopupClassWindow(Activity context, View.OnClickListener itemsOnClick,int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.filter_popclasswindow, null);
        
		IntentFilter filter = new IntentFilter();
		filter.addAction("CIRLE_CLASS_VIEW_REFRESH");
		// The receiver is registered on the activity passed in, so refresh broadcasts reach this
		// popup while it exists.
		context.registerReceiver(classReceiver, filter);
    	
        
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // The alpha byte 0x50 on black dims the screen behind the popup.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        classes_list = (MyGridView) mMenuView.findViewById(R.id.classes_list);
        filter_list = (MyGridView) mMenuView.findViewById(R.id.filter_list);
        choose_class = (LinearLayout) mMenuView.findViewById(R.id.choose_class);
        confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);
        cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
          
        //初始化列表
        ClassVO classvo = new ClassVO();
        classvo.setName("所有班级");
        List<ClassVO> tempClasses = new ArrayList<ClassVO>();
        // Without user info or classes, the list holds only the "所有班级" entry.
        if(MyApplication.USER_INFO != null && MyApplication.USER_INFO.getUserClass() != null){
        tempClasses.addAll(MyApplication.USER_INFO.getUserClass());
        }
        // Index 0 is always the "所有班级" entry, which setFilterIsInit relies on when resetting.
        tempClasses.add(0, classvo);
        this.classes = tempClasses;
        classPopAdapter = new ClassPopAdapter(this.classes,context);
        classPopAdapter.setDefaultClass(classvo);
        firstClass = classvo;
        changingClass = classvo;
        classFilter = "";
        changClassFilter = "";
        classes_list.setAdapter(classPopAdapter);
        classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                    long l) {
            	ClassVO classvo = classes.get(i);
            	classPopAdapter.setDefaultClass(classes.get(i));
            	changingClass = classvo;
            	classPopAdapter.notifyDataSetChanged();
            	// The entry is recognised by its name, so choosing "所有班级" clears the class filter,
            	// while any other class stages its Class_ID.
            	if("所有班级".equals(classvo.getName())){
            		changClassFilter = "";
            	}else{
            		changClassFilter = classvo.getClass_ID();
            	}
            }

        });
        //初始化分类
        queryPopAdapter = new QueryPopAdapter(context);
        queryPopAdapter.setDefaultStr("所有分类");
        firstKind = "所有分类";
        changeKind = "所有分类";
        kindFilter = "";
        changeKindFilter = "";
        filter_list.setAdapter(queryPopAdapter);
        filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
            	// The tapped position is used directly as an index into Constant.SEARCH_PART to
            	// get the category string.
            	queryPopAdapter.setDefaultStr(""+ Constant.SEARCH_PART[position]);
            	changeKind = (String) Constant.SEARCH_PART[position];
            	queryPopAdapter.notifyDataSetChanged();
            	// "所有分类" maps to an empty kind filter, just as "所有班级" does for classes.
            	if("所有分类".equals(Constant.SEARCH_PART[position])){
            		changeKindFilter = "";
            	}else{
            		changeKindFilter = (String) Constant.SEARCH_PART[position];
            	}
            }
        });
     
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both staged filters are published to the shared Constant query strings before
            	// the broadcast, so receivers can read the new values.
            	kindFilter = changeKindFilter;
            	classFilter = changClassFilter;
            	Constant.KIND_QUERY_STR = kindFilter;
            	Constant.CLASS_QUERY_STR = classFilter;
            	
            	firstClass = changingClass;
            	firstKind = changeKind;
            	
            	// A school page (setSchool(true)) receives ALL_CLASS_FILTER_CF, and all other
            	// users receive CLASS_FILTER_CF.
            	if(isSchool){
            		Intent intent = new Intent();
                    intent.setAction("ALL_CLASS_FILTER_CF");
                    context.sendBroadcast(intent);
                }else{
            	Intent intent = new Intent();
                intent.setAction("CLASS_FILTER_CF");
                context.sendBroadcast(intent);
                }
            	dismiss();
            }
        });
        
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The staged fields and both grid highlights are rolled back to the last committed
            	// choice. Reopening the popup then shows the committed state.
            	changeKind = firstKind;
            	changingClass = firstClass;
            	changeKindFilter = kindFilter;
            	changClassFilter = classFilter;
            	classPopAdapter.setDefaultClass(firstClass);
                queryPopAdapter.setDefaultStr(firstKind);
            	dismiss();
            }
        });

        // mMenuView添加OnTouchListener监听，触屏时销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Only an ACTION_UP left of pop_layout's left edge dismisses the popup, and the
                // touch is consumed.
                int popLayoutLeft = mMenuView.findViewById(R.id.pop_layout).getLeft();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP && x < popLayoutLeft) {
                	dismiss();
                }
                return true;
            }
        });

    }
    
	/**
	 * The receiver rebuilds the list the same way the constructor does and refreshes the grid. The
	 * current highlight and the staged choice are kept.
	 */
	public BroadcastReceiver classReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("CIRLE_CLASS_VIEW_REFRESH".equals(action)) {
				//获取班级数据
				ClassVO classvo = new ClassVO();
		        classvo.setName("所有班级");
				List<ClassVO> tempClasses = new ArrayList<ClassVO>();
				if(MyApplication.USER_INFO != null && MyApplication.USER_INFO.getUserClass() != null){
		        tempClasses.addAll(MyApplication.USER_INFO.getUserClass());
		        }
		        tempClasses.add(0, classvo);
				classes.clear();
				classes.addAll(tempClasses);
				classPopAdapter.notifyDataSetChanged();
			}
		}
	};
    
    /**
     * The grid highlights and the staged picks are reset. The committed filter strings keep their
     * values.
     */
    public void setFilterIsInit(){
    	// After construction the list holds at least the "所有班级" entry, and the guard covers a list
    	// that has since been emptied.
    	if(classes.size()>0){
    	classPopAdapter.setDefaultClass(classes.get(0));
    	changingClass = classes.get(0);
    	}
    	changClassFilter = "";
        queryPopAdapter.setDefaultStr("所有分类");
        changeKind = "所有分类";
        changeKindFilter = "";
    	
    }
    
	public void refreshClassChooser() {
	}
	/**
	 * False by default, so confirm broadcasts CLASS_FILTER_CF unless setSchool(true) was called.
	 */
	private boolean isSchool = false;
	public boolean isSchool() {
		return isSchool;
	}
	public void setSchool(boolean isSchool) {
		this.isSchool = isSchool;
	}

}
