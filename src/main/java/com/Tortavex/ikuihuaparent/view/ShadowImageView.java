package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带阴影的 ImageView：在图片后面画一块向右下偏移的半透明灰色，偏移量就是右、下内边距
 * （调用方用 setPadding(0, 0, 20, 20) 留出阴影的位置）。
 */
public class ShadowImageView extends ImageView {

	private Paint mShadowPaint;

	public ShadowImageView(Context context) {
		super(context);
		init();
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadowPaint.setColor(0x40000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom(),
				getWidth(), getHeight(), mShadowPaint);
		super.onDraw(canvas);
	}
}
