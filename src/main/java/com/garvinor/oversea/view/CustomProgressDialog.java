/*
 * Builds a loading dialog with the CustomProgressDialog style and layout. The constructor is
 * private, so createDialog is the only way to get one.
 */
package com.garvinor.oversea.view;

import android.app.Dialog;
import android.content.Context;

import com.garvinor.oversea.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// The content view is set here, so callers only need to call show().
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
