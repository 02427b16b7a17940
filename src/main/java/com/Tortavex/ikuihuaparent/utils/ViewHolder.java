/*
 * Adapter row-view lookup helper whose cache lives in the row view itself.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器行内控件的查找缓存：找到的子控件按 id 存在行 view 的 tag（SparseArray）里，
 * 同一行再取时不再 findViewById。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// Assumes nothing else uses the row's tag; any other object stored there fails this cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// A missing id caches null, so later calls for that id search the row again.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
