/*
 * Text view that replaces bracketed face keys with images, either drawn once as static spans or
 * cycled through GIF frames on a handler. setSpanText(Handler, ...) parses the text into SpanInfo
 * entries, each a text range plus decoded frames, and posts a TextRunnable that rebuilds the
 * spannable from the stored text on each tick, shows the current frame of each entry and reposts
 * itself while any entry has several frames. setSpanText(String) instead sets static images once
 * through the recursive dealExpression. Text size is kept at the constructor's size times a shared
 * scale constant.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.GifHelper;
import com.Tortavex.ikuihuaparent.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextView extends TextView {

	private ArrayList<SpanInfo> spanInfoList = null;
	/**
	 * Text size in pixels captured right after construction; setSize always scales from it, so
	 * repeated calls do not compound.
	 */
	private float firstSize;

	public MyTextView(Context context) {
		super(context);
		spanInfoList = new ArrayList<MyTextView.SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spanInfoList = new ArrayList<MyTextView.SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		spanInfoList = new ArrayList<MyTextView.SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	public void setSize() {
		// For example, a 40 px starting size with a scale of 1.25 gives 50 px, however many times
		// this runs.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (firstSize * Constant.TEXT_SIZE));
	}
	
	public void setTextAndSize(String text) {
		setSize();
		setText(text);
	}

	private String myText;

	/**
	 * Matches "[" then one or more non-space characters, reluctantly, then "]", so "a[x][y]"
	 * yields "[x]" and "[y]" rather than one match; the whole match, brackets included, is the map
	 * key.
	 */
	public static String zhengze = "\\[(\\S+?)\\]";

	/**
	 * The gif map is checked before the static map, and keys found in neither stay as plain text.
	 * Each call clears spanInfoList before parsing the new text.
	 */
	private void parseText(String inputStr) {
		spanInfoList.clear();
		// Kept so TextRunnable can rebuild the spannable from the plain text on every tick.
		myText = inputStr;
		Pattern mPattern = Pattern.compile(zhengze);
		Matcher mMatcher = mPattern.matcher(inputStr);
		while (mMatcher.find()) {
			String key = mMatcher.group();
			Integer gifId = MyApplication.getInstance().getmFaceGifMap().get(key);
			// 找到gif
			if (gifId != null) {
				parseGif(gifId, mMatcher.start(), mMatcher.end());
			} else {
				Integer bmpId = MyApplication.getInstance().getmFaceMap().get(key);

				if (bmpId != null) {
					parseBmp(bmpId, mMatcher.start(), mMatcher.end());
				}
			}
		}
	}

	/**
	 * A static entry holds one frame with frameCount 1, so the runnable's modulo keeps its index
	 * at 0.
	 */
	private void parseBmp(int resourceId, int start, int end) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), resourceId);
		ImageSpan span = new ImageSpan(getContext(), bitmap);
		SpanInfo spanInfo = new SpanInfo();
		spanInfo.currentFrameIndex = 0;
		spanInfo.frameCount = 1;
		spanInfo.start = start;
		spanInfo.end = end;

		// This 100 ms delay only matters when the entry is last in the list, since the runnable
		// takes its delay from the last entry.
		spanInfo.delay = 100;
		spanInfo.mapList.add(bitmap);

		spanInfoList.add(spanInfo);
	}

	private void parseGif(int resourceId, int start, int end) {

		GifHelper helper = new GifHelper();
		// Frame 0 comes from getImage and frames 1 to n-1 from nextBitmap, so mapList order
		// matches frame order; a frame count of 0 decodes the same resource as a plain bitmap
		// instead.
		helper.read(this.getContext().getResources().openRawResource(resourceId));
		SpanInfo spanInfo = new SpanInfo();
		spanInfo.currentFrameIndex = 0;
		spanInfo.frameCount = helper.getFrameCount();
		Log.v("gif", helper.getFrameCount() + "");

		int count = helper.getFrameCount();

		if (count == 0) {
			// 静态图片
			Log.v("gif", "静态图");
			parseBmp(resourceId, start, end);
		} else {
			spanInfo.start = start;
			spanInfo.end = end;

			spanInfo.mapList.add(helper.getImage());
			for (int i = 1; i < helper.getFrameCount(); i++) {
				spanInfo.mapList.add(helper.nextBitmap());
			}

			try {
				// One delay, read after all frames, is used for every frame of this entry; if
				// reading it throws, the entry is not added and the key stays plain text.
				spanInfo.delay = helper.nextDelay();
				Log.v("gif", "delay " + spanInfo.delay);
				spanInfoList.add(spanInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handler that drives TextRunnable; replaced on each setSpanText(Handler, ...) call.
	 */
	private Handler handler;

	public class TextRunnable implements Runnable {

		/**
		 * Set through setDestory to stop reposting; the tick that is already running still
		 * completes.
		 */
		boolean destory = false;

		public void setDestory(boolean destory) {
			this.destory = destory;
		}

		@Override
		public void run() {
			// Concatenating with "" turns a null myText into the text "null" instead of throwing.
			SpannableString sb = new SpannableString(myText + "");
			int gifCount = 0;

			SpanInfo info = null;
			for (int i = 0; i < spanInfoList.size(); i++) {
				info = spanInfoList.get(i);

				if (info.mapList.size() > 1) {
					gifCount++;
				}

				Bitmap bitmap = info.mapList.get(info.currentFrameIndex);

				// The frame index wraps with frameCount, e.g. with 3 frames it goes 0, 1, 2, 0.
				info.currentFrameIndex = (info.currentFrameIndex + 1) % info.frameCount;
				if (gifCount != 0) {
					// Each frame is scaled to a square of text size plus 5 px, e.g. 45 by 45 for a
					// 40 px text size.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5, true);
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5, true);
				}
				ImageSpan span = new ImageSpan(getContext(), bitmap);
				sb.setSpan(span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			MyTextView.this.setText(sb);

			// Reposts only while some entry has more than one frame, using the delay of info, the
			// last entry in the list; with an empty list gifCount stays 0 and nothing is posted.
			if (gifCount != 0 && !destory) {
				handler.postDelayed(this, info.delay);
			}
		}
	}

	TextRunnable textRunnable;

	/**
	 * Only the first call creates a runnable. Every call parses the text and reposts that runnable
	 * so the new text is shown.
	 */
	public void setSpanText(Handler handler, String text,
			HashMap<String, TextRunnable> map) {
		// Removing pending runs from the previous handler before switching keeps a single loop
		// animating this view.
		if (this.handler != null && textRunnable != null) {
			this.handler.removeCallbacks(textRunnable);
		}
		this.handler = handler;
		parseText(text);
		if (textRunnable == null) {
			Log.v("run", text);
			textRunnable = new TextRunnable();
		}
		// The freshly parsed entries all start at frame 0, so the reposted runnable begins each
		// face from its first frame.
		handler.post(textRunnable);
	}
	
	public void setSpanText(String text) {
		setSize();
		parseImageText(text);
	}
	
	private void parseImageText(String inputStr) {
		SpannableString spannableString = new SpannableString(inputStr);
		myText = inputStr;
		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression(spannableString, mPattern, 0);
		setText(spannableString);
	}

	// 只处理start之后的第一个表情，其余的递归处理
	private void dealExpression(SpannableString spannableString,Pattern mPattern, int start) {
		// Each level rescans from the string's start and skips matches before start; the first
		// mapped match at or after start becomes a MyImageSpan, the call recurses from its end and
		// break ends this level, so recursion depth grows with the number of faces placed, while
		// unmapped matches are passed over.
		Matcher mMatcher = mPattern.matcher(spannableString);
		while (mMatcher.find()) {
			String key = mMatcher.group();
			if (mMatcher.start() < start) {
				continue;
			}
			// Only static faces are looked up here. A match that is not in the map is skipped and
			// stays as text.
			Integer bmpId = MyApplication.getInstance().getmFaceMap().get(key);
			if(bmpId!=null){
				Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), bmpId);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5, true);
				MyImageSpan imageSpan = new MyImageSpan(getContext(), bitmap);
				// end equals the match end, e.g. "[ab]" found at 3 gives 7; no recursion happens
				// when that is the end of the string.
				int end = mMatcher.start() + key.length();
				spannableString.setSpan(imageSpan, mMatcher.start(), end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(spannableString, mPattern, end);
				}
				break;
			}
		}
	}

	/**
	 * Per-face state: the text range to cover, the decoded frames, the frame to show next, the
	 * count used for wrapping and the delay between frames in milliseconds.
	 */
	private class SpanInfo {
		ArrayList<Bitmap> mapList = new ArrayList<Bitmap>();
		int delay = 0;
		int currentFrameIndex = 0;
		int frameCount = 0;
		int end = 0;
		int start = 0;
	}
}
