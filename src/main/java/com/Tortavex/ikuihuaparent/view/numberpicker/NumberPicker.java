package com.Tortavex.ikuihuaparent.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择轮（请假天数等），即平台的 NumberPicker，布局里按本类名引用。
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
