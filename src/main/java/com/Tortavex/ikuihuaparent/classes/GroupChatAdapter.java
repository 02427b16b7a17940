/*
 * Binds a list of GroupChatVo to rows that show each group's icon and name. The list is kept by
 * reference, so changes the owner makes show up after notifyDataSetChanged.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.GroupChatVo;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 群聊列表：每行是群的图标（ImageURL 里的图片资源）和群名，点击由 GroupChatFragment 处理。
 */
public class GroupChatAdapter extends BaseAdapter {

	private List<GroupChatVo> groupList;
	private Context context;

	public GroupChatAdapter(List<GroupChatVo> groupList, Context context) {
		this.groupList = groupList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are positions, so they are not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; ViewHolder.get then
			// finds the child views in either case.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_chat_list_item, null);
		}
		GroupChatVo groupChatVo = groupList.get(position);
		ImageView icon = ViewHolder.get(convertView, R.id.group_icon);
		TextView name = ViewHolder.get(convertView, R.id.group_name);
		// getImageURL is used as a drawable resource ID, not as a URL.
		icon.setImageResource(groupChatVo.getImageURL());
		name.setText(groupChatVo.getGroupName());
		return convertView;
	}
}
