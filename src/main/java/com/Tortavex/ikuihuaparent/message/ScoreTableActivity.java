/*
 * Shows the scores attached to one notice. The tapped NoticeVO and a class name come in the
 * intent, and apiGetClassMessage fetches the notice detail by its MainID. The response handler
 * replaces scoreVOList with the parsed ScoreList and takes the child's name from it. The handler
 * then dismisses the progress dialog and calls completeView, which fills the header texts and puts
 * a name-only row before the scores.
 */
package com.Tortavex.ikuihuaparent.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ScoreAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.ScoreVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreTableActivity extends UMBaseActivity{
	ScoreAdapter scoreAdapter;
	ListView scoreListView;
	TextView score_child,score_class,score_title;	
	private NoticeVO noticevo,noticeDetail;
	/**
	 * Starts as the empty list given to the adapter. A response with a ScoreList replaces it with
	 * a new list, so completeView must pass it to the adapter again.
	 */
	private List<ScoreVO> scoreVOList;
	String childName,className;
	String uType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_table);
		initView();
	}
	private void initView(){
		uType = MyApplication.USER_INFO.getUserType();
		Intent intent = getIntent();
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
		className = intent.getStringExtra("className");
		RelativeLayout layout_back =(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
		});
		score_title = (TextView)findViewById(R.id.textView1);
		score_class = (TextView)findViewById(R.id.textView2);
		score_child = (TextView)findViewById(R.id.textView3);
		scoreVOList=new ArrayList<ScoreVO>();
		// The user type is passed to the adapter as well.
		scoreAdapter = new ScoreAdapter(this,scoreVOList,uType);
		scoreListView = (ListView) findViewById(R.id.lv_score);
		scoreListView.setAdapter(scoreAdapter);
		// The intent must carry "noticeVO"; its MainID selects the notice to load.
		apiGetClassMessage(noticevo.getMainID());
	}
	
	protected void completeView() {
		score_title.setText(noticeDetail.getSContent());
		score_class.setText(className);
		score_child.setText(childName);
		// Type "2" or "4" (a parent) sees the child's name, type "1" sees the class name.
		if("2".equals(uType) || "4".equals(uType)){
			score_class.setVisibility(View.GONE);
			score_child.setVisibility(View.VISIBLE);
		}else if("1".equals(uType)){
			score_child.setVisibility(View.GONE);
			score_class.setVisibility(View.VISIBLE);
		}
		// Only the true name is set on this row, which is inserted at index 0 ahead of the scores.
		ScoreVO scoreVO_title = new ScoreVO();
		scoreVO_title.setTrueName(childName);
		scoreVOList.add(0,scoreVO_title);//第一条为姓名
		// Needed because scoreVOList may now be a different object from the one the adapter was
		// built with.
		scoreAdapter.setScoreVOList(scoreVOList);
		scoreAdapter.notifyDataSetChanged();		
	}
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;

			default:
				break;
			}
		}
	};	
	/**
	 * 获取成绩详情
	 */
	public void apiGetClassMessage(String MainID){
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(ScoreTableActivity.this,"");
		MyApplication.client.get(Constant.BASE_URL+"Api_V2/ClassNotice/ApiNoticeDetail?MainID="+MainID, new AsyncHttpResponseHandler(){
		@Override
		public void onFailure(Throwable error,String content) {
			CommonUtils.cancelProgressDialog();
			super.onFailure(error, content);
		}
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			Log.i("test","获取成绩详情"+ content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				Gson gson = new Gson();
				if (jsonObject.getBoolean("HasError")) {
					CommonUtils.cancelProgressDialog();
					LogUtil.showToast(ScoreTableActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
				} else {
					// Only the first element of Data is used; both the notice detail and its
					// scores come from it.
					JSONObject jobj = jsonObject.getJSONArray("Data").getJSONObject(0);
					noticeDetail = gson.fromJson(jobj.toString(), NoticeVO.class);
					// Without a ScoreList, the list stays empty and childName stays null, so the
					// table shows only the name row, with no name in it.
					if(jobj.has("ScoreList")){
						JSONArray ScoreArray = jobj.getJSONArray("ScoreList");
						scoreVOList =  gson.fromJson(ScoreArray.toString(),new TypeToken<List<ScoreVO>>() {}.getType());
						// The child's name is taken from the first score entry. An empty ScoreList
						// leaves childName null.
						childName = scoreVOList.isEmpty() ? null : scoreVOList.get(0).getTrueName();
						noticeDetail.setScoreList(scoreVOList);
						}
						// Signalled whether or not a ScoreList was present. An error response
						// never reaches this line, so that branch dismisses the dialog itself.
						handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure dismisses the dialog and leaves the score table unfilled.
				CommonUtils.cancelProgressDialog();
			}
		}
	});
}
}
