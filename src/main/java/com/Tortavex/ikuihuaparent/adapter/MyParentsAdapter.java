/*
 * Shows the parents linked to a child in MyChildInfoActivity, one row each with name, a masked
 * phone number and an avatar. The list arrives through the constructor or setParentsList, and
 * getView binds rows by position, loading avatars through the application's shared AQuery
 * instance.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.MyChildInfoActivity;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
@SuppressLint({"ResourceAsColor", "ViewHolder"})
public class MyParentsAdapter extends BaseAdapter {

    private ViewHolderChild holderChild;
    private LayoutInflater inflater;
    private List<ParentVO> parentsList;
    private MyChildInfoActivity context;

    public MyParentsAdapter(MyChildInfoActivity context, List<ParentVO> parentsList) {
        super();
        inflater = LayoutInflater.from(context);
        this.parentsList = parentsList;
        this.context = context;
    }

    public List<ParentVO> getParentsList() {
        return parentsList;
    }

    public void setParentsList(List<ParentVO> parentsList) {
        // Copies the given list into a new one; notifyDataSetChanged is still needed for the rows
        // to refresh.
        this.parentsList = new ArrayList<ParentVO>();
        this.parentsList.clear();
        this.parentsList.addAll(parentsList);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return parentsList == null ? 0 : parentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return parentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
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
            // The holder is cached under 2130838192 plus the position, so a view is reused only
            // for the same position.
            convertView = inflater.inflate(R.layout.my_parent_item, null);
            holderChild = new ViewHolderChild();
            holderChild.parents_name = (TextView) convertView.findViewById(R.id.parents_name);
            holderChild.parents_phone = (TextView) convertView.findViewById(R.id.parents_phone);
            holderChild.parents_avatar = (ImageView) convertView.findViewById(R.id.parents_avatar);
            convertView.setTag(2130838192 + position, holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag(2130838192 + position);
        }

        final ParentVO parents = parentsList.get(position);

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.my_parent_item);

        //姓名
        holderChild.parents_name.setText(parents.getTrueName());

        //电话
        String mobile = parents.getPhone();
        // Keeps characters 0 to 2 and everything from index 7 on, and replaces indexes 3 to 6 with
        // four asterisks; for example, 12345678901 becomes 123****8901. The phone string must be
        // non-null and at least 7 characters long.
        String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
        holderChild.parents_phone.setText("手机号：" + maskNumber);

        //头像
        AQuery aq = MyApplication.AQUERY;
        // Loads the avatar URL with memory and file caching enabled and a target width of 150,
        // falling back to the sunflower drawable.
        aq.id(holderChild.parents_avatar).image(parents.getURL(), true, true, 150, R.drawable.sunflower);
        return convertView;
    }

    // Caches the row's name, phone and avatar views so they are looked up once per inflated row.
    class ViewHolderChild {
        TextView parents_name;
        TextView parents_phone;
        ImageView parents_avatar;
    }
}
