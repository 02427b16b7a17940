/*
 * Draws the same menu cells as the plain work grid, but a tap on a cell starts a screen for
 * publishing or applying for something. The screen is chosen by the entry's menu ID. After that,
 * the popup window hosting the grid is dismissed when one was given. The IDs are tested one by
 * one, so an ID that matches none starts nothing and only dismisses the popup.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AddOutActivity;
import com.Tortavex.ikuihuaparent.classes.BlogPublicActivity;
import com.Tortavex.ikuihuaparent.classes.NoticeInSchoolPublicActivity;
import com.Tortavex.ikuihuaparent.classes.OAPublishActivity;
import com.Tortavex.ikuihuaparent.classes.RepairPublicActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherCommentPublicActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherWordsAddActivity;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.entry.MenuVO;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.Tortavex.ikuihuaparent.view.MessagePopupWindow;
import com.zj.wisdomcampus.R;

import java.util.List;

public class WorkGridViewAddAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<MenuVO> dataSourceList;
	Context context;
	MessagePopupWindow popWin;

	public void setList(List<MenuVO> list) {
		this.dataSourceList = list;
		notifyDataSetChanged();
	}

	/**
	 * popWin may be null. The click handler checks it before dismissing.
	 */
	public WorkGridViewAddAdapter(MessagePopupWindow popWin, List<MenuVO> list, Context context) {
		this.popWin = popWin;
		this.dataSourceList = list;
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Uses work_grid_item2 and inflates a new cell on every call, ignoring convertView.
		View view = listContainer.inflate(R.layout.work_grid_item2, null);
		//关联控件
		TextView work_type_tv = ViewHolder.get(view, R.id.work_type_tv);
		ImageView work_grid_item_IM = ViewHolder.get(view, R.id.work_grid_item_IM1);

		work_grid_item_IM.setBackgroundResource(dataSourceList.get(position).getImageID());
		TextView work_item_red = ViewHolder.get(view, R.id.work_item_red);
		// Status above zero shows the red marker, and an empty menu name hides the icon, as in the
		// plain grid.
		if(dataSourceList.get(position).getStatus() > 0){
			work_item_red.setVisibility(View.VISIBLE);
		}else{
			work_item_red.setVisibility(View.INVISIBLE);
		}
		if("".equals(dataSourceList.get(position).getMenuName())){
			work_grid_item_IM.setVisibility(View.INVISIBLE);
		}else{
			work_grid_item_IM.setVisibility(View.VISIBLE);
		}
		work_type_tv.setText(dataSourceList.get(position).getMenuName());
		//GridView点击事件绑定
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 校内通知(老师)--1001 */
				if(dataSourceList.get(position).getMenuID() == 1001){
					Intent intent = new Intent(context,NoticeInSchoolPublicActivity.class);
					intent.putExtra("is4personal", false);
					context.startActivity(intent);
				}
				/** 家长签到--1002 */
				if(dataSourceList.get(position).getMenuID() == 1002){
					Intent intent = new Intent(context,NoticeInSchoolPublicActivity.class);
					intent.putExtra("is4personal", true);
					context.startActivity(intent);
				}
				/** 公文发布--1003 */
				if(dataSourceList.get(position).getMenuID() == 1003){
					// IDs 1003 and 1007 both open OAPublishActivity with repairType 1. TYPE tells
					// them apart, DOCUMENT for 1003 and LEAVE for 1007, and only 1007 also sends
					// fromParent false.
					context.startActivity(new Intent(context,OAPublishActivity.class).putExtra("TYPE", "DOCUMENT").putExtra("repairType", 1));
				}

				/** 报修保养--1005 */
				if(dataSourceList.get(position).getMenuID() == 1005){
					// ID 1005 opens the repair screen with repairType 1.
					Intent class_repair_layout = new Intent();//报修保养
					class_repair_layout.setClass(context, RepairPublicActivity.class);
					class_repair_layout.putExtra("repairType",1);//标识报修
					context.startActivity(class_repair_layout);
				}

				/** 外出申请--1006 */
				if(dataSourceList.get(position).getMenuID() == 1006){
					// ID 1006 opens the outing request screen with no extras.
					Intent intent = new Intent(context,AddOutActivity.class);
					context.startActivity(intent);
				}
				/** 请假--1007 */
				if(dataSourceList.get(position).getMenuID() == 1007){
					Intent class_leave_intent = new Intent();//请假
					class_leave_intent.setClass(context, OAPublishActivity.class);
					class_leave_intent.putExtra("TYPE", "LEAVE");
					class_leave_intent.putExtra("repairType",1);
					class_leave_intent.putExtra("fromParent",false);//是否来自家长端
					context.startActivity(class_leave_intent);
				}
				/** 写博客--1008 */
				if(dataSourceList.get(position).getMenuID() == 1008){
					Intent intent= new Intent();
					intent.setClass(context, BlogPublicActivity.class);
					context.startActivity(intent);
				}

				/** 晒知识--2000 */
				if(dataSourceList.get(position).getMenuID() == 2000){
					Intent intent= new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE","5");
					context.startActivity(intent);
				}
				/** 校园秀--2001 */
				if(dataSourceList.get(position).getMenuID() == 2001){
					Intent intent= new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE","3");//校园秀
					context.startActivity(intent);
				}
				/** 亲子秀--2005 */
				if(dataSourceList.get(position).getMenuID() == 2005){
					Intent intent= new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE","11");//亲子秀
					context.startActivity(intent);
				}
				/** 老师点评 --2007 */
				if(dataSourceList.get(position).getMenuID() == 2007){
					// IDs 2007 and 2008 each open their own screen with no extras.
					Intent intent= new Intent();
					intent.setClass(context, TeacherCommentPublicActivity.class);//老师点评
					context.startActivity(intent);
				}
				/** 老师寄语 --2008 */
				if(dataSourceList.get(position).getMenuID() == 2008){
					Intent intent= new Intent();
					intent.setClass(context, TeacherWordsAddActivity.class);
					context.startActivity(intent);
				}
				//点击完成POPUPWINDOW消失
				if(popWin != null){
					popWin.dismiss();
				}
			}
		});
		return view;
	}
}
