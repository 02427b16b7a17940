package com.Tortavex.ikuihuaschool.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.Tortavex.ikuihuaparent.fragment.ClassViewPagerFragemnt;
import com.zj.wisdomcampus.R;

public class ClassZoneActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the zone is rebuilt below, and its
		// ClassFragmentAll page needs its constructor arguments.
		super.onCreate(null);
		setContentView(R.layout.class_zone_layout);
		
		ClassViewPagerFragemnt fragment=new ClassViewPagerFragemnt();
		fragment.setMainPage(false);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.class_zone_fragment, fragment);
		ft.commit();
		
	}
}
