/*
 * Drives the QR scan round trip: the page's scanQR starts the capture screen for a result. A
 * made-up NV21 preview frame holding a QR code is fed to the camera callback, and the decoded text
 * returns to the WebView as a getQRCode call. A blank frame must keep scanning going, and pausing
 * must release the camera.
 */
package com.garvinor.oversea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Test
	public void scanQRReturnsDecodedTextToThePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MainActivity.myJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("webactivity")).scanQR();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);

		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
		// Firing surfaceCreated by hand is what makes the activity open its camera, which is then
		// read back from its camera field.
		Camera camera = surfaceCreated(capture);
		// The quotes in the text check that they are escaped on the way into JavaScript.
		shadowOf(camera).invokePreviewCallback(frame(camera, "shop \"QR\""));
		await(() -> capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("shop \"QR\"", result.getStringExtra("resultString"));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Each quote comes out backslash-escaped inside the double-quoted argument.
		assertEquals("javascript:getQRCode(\"shop \\\"QR\\\"\")", shadowOf(main.webView).getLastLoadedUrl());
	}

	@Test
	public void blankFrameKeepsScanningAndPauseReleasesCamera() throws Exception {
		ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
		Camera camera = surfaceCreated(controller.get());
		ShadowCamera shadowCamera = shadowOf(camera);
		shadowCamera.invokePreviewCallback(frame(camera, null));
		// the shadow keeps a one-shot callback: clear it to see the next frame asked for
		ReflectionHelpers.setField(shadowCamera, "previewCallback", null);
		// A callback set again means the activity asked for another frame after failing to decode
		// the blank one.
		await(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") != null);
		assertFalse(controller.get().isFinishing());
		assertNull(shadowOf(controller.get()).getResultIntent());

		controller.pause();
		assertTrue(shadowCamera.isReleased());
	}

	private static Camera surfaceCreated(MipcaActivityCapture capture) {
		SurfaceView view = capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture.camera;
	}

	// NV21 frame at the preview size: the QR code in the Y plane, white elsewhere
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full Y plane of width×height bytes plus interleaved chroma at half that, hence
		// ×3/2; 640×480 gives 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// A 240×240 code drawn at offset 100 needs a preview of at least 340 pixels each way,
			// or the index falls outside the array.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					// Dark modules become luma 0 at row y+100, column x+100, indexed row by row
					// with the preview width as stride.
					if (qr.get(x, y)) data[(y + 100) * size.width + x + 100] = 0;
				}
			}
		}
		return data;
	}

	// decoding runs on its own thread and answers through the main looper
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 10 ms, about 5 seconds.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
