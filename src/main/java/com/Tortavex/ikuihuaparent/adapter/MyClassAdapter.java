/*
 * Lists classes (ClassVO) grouped under school-level headers. getView fills each row with the
 * class name, the class number and a level icon. The level heading appears only on the first row
 * and on any row whose season ID differs from the row above, so each run of adjacent classes with
 * the same season shares one header. The list comes from the constructor or from a copy made by
 * setClassInfos; because getItem and getItemId return fixed placeholders, callers read data
 * through getClassInfos.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 适配器
 */
@SuppressLint("ResourceAsColor")
public class MyClassAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<ClassVO> classInfos;//班级数据源
    /**
     * Holds the holder of the row being bound; reassigned on every getView call.
     */
    private ViewHolderChild holderChild;

    public MyClassAdapter(Context mContext, List<ClassVO> classInfos) {
        super();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.classInfos = classInfos;
    }

    public List<ClassVO> getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(List<ClassVO> classInfos) {
        // Copies into a new list, so later edits to the caller's list are not seen; a redraw still
        // needs notifyDataSetChanged.
        this.classInfos = new ArrayList<ClassVO>();
        this.classInfos.clear();
        this.classInfos.addAll(classInfos);
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list give zero rows.
        return classInfos == null || classInfos.size() == 0 ? 0 : classInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so the row's ClassVO has to come from
        // getClassInfos().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts clicks.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 视图只按位置复用，标签键随位置变化
        if (convertView == null || convertView.getTag(2130838192 + position) == null) {
            // Reuse works only when the view comes back for the same position, since the holder is
            // stored under 2130838192 plus that position.
            convertView = inflater.inflate(R.layout.my_class_item, null);
            holderChild = new ViewHolderChild();
            holderChild.linear_class_title = (LinearLayout) convertView.findViewById(R.id.linear_class_title);
            holderChild.class_avatar = (ImageView) convertView.findViewById(R.id.class_avatar);
            holderChild.class_title = (TextView) convertView.findViewById(R.id.class_title);
            holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
            holderChild.class_id = (TextView) convertView.findViewById(R.id.class_id);
            holderChild.class_tag = (TextView) convertView.findViewById(R.id.class_tag);
            holderChild.class_arrow = (ImageView) convertView.findViewById(R.id.class_arrow);
            convertView.setTag(2130838192 + position, holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag(2130838192 + position);
        }

        ClassVO classVO = classInfos.get(position);
        // Shown by default on each bind so that a view whose header was hidden before does not
        // stay hidden.
        holderChild.linear_class_title.setVisibility(View.VISIBLE);
        // Example with season IDs [A, A, B]: row 0 shows its header, row 1 hides it because it
        // matches row 0, and row 2 shows it. Headers therefore appear once per season only if
        // classes of the same season are adjacent in the list.
        if (classInfos.size() > 1 && position > 0) {
            ClassVO lastClassVO = classInfos.get(position - 1);
            if (classVO.getSeasonID().equals(lastClassVO.getSeasonID())) {
                holderChild.linear_class_title.setVisibility(View.GONE);
            }
        }
        // The default icon is set first, so a null, empty or unmatched season name ends up with
        // icon_i_class.
        holderChild.class_avatar.setBackgroundResource(R.drawable.icon_i_class);
        String season_Name = classVO.getSeason_Name();
        if (season_Name != null && !"".equals(season_Name)
                && "幼儿园".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_tag_you);
        } else if (season_Name != null && !"".equals(season_Name)
                && "小学".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_tag_xiao);
        } else if (season_Name != null && !"".equals(season_Name)
                && "初中".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_tag_chu);
        } else if (season_Name != null && !"".equals(season_Name)
                && "高中".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_tag_gao);
        } else if (season_Name != null && !"".equals(season_Name)
                && "职校".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "院校".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "培训机构".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_i_class);
        } else if (season_Name != null && !"".equals(season_Name)
                && "其他".equals(season_Name)) {
            holderChild.class_avatar.setBackgroundResource(R.drawable.icon_i_class);
        }

        //园校级别显示
        holderChild.class_title.setText(classVO.getSeason_Name());
        // Name and class number are set on every bind, overwriting whatever the view showed
        // before.
        holderChild.class_name.setText(classVO.getName());
        holderChild.class_id.setText(classVO.getClass_NO());
        return convertView;
    }

    class ViewHolderChild {
        TextView class_name;
        TextView class_id;
        TextView class_tag;
        TextView class_title;
        ImageView class_avatar;
        ImageView class_arrow;
        LinearLayout linear_class_title;
    }
}
