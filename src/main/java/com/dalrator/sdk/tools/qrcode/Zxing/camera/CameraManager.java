package com.dalrator.sdk.tools.qrcode.Zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the portrait scanner, runs its preview and hands single preview
 * frames to the decoder. The frames come from the sensor in landscape, so the decoder turns them
 * upright before building the luminance source (see DecodeHandler).
 */
public final class CameraManager {

	private final Context context;
	private Camera camera;
	/**
	 * Frame requests and the focus loop act only while this is true.
	 */
	private boolean previewing;
	private Point screenResolution;
	/** Preview size as the sensor delivers it, landscape: x is the long side. */
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera theCamera) {
			// Focus again every two seconds while previewing, for cameras without continuous focus.
			if (previewing && camera != null) {
				// The focus loop: startPreview posts focusAgain, which focuses, and this callback
				// posts it again after two seconds. stopPreview removes the pending post.
				focusHandler.postDelayed(focusAgain, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
	/**
	 * Bound to the looper of the thread that builds this manager.
	 */
	private final Handler focusHandler = new Handler();
	private final Runnable focusAgain = new Runnable() {
		@Override
		public void run() {
			if (previewing && camera != null) {
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (RuntimeException e) {
					// The camera may refuse while busy; the next frame request goes on regardless.
				}
			}
		}
	};
	private boolean useAutoFocusCalls;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera, points its preview at the surface and sets the preview size and focus.
	 * Throws IOException when there is no camera or it cannot show on the surface.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An already open camera is reused; a later call only points it at the new surface and
		// reads the settings again.
		Camera theCamera = camera;
		if (theCamera == null) {
			// Camera.open gives the first back-facing camera, or null when there is none.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		// Turns only the shown preview to portrait; frames given to the preview callback stay
		// landscape.
		theCamera.setDisplayOrientation(90);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen size as currently oriented; in portrait x is the short side. Needed before
		// findBestPreviewSize.
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
		Camera.Parameters parameters = theCamera.getParameters();
		Camera.Size size = findBestPreviewSize(parameters);
		cameraResolution = new Point(size.width, size.height);
		parameters.setPreviewSize(size.width, size.height);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Only FOCUS_MODE_AUTO needs explicit autoFocus calls; continuous focus works by itself
		// and without either the focus is fixed.
		useAutoFocusCalls = false;
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				useAutoFocusCalls = true;
			}
		}
		theCamera.setParameters(parameters);
		// Cleared so both rectangles are worked out again from the new screen and preview sizes.
		framingRect = null;
		framingRectInPreview = null;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/** Stops the preview if needed and releases the camera for other apps. */
	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (useAutoFocusCalls) {
				focusHandler.post(focusAgain);
			}
		}
	}

	public synchronized void stopPreview() {
		focusHandler.removeCallbacks(focusAgain);
		if (camera != null && previewing) {
			// Clears the one-shot callback so no frame arrives after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/** Turns the flash light on or off, where the camera has one. */
	public synchronized void setTorch(boolean on) {
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		// Changes the parameters only when the mode is supported and differs; cameras without a
		// torch are left alone.
		if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Asks for the next preview frame; it arrives at handler as message what, with the frame
	 * width in arg1, height in arg2 and the NV21 bytes in obj.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			// One-shot: one request yields one frame, so the decode loop asks again for each.
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The on-screen square the user aims the code into: three quarters of the screen width,
	 * centred, with its top at one sixth of the screen height (the hint text of
	 * QrCodeScannerActivity is placed right under it). Null before the camera is open.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// A 1080 x 1920 screen gives side 810, left 135, top 320: the square (135, 320)-(945,
			// 1130).
			int side = screenResolution.x * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = screenResolution.y / 6;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing square in the coordinates of an upright (portrait) preview frame, whose width is
	 * cameraResolution.y and height cameraResolution.x.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || cameraResolution == null) {
				return null;
			}
			Rect rect = new Rect(frame);
			// x scales by the upright preview width (cameraResolution.y), y by its height
			// (cameraResolution.x). Preview 1280 x 720 on 1080 x 1920: left 135 * 720 / 1080 = 90,
			// top 320 * 1280 / 1920 = 213.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * Wraps an upright frame (width x height) for the decoder, cut to the framing square; null
	 * before the camera is open.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// Clamped so the crop lies inside the frame; PlanarYUVLuminanceSource throws
		// IllegalArgumentException when it does not fit.
		int left = Math.max(0, rect.left);
		int top = Math.max(0, rect.top);
		int w = Math.min(rect.width(), width - left);
		int h = Math.min(rect.height(), height - top);
		// false: the crop is not mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
	}

	/**
	 * The supported preview size whose aspect ratio is closest to the screen's (taken in
	 * landscape), the larger one on a tie.
	 */
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The current preview size is kept when the camera lists no sizes.
		Camera.Size best = parameters.getPreviewSize();
		if (sizes == null) {
			return best;
		}
		// Long side over short side, to match landscape preview sizes: 1920 x 1080 gives 1.778.
		double screenRatio = (double) Math.max(screenResolution.x, screenResolution.y)
				/ Math.min(screenResolution.x, screenResolution.y);
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - screenRatio);
			// Ratios within 0.001 tie and the larger area wins: 1920 x 1080 beats 1280 x 720.
			if (diff < bestDiff - 0.001
					|| (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
				bestDiff = diff;
				best = size;
			}
		}
		return best;
	}

	/** Passes one preview frame on to the handler that asked for it. */
	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler previewHandler, int previewMessage) {
			this.previewHandler = previewHandler;
			this.previewMessage = previewMessage;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read once, since stopPreview may clear the field.
			Handler thePreviewHandler = previewHandler;
			if (cameraResolution != null && thePreviewHandler != null) {
				// Landscape frame size as delivered: long side in arg1, short side in arg2.
				thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x,
						cameraResolution.y, data).sendToTarget();
				// Cleared so one request produces at most one message.
				previewHandler = null;
			}
		}
	}
}
