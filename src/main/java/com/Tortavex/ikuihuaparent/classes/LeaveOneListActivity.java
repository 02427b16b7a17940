/*
 * Hosts the leave list. It reads the fromParent extra to choose the title, wires the back button
 * to onBackPressed, and makes the add button open OAPublishActivity in LEAVE mode. It then embeds
 * a LeaveListActivity fragment, with fromParent and type 0, in the leave_fragment container.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

public class LeaveOneListActivity extends FragmentActivity {
	
	private TextView tv_title;
	private ImageView add_notification_image;
	private boolean fromParent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_layout);
		// Defaults to false when the extra is absent, which selects the teacher title and passes
		// false to both the publish screen and the fragment.
		fromParent = getIntent().getBooleanExtra("fromParent", false);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		add_notification_image = (ImageView) this.findViewById(R.id.add_notification_image);
		// The add button is always shown; the publish screen receives repairType 1 and the same
		// fromParent value.
		add_notification_image.setVisibility(View.VISIBLE);
			add_notification_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent class_leave_intent = new Intent();
					class_leave_intent.setClass(LeaveOneListActivity.this, OAPublishActivity.class);
					class_leave_intent.putExtra("TYPE", "LEAVE");
					class_leave_intent.putExtra("repairType", 1);
					class_leave_intent.putExtra("fromParent", fromParent);
					startActivity(class_leave_intent);
				}
			});
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		if (fromParent) {
			tv_title.setText("学生请假");
		} else {
			tv_title.setText("教师请假");
		}

		// replace leaves only this list fragment in the container; the transaction runs on every
		// onCreate.
		LeaveListActivity fragment = new LeaveListActivity(fromParent,0);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.leave_fragment, fragment);
		ft.commit();
	}
}
