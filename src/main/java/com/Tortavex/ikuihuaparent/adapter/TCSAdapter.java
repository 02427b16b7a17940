/*
 * Feeds an expandable list with classes as groups and each class's students as children, and hands
 * the tapped student back to the screen that opened this one. setClasses must supply the class
 * list; until then getGroupCount reports zero, so the list asks for no rows. Group rows show the
 * class name, a class icon and an arrow that follows the expanded state, while child rows show
 * only the student name. Tapping a student row puts the student, the class id and the class name
 * into a result intent and finishes the hosting Activity.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentClassVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 教师评价学生适配器
 */
public class TCSAdapter extends BaseExpandableListAdapter {
	/**
	 * Groups of the list; each element's getClassStuName list supplies that group's child rows.
	 */
	private List<TeacherCommentStudentClassVO> TcsVOs;
	private Context context;
	NoticeVO noticeVO=new NoticeVO();
	private PopupWindow popWindow;
	/**
	 * Last class bound by getChildView, overwritten on every child bind, so click handlers copy it
	 * into locals instead of reading these fields at click time.
	 */
	int classid=0;
	String classname;
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	@SuppressWarnings("unused")
	private static class ViewHolder {
		RelativeLayout itemView;
		TextView name;
		TextView content;
		TextView groupMsg;
		ImageView checkBox;
		LinearLayout topView;
		ImageView topViewIcon;
		TextView topViewText;
		TextView item_class_value2;
		ImageView class_name_imageview;
	}

	@SuppressWarnings("unused")
	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		TextView content;
		TextView msg;
	}

	/**
	 * Used to inflate rows and, when a student is tapped, cast to Activity to set the result and
	 * finish, so it must be an Activity.
	 */
	public TCSAdapter(Context context) {
		this.context = context;
		
	}

	public List<TeacherCommentStudentClassVO> getClasses() {
		return TcsVOs;
	}

	public void setClasses(List<TeacherCommentStudentClassVO> TcsVOs) {
		this.TcsVOs = TcsVOs;
	}

	public int getGroupCount() {
		// The null check lets the list be attached before setClasses is called; with zero groups
		// no other row method is needed.
		return TcsVOs == null ? 0 : TcsVOs.size();
	}

	public int getChildrenCount(int groupPosition) {
		// A class whose student list is null counts as having zero children.
		return TcsVOs.get(groupPosition).getClassStuName() == null ? 0
				: TcsVOs.get(groupPosition).getClassStuName().size();
	}

	public Object getGroup(int groupPosition) {
		return TcsVOs.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return TcsVOs.get(groupPosition).getClassStuName()
				.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the list data changes;
		// reporting unstable ids matches that.
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up views only for a new row and stores the holder in the tag;
		// recycled rows fetch the holder from the tag and skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depart_member_expandlist_group_tree_item, null);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
			holder.groupMsg = (TextView) convertView.findViewById(R.id.item_group_flagicon);
			
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// Visibility is reset on every bind because a recycled row may come back in any
			// earlier state.
			holder.topView.setVisibility(View.GONE);
			holder.itemView.setVisibility(View.VISIBLE);
			
			TeacherCommentStudentClassVO departVO = TcsVOs.get(groupPosition);
			holder.name.setText(departVO.getClassName());
			
			holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			
			holder.content.setVisibility(View.GONE);
			
			//设置朝向
			if (isExpanded) {
				// Active arrow for an expanded class, normal arrow otherwise, updated on each bind
				// as the state changes.
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
			}else {
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
			}
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			holderChild.content = (TextView) convertView.findViewById(R.id.item_child_tel);
			holderChild.msg = (TextView) convertView.findViewById(R.id.item_child_message);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// Message and phone fields are hidden before the null check so they stay hidden even when
		// the student part is not bound.
		holderChild.msg.setVisibility(View.GONE);
		holderChild.content.setVisibility(View.GONE);
		// Binds only when the class has a student list, which matches getChildrenCount reporting
		// zero children otherwise.
		if(TcsVOs.get(groupPosition).getClassStuName() != null){
			final TeacherCommentStudentVO obj = TcsVOs.get(groupPosition).getClassStuName().get(childPosition);
			// INVISIBLE keeps the avatar's space in the layout, so names stay aligned, whereas
			// GONE would collapse it.
			holderChild.avatar.setVisibility(View.INVISIBLE);
			holderChild.msg.setVisibility(View.GONE);
			holderChild.content.setVisibility(View.GONE);
			holderChild.name.setText(obj.getStuName());
			
			classid=TcsVOs.get(groupPosition).getClassYS_ID();
			classname=TcsVOs.get(groupPosition).getClassName();
			// Class of this child, captured so a click reports the right class
			final int clickedClassId = classid;
			final String clickedClassName = classname;
			// A new listener is set on every bind so a recycled row reports its current student: a
			// row first bound to a student in class 7 and later reused for a student in class 9
			// sends the class 9 values.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The caller reads the extras "studentVO", "id" and "name"; putting obj in the
					// intent requires TeacherCommentStudentVO to be Serializable or Parcelable.
					Intent intent=new Intent();
					intent.putExtra("studentVO", obj);
					intent.putExtra("id", clickedClassId);
					intent.putExtra("name", clickedClassName);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable, leaving taps to the click listener set on each child
		// row in getChildView.
		return false;
	}
	
	
}
