/*
 * Switches three tab fragments inside one container of a FragmentActivity whenever the checked
 * radio of a RadioGroup changes. The constructor registers the adapter as the group's listener, so
 * each check change runs onCheckedChanged. That method picks a fragment by radio id, hides the
 * other fragments and adds or shows the chosen one, all in one committed transaction. The selected
 * index is kept in a static field, so every instance shares it, and getCurrentTab and
 * getCurrentFragment read it.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.zj.wisdomcampus.R;

import java.util.List;

/**
 *	Fragment切换适配器
 */
public class FragmentStudentAdapter implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Must hold at least three fragments, because positions 0, 1 and 2 are wired directly to the
	 * zone, work and me radios below.
	 */
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id
	/**
	 * Static, so every instance of this class reads and writes the same index; it is used to index
	 * fragments and stays within 0 to 2.
	 */
	private static int currentTab = 0; // 记录当前选中的Fragment编号 默认为 0
	private Fragment fragment;
	private FragmentTransaction ft;
	
	/**
	 * 自定义对象， 为了扩展RadioGroup的onCheckChange方法
	 */
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	
	
	public FragmentStudentAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		
		// From here on, every check change on the group, including a call to RadioGroup.check,
		// goes straight into onCheckedChanged.
		rgs.setOnCheckedChangeListener(this);

	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_zone: //空间
				fragment = fragments.get(0);
				ft = obtainFragmentTransaction(currentTab);
				// On first selection, only the fragment at the old currentTab is hidden before the
				// add; for example, going from tab 2 to tab 0 hides fragments.get(2) and then adds
				// fragments.get(0) into fragmentContentId.
				if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
					if (fragments.get(currentTab).isAdded()) { // 先隐藏正在显示的fragment
						ft.hide(fragments.get(currentTab));
					}
					ft.add(fragmentContentId, fragment).commit();
				} else {
					if (fragments.get(1).isAdded()) {
						ft.hide(fragments.get(1));
					}
					if (fragments.get(2).isAdded()) {
						ft.hide(fragments.get(2));
					}
					ft.show(fragment).commit();
				}
				// Set only after the transaction is built, because the add branch above hides
				// fragments.get(currentTab) using the previous value.
				currentTab = 0; // 更新目标tab为当前tab
				break;
			case R.id.radio_work: //作业
				fragment = fragments.get(1);
				ft = obtainFragmentTransaction(currentTab);
				if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
					if (fragments.get(currentTab).isAdded()) { // 先隐藏正在显示的fragment
						ft.hide(fragments.get(currentTab));
					}
					ft.add(fragmentContentId, fragment).commit();
				} else {
					if (fragments.get(0).isAdded()) {
						ft.hide(fragments.get(0));
					}
					if (fragments.get(2).isAdded()) {
						ft.hide(fragments.get(2));
					}
					ft.show(fragment).commit();
				}
				currentTab = 1; // 更新目标tab为当前tab
				break;
			case R.id.radio_me:  //我
				fragment = fragments.get(2);
				ft = obtainFragmentTransaction(currentTab);
				if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
					if (fragments.get(currentTab).isAdded()) { // 先隐藏正在显示的fragment
						ft.hide(fragments.get(currentTab));
					}
					ft.add(fragmentContentId, fragment).commit();
				} else {
					if (fragments.get(0).isAdded()) {
						ft.hide(fragments.get(0));
					}
					if (fragments.get(1).isAdded()) {
						ft.hide(fragments.get(1));
					}
					ft.show(fragment).commit();
				}
				currentTab = 2; // 更新目标tab为当前tab
				break;
			// Radio ids other than the three tabs leave the fragments and currentTab unchanged.
			default:
				break;
		}

	}
	/**
	 * 获取一个FragmentTransaction
	 * 
	 * @param index 目标tab编号
	 * @return FragmentTransaction
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		// Each call starts a fresh transaction from the support FragmentManager; the index
		// argument plays no part in it.
		return fragmentActivity.getSupportFragmentManager().beginTransaction();
	}
	/**
	 * 获取当前tab编号
	 * 
	 * @return 当前tab编号
	 */
	public int getCurrentTab() {
		return currentTab;
	}
	/**
	 * 获取当前Fragment
	 * 
	 * @return 当前Fragment
	 */
	public Fragment getCurrentFragment() {
		// Uses the shared static index, so the result reflects the last switch made through any
		// instance.
		return fragments.get(currentTab);
	}
	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}
	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	
	/**
	 * 切换tab时候自定义回调
	 */
	public static class OnRgsExtraCheckedChangedListener {
		/**
		 * Does nothing unless a subclass overrides it.
		 */
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
				int index) {
		}
	}
}
