/*
 * Lists school classes, where a class type of "0" marks a grade heading row and any other type
 * marks a selectable class row. The caller fills the list through setReadList before the view asks
 * for rows. Pressing a row's choose button broadcasts the picked class name and ID under the
 * action "CHOOSE_CLASS" and then closes the hosting screen, so the context given to the
 * constructor must be an Activity.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SchoolClassVo;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolClassAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts empty, so getCount is zero until setReadList supplies a list.
	 */
	private List<SchoolClassVo> SchoolClassVos = new ArrayList<SchoolClassVo>();

	public SchoolClassAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<SchoolClassVo> getReadList() {
		return SchoolClassVos;
	}

	/**
	 * Replaces the backing list by reference and does not notify the view, so the caller refreshes
	 * it after setting.
	 */
	public void setReadList(List<SchoolClassVo> SchoolClassVos) {
		this.SchoolClassVos = SchoolClassVos;
	}

	@Override
	public int getCount() {
		return SchoolClassVos.size();
	}

	@Override
	public Object getItem(int position) {
		return SchoolClassVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are recycled, so every visibility and text below is set on each call, in both
			// branches, to clear what a previous row left.
			convertView = LayoutInflater.from(context).inflate(R.layout.school_class_item, null);
		}
		final TextView grade_text = ViewHolder.get(convertView, R.id.grade_text);
		final TextView class_name = ViewHolder.get(convertView, R.id.class_name);
		final Button choose_btn = ViewHolder.get(convertView, R.id.choose_btn);
		final RelativeLayout class_RL = ViewHolder.get(convertView,
				R.id.class_RL);
		final SchoolClassVo classVo = SchoolClassVos.get(position);

		// A heading row shows its name in grade_text and hides the class layout, and a class row
		// does the reverse. For example, type "0" shows only the heading, while type "1" shows the
		// class name and the choose button.
		if ("0".equals(classVo.getClassType())) {
			class_RL.setVisibility(View.GONE);
			grade_text.setVisibility(View.VISIBLE);
			grade_text.setText(classVo.getClassName());
		}else{			
			class_RL.setVisibility(View.VISIBLE);
			grade_text.setVisibility(View.GONE);			
		}
		class_name.setText(classVo.getClassName());
		choose_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("CHOOSE_CLASS");
				intent.putExtra("ClassName", classVo.getClassName());
				intent.putExtra("ClassID", classVo.getClassID());
				context.sendBroadcast(intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

}
