/*
 * Binds NoticeVO conversations to rows showing group name, a relative time label, content, an
 * avatar, and a background that marks pinned entries. Each holder is stored under a tag key built
 * from the row's position, so a view arriving for another position is inflated again. The time
 * label comes from the entry's creation timelog formatted by DateUtil. Entries from today,
 * yesterday and the day before get a word prefix in front of the time.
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

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecentChatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NoticeVO> noticeList;
	private Context context;
	
	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Copies the entries into a fresh list, so later changes to the caller's list are not seen,
	 * unlike the constructor, which keeps the caller's list itself. A null argument throws in
	 * addAll, and no refresh is triggered here.
	 */
	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = new ArrayList<NoticeVO>();
		this.noticeList.clear();
		this.noticeList.addAll(noticeList);
	}

	public RecentChatAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return noticeList == null ? 0: noticeList.size();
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
		final ViewHolder holder;
		// holders are tagged per position, so a recycled row is only reused for the same position
		if (converView == null || converView.getTag(2130837599 + postion) == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.recent_list_item, parent, false);
			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.recent_item_next = (ImageView) converView.findViewById(R.id.recent_item_next);
			converView.setTag(2130837599 + postion, holder);
		} else {
			holder = (ViewHolder) converView.getTag(2130837599 + postion);
		}
		final NoticeVO noticeVO = noticeList.get(postion);
		holder.name.setText(noticeVO.getGroupName());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		// The timelog is parsed outside the try, so a null or non-numeric value throws out of
		// getView.
		String temp_time = DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()));
		// A time ending in "00:00" is cut to the text up to and including its first space. A value
		// starting with "1970" loses its first 11 characters. Either result can be shorter than 11
		// characters.
		if (temp_time.endsWith("00:00")) {
			temp_time = temp_time.substring(0, temp_time.indexOf(" ")+1);
		}else if (temp_time.startsWith("1970")) {
			temp_time = temp_time.substring(11);
		}	
		try {
			String temp_time_str = temp_time.toString();
			// Only text longer than 10 characters whose first 10 equal today's yyyy-MM-dd form
			// gets the 今天 prefix, followed by everything after index 11.
			if (temp_time_str.length() > 10 && today.equals(temp_time.toString().subSequence(0, 10))) {
				holder.time.setText("今天 " + temp_time.substring(11));
			} else {
				Calendar calendar = Calendar.getInstance();
				Date now = sdf1.parse(today);
				// The timelog is compared against today's date re-parsed without a time of day. 昨天
				// and 前天 pick the prefix, and any other result shows the formatted time unchanged.
				// A substring on text shorter than 11 characters throws, and the catch only logs
				// it, leaving the time view as it was.
				String week = DateUtil.getWeekOfDay(now,Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 " + temp_time.substring(11));
				} else if ("前天".equals(week)) {
					holder.time.setText("前天 " + temp_time.substring(11));
				}else {
					holder.time.setText(temp_time);
				}			
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.content.setSpanText(noticeVO.getSContent());
		AQuery aq = MyApplication.AQUERY;
		// Appending avatarTimelog changes the URL whenever that value changes, so an image cached
		// under the old URL is not reused.
		aq.id(holder.photo).image(noticeVO.getURL() + "?timelog=" + MainActivity.avatarTimelog,Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
		
		//置顶
		if("1".equals(noticeVO.getIsTop())){
			holder.front.setBackgroundResource(R.drawable.list_item_top);
		}else{
			holder.front.setBackgroundResource(R.drawable.list_item_selector);
		}
		return converView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public ImageView photo;
		public MyTextView content;
		public TextView msgUnReadNum;
		public ImageView pending;
		public RelativeLayout front;
		public Button moreBtn;
		public Button delBtn;
		public ImageView recent_item_next;
	}

}
