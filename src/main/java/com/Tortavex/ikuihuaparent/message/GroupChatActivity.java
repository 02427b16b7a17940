package com.Tortavex.ikuihuaparent.message;

import android.os.Bundle;

import com.Tortavex.ikuihuaparent.entry.NoticeVO;

/**
 * 群聊：聊天界面与 ChatActivity 相同，只是调用方传的是 GroupID 和 tv_title(群名)，
 * 这里把它们转成 ChatActivity 读取的 "noticeVO"。
 */
public class GroupChatActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NoticeVO noticeVO = new NoticeVO();
		noticeVO.setGroupID(getIntent().getStringExtra("GroupID"));
		noticeVO.setGroupName(getIntent().getStringExtra("tv_title"));
		getIntent().putExtra("noticeVO", noticeVO);
		super.onCreate(savedInstanceState);
	}
}
