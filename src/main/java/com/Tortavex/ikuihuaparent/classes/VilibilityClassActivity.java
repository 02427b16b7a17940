/*
 * Lists the classes named in the launching Intent, each with a tag icon for its school stage.
 * onCreate splits the "className" extra into bare names and hands the "SeasonVo" extra list to the
 * adapter. The adapter builds one row per SeasonVo entry but shows only the rows whose name is
 * among the parsed names. The back layout and the back key both end the activity through
 * onBackPressed.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SeasonVo;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/** 类名：可见范围 功能： 1、可见范围**/

public class VilibilityClassActivity extends UMBaseActivity implements
		View.OnClickListener {
	private ListView class_visibility_listview;
	private RelativeLayout layout_back;
	private VisibilityClassAdapter adapter;
	/**
	 * Holds the names parsed from "className". getView keeps a row visible only when its name
	 * matches one of these exactly.
	 */
	private List<String> classesLists=new ArrayList<String>();
	private List<SeasonVo> SeasonVo=new ArrayList<SeasonVo>();
	private String className;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_visibility);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		class_visibility_listview=(ListView) findViewById(R.id.class_visibility_listview);
		// Must be non-null, because split is called on it directly.
		className=getIntent().getStringExtra("className");
		SeasonVo=(List<SeasonVo>) getIntent().getSerializableExtra("SeasonVo");
		// For example, "[A、B]" splits into "[A" and "B]", and stripping the brackets leaves "A"
		// and "B". Spaces are not trimmed, so "A、 B" yields " B", which will not match "B".
		String[] classesList=className.split("、");
		for(String item : classesList){
			item = item.replace("[", "").replace("]", "");
			classesLists.add(item);
		}
		// The adapter receives every entry. Rows are hidden rather than removed, so getCount also
		// counts the hidden ones.
		adapter=new VisibilityClassAdapter(SeasonVo);
		class_visibility_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			// Routed through onBackPressed so that the on-screen back control and the hardware key
			// behave the same way.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	class VisibilityClassAdapter extends BaseAdapter {
		private List<SeasonVo> SeasonVo;

		/**
		 * Keeps the given list itself. It must be non-null, because getCount calls size on it.
		 */
		public VisibilityClassAdapter(List<com.Tortavex.ikuihuaparent.entry.SeasonVo> seasonVo) {
			super();
			SeasonVo = seasonVo;
		}

		@Override
		public int getCount() {
			
			return SeasonVo.size();

		}

		@Override
		public Object getItem(int position) {
			
			return SeasonVo.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. convertView is not used, and the holder is
			// never attached to the view.
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(VilibilityClassActivity.this).inflate(R.layout.class_visilibity_listview_item_view, null);
			viewHolder.LL_class =  (LinearLayout)view.findViewById(R.id.LL_class);
			viewHolder.class_name_text=(TextView) view.findViewById(R.id.class_name_text);
			viewHolder.class_name_img=(ImageView) view.findViewById(R.id.class_name_img);
			String classNames=SeasonVo.get(position).getName();
			viewHolder.class_name_text.setText(classNames);
			if(SeasonVo!=null){
				String season  = SeasonVo.get(position).getSeason_Name();
				// Kindergarten, primary, junior high and senior high each get their own tag.
				// Vocational, college, training institution and "other" share icon_i_class. A
				// null, empty or unknown season leaves the background unset.
				if(season!=null&&!"".equals(season)&&"幼儿园".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_tag_you);
				}else if(season!=null&&!"".equals(season)&&"小学".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_tag_xiao);
				}else if(season!=null&&!"".equals(season)&&"初中".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_tag_chu);
				}else if(season!=null&&!"".equals(season)&&"高中".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_tag_gao);
				}else if(season!=null&&!"".equals(season)&&"职校".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_i_class);
				}else if(season!=null&&!"".equals(season)&&"院校".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_i_class);
				}else if(season!=null&&!"".equals(season)&&"培训机构".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_i_class);
				}else if(season!=null&&!"".equals(season)&&"其他".equals(season)){
					viewHolder.class_name_img.setBackgroundResource(R.drawable.icon_i_class);
				}
			}
			// Matches the whole name exactly against the names parsed in onCreate.
			if(classesLists.contains(classNames)){
				viewHolder.LL_class.setVisibility(View.VISIBLE);
			}else{
				viewHolder.LL_class.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Holds the row's views only for the duration of one getView call.
	 */
	class ViewHolder {
		LinearLayout LL_class;
		ImageView class_name_img;
		TextView  class_name_text;
	}

}
