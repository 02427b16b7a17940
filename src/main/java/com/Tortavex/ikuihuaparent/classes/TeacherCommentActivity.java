/*
 * Hosts the comment list for the current user and a plus button for writing a comment. On KitKat
 * and later it makes the status bar translucent and tints it with top_bar_color. A user type of
 * "1" is treated as a teacher: the button is shown and the fragment gets 0 as its last argument.
 * Every other type hides the button and passes 1.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.zj.wisdomcampus.R;

/**
 * 教师评语：放一个 TeacherCommentFragment 列表。老师(IsMine 0)可以点加号去写评语，
 * 其他身份(IsMine 1)看收到的评语。
 */
public class TeacherCommentActivity extends FragmentActivity {

	private TextView tv_title;
	private ImageView add_notification_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat, hence the version check; older devices
		// keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.teacher_comment_layout);
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// on sets the flag with OR, and off clears only that bit with AND NOT, leaving other
		// window flags as they were. Only true is passed here.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("教师评语");

		// The comparison uses "1".equals, so a null user type counts as not a teacher.
		boolean isTeacher = "1".equals(MyApplication.USER_INFO.getUserType());
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		if (isTeacher) {
			add_notification_image.setVisibility(View.VISIBLE);
		} else {
			add_notification_image.setVisibility(View.GONE);
		}
		// The listener is attached for every user, but a GONE view cannot be tapped, so only
		// teachers reach the publish page.
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发布成功后发布页广播 TEACHER_COMMENT_REFRESH，列表自己刷新
				startActivity(new Intent(TeacherCommentActivity.this, TeacherCommentPublicActivity.class));
			}
		});

		// The fragment is added in code into teacher_comment_content on each onCreate.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.teacher_comment_content, new TeacherCommentFragment(null, "", null, isTeacher ? 0 : 1))
				.commit();
	}
}
