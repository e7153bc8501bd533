package com.dalrator.sdk.tools.qrcode.Zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.qrcode.Zxing.camera.CameraManager;
import com.dalrator.sdk.tools.qrcode.Zxing.widgets.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Map;

/**
 * The scanner's state machine on the UI thread: starts the preview and the decode thread, asks for
 * frames until one decodes, then hands the result to QrCodeScannerActivity.handleDecode. Messages
 * use the ids R.id.decode_succeeded, R.id.decode_failed and R.id.restart_preview, looked up by
 * name like the activity does.
 */
public final class CaptureActivityHandler extends Handler {

	private final QrCodeScannerActivity activity;
	private final DecodeThread decodeThread;
	private State state;
	private final CameraManager cameraManager;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler(QrCodeScannerActivity activity,
			Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
			String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		// The thread is started before anything asks for its handler, since getHandler waits until
		// the thread's looper runs.
		decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Starts as SUCCESS so that restartPreviewAndDecode below passes its check and asks for
		// the first frame.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		this.cameraManager = cameraManager;
		// Frames are only delivered while previewing, so the preview starts before the first
		// request.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// The ids are looked up by name, not compile-time constants, hence an if chain and not a
		// switch.
		if (message.what == ResourceIndex.getResourceId("R.id.restart_preview")) {
			restartPreviewAndDecode();
		} else if (message.what == ResourceIndex.getResourceId("R.id.decode_succeeded")) {
			// In SUCCESS no more frames are requested until a restart_preview message arrives.
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = null;
			float scaleFactor = 1.0f;
			// Without a bundle the activity gets no thumbnail and a scale of 1.
			if (bundle != null) {
				barcode = bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
				scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1.0f);
			}
			activity.handleDecode((Result) message.obj, barcode, scaleFactor);
		} else if (message.what == ResourceIndex.getResourceId("R.id.decode_failed")) {
			// We're decoding as fast as possible, so when one decode fails, start another.
			state = State.PREVIEW;
			// Exactly one new frame per failure, so at most one frame is being decoded at a time.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
		}
	}

	/**
	 * Stops the preview and the decode thread, waiting up to half a second for the thread, and
	 * drops any queued result so none arrives after the activity paused.
	 */
	public void quitSynchronously() {
		// DONE makes any later restart_preview message do nothing.
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), DecodeHandler.MSG_QUIT);
		quit.sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Removed after the join, so results the decode thread sent before quitting are dropped
		// too.
		removeMessages(ResourceIndex.getResourceId("R.id.decode_succeeded"));
		removeMessages(ResourceIndex.getResourceId("R.id.decode_failed"));
	}

	private void restartPreviewAndDecode() {
		// Ignored in PREVIEW, where a frame is already requested, and in DONE.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
			activity.drawViewfinder();
		}
	}

	/** Shows the points zxing finds while decoding as dots on the viewfinder. */
	private static final class ViewfinderResultPointCallback implements ResultPointCallback {
		private final ViewfinderView viewfinderView;

		ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
			this.viewfinderView = viewfinderView;
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			viewfinderView.addPossibleResultPoint(point);
		}
	}
}
