package com.Tortavex.ikuihuaparent.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 查看大图用的 ImageView：transformOut() 把自己从当前位置和大小平滑缩回到打开前缩略图的位置
 * 和大小（setOriginalInfo 给出，屏幕坐标），开始和结束时通知 TransformListener（mode 2 = 缩回）。
 */
public class SmoothImageView extends ImageView {

	private static final int STATE_TRANSFORM_OUT = 2;

	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;
	private TransformListener mTransformListener;

	public interface TransformListener {
		void onTransformStart(int mode);

		void onTransformComplete(int mode);
	}

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 缩略图的宽、高和它在屏幕上的左上角位置。
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	public void transformOut() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		final float scaleX = getWidth() == 0 ? 0 : (float) mOriginalWidth / getWidth();
		final float scaleY = getHeight() == 0 ? 0 : (float) mOriginalHeight / getHeight();
		final float dx = mOriginalLocationX - location[0];
		final float dy = mOriginalLocationY - location[1];
		setPivotX(0);
		setPivotY(0);

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				setScaleX(1 + (scaleX - 1) * f);
				setScaleY(1 + (scaleY - 1) * f);
				setTranslationX(dx * f);
				setTranslationY(dy * f);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (mTransformListener != null) {
					mTransformListener.onTransformStart(STATE_TRANSFORM_OUT);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mTransformListener != null) {
					mTransformListener.onTransformComplete(STATE_TRANSFORM_OUT);
				}
			}
		});
		animator.start();
	}
}
