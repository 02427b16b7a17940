/*
 * Emoji ImageSpan built from a bitmap that overrides only draw.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 表情图片 span，图片在所在行里上下居中（ImageSpan 默认贴底）。
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		// save and restore keep the translate from shifting the text drawn after the image.
		canvas.save();
		// Example: a line from top 0 to bottom 60 with a 40 px tall drawable gives transY = 0 +
		// (60 - 40) / 2 = 10.
		int transY = top + ((bottom - top) - drawable.getBounds().bottom) / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
