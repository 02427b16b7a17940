/*
 * Lists homework entries, labelling each row either as today's homework or by its publish date,
 * and opens a detail screen when a row is tapped. setHomeworks copies the incoming list. getView
 * binds each row through a ViewHolder stored under a tag key that depends on position. The click
 * handler either closes HomeWorkActivity's open popup or starts HomeWorkDetailActivity with the
 * entry and the list type.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.HomeWorkActivity;
import com.Tortavex.ikuihuaparent.classes.HomeWorkDetailActivity;
import com.Tortavex.ikuihuaparent.entry.HomewokVO;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作业列表Adapter
 */
public class HomeworkAdapter extends BaseAdapter {
	private Context context;
	AQuery aq;
	private List<HomewokVO> homeworks;
	float width; // 屏幕宽度
	private int type = 0; // 作业列表类型，传给详情页

	public HomeworkAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		this.aq = new AQuery(context);
		// The context must be an Activity, or this cast fails; only the pixel width of the default
		// display is kept.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
	}

	public List<HomewokVO> getHomeworks() {
		return homeworks;
	}

	public void setHomeworks(List<HomewokVO> homeworks) {
		// A new list is built on each call and filled by addAll, so later changes to the caller's
		// list do not reach this adapter; a null argument throws NullPointerException. The view is
		// not refreshed here, so callers call notifyDataSetChanged afterwards.
		this.homeworks = new ArrayList<HomewokVO>();
		this.homeworks.clear();
		this.homeworks.addAll(homeworks);
	}

	@Override
	public int getCount() {
		// Returns zero until setHomeworks has been called.
		return homeworks == null ? 0 : this.homeworks.size();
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
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag(2130837599 + position) == null) { // 创建一个View 当前窗口可见的行
			viewHolder = new ViewHolder();
			// 加载子项view
			convertView = LayoutInflater.from(context).inflate(R.layout.home_work_item, parent, false);
			// 获取各个子View
			viewHolder.home_work_name = (TextView) convertView.findViewById(R.id.home_work_name);
			viewHolder.home_work_time = (ImageView) convertView.findViewById(R.id.home_work_icon1);
			viewHolder.home_work_class = (TextView) convertView.findViewById(R.id.home_work_class);
			viewHolder.home_work_icon = (ImageView) convertView.findViewById(R.id.home_work_icon);
			convertView.setTag(2130837599 + position, viewHolder); // 按位置保存ViewHolder对象
		} else { // 否则直接从tag中取出ViewHolder
			viewHolder = (ViewHolder) convertView.getTag(2130837599 + position);
		}

		// Each position must exist in homeworks, so getCount and this list have to stay in step.
		final HomewokVO homework = homeworks.get(position);
		viewHolder.home_work_class.setText(homework.getClassName());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		//当前日期
		String today = sdf.format(new Date());
		// 今天发布的作业
		if (homework.getPublicDate().startsWith(today))
		{
			// Reached when getPublicDate begins with today's date in yyyy-MM-dd form, so a stored
			// value with a trailing time still counts; a date in any other format never matches
			// and falls to the else branch.
			viewHolder.home_work_time.setBackgroundResource(R.drawable.yellow);
			viewHolder.home_work_name.setText("今天作业");
		} 
		else 
		{
			viewHolder.home_work_time.setBackgroundResource(R.color.green);
			// Other rows show the raw publish date string followed by the suffix.
			viewHolder.home_work_name.setText(homework.getPublicDate()+"作业");
		}
		// A new listener is attached on every bind and captures this position's entry, so a reused
		// row opens the right homework.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, HomeWorkDetailActivity.class);
				// The entry travels as an intent extra, so HomewokVO has to be Serializable or
				// Parcelable.
				intent.putExtra("homeworkvo", homework);
				intent.putExtra("type", type);
				// A tap while the static popup in HomeWorkActivity is showing only dismisses it;
				// the detail screen opens on a later tap.
				if(HomeWorkActivity.popupWindow != null && HomeWorkActivity.popupWindow.isShowing()){
					HomeWorkActivity.popupWindow.dismiss();
				}else{
					context.startActivity(intent);
				}
				
			}
		});
				
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Only delegates to BaseAdapter.
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView home_work_class;// 班级
		TextView home_work_name;
		ImageView home_work_time;
		ImageView home_work_icon;
		TextView home_work_dian;
	}
}
