/*
 * Shows one page of notices, inbox (box type 1) or outbox (type 2), for personal or school
 * notices, fetched ten at a time into noticeList and shown through the adapter in a
 * pull-to-refresh list. onResume, pull-down and the broadcasts "REFRESH_NOTICE_IN_SCHOOL" and
 * "REMOVE_ALL_RED" all go through onRefresh, which reloads page 1 and replaces the list; pull-up
 * goes through onLoadMore, which appends the next page. The network callbacks only post messages,
 * and the handler renumbers rows, shows or hides the empty hint and updates the adapter. The
 * receiver is registered in onCreate and unregistered in onDestroy on the hosting activity.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.NoticeINSchoolAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeInSchoolVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校内公告list
 */
public class NoticeInSchoolFragment extends Fragment implements XListView.IXListViewListener {

	// 校内公告Listview
	private XListView schoolNoticeListView;
	// 是否为个人通知
	private boolean is4personal;
	/**
	 * The activity's shared popup; when it is showing, a row tap closes it instead of opening the
	 * detail screen.
	 */
	private PopupWindow popupWindow;
	// 1为收件箱 2为发件箱
	private int IsMine;
	/**
	 * The same instance is passed to the adapter; a refresh clears it and a load-more appends to
	 * it.
	 */
	private List<NoticeInSchoolVO> noticeList = new ArrayList<NoticeInSchoolVO>();
	private NoticeINSchoolAdapter schoolNoticeAdapter;
	private LinearLayout no_school_notification;
	private ImageView no_data_pic;
	private TextView des_TV1, des_TV2;
	/**
	 * One-based page number sent as pageNo in the request URL.
	 */
	private int pageNo = 1;

	/**
	 * Both actions trigger the same full reload from page 1.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("REFRESH_NOTICE_IN_SCHOOL".equals(intent.getAction())) {
				onRefresh();
			}
			if ("REMOVE_ALL_RED".equals(intent.getAction())) {
				onRefresh();
			}
		}
	};

	/**
	 * Leaves is4personal false, box type 0 and the popup null.
	 */
	public NoticeInSchoolFragment() {
	}

	public NoticeInSchoolFragment(boolean is4personal, PopupWindow popupWindow, int isMine) {
		this.popupWindow = popupWindow;
		this.is4personal = is4personal;
		this.IsMine = isMine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REFRESH_NOTICE_IN_SCHOOL");
		intentFilter.addAction("REMOVE_ALL_RED");
		// Both pages register on the activity, so one broadcast reloads both lists.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.school_notice_fragment_layout, container, false);

		initView(view);
		return view;
	}

