/*
 * Scans barcodes by showing the rear camera on the preview surface, then decoding one preview
 * frame at a time with ZXing on a worker thread. When a frame decodes, it finishes with RESULT_OK
 * and the text in the "resultString" extra. The camera opens in surfaceCreated, or in onResume
 * when the surface still exists, and is released in onPause. A failed frame re-arms the one-shot
 * callback from the UI thread. So a new frame is requested only after the previous decode has
 * finished with the shared reader.
 */
package com.garvinor.oversea.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvinor.oversea.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 二维码扫描：相机预览帧逐帧交给 ZXing 解码，结果以 resultString 返回
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null while paused. The UI-thread continuation checks it before re-arming, so a frame decoded
	 * after onPause does not touch a released camera.
	 */
	Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Shared by every frame's worker thread and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch the surface is not ready yet and surfaceCreated opens the camera
		// instead. This branch covers returning from pause while the surface is still alive.
		if (surfaceHolder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no further frame is delivered to this
			// activity.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void openCamera() {
		camera = Camera.open();// 后置摄像头
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Preview must be running for the one-shot callback to receive a frame. That callback
		// fires for the next frame only, then must be set again.
		camera.startPreview();
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later onResume waits for surfaceCreated instead of binding a destroyed
		// surface.
		surfaceHolder = null;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read here, before handing off to the worker. The luminance source covers the
		// whole frame: offset 0,0, full width and height, not reversed.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		// Decoding runs off the UI thread so the activity stays responsive while ZXing works.
		new Thread() {
			@Override
			public void run() {
				Result result = null;
				try {
					result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
							data, size.width, size.height, 0, 0, size.width, size.height, false))));
				} catch (ReaderException e) {
					// 本帧没有二维码
				} finally {
					// Runs whether decode returned or threw, so the next frame starts with a reset
					// reader.
					reader.reset();
				}
				final Result found = result;
				// Finishing and camera calls go back to the UI thread, where onPause also changes
				// the camera field.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (found != null) {
							setResult(RESULT_OK, new Intent().putExtra("resultString", found.getText()));
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);// 继续扫描下一帧
						}
					}
				});
			}
		}.start();
	}
}
