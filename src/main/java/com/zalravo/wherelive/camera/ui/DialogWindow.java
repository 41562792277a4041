package com.zalravo.wherelive.camera.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravo.wherelive.R;

/**
 * Dialog drawn inside the recorder's own window, since the recorder runs in a service and has no
 * activity to own a platform dialog. The edit variant shows the message in an editable field
 * that getDialogTextView returns.
 */
public class DialogWindow implements View.OnClickListener {

	private final ViewGroup parentView;
	private final View rootView;
	private final TextView text_title, text_message;
	private final EditText edit_message;
	private final Button btn_positive, btn_negative;
	private final boolean isEditMode;

	private Runnable positiveRunnable, negativeRunnable;
	private Runnable onDismissListener;

	public DialogWindow(Context context, ViewGroup parentView, boolean isEditMode) {
		this.parentView = parentView;
		this.isEditMode = isEditMode;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_window, parentView, false);
		text_title = (TextView) rootView.findViewById(R.id.dialog_title);
		text_message = (TextView) rootView.findViewById(R.id.dialog_message);
		edit_message = (EditText) rootView.findViewById(R.id.dialog_edit);
		btn_positive = (Button) rootView.findViewById(R.id.dialog_btn_positive);
		btn_negative = (Button) rootView.findViewById(R.id.dialog_btn_negative);
		btn_positive.setOnClickListener(this);
		btn_negative.setOnClickListener(this);
		text_message.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
		edit_message.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the dialog over the window; a null negative text leaves only the positive button.
	 * Either button closes the dialog before its runnable runs.
	 */
	public void showAlertDialog(String title, String message, String positiveText, Runnable positive,
			String negativeText, Runnable negative) {
		dismiss();
		positiveRunnable = positive;
		negativeRunnable = negative;
		text_title.setText(title);
		if (isEditMode) {
			edit_message.setText(message);
		} else {
			text_message.setText(message);
		}
		btn_positive.setText(positiveText);
		btn_negative.setText(negativeText);
		btn_negative.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
		parentView.addView(rootView);
	}

	public TextView getDialogTextView() {
		return isEditMode ? edit_message : text_message;
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void setOnDismissListener(Runnable onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * Returns true when a shown dialog was closed.
	 */
	public boolean dismiss() {
		if (isShowing()) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			if (onDismissListener != null) {
				onDismissListener.run();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Runnable runnable = v == btn_positive ? positiveRunnable : negativeRunnable;
		dismiss();
		if (runnable != null) {
			runnable.run();
		}
	}
}
