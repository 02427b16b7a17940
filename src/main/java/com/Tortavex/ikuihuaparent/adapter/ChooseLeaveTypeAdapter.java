/*
 * Lists leave types by their description and handles taps in one of two modes set by setIsSingle.
 * In single mode a tap puts the tapped type in the result and finishes the hosting activity, so
 * the context passed in must be an Activity. In multi mode the static
 * ChooseLeaveTypeActivity.TEMP_TYPE collection holds the shared selection: taps toggle membership,
 * and the icon on each row mirrors it.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ChooseLeaveTypeActivity;
import com.Tortavex.ikuihuaparent.entry.LeaveTypeVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 请假类型列表。单选时点一项就把它作为结果 "leaveType" 返回（RESULT_OK）并关闭页面；
 * 多选时在 ChooseLeaveTypeActivity.TEMP_TYPE 里勾选/取消。
 */
public class ChooseLeaveTypeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<LeaveTypeVO> objs;
	/**
	 * Stays false, meaning multi-select, until setIsSingle is called.
	 */
	private boolean isSingle;

	public ChooseLeaveTypeAdapter(Context mContext, List<LeaveTypeVO> objs) {
		this.mContext = mContext;
		this.objs = objs;
		inflater = LayoutInflater.from(mContext);
	}

	public void setIsSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void setObjs(List<LeaveTypeVO> objs) {
		// Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
		this.objs = objs;
	}

	@Override
	public int getCount() {
		return objs == null ? 0 : objs.size();
	}

	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_pop_child_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// The layout's classes view is hidden, so a row shows only the name and the check icon.
		convertView.findViewById(R.id.classes).setVisibility(View.GONE);

		final LeaveTypeVO leaveTypeVO = objs.get(position);
		name.setText(leaveTypeVO.getSys_Config_Dec());
		// contains depends on LeaveTypeVO's equals. In single mode the icon is always hidden,
		// whatever TEMP_TYPE holds.
		icon.setVisibility(!isSingle && ChooseLeaveTypeActivity.TEMP_TYPE.contains(leaveTypeVO)
				? View.VISIBLE : View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSingle) {
					Intent intent = new Intent();
					intent.putExtra("leaveType", leaveTypeVO);
					((Activity) mContext).setResult(Activity.RESULT_OK, intent);
					((Activity) mContext).finish();
				} else {
					// add runs only when the type is absent, so this path never puts a duplicate
					// into TEMP_TYPE. notifyDataSetChanged then redraws every icon from the new
					// state.
					if (ChooseLeaveTypeActivity.TEMP_TYPE.contains(leaveTypeVO)) {
						ChooseLeaveTypeActivity.TEMP_TYPE.remove(leaveTypeVO);
					} else {
						ChooseLeaveTypeActivity.TEMP_TYPE.add(leaveTypeVO);
					}
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
}
