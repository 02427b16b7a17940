/*
 * Feeds an expandable list of teacher evaluations grouped by class year, each child being one
 * evaluation entry with student name, appraisal type, teacher, date and content. setClasses
 * supplies the year list, and getGroupCount reports zero until it has been called. Rows keep their
 * looked-up views in holder objects stored in the view tag, so recycled rows skip the lookups.
 * Rows are display-only: no click listener is set and children report as not selectable.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO;
import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO2;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 教师评价学生适配器
 */
public class TCSAdapter2 extends BaseExpandableListAdapter {
	/**
	 * Groups of the list; each element's getChildren list supplies the evaluation entries shown
	 * under that year.
	 */
	private List<TeacherWordsListVO2> TcsVOs;
	private Context context;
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
		ImageView checkBox;
	}

	@SuppressWarnings("unused")
	private static class ViewHolderChild {
		TextView recent_item_name;
		TextView user_avatar_identity;
		TextView spclass;
		TextView spteacher;
		TextView sptime;
		MyTextView recent_item_content;
	}

	public TCSAdapter2(Context context) {
		this.context = context;
	}

	public List<TeacherWordsListVO2> getClasses() {
		return TcsVOs;
	}

	public void setClasses(List<TeacherWordsListVO2> TcsVOs) {
		this.TcsVOs = TcsVOs;
	}

	public int getGroupCount() {
		// The null check lets the list be attached before setClasses supplies data.
		return TcsVOs == null ? 0 : TcsVOs.size();
	}

	public int getChildrenCount(int groupPosition) {
		// A year whose children list is null counts as having zero entries.
		return TcsVOs.get(groupPosition).getChildren() == null ? 0
				: TcsVOs.get(groupPosition).getChildren().size();
	}

	public Object getGroup(int groupPosition) {
		return TcsVOs.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return TcsVOs.get(groupPosition).getChildren()
				.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Inflates the group layout and looks up its three views only for a new row; recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depart_member_expandlist_group_tree_item2, null);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// Reset on every bind because a recycled row may arrive in any earlier state.
			holder.itemView.setVisibility(View.VISIBLE);
			
			TeacherWordsListVO2 departVO = TcsVOs.get(groupPosition);
			// The group title is the year text of the element.
			holder.name.setText(departVO.getClassYear());
			
			//设置朝向
			if (isExpanded) {
				// Active arrow for an expanded year, normal arrow otherwise, set again on each
				// bind.
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
			}else {
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
			}
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		// View lookups run once per inflated entry row; later binds only set text.
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacherwords_item2, null);
			
			holderChild.recent_item_name = (TextView) convertView.findViewById(R.id.recent_item_name);
			holderChild.user_avatar_identity= (TextView) convertView.findViewById(R.id.user_avatar_identity);
			holderChild.spteacher = (TextView) convertView.findViewById(R.id.spteacher);
			holderChild.sptime = (TextView) convertView.findViewById(R.id.sptime);
			holderChild.recent_item_content = (MyTextView) convertView.findViewById(R.id.recent_item_content);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// Binds only when the year has a children list, which matches getChildrenCount reporting
		// zero otherwise.
		if(TcsVOs.get(groupPosition).getChildren() != null){
			TeacherWordsListVO departVO = TcsVOs.get(groupPosition).getChildren().get(childPosition);
			holderChild.recent_item_name.setText(departVO.getSName());
			holderChild.user_avatar_identity.setText(departVO.getAType());
			holderChild.spteacher.setText(departVO.getTName());
			holderChild.sptime.setText(departVO.getAddDate());
			
			// The appraisal content goes into the project's MyTextView rather than a plain
			// TextView.
			holderChild.recent_item_content.setText(departVO.getAppraiseContent());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Entries are display-only: children are not selectable and getChildView sets no click
		// listener.
		return false;
	}
	
	
}
