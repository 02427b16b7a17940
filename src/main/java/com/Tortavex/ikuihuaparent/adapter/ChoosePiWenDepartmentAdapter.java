/*
 * Backs a two-level expandable list of departments and their users for picking one or more people.
 * Groups come from the PiWenDepartVo list given to setClasses, and children come from each
 * department's getUsers list. Checked state lives on the VO objects themselves, and every bind
 * reads it back, so the data list holds the selection. In multi mode, ticking a department copies
 * its state to all its users and ticking a user updates that user; each change calls
 * notifyDataSetChanged so group states are recomputed. In radio mode the checkboxes are hidden,
 * and tapping a user returns that user to the calling Activity and closes it.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.PiWenDepartVo;
import com.Tortavex.ikuihuaparent.entry.PiWenUserVo;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosePiWenDepartmentAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Departments shown as groups. The field is null until setClasses is called, and getGroupCount
     * reports that as zero groups.
     */
    private List<PiWenDepartVo> departVOs;
    /**
     * Last state reported by a group checkbox's checked-change listener. The group click listener
     * reads it to decide whether to check or uncheck a whole department, and all group rows share
     * it.
     */
    protected boolean isChecked;
    /**
     * True for single-person selection. Only the constructor sets it, so it is fixed for the
     * adapter's life, and hiding checkboxes once per view is enough.
     */
    private boolean isRadio;

    public ChoosePiWenDepartmentAdapter(Context context, boolean _isRadio) {
        this.context = context;
        this.isRadio = _isRadio;
    }

    public List<PiWenDepartVo> getClasses() {
        return departVOs;
    }

    /**
     * Replaces the list reference without notifying the view, so the list must be refreshed before
     * the new data shows.
     */
    public void setClasses(List<PiWenDepartVo> classes) {
        this.departVOs = classes;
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
        // A department whose users list is null has no children.
        return departVOs.get(groupPosition).getUsers() == null ? 0 : departVOs.get(groupPosition).getUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return departVOs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return departVOs.get(groupPosition).getUsers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, not stable keys, which matches hasStableIds returning false.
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

    private PopupWindow popWindow;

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

        if (isRadio) {
            holder.group_checkbox.setVisibility(View.GONE);
        }

        // A tap first toggles the CheckBox, which runs the checked-change listener below and
        // stores the new state in isChecked; only then does this click listener run. It copies
        // that state to the department and to every user in it, then refreshes so the child rows
        // redraw. Example: tapping an unchecked department with 4 users checks all 4.
        holder.group_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PiWenDepartVo d_bean = departVOs.get(groupPosition);
                d_bean.setChecked(isChecked);
                List<PiWenUserVo> teacherVOs = d_bean.getUsers() == null ? new ArrayList<PiWenUserVo>() : d_bean.getUsers();
                for (PiWenUserVo teacherVO : teacherVOs) {
                    teacherVO.setChecked(isChecked);
                }

                notifyDataSetChanged();//刷新ui
            }
        });

        holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                isChecked = isCheck;
            }
        });

        // Group rows use a shared layout, so the top menu part is hidden and only the item part is
        // shown.
        holder.topView.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        PiWenDepartVo departVO = departVOs.get(groupPosition);
        // Shows the user count in brackets, e.g. " [3]" for three users.
        holder.content.setText(" [" + getChildrenCount(groupPosition) + "]");

        // The group state is derived from its users, not kept from the last click. It is checked
        // only when the department has at least one user and every user is checked. Example: 3
        // users with 2 checked gives false, and an empty department also gives false. This keeps
        // the group box in line after single users are toggled.
        List<PiWenUserVo> teacherVOs = departVO.getUsers() == null ? new ArrayList<PiWenUserVo>() : departVO.getUsers();
        boolean isAll = true;
        if (teacherVOs.size() <= 0) {
            isAll = false;
        }
        for (PiWenUserVo teacherVO : teacherVOs) {
            if (!teacherVO.isChecked()) {
                isAll = false;
                break;
            }
        }

        departVO.setChecked(isAll);
        holder.group_checkbox.setChecked(departVO.isChecked());
        holder.name.setText(departVO.getName());
        holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);

        // The arrow icon shows whether the group is expanded.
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
        // The avatar is not shown in this list.
        holderChild.avatar.setVisibility(View.GONE);
        if (isRadio) {
            holderChild.child_checkbox.setVisibility(View.GONE);
        }

        // This listener is attached before the checkbox state is restored below. It writes the new
        // state to the user at this row's positions and refreshes, so the parent group's
        // all-checked state is recomputed on the next group bind.
        holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object object = departVOs.get(groupPosition).getUsers().get(childPosition);
                if (object instanceof PiWenUserVo) {
                    PiWenUserVo teachervo = (PiWenUserVo) object;
                    teachervo.setChecked(isChecked);
                }
                notifyDataSetChanged();
            }
        });

        if (departVOs.get(groupPosition).getUsers() != null) {
            Object object = departVOs.get(groupPosition).getUsers().get(childPosition);
            if (object instanceof PiWenUserVo) {
                final PiWenUserVo teachervo = (PiWenUserVo) object;
                holderChild.name.setText(teachervo.getName());
                holderChild.child_checkbox.setChecked(teachervo.isChecked());
                // In radio mode, the tapped user goes into the result Intent under "selectPerson"
                // with RESULT_OK and the hosting Activity is finished, so context must be an
                // Activity. In other modes, a row tap is forwarded to the checkbox, so tapping
                // anywhere on the row toggles the selection.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRadio) {
                            Intent intent = new Intent();
                            intent.putExtra("selectPerson", teachervo);
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        } else {
                            holderChild.child_checkbox.performClick();
                        }
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable at list level. Taps are handled by the row click listener
        // set in getChildView.
        return false;
    }

    /**
     * Caches a group row's subviews on the row through setTag, so recycled rows skip findViewById.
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
