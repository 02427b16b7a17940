package com.hxy.exy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Tortavex.ikuihuaparent.adapter.FragmentStudentAdapter;
import com.Tortavex.ikuihuaparent.classes.StudentClassActivity;
import com.Tortavex.ikuihuaparent.fragment.ClassViewPagerFragemnt;
import com.Tortavex.ikuihuaparent.fragment.MyFragment;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生主页（用户类型 "3"）：空间、班级、我的三个标签，由 FragmentStudentAdapter 切换。
 */
public class StuMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the pages are rebuilt below with their
		// constructor arguments, which ClassFragmentAll and the class notices need.
		super.onCreate(null);
		setContentView(R.layout.activity_student_main);
		RadioGroup rgs = (RadioGroup) findViewById(R.id.main_radiogroup);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ClassViewPagerFragemnt()); // 空间
		fragments.add(new StudentClassActivity()); // 班级：教师通知、校通知
		MyFragment myFragment = new MyFragment();
		myFragment.setuType("3");
		fragments.add(myFragment); // 我的
		new FragmentStudentAdapter(this, fragments, R.id.main_frame, rgs);
		((RadioButton) rgs.getChildAt(0)).setChecked(true);
	}
}
