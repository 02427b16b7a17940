/*
 * Fills a list with one row per ClassStudentVo, showing the student's name, phone and avatar. Each
 * row's choose button turns a tap into a selection: it broadcasts a CHOOSE_STUDENT intent carrying
 * that student's SName and SID, then finishes the host screen. The list is set with setReadList
 * and read directly on every count and row request. The constructor's context must be an Activity,
 * because the click handler casts it to one.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ClassStudentVo;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class ClassStudentAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Starts empty, so getCount is 0 until a list is set. setReadList stores the given reference
	 * as is, so later changes to that list show up on the next refresh.
	 */
	private List<ClassStudentVo> ClassStudentVos = new ArrayList<ClassStudentVo>();
	
	public List<ClassStudentVo> getReadList() {
		return ClassStudentVos;
	}

	public void setReadList(List<ClassStudentVo> ClassStudentVos) {
		this.ClassStudentVos = ClassStudentVos;
	}

	public ClassStudentAdapter(Context context) {
		this.context = context;
	}


	@Override
	public int getCount() {
		return ClassStudentVos.size();
	}

	@Override
	public Object getItem(int position) {
		return ClassStudentVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids follow positions and not students.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView causes a new inflation; the view lookups below run for new and
		// recycled rows alike.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_student_item, null);
		}
		final TextView class_name = ViewHolder.get(convertView, R.id.class_name);
		final Button choose_btn = ViewHolder.get(convertView, R.id.choose_btn);
		final TextView class_sudent_number = ViewHolder.get(convertView, R.id.class_sudent_number);
		ImageView student_avater = ViewHolder.get(convertView, R.id.student_avater);
		// Kept final so the listener installed below on this binding sends this position's
		// student. Each call installs a fresh listener, so a recycled row always sends the student
		// it currently shows.
		final ClassStudentVo classVo = ClassStudentVos.get(position);
		class_name.setText(classVo.getSName());
		class_sudent_number.setText(classVo.getPhone());
		MyApplication.AQUERY.id(student_avater).image(classVo.getURL());
		
		choose_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("CHOOSE_STUDENT");
				intent.putExtra("SName", classVo.getSName());
				intent.putExtra("SID", classVo.getSID());
				// The broadcast goes out before finish(), so the choice is sent while the screen
				// is still open.
				context.sendBroadcast(intent);
				((Activity) context).finish();
			}
		});
		
		return convertView;
	}
}
