/*
 * Shows a pull-to-refresh list of school-wide notices fetched from the server 20 at a time, with
 * an empty-state panel and a tap-through to a detail screen. onResume, a pull-down and the
 * "CLASS_CF_REFRESH_FRAM_PUBLISH" broadcast each call onRefresh, which requests from cursor "0"
 * and replaces the list. onLoadMore requests from the last item's CreateTimelog and appends to the
 * list. The HTTP callback fills noticeList and posts message 0 to the handler, which refreshes the
 * adapter and empty view; message 2000 only stops the refresh animation.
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

import com.Tortavex.ikuihuaparent.adapter.SchoolBullentinAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.SchoolNoticeVO;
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

public class SchoolBullentinFragment extends Fragment implements XListView.IXListViewListener {

	private SchoolBullentinAdapter schoolNoticeAdapter;
	private XListView schoolNoticeListView;
	private List<SchoolNoticeVO> noticeList = new ArrayList<SchoolNoticeVO>();
	/**
	 * Paging cursor sent as PosID: "0" asks for the first page, and each successful parse sets it
	 * to the last received item's getCreateTimelog.
	 */
	private String CreateTimelog;
	private LinearLayout no_school_notification;
	private ImageView no_data_pic;
	private TextView des_TV1, des_TV2;
	private PopupWindow popupWindow;
	private NoticeVO noticevo;
	private String MainType;
	private int IsMine;
	/**
	 * Read from the response's "Quanxian" field and forwarded to the detail screen; it stays 0
	 * until a non-empty page parses.
	 */
	private int Quanxian;

	public SchoolBullentinFragment() {
	}

	/**
	 * IsMine is given to the adapter and picks the empty-state text; the no-argument constructor
	 * leaves all four fields null or 0.
	 */
	public SchoolBullentinFragment(NoticeVO noticevo, String MainType,
			PopupWindow popupWindow, int IsMine) {
		this.popupWindow = popupWindow;
		this.noticevo = noticevo;
		this.MainType = MainType;
		this.IsMine = IsMine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		CreateTimelog = "0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.school_notice_fragment_layout,
				container, false);
		initView(view);
		return view;

	}

	private void initView(View view) {
		no_school_notification = (LinearLayout) view
				.findViewById(R.id.no_school_notification);
		no_data_pic = (ImageView) view.findViewById(R.id.no_data_pic);
		des_TV1 = (TextView) view.findViewById(R.id.des_TV1);
		des_TV2 = (TextView) view.findViewById(R.id.des_TV2);
		schoolNoticeListView = (XListView) view
				.findViewById(R.id.school_notice_listview);
		schoolNoticeAdapter = new SchoolBullentinAdapter(noticeList, getActivity(), IsMine);
		// Load-more stays off until a full page of 20 arrives.
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(schoolNoticeAdapter);
		schoolNoticeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A tap while the popup is open only closes the popup, without opening the
						// notice.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							return;
						} else {
							// 列表首行是下拉刷新的头部
							SchoolNoticeVO noticeVO = noticeList
									.get(position - 1);

							// 显示已读图标
							view.findViewById(R.id.recent_item_msgUnReadNum)
									.setVisibility(View.GONE);

							// The detail screen receives the tapped notice and the Quanxian value
							// from the latest successful response.
							Intent intent = new Intent();
							intent.putExtra("noticeVO",
									noticeVO);
							intent.setClass(getActivity(),
									SchoolBullentinDetailActivity.class);
							intent.putExtra("Quanxian", Quanxian);
							startActivity(intent);
						}

					}

				});
	}

	// 点击加载数据
	public void apiGetClassOrSystemNoticeList(String MainType,
			final String Timelog, final boolean isRefre) {

		// 添加请求的头信息
		MyApplication.getInstance().addHearder();

		CommonUtils.showProgressDialog(getActivity(), "");
		// Top=20 is the page size, and the check against 20 below depends on it.
		String url = Constant.BASE_URL
				+ "APi_V2/SchoolAnnounce/Get_IKHS_SQxggList?PosID=" + Timelog
				+ "&Top=" + 20;

		MyApplication.client.get(url,
		new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// The list is left as it was; only the pull-to-refresh indicator is stopped.
				handler.sendEmptyMessage(2000);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {

					JSONObject jsonObject = new JSONObject(
							arg1);
					// A server-reported error shows a toast and ends the refresh without touching
					// the list.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(2000);
					} else {

						Gson gson = new Gson();
						List<SchoolNoticeVO> temp_noticeList = new ArrayList<SchoolNoticeVO>();
						if (jsonObject.has("Data")) {
							JSONObject jo = jsonObject
									.getJSONObject("Data");
							JSONArray ja = jo.getJSONArray("NewData");

							// With an empty NewData array, get(size - 1) calls get(-1) and throws,
							// so CreateTimelog and Quanxian keep their old values while the empty
							// list is still used below.
							try {
								temp_noticeList = gson.fromJson(
										ja.toString(),
										new TypeToken<List<SchoolNoticeVO>>() {
										}.getType());
								CreateTimelog = (temp_noticeList
										.get(temp_noticeList.size() - 1))
										.getCreateTimelog();

								Quanxian = jo.getInt("Quanxian");
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A full page suggests more may follow. For example, 20 or 40 items
							// enable load-more, while 13 or 0 items disable it.
							if (temp_noticeList.size() != 0
									&& temp_noticeList.size() % 20 == 0) {
								schoolNoticeListView.setPullLoadEnable(true);
							} else {
								schoolNoticeListView.setPullLoadEnable(false);
							}
							// 判断是刷新还是加载更多 isRefre true刷新 false加载更多
							if (isRefre) {
								// 刷新
								noticeList.clear();
							}
							// On load-more the new page is appended after the existing items; on
							// refresh it replaces them.
							noticeList.addAll(temp_noticeList);
							// The view update goes through the handler instead of running in this
							// callback.
							handler.sendEmptyMessage(0); // 发送
						}
					}
				} catch (Exception e) {
					// A malformed reply only closes the dialog; no message goes to the handler.
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads the first page and replaces the list.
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
		apiGetClassOrSystemNoticeList(MainType, "0", true);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Continues from the cursor left by the last parsed page.
		apiGetClassOrSystemNoticeList(MainType, CreateTimelog, false);
	};

	// 广播刷新
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
				onRefresh(); // 发布通知成功后,刷新接口
			}
		}
	};

	/**
	 * Receives 0 after a successful parse and 2000 after a failure or a server-reported error.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				schoolNoticeListView.stopRefresh();

				if (noticeList.size() > 0) {
					no_school_notification.setVisibility(View.GONE);
				} else {
					// A nonzero IsMine swaps in a different picture and text and hides the second
					// line; with IsMine 0 the layout's defaults stay.
					if(IsMine!= 0){
						no_data_pic.setBackgroundResource(R.drawable.pic_04);
						des_TV1.setText("没有收到全校通知");
						
						des_TV2.setVisibility(View.GONE);
					}
					no_school_notification.setVisibility(View.VISIBLE);
				}

				// The adapter is given the same list object that the HTTP callback fills.
				schoolNoticeAdapter.setNoticeList(noticeList);
				schoolNoticeAdapter.notifyDataSetChanged();
				break;
			case 2000:
				schoolNoticeListView.stopRefresh();
				break;
			}
		}

	};
}
