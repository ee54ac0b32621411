/*
 * Reads a string meta-data entry from this app's own application element in the manifest.
 */
package com.garvinor.oversea.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data. A missing key also
			// yields null, and a package-lookup failure is logged and falls through to null.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
