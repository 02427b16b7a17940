/*
 * Shows the classes a teacher teaches in a pull-to-refresh list, loaded from the
 * ApiAppTeacherClassList endpoint. initView builds an empty list and adapter, then calls onRefresh
 * only when a network connection exists. onRefresh runs again on a pull gesture and on a
 * successful return from the class info screen; it clears classesList and starts the request. The
 * response callback fills classesList and posts message 0 (data parsed) or 1 (failure, server
 * error or no data) to handler. Handler then sorts, hands the list to the adapter, stops the
 * refresh spinner and shows sad_image when the list is empty.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.MyClassAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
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
 * 班级列表
 */
public class MyClassesActivity extends UMBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	RelativeLayout layout_back;

	/**
	 * Shared by the response callback, handler and adapter. onRefresh empties it before each
	 * request, so every failure path ends with an empty list.
	 */
	private List<ClassVO> classesList;

	private XListView mClassesListView;
	MyClassAdapter myAdapter;

	/**
	 * Empty-state view, shown whenever classesList has no entries after a response or failure.
	 */
	private RelativeLayout sad_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_classes);
		initView();
	}

	private void initView() {
		sad_image = (RelativeLayout) findViewById(R.id.sad_image);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("所教班级");
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		mClassesListView = (XListView) findViewById(R.id.classes_listview);
		// Pull-to-load is off and the request carries no paging parameters, so onLoadMore does
		// nothing.
		mClassesListView.setPullLoadEnable(false);
		mClassesListView.setPullRefreshEnable(true);
		mClassesListView.setXListViewListener(this);

		classesList = new ArrayList<ClassVO>();
		myAdapter = new MyClassAdapter(this, classesList);

		mClassesListView.setAdapter(myAdapter);
		// A class opens its info screen, which answers request 101 when the class is edited or quit.
		mClassesListView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(new Intent(this, MyClassInfoActivity.class)
				.putExtra("classVO", myAdapter.getClassInfos().get(position - mClassesListView.getHeaderViewsCount())), 101));
		
		// Without a connection no request is made, so the list stays empty and only a toast
		// appears.
		if (CommonUtils.validateInternet(this)) {
			onRefresh();
		} else {
			LogUtil.showTost("当前无网络连接！");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 所教班级列表网络接口
	 */
	@SuppressLint("NewApi")
	private void myClassesList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Personal/ApiAppTeacherClassList", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// classesList was already cleared by onRefresh, so message 1 redraws an empty list
				// and shows sad_image.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// A server-side error is toasted with its message and code, then handled like
					// a network failure.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyClassesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						List<ClassVO> tempclassesList = new ArrayList<ClassVO>();
						Gson gson = new Gson();
						// A missing or empty Data array goes to message 1; for example Data []
						// makes isNull(0) true, because index 0 holds no value.
						if (ja == null || ja.isNull(0)) {
							handler.sendEmptyMessage(1);
							return;
						}
						// If Gson cannot map the array, the exception is only printed and the
						// finally still posts message 0. The handler then redraws with whatever
						// classesList holds, which is empty after onRefresh.
						try {
							tempclassesList = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO>>() {
							}.getType());
							// This replaces the list, so a reply to an earlier overlapping
							// request is not shown twice.
							classesList.clear();
							classesList.addAll(tempclassesList);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							handler.sendEmptyMessage(0);
						}

					}
				} catch (Exception e) {
					// Malformed JSON, or a missing HasError or Data key, ends here and is treated
					// as a failure.
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}

		});
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The sort below reverses ClassVOComparator, giving ascending SeasonID with nulls
			// last; for example IDs 3, null, 1 end as 1, 3, null.
			case 0:// 有内容
				// 按照SeasonID升序排序
				Collections.sort(classesList, Collections.reverseOrder(new ClassVOComparator()));
				myAdapter.setClassInfos(classesList);
				mClassesListView.stopRefresh();
				myAdapter.notifyDataSetChanged();

				if (classesList.size() <= 0) {
					sad_image.setVisibility(View.VISIBLE);
				} else {
					sad_image.setVisibility(View.GONE);
				}
				break;
			case 1:// 无内容
				mClassesListView.stopRefresh();
				// The adapter holds its own copy, so the emptied list is handed over too.
				myAdapter.setClassInfos(classesList);
				myAdapter.notifyDataSetChanged();
				if (classesList.size() <= 0) {
					sad_image.setVisibility(View.VISIBLE);
				} else {
					sad_image.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Clearing first means a failed or empty reply leaves no stale rows; the adapter gets the
	 * emptied list in handler case 1.
	 */
	@Override
	public void onRefresh() {
		classesList.clear();
		myClassesList();
	}

	/**
	 * Left empty because initView disables pull-to-load.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Only request 101 with RESULT_OK reloads; a cancelled or back-pressed info screen leaves the
	 * list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	/**
	 * 自定义排序类
	 */
	class ClassVOComparator implements Comparator<ClassVO> {

		/**
		 * Used only through Collections.reverseOrder in handler, so the list's final order is the
		 * reverse of the order defined here.
		 */
		@Override
		public int compare(ClassVO lhs, ClassVO rhs) {
			// A null SeasonID sorts before a non-null one; two nulls are equal.
			if (lhs.getSeasonID() == null || rhs.getSeasonID() == null) {
				if (lhs.getSeasonID() == null && rhs.getSeasonID() == null) {
					return 0;
				}
				return lhs.getSeasonID() == null ? -1 : 1;
			}
			// Comparing rhs to lhs gives descending order; for example lhs 1 and rhs 3 return a
			// positive value, placing 3 first.
			return rhs.getSeasonID().compareTo(lhs.getSeasonID());
		}
	}

}
