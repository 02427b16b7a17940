/*
 * Feeds an expandable list in which each group is a title string and each group's children are
 * class or student entries. getGroupView shows the title with an arrow that reflects expansion,
 * and getChildView picks the row layout by the child's runtime type. Class rows show name and
 * number with an icon chosen by the school stage name. Student rows show class name and number,
 * plus either the student's name or an 输入姓名 prompt. childList is indexed by group position, so it
 * holds one list per group or is empty.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * @describe 家长切换孩子数据适配器
 */
@SuppressLint("ResourceAsColor")
public class MyChildrenAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles; getGroupCount reads the size directly, so this list must not be null.
	 */
	private List<String> groupList;
	/**
	 * Children of each group, indexed in parallel with groupList.
	 */
	private List<List<ClassVO>> childList;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every student row, so it refers only to the holder of the most recent student
	 * row built.
	 */
	private ViewHolderChild holderChild;
	private Context context;
	private String uTpye;
	private SharedPreferences preference = null;
	public MyChildrenAdapter(Context context, List<String> groupList,
			List<List<ClassVO>> childList, String uType) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
		this.context = context;
		this.uTpye = uType;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty outer list reports zero children for every group; otherwise groupPosition must
		// be a valid index into childList.
		return childList.size() == 0 ? 0 : childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so the layout params on the root of my_child_group
				// are not applied.
				convertView = inflater.inflate(R.layout.my_child_group, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.account_text);
			String group = groupList.get(groupPosition);
			textView.setText(group);
			ImageView group_image = (ImageView) convertView.findViewById(R.id.account_image);
			// btn_con_foot marks an expanded group and btn_con_left a collapsed one; the image is
			// set on every call so recycled group views stay in step.
			if (isExpanded) {
				group_image.setImageResource(R.drawable.btn_con_foot);
			} else {
				group_image.setImageResource(R.drawable.btn_con_left);
			}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (getChild(groupPosition, childPosition) instanceof ClassVO ) {
			if (convertView == null) {
				// Class rows reuse convertView when one is given and inflate my_child_item0 only
				// otherwise.
				convertView = inflater.inflate(R.layout.my_child_item0, null);
			}
			ClassVO classVO = (ClassVO) getChild(groupPosition, childPosition);
			TextView tv_class = (TextView) convertView.findViewById(R.id.class_name);
			ImageView class_avatar = (ImageView) convertView.findViewById(R.id.class_avatar);
			// The label is the name followed by the number in brackets; for example, name 三班 and
			// class number 2 give 三班(2).
			tv_class.setText(classVO.getName()+"("+classVO.getClass_NO()+")");
			String season_Name = classVO.getSeason_Name();
			// 职校, 院校, 培训机构 and 其他 share icon_i_class; null, empty or any other value clears the
			// background.
			if (season_Name!=null &&!"".equals(season_Name) && "幼儿园".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_tag_you);
			}else if (season_Name!=null &&!"".equals(season_Name) && "小学".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_tag_xiao);
			}else if (season_Name!=null &&!"".equals(season_Name) && "初中".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_tag_chu);
			}else if (season_Name!=null &&!"".equals(season_Name) && "高中".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_tag_gao);
			}else if (season_Name!=null &&!"".equals(season_Name) && "职校".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null &&!"".equals(season_Name) && "院校".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null &&!"".equals(season_Name) && "培训机构".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null &&!"".equals(season_Name) && "其他".equals(season_Name)) {
				class_avatar.setBackgroundResource(R.drawable.icon_i_class);
			}else {
				class_avatar.setBackgroundResource(0);
			}
		}else if (getChild(groupPosition, childPosition) instanceof StudentVO){
			// Student rows always inflate a fresh my_child_item view and a new holder, ignoring
			// convertView.
			convertView = inflater.inflate(R.layout.my_child_item, null);
				holderChild = new ViewHolderChild();
			
			StudentVO student = (StudentVO) getChild(groupPosition, childPosition);
			
			holderChild.tv_name = (TextView) convertView.findViewById(R.id.child_name);
			holderChild.tv_class = (TextView) convertView.findViewById(R.id.child_id);
			holderChild.tv_class.setText(student.getClass_Name()+"("+student.getClass_NO()+")");
			holderChild.tv_dian = (TextView) convertView.findViewById(R.id.my_child_dian);
			holderChild.right_arrow = (ImageView) convertView.findViewById(R.id.closeed);
			
			String tName = student.getTrueName();
			String SID = student.getSID();
			RelativeLayout my_child_item = (RelativeLayout) convertView.findViewById(R.id.my_child_item);
			// A null true name or an SID of "0" shows the grey 输入姓名 prompt with the dot and arrow.
			// Otherwise the real name is shown, the dot and arrow are hidden, and the row is set
			// non-clickable.
			if (tName == null || "0".equals(SID)) {
				holderChild.tv_name.setText("输入姓名");
				holderChild.tv_name.setTextColor(context.getResources().getColor(R.color.grey));
				holderChild.tv_dian.setVisibility(View.VISIBLE);
				holderChild.right_arrow.setVisibility(View.VISIBLE);
			}else{
				holderChild.tv_name.setText(student.getTrueName());
				holderChild.tv_dian.setVisibility(View.GONE);
				holderChild.right_arrow.setVisibility(View.GONE);
				my_child_item.setClickable(false);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Every child row can be selected, whatever its type.
		return true;
	}
	/**
	 * Caches the four views of a student row.
	 */
	class ViewHolderChild{
		TextView tv_name;
		TextView tv_class;
		TextView tv_dian;
		ImageView right_arrow;
	}
}
