/*
 * Lists the StudentVO records returned by the student class list API in a pull-to-refresh list.
 * Every load path (the first fetch in initView when online, pull-down, onResume, the
 * CLASS_VIEW_REFRESH broadcast and a result with request code 101) ends in myChildrenList. Its
 * network callback parses the JSON into rows and posts 0 or 1 to the handler. The handler then
 * stops the refresh spinner, rebinds the adapter on 0, and shows the empty-state view only when
 * there are no rows. childrenList is the one list shared by the callback, the handler and the
 * adapter.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.MyChildrenAdapter2;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;
import com.zj.wisdomcampus.login.AddChildNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyChildrenActivity extends UMBaseActivity implements View.OnClickListener,XListView.IXListViewListener {
    RelativeLayout layout_back;
    private TextView tv_title;
	private XListView mChildrenListView;
	private List<StudentVO> childrenList = new ArrayList<StudentVO>();
	MyChildrenAdapter2 myAdapter;
	private RelativeLayout sad_image;
	private ImageButton add_my_child;
    /**
     * Refetches the list whenever the CLASS_VIEW_REFRESH broadcast arrives; it is registered in
     * onCreate and must stay paired with the unregister in onDestroy.
     */
    BroadcastReceiver myreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("CLASS_VIEW_REFRESH".equals(action)){
            	onRefresh();
            }

        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_children);
		 final IntentFilter filter = new IntentFilter();
		 filter.addAction("CLASS_VIEW_REFRESH");
    	 registerReceiver(myreceiver, filter);
			
		initView();
	}
		
	private void initView(){
		add_my_child=(ImageButton)getView(R.id.add_my_child);
		add_my_child.setOnClickListener(this);		
		sad_image=(RelativeLayout)findViewById(R.id.sad_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的孩子");
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        
        // Paging is off, so onLoadMore is never needed; pull-down calls onRefresh.
        mChildrenListView = (XListView) this.findViewById(R.id.children_listview);
        mChildrenListView.setPullLoadEnable(false);
        mChildrenListView.setPullRefreshEnable(true);
        mChildrenListView.setXListViewListener(this);
        // The adapter is built on this instance, and the callback clears and refills it in place
        // rather than replacing it.
        childrenList = new ArrayList<StudentVO>();
        myAdapter = new MyChildrenAdapter2(this,childrenList);
        mChildrenListView.setAdapter(myAdapter);
      
        // Offline, only a toast is shown here, but onResume still issues a request right after
        // onCreate.
        if(CommonUtils.validateInternet(this)){
            onRefresh();
        }else{
            LogUtil.showTost("当前无网络连接！");

        }
	}
	   @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if(myreceiver!=null){
	        	unregisterReceiver(myreceiver);
	        }
	    }
	/**
	 * Refetches each time the screen comes to the front, so returning from AddChildNewActivity
	 * reloads the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		myChildrenList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_my_child:
			Intent intent = new Intent(this,AddChildNewActivity.class);
			startActivity(intent);
			break;
			case R.id.layout_back:
				finish();
				break;
		}
	}
	/**
	 * Sends message 0 once childrenList has been replaced, and message 1 on an error flag or on
	 * any parse exception, which keeps the old rows. A transport failure only stops the spinner
	 * and sends no message, so the empty-state view is not updated.
	 */
	@SuppressLint("NewApi")
	private void myChildrenList() {
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/Personal/ApiAppStudentClassList";
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){
			public void onFailure(java.lang.Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				mChildrenListView.stopRefresh();
			};			
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1.toString());
			    	boolean HasError = jsonObject.getBoolean("HasError");
			    	if(HasError){
						final String errorCode = jsonObject.getString("ErrorCode");
						final String message = jsonObject.getString("Message");
						LogUtil.showToast(MyChildrenActivity.this, message, errorCode);
						handler.sendEmptyMessage(1);
			    	}else{
			    		JSONArray ja = jsonObject.getJSONArray("Data");
						List<StudentVO> tempchildrenList = new ArrayList<StudentVO>();
						Gson gson = new Gson();
						// isNull(0) is also true for an empty array, so an empty "Data" clears
						// the old rows and the list shows as empty.
						if(ja!=null&&!ja.isNull(0)){
							// A failure while mapping an element itself escapes to the outer catch
							// and leaves the previous list intact; an element whose parents array
							// fails to parse is only dropped by the inner catch.
							for (int i = 0;i<ja.length();i++) {
								JSONObject obj = ja.getJSONObject(i);
								StudentVO studentVO = gson.fromJson(obj.toString(), StudentVO.class);//一次拿一个对象实例
								try {
									if(obj.has("parents")){
										JSONArray parentsArr = obj.getJSONArray("parents");
										List<ParentVO> parents=gson.fromJson(parentsArr.toString(), new TypeToken<List<ParentVO>>(){}.getType());
										studentVO.setParent(parents);
									}
									tempchildrenList.add(studentVO);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Rows are collected in a temporary list first, so childrenList is
							// cleared only after the whole array has been read; e.g. a 3-element
							// Data with one bad parents array yields 2 rows.
							childrenList.clear();
							childrenList.addAll(tempchildrenList);
							handler.sendEmptyMessage(0);
						}else{
							childrenList.clear();
							handler.sendEmptyMessage(0);
						}
			    	}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			
			};
		});
	}
	
	@Override
	public void onRefresh() {
		myChildrenList();
		
	}

	@Override
	public void onLoadMore() {
	}
	/**
	 * Created on the main thread, so these view updates run on the UI thread; both messages stop
	 * the spinner, but only 0 hands the list to the adapter and notifies it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mChildrenListView.stopRefresh();
				myAdapter.setChildrenList(childrenList);
				myAdapter.notifyDataSetChanged();
				if(childrenList.size()>0){
					sad_image.setVisibility(View.GONE);
				}else{
					sad_image.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				mChildrenListView.stopRefresh();
				if(childrenList.size()>0){
					sad_image.setVisibility(View.GONE);
				}else{
					sad_image.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the shared list before refetching; the list view shows the change only once the
		// handler runs.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			childrenList.clear();
			myChildrenList();
		}
	}
}
