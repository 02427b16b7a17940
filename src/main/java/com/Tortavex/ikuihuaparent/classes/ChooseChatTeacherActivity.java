/*
 * Lets the user pick teachers from a department list and either create a chat group from them or
 * add them to an existing group, depending on whether a GroupID extra came in. apiGetChatUserInfo
 * fills departVOs and group_size from the server, then posts message 0 so the handler hands the
 * list to ChooseDepartmentContactAdapter. The adapter's check callback and the confirm button both
 * read the check flags back out of departVOs through getCheckedTeachers. createGroup joins the
 * checked IDs and names and sends them to one of two POST endpoints. On success both endpoints
 * broadcast REFRESH_CHAT_GROUP and close this page.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChooseDepartmentContactAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.message.GroupChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发起群聊：按部门列出老师，勾选后建一个自定义群（GroupType 0），
 * 通知群聊列表刷新（REFRESH_CHAT_GROUP），并打开这个群的聊天。
 * 从群聊的"群设置"打开时带 GroupID：勾选的老师加进这个群。
 */
public class ChooseChatTeacherActivity extends UMBaseActivity {
	/**
	 * tv_right is the confirm button, and checkStatus rewrites its text with the current checked
	 * count.
	 */
	private TextView tv_title, tv_right;
	private ExpandableListView memberListView;
	private ChooseDepartmentContactAdapter departmentAdapter;
	/**
	 * Departments from the last successful load, each given a non-null teacher list by the parser.
	 * apiGetChatUserInfo refills the list in place, and getCheckedTeachers and the handler read
	 * it.
	 */
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	/**
	 * Department count of the last load, including departments without teachers; the handler
	 * expands the first group only when this is exactly 1.
	 */
	private int group_size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_chat_teacher);
		initView();
		// The load starts after initView so that the adapter exists by the time the handler binds
		// data to it.
		apiGetChatUserInfo();
	}

	private void initView() {
		tv_title = getView(R.id.tv_title);
		// createGroup checks the same GroupID extra, so the title matches the endpoint that
		// confirm will call.
		tv_title.setText(getIntent().hasExtra("GroupID") ? "添加成员" : "发起群聊");
		tv_right = getView(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View top_view = getView(R.id.top_view);
		memberListView = getView(R.id.member_list);
		memberListView.setDividerHeight(0);
		departmentAdapter = new ChooseDepartmentContactAdapter(this, top_view);
		// Each check change triggers a full recount over every department rather than an
		// incremental update.
		departmentAdapter.setCheckListener(new ChooseDepartmentContactAdapter.DepartCheckListener() {
			@Override
			public void isCheck() {
				checkStatus();
			}
		});
		memberListView.setAdapter(departmentAdapter);
		// Returning true consumes the click, so the list's default toggle does not also run;
		// passing true to expandGroup animates the opening.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition, true);
				}
				return true;
			}
		});
	}

	/** 已勾选的老师，同一人在几个部门里只算一次 */
	private List<TeacherVO> getCheckedTeachers() {
		// Walks departments in order, then teachers in order. contains relies on TeacherVO.equals,
		// so a teacher listed in two departments is skipped the second time only if equals treats
		// both entries as equal.
		List<TeacherVO> checked = new ArrayList<TeacherVO>();
		for (DepartVO departVO : departVOs) {
			for (TeacherVO teacherVO : departVO.getDepartUserInfo()) {
				if (teacherVO.isCheck() && !checked.contains(teacherVO)) {
					checked.add(teacherVO);
				}
			}
		}
		return checked;
	}

	/** 勾选变化时在确定按钮上显示人数 */
	private void checkStatus() {
		// For example, three checked teachers give "确定(3)", and none gives plain "确定".
		int size = getCheckedTeachers().size();
		tv_right.setText(size == 0 ? "确定" : "确定(" + size + ")");
	}

	private void createGroup() {
		List<TeacherVO> checked = getCheckedTeachers();
		// With nothing checked, only a toast appears and no request is sent.
		if (checked.size() == 0) {
			LogUtil.showTost("请选择群聊成员");
			return;
		}
		// 例如 ID 5、9 拼成 "5,9"，名字拼成 "张三、李四"
		StringBuilder userIDs = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (TeacherVO teacherVO : checked) {
			// The separator goes before every entry except the first, so a single teacher yields
			// just his ID and name with no separator.
			if (userIDs.length() > 0) {
				userIDs.append(",");
				names.append("、");
			}
			userIDs.append(teacherVO.getUser_ID());
			names.append(teacherVO.getTrueName());
		}
		// In add mode only the IDs are sent. In create mode the joined names also become the group
		// name and the chat title.
		if (getIntent().hasExtra("GroupID")) {
			apiAddChatGroupUser(getIntent().getStringExtra("GroupID"), userIDs.toString());
		} else {
			apiAddUserChatGroup(userIDs.toString(), names.toString());
		}
	}

	/**
	 * 通讯录里的部门和老师：Data[0].Depart，每个部门的 DepartUserInfo 是老师列表。
	 */
	public void apiGetChatUserInfo() {
		// Every request in this class calls addHearder before it uses the shared client.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetChatUserInfo",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure only the dialog is dismissed, and the list keeps whatever it
						// showed before, which is empty on the first load.
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A server-reported error shows its message and leaves departVOs
							// untouched.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ChooseChatTeacherActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								// Only the first element of Data is read; an empty Data array
								// throws and ends in the catch below.
								JSONArray ja = jsonObject.getJSONArray("Data").getJSONObject(0).getJSONArray("Depart");
								Gson gson = new Gson();
								// The list is cleared before refilling, so a repeated load does
								// not duplicate departments.
								departVOs.clear();
								group_size = ja.length();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject obj = ja.getJSONObject(i);
									// The department is parsed from the whole object. Its
									// DepartUserInfo is then parsed again with a TypeToken, so the
									// list holds TeacherVO instances and replaces whatever the
									// first pass set.
									DepartVO departVO = gson.fromJson(obj.toString(), DepartVO.class);
									if (obj.has("DepartUserInfo")) {
										List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("DepartUserInfo").toString(),
												new TypeToken<List<TeacherVO>>() {
												}.getType());
										for (TeacherVO teacherVO : teachers) {
											// Each teacher records the Class_ID of the department
											// it came from.
											teacherVO.setClassid(departVO.getClass_ID());
										}
										departVO.setDepartUserInfo(teachers);
									} else {
										// 适配器按 DepartUserInfo 的人数画组头，没有老师的部门给空列表
										departVO.setDepartUserInfo(new ArrayList<TeacherVO>());
									}
									departVOs.add(departVO);
								}
								// Binding happens in the handler rather than here, so the adapter
								// sees departVOs only once this message is handled.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							// Malformed JSON or a missing key ends here with only a stack trace,
							// and the user sees no message.
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/**
	 * 用选中的老师建群；Data 里回 GroupID 和 Timelog。
	 */
	public void apiAddUserChatGroup(String UserIDs, final String GroupName) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("UserIDs", UserIDs);
		params.put("GroupName", GroupName);
		MyApplication.client.post(this, Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddUserChatGroup", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ChooseChatTeacherActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject data = jsonObject.getJSONObject("Data");
								// The new group's GroupID and Timelog are passed straight on to
								// GroupChatActivity.
								String GroupID = data.getString("GroupID");
								String Timelog = data.getString("Timelog");
								// 群聊列表（GroupChatFragment 自定义群页）重新加载
								sendBroadcast(new Intent(Constant.REFRESH_CHAT_GROUP));
								startActivity(new Intent(ChooseChatTeacherActivity.this, GroupChatActivity.class)
										.putExtra("GroupID", GroupID).putExtra("tv_title", GroupName)
										.putExtra("GroupType", 0).putExtra("Timelog", Timelog));
								finish();
							}
						} catch (Exception e) {
							// A parse failure after a successful request leaves this page open
							// with no message.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 把选中的老师加进已有的群，群聊列表重新加载。
	 */
	public void apiAddChatGroupUser(String GroupID, String UserIDs) {
		// Adds the checked teachers to the group given by GroupID. Unlike creation, it opens
		// nothing and only returns to the caller after the broadcast.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("GroupID", GroupID);
		params.put("UserIDs", UserIDs);
		MyApplication.client.post(this, Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddChatGroupUser", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ChooseChatTeacherActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								sendBroadcast(new Intent(Constant.REFRESH_CHAT_GROUP));
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Only message 0 is handled, and it is sent once per successful load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// setClasses comes before notifyDataSetChanged so the list redraws with the new
				// departments.
				departmentAdapter.setClasses(departVOs);
				departmentAdapter.notifyDataSetChanged();
				// 只有一个部门时直接展开
				if (group_size == 1) {
					// A single-department list opens without animation, so its teachers show at
					// once.
					memberListView.expandGroup(0);
				}
				break;
			default:
				break;
			}
		}
	};
}
