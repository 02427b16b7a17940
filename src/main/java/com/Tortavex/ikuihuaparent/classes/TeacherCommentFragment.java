/*
 * Shows the teacher comments the signed-in user can see as a pull-to-refresh list, fetched from
 * the server 20 at a time. Each fetch runs through apiGetTeacherCommentList, which fills the
 * shared noticeList on the HTTP callback and then posts message 0 to the handler, which numbers
 * the items, switches the empty-state panel and tells the adapter to redraw. The adapter is built
 * on the same noticeList object, so changes to it show after notifyDataSetChanged. Reloads are
 * started by onResume, by pull-to-refresh and by the TEACHER_COMMENT_REFRESH broadcast; loading
 * more pages uses CreateTimelog as the cursor.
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

import com.Tortavex.ikuihuaparent.adapter.TeacherCommentAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCommentFragment extends Fragment implements XListView.IXListViewListener {
	private TeacherCommentAdapter teacherCommentAdapter;
	private XListView schoolNoticeListView;
	private NoticeVO noticevo;
	private String MainType;
	private LinearLayout no_school_notification;
	private ImageView no_data_pic;
	private TextView des_TV1;
	private TextView des_TV2;
	/**
	 * Set by the constructor; 0 selects the sender's empty-state text, 2 makes every loaded item's
	 * YMT_ID -1.
	 */
	private int IsMine;
	/**
	 * Paging cursor for onLoadMore: the CreateTimelog of the last item received, or "0" before any
	 * load.
	 */
	private String CreateTimelog;
	private PopupWindow popupWindow;
	private List<TeacherCommentVO> noticeList = new ArrayList<TeacherCommentVO>();
	
	public TeacherCommentFragment() {
	}

	public TeacherCommentFragment(NoticeVO noticevo, String MainType,PopupWindow popupWindow,int IsMine) {
		this.popupWindow = popupWindow;
		this.noticevo = noticevo;
		this.MainType = MainType;
		this.IsMine = IsMine;
	}

	/**
	 * Message 0 means noticeList holds new data to show; message 2000 means the request failed or
	 * the server returned an error, so only the refresh spinner is stopped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				schoolNoticeListView.stopRefresh();
				int itemIndex = 0;
				int itemIndex2 = 0;
				for (TeacherCommentVO repairVo : noticeList) {
					// Runs for every item on every load, including items kept from earlier pages.
					if (IsMine == 2) {
						repairVo.setYMT_ID(-1);
					}

					try {
						// Items whose AddTime starts with the "today" prefix and all other items
						// are numbered by separate counters, e.g. [today, today, older] gets 1, 2,
						// 1. A null AddTime throws, which is caught, so that item keeps its
						// previous value.
						if (repairVo.getAddTime().startsWith("今天")) {
							itemIndex++;
							repairVo.setTime(itemIndex);
						} else {
							itemIndex2++;
							repairVo.setTime(itemIndex2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (noticeList.size() > 0) {
					no_school_notification.setVisibility(View.GONE);
				} else {
					// With no items, IsMine 0 keeps the default picture and the prompt to send a
					// comment; any other value swaps in another picture, shows a no-comments
					// message and hides the second line.
					if(IsMine==0){
						des_TV1.setText("可以对任意所教学生发送评语");
					}else{
						no_data_pic.setBackgroundResource(R.drawable.pic_default03);
						des_TV1.setText("没有收到教师的话");
						des_TV2.setVisibility(View.GONE);
					}
					no_school_notification.setVisibility(View.VISIBLE);
				}
				teacherCommentAdapter.setNoticeList(noticeList);
				teacherCommentAdapter.notifyDataSetChanged();
				break;
			case 2000:
				schoolNoticeListView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("TEACHER_COMMENT_REFRESH".equals(action)) {
				onRefresh();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TEACHER_COMMENT_REFRESH");
		// Paired with the unregisterReceiver in onDestroy; a publish screen sends this action
		// after a successful post.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		CreateTimelog = "0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_notice_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
		no_data_pic = (ImageView) view.findViewById(R.id.no_data_pic);
		des_TV1 = (TextView) view.findViewById(R.id.des_TV1);
		des_TV2 = (TextView) view.findViewById(R.id.des_TV2);
		schoolNoticeListView = (XListView) view.findViewById(R.id.school_notice_listview);
		teacherCommentAdapter = new TeacherCommentAdapter(noticeList, getActivity());
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(teacherCommentAdapter);
		schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap while the popup is showing only closes the popup and opens nothing.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				}
				// Click positions are one higher than noticeList indexes, so position 1 maps to
				// item 0.
				TeacherCommentVO noticeVO = noticeList.get(position - 1);

				// 隐藏未读标记
				View num = view.findViewById(R.id.recent_item_msgUnReadNum);
				num.setVisibility(View.GONE);

				// 跳转评语详情
				Intent intent = new Intent();
				intent.putExtra("teacherComment", noticeVO);
				intent.setClass(getActivity(), TeacherCommentDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	// 教师评语列表接口
	public void apiGetTeacherCommentList(String MainType, String Timelog, final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(getActivity(), "");
		// Timelog "0" asks for the first page; a later Timelog asks for the page after that
		// cursor. Top fixes the page size at 20.
		String url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_GetTeaWords_list" + "?Timelog=" + Timelog + "&Top=" + 20;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				handler.sendEmptyMessage(2000);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// On a server error only the refresh spinner is stopped; the list keeps its
					// current contents.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(2000);
					} else {
						Gson gson = new Gson();
						List<TeacherCommentVO> temp_noticeList = new ArrayList<TeacherCommentVO>();
						JSONArray jo;
						// If the response has no Data key, no message is posted, so the list and
						// the spinner are left as they are.
						if (jsonObject.has("Data")) {
							jo = jsonObject.getJSONArray("Data");
							try {
								Type collectionType = new TypeToken<List<TeacherCommentVO>>() {
								}.getType();
								temp_noticeList = gson.fromJson(jo.toString(), collectionType);
								// An empty Data array makes get(-1) throw, which is caught, so the
								// cursor keeps its old value and the empty list is still used
								// below.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog() + "";
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only a full page turns on load-more: 20 items enable it, while 13 or
							// 0 disable it.
							if (temp_noticeList.size() == 0 || temp_noticeList.size() % 20 != 0) {
								schoolNoticeListView.setPullLoadEnable(false);
							} else {
								schoolNoticeListView.setPullLoadEnable(true);
							}
							// A refresh replaces the list and a load-more appends to it.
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
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first display, so the list is always reloaded from
		// the first page.
		onRefresh();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onRefresh() {
		apiGetTeacherCommentList(MainType, "0",true);
	}

	@Override
	public void onLoadMore() {
		apiGetTeacherCommentList(MainType, CreateTimelog,false);
	}

}
