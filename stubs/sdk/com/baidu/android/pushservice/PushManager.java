/* Stand-in for the Baidu push SDK's PushManager: startWork registers this install with the push service, giving it a user id and a channel id that stay the same across starts, and hands them (or an error code) to the app's PushMessageReceiver by broadcast. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

public class PushManager {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	// 没有 api key 时的错误码
	private static final int ERROR_NO_API_KEY = 10001;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("request_id", Long.toHexString(new SecureRandom().nextLong()));
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra("error_code", ERROR_NO_API_KEY);
		} else {
			// 本机的推送身份只生成一次，之后每次启动都相同
			SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
			if (!sp.contains("user_id")) {
				// The ids are made up locally at random, unlike the Baidu SDK, which gets them
				// from its push server when binding.
				SecureRandom random = new SecureRandom();
				sp.edit().putString("user_id", Long.toString(random.nextLong() & Long.MAX_VALUE))
						.putString("channel_id", Long.toString(random.nextLong() & Long.MAX_VALUE))
						.commit();
			}
			intent.putExtra("error_code", 0);
			intent.putExtra("appid", apiKey);// 替身没有单独的应用 id，用 api key 代替
			intent.putExtra("user_id", sp.getString("user_id", null));
			intent.putExtra("channel_id", sp.getString("channel_id", null));
		}
		context.sendBroadcast(intent);
	}
}
