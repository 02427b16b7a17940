/*
 * Binds a list of mailbox entries to rows of xzbox_list_item, caching each row's views in a
 * ViewHolder stored as the view's tag so that recycled rows skip the lookups. Each row shows the
 * title, submit date, content and a colored status, and may show a timeline header that separates
 * entries logged today from earlier ones.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.XZmailBoxVO;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class XZboxAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<XZmailBoxVO> noticeList;
	private Context context;
	
	public List<XZmailBoxVO> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<XZmailBoxVO> noticeList) {
		this.noticeList = noticeList;
	}

	public XZboxAdapter(List<XZmailBoxVO> noticeList,Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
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
	public View getView(int postion, View converView, ViewGroup arg2) {
		ViewHolder holder = null;

		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.xzbox_list_item, arg2, false);
			
			holder.name = (TextView) converView.findViewById(R.id.name);
			holder.time = (TextView) converView.findViewById(R.id.time);
			holder.content = (TextView) converView.findViewById(R.id.content);
			holder.zhuangtai=(TextView) converView.findViewById(R.id.zhuangtai);
			
			holder.class_notification_time_line=(RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
			holder.class_notification_time_img=(ImageView) converView.findViewById(R.id.class_notification_time_img);
			holder.class_notification_time_textview=(TextView) converView.findViewById(R.id.class_notification_time_textview);
			
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		
		XZmailBoxVO noticeVO = noticeList.get(postion);
		holder.name.setText(noticeVO.getTitle());
		holder.time.setText(noticeVO.getSubmitDate());
        holder.content.setText(noticeVO.getContent());
        // Recycled rows keep the previous entry's header state, so the header is hidden and the
        // past icon restored before the checks below may turn it back on.
        holder.class_notification_time_line.setVisibility(View.GONE);
        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
		// Status 0 gets the first color and every other status value gets the grey.
		if(noticeVO.getStatus()==0){
			holder.zhuangtai.setTextColor(Color.parseColor("#df463c"));
		}else{
			holder.zhuangtai.setTextColor(Color.parseColor("#AEAEAE"));
		}		
      holder.zhuangtai.setText(noticeVO.getStatusName());

      // Today's date as yyyy-MM-dd, ten characters long, is compared with the first ten characters
      // of the string form of the entry's timelog after conversion by DateUtil.
      SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today=sdf1.format(new Date());  
		try {
			// Only entries whose getTime() is 1 show a header: on a match it reads today with the
			// blue circle, otherwise it shows the earlier label with the other icon. Any
			// exception, such as a timelog that does not parse as a long, is printed and leaves
			// the header hidden.
			if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getTimelog() + "")).toString().subSequence(0, 10))){			
				if(noticeVO.getTime()==1){
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview.setText("今天");
				}
			}else{
				Calendar.getInstance();  
				sdf1.parse(today);
				if(noticeVO.getTime()==1){
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
					holder.class_notification_time_textview.setText("以前");
				}	
			}


		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return converView;
	}

	/**
	 * Holds one row's views; it is created once per inflated row and reused through the view tag.
	 */
	public final class ViewHolder {
		
		TextView name;
		TextView time;
		TextView content;
		TextView zhuangtai;
		public RelativeLayout class_notification_time_line;
		public ImageView class_notification_time_img;
		public TextView class_notification_time_textview;
	}

}
