/* Stand-in for the Baidu push SDK's PushMessageReceiver: the app's receiver extends it; it turns the push service's RECEIVE broadcast from PushManager.startWork into a call of onBind. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only onBind is called here; Baidu's receiver also calls onMessage, onUnbind and others.
		if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
			onBind(context, intent.getIntExtra("error_code", -1), intent.getStringExtra("appid"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);
}
