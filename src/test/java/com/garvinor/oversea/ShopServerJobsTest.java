/*
 * Runs the splash screen and MainActivity under Robolectric against one local ShopServer, started
 * for the whole class over a temp folder. Each test checks what the app sends to the server and
 * what the app does with the answers. The server's request log and bindings outlive each test, so
 * a test that wants only its own requests slices the log from the size it noted first. Background
 * answers arrive through the main looper, so waits sleep and idle that looper until a condition
 * holds.
 */
package com.garvinor.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.garvinor.oversea.activity.AppStartActivity;
import com.garvinor.oversea.utils.SharedPreferUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** 商城服务器和门店WIFI网关替身上的任务：启动图、WIFI认证、推送绑定上传、支付 */
@RunWith(RobolectricTestRunner.class)
public class ShopServerJobsTest {
	private static final String CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static File folder;
	private static ShopServer server;

	@BeforeClass
	public static void startShop() throws Exception {
		// The server is started over this folder; whether boot.png is in it decides, as the two
		// boot-image tests show, whether the answer names an image.
		folder = Files.createTempDirectory("shop").toFile();
		server = ShopServer.start(folder);
	}

	@AfterClass
	public static void stopShop() {
		server.stop();
	}

	// 后台请求在主线程回调：短睡并执行主线程消息，直到条件成立或超时
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	// Robolectric 的 WifiManager 默认没有 DhcpInfo
	private static void wifi(String ssid, int gateway) {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// The gateway is in DhcpInfo's int form; the splash tests pass 0, and the store test
		// passes loopback so the app reaches the local server as its gateway.
		dhcp.gateway = gateway;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	// Glide 是单例，Robolectric 在测试间沿用它：前一测试没等到回调的加载任务留在引擎里，
	// 同一地址的新加载只挂到那个任务上、不再请求。启动闪屏前换一个新的 Glide，如同新进程
	private static void startSplashPast3s() throws Exception {
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		wifi("home", 0);
		Robolectric.buildActivity(AppStartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void bootImageAnswerLandsInPrefs() throws Exception {
		File boot = new File(folder, "boot.png");
		// Any bytes will do: only the stored URL is checked, not the image.
		Files.write(boot.toPath(), new byte[] { 1, 2, 3 });
		startSplashPast3s();
		// The test waits on version and then reads imgUrl at once, so both must be stored in the
		// same step of handling the answer.
		await(() -> SharedPreferUtil.read(app(), "version") != null);
		assertEquals("https://m.shop.example/boot.png", SharedPreferUtil.read(app(), "imgUrl"));
		await(() -> server.requests.contains("GET /welcome.gif"));
		// Deleted so that emptyBootAnswerChangesNothing, which shares the folder, finds no image
		// whatever order the tests run in.
		boot.delete();
	}

	@Test
	public void emptyBootAnswerChangesNothing() throws Exception {
		SharedPreferUtil.write(app(), "imgUrl", "https://m.shop.example/old.png");
		SharedPreferUtil.write(app(), "version", "1");
		// Only requests logged after this index count, since the log also holds those of earlier
		// tests.
		int asked = server.requests.size();
		startSplashPast3s();
		await(() -> server.requests.subList(asked, server.requests.size()).contains("POST /mobileService/showBootImg.htm"));
		// Seeing the request only proves it was sent; 300 ms more and an idle give its answer time
		// to be handled before checking that nothing changed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://m.shop.example/old.png", SharedPreferUtil.read(app(), "imgUrl"));
		assertEquals("1", SharedPreferUtil.read(app(), "version"));
	}

	@Test
	public void storeWifiLogsInWithSavedPhoneOnly() throws Exception {
		wifi("乐购-Free", 0x0100007f); // 网关 127.0.0.1

		Robolectric.buildActivity(AppStartActivity.class).setup();
		await(() -> "WIFI认证失败".equals(ShadowToast.getTextOfLatestToast()));

		SharedPreferUtil.write(app(), "phone", "13800000000");
		Robolectric.buildActivity(AppStartActivity.class).setup();
		await(() -> "欢迎光临乐购".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static MainActivity.myJavaScriptInterface js(MainActivity activity) {
		return (MainActivity.myJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("webactivity");
	}

	@Test
	public void pushBindingReachesShop() throws Exception {
		SharedPreferUtil.write(app(), "userId", "u1");
		SharedPreferUtil.write(app(), "channelId", "c1");
		MainActivity activity = main();
		// Setting the member id from the page starts the upload, which runs in the background;
		// hence the wait on the server's bindings.
		js(activity).setMemberId("m42");
		await(() -> bound("m42") != null);
		Map<String, String> binding = bound("m42");
		assertEquals(SharedPreferUtil.read(app(), "userId"), binding.get("user_id"));
		assertEquals(SharedPreferUtil.read(app(), "channelId"), binding.get("channel_id"));
		assertEquals("3", binding.get("device_type"));
	}

	private static Map<String, String> bound(String memberId) {
		// The server adds bindings on its own thread, so the list is read under its lock.
		synchronized (server.bindings) {
			for (Map<String, String> binding : server.bindings) {
				if (memberId.equals(binding.get("member_id"))) return binding;
			}
		}
		return null;
	}

	private static String pay(String order, String money) {
		MainActivity activity = main();
		js(activity).pay(order, money, "鞋", "wx");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The payment screen is WXPayEntryActivity in the app's own package, so the expected class
		// name is built from getPackageName().
		assertEquals(activity.getPackageName() + ".wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
		return intent.getStringExtra(CHARGE);
	}

	@Test
	public void payStartsPaymentWithShopCharge() throws Exception {
		JSONObject charge = new JSONObject(pay("o1", "100"));
		assertEquals("o1", charge.getString("order_no"));
		assertEquals("wx", charge.getString("channel"));
		assertEquals(100, charge.getInt("amount"));
		assertEquals("鞋", charge.getString("subject"));
		assertFalse(charge.getBoolean("paid"));
		assertTrue(charge.getString("id").length() > 0);
	}

	@Test
	public void refusedChargeTextGoesToPaymentScreen() {
		// 应用不看状态码：服务器拒绝(HTTP 400)的错误文字原样交给支付界面
		assertEquals("amount must be positive: 0", pay("o2", "0"));
	}
}
