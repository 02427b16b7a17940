/*
 * Backs a grid of group chat members. Each cell shows the member's name and avatar, or only a
 * placeholder image when the user ID is empty. Avatars are applied through
 * CommonUtils.changeAvatarByByUserId using an avatar database obtained once in the constructor.
 * setList swaps the backing list and refreshes the grid.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.UserVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.lidroid.xutils.DbUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

public class GroupChatGridViewAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied; getCount reads it directly, so it must not be null.
	 */
	private List<UserVO> List;
	private LayoutInflater listContainer;
	Context context;
	private DbUtils db;
	public GroupChatGridViewAdapter(List<UserVO> list, Context context) {
		List = list;
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		// Obtained once here and reused by every getView call for avatar updates.
		db = CommonUtils.getAvtarDb(context);
	}
	public void setList(List<UserVO> list) {
		List = list;
		// Makes the grid query getCount and getView again for the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no cell carries
		// state from a previous member.
		View view = listContainer.inflate(R.layout.group_chat_grid_item, null);
		TextView work_type_tv = ViewHolder.get(view, R.id.work_type_tv);
		ImageView work_grid_item_IM = ViewHolder.get(view, R.id.work_grid_item_IM);
		ImageView gridview_item_img = ViewHolder.get(view, R.id.gridview_item_img);
		final UserVO groupMemberVo = List.get(position);
		// A null user ID does not match the empty string, so it falls to the member branch.
		if("".equals(groupMemberVo.getUserID())){ //用户ID为空时显示默认图片，其余情况下显示成员信息
			gridview_item_img.setVisibility(View.VISIBLE);
			work_grid_item_IM.setVisibility(View.GONE);
			work_type_tv.setVisibility(View.GONE);
			
		}else{
			// The name comes from getTrueName; the avatar is then set from the stored URL and user
			// ID.
			work_type_tv.setText(groupMemberVo.getTrueName());// 设置成员名称
			//更新头像为最新头像
			CommonUtils.changeAvatarByByUserId(db, groupMemberVo.getURL(), groupMemberVo.getUserID(), work_grid_item_IM);
			
			// Visibility is set in both branches, so each fresh cell shows exactly one of the
			// placeholder or the avatar with the name.
			gridview_item_img.setVisibility(View.GONE);
			work_grid_item_IM.setVisibility(View.VISIBLE);
			work_type_tv.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
