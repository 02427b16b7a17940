/*
 * Selectable text view that swaps bracketed face keys for static images and watches pinch
 * gestures. Text set through setTextString is scanned by dealExpression, which recurses once per
 * face placed. Touch events given to onInterceptTouchEvent feed a scale detector; when a pinch
 * ends the listener stores a zoom code, and the next ACTION_UP sends that code to a handler that
 * redraws the view.
 */
package com.Tortavex.ikuihuaparent.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi") public class NewTextView extends TextView {  
  
    private static final int ZOOM_IN = 4;  
    private static final int ZOOM_OUT = 5;  
    private ScaleGestureDetector mScaleDetector;  
    private float mScaleFactor = 1.0f;  
    private GestureDetector mGestureDetector;  
  
    /**
     * Zoom code waiting for the next ACTION_UP; -1 means none, and the handler ignores it.
     */
    private int mZoomMsg = -1;  
  
    /**
     * Always this view, set in initView.
     */
    TextView textView ;
  
    public NewTextView(Context context) {  
        super(context);  
        initView(context);  
    }  
  
    public NewTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initView(context);  
    }  
  
    public NewTextView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initView(context);  
    }  
  
    private void initView(Context context) {  
        textView = this;  
        // HideReturnsTransformationMethod hides carriage-return characters in the displayed text.
        textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // setTextIsSelectable exists from API 11, hence the check; older devices get text that
        // cannot be selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	textView.setTextIsSelectable(true);
		}
        mScaleDetector = new ScaleGestureDetector(context, new MyScaleListener());  
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {  
  
        });  
        // Clearing the double-tap listener means the detector does not report double taps.
        mGestureDetector.setOnDoubleTapListener(null);  
    }  
    
    public void setTextString(String string) {
    	parseImageText(string);
	}
    
    private void parseImageText(String inputStr) {
		SpannableString spannableString = new SpannableString(inputStr);
		// The pattern is compiled on every call; zhengze here is the same bracket pattern as in
		// MyTextView.
		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression(spannableString, mPattern, 0);
		setText(spannableString);
	}
    
	// 只处理start之后的第一个表情，其余的递归处理
	private void dealExpression(SpannableString spannableString,Pattern mPattern, int start) {
		// Each level rescans from the start and skips matches before start; break sits outside the
		// if, so a level ends at the first match at or after start whether or not it has an image,
		// and a key with no entry also ends the scan for the keys after it.
		Matcher mMatcher = mPattern.matcher(spannableString);
		while (mMatcher.find()) {
			String key = mMatcher.group();
			if (mMatcher.start() < start) {
				continue;
			}
			Integer bmpId = MyApplication.getInstance().getmFaceMap().get(key);
			if(bmpId!=null){
				Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), bmpId);
				// Images are square, text size plus 5 px per side, e.g. 41 by 41 for a 36 px text
				// size.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5, true);
				ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
				int end = mMatcher.start() + key.length();
				spannableString.setSpan(imageSpan, mMatcher.start(), end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(spannableString, mPattern, end);
				}
			}
			break;
		}
	}
	
	public static String zhengze = "\\[(\\S+?)\\]";
  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        boolean intercept = false;
  
        // let the ScaleGestureDetector inspect all events.  
        mScaleDetector.onTouchEvent(ev);  
  
        // getAction() is not masked, so multi-touch actions such as a second finger going down
        // carry pointer bits and fall to default, which returns true; down, move and up return
        // false.
        final int action = ev.getAction();  
        switch (action) {  
        case MotionEvent.ACTION_DOWN: {  
            mGestureDetector.onTouchEvent(ev);  
            break;  
        }  
        case MotionEvent.ACTION_MOVE: {  
            mGestureDetector.onTouchEvent(ev);  
            break;  
        }  
        case MotionEvent.ACTION_UP: {  
            mGestureDetector.onTouchEvent(ev);  
            final Message m = Message.obtain();  
            m.what = mZoomMsg;  
            // The message carries whatever code onScaleEnd left, or -1 if no pinch ended since the
            // last up; resetting afterwards means each pinch leads to one redraw.
            mUiHandler.sendMessage(m);  
            mZoomMsg = -1;  
            break;  
        }  
        default:
            intercept = true;
            break;
        }  
        return intercept;  
    }  
  
    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {  
        @Override  
        public boolean onScale(ScaleGestureDetector detector) {  
            final float scale = detector.getScaleFactor();  
  
            // Factors inside a tiny band around 1, e.g. 1.000005, are ignored so mScaleFactor
            // keeps the last real change.
            if (scale < 0.999999 || scale > 1.00001) {  
                mScaleFactor = scale;  
            }  
  
            return true;  
        }  
  
        @Override  
        public boolean onScaleBegin(ScaleGestureDetector detector) {  
            return true;  
        }  
  
        @Override  
        public void onScaleEnd(ScaleGestureDetector detector) {  
            // Every pinch end, whether the fingers spread or closed, records ZOOM_IN.
            mZoomMsg = ZOOM_IN;  
        }  
    }  
  
    /**
     * The Handler is bound to the looper of the thread that builds the view, so invalidate runs on
     * that thread.
     */
    private final Handler mUiHandler = new Handler() {  
  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case ZOOM_IN:  {  
                textView.invalidate();  
                break;  
            }  
            case ZOOM_OUT: {  
                textView.invalidate();  
                break;  
            }  
            default:  
                break;  
            }  
        }  
    };  
  
}
