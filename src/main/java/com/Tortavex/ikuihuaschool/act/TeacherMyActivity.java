/*
 * Hosts a MyFragment, marked as not the main page, in the class_zone_fragment container of its
 * layout.
 */
package com.Tortavex.ikuihuaschool.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.Tortavex.ikuihuaparent.fragment.MyFragment;
import com.zj.wisdomcampus.R;

/**
 * 我的
 */

public class TeacherMyActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_my_layout);
		MyFragment myFragment = new MyFragment();
		myFragment.setMainPage(false);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// replace removes any fragment already in the container, so a fragment restored after
		// recreation is swapped for the new instance.
		fragmentTransaction.replace(R.id.class_zone_fragment, myFragment);
		fragmentTransaction.commit();
	}
}
