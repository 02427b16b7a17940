package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists class notices in one row layout. Each row gets a time label, and rows whose getTime() is 1
 * also show a timeline header for their day group.
 */
public class ClassNotificationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 动态布局映射
	private List<NoticeVO> noticeList;
	private	Context context;
	
	private boolean istoday=true;
	private boolean isyesToday=true;
	private boolean isWeek=true;
	private boolean isAgo=true;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
	}

	public ClassNotificationAdapter(List<NoticeVO> noticeList,Context context) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are recycled. The holder is created once per inflated view and kept as its tag, so
		// every field set below must be reset on each call, or a reused row keeps its old value.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(
					R.layout.class_notification_list_item, parent, false);
			holder.have_read = (TextView) converView
					.findViewById(R.id.have_read);
			holder.have_not_read = (TextView) converView
					.findViewById(R.id.have_not_read);
			holder.name = (TextView) converView
					.findViewById(R.id.recent_item_name);
			holder.line_view = converView
					.findViewById(R.id.line_view);
			holder.time = (TextView) converView
					.findViewById(R.id.recent_item_time);
			holder.content = (MyTextView) converView
					.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView
					.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView
					.findViewById(R.id.recent_item_pending);

			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.line_vertical=converView.findViewById(R.id.line_vertical); // 竖线

			holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		final NoticeVO noticeVO = noticeList.get(postion);

		holder.have_read.setText("  已读 [" + noticeVO.getRead() + "]");// 已读人数显示
		holder.have_not_read.setText("  未读 [" + noticeVO.getUnRead() + "]");// 未读人数显示

		// The read and unread counts are filled in but always hidden in this list.
		holder.have_not_read.setVisibility(View.GONE);
		holder.have_read.setVisibility(View.GONE);
		
		holder.line_view.setVisibility(View.GONE);

		holder.name.setText(noticeVO.getTrueName());

		// The header starts hidden with the past icon. Only a branch below that finds getTime()
		// equal to 1 shows it again.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		try {
			// The formatted timestamp must begin with its date in yyyy-MM-dd form to match today's
			// string. substring(11) then drops those ten characters and one separator, leaving the
			// time of day.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10) )) {
				holder.time.setText("今天 "+DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				if (noticeVO.getTime() == 1 ) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar.getInstance(); // 当时的日期和时间
				// Parsing today's formatted date gives midnight today, which getWeekOfDay uses as
				// its reference point.
				Date now = sdf1.parse(today);
				String week=DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "+DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
					if (noticeVO.getTime() == 1 ) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("昨天");
					}
				}else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {
					holder.time. setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
					if (noticeVO.getTime() == 1 ) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("本周");
					}
				} else {
					holder.time. setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
					if (noticeVO.getTime() == 1 ) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("以前");
					}
				}
			}
		} catch (Exception e1) {
			holder.time.setText("");
			e1.printStackTrace();
		}
		holder.content.setSpanText(noticeVO.getSContent());

		// Only "-1" and "0" change the badge. Any other value leaves its visibility as the reused
		// row had it.
		if ("-1".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.GONE);
		} else if (("0").equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}

		return converView;
	}

	public final class ViewHolder {
		public Button moreBtn;
		public TextView name;
		public TextView time;
		public MyTextView content;
		public Button delBtn;
		public ImageView pending;
		public TextView msgUnReadNum;
		public RelativeLayout front;
		public ImageView class_notification_time_img;
		public TextView class_notification_time_textview;
		public RelativeLayout class_notification_time_LL;
		public View line_view;
		public View line_vertical;
		private TextView have_read,have_not_read;
	}
}
