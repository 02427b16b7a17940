/*
 * Shows a pull-to-refresh list of appraisal entries fetched page by page from the server, with an
 * empty-state panel when nothing comes back. Page 1 is reloaded on each resume, on the refresh
 * gesture and on three broadcast actions, two of which also set the class id; load-more asks for
 * the next page. The HTTP callback merges parsed entries into the shared noticeList and posts to
 * the handler, which numbers the entries and updates the adapter and the empty panel. The receiver
 * registered in onCreate is unregistered in onDestroy, so those two calls must stay paired.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.Tortavex.ikuihuaparent.adapter.TeacherWordsSPAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherWordsListVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherWordsFragment extends Fragment implements XListView.IXListViewListener{
	public static final String SER_KEY = "com.tutor.objecttran.ser";
	private LinearLayout no_class_notification_parent;
	private XListView twListView;
	private TeacherWordsListVO noticevo;
	private TeacherWordsSPAdapter twAdapter;
	private String CreateTimelog;
	/**
	 * The adapter is built on this same list and the callbacks mutate it in place: a refresh
	 * clears it and load-more appends to it.
	 */
	private List<TeacherWordsListVO> noticeList = new ArrayList<TeacherWordsListVO>();
	private List<TeacherWordsListVO> tempCFVOS;
	private String user_type;
	/**
	 * Last page requested; a failed load-more steps it back by one so the next attempt asks for
	 * the same page.
	 */
	private int pageNo = 1;
	private Button learn_send_homework;
	int classid = 0;
	/**
	 * Only the first request in this fragment's life shows the progress dialog.
	 */
	private boolean isInit = true;
	private View view;
	/**
	 * Selects the endpoint (1 for the appraise list, 2 for the audit list) and is also passed to
	 * the adapter and the detail screen; any other value leaves the URL null.
	 */
	private int type;
	
	private LinearLayout no_class_grade_parent;
	private LinearLayout no_class_grade_teacher;

	private String MainType;
	
	public TeacherWordsFragment(int type) {
		this.type = type;
	}
	public TeacherWordsFragment(int type,String MainType2) {
		this.type = type;
		this.MainType = MainType2;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_FILTER_CFA");
		filter.addAction("ALL_CLASS_FILTER_CFA");
		filter.addAction("TEACHER_WORD_REFRESH");
		getActivity().registerReceiver(receiver, filter);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.teacherwords_list, container, false);
		initView();
		return view;
	}
	
	private void initView() {
		//通知页面
		no_class_notification_parent = (LinearLayout)view.findViewById(R.id.no_class_notification_parent);
		CreateTimelog = "0";
		Intent intent = getActivity().getIntent();
		// A MainType given to the two-argument constructor wins; otherwise it is read from the
		// host activity's "fromType" extra.
		if(MainType==null){
			MainType = intent.getStringExtra("fromType");
		}
		user_type = MyApplication.USER_INFO.getUserType();
		noticevo = (TeacherWordsListVO)intent.getSerializableExtra("noticeVO");
		twAdapter = new TeacherWordsSPAdapter(noticeList,getActivity(),MainType,type);
		twListView = (XListView)view.findViewById(R.id.recent_listview);
		twListView.setPullLoadEnable(false);
		twListView.setPullRefreshEnable(true);
		twListView.setXListViewListener(this);
		twListView.setAdapter(twAdapter);
		twListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions run one ahead of noticeList, so position 1 maps to index 0.
				TeacherWordsListVO noticeVO = noticeList.get(position-1);
				// Hides the unread badge in the tapped row at once, before the detail screen
				// opens.
				view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
				// Bundle传递参数
				Intent intent = new Intent(getActivity(),TeacherWordsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_KEY, noticeVO);
				mBundle.putInt("type", type);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

	}
	//获取评价列表
	public void apiGetClassOrSystemNoticeList(int classid, final int page, final boolean isRefre) {
		if(isInit){
			CommonUtils.showProgressDialog(getActivity(),"");
			isInit = false;
		}
		String url = null;
		// Example: type 1, classid 0 and page 2 give
		// ".../WH_GetAppraiseList?ClassYSID=0&pageNo=2&pageSize=10"; the page size of 10 is what
		// onSuccess tests against.
		if(type==1){
			url = Constant.BASE_URL+"api/WHAppraise/WH_GetAppraiseList?ClassYSID="+classid+"&pageNo="+page+"&pageSize=10";
		}
		if(type==2){
			url =  Constant.BASE_URL+"api/WHAppraise/WH_GetAppraiseAuditList?ClassYSID="+classid+"&pageNo="+page+"&pageSize=10";
		}
		MyApplication.client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// Only a failed load-more rolls pageNo back (page 3 fails, pageNo becomes 2); a
				// failed refresh leaves it at 1.
				if (!isRefre)
					pageNo = page - 1;
				twListView.stopRefresh();
				twListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				twListView.stopRefresh();
				twListView.stopLoadMore();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError") == true) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<TeacherWordsListVO> temp_noticeList = new ArrayList<TeacherWordsListVO>();
						// Without "Data" the list is left untouched and no message is posted.
						if(jsonObject.has("Data")){
							JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
							try {
								// If parsing fails, the list stays empty, which turns load-more
								// off and, on a refresh, empties the screen.
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<TeacherWordsListVO>>() {}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							//设置数据
							if(temp_noticeList.size() == 0 || temp_noticeList.size() % 10 != 0){
								//不是10的倍数说明全部数据已显示完
								twListView.setPullLoadEnable(false);
							}else{
								// Load-more stays on only when the page holds a nonzero multiple
								// of 10 entries: 10 enables it, while 7 or 0 disables it.
								twListView.setPullLoadEnable(true);
							}
							// A refresh replaces the contents; a load-more appends to them.
							if(isRefre){
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// Message 0 redraws with data, and message 1 shows the empty panel.
							if(noticeList.size() > 0)
								handler.sendEmptyMessage(0);
							else
								handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both filter actions set classid (0 if the extra is absent) and reload page 1;
			// TEACHER_WORD_REFRESH reloads with the current classid.
			if("CLASS_FILTER_CFA".equals(action))
			{
				classid = intent.getIntExtra("classid", 0);
				onRefresh();
			}
			else if("ALL_CLASS_FILTER_CFA".equals(action))
			{
				classid = intent.getIntExtra("classid", 0);
				onRefresh();
			}
			if("TEACHER_WORD_REFRESH".equals(action))
			{
				onRefresh();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Also runs on return from the detail screen, so the list is fetched again from page 1
		// then.
		pageNo = 1;
		apiGetClassOrSystemNoticeList(classid, 1, true);
	}
	
	@Override
	public void onRefresh() {
		pageNo = 1;
		apiGetClassOrSystemNoticeList(classid, 1, true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; onFailure undoes it.
		pageNo++;
		apiGetClassOrSystemNoticeList(classid, pageNo, false);
	}
	
	@SuppressLint("SimpleDateFormat")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 0 numbers entries with two counters: those whose converted timelog starts with
			// today's yyyy-MM-dd count 1, 2, …, and all others count separately, so today, older,
			// today gives 1, 1, 2. An entry whose timelog fails to parse keeps its old number.
			switch (msg.what) {
			case 0:
				twListView.stopRefresh();
				int i=0;
				int j=0;
				for (TeacherWordsListVO noticeVO : noticeList) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String today = sdf1.format(new Date());
					try {
						if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getTimelog()+"")).toString().subSequence(0, 10))){
							i++;
							noticeVO.setTime(i);
						}else{
							j++;
							noticeVO.setTime(j);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				no_class_notification_parent.setVisibility(View.GONE);
				twAdapter.setNoticeList(noticeList);
				twAdapter.notifyDataSetChanged();
				
				break;

			// Reached when noticeList is empty after a response.
			case 1:
				twAdapter.notifyDataSetChanged();
				no_class_notification_parent.setVisibility(View.VISIBLE);
				break;
			}
		}

		
	};
	/**
	 * True when CLASS_QUERY_STR is one of the comma-separated ids in class_id, which includes the
	 * equal case.
	 */
	private boolean classFilter(String class_id){
		// Example: with "3" as the query, ",1,3,5," contains ",3," and matches, while ",1,13,"
		// does not.
		if(Constant.CLASS_QUERY_STR.equals(class_id) || ("," + class_id + ",").indexOf("," + Constant.CLASS_QUERY_STR + ",")!=-1)
			return true;
		return false;
	}
	
	/**
	 * Rebinds the adapter to a filtered copy, leaving noticeList whole; when nothing matches, the
	 * adapter keeps its previous contents and only the empty panel is shown.
	 */
	private void filterLocalData(){
		tempCFVOS = new ArrayList<TeacherWordsListVO>();
		tempCFVOS.clear();
		for (TeacherWordsListVO cfvo : noticeList) {
			if(classFilter("" + cfvo.getCID()))
				tempCFVOS.add(cfvo);
		}
		twListView.setPullLoadEnable(false);
		if(tempCFVOS.size() == 0){
			//班级为空
			no_class_notification_parent.setVisibility(View.VISIBLE);
		}else{
			no_class_notification_parent.setVisibility(View.GONE);
			twListView.setAdapter(twAdapter);
			twAdapter.setNoticeList(tempCFVOS);
			twAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate.
		super.onDestroy();
		//解除广播
		getActivity().unregisterReceiver(receiver);
	}
}
