/*
 * Target of Gson in DownloadManager.checkDownload. The public fields are filled from JSON keys of
 * the same names.
 */
package com.garvinor.oversea.update;

/**
 * 服务器上的最新版本
 */
public class VersionInfo {
	public int versionCode;
	public String apkUrl;
}
