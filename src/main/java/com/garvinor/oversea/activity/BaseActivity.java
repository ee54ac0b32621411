/*
 * Base activity that gives subclasses one loading dialog, the application object, and a shortcut
 * for starting another activity with optional extras.
 */
package com.garvinor.oversea.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvinor.oversea.app.MyApplication;
import com.garvinor.oversea.view.CustomProgressDialog;

public class BaseActivity extends FragmentActivity{
	public MyApplication myApplication;
	public Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created once per instance here, so showLoading and hideLoading must not be
		// called before onCreate.
		if(dialog == null) {
			dialog = CustomProgressDialog.createDialog(this);
		}
		this.myApplication = (MyApplication) getApplication();
	}
	
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

	public void renderTo(Context ctx, Class<?> clazz) {
		this.renderTo(ctx, clazz, null);
	}

	public void renderTo(Context ctx, Class<?> clazz, Bundle data) {
		Intent intent = new Intent(ctx, clazz);
		// A null bundle starts the activity with no extras.
		if (data != null) {
			intent.putExtras(data);
		}
		startActivity(intent);
	}
	
	public void showLoading() {
		// Posting through runOnUiThread lets background callbacks show or hide the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}
	
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
