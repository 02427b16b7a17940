/*
 * Backs a login-screen list that groups schools under cities and lets the user pick one school.
 * Groups are the City4School entries given to setDataList, and children are each city's
 * getSchoolsData list. Each school row is compared with the SchoolID passed at construction, and
 * only the matching row shows a checked mark. Tapping any school row puts that school in the
 * result Intent and finishes the hosting Activity, so no multi-selection state is kept between
 * taps.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.City4School;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.School4City;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchool4LoginAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Cities shown as groups. The field is null until setDataList is called, and getGroupCount
     * treats that as zero groups.
     */
    private List<City4School> departVOs;
    protected boolean isChecked;
    /**
     * Identifier of the currently chosen school. It is compared with each school's getBiaoshi
     * value to decide which row gets the mark.
     */
    private String SchoolID;

    public ChooseSchool4LoginAdapter(Context _context, String _SchoolID) {
        this.context = _context;
        this.SchoolID = _SchoolID;
    }

    /**
     * Replaces the reference without notifying the view, so the list must be refreshed afterwards.
     */
    public void setDataList(List<City4School> _list) {
        this.departVOs = _list;
    }

    NoticeVO noticeVO = new NoticeVO();
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    public int getGroupCount() {
        return departVOs == null ? 0 : departVOs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A city whose school list is null has no children.
        return departVOs.get(groupPosition).getSchoolsData() == null ? 0 : departVOs.get(groupPosition).getSchoolsData().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return departVOs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return departVOs.get(groupPosition).getSchoolsData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
            holder.group_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
            holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
            holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
            holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
            holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
            holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);

            holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
            holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Group checkboxes are always hidden here, because a city cannot be chosen as a whole.
        holder.group_checkbox.setVisibility(View.GONE);
        holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                isChecked = isCheck;
            }
        });

        // Shared group layout: the top menu part is hidden and the item part is shown.
        holder.topView.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        City4School departVO = departVOs.get(groupPosition);
        // Shows the number of schools in brackets, e.g. " [5]" for five schools.
        holder.content.setText(" [" + getChildrenCount(groupPosition) + "]");

        List<School4City> schoolVOs = departVO.getSchoolsData() == null ? new ArrayList<School4City>() : departVO.getSchoolsData();
        for (School4City city : schoolVOs) {

        }

        // The city's display name comes from getMingcheng.
        holder.name.setText(departVO.getMingcheng());
        holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);

        // The arrow icon shows whether the city is expanded.
        if (isExpanded) {//ture is Expanded or false is not isExpanded
            holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
        } else {
            holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holderChild;
        if (convertView == null) {
            holderChild = new ViewHolderChild();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
            holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
            holderChild.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
            holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }
        // The avatar and checkbox are hidden on every bind. A recycled row that marked the current
        // school therefore does not carry the mark over to another school.
        holderChild.avatar.setVisibility(View.GONE);
        holderChild.child_checkbox.setVisibility(View.GONE);

        if (departVOs.get(groupPosition).getSchoolsData() != null) {
            Object object = departVOs.get(groupPosition).getSchoolsData().get(childPosition);
            if (object instanceof School4City) {
                final School4City schoolvo = (School4City) object;
                // Only the school whose getBiaoshi equals SchoolID shows a visible, checked box.
                // Example: with SchoolID "A", the row for school "A" shows the mark and the row
                // for "B" keeps it hidden.
                if (schoolvo.getBiaoshi().equals(SchoolID)) {
                    holderChild.child_checkbox.setVisibility(View.VISIBLE);
                    holderChild.child_checkbox.setChecked(true);
                }
                holderChild.name.setText(schoolvo.getMingcheng());
                // Any tap ends the screen. The school goes into the result under "selectSchool"
                // with RESULT_OK, so context must be an Activity for the cast to work.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("selectSchool", schoolvo);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable at list level. Selection runs through the row click listener
        // set in getChildView.
        return false;
    }

    /**
     * Caches a group row's subviews through setTag, so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView name;
        CheckBox group_checkbox;
        RelativeLayout itemView;
        LinearLayout topView;
        TextView item_class_value2;
        TextView content;
        ImageView class_name_imageview;
        ImageView checkBox;
        ImageView topViewIcon;
        TextView topViewText;
    }

    private static class ViewHolderChild {
        TextView name;
        CheckBox child_checkbox;
        ImageView avatar;
        ImageView checkBox;
    }

}
