package com.dalrator.sdk.tools.qrcode.Zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrator.sdk.engine.ResourceIndex;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Runs on DecodeThread: decodes one preview frame per MSG_DECODE message through zxing and reports
 * "decode_succeeded" (with the result and a thumbnail) or "decode_failed" to the activity's
 * handler.
 */
final class DecodeHandler extends Handler {

	/** Asks for one frame to be decoded: arg1 width, arg2 height, obj the NV21 bytes. */
	static final int MSG_DECODE = 1;
	/** Ends the decode thread's looper. */
	static final int MSG_QUIT = 2;

	private final QrCodeScannerActivity activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * False after MSG_QUIT; messages still in the queue are then dropped.
	 */
	private boolean running = true;

	DecodeHandler(QrCodeScannerActivity activity, Map<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == MSG_DECODE) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == MSG_QUIT) {
			running = false;
			// This handler was made on the decode thread, so this is that thread's looper;
			// quitting it ends DecodeThread.run.
			Looper.myLooper().quit();
		}
	}

	/**
	 * Turns the landscape NV21 frame (width x height) upright for the portrait screen, cuts it to
	 * the framing square and decodes it.
	 */
	private void decode(byte[] data, int width, int height) {
		// Only the first width * height bytes, the Y plane, are rotated; the rest stays zero and
		// is not read for luminance.
		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Clockwise turn: pixel (x, y) goes to row x, column height - 1 - y. With width 4
				// and height 3, pixel (0, 0) lands at index 2, the top right.
				rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height now describe the upright frame, the coordinates getFramingRectInPreview
		// uses.
		int tmp = width;
		width = height;
		height = tmp;

		Result rawResult = null;
		PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(
				rotatedData, width, height);
		// With no source, before the camera is open, the frame counts as failed and another is
		// asked for.
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// nothing found in this frame
			} finally {
				// Reset whatever the outcome, so nothing from this frame carries into the next.
				multiFormatReader.reset();
			}
		}

		Handler handler = activity.getHandler();
		if (rawResult != null) {
			// With no handler on the activity, the result is dropped.
			if (handler != null) {
				Message message = Message.obtain(handler,
						ResourceIndex.getResourceId("R.id.decode_succeeded"), rawResult);
				Bundle bundle = new Bundle();
				bundleThumbnail(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				Message message = Message.obtain(handler, ResourceIndex.getResourceId("R.id.decode_failed"));
				message.sendToTarget();
			}
		}
	}

	/** The grey thumbnail of the decoded square and its scale against the frame. */
	private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		bundle.putParcelable(DecodeThread.BARCODE_BITMAP, bitmap);
		// Thumbnail width over crop width: a 240-wide thumbnail of a 480-wide crop gives 0.5.
		bundle.putFloat(DecodeThread.BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
	}
}
