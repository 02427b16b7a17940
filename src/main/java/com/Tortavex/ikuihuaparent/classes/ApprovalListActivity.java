/*
 * Lists approval documents for one Operation value, paged from the server into approvalList.
 * onRefresh and onLoadMore set pageNo and call apiGetApprovalList. Its callbacks update
 * approvalList and qianxian, switch load-more on or off, and post to handler. Message 0 stops the
 * list's spinners and runs filterData to sort, number and show the items; message 1 only stops the
 * spinners. Each onResume and each REFRESH_DOC_FOR_PUB broadcast reload from page 1.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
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

import com.Tortavex.ikuihuaparent.adapter.ApprovalAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ApprovalVO;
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

/**
 * 批文列表（一页）。ApprovalViewPageActivity 的页：Operation 0 我的批文，1 全校批文。
 * 每页 10 条，下拉刷新、上拉加载；发布或删除批文后（REFRESH_DOC_FOR_PUB）从第一页重新加载。
 */
@SuppressLint("ValidFragment")
public class ApprovalListActivity extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView mSwipeListView;
	private RelativeLayout nodata_RL;
	private ApprovalAdapter approvalAdapter;
	private List<ApprovalVO> approvalList = new ArrayList<ApprovalVO>();
	/**
	 * Sent to the server as the Operation query value.
	 */
	private int Operation;
	/**
	 * Page last requested. onLoadMore advances it before the request, and a failed load-more rolls
	 * it back.
	 */
	private int pageNo = 1;
	/**
	 * Limits the progress dialog to the first request this fragment instance makes.
	 */
	private boolean isInit = true;
	/** 服务器返回的批文权限，带给详情页 */
	private int qianxian;

	public ApprovalListActivity(int Operation) {
		this.Operation = Operation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.REFRESH_DOC_FOR_PUB);
		// Registered on the host activity, so onDestroy unregisters from that same activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_approval_list, container, false);
		initView();
		return view;
	}

	private void initView() {
		nodata_RL = (RelativeLayout) view.findViewById(R.id.nodata_RL);
		approvalAdapter = new ApprovalAdapter(approvalList, getActivity());
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		// Load-more stays off until a response brings a full page.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(approvalAdapter);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉刷新的头部
				Intent intent = new Intent(getActivity(), ApprovalDetailActivity.class);
				// position - 1 indexes approvalList. qianxian is whatever the latest successful
				// response held.
				intent.putExtra("approvalVo", approvalList.get(position - 1));
				intent.putExtra("qianxian", qianxian);
				startActivity(intent);
			}
		});
	}

	/**
	 * 取第 page 页（从 1 起，每页 10 条）。isRefresh 时先清空列表再放入这一页。
	 */
	public void apiGetApprovalList(final int page, final boolean isRefresh) {
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		// Example: page 3 with Operation 1 requests
		// ...GetSPbwjlist_SG?pageNo=3&pageSize=10&Operation=1.
		String url = Constant.BASE_URL + "APi_V2/OAArchives/GetSPbwjlist_SG" + "?pageNo=" + page
				+ "&pageSize=10&Operation=" + Operation;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				// Example: pageNo is 2, load-more makes it 3, and the request fails, so pageNo
				// goes back to 2 and the next pull asks for page 3 again. A refresh keeps pageNo
				// at 1.
				if (!isRefresh)
					pageNo = page - 1;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else if (jsonObject.has("Data")) {
						JSONObject data = jsonObject.getJSONObject("Data");
						try {
							// If the key is missing or not an int, qianxian keeps its previous
							// value.
							qianxian = data.getInt("qianxian");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing or malformed dataList leaves this empty. Example: 10 items
						// turn load-more on and 7 turn it off. A full last page turns it on once
						// more; the next request then returns 0 items, which turns it off.
						List<ApprovalVO> temp_list = new ArrayList<ApprovalVO>();
						try {
							JSONArray ja = data.getJSONArray("dataList");
							temp_list = new Gson().fromJson(ja.toString(), new TypeToken<List<ApprovalVO>>() {
							}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 满一页才可能还有下一页
						if (temp_list.size() == 0 || temp_list.size() % 10 != 0)
							mSwipeListView.setPullLoadEnable(false);
						else
							mSwipeListView.setPullLoadEnable(true);
						// The list is cleared only after the new page has parsed, so a failed
						// refresh leaves the old rows in place.
						if (isRefresh)
							approvalList.clear();
						approvalList.addAll(temp_list);
						// The data changes here in the callback; the view is redrawn only when
						// handler runs filterData.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * 按 Pos 排序，再给“今天”（TimeType 1）和“以前”两组各自编号，每组第 1 条显示时间线头。
	 */
	public void filterData() {
		// Ascending by Pos. Collections.sort is stable, so equal Pos values keep their arrival
		// order.
		Collections.sort(approvalList, new Comparator<ApprovalVO>() {
			@Override
			public int compare(ApprovalVO lhs, ApprovalVO rhs) {
				return lhs.getPos() < rhs.getPos() ? -1 : (lhs.getPos() == rhs.getPos() ? 0 : 1);
			}
		});
		int todayCount = 0;
		int otherCount = 0;
		// The two counters run independently. Example: sorted items with TimeType 1, 1, 2, 1 get
		// Time 1, 2, 1, 3.
		for (ApprovalVO approvalVO : approvalList) {
			if (approvalVO.getTimeType() == 1) {
				todayCount++;
				approvalVO.setTime(todayCount);
			} else {
				otherCount++;
				approvalVO.setTime(otherCount);
			}
		}
		if (approvalList.size() > 0)
			nodata_RL.setVisibility(View.GONE);
		else
			nodata_RL.setVisibility(View.VISIBLE);
		// The adapter gets this same list object, then redraws.
		approvalAdapter.setNoticeList(approvalList);
		approvalAdapter.notifyDataSetChanged();
	}

	/**
	 * Created on the UI thread with the default constructor, so messages run there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				filterData();
				break;
			case 1:
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 发布新批文、删除批文后刷新
			if (Constant.REFRESH_DOC_FOR_PUB.equals(intent.getAction())) {
				onRefresh();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including the first, so this is also where the
		// initial load happens.
		onRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and replaces the list.
		pageNo = 1;
		apiGetApprovalList(pageNo, true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; apiGetApprovalList rolls it back if the request fails.
		++pageNo;
		apiGetApprovalList(pageNo, false);
	}
}