	// 初始化view
	private void initView(View view) {
		// 用来控制当校内公告列表为空时，显示的提示图片和文字 
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
		no_data_pic = (ImageView) view.findViewById(R.id.no_data_pic);
		des_TV1 = (TextView) view.findViewById(R.id.des_TV1);
		des_TV2 = (TextView) view.findViewById(R.id.des_TV2);

		// 公告列表
		schoolNoticeListView = (XListView) view.findViewById(R.id.school_notice_listview);
		schoolNoticeAdapter = new NoticeINSchoolAdapter(noticeList, getActivity(), IsMine, is4personal);
		// Load-more stays off until a response returns a full page.
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(schoolNoticeAdapter);
		schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 弹出框显示时点击列表只关闭弹出框
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Row positions are one ahead of list indexes (position 1 is index 0); the
					// unread badge is hidden in the tapped row at once.
					NoticeInSchoolVO noticeVO = noticeList.get(position - 1);
					view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.setClass(getActivity(), NoticeInSchoolDetailActivity.class);
					intent.putExtra("is4personal", is4personal);
					intent.putExtra("IsMine", IsMine);
					startActivity(intent);
				}

			}
		});
	}

	// 获取通知列表接口
	public void apiGetNoticeInSchoolList(final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		// The dialog is shown for a refresh or for page 1, so a load-more of page 2 shows none.
		if (isRefre || pageNo <= 1) {
			CommonUtils.showProgressDialog(getActivity(), "");
		}
		String url = "";
		// Box type and is4personal select one of four endpoints with a fixed page size of 10; for
		// example, a load-more after page 2 requests pageNo=3&pageSize=10.
		if (IsMine == 1) {// 查看收件箱信息
			if (is4personal) {
				url = Constant.BASE_URL + "APi_V2/OANotice/GetSGrtzlist?pageNo=" + pageNo + "&pageSize=" + 10;
			} else {
				url = Constant.BASE_URL + "APi/OASchool/GetSXngglist?pageNo=" + pageNo + "&pageSize=" + 10;
			}

		} else if (IsMine == 2) {// 查看发件箱信息
			if (is4personal) {
				url = Constant.BASE_URL + "APi_V2/OANotice/GetSGrtzfjlist?pageNo=" + pageNo + "&pageSize=" + 10;
			} else {
				url = Constant.BASE_URL + "APi/OASchool/GetSXnggfjxlist?pageNo=" + pageNo + "&pageSize=" + 10;
			}

		}

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// A failed load-more steps pageNo back so the next pull-up asks for the same page
				// again; a refresh has already reset it to 1.
				if (!isRefre)
					pageNo--;
				handler.sendEmptyMessage(2000);
			};

			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(2000);

					} else {
						Gson gson = new Gson();
						List<NoticeInSchoolVO> temp_noticeList = new ArrayList<NoticeInSchoolVO>();
						// Only a response with Data changes the list and posts message 0.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
							temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<NoticeInSchoolVO>>() {
							}.getType());
							// 当数据为0或不足整页时，不允许上拉加载更多
							if (temp_noticeList.size() == 0 || temp_noticeList.size() % 10 != 0) {
								schoolNoticeListView.setPullLoadEnable(false);

							} else {
								schoolNoticeListView.setPullLoadEnable(true);
							}
							// A refresh replaces the rows and a load-more appends them.
							if (isRefre) {
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
					handler.sendEmptyMessage(2000);
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//刷新结束
				schoolNoticeListView.stopRefresh();
				// 按时间类型分别编号
				int i = 0;
				int j = 0;
				for (NoticeInSchoolVO repairVo : noticeList) {
					try {
						if (repairVo.getTimeType() == 1) {
							i++;
							repairVo.setTime(i);
						} else {
							j++;
							repairVo.setTime(j);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (noticeList.size() > 0) {
					no_school_notification.setVisibility(View.GONE);
				} else {
					showNoData();
				}
				schoolNoticeAdapter.setNoticeList(noticeList);
				schoolNoticeAdapter.notifyDataSetChanged();
				break;
			// Used for a failed request, a server error or a parse failure. Existing rows are kept,
			// and the empty hint shows only when there are none.
			case 2000:
				//停止刷新
				schoolNoticeListView.stopRefresh();
				schoolNoticeListView.stopLoadMore();
				if (noticeList.size() == 0) {
					showNoData();
				}
					
			}
		}

		// Shows the empty hint with the default picture and one line of text, and hides the second
		// line.
		private void showNoData() {
			no_school_notification.setVisibility(View.VISIBLE);
			if (IsMine == 1) {
				no_data_pic.setBackgroundResource(R.drawable.pic_default03);
				des_TV1.setText("暂无内容");
				des_TV2.setVisibility(View.GONE);
			} else {
				no_data_pic.setBackgroundResource(R.drawable.pic_default03);
				des_TV1.setText("暂无内容");
				des_TV2.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 each time the fragment resumes, so returning from the detail or publish
		// screen shows current data.
		onRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageNo = 1;
		apiGetNoticeInSchoolList(true);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// pageNo is advanced before the request; onRefresh resets it and a failed request steps
		// it back.
		pageNo ++;
		// A false flag keeps the current rows, and the response is appended to them.
		apiGetNoticeInSchoolList(false);
	}
}
