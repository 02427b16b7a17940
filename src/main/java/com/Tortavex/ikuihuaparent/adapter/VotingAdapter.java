/*
 * Binds a list of votes to list rows and reuses each row's views through a holder kept in the
 * row's tag. A row shows the publisher's name and a status tag for ended or in progress. It also
 * shows a right-hand action word, vote counts that only some user types see, a creation time
 * worded relative to today, a red marker for unsigned votes, and the title. Because rows are
 * recycled across positions, most of these fields are rewritten on every bind.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.VotingVo;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 投票数据填充类
 */
public class VotingAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * 投票数据载体
	 */
	private List<VotingVo> votingVos;
	/**
	 * 上下文
	 */
	private Context context;
	
	private boolean istoday = true;
	private boolean isyesToday = true;
	private boolean isWeek = true;
	private boolean isAgo = true;

	/**
	 * 构造器
	 * @param votingVos
	 * @param context
	 */
	public VotingAdapter(List<VotingVo> votingVos, Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.votingVos = votingVos;
	}

	public List<VotingVo> getVotingVos() {
		return votingVos;
	}

	public void setVotingVos(List<VotingVo> votingVos) {
		this.votingVos = votingVos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return votingVos == null ? 0 : votingVos.size();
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
		ViewHolder holder;
		// findViewById runs only when a row is first inflated. Recycled rows take their holder
		// back from the tag.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.voting_list_item, parent, false);
			holder.have_voting = (TextView) converView.findViewById(R.id.have_voting);
			holder.recent_item_msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.have_not_voting = (TextView) converView.findViewById(R.id.have_not_voting);
			holder.line_view = converView.findViewById(R.id.line_view);
			
			holder.voting_name = (TextView) converView.findViewById(R.id.voting_name);
			holder.time = (TextView) converView.findViewById(R.id.voting_time);
			holder.voting_theme = (MyTextView) converView.findViewById(R.id.voting_theme);
			holder.voting_img = (ImageView) converView.findViewById(R.id.voting_img);
			holder.is_end = (TextView) converView.findViewById(R.id.is_end);
			holder.have_to_read = (TextView) converView.findViewById(R.id.have_to_read);
			
			converView.setTag(holder);
			
		}else{
			holder = (ViewHolder) converView.getTag();
			
		}
		VotingVo voting = votingVos.get(postion);
		// Defaults are written before the branch so a recycled row never keeps the previous vote's
		// text. For example, an in-progress vote whose isSign is not "1" keeps 立即参与.
		holder.is_end.setBackgroundResource(R.drawable.bg_time_tag);
		holder.have_to_read.setText("立即参与   ");
		holder.is_end.setText("已结束");
		// Only isEnd equal to "1" counts as ended. Null or any other value is shown as in
		// progress.
		if("1".equals(voting.getIsEnd())){//表示已结束  反之未结束
			holder.is_end.setBackgroundResource(R.drawable.bg_time_tag);
			holder.is_end.setText("已结束");
			
			holder.have_to_read.setText("查看   ");
		}else{//进行中
			holder.is_end.setBackgroundResource(R.drawable.bg_time_tag2);
			holder.is_end.setText("进行中");
			if("1".equals(voting.getIsSign())){
				holder.have_to_read.setText("已参与   ");
			}
		};
		// User type "1" shows the vote counts and divider and "2" or "4" hides them; any other type
		// leaves them as the row already had them.
		if("1".equals(MyApplication.USER_INFO.getUserType())){//如果是老师身份可以看到投票情况
			holder.have_voting.setVisibility(View.VISIBLE);
			holder.have_not_voting.setVisibility(View.VISIBLE);
			holder.line_view.setVisibility(View.VISIBLE);
		}
		if("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())){//家长端则不显示
			holder.have_voting.setVisibility(View.GONE);
			holder.have_not_voting.setVisibility(View.GONE);
			holder.line_view.setVisibility(View.GONE);
		}
		
		// The counts are filled in whatever the visibility, so hidden rows still carry current
		// numbers.
		holder.have_voting.setText("  已投票 [" + voting.getDone() + "]");
		holder.have_not_voting.setText("  未投票 [" + voting.getNone() + "]");
		
		holder.voting_name.setText(voting.getTrueName());
		// Today's date in yyyy-MM-dd form is compared with the first ten characters of
		// timestampt2Date's result, so the today check matches only when that result begins with a
		// date in the same form.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		//将时间设置显示
		try {
			// createTimelog is parsed as a long each time it is used. A null or non-numeric value
			// throws into the catch, which blanks the time. For today and yesterday the text from
			// index 11 onward follows a prefix, so a result shaped yyyy-MM-dd HH:mm shows as 今天
			// HH:mm.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())).toString().subSequence(0, 10))) {
				holder.time.setText("今天 "+ DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())).substring(11));
			}else{
				Calendar calendar = Calendar.getInstance();
				// now is today at midnight, because it is parsed back from the date-only string.
				Date now = sdf1.parse(today);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(voting.getCreateTimelog()));
				// getWeekOfDay's result is only checked for 昨天. Both remaining branches show the
				// full formatted timestamp.
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "+ DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())).substring(11));
				} else if (DateUtil.isSameDate(today,
						DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())))) {
					holder.time.setText(DateUtil
							.timestampt2Date(
									Long.parseLong(voting.getCreateTimelog()))
									.toString());
				} else {
					holder.time.setText(DateUtil
							.timestampt2Date(
									Long.parseLong(voting.getCreateTimelog()))
									.toString());
				}
			}
		} catch (Exception e1) {
			// Any parse or formatting failure leaves the time empty instead of showing a stale
			// value from a recycled row.
			holder.time.setText("");
			e1.printStackTrace();
		}
		// The marker is hidden first so a recycled row does not keep it. It becomes visible only
		// when isSign is "0".
		holder.recent_item_msgUnReadNum.setVisibility(View.GONE);//隐藏红色提示
		//如果签名字段不为空，则按是否签名显示红色提示
		if(StringUtil.notEmpty(voting.getIsSign())){
			if("0".equals(voting.getIsSign())){//未签名
				holder.recent_item_msgUnReadNum.setVisibility(View.VISIBLE);//设置红色提示为可见
			}else{
				holder.recent_item_msgUnReadNum.setVisibility(View.GONE);//隐藏红色提示
			}
		}
		holder.voting_theme.setSpanText(voting.getTitle());
		return converView;
	}
	/**
	 * Caches a row's child views so a recycled row skips the lookups.
	 */
	public final class ViewHolder{
		/**已投票*/
		private TextView have_voting;
		/**未投票*/
		private TextView have_not_voting;
		
		/**发布者用户名*/
		public TextView voting_name;
		/**发布时间*/
		public TextView time;
		/**投票主题*/
		public MyTextView voting_theme;
		/**投票图标*/
		public ImageView voting_img;
		/**是否结束*/
		public TextView is_end;
		/**右侧显示的字*/
		public TextView have_to_read;
		/**未阅读提示*/
		public TextView recent_item_msgUnReadNum;
		/**分隔小竖线*/
		public View line_view;
		public Button delBtn;
		public Button moreBtn;
	}
}
