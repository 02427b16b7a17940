/*
 * Binds StudentCurriculumVO items to list rows showing the student's true name and class name.
 * Views are looked up through ViewHolder on reused rows, and tap handling is left to the
 * ListView's owner.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.StudentCurriculumVO;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 学生课程表入口列表：每行一个学生和他的班级，点击由页面打开课程表。
 */
public class CurriculumListAdapter extends BaseAdapter {

	private Context context;
	private List<StudentCurriculumVO> datas;

	public CurriculumListAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(List<StudentCurriculumVO> datas) {
		// Does not notify; call notifyDataSetChanged after setting, or the list keeps showing its
		// old rows.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Before setDatas is called the list is null, and it shows as empty rather than failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.curriculum_list_item, null);
		}
		StudentCurriculumVO vo = datas.get(position);
		TextView student_name = ViewHolder.get(convertView, R.id.student_name);
		TextView class_name = ViewHolder.get(convertView, R.id.class_name);
		student_name.setText(vo.getTrueName());
		class_name.setText(vo.getClassName());
		return convertView;
	}
}
