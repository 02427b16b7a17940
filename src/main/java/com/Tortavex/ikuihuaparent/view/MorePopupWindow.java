/*
 * Builds a full-screen popup holding three text entries over a dark translucent backdrop. The
 * caller's click listener is attached to all three entries, the type argument decides whether
 * shanchu and its divider line are shown, and any touch that reaches the root view closes the
 * popup.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.zj.wisdomcampus.R;

public class MorePopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView shanchu;
    private TextView jubao;
    private TextView quxiao;
    private LinearLayout cancleLL;
    private View shanchu_line;
    
    
    public MorePopupWindow(Activity context, View.OnClickListener itemsOnClick,int type) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.more_popwindow, null);

        cancleLL = (LinearLayout)mMenuView.findViewById(R.id.cancleLL);
        // On devices whose model name contains "nexus" in any letter case, cancleLL gets new
        // layout params: full width, wrapped height, a 10 dp top margin and a 60 dp bottom margin,
        // both converted to pixels through dip2px.
        if(Build.MODEL.toLowerCase().contains("nexus")){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			ViewHeightBasedOnChildren dp2px = new ViewHeightBasedOnChildren(context);
			params.setMargins(0, dp2px.dip2px(context, 10), 0, dp2px.dip2px(context, 60));
			cancleLL.setLayoutParams(params);
		}
        shanchu = (TextView)mMenuView.findViewById(R.id.shanchu);
        jubao = (TextView)mMenuView.findViewById(R.id.jubao);
        quxiao = (TextView)mMenuView.findViewById(R.id.quxiao);
        shanchu_line = mMenuView.findViewById(R.id.shanchu_line);
        //设置按钮监听
        shanchu.setOnClickListener(itemsOnClick);
        quxiao.setOnClickListener(itemsOnClick);
        jubao.setOnClickListener(itemsOnClick);
        // type 0 shows shanchu and its divider; any other value hides both with GONE, so they take
        // no space in the layout.
        if(type == 0){
        	shanchu.setVisibility(View.VISIBLE);
        	shanchu_line.setVisibility(View.VISIBLE);
        } else {
        	shanchu.setVisibility(View.GONE);
        	shanchu_line.setVisibility(View.GONE);
        }
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高 
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听，触摸时销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Touches handled by the clickable entries do not reach this listener; any other touch
            // on the layout closes the popup at once, already on ACTION_DOWN, and is consumed.
            public boolean onTouch(View v, MotionEvent event) {
            	dismiss();                
                return true;
            }
        });

    }
    

}
