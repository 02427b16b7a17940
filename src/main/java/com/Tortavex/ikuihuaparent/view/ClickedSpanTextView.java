/*
 * TextView that only takes touches that start on a ClickableSpan. spanAt maps the touch point to a
 * text offset and finds the span there. A down on a ClickedSpanListener schedules the longPress
 * runnable after the system long-press timeout. Moving off that span, lifting or cancelling
 * removes the runnable; if it has already run, the up is swallowed so no click follows the long
 * press.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 只在可点的一段（ClickableSpan）上接收触摸的 TextView：点名字由 LinkMovementMethod 调 span 的
 * onClick，长按名字调 ClickedSpanListener.onLongClick；点在其余文字上不处理，交给父布局
 * （如 ClickedRelativeLayout）自己的点击。
 */
public class ClickedSpanTextView extends TextView {

	private ClickedSpanListener pressedSpan;
	private boolean longClicked;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longClicked = true;
			pressedSpan.onLongClick(ClickedSpanTextView.this);
		}
	};

	public ClickedSpanTextView(Context context) {
		super(context);
	}

	public ClickedSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ClickableSpan span = spanAt(event);
			if (span == null) {
				// Returning false on down means this view gets none of the gesture, so the parent
				// handles it as its own touch.
				return false;
			}
			longClicked = false;
			removeCallbacks(longPress);
			if (span instanceof ClickedSpanListener) {
				pressedSpan = (ClickedSpanListener) span;
				// Other ClickableSpan types still get clicks through super but never a long press.
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (spanAt(event) != pressedSpan) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			// 长按已处理，这次抬起不再算点击
			if (longClicked) {
				longClicked = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 触摸点下的 ClickableSpan，没有时为 null。
	 */
	private ClickableSpan spanAt(MotionEvent event) {
		if (!(getText() instanceof Spanned) || getLayout() == null) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		Layout layout = getLayout();
		int line = layout.getLineForVertical(y);
		// Without this check, getOffsetForHorizontal would snap a touch in the empty end of a line
		// to its last character and could hit a span there.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length == 0 ? null : spans[0];
	}
}
