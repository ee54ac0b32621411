/*
 * Helpers for short toasts and a centred network-failure dialog. show must be called on a thread
 * with a looper. showInf posts the same call to the main looper, so it can be called from any
 * thread.
 */
package com.garvinor.oversea.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具
 */
public class TipsUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 任意线程中提示
	public static void showInf(final Context context, final String msg) {
		// The toast appears later, when the main looper runs the posted task, after showInf has
		// returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(context, msg);
			}
		});
	}

	// 居中文字对话框，按钮回调监听器
	public static void showTextDialogCenter(Context context, final View.OnClickListener listener) {
		// Message and button text are fixed. Only the click behaviour comes from the caller.
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage("网络连接失败，请检查网络")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives the dialog's positive Button as the clicked View,
						// like an ordinary button click.
						listener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
}
