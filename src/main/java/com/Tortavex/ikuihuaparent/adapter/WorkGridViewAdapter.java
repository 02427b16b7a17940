/*
 * Fills a grid with one cell per menu entry, showing the entry's icon and name, plus a red marker
 * when its status is above zero. An empty name hides the icon and leaves a blank cell. setList
 * swaps the whole list and redraws at once.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.List;

public class WorkGridViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<MenuVO> dataSourceList;
	Context context;
	public void setList(List<MenuVO> list) {
		this.dataSourceList = list;
		notifyDataSetChanged();
	}
	public WorkGridViewAdapter(List<MenuVO> list, Context context) {
		this.dataSourceList = list;
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so nothing from a
		// previous entry carries over.
		View view = listContainer.inflate(R.layout.work_grid_item, null);
		//关联控件
		TextView work_type_tv = ViewHolder.get(view, R.id.work_type_tv);
		ImageView work_grid_item_IM = ViewHolder.get(view, R.id.work_grid_item_IM1);
		work_grid_item_IM.setBackgroundResource(dataSourceList.get(position).getImageID());
		
		//消息提醒,如果status不大于0，则隐藏消息提醒
		TextView work_item_red = ViewHolder.get(view, R.id.work_item_red);
		// Status 0 or below hides the marker with INVISIBLE, which keeps its space so cells stay
		// the same size.
		if(dataSourceList.get(position).getStatus() > 0){
			work_item_red.setVisibility(View.VISIBLE);
		}else{
			work_item_red.setVisibility(View.INVISIBLE);
		}
		//如果菜单名为空，则隐藏图标
		if("".equals(dataSourceList.get(position).getMenuName())){
			work_grid_item_IM.setVisibility(View.INVISIBLE);
		}else{
			work_grid_item_IM.setVisibility(View.VISIBLE);
		}
		work_type_tv.setText(dataSourceList.get(position).getMenuName());
		return view;
	}
}
