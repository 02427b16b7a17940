/*
 * Fragment that lists out records in pages of 10 with pull-to-refresh and load-more. onResume and
 * onRefresh reset to page 1 and replace the list, while onLoadMore advances pageNo and appends;
 * each successful response posts message 0 to handler, which runs filterData to sort by Pos,
 * number the items, toggle the empty view and refresh the adapter. A receiver registered in
 * onCreate and unregistered in onDestroy refreshes the list on OUT_DELETE, which OutDetailActivity
 * sends after a delete. Tapping a row opens OutDetailActivity with that row's ID.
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
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.OutAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.OutVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutListActivity extends Fragment implements XListView.IXListViewListener {
	private XListView mSwipeListView;
	private OutAdapter outAdapter;
	private List<OutVo> outVos = new ArrayList<OutVo>();
	private RelativeLayout nodata_RL;
	/**
	 * One-based page currently requested; a failed load-more moves it back.
	 */
	private int pageNo = 1;
	/**
	 * Makes only the first request of this fragment instance show the progress dialog.
	 */
	private boolean isInit = true;
	private View view;
	/**
	 * A value of 1 selects the list endpoint; a value of 2 makes filterData overwrite each item's
	 * ID with -1.
	 */
	private int IsMine;

	public OutListActivity(int IsMine) {
		this.IsMine = IsMine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("OUT_DELETE");
		// Registered on the host activity and paired with the unregister call in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_out_layout, container, false);
		initView();
		return view;
	}

	private void initView() {
		nodata_RL = (RelativeLayout) view.findViewById(R.id.nodata_RL);
		outAdapter = new OutAdapter(outVos, getActivity());
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(outAdapter);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), OutDetailActivity.class);
				// List positions are one ahead of outVos indices, so row 1 maps to outVos[0].
				intent.putExtra("MainID", outVos.get(position - 1).getID());
				startActivity(intent);
			}
		});
	}

	/**
	 * Headers are added before each request; page and isRefresh are final so the handler can
	 * decide between rolling back and appending.
	 */
	public void apiGetOutNoticeList(final int page, final boolean isRefresh) {
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		String url = null;
		if (IsMine == 1)
			url = Constant.BASE_URL + "APi_V2/Out/GetSOutlist?pageNo=" + page + "&pageSize=10";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				// Rolls back a failed load-more. Example: page 3 fails, pageNo becomes 2, and the
				// next onLoadMore asks for page 3 again.
				if (!isRefresh)
					pageNo = page - 1;
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<OutVo> temp_noticeList = new ArrayList<OutVo>();
						if (jsonObject.has("Data")) {
							// Here Data is an object that wraps a dataList array.
							JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<OutVo>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Load-more is enabled only for a non-empty page whose size is a
							// multiple of 10. Example: 10 items enable it, while 7 or 0 items
							// disable it.
							if (temp_noticeList.size() == 0 || temp_noticeList.size() % 10 != 0)
								mSwipeListView.setPullLoadEnable(false);
							else
								mSwipeListView.setPullLoadEnable(true);
							// A refresh replaces the list; a load-more appends to it.
							if (isRefresh)
								outVos.clear();
							outVos.addAll(temp_noticeList);
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNo = 1;
		apiGetOutNoticeList(pageNo, true);
	}

	/**
	 * Sorts the whole list, then numbers it with separate counters for TimeType 1 and for all
	 * other types. Example: types [1, 2, 1] get times 1, 1, 2. Every call renumbers the full list,
	 * so appended pages continue the counts.
	 */
	public void filterData() {
		Collections.sort(outVos, new CFVOComparator());
		int typeOneCount = 0;
		int typeOtherCount = 0;
		for (OutVo repairVo : outVos) {
			if (IsMine == 2)
				repairVo.setID(-1);
			try {
				if (repairVo.getTimeType() == 1) {
					typeOneCount++;
					repairVo.setTime(typeOneCount);
				} else {
					typeOtherCount++;
					repairVo.setTime(typeOtherCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (outVos.size() > 0)
			nodata_RL.setVisibility(View.GONE);
		else
			nodata_RL.setVisibility(View.VISIBLE);
		outAdapter.setNoticeList(outVos);
		outAdapter.notifyDataSetChanged();
	}

	// 按Pos升序排列，空项在前，Pos 相同的保持原顺序
	class CFVOComparator implements Comparator<OutVo> {
		@Override
		public int compare(OutVo lhs, OutVo rhs) {
			if (lhs == null || rhs == null)
				return lhs == rhs ? 0 : lhs == null ? -1 : 1;
			return lhs.getPos() < rhs.getPos() ? -1 : lhs.getPos() == rhs.getPos() ? 0 : 1;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String key = intent.getAction();
			if ("OUT_DELETE".equals(key)) {
				onRefresh();
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				filterData();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		apiGetOutNoticeList(pageNo, true);
	}

	@Override
	public void onLoadMore() {
		// pageNo is advanced before the request; onFailure moves it back if the load fails.
		++pageNo;
		apiGetOutNoticeList(pageNo, false);
	}
}
