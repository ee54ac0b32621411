/*
 * Exercises MainActivity under Robolectric through its WebView and the JavaScript object
 * registered as "webactivity". It covers tab switching and menu visibility, load-error handling
 * and retry, which deep links get loaded, back-key handling, sound loading, device helpers, the
 * payment error path and file-chooser results. setUp builds a fresh activity for each test and
 * fetches its shadow WebView and bridge object.
 */
package com.garvinor.oversea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private ShadowWebView web;
	/**
	 * The bridge object the page calls. Tests call its methods directly, as the page would.
	 */
	private MainActivity.myJavaScriptInterface js;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(activity.webView);
		js = (MainActivity.myJavaScriptInterface) web.getJavascriptInterface("webactivity");
	}

	/**
	 * Checks all five tabs at once. Example: assertTab(1) expects act2 on the shop button with
	 * bottom_red text, and plain icons with bottom_whit text on the other four.
	 */
	private void assertTab(int selected) {
		int[] icons = { R.drawable.index, R.drawable.act, R.drawable.classf, R.drawable.car, R.drawable.myself };
		int[] on = { R.drawable.index2, R.drawable.act2, R.drawable.classf2, R.drawable.car2, R.drawable.myself2 };
		for (int i = 0; i < 5; i++) {
			ImageView btn = activity.findViewById(TABS[2 * i]);
			TextView tv = activity.findViewById(TABS[2 * i + 1]);
			assertEquals(i == selected ? on[i] : icons[i], shadowOf(btn.getDrawable()).getCreatedFromResId());
			assertEquals(activity.getResources().getColor(i == selected ? R.color.bottom_red : R.color.bottom_whit),
					tv.getCurrentTextColor());
		}
	}

	/**
	 * Button and label ids in tab order, so tab i's button is TABS[2*i] and its label is
	 * TABS[2*i+1].
	 */
	private static final int[] TABS = { R.id.tab_main_btn, R.id.tab_main_tv, R.id.tab_shop_btn, R.id.tab_shop_tv,
			R.id.tab_server_btn, R.id.tab_server_tv, R.id.tab_car_btn, R.id.tab_car_tv, R.id.tab_me_btn,
			R.id.tab_me_tv };

	@Test
	public void tabsAndMenuFollowClicksAndScript() {
		// The home page is loaded as soon as the activity is set up.
		assertEquals("https://m.shop.example/index.htm", web.getLastLoadedUrl());
		// 挂着 JS 桥的页面不能读本地文件
		assertFalse(activity.webView.getSettings().getAllowFileAccess());
		assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs());
		assertTab(0);
		activity.findViewById(R.id.tab_shop_btn).performClick();
		assertEquals("https://m.shop.example/store/list.htm", web.getLastLoadedUrl());
		assertTab(1);
		// idle() runs whatever these bridge calls queued on the main looper before the checks.
		js.switchMenu("3");
		js.hideMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// Menu "3" selects the cart tab, index 3.
		assertEquals("https://m.shop.example/shoppingCartAction/goodsCartList.htm", web.getLastLoadedUrl());
		assertTab(3);
		assertEquals(View.GONE, activity.findViewById(R.id.ly_main).getVisibility());
		js.showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_main).getVisibility());
	}

	@Test
	public void failedLoadShowsErrorViewAndRetryReloadsHome() {
		WebViewClient client = web.getWebViewClient();
		View errorNet = activity.findViewById(R.id.error_net);
		// A rate-limit error must leave the error view hidden and show no dialog. The host-lookup
		// error below must show both.
		client.onReceivedError(activity.webView, WebViewClient.ERROR_TOO_MANY_REQUESTS, "too many requests", "https://m.shop.example/");
		assertEquals(View.GONE, errorNet.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://m.shop.example/");
		assertEquals(View.VISIBLE, errorNet.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Switching tabs first shows that retry goes back to the home page, not the selected tab's
		// page, with exactly one reload.
		activity.findViewById(R.id.tab_me_btn).performClick();
		errorNet.performClick();
		assertEquals(View.GONE, errorNet.getVisibility());
		assertEquals("https://m.shop.example/index.htm", web.getLastLoadedUrl());
		assertEquals(1, web.getReloadInvocations());
	}

	/**
	 * Builds a separate activity from a VIEW intent and returns the URL its WebView loaded.
	 */
	private String deepLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get().webView).getLastLoadedUrl();
	}

	@Test
	public void deepLinksLoadOnlyTheShop() {
		// Accepted: the shop host over https, and the custom scheme on the shop host, which is
		// loaded as https. Each rejected form falls back to the home page: another host, user info
		// before the host, a backslash in the path, and the custom scheme with another host.
		assertEquals("https://m.shop.example/goods/1.htm", deepLink("https://m.shop.example/goods/1.htm"));
		String scheme = activity.getString(R.string.scheme);
		assertEquals("https://m.shop.example/goods/2.htm", deepLink(scheme + "://m.shop.example/goods/2.htm"));
		String home = "https://m.shop.example/index.htm";
		assertEquals(home, deepLink("https://evil.example/goods/1.htm"));
		assertEquals(home, deepLink("https://user@m.shop.example/goods/1.htm"));
		assertEquals(home, deepLink("https://m.shop.example/\\goods/1.htm"));
		assertEquals(home, deepLink(scheme + "://evil.example/"));
	}

	@Test
	public void backKeyGoesBackInWebHistoryFirst() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history, the back key is consumed and goBack runs once. Without history, the second
		// press must not call goBack again.
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void soundsLoadedFromAssetsPlay() throws Exception {
		Field field = MainActivity.class.getDeclaredField("soundPoolMap");
		field.setAccessible(true);
		Map<?, ?> sounds = (Map<?, ?>) field.get(activity);
		// The sounds load asynchronously. The loop polls up to 100 × 20 ms, about 2 seconds, until
		// both keys are present.
		for (int i = 0; i < 100 && sounds.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertTrue(sounds.containsKey("shake") && sounds.containsKey("order_remind"));
		// These calls only have to complete without throwing.
		js.playShakeSound();
		js.playOrderSound();
		js.playSound("shake");
	}

	@Test
	public void deviceHelpers() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		// getDeviceMac reports the MAC of the current WiFi connection info. The phone number
		// starts as null and then returns what was set.
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("02:11:22:33:44:55", js.getDeviceMac());
		assertNull(js.getPhoneNumber());
		js.setPhoneNumber("13800000000");
		assertEquals("13800000000", js.getPhoneNumber());
		js.vibrator();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// vibrator() must use the pattern 200, 200.
		assertArrayEquals(new long[] { 200, 200 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void payWithoutShopToastsUrlError() {
		// This request ends in the "URL返回错误" toast once the main looper idles, and no activity is
		// started.
		js.pay("o1", "100", "鞋", "wx");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("URL返回错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fileChooserHandsPickedUriOrNullToPage() {
		// Starts at Uri.EMPTY so that a null delivered on cancel differs from no callback at all.
		final AtomicReference<Uri> picked = new AtomicReference<Uri>(Uri.EMPTY);
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				picked.set(value);
			}
		};
		web.getWebChromeClient().openFileChooser(callback, "image/*", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chooser wraps the real GET_CONTENT intent in EXTRA_INTENT.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, picked.get());
		// Second round: a cancelled pick must still answer the page, with null.
		web.getWebChromeClient().openFileChooser(callback, "image/*", "");
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(picked.get());
	}
}
