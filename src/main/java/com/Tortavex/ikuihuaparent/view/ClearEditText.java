/*
 * EditText with a clear icon. Visibility is recomputed from focus and non-empty text on every text
 * change, focus change and setNoClear call, always through setClearIconVisible. In noClear mode
 * that method shows or hides the outside ImageView instead and always removes the right drawable.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.zj.wisdomcampus.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标（布局里的 drawableRight，
 * 没有时用默认图标），点在图标上清空内容。setNoClear(true, view) 时框内不画图标，
 * 改为按同样的条件显示/隐藏外面的 view（它的点击由调用方处理）。
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private boolean noClear;
	private ImageView clearView;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables is the right one, so a drawableRight from the layout
		// becomes the clear icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with whatever bounds the drawable already has, so the
		// intrinsic size must be set here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右侧图标上时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The tap zone is the icon's width just left of the right padding. For example, width
			// 300, paddingRight 10 and a 40 px icon accept x between 250 and 290. Taps do nothing
			// while the right drawable is absent, which includes noClear mode.
			int right = getWidth() - getPaddingRight();
			if (event.getX() > right - mClearDrawable.getBounds().width() && event.getX() < right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	public void setNoClear(boolean noClear, ImageView clearView) {
		this.noClear = noClear;
		this.clearView = clearView;
		setClearIconVisible(hasFocus() && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		if (noClear) {
			// clearView must be non-null whenever noClear is true, since every visibility update
			// touches it.
			clearView.setVisibility(visible ? VISIBLE : INVISIBLE);
			visible = false;
		}
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
