/*
 * Shows area and school notices in a list, one row per AreaSchoolNoticeVO, with the sender name,
 * title, kind name, publish time, a read or unread label and a range icon. getView inflates
 * class_asn_list_item only for a fresh view and keeps its child views in the inner ViewHolder,
 * stored as the view's tag. It then rebinds every field from the notice at that position. A row
 * whose getTime() is 1 also shows a time-group header, labelled today or earlier depending on
 * whether the publish-time text starts with the today prefix. The notice list is held by reference
 * and can be swapped through setNoticeList. The list view redraws only after the adapter is
 * notified.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.AreaSchoolNoticeVO;
import com.zj.wisdomcampus.R;

import java.util.List;

public class AreaSchoolNoticeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<AreaSchoolNoticeVO> noticeList;
    private Context context;
    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

    public AreaSchoolNoticeAdapter(List<AreaSchoolNoticeVO> noticeList,
                                Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return (noticeList == null ? 0 : noticeList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<AreaSchoolNoticeVO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<AreaSchoolNoticeVO> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for a fresh view; a recycled view reuses the holder in its tag.
        // That reuse is why every visibility below is set explicitly on both branches.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list does the attaching.
            convertView = mInflater.inflate(R.layout.class_asn_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
            holder.photo = (ImageView) convertView.findViewById(R.id.recent_item_icon);
            holder.content = (TextView) convertView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) convertView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) convertView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            holder.line_vertical = convertView.findViewById(R.id.line_vertical);
            holder.no_read = (TextView) convertView.findViewById(R.id.no_read);
            holder.read = (TextView) convertView.findViewById(R.id.read);
            holder.thetype = (TextView) convertView.findViewById(R.id.thetype);

            holder.class_notification_time_line = (RelativeLayout) convertView.findViewById(R.id.class_notification_time_line);
            holder.class_notification_time_LL = (RelativeLayout) convertView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) convertView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_textview1 = (TextView) convertView.findViewById(R.id.class_notification_time_textview1);
            holder.class_notification_time_img = (ImageView) convertView.findViewById(R.id.class_notification_time_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AreaSchoolNoticeVO noticeVO = noticeList.get(position);
        // In this first pass, 1 shows the read label and any other value shows the unread one.
        if (noticeVO.getIf_reader() == 1) {
            holder.no_read.setVisibility(View.GONE);
            holder.read.setVisibility(View.VISIBLE);
        } else {
            holder.read.setVisibility(View.GONE);
            holder.no_read.setVisibility(View.VISIBLE);
        }

        // The unread-count badge is hidden for every row in this list.
        holder.msgUnReadNum.setVisibility(View.GONE);
        holder.name.setText(noticeVO.getAsName());
        holder.content.setText(noticeVO.getTitle());
        // Ranges 0 and 1 pick different icons. Any other value sets no background, so a recycled
        // row keeps the icon of the notice it showed before.
        if (noticeVO.getNotice_Rang() == 0) {
            holder.photo.setBackgroundResource(R.drawable.icon_ju);
        } else if (noticeVO.getNotice_Rang() == 1) {
            holder.photo.setBackgroundResource(R.drawable.icon_xiao);
        }
        // This check runs after the one above and decides the final labels: only 0 leaves the
        // unread label showing. For If_reader 2, the first check shows unread and this one
        // switches it to read.
        if (noticeVO.getIf_reader() == 0) {
            holder.no_read.setVisibility(View.VISIBLE);
            holder.read.setVisibility(View.GONE);
        } else {
            holder.read.setVisibility(View.VISIBLE);
            holder.no_read.setVisibility(View.GONE);
        }

        /* 类型*/
        holder.thetype.setText(noticeVO.getKind_name());

        // The publish time is shown as given; the header logic below only inspects its prefix.
        holder.class_notification_time_textview.setText(noticeVO.getPublicTime());
        // If getPublicTime returns null, startsWith throws. The exception is printed, and the
        // header keeps whatever visibility the recycled row had.
        try {
            if (noticeVO.getPublicTime().startsWith("今天")) {
                // Only a row whose getTime() is 1 shows the header; for today's notices the header
                // has a blue dot and the today label.
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                    holder.class_notification_time_textview1.setText("今天");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            } else {
                // Every publish time not starting with the today prefix falls into a single
                // earlier group, marked with the time_yestarday icon and the earlier label.
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                    holder.class_notification_time_textview1.setText("以前");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only once per inflated view.
     */
    public final class ViewHolder {
        public TextView name;
        public ImageView photo;
        public TextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public RelativeLayout front;
        public View line_vertical;
        public TextView read;
        public TextView no_read;
        public TextView thetype;

        public Button moreBtn;
        public Button delBtn;

        public RelativeLayout class_notification_time_line;
        public RelativeLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public TextView class_notification_time_textview1;
        public ImageView class_notification_time_img;
    }
}
