/*
 * Loads one vote's detail from the server when the screen opens and draws it, then lets the user
 * pick options and submit. Once submitted, it reloads the detail so the counts appear.
 * apiGetVotingDetail parses the first Data element into votingDetailVo and calls showDetail, which
 * rebuilds the picture strip and option rows from scratch on every call. Tapping an option changes
 * only chooseIDs and the checkboxes. apiVote joins chooseIDs into one comma-separated OptionID
 * and, on success, clears the list before calling apiGetVotingDetail again. Both requests show a
 * progress dialog and dismiss it in either callback.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.VoteOptionVo;
import com.Tortavex.ikuihuaparent.entry.VoteSourceVo;
import com.Tortavex.ikuihuaparent.entry.VotingDetailVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 投票详情：题目和选项。进行中且未投过的可以选(单选/多选)后投票；投过或已结束的看每个选项的票数。
 * 发布者另外可以看已投票/未投票的人(ReadFeedbackActivity，votei=1)。
 */
public class VotingDetailActivity extends UMBaseActivity implements View.OnClickListener {

	/**
	 * Read once from the intent extra "VoteID" and reused three ways: in the detail query string,
	 * as the vote form parameter, and as MainID for the feedback screen. If the extra is absent
	 * the field is null, and string concatenation puts the text null into the URL.
	 */
	private String VoteID;
	/**
	 * Null until the first successful detail response. It is replaced on every reload, and
	 * showDetail runs only right after it is assigned.
	 */
	private VotingDetailVo votingDetailVo;
	/** 当前选中的选项 OptionID */
	private List<String> chooseIDs = new ArrayList<String>();

