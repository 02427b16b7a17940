/*
 * Fills a grid with the fixed search categories in Constant.SEARCH_PART and highlights the entry
 * equal to defaultStr with a different background and white text; every other entry gets the grey
 * style.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.zj.wisdomcampus.R;

@SuppressLint("ResourceAsColor")
public class QueryPopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Kept as a field but only meaningful within one getView call, where it is set or fetched
	 * before use.
	 */
	private ViewHolderChild holderChild;
	private String defaultStr;

	public QueryPopAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	public String getDefaultStr() {
		return defaultStr;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged afterwards so the highlight moves to the new
	 * entry.
	 */
	public void setDefaultStr(String defaultStr) {
		this.defaultStr = defaultStr;
	}

	@Override
	public int getCount() {
		return Constant.SEARCH_PART.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 以资源id加位置作为tag的key，每个位置单独缓存
		if (convertView == null || convertView.getTag(2130837599 + position) == null) {
			convertView = inflater.inflate(R.layout.class_zone_grid_item, null);
			holderChild = new ViewHolderChild();
			holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(2130837599 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position);
		}
		holderChild.class_name.setText(Constant.SEARCH_PART[position] + "");

		// While defaultStr is null, equals is false for every entry, so no cell is highlighted.
		if (Constant.SEARCH_PART[position].equals(defaultStr)) {
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item_none);
			holderChild.class_name.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item);
			holderChild.class_name.setTextColor(Color.parseColor("#808080"));
		}

		return convertView;
	}

	class ViewHolderChild {
		TextView class_name;
	}

}
