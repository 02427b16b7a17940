/*
 * Shows the relationship roles from Constant.ROLES as a list, and hands the fromType extra to
 * CommTextAdapter, which handles the tap.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.CommTextAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择与孩子的关系（Constant.ROLES：爸爸、妈妈……）。点选后 CommTextAdapter 按 fromType 广播结果并关闭本页：
 * "Create"、"Invitation" 发 CREATE_CLASS_SELECT_ROLE，"InviteParent" 发 INVITE_PARENT_SELECT_ROLE，extra "rolestr"。
 */
public class RoleChooesActivity extends UMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_role);

		TextView tv_title = getView(R.id.tv_title);
		tv_title.setText("选择关系");
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		String fromType = getIntent().getStringExtra("fromType");
		// fromType is null when the extra is missing, and it is passed on as is.
		CommTextAdapter commTextAdapter = new CommTextAdapter(this, "", fromType);
		// Constant.ROLES is copied into an ArrayList of Object to match setCommInfos, so the
		// adapter gets a mutable list separate from the constant array.
		commTextAdapter.setCommInfos(new ArrayList<Object>(Arrays.asList(Constant.ROLES)));
		ListView role_list = getView(R.id.role_list);
		role_list.setAdapter(commTextAdapter);
	}
}
