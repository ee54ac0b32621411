/*
 * Walks the app's activity chain under Robolectric. It starts the launcher activity and lets the
 * main looper and background threads run. It prints visible text, web URLs, the latest dialog and
 * the latest toast, then builds the next activity that one started, until none is started. A local
 * shop server, loaded from the stubs/shop directory, is started first and stopped in finally even
 * if a step throws.
 */
package com.garvinor.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * Starts the app as a phone does, under Robolectric, with the shop stand-in answering:
 * the launcher activity, then each activity it starts, printing what is on screen.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		ShopServer server = ShopServer.start(new File("stubs/shop"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// 手机未连 WiFi 时的网络信息
			shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
			// The chain begins with the same intent a home-screen launch would use.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while (intent != null) {
				// targetActivity is set when the manifest entry is an alias, and the real class
				// has to be built.
				ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
				String name = info.targetActivity != null ? info.targetActivity : info.name;
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
						.setup().get();
				// Advances the paused main-looper clock by 4 seconds so delayed posts can run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
				// Each sleep gives real background threads time to finish, and the idle after it
				// runs what they posted back. 30 × 100 ms is about 3 seconds.
				for (int i = 0; i < 30; i++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
				}
				System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
				print(activity.getWindow().getDecorView());
				// Only the most recent dialog is printed, and only while it is still showing.
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("   dialog:");
					print(dialog.getWindow().getDecorView());
				}
				if (ShadowToast.getLatestToast() != null) {
					System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
				}
				// Null ends the loop. Otherwise this intent builds the next activity.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// WebView is tested first because it is also a ViewGroup and would otherwise be walked as
		// one.
		if (view instanceof WebView) {
			System.out.println("   web: " + ((WebView) view).getUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
