/*
 * Fills timetable rows, where each CurriculumVO supplies an index and five class names shown in
 * the zcurriculum_item layout. Views are inflated only when no recycled view is given, and their
 * lookups are cached in a ViewHolder kept as the view's tag.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.CurriculumVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class Z_curriculum_itemAdapter extends BaseAdapter {
	private List<CurriculumVO> list = new ArrayList<>();
	private Context context;
	/**
	 * Shared across calls and reassigned in every getView, so it only ever refers to the row being
	 * bound at that moment.
	 */
	private ViewHolder holder;

	public Z_curriculum_itemAdapter(List<CurriculumVO> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Replaces the list without notifying observers, so callers need notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void setDatas(List<CurriculumVO> list) {
        this.list = list;
	}
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zcurriculum_item, parent,false);
			holder.index = (TextView) convertView.findViewById(R.id.index);
			holder.classname1 = (TextView) convertView.findViewById(R.id.classname1);
			holder.classname2 = (TextView) convertView.findViewById(R.id.classname2);
			holder.classname3 = (TextView) convertView.findViewById(R.id.classname3);
			holder.classname4 = (TextView) convertView.findViewById(R.id.classname4);
			holder.classname5 = (TextView) convertView.findViewById(R.id.classname5);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		CurriculumVO item = list.get(position);
		holder.index.setText(item.getIndex());
		holder.classname1.setText(item.getClassName1());
		// Only an exact empty string hides the cell, and INVISIBLE keeps its space in the layout
		// so the other cells do not shift. A null name is not equal to "" and stays visible with
		// no text.
		if ("".equals(item.getClassName1())) {
			holder.classname1.setVisibility(View.INVISIBLE);
		} else {
			// The explicit VISIBLE is needed because a recycled row may still have this cell
			// hidden from an earlier item; the same holds for the four cells below.
			holder.classname1.setVisibility(View.VISIBLE);
		}
		holder.classname2.setText(item.getClassName2());
		if ("".equals(item.getClassName2())) {
			holder.classname2.setVisibility(View.INVISIBLE);
		} else {
			holder.classname2.setVisibility(View.VISIBLE);
		}
		holder.classname3.setText(item.getClassName3());
		if ("".equals(item.getClassName3())) {
			holder.classname3.setVisibility(View.INVISIBLE);
		} else {
			holder.classname3.setVisibility(View.VISIBLE);
		}
		holder.classname4.setText(item.getClassName4());
		if ("".equals(item.getClassName4())) {
			holder.classname4.setVisibility(View.INVISIBLE);
		} else {
			holder.classname4.setVisibility(View.VISIBLE);
		}
		holder.classname5.setText(item.getClassName5());
		if ("".equals(item.getClassName5())) {
			holder.classname5.setVisibility(View.INVISIBLE);
		} else {
			holder.classname5.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	class ViewHolder{
		TextView index;
		TextView classname1;
		TextView classname2;
		TextView classname3;
		TextView classname4;
		TextView classname5;
	}


}
