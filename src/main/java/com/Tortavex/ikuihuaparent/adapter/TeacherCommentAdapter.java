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

import com.Tortavex.ikuihuaparent.entry.TeacherCommentVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.lidroid.xutils.DbUtils;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * List of teacher comments, one row each. A time header splits today's entries from earlier ones.
 */
public class TeacherCommentAdapter extends BaseAdapter {

	private List<TeacherCommentVO> noticeList;
	private LayoutInflater mInflater;
	private Context context;
	private DbUtils db;
	public final class ViewHolder {
		public RelativeLayout class_notification_time_LL;
		public ImageView class_notification_time_img;
		public RelativeLayout class_notification_time_line;
		public TextView class_notification_time_textview;

		public MyTextView content;
		public MyTextView name;
		public MyTextView nowtime;
		private MyTextView have_to_read;
		private MyTextView pub_time;
		public TextView msgUnReadNum;
		public ImageView photo;
		public ImageView pending;
		public RelativeLayout front;
		private TextView have_read;
		private TextView have_not_read;
		public View line_view;
		public View line_vertical;
		private ImageView cook_book_week;

		public Button moreBtn;
		public Button delBtn;
	}
	
	public List<TeacherCommentVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Unlike the expandable adapters, this setter refreshes the list itself.
	 */
	public void setNoticeList(List<TeacherCommentVO> noticeList) {
		this.noticeList = noticeList;
		notifyDataSetChanged();
	}

	public TeacherCommentAdapter(List<TeacherCommentVO> noticeList, Context context) {
		this.context =  context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	public int getCount() {
		return noticeList==null? 0 : noticeList.size();
	}

	public Object getItem(int arg0) {
		// Always null: callers must read items from getNoticeList() by position.
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	
	@SuppressLint("ResourceAsColor")
	public View getView(final int postion, View converView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (converView == null) {

			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.teacher_comment_list_item, arg2, false);
			
			holder.have_read = (TextView) converView.findViewById(R.id.have_read);
			holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read);
			holder.line_view = converView.findViewById(R.id.line_view);
			holder.nowtime = (MyTextView) converView.findViewById(R.id.nowtime);
			holder.name = (MyTextView) converView.findViewById(R.id.recent_item_name);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.line_vertical = converView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			
			holder.have_to_read = (MyTextView) converView.findViewById(R.id.have_to_read);
			holder.pub_time = (MyTextView) converView.findViewById(R.id.pub_time);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
			
		}
		// getCount is 0 when the list is null, so the list is non-null when this runs.
		TeacherCommentVO noticeVO = noticeList.get(postion);
			holder.have_to_read.setText("查看回复");

		holder.have_read.setVisibility(View.GONE);
		holder.have_not_read.setVisibility(View.GONE);
		holder.line_view.setVisibility(View.GONE);
		holder.name.setText(noticeVO.getClassStuName());
		holder.class_notification_time_LL.setVisibility(View.GONE);
		
		if(postion == 0){
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		
		// The header block ends up visible on every row. Rows differ only by the time line, which
		// is shown when getTime() is 1. The icon is reset first so a row skipping the branches
		// below does not keep a recycled blue circle.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		
		// If getAddTime() is null, the NullPointerException is caught here. The time line and
		// label then stay as the recycled row left them.
		try {
			// An add time starting with "今天" picks the blue icon and the "今天" label. Any other
			// value picks the "以前" label. Both apply only when getTime() is 1.
			if(noticeVO.getAddTime().startsWith("今天")){
				if(noticeVO.getTime() == 1){
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview.setText("今天");
				}else{
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			}else{
				if(noticeVO.getTime() == 1){
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
					holder.class_notification_time_textview.setText("以前");
				}else{
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		holder.nowtime.setText(noticeVO.getAddTime());
		
		holder.content.setSpanText(noticeVO.getTWord());
		
		// The unread badge is updated only when the user type is not "1". For type "1" it keeps
		// whatever visibility the inflated or recycled row had. MyApplication.USER_INFO must be
		// set before the list is shown.
		if(!"1".equals(MyApplication.USER_INFO.getUserType())){
			if(1 == noticeVO.getIsRead()){
				holder.msgUnReadNum.setVisibility(View.GONE);
			}else{
				holder.msgUnReadNum.setVisibility(View.VISIBLE);
			}
		}
		return converView;
	}
}
