/*
 * Reads and writes string values in one private preferences file named by NAME, shared by every
 * caller.
 */
package com.garvinor.oversea.utils;

import android.content.Context;

/**
 * 本地配置读写
 */
public class SharedPreferUtil {
	private final static String NAME = "oversea";

	public static void write(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String read(Context context, String key) {
		// Returns null for a key that was never written.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
