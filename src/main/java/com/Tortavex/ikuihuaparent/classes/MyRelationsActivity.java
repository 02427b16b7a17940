/*
 * Shows the user's relations (ParentVO entries) in a pull-to-refresh list loaded from the
 * ApiGetOtherParentsInfo endpoint. The add button opens AddOrEditRelationActivity in ADD mode.
 * initView builds the list and adapter and requests data at once; a pull gesture repeats the
 * request without clearing, while a successful return from the add screen clears first. The
 * response callback replaces relationsList in place and posts message 0, or posts 1 on failure.
 * Handler stops the refresh, gives the list to the adapter only on 0, and toggles sad_image by
 * list size.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.MyRelationsAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关系列表
 */
public class MyRelationsActivity extends UMBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	RelativeLayout layout_back;
	private ImageButton add_my_relation;

	/**
	 * Filled in place by the response callback and read by handler; onActivityResult empties it
	 * before reloading.
	 */
	private List<ParentVO> relationsList = new ArrayList<ParentVO>();

	private XListView mMyRelationsListView;
	MyRelationsAdapter myAdapter;
	
	private RelativeLayout sad_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_relations);
		initView();
	}

	private void initView() {
		// 添加关系
		add_my_relation = (ImageButton) getView(R.id.add_my_relation);
		add_my_relation.setOnClickListener(this);

		sad_image = (RelativeLayout) findViewById(R.id.sad_image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的家属");
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		mMyRelationsListView = (XListView) findViewById(R.id.relations_listview);
		mMyRelationsListView.setPullLoadEnable(false);
		mMyRelationsListView.setPullRefreshEnable(true);
		mMyRelationsListView.setXListViewListener(this);

		relationsList = new ArrayList<ParentVO>();
		myAdapter = new MyRelationsAdapter(this, relationsList);
		mMyRelationsListView.setAdapter(myAdapter);
		
		// Loads at once with no connectivity check; a failure here leaves the list empty, so
		// handler case 1 shows sad_image.
		myRelationsList();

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
		// The add screen is started for request 101; a RESULT_OK reply reloads the list in
		// onActivityResult.
		case R.id.add_my_relation:
			Intent intent = new Intent(this, AddOrEditRelationActivity.class);
			intent.putExtra("TYPE", "ADD");
			startActivityForResult(intent, 101);
			break;
		default:
			break;
		}
	}

	/**
	 * 家属列表网络接口
	 */
	@SuppressLint("NewApi")
	private void myRelationsList() {

		MyApplication.getInstance().addHearder();

		// One dialog per request; both callbacks cancel it before anything else, so it closes even
		// when parsing throws.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "APi_V2/Personal/ApiGetOtherParentsInfo", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// Failure keeps relationsList as it was, so a failed pull-to-refresh still shows
				// the earlier rows with sad_image hidden.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyRelationsActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						List<ParentVO> tempRelationsList = new ArrayList<ParentVO>();

						Gson gson = new Gson();
						// An empty Data array counts as null here, so the list is cleared.
						if (ja == null || ja.isNull(0)) {
							relationsList.clear();
							handler.sendEmptyMessage(0);
							return;
						}
						// Parsed into a temporary list first, so if Gson throws, the catch posts 1
						// and relationsList keeps its old entries.
						tempRelationsList = gson.fromJson(ja.toString(), new TypeToken<List<ParentVO>>() {
						}.getType());
						relationsList.clear();
						relationsList.addAll(tempRelationsList);
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}

		});
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage can update views;
	 * message 0 means the list was replaced, 1 means the request failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 有内容

				mMyRelationsListView.stopRefresh();

				myAdapter.setChildrenList(relationsList);
				myAdapter.notifyDataSetChanged();

				if (relationsList.size() <= 0) {
					sad_image.setVisibility(View.VISIBLE);
				} else {
					sad_image.setVisibility(View.GONE);
				}
				break;
			case 1:// 无内容
				// The adapter is not notified here, so rows already shown stay; sad_image follows
				// the list's current size.
				mMyRelationsListView.stopRefresh();
				if (relationsList.size() <= 0) {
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

	@Override
	public void onRefresh() {
		// The list is not cleared here; an empty reply clears it in onSuccess.
		myRelationsList();
	}

	/**
	 * Left empty because initView disables pull-to-load.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// Cleared before reloading, unlike onRefresh; if that reload fails, handler case 1
			// sees an empty list and shows sad_image.
			relationsList.clear();
			myRelationsList();
		}
	}

}
