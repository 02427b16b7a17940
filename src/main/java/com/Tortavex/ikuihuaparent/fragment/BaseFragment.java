/*
 * Base fragment for the main screen's tabs. It gives each tab a way to reuse the host theme's
 * activity-opening animation.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;

/**
 * 主页各标签页 Fragment 的基类。
 */
public class BaseFragment extends Fragment {

	/**
	 * 在 startActivity 之后调用：用宿主主题(windowAnimationStyle)的打开动画作为界面切换动画，
	 * 取法与 MainActivity 的 activityOpenEnterAnimation / activityOpenExitAnimation 相同。
	 */
	public void startAnimation() {
		// Must be called while the fragment is attached, because the host activity supplies both
		// the theme and the transition call.
		Activity activity = getActivity();
		TypedArray activityStyle = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		// 0 if the theme defines no window animation style.
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		// Each TypedArray is recycled before the next lookup, since these arrays are pooled.
		activityStyle.recycle();
		// The second lookup reads the two open animations from inside the style resolved above.
		activityStyle = activity.getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.activityOpenEnterAnimation,
						android.R.attr.activityOpenExitAnimation });
		// Either ID is 0 when the style lacks that attribute.
		int enterAnim = activityStyle.getResourceId(0, 0);
		int exitAnim = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
		// An ID of 0 means no animation for that side.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
