/*
 * Shows a list of ClassVO entries as rows, each with a name and a tag image chosen from the
 * entry's season name. setObjs replaces the list and redraws it. getView inflates or reuses a row
 * through a holder stored under a tag key built from the row position.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor") 
public class ChooseFileAdapter extends BaseAdapter {
	/**
	 * Starts empty, but setObjs may replace it with null, which getCount treats as zero rows.
	 */
	private List<ClassVO> objs = new ArrayList<ClassVO>();
	private LayoutInflater inflater;
	private Context mContext;

	public ChooseFileAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
	}
	private Boolean isSingle;
	public Boolean getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(Boolean isSingle) {
		this.isSingle = isSingle;
	}

	public List<ClassVO> getObjs() {
		return objs;
	}

	public void setObjs(List<ClassVO> objs) {
		this.objs = objs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0.
		return objs == null || objs.size() == 0 ? 0 : objs.size();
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

		// view holder is stored under a per-position tag key
		if (convertView == null || convertView.getTag(2130838192 + position) == null) {
			// A recycled row is reused only if it already has a holder under this position's key.
			// A row last used for another position has none there and is inflated anew; for
			// example, a row drawn at position 2 and offered for position 5 is replaced.
			convertView = inflater.inflate(R.layout.class_pop_child_item,null);
			holderChild = new ViewHolderChild();
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
			holderChild.classes = (ImageView) convertView.findViewById(R.id.classes);
			convertView.setTag(2130838192 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838192 + position);
		}
		// The default icon is set first, so a season name that matches none of the cases below,
		// including null or empty, keeps it.
		holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		
		// Both images are hidden on every bind, so the tag chosen below is set but not shown by
		// this method.
		holderChild.classes.setVisibility(View.GONE);
		holderChild.icon.setVisibility(View.GONE);
		ClassVO classvo = objs.get(position);
		String season_Name = classvo.getSeason_Name();
		// Four season names map to their own tag drawables, while "职校", "院校", "培训机构" and "其他" get
		// the same default icon that was already set.
		if (season_Name != null && !"".equals(season_Name) && "幼儿园".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_you);
		}else if (season_Name != null && !"".equals(season_Name) && "小学".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_xiao);
		}else if (season_Name != null && !"".equals(season_Name) && "初中".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_chu);
		}else if (season_Name != null && !"".equals(season_Name) && "高中".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_gao);
		}else if (season_Name != null && !"".equals(season_Name) && "职校".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if (season_Name != null && !"".equals(season_Name) && "院校".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if (season_Name != null && !"".equals(season_Name) && "培训机构".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if (season_Name != null && !"".equals(season_Name) && "其他".equals(season_Name)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}
		holderChild.name.setText(classvo.getName());
		
		return convertView;
	}
	
	/**
	 * A single holder field is shared by all rows and only refers to the holder of the row
	 * currently being bound.
	 */
	private ViewHolderChild holderChild;
	
	class ViewHolderChild {
		TextView name;
		ImageView icon;
		ImageView classes;
	}
}
