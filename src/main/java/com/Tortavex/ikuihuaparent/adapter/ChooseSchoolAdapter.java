/*
 * Shows schools as a flat list, with a choose button on each row that announces the picked school
 * by broadcast and closes the screen. Data comes from setReadList, and getView reads it by
 * position for each row.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SchoolVo;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolVo> SchoolVos;

    public ChooseSchoolAdapter(Context context) {
        // The list starts empty, so getCount is zero before setReadList is called.
        SchoolVos = new ArrayList<SchoolVo>();
        this.context = context;
    }

    public List<SchoolVo> getReadList() {
        return SchoolVos;
    }

    /**
     * Swaps the reference without notifying the view, so the list must be refreshed for the new
     * data to show.
     */
    public void setReadList(List<SchoolVo> SchoolVos) {
        this.SchoolVos = SchoolVos;
    }

    @Override
    public int getCount() {
        return SchoolVos.size();
    }

    @Override
    public Object getItem(int position) {
        return SchoolVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.school_class_item, null);

        }

        TextView grade_text = (TextView) ViewHolder.get(convertView, R.id.grade_text);
        // The row layout is shared with class lists, so its grade label is hidden for schools.
        grade_text.setVisibility(View.GONE);
        TextView class_name = (TextView) ViewHolder.get(convertView, R.id.class_name);
        Button choose_btn = (Button) ViewHolder.get(convertView, R.id.choose_btn);

        final SchoolVo classVo = SchoolVos.get(position);
        class_name.setText(classVo.getSchoolName());

        // Sends a broadcast with action "CHOOSE_SCHOOL" carrying the SchoolID and SchoolName
        // extras, then finishes the hosting Activity. The context must be an Activity for that
        // cast to succeed.
        choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("CHOOSE_SCHOOL");
                intent.putExtra("SchoolID", classVo.getSchoolID());
                intent.putExtra("SchoolName", classVo.getSchoolName());
                context.sendBroadcast(intent);
                ((Activity) context).finish();
            }
        });

        return convertView;
    }
}
