/*
 * Shows ClassVO entries as grid cells holding each class name, drawing the cell whose name equals
 * defaultClass's name with a white-text background and the others in grey. Each inflated cell
 * keeps a ViewHolderChild under a tag key built from its position, looked up again when the view
 * comes back for reuse.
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

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 描述: 群组适配器
 */
@SuppressLint("ResourceAsColor")
public class ClassPopAdapter extends BaseAdapter {

	/** 声明数据内容 **/
	private List<ClassVO> classInfos;
	/** Context **/
	private Context mContext;
	/** 实例化布局 **/
	private LayoutInflater inflater;
	private ViewHolderChild holderChild;
	/**
	 * Must be set with setDefaultClass before the grid draws, because getView reads its name for
	 * every cell.
	 */
	private ClassVO defaultClass;

	public ClassVO getDefaultClass() {
		return defaultClass;
	}

	public void setDefaultClass(ClassVO defaultClass) {
		this.defaultClass = defaultClass;
	}

	public List<ClassVO> getClassInfos() {
		return classInfos;
	}
	
	public void setClassInfos(List<ClassVO> classInfos) {
		this.classInfos = classInfos;
	}

	public ClassPopAdapter(List<ClassVO> classInfos, Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.classInfos = classInfos;
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero cells.
		return (classInfos == null || classInfos.size() == 0) ? 0
				: classInfos != null ? classInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return classInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 按位置为键缓存视图持有者
		if (convertView == null || convertView.getTag(2130837599 + position) == null) {
			// A recycled view is reused only if it has a holder under this position's key; for
			// position 3 the key is 2130837599 + 3, so a view built for position 1 has nothing
			// there and a fresh cell is inflated.
			convertView = inflater.inflate(R.layout.class_zone_grid_item, null);
			holderChild = new ViewHolderChild();
			holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(2130837599 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position);
		}

		ClassVO classInfo = classInfos.get(position);
		holderChild.class_name.setText(classInfo.getName());

		// Matching is by name, so every class sharing the default's name is highlighted.
		if (defaultClass.getName().equals(classInfo.getName())) {
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item_none);
			holderChild.class_name.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item);
			holderChild.class_name.setTextColor(Color.parseColor("#808080"));
		}
		
		return convertView;
	}

	class ViewHolderChild {
		TextView class_name;
	}
}
