/*
 * Drives MainActivity's push, location and payment paths under Robolectric. Starting it binds push
 * and keeps the user and channel ids in prefs across starts, while a missing api_key stores
 * nothing. The page's getLocation joins city, district and street once a location is known, and
 * the payment screen's answer ends up as a payResult call in the WebView.
 */
package com.garvinor.oversea.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.utils.SharedPreferUtil;
import com.pingplusplus.android.PaymentActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushLocationPayTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idled so the push broadcast, delivered through the main looper, reaches the receiver
		// before prefs are read.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void startingMainBindsPushAndKeepsTheIds() {
		start();
		String userId = SharedPreferUtil.read(app, "userId");
		String channelId = SharedPreferUtil.read(app, "channelId");
		assertNotNull(userId);
		assertNotNull(channelId);
		// After userId is cleared, a second start must bring back the same ids, which the push
		// side keeps per install.
		SharedPreferUtil.write(app, "userId", null);
		start();
		assertEquals(userId, SharedPreferUtil.read(app, "userId"));
		assertEquals(channelId, SharedPreferUtil.read(app, "channelId"));
	}

	@Test
	public void missingApiKeyStoresNothing() throws Exception {
		// Removing api_key from the app's manifest metadata makes the push start end in an error,
		// so no ids are stored.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("api_key");
		start();
		assertNull(SharedPreferUtil.read(app, "userId"));
		assertNull(SharedPreferUtil.read(app, "channelId"));
	}

	@Test
	public void getLocationReturnsCityDistrictStreetOnceThereIsAFix() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		MainActivity.myJavaScriptInterface js = (MainActivity.myJavaScriptInterface) shadowOf(main.webView)
				.getJavascriptInterface("webactivity");
		// No known location yet, so the page gets null.
		assertNull(js.getLocation());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		address.setSubLocality("黄浦区");
		address.setThoroughfare("南京东路");
		// The geocoder sits inside the location client, so it is reached by reflection to set its
		// answer.
		shadowOf((Geocoder) field(main.mLocationClient, "geocoder"))
				.setFromLocation(Collections.singletonList(address));
		// The three parts are joined with no separator.
		assertEquals("上海市黄浦区南京东路", js.getLocation());

		// 界面销毁后定位停止，不再交给监听器
		controller.destroy();
		// Cleared first so that any new delivery would show up in prefs.
		SharedPreferUtil.write(app, "location", null);
		main.mLocationClient.requestLocation();
		assertNull(SharedPreferUtil.read(app, "location"));
	}

	@Test
	public void paymentScreenAnswerReachesPayResult() throws Exception {
		assertEquals("javascript:payResult(\"cancel\")", payResultFor("{\"id\":\"ch_1\",\"amount\":100}"));
		assertEquals("javascript:payResult(\"invalid\")", payResultFor("<html>"));
	}

	// 把服务端返回的 charge 交给 MainActivity，走完支付页面，返回 WebView 最后加载的地址
	private String payResultFor(String charge) throws Exception {
		MainActivity main = start();
		((Handler) field(main, "handler")).obtainMessage(1, charge).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(),
				app.getPackageManager().resolveActivity(request, 0).activityInfo.targetActivity);
		Activity pay = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
		shadowOf(main).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return shadowOf(main.webView).getLastLoadedUrl();
	}
}
