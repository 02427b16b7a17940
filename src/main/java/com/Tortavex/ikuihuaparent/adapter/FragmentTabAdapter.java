/*
 * Switches five tab fragments in one container of a FragmentActivity when the checked radio of a
 * RadioGroup changes. For the first three radios, the list position depends on isParent. The
 * constructor registers the adapter as the group's listener. onCheckedChanged sets the target
 * fragment, and obtainFragmentTransaction then opens a transaction that already hides every other
 * added fragment. The case then either adds the target to the container or shows it. currentTab is
 * static and shared by all instances, and getCurrentFragment reads the list at that index.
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
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Chooses how the message, zone and work radios map to list positions; the mapping is spelled
	 * out at the switch.
	 */
	private boolean isParent; // 是否是家长版
	/**
	 * Needs at least five fragments, because positions 0 to 4 are read directly in every branch.
	 */
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id
	/**
	 * Static, so every instance shares one index; it holds a list position, not the order of the
	 * radio.
	 */
	private static int currentTab = 0; // 记录当前选中的Fragment编号 默认为 0
	private Fragment fragment;
	private FragmentTransaction ft;
	/**
	 * 自定义对象， 为了扩展RadioGroup的onCheckChange方法
	 */
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	public FragmentTabAdapter(FragmentActivity fragmentActivity,
							  List<Fragment> fragments, int fragmentContentId, RadioGroup rgs, boolean isParent) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.isParent = isParent;
		// After this call, every check change on the group, including RadioGroup.check, runs
		// onCheckedChanged.
		rgs.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// With isParent, msg maps to 0, zone to 1 and work to 2; without it, msg maps to 1, zone
		// to 2 and work to 0; member maps to 3 and me to 4 in both cases. Each if and else branch
		// ends in its own break, so no case runs into the next.
		switch (checkedId) {
			case R.id.radio_msg:  //消息
				if(isParent){ //家长版消息
					fragment = fragments.get(0);
					// fragment is assigned before obtainFragmentTransaction, because that helper
					// compares each list entry with this field to decide what to hide.
					ft = obtainFragmentTransaction(currentTab);
					// No extra hide is needed before the add, because the helper has already
					// queued hides for every other added fragment.
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(1).isAdded()) {
							ft.hide(fragments.get(1));
						}
						if (fragments.get(2).isAdded()) {
							ft.hide(fragments.get(2));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 0; // 更新目标tab为当前tab
					break;
				}else{ //非家长版消息
					// The non-parent layout keeps the message page at position 1, so currentTab
					// becomes 1 here, not 0.
					fragment = fragments.get(1);
					ft = obtainFragmentTransaction(currentTab);
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(0).isAdded()) {
							ft.hide(fragments.get(0));
						}
						if (fragments.get(2).isAdded()) {
							ft.hide(fragments.get(2));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 1; // 更新目标tab为当前tab
					break;
				}
			case R.id.radio_zone: //空间
				if(isParent){ //家长版空间
					fragment = fragments.get(1);
					ft = obtainFragmentTransaction(currentTab);
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(0).isAdded()) {
							ft.hide(fragments.get(0));
						}
						if (fragments.get(2).isAdded()) {
							ft.hide(fragments.get(2));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 1;
					break;
				}else{ //非家长版空间
					// The non-parent zone page is at position 2, one place later than in the
					// parent layout.
					fragment = fragments.get(2);
					ft = obtainFragmentTransaction(currentTab);
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(0).isAdded()) {
							ft.hide(fragments.get(0));
						}
						if (fragments.get(1).isAdded()) {
							ft.hide(fragments.get(1));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 2; // 更新目标tab为当前tab
					break;
				}
			case R.id.radio_work: //作业
				if(isParent){ //家长版作业
					fragment = fragments.get(2);
					ft = obtainFragmentTransaction(currentTab);
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(0).isAdded()) {
							ft.hide(fragments.get(0));
						}
						if (fragments.get(1).isAdded()) {
							ft.hide(fragments.get(1));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 2;
					break;
				}else{ //非家长版作业
					// The non-parent work page is at position 0, so after this branch
					// getCurrentTab returns 0 even though work is not the first radio.
					fragment = fragments.get(0);
					ft = obtainFragmentTransaction(currentTab);
					if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
						ft.add(fragmentContentId, fragment).commit();
					} else {
						if (fragments.get(1).isAdded()) {
							ft.hide(fragments.get(1));
						}
						if (fragments.get(2).isAdded()) {
							ft.hide(fragments.get(2));
						}
						if (fragments.get(3).isAdded()) {
							ft.hide(fragments.get(3));
						}
						if (fragments.get(4).isAdded()) {
							ft.hide(fragments.get(4));
						}
						ft.show(fragment).commit();
					}
					currentTab = 0; // 更新目标tab为当前tab
					break;
				}
			case R.id.radio_member: //成员
				// Member is at position 3 in both layouts, so isParent is not checked here.
				fragment = fragments.get(3);
				ft = obtainFragmentTransaction(currentTab);
				if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
					ft.add(fragmentContentId, fragment).commit();
				} else {
					if (fragments.get(0).isAdded()) {
						ft.hide(fragments.get(0));
					}
					if (fragments.get(1).isAdded()) {
						ft.hide(fragments.get(1));
					}
					if (fragments.get(2).isAdded()) {
						ft.hide(fragments.get(2));
					}
					if (fragments.get(4).isAdded()) {
						ft.hide(fragments.get(4));
					}
					ft.show(fragment).commit();
				}
				currentTab = 3; // 更新目标tab为当前tab
				break;
			case R.id.radio_me:  //我
				// Me is at position 4 in both layouts.
				fragment = fragments.get(4);
				ft = obtainFragmentTransaction(currentTab);
				if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
					ft.add(fragmentContentId, fragment).commit();
				} else {
					if (fragments.get(0).isAdded()) {
						ft.hide(fragments.get(0));
					}
					if (fragments.get(1).isAdded()) {
						ft.hide(fragments.get(1));
					}
					if (fragments.get(2).isAdded()) {
						ft.hide(fragments.get(2));
					}
					if (fragments.get(3).isAdded()) {
						ft.hide(fragments.get(3));
					}
					ft.show(fragment).commit();
				}
				currentTab = 4; // 更新目标tab为当前tab
				break;
			// Other radio ids leave the fragments and currentTab unchanged.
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
		// The index argument is not read here; what gets hidden depends on the fragment field, so
		// callers must set that field first. For example, if fragments 0 and 3 are added and
		// fragment is fragments.get(3), only fragment 0 is queued for hiding.
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) { // 隐藏目标fragment以外已添加的fragment
			// The comparison is by reference, so any entry that is the same object as the target
			// is skipped.
			if (f != fragment && f.isAdded()) {
				ft.hide(f);
			}
		}
		return ft;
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
		// Reads the list at the shared static index, which may have been set by another instance
		// of this class.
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
