/*
 * Checks the update flow against the local shop server serving stubs/shop. A newer served version
 * shows the update notice, then a progress dialog while the apk downloads, then the installer
 * opened on the file. An installed version equal to the served one only toasts, and only when the
 * check was asked for.
 */
package com.garvinor.oversea.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * A relative path, so the tests must run from the project root; the folder holds the apk the
	 * server offers.
	 */
	private static final File SHOP = new File("stubs/shop");
	private static ShopServer server;

	@BeforeClass
	public static void startShop() throws Exception {
		server = ShopServer.start(SHOP);
	}

	@AfterClass
	public static void stopShop() {
		server.stop();
	}

	// 轮询主线程消息，最多等 15 秒
	private static <T> T waitFor(Supplier<T> s) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			// Idled before each check so that work posted since the last round is seen first.
			shadowOf(Looper.getMainLooper()).idle();
			T t = s.get();
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static File shopApk() {
		return SHOP.listFiles((d, n) -> n.endsWith(".apk"))[0];
	}

	private static AlertDialog dialogTitled(Activity a, int title) throws InterruptedException {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Matched by title because the latest alert dialog may still be one shown earlier.
			return d != null && a.getString(title).equals(shadowOf(d).getTitle().toString()) ? d : null;
		});
	}

	@Test
	public void newerVersionDownloadsAndOpensInstaller() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog notice = dialogTitled(a, R.string.soft_update_title);
		assertEquals(a.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog progress = dialogTitled(a, R.string.soft_updating);
		Intent install = waitFor(() -> {
			// The installer is started from the application, hence reading the application's
			// started activities and the NEW_TASK flag below.
			Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
		});
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(Files.readAllBytes(shopApk().toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("已下载100%", ((TextView) progress.findViewById(R.id.progressCount_text)).getText().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sameVersionOnlyToastsWhenAsked() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String name = shopApk().getName();
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode =
				Integer.parseInt(name.substring(name.lastIndexOf('-') + 1, name.length() - 4));
		// true asks for a toast when already up to date; the check runs in the background, so the
		// toast is awaited.
		new DownloadManager(a, true).checkDownload();
		assertEquals("已经是最新版本", waitFor(ShadowToast::getTextOfLatestToast));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
