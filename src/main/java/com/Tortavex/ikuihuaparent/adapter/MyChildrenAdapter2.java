/*
 * Binds a parent's list of children (StudentVO) into list rows for MyChildrenActivity. The
 * activity passes its list through the constructor, or replaces it through setChildrenList.
 * getView reads that list by position and fills each row with the class, a status tag, the parent
 * count, a school-level icon and the child's name. A row click opens either the child's detail
 * screen, started for a result through the activity, or the info-completion screen, depending on
 * whether the record counts as complete.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.ikuihuaparent.classes.MyChildInfoActivity;
import com.Tortavex.ikuihuaparent.classes.MyChildrenActivity;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ResourceAsColor", "ViewHolder"})
public class MyChildrenAdapter2 extends BaseAdapter {

    // Holds the holder of the row being bound and is reassigned on every getView call, so it only
    // means something inside that call.
    private ViewHolderChild holderChild;
    private LayoutInflater inflater;
    private List<StudentVO> childrenList;//数据源
    // Typed as MyChildrenActivity rather than Context because row clicks call
    // startActivityForResult on it, which only an Activity has.
    private MyChildrenActivity context;

    public MyChildrenAdapter2(MyChildrenActivity context, List<StudentVO> childList) {
        inflater = LayoutInflater.from(context);
        this.childrenList = childList;
        this.context = context;
    }

    public List<StudentVO> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<StudentVO> childrenList) {
        // Copies into a fresh ArrayList, so later changes to the caller's list do not reach the
        // adapter; the caller still has to call notifyDataSetChanged for the ListView to redraw.
        this.childrenList = new ArrayList<StudentVO>();
        this.childrenList.clear();
        this.childrenList.addAll(childrenList);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never asks getView for a position.
        return childrenList == null ? 0 : childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // particular student.
        return position;
    }

    /**
     * 重写BaseAdapter中的方法，用于为列表项组件赋值
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 视图只按位置复用，标签键随位置变化
        if (convertView == null || convertView.getTag(2130838192 + position) == null) {
            // Example: binding position 3 looks up key 2130838192 + 3; a recycled view that was
            // tagged while showing position 0 returns null for that key, so a new row is inflated
            // and tagged under the new key.
            convertView = inflater.inflate(R.layout.my_child_item2, null);
            holderChild = new ViewHolderChild();
            holderChild.child_name = (TextView) convertView.findViewById(R.id.child_name);
            holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
            holderChild.class_id = (TextView) convertView.findViewById(R.id.class_id);
            holderChild.child_tag = (TextView) convertView.findViewById(R.id.child_tag);
            // Keeps the layout's own tag background so that status 2 can put it back after this
            // view has shown the status-3 background.
            holderChild.child_tag_bg = holderChild.child_tag.getBackground();
            holderChild.child_parent = (TextView) convertView.findViewById(R.id.child_parent);
            holderChild.child_avatar = (ImageView) convertView.findViewById(R.id.child_avatar);
            holderChild.season_icon = (ImageView) convertView.findViewById(R.id.season_class_leave);
            convertView.setTag(2130838192 + position, holderChild);
        } else {
            // Same view returning for the same position: reuse its cached child views instead of
            // calling findViewById again.
            holderChild = (ViewHolderChild) convertView.getTag(2130838192 + position);
        }

        // Assumes position is within the list, which holds while getCount reports the current list
        // size.
        final StudentVO student = childrenList.get(position);

        // The row container is not cached in the holder; its enabled state and click listener are
        // reset on every bind below.
        RelativeLayout my_child_item = (RelativeLayout) convertView.findViewById(R.id.my_child_item);
        holderChild.class_name.setText(student.getClass_Name());
        holderChild.class_id.setText(student.getClass_NO());

        //状态标签
        String status = student.getStatus();
        String status_str = "";
        // Re-enabled before the status check so a row that was under review and then changed
        // status becomes clickable again.
        my_child_item.setEnabled(true);
        // Status 2 shows the under-review label and disables the row; status 3 shows the
        // needs-completion label with its own background; any other status, null included, hides
        // the tag and leaves its text empty.
        if ("2".equals(status)) {
            status_str = "审核中";
            my_child_item.setEnabled(false);
            holderChild.child_tag.setVisibility(View.VISIBLE);
            holderChild.child_tag.setBackgroundDrawable(holderChild.child_tag_bg);
        } else if ("3".equals(status)) {
            status_str = "待完善";
            holderChild.child_tag.setVisibility(View.VISIBLE);
            holderChild.child_tag.setBackgroundResource(R.drawable.icon_tag_uncomplete);
        } else {
            holderChild.child_tag.setVisibility(View.GONE);
        }
        holderChild.child_tag.setText(status_str);

        //家长个数
        holderChild.child_parent.setText(student.getParent().size() + "个家长");

        //园校级别
        String season_Name = student.getSeason_Name();
        // Maps the school level to an icon: kindergarten, primary, junior high and senior high
        // each have their own; vocational school, college, training institution and other share
        // icon_i_class. An unmatched or null name sets nothing, so the icon keeps whatever
        // background it already had.
        if (season_Name != null && !"".equals(season_Name)
                && "幼儿园".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_tag_you);
        } else if (season_Name != null && !"".equals(season_Name)
                && "小学".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_tag_xiao);
        } else if (season_Name != null && !"".equals(season_Name)
                && "初中".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_tag_chu);
        } else if (season_Name != null && !"".equals(season_Name)
                && "高中".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_tag_gao);
        } else if (season_Name != null && !"".equals(season_Name)
                && "职校".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "院校".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "培训机构".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "其他".equals(season_Name)) {
            holderChild.season_icon.setBackgroundResource(R.drawable.icon_i_class);
        }
        String tName = student.getTrueName();
        String SID = student.getSID();
        // A record counts as complete when it has a name and its SID is not "0"; for example, a
        // named child whose SID is "0" still takes the completion path below.
        if (tName != null && !"0".equals(SID)) {
            holderChild.child_name.setText(student.getTrueName());

            my_child_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, MyChildInfoActivity.class);
                    intent.putExtra("studentVO", student);
                    // Request code 101 lets MyChildrenActivity recognise this return in its result
                    // callback.
                    context.startActivityForResult(intent, 101);
                }
            });

        } else {
            // Shows a "please complete the info" placeholder in place of the name.
            holderChild.child_name.setText("请完善信息");
            my_child_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, CreateClassParentBaseInfoStepActivity.class);
                    intent.putExtra("studentVO", student);
                    // Marks the launch with a fromMy extra of true; this screen is started without
                    // a result, unlike the detail screen.
                    intent.putExtra("fromMy", true);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    // Caches the row's child views so findViewById runs once per inflated row; child_tag_bg holds
    // the tag's original background.
    class ViewHolderChild {
        TextView child_name;
        TextView class_name;
        TextView child_parent;
        TextView class_id;
        TextView child_tag;
        Drawable child_tag_bg;
        ImageView child_avatar;
        ImageView season_icon;
    }
}
