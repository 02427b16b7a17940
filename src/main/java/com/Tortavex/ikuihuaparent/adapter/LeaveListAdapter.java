/*
 * Binds a list of LeaveVO leave requests to rows for a ListView, choosing between two row layouts
 * with the fromParent flag set at construction. getView inflates a row once, caches its child
 * views in a ViewHolder tag, and on each call resets the fields and applies the request's name,
 * title, avatar, apply date, type and day count. A numeric status picks the status text and the
 * pending marker. timeType together with time decides whether a 今天 or 以前 section header is shown
 * above the row.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.LeaveVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * @describe 考勤
 */
public class LeaveListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<LeaveVO> leaveList;
    /**
     * Set only through the three-argument constructor; the two-argument one passes false.
     */
    private boolean fromParent = false;

    public List<LeaveVO> getleaveList() {
        return leaveList;
    }

    public void setLeaveList(List<LeaveVO> leaveList) {
        this.leaveList = leaveList;
    }
    /**
     * Delegates with fromParent false, so rows use class_leave_list_item.
     */
    public LeaveListAdapter(List<LeaveVO> leaveList, Context context) {
        this(leaveList, context, false);
    }

    public LeaveListAdapter(List<LeaveVO> leaveList, Context context, boolean fromParent) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.leaveList = leaveList;
        this.fromParent = fromParent;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return leaveList == null ? 0 : leaveList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int postion, View converView, ViewGroup parent) {
        final ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            // The parent-side layout is used when fromParent is true, and only that layout's date
            // and day views are looked up below.
            if (fromParent) {
            	 converView = mInflater.inflate(R.layout.class_leave_child_list_item, parent, false);
            }else{
            	 converView = mInflater.inflate(R.layout.class_leave_list_item, parent, false);
            }
            holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
            holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
            holder.desc = (TextView) converView.findViewById(R.id.recent_item_desc);
            if (fromParent) {
	            holder.date = (TextView) converView.findViewById(R.id.recent_item_date);
	            holder.day = (TextView) converView.findViewById(R.id.recent_item_day);
            }
            holder.class_notification_time_textview1 = (TextView) converView.findViewById(R.id.class_notification_time_textview1);
            holder.depart = (TextView) converView.findViewById(R.id.recent_item_depart);
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (TextView) converView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) converView.findViewById(R.id.front);
            holder.line_vertical = converView.findViewById(R.id.line_vertical);
            holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        // 设置数据
        final LeaveVO leaveVO = leaveList.get(postion);
        
        // The leave type acts as the default status text and stays only when the status code is
        // not 0, 1 or 2.
        holder.repair_status.setText(""+leaveVO.getLeixing());
        // Every bound field and visibility is set on each call because a recycled row still
        // carries the previous item's state.
        holder.msgUnReadNum.setVisibility(View.GONE);
        holder.name.setText(leaveVO.getXingming());
        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        holder.content.setText(leaveVO.getBiaoti());
        holder.photo.setVisibility(View.VISIBLE);
        CommonUtils.showAvatarByUrl(leaveVO.getPicUrl(), holder.photo); //显示头像
        holder.desc.setText(leaveVO.getBiaoti());
        // The default header icon is reset here so that a recycled row does not keep the blue
        // circle of a 今天 header.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
        holder.class_notification_time_textview.setText(leaveVO.getApplyDate());
        holder.time.setVisibility(View.GONE);
        // Builds the type and length label; for example, lxname 病假 and tianshu 3 give " [病假]3天".
        holder.depart.setText(" ["+leaveVO.getLxname()+"]"+leaveVO.getTianshu()+"天");
		// The status colour is the same for every status.
		holder.repair_status.setTextColor(Color.parseColor("#f6b37f"));
		// Status 0 shows 申请中 with the pending marker; 1 and 2 show 批准 and 不批准 with the marker
		// hidden.
		if (leaveVO.getZhuangtai() == 0) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
			holder.repair_status.setText("申请中");
		}else if (leaveVO.getZhuangtai() == 1) {
			holder.msgUnReadNum.setVisibility(View.GONE);
			holder.repair_status.setText("批准");
		}else if (leaveVO.getZhuangtai() == 2) {
			holder.msgUnReadNum.setVisibility(View.GONE);
			holder.repair_status.setText("不批准");
		}else{
			//其他状态
			holder.msgUnReadNum.setVisibility(View.GONE);
		}
		
		try {
			// A row whose time equals 1 shows the section header. A timeType of 1 labels it 今天
			// with a blue circle, and any other timeType labels it 以前 with the yesterday icon.
			// Rows with any other time hide the header.
			if (leaveVO.getTimeType() == 1) {
				if (leaveVO.getTime() == 1) {
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview1.setText("今天");
				}else{
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			}else{
				if (leaveVO.getTime() == 1) {
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
					holder.class_notification_time_textview1.setText("以前");
				}else{
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// The exception is only printed; the header then keeps whatever visibility and text
			// the view had before.
			e.printStackTrace();
		}
        return converView;
    }


	/**
	 * Holds a row's child views so that findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
        public RelativeLayout front;
        
        public TextView repair_status;
        public TextView name; // 名称
        public TextView time; 
        public TextView content; // 内容
        public ImageView photo; // 图片
        
        public RelativeLayout class_notification_time_line;
        public TextView class_notification_time_textview1;
        public TextView date;// 年月
        public TextView day;// 星时
        public Button moreBtn;// 更多按扭
        public Button delBtn;// 删除按扭
        public TextView depart;
        public TextView desc; // 请假原因
        public ImageView pending; // 待回复
        public TextView msgUnReadNum; // 未读消息数 
        public RelativeLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public ImageView class_notification_time_img;
        public View line_vertical;//竖线
    }
}
