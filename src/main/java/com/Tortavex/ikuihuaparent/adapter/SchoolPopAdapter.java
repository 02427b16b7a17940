/*
 * Shows schools in a popup list and lets the user narrow them by typed text. Each row shows a
 * school's name, and tapping it sends message what 1, carrying that School4City object, to the
 * handler passed in. The filter takes a snapshot of the list on its first run and matches every
 * later query against that snapshot on a background thread. publishResults then swaps contact_list
 * to the result before refreshing, so getCount and getView read the filtered list from then on.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.School4City;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校选择弹出列表适配器
 */

public class SchoolPopAdapter extends BaseAdapter implements Filterable {

	private Context context = null;
	private Handler handler;

	/**
	 * Guards the creation and copying of temp_list inside performFiltering.
	 */
	private final Object mLock = new Object();
	/**
	 * Full snapshot taken on the first filter run; each later query filters this snapshot rather
	 * than contact_list, so earlier results never shrink the pool.
	 */
	private ArrayList<School4City> temp_list;
	private List<School4City> contact_list;
	private MyFilter myFilter;

	public SchoolPopAdapter(Context context, List<School4City> contact_list,
			Handler handler) {
		this.context = context;
		this.contact_list = contact_list;
		this.handler = handler;
	}

	/**
	 * Swaps the displayed list without notifying the view; once the filter has run, its snapshot
	 * keeps the list it copied then.
	 */
	public void setSchoolData(List<School4City> contact_list) {
		this.contact_list = contact_list;
	}

	@Override
	public int getCount() {
		return contact_list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.phone_number_list_item, null);
			CacheView cacheView = new CacheView();		
			cacheView.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			cacheView.numberTextView = (TextView) convertView
					.findViewById(R.id.numberTextView);
			// The CacheView stored in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(cacheView);
		}

		CacheView cacheView = (CacheView) convertView.getTag();
		// Only numberTextView is filled; nameTextView is looked up but left as the layout has it.
		cacheView.numberTextView.setText(contact_list.get(position).getMingcheng());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read when the tap happens, so it comes from whatever list
				// contact_list holds at that moment, at the captured position.
				handler.obtainMessage(1, contact_list.get(position)).sendToTarget();
			}
		});
		return convertView;
	}

	private class CacheView {
		TextView nameTextView = null;
		TextView numberTextView = null;
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}

		return myFilter;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (temp_list == null) {
				synchronized (mLock) {
					temp_list = new ArrayList<School4City>(contact_list);
				}
			}

			// A null or empty query returns a copy of the whole snapshot, which brings back every
			// school.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<School4City> list = new ArrayList<School4City>(
							temp_list);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<School4City> values = temp_list;
				int count = values.size();

				ArrayList<School4City> newValues = new ArrayList<School4City>(count);

				for (int i = 0; i < count; i++) {
					School4City item = values.get(i);
					// startsWith together with indexOf > 0 keeps any name that contains the query.
					// For example, "ab" keeps "abc" (a match at the start) and "xaby" (a match at
					// index 1). Only the query is lowercased; names are compared as stored.
					if (item.getMingcheng().startsWith(prefixString)
							|| item.getMingcheng().indexOf(prefixString) > 0) {
						newValues.add(item);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			contact_list = (List<School4City>) results.values;
			// An empty result invalidates the list instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
