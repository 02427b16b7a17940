/*
 * Shows one child and its guardians, and refreshes or removes that child through server calls. The
 * child comes from the "studentVO" intent extra. If that extra is missing, myChildrenList fetches
 * the child list and adopts its first entry. Each refresh appends the matching child's parents to
 * parentsList and then posts message 0 to handler, which rebuilds the views on the main thread. A
 * refresh follows a CLASS_VIEW_REFRESH broadcast and a RESULT_OK from the invite (101) or rename
 * (102) screens. Every refresh path clears parentsList before fetching, because the response
 * handler appends to it rather than replacing it.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.MyParentsAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyChildInfoActivity extends UMBaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private TextView child_name;
	RelativeLayout layout_back;
	private TextView invite_my_parents;// 邀请监护人
	private ListView my_parents_listview;// 监护人列表
	private TextView remove_child;//移除孩子
	private TextView confirm;
	
	StudentVO studentvo;
	MyParentsAdapter parentsAdapter;
	/**
	 * After initData this is the same list object as studentvo's parent list, and myChildrenList
	 * stores it back with setParent, so clearing it also empties the child's parents.
	 */
	private List<ParentVO> parentsList = new ArrayList<ParentVO>();
	public String class_id;// 班级id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_child_info);
		studentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");
		
		// Without an extra, no views are bound until the fetched list arrives and handler runs
		// initView.
		if (studentvo != null) {
			initView();
		} else {
			myChildrenList();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		// Registered here and unregistered in onDestroy, so refresh broadcasts only reach this
		// screen while it exists.
		registerReceiver(myreceiver, filter);
	}
	
	private void initView() {
		// The title-bar confirm button becomes the remove action while remove_child is hidden;
		// both lead to the same confirmation dialog.
		confirm=(TextView)getView(R.id.confirm);
		confirm.setText("移除");
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete();
			}
		});
		remove_child=(TextView)getView(R.id.remove_child);
		remove_child.setVisibility(View.GONE);
		remove_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete();
			}
		});
		class_id = studentvo.getClass_ID();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孩子信息");
		child_name = (TextView) findViewById(R.id.child_name);
		child_name.setOnClickListener(this);
		
		invite_my_parents = (TextView) findViewById(R.id.invite_my_parents);
		invite_my_parents.setOnClickListener(this);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		my_parents_listview = (ListView) findViewById(R.id.my_parents_listview);
		
		// initData must run after the lookups above, since it writes into child_name and
		// my_parents_listview.
		initData();
	}
	
	private void initData() {
		// A child counts as complete only with a non-null name and an SID other than "0". onClick
		// uses the same test to choose rename or first-time setup, and to allow inviting.
		if (studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())) {
			child_name.setText(studentvo.getTrueName());
		} else {
			child_name.setText("请完善信息");
		}
		// A new adapter is built on each call, so the list shown is always the current parentsList
		// object.
		parentsList = studentvo.getParent();
		parentsAdapter = new MyParentsAdapter(this, parentsList);
		my_parents_listview.setAdapter(parentsAdapter);
	}
	
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_VIEW_REFRESH".equals(action)) {
				// Cleared before fetching because the success handler appends parents.
				parentsList.clear();
				myChildrenList();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.child_name:// 点击孩子姓名
				if (studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())) {
					Intent intent = new Intent(MyChildInfoActivity.this, EditMyChildNameActivity.class);
					intent.putExtra("studentVO", studentvo);
					// Request codes 101 and 102 are matched in onActivityResult to choose the
					// refresh.
					startActivityForResult(intent, 102);
				} else {
					Intent intent = new Intent(this, CreateClassParentBaseInfoStepActivity.class);
					intent.putExtra("studentVO", studentvo);
					intent.putExtra("fromMy", true);
					startActivity(intent);
				}
				break;
			case R.id.layout_back:
				onBackPressed();
				break;
			case R.id.invite_my_parents:// 邀请监护人
				if (studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())) {
					Intent intent = new Intent(this, InviteMyParentActivity.class);
					intent.putExtra("studentVO", studentvo);
					startActivityForResult(intent, 101);
				} else {
					LogUtil.showTost("请先完善孩子信息");
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_OK) {// 邀请监护人成功
			parentsList.clear();
			myChildrenList();
		} else if (requestCode == 102 && resultCode == RESULT_OK) {// 修改孩子姓名成功
			String c_name = data.getStringExtra("childName");
			// The new name is set locally first; the refetch then rebuilds the views from this
			// same studentvo.
			studentvo.setTrueName(c_name);
			parentsList.clear();
			myChildrenList();
		}
	}
	
	@SuppressLint("NewApi")
	private void myChildrenList() {
		// Headers are added again before each request.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "Api_V2/Personal/ApiAppStudentClassList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A server-side error only shows a toast; handler is not notified, so the
					// screen keeps its old contents.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						
						Gson gson = new Gson();
						// An empty or null first entry goes straight to handler. With nothing
						// appended, parentsList is empty, so handler broadcasts
						// CLASS_DELETE_REFRESH and closes the screen.
						if (ja.length() == 0 || ja == null || ja.isNull(0)) {
								handler.sendEmptyMessage(0);
						} else {
							List<StudentVO> oldStudentVOList = gson.fromJson(ja.toString(), new TypeToken<List<StudentVO>>() {
							}.getType());
							// Only the first fetch without an intent extra adopts element 0; later
							// refreshes keep the current child and look it up by SID.
							if (studentvo==null) {
								studentvo=gson.fromJson(ja.get(0).toString(),StudentVO.class);
							}
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj = ja.getJSONObject(i);
								// Only the entry whose SID matches contributes parents. With two
								// children A and B and studentvo being B, only B's "parents" array
								// is appended.
								if (studentvo.getSID().equals(obj.getString("SID"))) {
									try {
										List<ParentVO> tempparentsList = new ArrayList<>();
										
										if (obj.has("parents")){
											JSONArray parentsArr = obj.getJSONArray("parents");
											tempparentsList = gson.fromJson(parentsArr.toString(), new TypeToken<List<ParentVO>>() {
											}.getType());
											parentsList.addAll(tempparentsList);
										}
										
										// An entry without a "parents" key leaves parentsList
										// empty, and handler then closes the screen.
										studentvo.setParent(parentsList);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
								// Posted after the loop, so the views are rebuilt once per
								// response, not once per entry.
								handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created as a field, so it binds to the main looper and handleMessage can touch views after
	 * the network callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Each refresh with a child re-binds the views and builds a fresh adapter on parentsList.
					if (studentvo != null) {
						initView();
					}
					setResult(RESULT_OK);
					// No guardian left means this child is gone for the user, so other screens are
					// told to refresh and this one closes.
					if (parentsList.size()<=0) {
						Intent intent = new Intent();
						intent.setAction("CLASS_DELETE_REFRESH");
						sendBroadcast(intent);
						finish();
					}
					break;
				case 1:
					// Case 1 closes with RESULT_OK without rebuilding the views.
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};
	
	
	@SuppressLint("NewApi")
	private void deleteChildAPI(long UserID, long SID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(MyChildInfoActivity.this, "");
		// Both IDs are sent as query parameters of a GET request.
		String url = Constant.BASE_URL + "APi/Authority/RemoveMyChild?SID=" + SID + "&UserID=" + UserID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost("移除成功！");
						// Closes without setResult, unlike handler case 0.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定移除孩子？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Long.valueOf throws NumberFormatException if either ID string is not numeric.
				deleteChildAPI(Long.valueOf(MyApplication.USER_INFO.getUser_ID()),Long.valueOf(studentvo.getSID()));
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