	private ImageView voting_avatar;
	private TextView voting_name, voting_time, is_end, voting_theme, option_choose_text, voting_end_time_tv;
	private LinearLayout voting_pic_LL, option_LL, voting_feedback_LL;
	private TextView have_voting, have_not_voting;
	private Button voting_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voting_detail);
		// The ID must be read before apiGetVotingDetail builds its URL, and initView must run
		// before the response can reach showDetail.
		VoteID = getIntent().getStringExtra("VoteID");
		initView();
		apiGetVotingDetail();
	}

	/**
	 * Binds every view that showDetail fills later. The back layout, the vote button and both
	 * feedback labels use this activity as their click listener, so all four are routed through
	 * onClick.
	 */
	private void initView() {
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		voting_avatar = getView(R.id.voting_avatar);
		voting_name = getView(R.id.voting_name);
		voting_time = getView(R.id.voting_time);
		is_end = getView(R.id.is_end);
		voting_theme = getView(R.id.voting_theme);
		option_choose_text = getView(R.id.option_choose_text);
		voting_end_time_tv = getView(R.id.voting_end_time_tv);
		voting_pic_LL = getView(R.id.voting_pic_LL);
		option_LL = getView(R.id.option_LL);
		voting_feedback_LL = getView(R.id.voting_feedback_LL);
		have_voting = getView(R.id.have_voting);
		have_voting.setOnClickListener(this);
		have_not_voting = getView(R.id.have_not_voting);
		have_not_voting.setOnClickListener(this);
		voting_btn = getView(R.id.voting_btn);
		voting_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.voting_btn:
			// An empty selection never reaches the server. The user gets a prompt instead, so
			// apiVote can assume at least one ID.
			if (chooseIDs.size() == 0) {
				LogUtil.showTost("请选择投票选项");
			} else {
				apiVote();
			}
			break;
		case R.id.have_voting:
			toFeedback(true);
			break;
		case R.id.have_not_voting:
			toFeedback(false);
			break;
		default:
			break;
		}
	}

	/** 已投票/未投票的人 */
	private void toFeedback(boolean read) {
		Intent intent = new Intent(this, ReadFeedbackActivity.class);
		intent.putExtra("MainID", VoteID);
		intent.putExtra("votei", 1);
		intent.putExtra("read", read);
		startActivity(intent);
	}

	/**
	 * 投票详情：Data 数组的第一个元素
	 */
	public void apiGetVotingDetail() {
		// Called before every request in this class, just as apiVote does.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// VoteID is appended to the query string as-is, with no URL encoding.
		MyApplication.client.get(Constant.BASE_URL + "API/Vote/ApiVoteDetailInfo?VoteID=" + VoteID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a network failure only the dialog is dismissed. The screen keeps
						// whatever it showed before, which is empty on the first load.
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// If the server reports an error, the message and code are toasted and
							// votingDetailVo is left untouched, so any earlier render stays on
							// screen.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(VotingDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								// Throws if Data is missing or empty. The catch below absorbs
								// that, so nothing gets drawn.
								JSONObject data = jsonObject.getJSONArray("Data").getJSONObject(0);
								votingDetailVo = new Gson().fromJson(data.toString(), VotingDetailVo.class);
								showDetail();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 投票：OptionID 为选中的选项，多个时用逗号隔开
	 */
	public void apiVote() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// Puts a comma before each ID except the first. For example, chooseIDs ["3","7"] becomes
		// "3,7", and a single choice ["3"] stays "3".
		StringBuilder optionIDs = new StringBuilder();
		for (String id : chooseIDs) {
			if (optionIDs.length() > 0) {
				optionIDs.append(",");
			}
			optionIDs.append(id);
		}
		RequestParams params = new RequestParams();
		params.put("VoteID", VoteID);
		params.put("OptionID", optionIDs.toString());
		// Sent as form parameters in a POST, tied to this activity as the request context.
		MyApplication.client.post(this, Constant.BASE_URL + "API/Vote/ApiAddVoteChoose", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(VotingDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								LogUtil.showTost("投票成功");
								// showDetail re-checks each box from chooseIDs, so clearing first
								// stops stale choices from showing or being resent if voting is
								// still open after the reload.
								chooseIDs.clear();
								// 重新取详情，显示投票结果
								apiGetVotingDetail();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Each removeAllViews empties a container before it is refilled, which makes repeated calls
	 * (first load, and the reload after voting) draw the rows once instead of stacking them.
	 */
	private void showDetail() {
		MyApplication.AQUERY.id(voting_avatar).image(votingDetailVo.getURL(), Constant.MEMCACHE,
				Constant.FILECACHE, 150, Constant.defPicId);
		voting_name.setText(votingDetailVo.getTrueName());
		voting_time.setText(votingDetailVo.getAddTime());
		voting_theme.setText(votingDetailVo.getTitle());
		// Type 1 单选，2 多选(发布页的 votingType)
		final boolean isSingle = !"2".equals(votingDetailVo.getType());
		option_choose_text.setText(isSingle ? "单选" : "多选（无限制）");
		voting_end_time_tv.setText("截止时间：" + votingDetailVo.getEndTime());

		// Only IsOver == 1 counts as ended. Every other value is shown as in progress.
		boolean isEnd = votingDetailVo.getIsOver() == 1;
		is_end.setText(isEnd ? "已结束" : "进行中");
		// Status 1：本人已投过
		boolean hasVoted = "1".equals(votingDetailVo.getStatus());
		// The null check keeps equals from being called on a null user ID. A missing ID means the
		// user is never treated as the publisher.
		boolean isPublisher = MyApplication.USER_INFO.getUser_ID() != null
				&& MyApplication.USER_INFO.getUser_ID().equals(votingDetailVo.getAddUser());
		// Worked cases: in progress, not voted, not the publisher gives checkboxes and no counts.
		// Voted or ended gives counts and no checkboxes. A publisher who can still vote sees both.
		final boolean canVote = !isEnd && !hasVoted;
		boolean showResult = !canVote || isPublisher;

		voting_pic_LL.removeAllViews();
		if (votingDetailVo.getSourcefile() != null) {
			// Each picture is an 80dp square thumbnail, center-cropped, with 4dp of space to its
			// right.
			int size = CommonUtils.dip2px(this, 80);
			for (VoteSourceVo sourceVo : votingDetailVo.getSourcefile()) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = CommonUtils.dip2px(this, 4);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				MyApplication.AQUERY.id(imageView).image(sourceVo.getThumb_Url_100(), Constant.MEMCACHE,
						Constant.FILECACHE, 150, Constant.defPicId);
				voting_pic_LL.addView(imageView);
			}
		}

		List<VoteOptionVo> options = votingDetailVo.getOptions();
		// A null option list becomes empty, so no rows are drawn and total stays 0.
		if (options == null) {
			options = new ArrayList<VoteOptionVo>();
		}
		// The total is summed before any row is built because each row's bar needs its share of
		// it.
		int total = 0;
		for (VoteOptionVo optionVo : options) {
			total += parseCount(optionVo.getAgree());
		}
		option_LL.removeAllViews();
		// Collected across all rows so a single-choice tap can uncheck every other box. The list
		// is final so the row listeners can capture it.
		final List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final VoteOptionVo optionVo : options) {
			View row = inflater.inflate(R.layout.voting_detail_option_item, option_LL, false);
			final CheckBox option_check = (CheckBox) row.findViewById(R.id.option_check);
			TextView option_content = (TextView) row.findViewById(R.id.option_content);
			TextView option_count = (TextView) row.findViewById(R.id.option_count);
			ProgressBar option_progress = (ProgressBar) row.findViewById(R.id.option_progress);
			option_content.setText(optionVo.getContent());
			if (showResult) {
				int count = parseCount(optionVo.getAgree());
				option_count.setText(count + "票");
				// Integer percentage, rounded down. With counts 1 and 2 (total 3), the bars show
				// 33 and 66. When total is 0 every bar is 0, which avoids a division by zero.
				option_progress.setProgress(total == 0 ? 0 : count * 100 / total);
				option_count.setVisibility(View.VISIBLE);
				option_progress.setVisibility(View.VISIBLE);
			} else {
				option_count.setVisibility(View.GONE);
				option_progress.setVisibility(View.GONE);
			}
			option_check.setVisibility(canVote ? View.VISIBLE : View.GONE);
			// Restoring the checked state from chooseIDs keeps the current selection visible when
			// the rows are rebuilt.
			option_check.setChecked(chooseIDs.contains(optionVo.getOptionID()));
			checkBoxes.add(option_check);
			if (canVote) {
				// The whole row is clickable, not just the checkbox, and the listener is attached
				// only while voting is allowed.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = optionVo.getOptionID();
						// In single choice, tapping the already-chosen option keeps it chosen,
						// because the list is cleared and then re-added.
						if (isSingle) {
							// 单选：只留这一个
							chooseIDs.clear();
							chooseIDs.add(id);
							for (CheckBox checkBox : checkBoxes) {
								checkBox.setChecked(checkBox == option_check);
							}
						} else if (chooseIDs.contains(id)) {
							chooseIDs.remove(id);
							option_check.setChecked(false);
						} else {
							chooseIDs.add(id);
							option_check.setChecked(true);
						}
					}
				});
			}
			option_LL.addView(row);
		}
		// The button appears only under the same condition as the checkboxes.
		voting_btn.setVisibility(canVote ? View.VISIBLE : View.GONE);

		// Only the publisher gets the voted and not-voted labels, each followed by the server's
		// Done or None value.
		if (isPublisher) {
			voting_feedback_LL.setVisibility(View.VISIBLE);
			have_voting.setText("已投票 [" + votingDetailVo.getDone() + "]");
			have_not_voting.setText("未投票 [" + votingDetailVo.getNone() + "]");
		} else {
			voting_feedback_LL.setVisibility(View.GONE);
		}
	}

	/** Agree 是字符串形式的票数，空时算 0 */
	private int parseCount(String agree) {
		// Any parse failure counts as zero votes. For example, "12" gives 12, while null or "abc"
		// gives 0.
		try {
			return Integer.parseInt(agree);
		} catch (Exception e) {
			return 0;
		}
	}
}
