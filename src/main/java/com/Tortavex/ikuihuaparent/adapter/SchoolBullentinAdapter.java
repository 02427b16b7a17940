/*
 * Binds SchoolNoticeVO announcements to rows showing publisher, publish date, title, content, an
 * avatar and a signed marker, with a time header that groups entries as today or earlier. Grouping
 * uses the text of PublishDate, and getTime decides which rows show the header line. Rows reuse
 * views through a ViewHolder stored in the view tag. setNoticeList swaps the list and redraws in
 * one call.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SchoolNoticeVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.lidroid.xutils.DbUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

public class SchoolBullentinAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SchoolNoticeVO> noticeList;
    private Context context;
    private DbUtils db;
    /**
     * Set only through the three-argument constructor and 0 otherwise.
     */
    private int IsMine = 0;

    /**
     * Leaves IsMine at 0.
     */
    public SchoolBullentinAdapter(List<SchoolNoticeVO> noticeList, Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
    }

    public SchoolBullentinAdapter(List<SchoolNoticeVO> noticeList, Context context, int isMine) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
        this.IsMine = isMine;
    }

    public List<SchoolNoticeVO> getNoticeList() {
        return noticeList;
    }

    /**
     * Keeps the caller's list itself and notifies at once, so the list view redraws from the new
     * entries without a separate call.
     */
    public void setNoticeList(List<SchoolNoticeVO> noticeList) {
        this.noticeList = noticeList;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. The entries are reachable through getNoticeList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int postion, View converView, ViewGroup parent) {
        final ViewHolder holder;
        // A holder is built only for a freshly inflated view. A recycled view brings back its
        // holder from the tag, so each field below is set again on every bind.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.school_notification_list_item2, parent, false);
            holder.have_read = (TextView) converView.findViewById(R.id.have_read);
            holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read);
            holder.have_replay = (TextView) converView.findViewById(R.id.have_replay);
            holder.name = (MyTextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (MyTextView) converView.findViewById(R.id.recent_item_time);
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
            holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) converView.findViewById(R.id.front);
            holder.line_vertical = converView.findViewById(R.id.line_vertical);
            holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (TextView) converView.findViewById(R.id.class_notification_time_img);
            holder.pub_time = (MyTextView) converView.findViewById(R.id.pub_time);
            holder.title = (MyTextView) converView.findViewById(R.id.recent_item_title);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // Throws IndexOutOfBoundsException if the list shrank without a refresh.
        SchoolNoticeVO noticeVO = noticeList.get(postion);
        CommonUtils.showAvatarByUrl(noticeVO.getURL(), holder.photo);
        // The read, unread and reply counters are hidden on every row.
        holder.have_read.setVisibility(View.GONE);
        holder.have_not_read.setVisibility(View.GONE);
        holder.have_replay.setVisibility(View.GONE);


        holder.name.setText(noticeVO.getPublishUser());
        holder.class_notification_time_LL.setVisibility(View.GONE);
        if(postion==0){
            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        }
        // The earlier-style drawable is set first, so a row gets the blue circle only when the
        // today branch below replaces it.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
        holder.time.setText(noticeVO.getPublishDate());
        // After this line the time block is visible on every row, whatever the position check
        // above chose.
        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        try {
            // Grouping keys off the text prefix of PublishDate, not a timestamp. A value beginning
            // with 今天 joins today's group with the blue circle, and anything else joins the
            // earlier group. In both, only getTime() == 1 shows the header line. A null date
            // throws here, and the catch logs it and hides the header line.
            if (noticeVO.getPublishDate().startsWith("今天")) {
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                    holder.class_notification_time_textview.setText("今天");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            } else {
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                    holder.class_notification_time_textview.setText("以前");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            holder.class_notification_time_line.setVisibility(View.GONE);
        }

        holder.title.setSpanText(noticeVO.getTitle());
        holder.content.setSpanText(noticeVO.getContent());
        // True shows the marker and false hides it, which clears the marker left on a reused row.
        if (noticeVO.isAmIIsSign()) {
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        } else {
            holder.msgUnReadNum.setVisibility(View.GONE);
        }


        return converView;
    }

    /**
     * Caches the row's child views, looked up once at inflation, so later binds of a recycled view
     * skip findViewById.
     */
    public final class ViewHolder {
        public MyTextView name;
        public MyTextView time;
        public ImageView photo;
        public MyTextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public RelativeLayout front;
        public Button moreBtn;
        public Button delBtn;
        public View line_vertical;
        public RelativeLayout class_notification_time_line;
        private TextView have_read;
        private TextView have_not_read;
        private TextView have_replay;
        public RelativeLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public TextView class_notification_time_img;
        private MyTextView pub_time;
        public MyTextView title;
        private ImageView cook_book_week;
    }
}
