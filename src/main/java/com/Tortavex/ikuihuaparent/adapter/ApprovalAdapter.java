/*
 * Turns ApprovalVO records into list rows. Each row shows a status with an unread badge, names and
 * an avatar from the record, a read count, a trimmed timestamp and the archive name. A time-group
 * header inside each row is labelled from getTimeType and shown only when getTime returns 1.
 * Records come from the constructor or setNoticeList and are read by position in getView, which
 * reuses recycled rows through a tagged ViewHolder.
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

import com.Tortavex.ikuihuaparent.entry.ApprovalVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.lidroid.xutils.DbUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

public class ApprovalAdapter extends BaseAdapter {

    /**
     * Read by position in getView; getCount reports zero while it is null.
     */
    private List<ApprovalVO> noticeList;
    private LayoutInflater mInflater;
    private Context context;

    private DbUtils db;

    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

    public ApprovalAdapter(List<ApprovalVO> noticeList, Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
    }

    public List<ApprovalVO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<ApprovalVO> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(final int postion, View converView, final ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and tagged with its holder, and a recycled view returns the
        // holder it was tagged with; either way, every field of the row is bound again below.
        if (converView == null) {
            holder = new ViewHolder();
            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without adding it to the list yet.
            converView = mInflater.inflate(R.layout.class_approval_list_item, parent, false);

            holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (TextView) converView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) converView.findViewById(R.id.front);
            holder.line_vertical = converView.findViewById(R.id.line_vertical);

            holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
            holder.read_number = (TextView) converView.findViewById(R.id.read_number);
            holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
            holder.nowtime = (TextView) converView.findViewById(R.id.nowtime);

            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        final ApprovalVO noticeVO = noticeList.get(postion);

        // Status 0 reads as in progress and also shows the unread badge; any other status reads as
        // finished and hides the badge.
        holder.repair_status.setText(noticeVO.getArchivesStatus() == 0 ? "处理中" : "已办结");
        if (noticeVO.getArchivesStatus() == 0) {
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        } else {
            holder.msgUnReadNum.setVisibility(View.GONE);
        }

        holder.name.setText(noticeVO.getQianfaName());

        holder.photo.setVisibility(View.VISIBLE);
        CommonUtils.showAvatarByUrl(noticeVO.getPicUrl(), holder.photo);
        holder.time.setText("主办人[" + noticeVO.getZhubanName() + "]    承办人[" + noticeVO.getChengbanName() + "] ");
        holder.read_number.setText("阅读人数[" + noticeVO.getYueduNum() + "]");

        // Reset first, because a recycled row may still carry the blue circle set for an earlier
        // "今天" row.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);

        // Letters become spaces and everything from the last colon on is cut, so a value ending in
        // T10:30:15 ends in " 10:30" on screen. A value without a colon makes substring throw,
        // because lastIndexOf gives -1, and this line is outside the try.
        String str = noticeVO.getLongTime().replaceAll("[a-zA-Z]", " ");
        str = str.substring(0, str.lastIndexOf(":"));

        holder.nowtime.setText(str);

        try {
            // getTimeType 1 picks the "今天" label with a blue circle, and any other value picks
            // "以前" with the default image. In both cases the header line is visible only when
            // getTime is 1 and hidden otherwise.
            if (noticeVO.getTimeType() == 1) {//今天
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                    holder.class_notification_time_textview.setText("今天");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            } else { //以前
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                    holder.class_notification_time_textview.setText("以前");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.content.setText(noticeVO.getArchivesName());

        return converView;
    }

    /**
     * Holds a row's views so that findViewById runs only once per inflated row.
     */
    public final class ViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView time;
        public TextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public Button delBtn;
        public Button moreBtn;
        public RelativeLayout front;
        public View line_vertical;

        public RelativeLayout class_notification_time_LL;
        public ImageView class_notification_time_img;
        public TextView class_notification_time_textview;
        public TextView read_number;
        public RelativeLayout class_notification_time_line;
        public TextView repair_status;
        public TextView nowtime;
    }
}
