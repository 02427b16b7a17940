/*
 * Binds a list of Read entries to rows showing a name and an avatar loaded through the shared
 * AQuery instance. When built with fromHomework true, each row also shows a status label, and a
 * tap opens either the teacher evaluation screen or the parent detail screen. The tap passes the
 * WorkSubmitVo at the same position in readStudent. For the detail screen, the homework details
 * must be stored with setHomewokDetailVO before the tap.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.HomeworkParentDetailActivity;
import com.Tortavex.ikuihuaparent.classes.HomeworkTeacherEvaluateActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadListAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount returns 0 until setReadList stores the caller's list. A null list
	 * passed to setReadList makes getCount throw.
	 */
	private List<Read> readList = new ArrayList<Read>();
	private Context context;
	private boolean fromHomework = false;
	private HomewokDetailVO homewokDetailVO;
	/**
	 * Read by position in the click handler, so it must line up index for index with readList or
	 * the tap throws IndexOutOfBoundsException.
	 */
	private List<WorkSubmitVo> readStudent;

	/**
	 * Leaves fromHomework false and readStudent null, so taps do nothing and readStudent is never
	 * read.
	 */
	public ReadListAdapter(Context _context) {
		this.context = _context;
	}
	public ReadListAdapter(Context context, boolean fromHomework, List<WorkSubmitVo> readStudent ){
		this.context = context;
		this.fromHomework = fromHomework;
		this.readStudent=readStudent;
	}
	public List<Read> getReadList() {
		return readList;
	}
	public void setReadList(List<Read> readList) {
		this.readList = readList;
	}
	@Override
	public int getCount() {
		return readList.size();
	}

	@Override
	public Object getItem(int position) {
		return readList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.read_list_item, null) ;		
		TextView name = ViewHolder.get(convertView, R.id.read_name);
		ImageView avatar = ViewHolder.get(convertView, R.id.read_avatar);
		TextView next = ViewHolder.get(convertView, R.id.next);
		if(fromHomework){
			next.setVisibility(View.VISIBLE);
		}
		// Status "1" labels the entry as awaiting evaluation and "2" as evaluated. The same two
		// codes pick the target screen in the click handler.
		if("1".equals(readList.get(position).getStatus())){

			next.setText("未评");
		}
		if("2".equals(readList.get(position).getStatus())){

			next.setText("已评");
		}

		// A new listener replaces the old one on each bind, so a recycled row opens the entry it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homework_detail_intent = null;
				if(fromHomework){
					if("1".equals(readList.get(position).getStatus())){
						homework_detail_intent = new Intent(context, HomeworkTeacherEvaluateActivity.class);
						homework_detail_intent.putExtra("workSubmitVo", (Serializable) readStudent.get(position));
						context.startActivity(homework_detail_intent);
					}
					if("2".equals(readList.get(position).getStatus())){
						homework_detail_intent = new Intent(context, HomeworkParentDetailActivity.class);
						homework_detail_intent.putExtra("workSubmitVo", (Serializable) readStudent.get(position));
						// Holds whatever setHomewokDetailVO last stored, or null if it was never
						// called.
						homework_detail_intent.putExtra("homewokDetailVO", homewokDetailVO);
						context.startActivity(homework_detail_intent);
					}
				}


			}
		});
		AQuery aq = MyApplication.AQUERY;
		// Loads the image at width 150 through the memory and file caches, with Constant.defPicId
		// as the fallback image.
		aq.id(avatar).image(readList.get(position).getURL(), Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
		name.setText(readList.get(position).getTrueName());


		return convertView;
	}
	public HomewokDetailVO getHomewokDetailVO() {
		return homewokDetailVO;
	}
	public void setHomewokDetailVO(HomewokDetailVO homewokDetailVO) {
		this.homewokDetailVO = homewokDetailVO;
	}

}
