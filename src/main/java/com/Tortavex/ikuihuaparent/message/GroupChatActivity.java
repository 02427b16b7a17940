/*
 * Opens the chat screen for a group. Before calling super.onCreate, it turns the GroupID and
 * tv_title extras into a NoticeVO stored as the "noticeVO" extra, which ChatActivity reads. For
 * GroupType 0 it shows a menu to add members, rename the group or leave it. Renaming and leaving
 * go to the server through post and, on success, send a broadcast so other screens can reload.
 * groupID is the key sent with each request.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ChooseChatTeacherActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

/**
 * 群聊：聊天界面与 ChatActivity 相同，只是调用方传的是 GroupID 和 tv_title(群名)，
 * 这里把它们转成 ChatActivity 读取的 "noticeVO"。
 * 自定义群(GroupType 0)标题栏右边有"群设置"：添加成员(REFRESH_CHAT_GROUP)、修改群名(CHANGE_GROUP_NAME)、
 * 退出群聊(EXIT_GROUP)，广播让群聊列表重新加载。
 */
public class GroupChatActivity extends ChatActivity {

	private String groupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NoticeVO noticeVO = new NoticeVO();
		// Done before super.onCreate so the extra is already present when the parent's setup,
		// which ends in initData, runs.
		groupID = getIntent().getStringExtra("GroupID");
		noticeVO.setGroupID(groupID);
		noticeVO.setGroupName(getIntent().getStringExtra("tv_title"));
		getIntent().putExtra("noticeVO", noticeVO);
		super.onCreate(savedInstanceState);
		// The default of -1 means a missing GroupType hides the manage button, just like any
		// non-zero type.
		if (getIntent().getIntExtra("GroupType", -1) == 0) {
			View manage = findViewById(R.id.tv_right);
			manage.setVisibility(View.VISIBLE);
			manage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showManageMenu();
				}
			});
		}
	}

	private void showManageMenu() {
		new AlertDialog.Builder(this).setItems(new String[] { "添加成员", "修改群名", "退出群聊" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in the item array: 0 adds members, 1 renames, and
						// anything else leaves the group.
						if (which == 0) {
							startActivity(new Intent(GroupChatActivity.this, ChooseChatTeacherActivity.class)
									.putExtra("GroupID", groupID));
						} else if (which == 1) {
							rename();
						} else {
							exitGroup();
						}
					}
				}).show();
	}

	private void rename() {
		final EditText name = new EditText(this);
		name.setHint("群名");
		new AlertDialog.Builder(this).setTitle("修改群名").setView(name)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String groupName = name.getText().toString().trim();
						// Blank or whitespace-only names are rejected locally; the dialog still
						// closes, because the positive button dismisses it.
						if (StringUtil.empty(groupName)) {
							LogUtil.showTost("群名不能为空");
							return;
						}
						RequestParams params = new RequestParams();
						params.put("GroupID", groupID);
						params.put("GroupName", groupName);
						post("Api_V2/ClassNotice/ApiUpdateChatGroupName", params, new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.tv_title)).setText(groupName);
								sendBroadcast(new Intent(Constant.CHANGE_GROUP_NAME));
							}
						});
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void exitGroup() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否退出该群聊？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the request is sent, so a failed exit leaves the user in the
				// chat with only a toast.
				dialog.dismiss();
				RequestParams params = new RequestParams();
				params.put("GroupID", groupID);
				post("Api_V2/ClassNotice/ApiExitChatGroup", params, new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(Constant.EXIT_GROUP));
						// Finishes only on success and after the broadcast, so listeners reload
						// without this group.
						finish();
					}
				});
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

	/** 提交后服务端没有报错就执行 done，报错时提示服务端的信息。 */
	private void post(String path, RequestParams params, final Runnable done) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.post(this, Constant.BASE_URL + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A body with HasError true shows Message and ErrorCode. A JSON parse failure
					// or missing field is only logged, and done does not run.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(GroupChatActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						done.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
