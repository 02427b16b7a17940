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
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for notice rows: sender name, relative time, content, avatar and unread marker.
 */
public class ClassSystemAdapter extends BaseAdapter {

	private List<NoticeVO> noticeList;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
	}

	private Context context;

	private LayoutInflater mInflater;

	public ClassSystemAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;

	}

	/**
	 * A null list counts as zero rows, so getView is only reached once a list is set.
	 */
	public int getCount() {
		return this.noticeList == null ? 0 : this.noticeList.size();
	}

	/**
	 * Always returns null. Read rows through getNoticeList instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is made only when a row is inflated and kept as its tag. Reused rows read it
	 * back, so every field must be set on each bind.
	 */
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.recent_list_item, parent, false);
			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		NoticeVO noticeVO = this.noticeList.get(postion);
		holder.name.setText(noticeVO.getTrueName());
		// The first 10 characters of the formatted timestamp are compared with today's yyyy-MM-dd
		// date. On a match, substring(11) skips the date and its separator and keeps the time.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String today = sdf1.format(new Date());
		try {
			// If CreateTimelog is null or not numeric, parseLong throws and the catch below clears
			// the time text.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
				holder.time.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
			} else {
				// Parsing the date-only string gives midnight today. Only "昨天" and "前天" get a day
				// prefix; anything else shows the full formatted timestamp.
				Date now = sdf1.parse(today);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				} else if ("前天".equals(week)) {
					holder.time.setText("前天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				} else {
					holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.time.setText("");
		}

		holder.content.setSpanText(noticeVO.getSContent());

		// The query suffix changes the URL whenever MainActivity.getDataTime changes, so a fresh
		// image is fetched. 150 is the target width.
		MyApplication.AQUERY.id(holder.photo).image(noticeVO.getURL() + "?timelog=" + MainActivity.getDataTime, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
		// Only "-1" hides and "0" shows the marker. Any other value keeps whatever visibility the
		// recycled row had.
		if ("-1".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.GONE);
		} else if ("0".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}

		return converView;
	}

	public final class ViewHolder {
		public RelativeLayout front;
		public TextView msgUnReadNum;
		public MyTextView content;
		public TextView name;
		public TextView time;
		public ImageView pending;
		public ImageView photo;
		public Button delBtn;
		public Button moreBtn;
	}
}
