/*
 * Shows a one-text list whose entries may be SessionVO objects or plain strings, set through
 * setCommInfos. A SessionVO row shows its season name and, when tapped, broadcasts that object
 * under the action "COURSE_SELECT_SESSION" and closes the hosting Activity. A string row shows its
 * text and ignores taps. title and fromType are stored but play no part in rendering.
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
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SessionVO;
import com.zj.wisdomcampus.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SessionCommTextAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Shared by every getView call and overwritten each time, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolderChild holderChild;
	private List<Object> commInfos;
	private String title;
	String fromType;

	public SessionCommTextAdapter(Context mContext, String title, String fromType) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.title = title;
		this.fromType=fromType;
	}

	public List<Object> getCommInfos() {
		return commInfos;
	}

	public void setCommInfos(List<Object> commInfos) {
		this.commInfos = commInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of zero, so getView is never asked for rows before
		// setCommInfos supplies entries.
		return (null != commInfos && 0 != commInfos.size()) ? commInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 查看缓存中是否有当前项控件集合
		if (null == convertView || null == convertView.getTag(2130837599 + position)) {
			convertView = inflater.inflate(R.layout.comm_list_item, null);
			holderChild = new ViewHolderChild();
			holderChild.textView = (TextView) convertView.findViewById(R.id.textView);
			// 查出当前项控件集合，存在控件内部
			convertView.setTag(2130837599 + position, holderChild);
		} else {
			// 当前项控件集合已经存在，则直接取出
			holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position);
		}
		// An entry of any other type leaves the text as the recycled or newly inflated view had
		// it.
		final Object obj = commInfos.get(position);
		if (obj instanceof SessionVO) {
			SessionVO sessionVO = (SessionVO) obj;
			holderChild.textView.setText(sessionVO.getSeason_Name());
		}
		if (obj instanceof String) {
			holderChild.textView.setText(obj.toString());
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj instanceof SessionVO) {
					Intent intent = new Intent();
					intent.putExtra("sessionvo", (SessionVO) obj);
					intent.setAction("COURSE_SELECT_SESSION");
					// The cast on the next line requires the constructor's context to be an
					// Activity.
					mContext.sendBroadcast(intent);
					((Activity) mContext).finish();
				}
			}
		});
		return convertView;
	}

	class ViewHolderChild {
		TextView textView; // 公共显示信息
	}

}
