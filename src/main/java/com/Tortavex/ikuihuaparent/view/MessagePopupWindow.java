/*
 * Builds a full-screen popup that shows a grid of menu entries over a translucent dark backdrop.
 * The constructor inflates the layout, fills the grid through an adapter that is handed this
 * popup, sizes the columns to a quarter of the screen width, and puts a touch listener on the root
 * view that closes the popup when a tap ends below the content panel.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.Tortavex.ikuihuaparent.adapter.WorkGridViewAddAdapter;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.zj.wisdomcampus.R;

import java.util.List;

public class MessagePopupWindow extends PopupWindow {

    /**
     * Root of the inflated layout; it becomes the popup's content view and also receives the
     * touches that decide dismissal.
     */
    private View mMenuView;
	private MyGridView the_fast_add;
	private WorkGridViewAddAdapter adapter;
    
    public MessagePopupWindow(Activity context, View.OnClickListener itemsOnClick,int type, List<MenuVO> menu_list_all) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.message_popwindow, null);

        the_fast_add = (MyGridView) mMenuView.findViewById(R.id.the_fast_add);
        // A transparent selector means a pressed cell shows no highlight.
        the_fast_add.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is given this popup as well as the list and the activity, so its code can
        // reach the popup it is shown in.
        adapter = new WorkGridViewAddAdapter(this,menu_list_all,context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// Column width is a quarter of the display width in pixels, e.g. 1080 px gives 270 px per
		// column; with NO_STRETCH the columns keep that width and leftover space is not spread
		// across them.
		int width = wm.getDefaultDisplay().getWidth();
        the_fast_add.setColumnWidth(width/4);
        the_fast_add.setStretchMode(GridView.NO_STRETCH);
        the_fast_add.setAdapter(adapter);
        the_fast_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    		}
    	});
        
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高 
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // The backdrop drawable fills the screen area outside the content panel with translucent
        // black.
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听，触摸时销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Only an ACTION_UP below pop_layout's bottom edge dismisses the popup, and every
            // event is consumed.
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's bottom edge is read on each touch, so it follows the current layout
                // rather than a size fixed at construction.
                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y>height){
                    	dismiss();
                    }
                }   
                return true;
            }
        });

    }
    @Override
    public void dismiss(){
    	super.dismiss();
    }

}
