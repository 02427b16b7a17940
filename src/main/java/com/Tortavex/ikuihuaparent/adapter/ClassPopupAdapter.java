/*
 * Renders one popup row per item by branching on the runtime type of each entry in objs, choosing
 * the row text and the optional tag icon. The caller sets the list and the current selection,
 * through the constructor or the setters. getView reads both on each call, so a new selection
 * shows once rows are redrawn. getItem and getItemId return fixed values, so positions are read
 * from objs directly. Row views are reused only when a cached holder exists for the same position.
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

import com.Tortavex.ikuihuaparent.entry.ClassKindVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.CourseVO;
import com.Tortavex.ikuihuaparent.entry.DepartmentVo;
import com.Tortavex.ikuihuaparent.entry.KindVO;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * Single-choice popup list over mixed items: ClassVO, KindVO, ClassKindVO, CourseVO, DepartmentVo
 * or String. A check icon marks the item that matches selectObj by id, or by text for String.
 */
@SuppressLint("ResourceAsColor")
public class ClassPopupAdapter extends BaseAdapter {
    /**
     * Compared only with items of the same runtime class, so a selection of another type, or null,
     * checks no row.
     */
    Object selectObj;
    private List<Object> objs;
    private LayoutInflater inflater;
    private Context mContext;
    private ViewHolderChild holderChild;

    /**
     * Either argument may be null: getCount treats a null list as empty.
     */
    public ClassPopupAdapter(List<Object> objs, Object selectObj, Context mContext) {
        this.objs = objs;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.selectObj = selectObj;
    }

    /**
     * Leaves objs and selectObj null, so the popup shows no rows until setObjs supplies a list.
     */
    public ClassPopupAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the reference without triggering a redraw; rows reflect it the next time the
     * list asks for views.
     */
    public void setObjs(List<Object> objs) {
        this.objs = objs;
    }

    public Object getSelectObj() {
        return selectObj;
    }

    public void setSelectObj(Object selectObj) {
        this.selectObj = selectObj;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0, so getView is never reached for an empty popup.
        return objs != null && objs.size() != 0 ? objs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 视图持有者按位置以资源 id 为键缓存在 tag 中
        if (convertView == null || convertView.getTag(2130838192 + position) == null) {
            convertView = inflater.inflate(R.layout.class_pop_child_item, null);
            holderChild = new ViewHolderChild();
            holderChild.name = ((TextView) convertView
                    .findViewById(R.id.name));
            holderChild.icon = ((ImageView) convertView
                    .findViewById(R.id.icon));
            holderChild.classes = (ImageView) convertView
                    .findViewById(R.id.classes);
            convertView.setTag(2130838192 + position, holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag(2130838192
                    + position);
        }
        // Recycled rows keep their old visibility and drawable, so each row starts hidden-check,
        // visible class icon with the default drawable, and the branches below only override this.
        holderChild.icon.setVisibility(View.GONE);
        holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
        holderChild.classes.setVisibility(View.VISIBLE);
        Object object = objs.get(position);
        if (object instanceof ClassVO) {
            ClassVO classvo = (ClassVO) object;
            holderChild.name.setText(classvo.getName());
            if (selectObj instanceof ClassVO) {
                ClassVO selectvo = (ClassVO) selectObj;
                // Matching is by Class_ID equality rather than object identity, so a separately
                // built ClassVO with the same id still shows the check.
                if (selectvo.getClass_ID().equals(classvo.getClass_ID())) {
                    holderChild.icon.setVisibility(View.VISIBLE);
                }
            }
        } else if (object instanceof KindVO) {
            // Every other type here hides the class icon; only ClassVO and CourseVO rows show it.
            holderChild.classes.setVisibility(View.GONE);
            KindVO kindvo = (KindVO) object;
            holderChild.name.setText(kindvo.getKindName());
            if (selectObj instanceof KindVO) {
                KindVO selectvo = (KindVO) selectObj;
                if (selectvo.getKindID().equals(kindvo.getKindID())) {
                    holderChild.icon.setVisibility(View.VISIBLE);
                }
            }
        }else if (object instanceof ClassKindVO) {
            holderChild.classes.setVisibility(View.GONE);
            ClassKindVO kindvo = (ClassKindVO) object;
            holderChild.name.setText(kindvo.getClassKindName());
            if (selectObj instanceof ClassKindVO) {
                ClassKindVO selectvo = (ClassKindVO) selectObj;
                if (selectvo.getClassKindID().equals(kindvo.getClassKindID())) {
                    holderChild.icon.setVisibility(View.VISIBLE);
                }
            }
        } else if (object instanceof CourseVO) {
            CourseVO coursevo = (CourseVO) object;
            String season_Name = coursevo.getSeason_Name();
            // With a season name present, it selects the tag drawable; for example "小学" gives
            // icon_tag_xiao, while a name not listed keeps the default set during reset.
            if (season_Name != null && season_Name != "") {
                holderChild.name.setText(coursevo.getCourse_Name());
                if ("幼儿园".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_tag_you);
                } else if ("小学".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_tag_xiao);
                } else if ("初中".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_tag_chu);
                } else if ("高中".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_tag_gao);
                } else if ("职校".equals(season_Name)) {
                    // These four names map to the same drawable already set during reset, so they
                    // look like an unlisted name.
                    holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
                } else if ("院校".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
                } else if ("培训机构".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
                } else if ("其他".equals(season_Name)) {
                    holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
                }
            } else {
                holderChild.name.setText(coursevo.getCourse_Name());
            }
            if (selectObj instanceof CourseVO) {
                CourseVO selectvo = (CourseVO) selectObj;
                // The null check on the selected course id means a selection without an id checks
                // no row.
                if (selectvo.getCourse_ID() != null && selectvo.getCourse_ID().equals(coursevo.getCourse_ID())) {
                    holderChild.icon.setVisibility(View.VISIBLE);
                }
            }
        } else if (object instanceof DepartmentVo) {
            holderChild.classes.setVisibility(View.GONE);
            DepartmentVo depart = (DepartmentVo) object;
            // Department rows show getBumen as their text and are matched by getID.
            holderChild.name.setText(depart.getBumen());
            if (selectObj instanceof DepartmentVo && ((DepartmentVo) selectObj).getID() == depart.getID()) {
                holderChild.icon.setVisibility(View.VISIBLE);
            }
        } else if (object instanceof String) {
            holderChild.classes.setVisibility(View.GONE);
            String str = (String) object;
            holderChild.name.setText(str);
            // A String item is both its label and its key, so the check shows on an exact,
            // case-sensitive text match.
            if (selectObj instanceof String) {
                String selectstr = (String) selectObj;
                if (selectstr.equals(str)) {
                    holderChild.icon.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs once per inflated row instead of on each
     * bind.
     */
    class ViewHolderChild {
        TextView name;
        ImageView icon;
        ImageView classes;
    }
}
