/*
 * Checks the application object. The splash's boot image falls back to the bundled welcome
 * drawable until prefs name a stored image, which then loads into the app's image-loader memory
 * cache that onLowMemory empties. Also checks that the crash handler set in onCreate writes an
 * EShop-Crash file and passes the exception on.
 */
package com.garvinor.oversea.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import com.garvinor.oversea.R;
import com.garvinor.oversea.activity.AppStartActivity;
import com.garvinor.oversea.utils.SharedPreferUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private ImageView bootImage() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		// An empty DhcpInfo means gateway 0, so the splash sees no wifi gateway.
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
		return Robolectric.buildActivity(AppStartActivity.class).setup().get().findViewById(R.id.iv_boot_image);
	}

	@Test
	public void splashShowsStoredBootImageAndLowMemoryClearsCache() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(R.drawable.welcome, shadowOf(bootImage().getDrawable()).getCreatedFromResId());

		File png = new File(app.getFilesDir(), "boot.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 8×8 PNG, so the loader can decode it into a BitmapDrawable.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SharedPreferUtil.write(app, "imgUrl", "file://" + png.getPath());
		SharedPreferUtil.write(app, "version", "1");
		ImageView view = bootImage();
		// Loading is asynchronous: at most 200 rounds of 20 ms, about 4 seconds.
		for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		// The cache must hold the image first, or clearing it would prove nothing.
		assertFalse(app.imageLoaderUtil.getImageLoader().getMemoryCache().keys().isEmpty());
		app.onLowMemory();
		assertTrue(app.imageLoaderUtil.getImageLoader().getMemoryCache().keys().isEmpty());
	}

	@Test
	public void crashIsWrittenToPrefixedFileThenPassedOn() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Installed before onCreate so the app's handler finds it as the previous default and
		// passes crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passedOn.add(e);
			}
		});
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Called again by hand so the app picks up the handler above.
		app.onCreate();
		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("EShop-Crash"));
		assertEquals(1, logs.length);
		String text = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(text.contains("java.lang.RuntimeException: boom"));
		// The very same exception object reaches the previous handler.
		assertSame(crash, passedOn.get(0));
	}
}
