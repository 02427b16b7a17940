/*
 * Binds each homework entry to one list row. Each row shows the subject, the time spent, the HTML
 * content in a WebView, completed and uncompleted counts, a submit button or a feedback entry for
 * each student, the audio items and an image grid. The last row also gets a summary of who has
 * read the homework. Callers fill workDetails and the two reader lists through the setters before
 * the list draws its last row, since getView reads them directly. The shared MediaPlayer,
 * imageViews and isPlayMap go to every row's VoiceAdapter. The delete icon leads through tipDel to
 * apiDelClassWork, which updates the list or closes the screen.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.HomeWorkCompleteStatusActivity;
import com.Tortavex.ikuihuaparent.classes.HomeWorkReadFeedbackActivity;
import com.Tortavex.ikuihuaparent.classes.HomeworkParentDetailActivity;
import com.Tortavex.ikuihuaparent.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线课程/作业
 */
public class CourseAdapter extends BaseAdapter {
	/**
	 * Must be an Activity: the constructor casts it to read the display, and apiDelClassWork
	 * finishes it.
	 */
	private Context context;
	private List<HomewokDetailVO> workDetails;
	private List<StudentVO> workYReader;
	private List<StudentVO> workNReader;
	/**
	 * Passed unchanged as the "type" extra to the submit and detail screens.
	 */
	private int type = 0;
	/**
	 * Screen width in pixels; the image grid sizes each column at a quarter of it.
	 */
	float width;
	AQuery aq;
	private int screenLength = 0;
	/**
	 * Created once per adapter and handed, with isPlayMap, to every row's VoiceAdapter, so all
	 * rows share one instance of each.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private MediaPlayer mediaPlayer;
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();

	public CourseAdapter(Context context, MediaPlayer mediaPlayer, int type) {
		this.context = context;
		this.type = type;
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);// 获取系统显示屏的参数
		float density = dm.density;// 像密度
		width = dm.widthPixels;
		aq = new AQuery(context);
		this.mediaPlayer = mediaPlayer;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenLength = wm.getDefaultDisplay().getWidth();// 屏幕宽度
	}

	public List<HomewokDetailVO> getWorkDetails() {
		return workDetails;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for a new list to appear.
	 */
	public void setWorkDetails(List<HomewokDetailVO> workDetails) {
		this.workDetails = workDetails;
	}

	public List<StudentVO> getWorkYReader() {
		return workYReader;
	}

	/**
	 * Read only when the last row is bound and in the read/unread click handlers, so it must be
	 * non-null by then.
	 */
	public void setWorkYReader(List<StudentVO> workYReader) {
		this.workYReader = workYReader;
	}

	public List<StudentVO> getWorkNReader() {
		return workNReader;
	}

