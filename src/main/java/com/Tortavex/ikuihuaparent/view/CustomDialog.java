/*
 * Two-button message dialog assembled by Builder. The setters only store text and listeners.
 * create inflates customdialog with the Dialog style, fills the title, message and button labels,
 * and wires each button to pass the dialog and its button constant to the matching listener.
 * Neither button dismisses by itself, so each listener decides whether to close.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

/**
 * 提示对话框：标题、内容和确定/取消两个按钮，由 Builder 组装。
 * 按钮点击时把对话框本身交给调用方的 DialogInterface.OnClickListener，由监听自己 dismiss。
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// Labels are string resource ids resolved right away through the builder's context.
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			// Content takes the full width and wraps its height.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			// 标题为空（如拨号确认传入 ""）时不占位置
			if (title == null || "".equals(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			((TextView) layout.findViewById(R.id.message)).setText(message);

			TextView positiveButton = (TextView) layout.findViewById(R.id.confirm_btn);
			// If setPositiveButton was never called, the label is null and the TextView shows
			// empty text.
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing BUTTON_POSITIVE or BUTTON_NEGATIVE lets one shared listener tell the
					// buttons apart.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			TextView negativeButton = (TextView) layout.findViewById(R.id.cancel_btn);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}
	}
}
