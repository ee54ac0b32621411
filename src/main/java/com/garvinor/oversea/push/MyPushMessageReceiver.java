/*
 * Saves the push userId and channelId to local preferences through SharedPreferUtil, but only when
 * binding to the push service reports success.
 */
package com.garvinor.oversea.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garvinor.oversea.utils.SharedPreferUtil;

/**
 * 百度推送接收器：绑定成功后保存 userId 和 channelId
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Zero means success. On any other code the previously stored values are left untouched.
		if (errorCode == 0) {
			SharedPreferUtil.write(context, "userId", userId);
			SharedPreferUtil.write(context, "channelId", channelId);
		}
	}
}
