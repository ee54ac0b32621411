/*
 * Checks a server for a newer build and, if there is one, asks the user, downloads the package and
 * opens the system installer. checkDownload fetches JSON into VersionInfo and compares its
 * versionCode with the installed one. Confirming the notice opens a progress dialog and starts a
 * background download thread. That thread writes the file and posts progress and completion to a
 * main-looper Handler, which updates the bar and starts installation. The fields progress,
 * cancelUpdate and mApkFile are shared between the download thread and the UI thread.
 */
package com.garvinor.oversea.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvinor.oversea.R;
import com.garvinor.oversea.app.Constant;
import com.garvinor.oversea.utils.TipsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检测与更新下载
 */
public class DownloadManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;

	/**
	 * Used for dialogs, string resources, the files directory, package info and starting the
	 * installer.
	 */
	private Context mContext;
	/* 已是最新版本时是否提示 */
	private boolean isShowNoUpdate;
	/**
	 * Set only by a successful check. showDownloadDialog and downloadApk read apkUrl from it, so
	 * they run after checkDownload has succeeded.
	 */
	private VersionInfo mVersionInfo;
	/* 下载保存的文件 */
	private File mApkFile;
	/* 下载进度 */
	private int progress;
	/* 是否取消下载 */
	private boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private TextView mProgressText;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so messages sent from the download thread are handled on the UI
	 * thread. DOWNLOAD carries no value and reads the shared progress field.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				mProgressText.setText(mContext.getString(R.string.update_progress_text, progress));
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// mApkFile was assigned on the download thread before this message was sent.
				installApk();
				break;
			}
		}
	};

	/**
	 * When isShowNoUpdate is true, a check that finds no newer build shows a toast. Otherwise it
	 * stays silent.
	 */
	public DownloadManager(Context context, boolean isShowNoUpdate) {
		this.mContext = context;
		this.isShowNoUpdate = isShowNoUpdate;
	}

	/**
	 * 检测是否有新版本
	 */
	public void checkDownload() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Constant.URL_CHECK_VERSION, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("检测版本失败:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					// A parse error, or a null object from an empty body, ends up in the Throwable
					// catch below and is only printed.
					mVersionInfo = new Gson().fromJson(info.result, VersionInfo.class);
					// Strictly greater, so an equal code means no update. Example: server 12 and
					// installed 11 shows the notice; server 11 shows a toast only if
					// isShowNoUpdate is set.
					if (mVersionInfo.versionCode > getVersionCode()) {
						showNoticeDialog();
					} else if (isShowNoUpdate) {
						TipsUtil.show(mContext, "已经是最新版本");
					}
				} catch (Throwable e) {
					System.out.println("获取版本信息失败");
				}
			}
		});
	}

	/**
	 * 当前安装的版本号
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server versionCode count as newer.
			return 0;
		}
	}

	/**
	 * 更新提示对话框
	 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 下载进度对话框
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.upgrade_apk, null);
		mProgress = v.findViewById(R.id.progressbar);
		mProgressText = v.findViewById(R.id.progressCount_text);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only sets the flag. The download loop tests it before each read and then
						// skips the finish message.
						cancelUpdate = true;
					}
				}).show();
		// Started after the views are assigned, because the handler writes into mProgress and
		// mProgressText.
		downloadApk();
	}

	/**
	 * 后台线程下载安装包
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mVersionInfo.apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Named after the URL's last path segment and stored in the app's private
					// files directory.
					mApkFile = new File(mContext.getFilesDir(), Uri.parse(mVersionInfo.apkUrl).getLastPathSegment());
					FileOutputStream fos = new FileOutputStream(mApkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// 点击取消就停止下载
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Float division avoids integer truncation to 0. Example: 307200 of
						// 1024000 bytes gives 0.3 × 100 = 30.
						int percent = (int) (((float) count / length) * 100);
						// 百分比变了才刷新界面，不必每读 1KB 发一次消息
						if (percent != progress) {
							progress = percent;
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
					}
					fos.close();
					is.close();
					// A cancelled download never sends DOWNLOAD_FINISH, so installation is not
					// started.
					if (!cancelUpdate) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
