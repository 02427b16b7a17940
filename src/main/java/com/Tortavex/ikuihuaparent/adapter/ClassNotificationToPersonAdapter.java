/*
 * Binds NoticeVO notices to rows of the class_notification_list_item layout, showing name, read
 * and unread counts, a time label, span-formatted content and an avatar. getView inflates a row
 * only when no recycled view is given, storing a ViewHolder as its tag so later calls just rebind
 * the cached child views. A timeline header appears only on rows whose getTime() is 1, labelled
 * today or earlier by comparing the creation date with the current date. MainType together with
 * the user type in MyApplication.USER_INFO decides whether the read-feedback block is hidden.
 */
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
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClassNotificationToPersonAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 动态布局映射
	private List<NoticeVO> noticeList;
	private	Context context;
	/**
	 * Category string from the caller; getView only checks whether it equals "5".
	 */
	private String MainType;
	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
	}

	public ClassNotificationToPersonAdapter(List<NoticeVO> noticeList,Context context,String MainType) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		this.MainType=MainType;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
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

	/**
	 * Recycled rows still carry the texts, visibilities and backgrounds of their earlier notice,
	 * so each per-notice property is set on every call, not only on inflation.
	 */
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;

		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(
					R.layout.class_notification_list_item, parent, false);
			holder.have_read = (TextView) converView
					.findViewById(R.id.have_read);
			holder.have_not_read = (TextView) converView
					.findViewById(R.id.have_not_read);
			holder.read_feed = (LinearLayout) converView
					.findViewById(R.id.read_feed);
			holder.name = (TextView) converView
					.findViewById(R.id.recent_item_name);
			
			holder.time = (TextView) converView
					.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView
					.findViewById(R.id.recent_item_icon);
			holder.class_notification_time_line=(RelativeLayout) converView
					.findViewById(R.id.class_notification_time_line);
			
			holder.content = (MyTextView) converView
					.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView
					.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView
					.findViewById(R.id.recent_item_pending);

			holder.front = (RelativeLayout) converView.findViewById(R.id.front);

			holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		final NoticeVO noticeVO = noticeList.get(postion);
		// A missing count makes the label INVISIBLE rather than GONE, so it keeps its space and
		// the row does not shift.
		if(noticeVO.getRead()!=null){
			holder.have_read.setText("  已读 [" + noticeVO.getRead() + "]");// 已读人数显示
			holder.have_read.setVisibility(View.VISIBLE);
		}else{
			holder.have_read.setVisibility(View.INVISIBLE);
		}
		if(noticeVO.getUnRead()!=null){
			holder.have_not_read.setText("  未读 [" + noticeVO.getUnRead() + "]");// 未读人数显示
			holder.have_not_read.setVisibility(View.VISIBLE);
		}else{
			holder.have_not_read.setVisibility(View.INVISIBLE);
		}
		
		holder.name.setText(noticeVO.getTrueName());

		// Reset the header to hidden with the past icon first; the branches below only switch it
		// on, so without this a recycled row could keep an earlier header.
		holder.class_notification_time_line.setVisibility(View.GONE);
		holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);

		if ("5".equals(MainType)) {
			if ("4".equals(MyApplication.USER_INFO.getUserType())|| "2".equals(MyApplication.USER_INFO.getUserType())) {
				holder.read_feed.setVisibility(View.GONE);
			}
		}
		// Today as yyyy-MM-dd, compared with characters 0 to 9 of the DateUtil.timestampt2Date
		// string, so it matches only when that string starts with a date in the same form.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		try {
			// A null or non-numeric getCreateTimelog makes Long.parseLong throw, and the catch
			// below then blanks the time label.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10) )) {
				// substring(11) skips the ten date characters plus one separator and keeps the
				// rest after the word for today.
				holder.time.setText("今天"+" "+DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				if (noticeVO.getTime() == 1 ) {
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar.getInstance(); // 当时的日期和时间
				sdf1.parse(today);
				holder.time. setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
				if (noticeVO.getTime() == 1 ) {
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
					holder.class_notification_time_textview.setText("以前");
				}
			}
		} catch (Exception e1) {
			holder.time.setText("");
			e1.printStackTrace();
		}
		holder.content.setSpanText(noticeVO.getSContent());

		// The picture URL wins when present; otherwise the avatar comes from getURL.
		if (noticeVO.getPicUrl()!=null) {
			CommonUtils.showAvatarByUrl(noticeVO.getPicUrl(), holder.photo);
		} else {
			CommonUtils.showAvatarByUrl(noticeVO.getURL(), holder.photo);
		}
		
		return converView;
	}

	/**
	 * Child views of one row, looked up once at inflation and kept on the row with setTag.
	 */
	public final class ViewHolder {
		public Button moreBtn;
		public TextView name;
		public LinearLayout read_feed;
		public TextView time;
		public MyTextView content;
		public Button delBtn;
		public ImageView pending;
		public TextView msgUnReadNum;
		public RelativeLayout front;
		public ImageView class_notification_time_img;
		public TextView class_notification_time_textview;
		public RelativeLayout class_notification_time_LL;
		public ImageView photo;
		public RelativeLayout class_notification_time_line;
		private TextView have_read,have_not_read;
	}
}
