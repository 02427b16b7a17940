/*
 * Supplies a single placeholder row from no_data_page that shows a tip message, for list views
 * with nothing to display. When built with a Handler, the row's refresh text sends message 100 to
 * that handler so its owner can reload. Without a handler the refresh text is hidden. setTip only
 * changes the stored text, which appears on the next getView.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

public class NoDataAdapter extends BaseAdapter {

	private Context context;
	String tip_str;
	/**
	 * Null when the two-argument constructor is used; getView then hides the refresh control.
	 */
	private Handler handler;

	public NoDataAdapter(Context context, String str) {
		this.context = context;
		this.tip_str = str;
	}
	public NoDataAdapter(Context context, String str,Handler handler) {
		this.context = context;
		this.tip_str = str;
		this.handler=handler;
	}

	public void setTip(String str) {
		this.tip_str = str;
	}

	@Override
	public int getCount() {
		// Always one row regardless of data, so the tip is the only item.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// holder is stored under a per-position tag key
		if (convertView != null
				&& convertView.getTag(2130838192 + position) != null) {
			holder = (ViewHolder) convertView
					.getTag(2130838192 + position);
		} else {
			holder = new ViewHolder();
			// Inflated against parent with attachToRoot false, so the layout's root parameters
			// apply without adding the view to parent here.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.no_data_page, parent, false);
			holder.no_data_tip = (TextView) convertView
					.findViewById(R.id.no_data_tip);
			holder.nodata_refre = (TextView) convertView
					.findViewById(R.id.nodata_refre);
			convertView.setTag(2130838192 + position, holder);
		}
		holder.no_data_tip.setText(tip_str);
		if (handler==null) {
			holder.nodata_refre.setVisibility(View.GONE);
		}
		holder.nodata_refre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message 100 is what the handler's owner receives as the refresh request.
				if (handler!=null) {
					handler.sendEmptyMessage(100);
				}
			}
		});
		return convertView;
	}

	/**
	 * Only delegates to BaseAdapter; calling it after setTip makes the list redraw the row with
	 * the new text.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView no_data_tip;
		TextView nodata_refre;
	}
}
