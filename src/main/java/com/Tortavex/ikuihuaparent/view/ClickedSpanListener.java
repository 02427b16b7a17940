/*
 * Clickable text span that keeps a name and a context for subclasses. Subclasses implement
 * onClick. onLongClick is a no-op unless overridden.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字里可点的一段（如评论、点赞里的人名）。点击由 LinkMovementMethod 调 onClick，
 * 在 ClickedSpanTextView 里长按调 onLongClick。
 */
public abstract class ClickedSpanListener extends ClickableSpan {

	protected String nameString;
	protected Context context;

	public ClickedSpanListener(String nameString, Context context) {
		this.nameString = nameString;
		this.context = context;
	}

	/**
	 * 长按这一段时调用，默认不做任何事。
	 */
	public void onLongClick(View view) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// 链接色，不加下划线
		ds.setColor(ds.linkColor);
		// linkColor is the link text color of the TextView drawing the span.
		ds.setUnderlineText(false);
	}
}
