/* Stand-in for the Ping++ SDK's PaymentActivity, the payment screen: a billing stand-in that never pays. It reads the charge from the CHARGE extra and answers RESULT_OK with pay_result "invalid" when the charge is missing or not a JSON object, else "cancel". */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		String result = "invalid";
		if (charge != null) {
			try {
				new JSONObject(charge);
				result = "cancel";// 替身不扣款，有效的 charge 也只当作用户取消
			} catch (JSONException e) {
				result = "invalid";
			}
		}
		if (PingppLog.DEBUG) {
			Log.d("PING++", "charge: " + charge + " -> " + result);
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
