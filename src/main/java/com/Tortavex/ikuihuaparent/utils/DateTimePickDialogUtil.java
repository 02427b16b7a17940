/*
 * Builds a date picker dialog, optionally with a time picker, around one Calendar field. The
 * pickers' listeners write into that Calendar and retitle the dialog with the formatted value. The
 * set button copies the same text into the target TextView. Each call to dateTimePicKDialog parses
 * initDateTime again, so reopening starts from the initial value, not the last pick.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期（可带时间）选择对话框。选好后把 "yyyy-MM-dd HH:mm"（不带时间时 "yyyy-MM-dd"）写进文本框。
 */
public class DateTimePickDialogUtil {

	private final Activity activity;
	private final String initDateTime;
	private final boolean showTime;
	/**
	 * Shared by all listeners; it holds the pending selection until set is pressed.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private AlertDialog dialog;

	/**
	 * @param initDateTime 打开时选中的时间，格式同结果；解析不了就用当前时间
	 * @param showTime     是否同时选时、分
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean showTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.showTime = showTime;
	}

	/**
	 * 弹出对话框，"设置" 把选中的时间写进 inputText。
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputText) {
		final SimpleDateFormat format = new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		try {
			// Text in the other format, such as a date-only string when showTime is true, fails to
			// parse and falls back to the current time.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		DatePicker datePicker = new DatePicker(activity);
		// Calendar months are zero-based, and DatePicker uses the same convention, so the values
		// pass through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// set(year, month, day) keeps the hour and minute already in the Calendar.
						calendar.set(year, monthOfYear, dayOfMonth);
						// dialog is assigned below; these listeners fire only on user changes
						// after show, so it is set by then.
						dialog.setTitle(format.format(calendar.getTime()));
					}
				});
		layout.addView(datePicker);
		if (showTime) {
			TimePicker timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(true);
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					dialog.setTitle(format.format(calendar.getTime()));
				}
			});
			layout.addView(timePicker);
		}

		dialog = new AlertDialog.Builder(activity)
				.setTitle(format.format(calendar.getTime()))
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						inputText.setText(format.format(calendar.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}
}
