/*
 * Builds and drives the emoji panel for a comment input. initFacePage must run first: it inflates
 * face_view_page into face_ll, fills a pager with NUM_PAGE grids, links the indicator, and leaves
 * the panel hidden until the caller shows it through getmFaceRoot. In each grid the last cell
 * deletes and every other cell appends an emoji. The parent pager may be null.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.Tortavex.ikuihuaparent.adapter.FaceAdapter;
import com.Tortavex.ikuihuaparent.adapter.FacePageAdeapter;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.pageIndicator.CirclePageIndicator;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论输入栏的表情面板：在 rootView 的 face_ll 里放入表情翻页（每页一个 GridView）和页码圆点。
 * 点表情把它的文字（如"[微笑]"）以图片形式加到输入框末尾，点删除键删去光标前一个字或一整个表情。
 * 面板放在 MyViewPager 的页面里时，在表情上的滑动只翻表情页，不翻外层页面。
 */
public class FaceViewPage {

	public ViewPager mFaceViewPager;
	private final EditText mEditText;
	private final View mRootView;
	private final MyViewPager mParentPager;
	private ViewGroup mFaceRoot;

	public FaceViewPage(EditText editText, View rootView, MyViewPager viewPager) {
		mEditText = editText;
		mRootView = rootView;
		mParentPager = viewPager;
	}

	public ViewGroup getmFaceRoot() {
		return mFaceRoot;
	}

	public void initFacePage() {
		Context context = mRootView.getContext();
		mFaceRoot = (ViewGroup) mRootView.findViewById(R.id.face_ll);
		// Inflating with attachToRoot false and then calling addView gives the panel layout params
		// generated for face_ll.
		View panel = LayoutInflater.from(context).inflate(R.layout.face_view_page, mFaceRoot, false);
		mFaceRoot.addView(panel);
		mFaceViewPager = (ViewPager) panel.findViewById(R.id.face_view_page_pager);

		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < MyApplication.getInstance().NUM_PAGE; i++) {
			lv.add(getGridView(context, i));
		}
		mFaceViewPager.setAdapter(new FacePageAdeapter(lv));
		mFaceViewPager.setCurrentItem(0);
		CirclePageIndicator indicator = (CirclePageIndicator) panel.findViewById(R.id.face_view_page_indicator);
		indicator.setViewPager(mFaceViewPager);
		mFaceRoot.setVisibility(View.GONE);
	}

	private GridView getGridView(Context context, final int page) {
		GridView gv = new GridView(context);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setGravity(Gravity.CENTER);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final FaceAdapter adapter = new FaceAdapter(context, page);
		gv.setAdapter(adapter);
		gv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 外层 MyViewPager 不拦截这次手势，左右滑动只翻表情页
				if (mParentPager != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Requested on DOWN only. The request lasts for the rest of that gesture,
					// after which the outer pager intercepts normally again.
					mParentPager.requestDisallowInterceptTouchEvent(true);
				}
				// 表情格子本身不上下滚动，点击照常
				return event.getActionMasked() == MotionEvent.ACTION_MOVE;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's last item is the delete key, so emoji cells are positions 0 to
				// count - 2.
				if (position == adapter.getCount() - 1) {
					deleteBeforeCursor();
				} else {
					// The global emoji index is page * NUM + position; for example, if NUM were
					// 20, page 1 position 3 gives index 23.
					appendFace(page * MyApplication.getInstance().NUM + position, (Integer) adapter.getItem(position));
				}
			}
		});
		return gv;
	}

	/** 删去光标前的一个字；光标前是"]"且前面有"["时删去整个表情 */
	private void deleteBeforeCursor() {
		int selection = mEditText.getSelectionStart();
		if (selection <= 0) {
			return;
		}
		String text = mEditText.getText().toString();
		// lastIndexOf searches backward from just before the cursor. For text "hi[smile]" with the
		// cursor at 9, the char before is ']', '[' is found at 2, and 2 to 9 is deleted.
		int start = text.lastIndexOf("[", selection - 1);
		if (text.charAt(selection - 1) == ']' && start != -1) {
			mEditText.getText().delete(start, selection);
		} else {
			mEditText.getText().delete(selection - 1, selection);
		}
	}

	/** 把第 index 个表情的文字加到输入框末尾，显示为与字同高的图片 */
	private void appendFace(int index, int resId) {
		// index selects the key at that position in the face map's key-set iteration, while resId
		// comes from the adapter's item for the cell.
		String key = new ArrayList<String>(MyApplication.getInstance().getmFaceMap().keySet()).get(index);
		// The image is drawn 10 px larger than the text size; 40 px text gives a 50 by 50 image.
		int size = (int) mEditText.getTextSize() + 10;
		Drawable drawable = mEditText.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		SpannableString str = new SpannableString(key);
		// The span covers the whole key, so the Editable keeps the bracketed text while the view
		// shows the picture.
		str.setSpan(new ImageSpan(drawable), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEditText.append(str);
	}
}
