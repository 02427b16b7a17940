/*
 * Adapts ProvinceCityVO groups, each with optional CityVO children, for an ExpandableListView. A
 * group whose code is null or empty is a grey title row that does nothing when tapped. A group
 * with a code but no cities is itself selectable, and a group with cities only expands. Every
 * selection goes through selectCity, which broadcasts the name and code and finishes the activity
 * given to the constructor.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.CityVO;
import com.Tortavex.ikuihuaparent.entry.ProvinceCityVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 选择城市：分组是 "热门城市"/"省份" 标题（编码为空）、热门城市和省份，省份下是城市。
 * 点城市，或点有编码而没有下级城市的分组（热门城市、直辖市），就广播 CLASS_SELECT_CITY
 * （extra cityName、cityCode）并关闭选择页。其余分组的点击交给列表展开/收起。
 */
public class ExpandCityAdapter extends BaseExpandableListAdapter {
	private Activity context;
	private List<ProvinceCityVO> group;

	public ExpandCityAdapter(Activity context) {
		this.context = context;
	}

	public void setGroup(List<ProvinceCityVO> group) {
		this.group = group;
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CityVO> cities = group.get(groupPosition).getCities();
		// A null cities list counts as zero children, which is what makes a coded group directly
		// selectable in getGroupView.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getCities().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_item, null);
		}
		final ProvinceCityVO province = group.get(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		name.setText(province.getProvinceName());
		String code = province.getProvinceCode();
		// Example: a group with code "" is a title row. A group with a non-empty code and null
		// cities is selectable. A province whose cities list is filled only expands.
		boolean isTitle = code == null || "".equals(code);
		// 标题行用灰底
		convertView.setBackgroundResource(isTitle ? R.color.bg_grey_color : R.color.white);
		if (!isTitle && getChildrenCount(groupPosition) == 0) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCity(province.getProvinceName(), province.getProvinceCode());
				}
			});
		} else {
			// setOnClickListener marks the view clickable even when given null, so
			// setClickable(false) must come after it. A clickable row would swallow the tap, and
			// the list could not expand or collapse the group. Clearing the listener also stops a
			// recycled row from firing a previous group's selection.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_child_item, null);
		}
		final CityVO city = group.get(groupPosition).getCities().get(childPosition);
		((TextView) convertView.findViewById(R.id.item_name)).setText(city.getCityName());
		// The listener captures this child's CityVO, so a recycled row always reports the city it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(city.getCityName(), city.getCityCode());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sends a broadcast rather than setting a result, so any component registered for
	 * CLASS_SELECT_CITY receives the name and code. The picker closes right after.
	 */
	private void selectCity(String cityName, String cityCode) {
		Intent intent = new Intent();
		intent.setAction("CLASS_SELECT_CITY");
		intent.putExtra("cityName", cityName);
		intent.putExtra("cityCode", cityCode);
		context.sendBroadcast(intent);
		context.finish();
	}
}
