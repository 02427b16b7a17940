/*
 * Lists records of people leaving school, judging by the status labels "out", "returned to school"
 * and "scheduled out". Each row shows the avatar, name, submission time, title, the getDaike text,
 * the departure time, a status label and a today/earlier timeline header, and rows are reused
 * through a ViewHolder tag. A per-row button opens a confirmation dialog in tipBack, and on
 * confirm repairBtnClick posts the record ID to the server. An error reply is shown as a toast;
 * success redraws the list.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.OutVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

public class OutAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<OutVo> outVos;

	public List<OutVo> getNoticeList() {
		return outVos;
	}

	/**
	 * Unlike the notice adapter, this setter does not notify, so the caller must call
	 * notifyDataSetChanged for the new list to be shown.
	 */
	public void setNoticeList(List<OutVo> noticeList) {
		this.outVos = noticeList;
	}

	public OutAdapter(List<OutVo> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.outVos = noticeList;
	}

	@Override
	public int getCount() {
		return outVos == null ? 0 : outVos.size();
	}

	@Override
	public Object getItem(int position) {
		return outVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups run only when a row is inflated; a recycled row reuses the holder from its tag,
		// so each field below is reassigned on every bind.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.out_list_item, parent, false);
			holder.daike_content = (TextView) converView.findViewById(R.id.daike_content);
			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.line_vertical = converView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (RelativeLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			holder.apply_LL = (LinearLayout) converView.findViewById(R.id.apply_LL);
			holder.recent_leave_date = (TextView) converView.findViewById(R.id.recent_leave_date);
			holder.repair_status_Btn = (TextView) converView.findViewById(R.id.repair_status_Btn);
			holder.class_notification_time_line = (RelativeLayout) converView.findViewById(R.id.class_notification_time_line);
			holder.view = converView.findViewById(R.id.view);

			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		final OutVo outVo = outVos.get(postion);

		holder.name.setText(outVo.getXingming());

		holder.class_notification_time_LL.setVisibility(View.VISIBLE);

		holder.apply_LL.setVisibility(View.VISIBLE);
		// Every ASCII letter becomes a space, so an ISO-style timestamp's "T" separator turns into
		// a blank between the date and time parts.
		String date3 = outVo.getSDatetime().replaceAll("[a-zA-Z]", " ");
		holder.time.setText(date3);
		holder.content.setText(outVo.getBiaoti());
		holder.daike_content.setText(outVo.getDaike());

		// Wraps the start time in full-width brackets after the "out time" label.
		holder.recent_leave_date.setText("外出时间【 " + outVo.getKaishitime() + "】");
		CommonUtils.showAvatarByUrl(outVo.getPicUrl(), holder.photo);
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);

		// Maps status 0 to "out", 1 to "returned to school" and 2 to "scheduled out"; any other
		// value leaves the label empty.
		String zhuangTai = "";
		if (outVo.getZhuangTai() == 0) {
			zhuangTai = "外出中";
		} else if (outVo.getZhuangTai() == 1) {
			zhuangTai = "已返校";
		} else if (outVo.getZhuangTai() == 2) {
			zhuangTai = "预定外出";
		}

		holder.repair_status.setText(zhuangTai);
		// Both visibilities are set on every bind, so a recycled row never keeps another record's
		// button or label state.
		holder.repair_status_Btn.setVisibility(View.GONE);
		holder.repair_status.setVisibility(View.VISIBLE);

		// A new listener is attached on each bind and replaces the one from the row's previous
		// record. It captures the final outVo, so the dialog acts on the record bound at this
		// position.
		holder.repair_status_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipBack(outVo);
			}
		});

		holder.msgUnReadNum.setVisibility(View.GONE);
		holder.class_notification_time_LL.setVisibility(View.VISIBLE);

		// 时间线 start
		try {
			// Same grouping as the notice list. timeType 1 is "today" with a blue circle, anything
			// else is "earlier", and only the entry with getTime() equal to 1 shows the header.
			// Exceptions are printed and the header keeps its previous visibility.
			if (outVo.getTimeType() == 1) {// 今天的
				if (outVo.getTime() == 1) {// 第一条
					holder.class_notification_time_line.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.shape_bg_blue_circle);
					holder.class_notification_time_textview.setText("今天");
				} else {
					holder.class_notification_time_line.setVisibility(View.GONE);
				}
			} else {// 以前的
				if (outVo.getTime() == 1) {// 第一条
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
		return converView;
	}

	/**
	 * 返校确认提示
	 */
	private void tipBack(final OutVo outVo) {
		// The positive button dismisses the dialog and then starts the request; the negative
		// button only dismisses, so nothing is sent unless the user confirms.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确认已返校？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				repairBtnClick(outVo);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 网络请求，返校
	 */
	private void repairBtnClick(OutVo outVo) {
		// The progress dialog is shown before the POST and cancelled in both onFailure and
		// onSuccess, so it closes whatever the outcome. The record ID is sent as the string form
		// field "ID".
		CommonUtils.showProgressDialog(context, "");
		RequestParams requestParams = new RequestParams();
		requestParams.put("ID", "" + outVo.getID());
		MyApplication.client.post(Constant.BASE_URL + "APi_V2/Out/UpSWcdjfx_API", requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String content) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(arg0, content);
						try {
							// The reply must be a JSON object with a boolean HasError. When it is
							// true, Message and ErrorCode are shown as a toast. A parse error or a
							// missing key is caught and only printed.
							JSONObject jsonObject = new JSONObject(content);
							// 服务器返回错误
							if (jsonObject.getBoolean("HasError"))
								LogUtil.showToast(context, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							else {
								// outVos is not changed here, so this only rebinds rows from the
								// objects already in the list.
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							CommonUtils.cancelProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Holds the view references looked up once per inflated row.
	 */
	public final class ViewHolder {
		public Button delBtn;
		public RelativeLayout front;
		public TextView name;
		public TextView daike_content;
		public TextView recent_leave_date;

		public TextView time;
		public ImageView photo;
		public MyTextView content;
		public Button moreBtn;
		public TextView msgUnReadNum;
		public View line_vertical;
		public RelativeLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
		public LinearLayout apply_LL;
		public TextView repair_status;
		public TextView repair_status_Btn;
		public RelativeLayout class_notification_time_line;

		public View view;
	}
}
