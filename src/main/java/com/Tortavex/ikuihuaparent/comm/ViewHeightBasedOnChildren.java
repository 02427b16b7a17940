/*
 * Sets a GridView's layout height to the total height of its rows, assuming four columns. It
 * measures one adapter item per row, adds the vertical spacing between rows and writes the total
 * into the layout params. Nothing happens if the grid has no adapter.
 */
package com.Tortavex.ikuihuaparent.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewHeightBasedOnChildren {

	Context context;
	public ViewHeightBasedOnChildren(Context context){
		this.context = context;
	}

	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			int count = listAdapter.getCount();
			// Rows round up: 10 items give 2 full rows with remainder 2, so 3 rows.
			int hang = count / 4;//行数
			int yu = count % 4;
			if(yu > 0)
				hang ++;
			
			for(int i = 0; i < hang; i ++){
				// Item i stands in for row i, so each row is taken to be as tall as one of the
				// leading items.
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				
			}

			int view_distance = 0;
		    try{
		        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
		        	view_distance = gridView.getVerticalSpacing(); //Android 4.1
		        }else{
		        	view_distance = dip2px(context, 5);
		        }  
		    }catch (Exception e){
		        e.printStackTrace();
		    }
			
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// 行间距只在行与行之间，没有行时不计
			params.height = totalHeight + (view_distance * Math.max(hang - 1, 0));
			
			gridView.setLayoutParams(params);
		}
	}
	
	/**
	 * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8; a null context yields
	 * 0.
	 */
	public int dip2px(Context c,float dpValue){  
        int px = 0;
        if(c == null)
            return px;
        
        final float scale = c.getResources()  
                .getDisplayMetrics().density;  
        px = (int) (dpValue * scale + 0.5f);
          
        return px;  
    }


}
