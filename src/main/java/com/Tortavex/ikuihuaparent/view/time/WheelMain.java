package com.Tortavex.ikuihuaparent.view.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zj.wisdomcampus.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择轮。轮子在传入的 view 里（布局 wheel_datetime：year、month、day、noon、hour、min）。
 * getTime() 返回 "yyyy-MM-dd"；带时间时 "yyyy-MM-dd HH:mm"；带上下午时 "yyyy-MM-dd 上午" 或 "yyyy-MM-dd 下午"。
 * 月份参数与 Calendar.MONTH 一样从 0 开始，超出的月份顺延到下一年，日期超出当月天数时取当月最后一天。
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private static final String[] NOON = { "上午", "下午" };

	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	private NumberPicker wv_noon;
	private NumberPicker wv_hours;
	private NumberPicker wv_mins;
	/** 屏幕高度（像素），由调用方设置 */
	public int screenheight;
	private boolean hasTime;
	private boolean hasNoon;

	public WheelMain(View view) {
		this(view, false, false);
	}

	public WheelMain(View view, boolean hasTime) {
		this(view, hasTime, false);
	}

	/**
	 * @param hasTime 是否显示时、分
	 * @param hasNoon 是否显示上午/下午（请假日期）
	 */
	public WheelMain(View view, boolean hasTime, boolean hasNoon) {
		this.hasTime = hasTime;
		this.hasNoon = hasNoon;
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_noon = (NumberPicker) view.findViewById(R.id.noon);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
	}

	/**
	 * type 是调用方的用途（1 日期，2 生日），两者的轮子相同。
	 */
	public void initDateTimePicker(int type, int year, int month, int day) {
		setPicker(year, month, day, 0, 0, 0);
	}

	/**
	 * 有时间轮时参数为 (年, 月, 日, 时, 分)；否则为 (type, 年, 月, 日, 上午 0 / 下午 1)。
	 */
	public void initDateTimePicker(int a, int b, int c, int d, int e) {
		if (hasTime) {
			setPicker(a, b, c, d, e, 0);
		} else {
			setPicker(b, c, d, 0, 0, e);
		}
	}

	public void initDateTimePicker4Web(int type, int year, int month, int day, int h, int m) {
		setPicker(year, month, day, h, m, 0);
	}

	private void setPicker(int year, int month, int day, int h, int m, int noon) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		initWheel(wv_year, START_YEAR, END_YEAR, year, null);
		initWheel(wv_month, 1, 12, month + 1, null);
		initWheel(wv_day, 1, maxDay, Math.max(1, Math.min(day, maxDay)), null);
		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 年、月变化后当月天数可能不同
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
				wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		wv_year.setOnValueChangedListener(dayUpdater);
		wv_month.setOnValueChangedListener(dayUpdater);

		initWheel(wv_noon, 0, 1, noon, NOON);
		initWheel(wv_hours, 0, 23, h, twoDigits(24));
		initWheel(wv_mins, 0, 59, m, twoDigits(60));
		wv_noon.setVisibility(hasNoon ? View.VISIBLE : View.GONE);
		wv_hours.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(hasTime ? View.VISIBLE : View.GONE);
	}

	private void initWheel(NumberPicker wheel, int min, int max, int value, String[] displayedValues) {
		wheel.setDisplayedValues(null);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setDisplayedValues(displayedValues);
		wheel.setValue(value);
		// 只能滚动选择，不弹出输入法
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	private static String[] twoDigits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = (i < 10 ? "0" : "") + i;
		}
		return values;
	}

	public String getTime() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(Locale.US, "%04d-%02d-%02d",
				wv_year.getValue(), wv_month.getValue(), wv_day.getValue()));
		if (hasTime) {
			sb.append(String.format(Locale.US, " %02d:%02d", wv_hours.getValue(), wv_mins.getValue()));
		}
		if (hasNoon) {
			sb.append(" ").append(NOON[wv_noon.getValue()]);
		}
		return sb.toString();
	}
}