	/**
	 * Same rule as workYReader: getView calls size() on it for the last row.
	 */
	public void setWorkNReader(List<StudentVO> workNReader) {
		this.workNReader = workNReader;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position before
		// setWorkDetails.
		return workDetails == null ? 0 : workDetails.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads items straight from workDetails by position rather than through this
		// method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		// 以资源id加位置作为tag的key，每个位置单独缓存holder
		if (convertView == null || convertView.getTag(2130837599 + position) == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_work_child_item, parent, false);
			holder.home_work_course_name = (TextView) convertView
					.findViewById(R.id.home_work_course_name);
			holder.home_work_minute = (TextView) convertView
					.findViewById(R.id.home_work_minute);
			holder.wb_home_work_content = (LinearLayout) convertView
					.findViewById(R.id.wb_home_work_content);
			holder.course_item_list = (GridView) convertView
					.findViewById(R.id.course_item_list);
			holder.home_work_unview = (TextView) convertView
					.findViewById(R.id.home_work_unview);
			holder.home_work_view = (TextView) convertView
					.findViewById(R.id.home_work_view);
			holder.home_work_del = (ImageView) convertView
					.findViewById(R.id.home_work_del);
			holder.unread_view = convertView
					.findViewById(R.id.unread_view);
			holder.voice_list = (MyListView) convertView.findViewById(R.id.voice_list);
			holder.submit_homework_LL = (LinearLayout) convertView
					.findViewById(R.id.submit_homework_LL);
			holder.submit_homework_detail_LL = (LinearLayout) convertView
					.findViewById(R.id.submit_homework_detail_LL);
			holder.home_work_complete_stutes = (LinearLayout) convertView
					.findViewById(R.id.home_work_complete_stutes);
			holder.complete_text = (TextView) convertView
					.findViewById(R.id.complete_text);
			holder.no_complete_text = (TextView) convertView
					.findViewById(R.id.no_complete_text);
			// Hidden by default; only the last-row branch below shows it.
			holder.unread_view.setVisibility(View.GONE);
			convertView.setTag(2130837599 + position, holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag(2130837599 + position);
		}
		final HomewokDetailVO homewokDetailVO = workDetails.get(position);

		// 科目名称
		holder.home_work_course_name.setText(homewokDetailVO.getCourse_Name());
		// 用时
		if (homewokDetailVO.getMemo_1() == null
				|| "".equals(homewokDetailVO.getMemo_1())) {
			holder.home_work_minute.setVisibility(View.GONE);
		} else {
			holder.home_work_minute.setVisibility(View.VISIBLE);
			holder.home_work_minute.setText("用时" + homewokDetailVO.getMemo_1()
					+ "分钟");
		}
		// 作业内容
		// Earlier content is cleared first, so the container holds this item's WebView or none.
		holder.wb_home_work_content.removeAllViews();
		if (StringUtil.notEmpty(homewokDetailVO.getSRC())) {
			WebView webView = new WebView(context);
			webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
			// The SRC field is loaded as an HTML string with no base URL, so relative links in it
			// have nothing to resolve against.
			webView.loadDataWithBaseURL(null, homewokDetailVO.getSRC(),
					"text/html", "utf-8", null);
			holder.wb_home_work_content.addView(webView);
		}

		// These counts come from the server fields, not from the split of the submission list
		// below.
		holder.complete_text.setText("已完成["
				+ homewokDetailVO.getWorkSubmitYCount() + "]");
		holder.no_complete_text.setText("未完成["
				+ homewokDetailVO.getWorkSubmitNCount() + "]");
		final ArrayList<WorkSubmitVo> coworkSubmitVos = new ArrayList<WorkSubmitVo>();
		final ArrayList<WorkSubmitVo> unworkSubmitVos = new ArrayList<WorkSubmitVo>();
		// Status "0" counts as not submitted; any other status counts as completed.
		// getWorkSubmitList must not return null.
		for (WorkSubmitVo workSubmitVo : homewokDetailVO.getWorkSubmitList()) {
			if ("0".equals(workSubmitVo.getStatus())) {
				unworkSubmitVos.add(workSubmitVo);
			} else {
				coworkSubmitVos.add(workSubmitVo);
			}
		}
		// Both labels open the same screen with both lists; only the "read" flag differs, false
		// from the completed label and true from the uncompleted one.
		holder.complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HomeWorkCompleteStatusActivity.class);
				intent.putExtra("unCompleteList", unworkSubmitVos);
				intent.putExtra("completeList", coworkSubmitVos);
				intent.putExtra("homewokDetailVO", homewokDetailVO);
				intent.putExtra("read", false);
				context.startActivity(intent);
			}
		});
		holder.no_complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_work_view_intent = new Intent(context,
						HomeWorkCompleteStatusActivity.class);
				home_work_view_intent.putExtra("unCompleteList", unworkSubmitVos);
				home_work_view_intent.putExtra("completeList", coworkSubmitVos);
				home_work_view_intent.putExtra("homewokDetailVO", homewokDetailVO);
				home_work_view_intent.putExtra("read", true);
				context.startActivity(home_work_view_intent);
			}
		});
		// Reset first so that a rebind starts hidden; only user type "1" with IsSubmit 1 shows the
		// completion block.
		holder.home_work_complete_stutes.setVisibility(View.GONE);
		// 完成状况
		if("1".equals(MyApplication.USER_INFO.getUserType()) && homewokDetailVO.getIsSubmit()==1){
			holder.home_work_complete_stutes.setVisibility(View.VISIBLE);
		}
		// 提交作业btn
		holder.submit_homework_LL.setVisibility(View.GONE);
		// 提交作业的反馈
		holder.submit_homework_detail_LL.setVisibility(View.GONE);
		// 用户类型2、4可提交作业
		if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
			// getIsSubmit == 1:可以提交作业
			if (homewokDetailVO.getIsSubmit() == 1) {
				holder.submit_homework_LL.setVisibility(View.VISIBLE);
				holder.submit_homework_detail_LL.setVisibility(View.GONE);
			}
		}

		final ArrayList<String> images = new ArrayList<String>();
		// 音频
		ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
		// 缩略图
		final ArrayList<String> images100 = new ArrayList<String>();
		// Source type "17" marks audio. Every other item adds its full URL and its 100-size
		// thumbnail at the same index of the two image lists.
		for (WorkSFVO workSFVO : homewokDetailVO.getWorkSF()) {
			if("17".equals(workSFVO.getSourceType())){
				voiceList.add(workSFVO);
			}else{
				images.add(workSFVO.getURL());
				images100.add(workSFVO.getThumb_Url_100());
			}
		}
		// A new VoiceAdapter is built on each bind with this row's position and the adapter-wide
		// shared player state.
		VoiceAdapter voiceAdapter = new VoiceAdapter(voiceList, context,
				mediaPlayer, position, imageViews, isPlayMap);
		holder.voice_list.setAdapter(voiceAdapter);

		List<WorkSubmitVo> workSubmitVos = homewokDetailVO.getWorkSubmitList();
		// 移除已有view
		holder.submit_homework_LL.removeAllViews();
		// 移除已有view
		holder.submit_homework_detail_LL.removeAllViews();

		// Each submission with status "0" adds a submit button, and any other status adds a
		// feedback entry. Submit buttons go into a container that stays hidden unless the user
		// type is "2" or "4" and IsSubmit is 1.
		for (final WorkSubmitVo workSubmitVo : workSubmitVos) {
			final WorkSubmitVo wsv = workSubmitVo;
			// 0:未提交
			if ("0".equals(workSubmitVo.getStatus())) {
				LinearLayout submit_homework_LL = (LinearLayout) LayoutInflater
						.from(context).inflate(
								R.layout.submit_homework_layout, null);
				TextView submit_homework_btn = (TextView) submit_homework_LL
						.findViewById(R.id.submit_homework_btn);
				submit_homework_btn.setText("提交"
						+ workSubmitVo.getTrueName() + "的作业");
				submit_homework_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								HomeworkParentFeedBackActivity.class);
						i.putExtra("SID", wsv.getSID());
						i.putExtra("WorkID", wsv.getWorkID());
						i.putExtra("HomeWorkDetail", homewokDetailVO);
						i.putExtra("type", type);
						context.startActivity(i);
					}
				});
				holder.submit_homework_LL.addView(submit_homework_LL);
			} else {
				// Visibility is set again for each submitted entry: hidden for user type "1",
				// shown for all others.
				if("1".equals(MyApplication.USER_INFO.getUserType())){
					holder.submit_homework_detail_LL.setVisibility(View.GONE);
				}else{
					holder.submit_homework_detail_LL.setVisibility(View.VISIBLE);
				}
				LinearLayout submit_homework_detail_LL = (LinearLayout) LayoutInflater
						.from(context).inflate(
								R.layout.submit_homework_detail_layout, null);
				TextView homework_submit_name_tt = (TextView) submit_homework_detail_LL
						.findViewById(R.id.homework_submit_name_tt);
				homework_submit_name_tt.setText(workSubmitVo.getTrueName()
						+ "提交的作业");
				TextView homework_submit_status = (TextView) submit_homework_detail_LL
						.findViewById(R.id.homework_submit_status);
				// 1:未评价；2:已评价
				if ("1".equals(workSubmitVo.getStatus())) {
					homework_submit_status.setText("未评价");
				}
				if ("2".equals(workSubmitVo.getStatus())) {
					homework_submit_status.setText("已评价");
				}
				submit_homework_detail_LL
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent homework_detail_intent = new Intent(
											context,
											HomeworkParentDetailActivity.class);
									// The loop variable is final, so each entry's listener opens
									// the detail screen for its own submission.
									homework_detail_intent.putExtra("workSubmitVo",
											workSubmitVo);
									homework_detail_intent.putExtra(
											"homewokDetailVO", homewokDetailVO);
									homework_detail_intent.putExtra("type", type);
									context.startActivity(homework_detail_intent);
								}
							});
				holder.submit_homework_detail_LL.addView(submit_homework_detail_LL);
			}
		}

		// 删除作业
		if ("1".equals(homewokDetailVO.getCanDel())
				&& "1".equals(MyApplication.USER_INFO.getUserType())) {
			holder.home_work_del.setVisibility(View.VISIBLE);
		} else {
			holder.home_work_del.setVisibility(View.GONE);
		}
		holder.home_work_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDel(homewokDetailVO.getWorkClassRID());
			}
		});
		// 查看未读
		holder.home_work_unview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HomeWorkReadFeedbackActivity.class);
				// The casts require the lists passed to the setters to be Serializable
				// implementations such as ArrayList; otherwise the tap throws ClassCastException.
				intent.putExtra("unReadList", (Serializable) workNReader);
				intent.putExtra("readList", (Serializable) workYReader);
				intent.putExtra("read", false);
				context.startActivity(intent);
			}
		});
		// 查看已读
		holder.home_work_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_work_view_intent = new Intent(context,
						HomeWorkReadFeedbackActivity.class);
				home_work_view_intent.putExtra("readList",
						(Serializable) workYReader);
				home_work_view_intent.putExtra("unReadList",
						(Serializable) workNReader);
				home_work_view_intent.putExtra("read", true);
				context.startActivity(home_work_view_intent);
			}
		});
		if (images.size() == 0) {
			holder.course_item_list.setVisibility(View.GONE);
		} else {
			holder.course_item_list.setVisibility(View.VISIBLE);
			int w = 0;
			ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(
					context);
			// Exactly four images use two columns; any other count uses three. The width is
			// (int)(width / 4) times the columns plus one dip2px(context, 3) gap between each
			// pair. On a 1080-pixel screen that gives 540 plus one gap for four images, or 810
			// plus two gaps otherwise.
			if (images.size() == 4) {// 一行两个
				holder.course_item_list.setNumColumns(2);
				w += (int) (width / 4) * 2
						+ viewHeightBasedOnChildren.dip2px(context, 3);
			} else {// 一行三个
				holder.course_item_list.setNumColumns(3);
				w += (int) (width / 4) * 3
						+ viewHeightBasedOnChildren.dip2px(context, 3) * 2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					w, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0,
					viewHeightBasedOnChildren.dip2px(context, 5), 0, 0);
			holder.course_item_list.setLayoutParams(params);
			// The thumbnail and full-size URL lists are passed in the same index order, each of
			// them twice.
			holder.course_item_list.setAdapter(new ZoneItemGridAdapter(images100, 
					images, context, aq, images100, images));
		}
		// 阅读，未读的最后一条才有这个view
		if (position == (workDetails.size() - 1)) {
			holder.unread_view.setVisibility(View.VISIBLE);
			// 已读
			String readstr = "";
			int readnum = workYReader.size();
			if (StringUtil.empty("" + readnum))
				readnum = 0;
			// At most the first four names are listed, each with a ", " prefix; the total count is
			// appended separately.
			if (workYReader.size() > 4) {
				// 0,1,2,3
				for (int j = 0; j < 4; j++) {
					readstr += ", " + workYReader.get(j).getTrueName();
				}
			} else {
				for (int i = 0; i < workYReader.size(); i++) {
					readstr += ", " + workYReader.get(i).getTrueName();
				}
			}
			// 未读
			String unreadstr = "";
			int unreadnum = workNReader.size();
			if (StringUtil.empty("" + unreadnum))
				unreadnum = 0;
			if (workNReader.size() > 4) {
				for (int k = 0; k < 4; k++) {
					unreadstr += ", " + workNReader.get(k).getTrueName();
				}
			} else {
				for (int i = 0; i < workNReader.size(); i++) {
					unreadstr += ", " + workNReader.get(i).getTrueName();
				}
			}
			// Worked case: readers A, B, C give ", A, B, C", then "A, B, C" after replaceFirst,
			// then "A, B, C等3人已读". The grey span ends at 12 − 1 − 4 = 7, which covers just the
			// names. With ten readers, only four names appear, but the count reads 10.
			if (StringUtil.notEmpty(readstr)) {
				holder.home_work_view.setVisibility(View.VISIBLE);
				if (readnum > 0) {
					readstr = readstr.replaceFirst(", ", "");
					readstr += "等" + readnum + "人已读";
					SpannableStringBuilder style = new SpannableStringBuilder(
							readstr);
					style.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.grey)),
							0,
							readstr.length()
									- (String.valueOf(readnum).length())
									- ("等人已读".length()),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.home_work_view.setText(style);
				} else {
					holder.home_work_view.setVisibility(View.GONE);
				}
			} else {
				holder.home_work_view.setVisibility(View.GONE);
			}

			// Same construction as the read line, with green names and the suffix 人未读.
			if (StringUtil.notEmpty(unreadstr)) {
				holder.home_work_unview.setVisibility(View.VISIBLE);
				holder.unread_view.setVisibility(View.VISIBLE);
				holder.unread_view.setVisibility(View.VISIBLE);
				if (unreadnum > 0) {
					unreadstr = unreadstr.replaceFirst(", ", "");
					unreadstr += "等" + unreadnum + "人未读";
					SpannableStringBuilder style = new SpannableStringBuilder(
							unreadstr);
					style.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.btn_green_color)),
							0,
							unreadstr.length()
									- (String.valueOf(unreadnum).length())
									- ("等人未读".length()),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.home_work_unview.setText(style);
				} else {
					holder.home_work_unview.setText("0" + "人未读");
				}
			}
		} else {
			// On every other row the summary views are hidden.
			holder.home_work_view.setVisibility(View.GONE);
			holder.home_work_unview.setVisibility(View.GONE);
			holder.unread_view.setVisibility(View.GONE);
		}
		MyApplication.getInstance();
		// Any user type other than "1" hides the summary, even on the last row.
		if (!"1".equals(MyApplication.USER_INFO.getUserType())) {
			holder.home_work_view.setVisibility(View.GONE);
			holder.home_work_unview.setVisibility(View.GONE);
			holder.unread_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 删除班级作业
	 */
	public void apiDelClassWork(final String WorkClassRID) {
		// Headers are added to the shared client before the request is issued.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(context, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "/api/AppCloudWork/ApiDelClassWork?WorkClassRID="
				+ WorkClassRID, new AsyncHttpResponseHandler() {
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
					// With more than one item, remove(Object) drops the entry through
					// HomewokDetailVO's equals. An item is removed only if equals treats this
					// object, which has just the RID set, as equal to it.
					if(workDetails.size()>1){
						HomewokDetailVO homewokDetailVO = new HomewokDetailVO();
						homewokDetailVO.setWorkClassRID(WorkClassRID);
						workDetails.remove(homewokDetailVO);
						notifyDataSetChanged();
					}else{
						//作业只有一条则，刷新作业列表
						Intent intent = new Intent();
						// When the last item is deleted, listeners for this action are told to
						// reload, and the hosting Activity is closed.
						intent.setAction("CLASS_HOMEWORK_REFRESH_NOTICE");
						context.sendBroadcast(intent);
						((Activity)context).finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * 提示删除
	 */
	private void tipDel(final String id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiDelClassWork(id);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Holds one row's views; getView stores it on the row view under the position-based tag key.
	 */
	class ChildViewHolder {
		LinearLayout wb_home_work_content;
		ImageView home_work_del;
		TextView home_work_course_name, home_work_minute, home_work_unview,
				home_work_view, complete_text, no_complete_text;
		GridView course_item_list;
		View unread_view;
		MyListView voice_list;
		LinearLayout submit_homework_LL,submit_homework_detail_LL,home_work_complete_stutes;
	}

}
