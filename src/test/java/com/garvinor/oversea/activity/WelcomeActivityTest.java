/*
 * Checks the splash-to-guide flow with no wifi gateway. Leaving the splash early opens nothing;
 * otherwise the first start opens a five-page guide whose dots follow the page. Its go button
 * opens MainActivity and stores first_install, so later starts skip the guide. Also checks that
 * the guide's loading dialog can be shown from a background thread and hidden again.
 */
package com.garvinor.oversea.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;
import com.garvinor.oversea.utils.SharedPreferUtil;
import com.garvinor.oversea.view.CustomProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** 启动闪屏（leave：用户随即离开），3 秒后返回它打开的界面 */
	private Intent startSplash(boolean leave) {
		// 未连 WIFI 的设备：网关 0.0.0.0
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		ActivityController<AppStartActivity> splash = Robolectric.buildActivity(AppStartActivity.class).setup();
		if (leave) {
			// Destroying the splash before the 3 seconds pass must cancel its delayed start.
			splash.pause().stop().destroy();
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Null when the splash started nothing.
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	private void assertDots(Activity activity, int current) {
		int[] dots = { R.id.page0, R.id.page1, R.id.page2, R.id.page3, R.id.page4 };
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = activity.findViewById(dots[i]);
			// Compared by the resource id Robolectric records for each drawable; only the current
			// page's dot is page_now.
			assertEquals("dot " + i, i == current ? R.drawable.page_now : R.drawable.page,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void firstStartShowsGuideAndGoSkipsItNextTime() {
		// An early exit must not count as having seen the guide, since the next start still shows
		// it.
		assertNull(startSplash(true));
		Intent intent = startSplash(false);
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		ViewPager pager = welcome.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertDots(welcome, 0);

		pager.setCurrentItem(4);
		// Idled so that posted page-change work has run before the dots are checked.
		shadowOf(getMainLooper()).idle();
		assertDots(welcome, 4);

		welcome.findViewById(R.id.go).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals("1", SharedPreferUtil.read(welcome, "first_install"));

		assertEquals(MainActivity.class.getName(), startSplash(false).getComponent().getClassName());
	}

	@Test
	public void loadingDialogShowsAndHides() throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 后台线程调用：交给主线程显示，线程随即结束
		Thread worker = new Thread(welcome::showLoading);
		worker.start();
		// Waits at most 2 s; a worker still alive would mean showLoading blocked on the main
		// thread.
		worker.join(2000);
		assertFalse(worker.isAlive());
		// The dialog appears only once the main looper runs what showLoading posted.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialog);
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.id_tv_loadingmsg) != null);

		// Called on the main thread, so the dialog hides with no idle.
		welcome.hideLoading();
		assertFalse(dialog.isShowing());
	}
}
