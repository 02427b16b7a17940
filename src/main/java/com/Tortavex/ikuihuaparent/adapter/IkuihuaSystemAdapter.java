/*
 * Binds a list of NoticeVO notices to rows of the ikuihua_system_list_item layout for a ListView.
 * getView inflates a row once and caches its child views in a ViewHolder stored as the view's tag.
 * On every call it rewrites the bound fields from the notice at that position. The time text comes
 * from the notice's numeric create timestamp and is shown relative to today when it falls on
 * today, yesterday or the day before.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * @describe 通知公告
 */
public class IkuihuaSystemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NoticeVO> noticeList;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Replaces only the list reference; the ListView redraws with the new data once
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
	}

	public IkuihuaSystemAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
		// A null converView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once; a recycled row reuses the holder kept in its tag.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.ikuihua_system_list_item, parent, false);
			holder.title_time = (TextView) converView.findViewById(R.id.title_time);
			holder.name = (TextView) converView.findViewById(R.id.system_item_name);
			holder.time = (TextView) converView.findViewById(R.id.system_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.system_item_img); // 相片
			holder.img_text = (TextView) converView.findViewById(R.id.system_item_img_text); // 相片文字
			holder.content = (MyTextView) converView.findViewById(R.id.system_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.system_item_msgUnReadNum);
			holder.readed = (TextView) converView.findViewById(R.id.system_readed);// 已阅读
			holder.detail = (TextView) converView.findViewById(R.id.system_item_next);// 详情

			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		// 设置数据
		final NoticeVO noticeVO = noticeList.get(postion);
		holder.title_time.setText(noticeVO.getAddDate());
		// Only the exact empty string falls back to the true name; a null title takes the else
		// branch.
		if ("".equals(noticeVO.getTitle())) {
			holder.name.setText(noticeVO.getTrueName()); // 通知标题
		} else {
			holder.name.setText(noticeVO.getTitle()); // 通知标题
		}
		(MyApplication.AQUERY).id(holder.photo).image(noticeVO.getImgurl() + "?timelog="+MainActivity.getDataTime, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		// Any failure here, such as a null or non-numeric createTimelog making Long.parseLong
		// throw, is caught and leaves the time blank instead of failing the row.
		try {
			// today is a ten-character yyyy-MM-dd string, so it is compared with the first ten
			// characters of the formatted timestamp; a match needs that string to begin with the
			// same date form.
			boolean istoday = today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()))
					.toString().subSequence(0, 10));
			if (istoday) {
				// substring(11) skips the ten-character date and one separator, keeping what
				// follows behind the 今天 prefix.
				holder.time.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
			} else {
				Calendar cal = Calendar.getInstance();
				Date now = sdf1.parse(today);
				// The day label is computed against the start of today, obtained by parsing the
				// date-only string back into a Date. Only the exact labels 昨天 and 前天 get a prefix;
				// any other label prints the full formatted timestamp.
				String week = DateUtil.getWeekOfDay(now,
						Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "
							+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				} else if ("前天".equals(week)) {
					holder.time.setText("前天 "
							+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				} else {
					holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.time.setText("");
		}

		holder.content.setSpanText(noticeVO.getSContent()); // 通知文字

		// 通知图片
		if ("".equals(noticeVO.getIntro())) {
			// An empty intro hides the caption; any other value shows it, including null, because
			// "".equals(null) is false.
			holder.img_text.setVisibility(View.GONE);
		} else {
			holder.img_text.setVisibility(View.VISIBLE);
			holder.img_text.setText(noticeVO.getIntro());
		}
		
		holder.readed.setText("已阅读[" + noticeVO.getNum() + "]");
		
		//是否已阅读
		if ("-1".equals(noticeVO.getIsSign())) {
			// Only isSign values "-1" and "0" change the unread marker; any other value keeps the
			// visibility the recycled row last had.
			holder.msgUnReadNum.setVisibility(View.GONE); // 已阅读
		} else if ("0".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE); // 未阅读
		}
		
		return converView;
	}

	public final class ViewHolder {
		public RelativeLayout front;
		public TextView title_time; // 时间
		public TextView name; // 标题
		public TextView time; // 时间
		public TextView detail;// 详情
		
		public MyTextView content; // 内容
		public TextView img_text; // 文字
		public ImageView photo; // 图片
		public TextView msgUnReadNum; // 标记未读
		public TextView readed;// 已阅读
	}

}
