/*
 * Binds teacher evaluation records into list rows inflated from teacherwords_item, reusing each
 * row's views through a ViewHolder kept in the view tag. For each row getView fills the student
 * name, class, date, evaluator, an identity label and the evaluation text. It picks text colours
 * from two numeric colour codes on the record and decides whether a timeline header marked today
 * or earlier appears above the row. The constructor's type and MainType, plus the logged-in user's
 * type from MyApplication, decide whether the identity label and the read_feed block show.
 * setNoticeList only swaps the list, so callers still call notifyDataSetChanged to redraw.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息Adapter
 */
public class TeacherWordsSPAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<TeacherWordsListVO> noticeList;
    /**
     * A value of 2 hides the identity label on every row; any other value shows it.
     */
    private int type;
    /**
     * Compared with "5" in getView, together with the current user's type, to decide whether
     * read_feed is hidden.
     */
    private String MainType;

    public TeacherWordsSPAdapter(List<TeacherWordsListVO> noticeList, Context context, String MainType, int type) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
        this.MainType = MainType;
        this.type = type;
    }

    public List<TeacherWordsListVO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<TeacherWordsListVO> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
        ViewHolder holder = null;

        // A fresh row inflates the layout without attaching it to the parent, because the list
        // attaches it itself, and caches each looked-up view in a ViewHolder; a recycled row just
        // reads that holder back from its tag.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.teacherwords_item, parent,
                    false);
            holder.read_feed = (LinearLayout) converView.findViewById(R.id.read_feed);
            holder.name =  converView.findViewById(R.id.recent_item_name);//姓名
            holder.time =  converView.findViewById(R.id.recent_item_time);//时间
            holder.photo =  converView
                    .findViewById(R.id.recent_item_icon);//头像
            holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);

            holder.identity =  converView
                    .findViewById(R.id.user_avatar_identity);//身份
            holder.sppingkuang =  converView.findViewById(R.id.sppingkuang);
            holder.sclass = converView.findViewById(R.id.spclass);
            holder.pdren = converView.findViewById(R.id.spteacher);//评定人
            holder.sptime = converView.findViewById(R.id.sptime);
            holder.content =  converView.findViewById(R.id.recent_item_content);//内容
            holder.msgUnReadNum =  converView
                    .findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending =  converView
                    .findViewById(R.id.recent_item_pending);

            holder.front =  converView.findViewById(R.id.front);
            holder.class_notification_time_LL = (RelativeLayout)converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView)converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);

            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        final TeacherWordsListVO noticeVO = noticeList.get(postion);

        holder.name.setText(noticeVO.getSName());
// Hidden first on every bind so a recycled row does not keep the header from the record it showed
// before; only the today/earlier branch below turns it back on.
holder.class_notification_time_line.setVisibility(View.GONE);
        holder.sclass.setText(noticeVO.getCName());
        holder.sptime.setText(noticeVO.getAddDate());

        // SColor values 0 to 3 each select one of four fixed colours for the status text; any
        // other value leaves whatever colour the view already had.
        if (noticeVO.getSColor()==0){
            holder.sppingkuang.setTextColor(Color.parseColor("#353535"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getSColor()==1){
            holder.sppingkuang.setTextColor(Color.parseColor("#3eb37a"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getSColor()==2){

            holder.sppingkuang.setTextColor(Color.parseColor("#4E96EA"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getSColor()==3){

            holder.sppingkuang.setTextColor(Color.parseColor("#df463c"));//注意此处，为#加六位16进制

        }
        holder.sppingkuang.setText(noticeVO.getAStatus());
        holder.pdren.setText("评定人:"+noticeVO.getTName());
        if (type == 2) {

            holder.identity.setVisibility(View.GONE);

        } else {
            holder.identity.setVisibility(View.VISIBLE);
        }
        holder.identity.setText(noticeVO.getAType());
        // The past-style icon is the default on every bind; only the today branch swaps in the
        // blue circle.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
        // The feed block is hidden only when MainType is "5" and the logged-in user's type is "4"
        // or "2".
        if ("5".equals(MainType) && ("4".equals(MyApplication.USER_INFO.getUserType()) ||  "2".equals(MyApplication.USER_INFO.getUserType()))) {
            holder.read_feed.setVisibility(View.GONE);
        }
        java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat(
                "yyyy-MM-dd");
        holder.time.setText(noticeVO.getAddDate());
        // Today's date as yyyy-MM-dd text, which is compared below with the record's converted
        // Timelog.
        String Day = sdf1.format(new Date());//返回当前时间
        try {
            // Timelog is turned into text, parsed as a long and converted through DateUtil; if the
            // first ten characters of that date's string form equal today's text, the record
            // counts as today. Either way the header shows only when getTime() is 1: labelled 今天
            // with a blue circle for today, or 以前 with the yesterday icon otherwise. A parse
            // failure jumps to the catch and leaves the header hidden from the reset above.
            if (Day.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getTimelog() + "")).toString().subSequence(0, 10))) {
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                    holder.class_notification_time_textview.setText("今天");
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                Date date = sdf1.parse(Day);
                if (noticeVO.getTime() == 1) {
                    holder.class_notification_time_line.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                    holder.class_notification_time_textview.setText("以前");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Color sets the evaluation text colour with the same 0 to 3 scheme as SColor; other
        // values keep the current colour.
        if (noticeVO.getColor()==0){
            holder.content.setTextColor(Color.parseColor("#353535"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getColor()==1){
            holder.content.setTextColor(Color.parseColor("#3eb37a"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getColor()==2){

            holder.content.setTextColor(Color.parseColor("#4E96EA"));//注意此处，为#加六位16进制
        }
        if (noticeVO.getColor()==3){

            holder.content.setTextColor(Color.parseColor("#df463c"));//注意此处，为#加六位16进制

        }
         // The evaluation body goes through MyTextView.setSpanText rather than plain setText.
         holder.content.setSpanText( noticeVO.getAppraiseContent());

        return converView;
    }

    /**
     * Caches a row's views so getView skips findViewById when a row is recycled; one instance
     * lives in each inflated row's tag.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView time;
        public ImageView photo;
        public TextView msgUnReadNum;//未读消息数
        public ImageView pending;
        public MyTextView content;
        public TextView identity;
        public Button delBtn;
        public TextView sppingkuang;
        public TextView pdren;
        public TextView sclass;
        public TextView sptime;
        public TextView class_notification_time_textview;
        public ImageView class_notification_time_img;
        public RelativeLayout class_notification_time_LL, class_notification_time_line;
        public Button moreBtn;
        public RelativeLayout front;
        public LinearLayout read_feed;
    }
}
