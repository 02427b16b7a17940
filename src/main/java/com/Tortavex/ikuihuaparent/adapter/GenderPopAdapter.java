/*
 * Supplies two fixed rows, male and female, for a popup list, and shows a check image on the row
 * whose label equals defaultGender. getView keeps each row's views in a ViewHolderChild stored on
 * the row under a tag key that depends on position. On every call it sets the label and the
 * visibility of the check image.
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

import com.zj.wisdomcampus.R;

@SuppressLint("ResourceAsColor")
public class GenderPopAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolderChild holderChild;
	/**
	 * Compared with the two labels in getView; an empty string or any other value leaves both
	 * check images invisible.
	 */
	private String defaultGender="";
	public String getDefaultGender() {
		return defaultGender;
	}
	public void setDefaultGender(String defaultGender) {
		this.defaultGender = defaultGender;
	}
	public GenderPopAdapter(Context context) {
		this.mContext=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Always two rows: position 0 is male and any other position is female.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; callers work only from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每个位置使用各自的tag键保存ViewHolder
		if (null==convertView||null==convertView.getTag(2130837599+position)) {
			// A recycled view with no holder under this position's key is inflated again; for
			// example, a row built for position 0 and offered at position 1 gets a new view.
			convertView=inflater.inflate(R.layout.class_pop_item, null);
			holderChild=new ViewHolderChild();
			holderChild.class_name=(TextView) convertView.findViewById(R.id.class_name);
			holderChild.class_select=(ImageView) convertView.findViewById(R.id.class_select);
			convertView.setTag((2130837599+position),holderChild);
		}else{
			holderChild=(ViewHolderChild) convertView.getTag(2130837599+position);
		}
		// Visibility is set in both branches, so a row never keeps a previous check state.
		if(position==0){
			holderChild.class_name.setText("男");
			if("男".equals(defaultGender)){
				holderChild.class_select.setVisibility(View.VISIBLE);
			}else{
				holderChild.class_select.setVisibility(View.INVISIBLE);
			}
		}else{
			holderChild.class_name.setText("女");
			if("女".equals(defaultGender)){
				holderChild.class_select.setVisibility(View.VISIBLE);
			}else{
				holderChild.class_select.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	class ViewHolderChild{
		TextView class_name;
		ImageView class_select;
	}
}
