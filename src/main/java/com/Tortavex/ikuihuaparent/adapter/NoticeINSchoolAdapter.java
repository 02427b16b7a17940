/*
 * Binds a list of school notices to list rows and reuses inflated rows through a ViewHolder stored
 * as the view's tag. Each row shows the avatar, a department-and-name line, read and unread
 * counts, an optional reply count, the title, the time text and a timeline header. The header
 * appears only on the first entry of the "today" or "earlier" group. Two constructor flags, IsMine
 * and is4personal, choose which counts, name getter and time labels are shown. setNoticeList swaps
 * the backing list and redraws the rows.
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

import com.Tortavex.ikuihuaparent.entry.NoticeInSchoolVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.util.List;

public class NoticeINSchoolAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NoticeInSchoolVO> noticeList;
	/**
	 * Defaults to false for the two-argument constructor; when true, rows hide the reply count.
	 */
	private boolean is4personal;

	/**
	 * Defaults to 0; only the value 2 changes rendering in getView, where it hides both time
	 * labels and, combined with is4personal, selects getDepartName instead of getDepartname.
	 */
	private int IsMine = 0;

	public NoticeINSchoolAdapter(List<NoticeInSchoolVO> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}


	public NoticeINSchoolAdapter(List<NoticeInSchoolVO> noticeList, Context context, int isMine,boolean is4personal) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		IsMine = isMine;
		this.is4personal = is4personal;
	}

	public List<NoticeInSchoolVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Stores the caller's list reference as given, and notifyDataSetChanged makes the attached
	 * list view rebind its rows at once.
	 */
	public void setNoticeList(List<NoticeInSchoolVO> noticeList) {
		this.noticeList = noticeList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list renders as an empty list instead of failing inside the list view's layout
		// pass.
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflation runs the findViewById lookups. A recycled row keeps the views of
		// whatever row it showed before, so every visibility and text below must be set on each
		// bind or stale state leaks between rows.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.school_notification_list_item, parent, false);
			holder.have_read = (TextView) converView.findViewById(R.id.have_read);
			holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read);
			holder.have_replay = (TextView) converView.findViewById(R.id.have_replay);
			holder.nowtime = (MyTextView) converView.findViewById(R.id.nowtime);
			holder.line_view = converView.findViewById(R.id.line_view);
			holder.line_view2 = converView.findViewById(R.id.line_view2);
			holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
			holder.name = (MyTextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.time1 = (TextView) converView.findViewById(R.id.recent_item_time1);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.line_vertical = converView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img =(ImageView) converView.findViewById(R.id.class_notification_time_img);

			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		final NoticeInSchoolVO noticeVO = noticeList.get(postion);
		CommonUtils.showAvatarByUrl(noticeVO.getPicUrl(), holder.photo);

		// Both branches write the same read and unread text and differ only in the reply count.
		// is4personal is fixed for the adapter's lifetime, so a row hidden with GONE never has to
		// be made visible again.
		if(is4personal){
			holder.have_read.setText("已读 [" + noticeVO.getIsReadNum() + "]");
			holder.have_not_read.setText("未读 ["+noticeVO.getNoReadNum()+"]");
			holder.have_replay.setVisibility(View.GONE);
		}else{
			holder.have_read.setText("已读 [" + noticeVO.getIsReadNum() + "]");
			holder.have_not_read.setText("未读 ["+noticeVO.getNoReadNum()+"]");
			holder.have_replay.setText("回复数 [" + noticeVO.getReplayNum() + "]");
		}

		// getDepartName is used only when IsMine is 2 and personal mode is on; every other
		// combination reads getDepartname.
		if(IsMine==2&&is4personal){
			holder.name.setText(noticeVO.getDepartName()+"-"+noticeVO.getXingming());

		}else {
			holder.name.setText(noticeVO.getDepartname()+"-"+noticeVO.getXingming());
		}
		// With IsMine 2 both time labels are hidden and the unread badge is left as it was.
		// Otherwise zhuangtai 0 shows time and the badge, and any other value shows time1 and
		// hides the badge; for example, zhuangtai 1 gives time1 visible and the badge gone.
		if (IsMine == 2) {
			holder.time.setVisibility(View.GONE);
			holder.time1.setVisibility(View.GONE);
		} else {
			if (noticeVO.getZhuangtai() == 0) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time1.setVisibility(View.GONE);
				holder.msgUnReadNum.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.GONE);
				holder.time1.setVisibility(View.VISIBLE);
				holder.msgUnReadNum.setVisibility(View.GONE);
			}
		}

		// 时间线 start
		try {
			// timeType 1 puts the entry in the "today" group and any other value in the "earlier"
			// group. getTime() equal to 1 marks the group's first entry, which alone shows the
			// header with its group's icon and label; the rest hide it. If a getter throws, the
			// exception is only printed and the header keeps the recycled row's previous state.
			if (noticeVO.getTimeType() == 1) {// 今天的
				if (noticeVO.getTime() == 1) {// 第一条
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview.setText("今天");
				} else {
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			} else {// 以前的
				if (noticeVO.getTime() == 1) {// 第一条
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
		// 时间线 end

		 holder.nowtime.setText(noticeVO.getShijian());

		// The outer header container is always shown; the inner class_notification_time_line
		// decides whether the header is actually visible.
		holder.class_notification_time_LL.setVisibility(View.VISIBLE);

		holder.content.setSpanText(noticeVO.getBiaoti());
		return converView;
	}

	/**
	 * Holds the view references looked up once per inflated row; the private fields are still
	 * reachable from getView because this is an inner class of the adapter.
	 */
	public final class ViewHolder {
		public TextView time1;
		public View line_view;
		public Button delBtn;
		public RelativeLayout front;
		public MyTextView name;
		public MyTextView nowtime;
		private TextView have_replay;

		public TextView time;
		public ImageView photo;
		public MyTextView content;
		public Button moreBtn;
		public TextView msgUnReadNum;
		public ImageView pending;
		public View line_vertical;
		private TextView have_not_read;
		private TextView have_read;
		public RelativeLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
		public View line_view2;
		public RelativeLayout class_notification_time_line;
	}
}
