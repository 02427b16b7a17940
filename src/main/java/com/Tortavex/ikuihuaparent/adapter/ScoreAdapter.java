/*
 * Renders a score table in which position 0 is a header row and each later position is a score row
 * showing name, course and score. Every row uses one layout that holds both a top section and an
 * item section. When the uType given at construction is "2" or "4", the name columns are hidden
 * and the header carries the student's name from the first record instead. Built rows are stored
 * as tags keyed by a fixed base plus position, so a recycled view is reused only if it was built
 * for that same position.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ScoreVO;
import com.zj.wisdomcampus.R;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	Context context;
	String uType;
	private LayoutInflater inflater;
	/**
	 * Position 0 renders as the header, so the record at index 0 supplies only header text and
	 * never gets a score row of its own.
	 */
	List<ScoreVO> scoreVOList;
	
	public ScoreAdapter(Context context,List<ScoreVO> scoreVOList,String uType) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.scoreVOList = scoreVOList;
		this.uType=uType;
	}
	public List<ScoreVO> getScoreVOList() {
		return scoreVOList;
	}

	/**
	 * Replaces the list by reference without notifying the view.
	 */
	public void setScoreVOList(List<ScoreVO> scoreVOList) {
		this.scoreVOList = scoreVOList;
	}

	@Override
	public int getCount() {
		return scoreVOList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreVOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the header section (topView) and the score section (itemView). t1 to t3 are filled in
	 * the header branch and t4 to t6 in score rows.
	 */
	public static class ViewHolder {
		LinearLayout topView,itemView;
		TextView t1,t2,t3,t4,t5,t6;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any view that has no holder under this position's key is inflated again, and data is
		// bound only on this path.
		if (null == convertView || null == convertView.getTag(2130837599 + position)) {
			holder = new ViewHolder();		
			convertView = inflater.inflate(R.layout.score_table_item, null,false);
			// The header row also reads position 0's record, for the student name when uType is
			// "2" or "4".
			ScoreVO scoreVO = scoreVOList.get(position);
			holder.topView=(LinearLayout) convertView.findViewById(R.id.top_view);
			holder.itemView=(LinearLayout) convertView.findViewById(R.id.item_view);
			holder.t1 = (TextView) convertView.findViewById(R.id.t_tv1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t_tv2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t_tv3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t_tv4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t_tv5);
			holder.t6 = (TextView) convertView.findViewById(R.id.t_tv6);		
			
			// Header row: topView shows and itemView hides. For uType "2" or "4" it fills the student
			// name and then hides topView as well.
			if (position == 0) {
				holder.topView.setVisibility(View.VISIBLE);
				holder.itemView.setVisibility(View.GONE);
				if("2".equals(uType) || "4".equals(uType)){
					holder.t1.setVisibility(View.GONE);
					holder.t2.setText("学生姓名");
					holder.t3.setText(scoreVO.getTrueName());	
					holder.topView.setVisibility(View.GONE);
				}else{
					holder.t1.setText("姓名");
					holder.t2.setText("学科");
					holder.t3.setText("分数");
				}
			}else{
				holder.itemView.setVisibility(View.VISIBLE);
				holder.topView.setVisibility(View.GONE);
				// For uType "2" or "4" the name column is hidden in score rows.
				if("2".equals(uType) || "4".equals(uType)){
					holder.t4.setVisibility(View.GONE);
				}
				holder.t4.setText(scoreVO.getTrueName());
				holder.t5.setText(scoreVO.getCourseName());
				holder.t6.setText(scoreVO.getScore());
			}											
			// 将查询结果记录到 viewHolder，存在控件内部
			convertView.setTag(2130837599 + position, holder);
		} else {
			// 当前项控件集合已经存在，则直接取出
			holder = (ViewHolder) convertView.getTag(2130837599 + position);
		}		
		// A view already tagged for this position is returned unchanged, because it was filled for
		// this same position when it was built.
		return convertView;
	}

}
