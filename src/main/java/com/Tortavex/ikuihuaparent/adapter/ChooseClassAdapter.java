/*
 * Lists classes for picking, one row per ClassVO, showing its name, a school-stage tag icon and a
 * tick icon for selected classes. Selection is kept outside the adapter in static lists.
 * ZonePublishActivity.selectObjs is used in single-choice mode and ChooseClassActivity.TEMP_CLASS
 * in multi-choice mode, with isSingle choosing between them. Clicking a row edits the matching
 * list and calls notifyDataSetChanged, so every visible row recomputes its tick from that list.
 * setIsSingle must be called before rows are drawn, because the Boolean is unboxed both in getView
 * and in the click handler.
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

import com.Tortavex.ikuihuaparent.classes.ChooseClassActivity;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChooseClassAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<ClassVO> objs = new ArrayList<ClassVO>();
	/**
	 * Null until setIsSingle is called; unboxing it while null throws NullPointerException.
	 */
	private Boolean isSingle;
	/**
	 * Shared by all rows; each getView call overwrites it with the holder of the row being bound.
	 */
	private ViewHolderChild holderChild;
	
	
	public ChooseClassAdapter(Context mContext) {
		this.mContext=mContext;
		inflater = LayoutInflater.from(mContext);
	}
	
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
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0.
		return (objs == null || objs.size() == 0) ? 0 : objs.size();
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
		// 每个位置使用单独的 tag 键保存 holder
		if (convertView == null || convertView.getTag(2130837599 + position) == null) {
			// A recycled view is reused only if it already carries a holder under this position's
			// key. A view last used for a different position gets no match, so a new one is
			// inflated instead.
			convertView = inflater.inflate(R.layout.class_pop_child_item, null);
			
			holderChild = new ViewHolderChild();
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
			holderChild.classes = (ImageView)convertView.findViewById(R.id.classes);
			convertView.setTag(2130837599 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position);
		}
		// Defaults are reset before binding because the view may be recycled: the generic class
		// tag and no tick.
		holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		holderChild.icon.setVisibility(View.GONE);
		
		final ClassVO classvo = objs.get(position);
		
		String season_Name  = classvo.getSeason_Name();
		// Only kindergarten, primary, junior and senior school get their own tag. The other four
		// named stages, a null or empty name and any unmatched value all keep the generic icon set
		// above.
		if(season_Name != null && !"".equals(season_Name) && "幼儿园".equals(season_Name)){//幼儿园
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_you);
		}else if(season_Name != null && !"".equals(season_Name) && "小学".equals(season_Name)){//小学
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_xiao);
		}else if(season_Name != null && !"".equals(season_Name) && "初中".equals(season_Name)){//初中
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_chu);
		}else if(season_Name != null && !"".equals(season_Name) && "高中".equals(season_Name)){//高中
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_gao);
		}else if(season_Name != null && !"".equals(season_Name) && "职校".equals(season_Name)){//职校
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if(season_Name != null && !"".equals(season_Name) && "院校".equals(season_Name)){//院校
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if(season_Name != null && !"".equals(season_Name) && "培训机构".equals(season_Name)){//培训机构
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}else if(season_Name != null && !"".equals(season_Name) && "其他".equals(season_Name)){//其他
			holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		}
		holderChild.name.setText(classvo.getName());
		
		if(isSingle){//单选
			// Membership is tested with List.contains, so it depends on ClassVO's equals.
			if(ZonePublishActivity.selectObjs.contains(classvo)){
				holderChild.icon.setVisibility(View.VISIBLE);
			}
			
		} else {//多选
			if(ChooseClassActivity.TEMP_CLASS.contains(classvo)){
				holderChild.icon.setVisibility(View.VISIBLE);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Single mode replaces the whole selection with this class, so selectObjs holds
				// exactly one entry after a click.
				if(isSingle){
					ZonePublishActivity.selectObjs.clear();
					ZonePublishActivity.selectObjs.add(classvo);
					holderChild.icon.setVisibility(View.VISIBLE);
				} else {
					// Multi mode toggles, so a second click on the same class removes it.
					if(ChooseClassActivity.TEMP_CLASS.contains(classvo)){
						ChooseClassActivity.TEMP_CLASS.remove(classvo);
						holderChild.icon.setVisibility(View.GONE);
					} else {
						ChooseClassActivity.TEMP_CLASS.add(classvo);
						holderChild.icon.setVisibility(View.VISIBLE);
					}
				}
				
				// Rebinding all rows is what clears the tick of the previously chosen class in
				// single mode.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	
	
	class ViewHolderChild {
		TextView name;
		ImageView icon;
		ImageView classes;
	}

}
