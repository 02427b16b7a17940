/*
 * Binds RepairVo repair requests to rows showing a status word, the applicant, the accepting
 * department, the subject, an avatar and a time header. The header groups entries under today when
 * timeType is 1 and under earlier otherwise. Only rows whose getTime is 1 show the header line.
 * Rows reuse views through a ViewHolder kept in the view tag, so each bind sets every shown field
 * again.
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

import com.Tortavex.ikuihuaparent.entry.RepairVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

public class RepairAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RepairVo> noticeList;
    private Context context;
    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

    public List<RepairVo> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<RepairVo> noticeList) {
        // Stores the caller's list itself and triggers no refresh, so callers must call
        // notifyDataSetChanged after changing it.
        this.noticeList = noticeList;
    }


    public RepairAdapter(List<RepairVo> noticeList, Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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

    @Override
    public View getView(final int postion, View converView, ViewGroup parent) {
        final ViewHolder holder;
        // A holder is built only for a freshly inflated view. A recycled view already carries its
        // holder in the tag from its first bind.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.class_repair_list_item, parent, false);
            holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);//受理部门
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (TextView) converView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) converView.findViewById(R.id.front);
            holder.line_vertical = converView.findViewById(R.id.line_vertical);
            holder.class_notification_time_line = (RelativeLayout)converView.findViewById(R.id.class_notification_time_line);
            holder.class_notification_time_LL = (RelativeLayout)converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView)converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_textview1 = (TextView)converView.findViewById(R.id.class_notification_time_textview1);
            holder.class_notification_time_img = (ImageView)converView.findViewById(R.id.class_notification_time_img);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        final RepairVo noticeVO = noticeList.get(postion);
        String zhuang_tai = "";
        // Codes 0, 1 and 2 map to the three status words. Any other code leaves the status text
        // empty.
        switch(noticeVO.getZhuangtai()){
            case 0:
                zhuang_tai = "申请中";
                break;
            case 1:
                zhuang_tai = "处理中";
                break;
            case 2:
                zhuang_tai = "已完成";
                break;
        }
        holder.repair_status.setText(zhuang_tai);
        // Set again by status at the end of getView, which decides the final visibility.
        holder.msgUnReadNum.setVisibility(View.GONE);
        // The four checks cover every null combination of department and applicant, so a reused
        // row never keeps an old name. With department "A" and applicant "B" the text is "A-B".
        // With only one present, that one is shown. With neither, the text is empty.
        if (noticeVO.getApplyDepart() != null && noticeVO.getShengqingren() != null) {
            holder.name.setText(noticeVO.getApplyDepart() + "-" + noticeVO.getShengqingren());
        }
        if (noticeVO.getApplyDepart() == null && noticeVO.getShengqingren() == null) {
            holder.name.setText("");
        }
        if (noticeVO.getApplyDepart() == null && noticeVO.getShengqingren() != null) {
            holder.name.setText(noticeVO.getShengqingren());
        }
        if (noticeVO.getApplyDepart() != null && noticeVO.getShengqingren() == null) {
            holder.name.setText(noticeVO.getApplyDepart());
        }
        CommonUtils.showAvatarByUrl(noticeVO.getPicUrl(),holder.photo);

        // The repair time goes into the first header text view, and the group word into the
        // second.
        holder.class_notification_time_textview.setText(noticeVO.getBaoxiushijian());

        try {
            // A timeType of 1 uses the blue circle and 今天. Any other value uses the yesterday
            // drawable and 以前. In both cases only getTime() == 1 shows the header line, and a
            // hidden line leaves the image and label untouched. The catch only logs, leaving the
            // line's visibility from the row's last bind.
            if (noticeVO.getTimeType()==1) {
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                    holder.class_notification_time_textview1.setText("今天");
                } else {
                    holder.class_notification_time_line.setVisibility(View.GONE);
                }
            }else if (noticeVO.getTime() == 1) {
                holder.class_notification_time_line.setVisibility(View.VISIBLE);
                holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                holder.class_notification_time_textview1.setText("以前");
            } else {
                holder.class_notification_time_line.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A null department is shown as the text "null" inside the brackets, through string
        // concatenation.
        holder.time.setText("受理部门[" + noticeVO.getAcceptDepart() + "]");
        holder.content.setText(noticeVO.getZhuti());//主题

        // The badge shows for every status except 2, the completed state. Entries still applying
        // or in progress, or with an unknown code, are flagged.
        if (noticeVO.getZhuangtai() == 2) {
            holder.msgUnReadNum.setVisibility(View.GONE);
        } else {
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        }
        return converView;
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated and reused on every
     * later bind of that view.
     */
    public final class ViewHolder {
        public TextView repair_status;
        public TextView name;
        public TextView time;
        public ImageView photo;
        public TextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public RelativeLayout front;
        public Button moreBtn;
        public Button delBtn;
        public View line_vertical;
        public RelativeLayout class_notification_time_line;
        public RelativeLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public TextView class_notification_time_textview1;
        public ImageView class_notification_time_img;
    }
}
