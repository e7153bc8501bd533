package com.dalrator.sdk.tools.qrcode.Zxing;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the UI thread never waits on zxing.
 */
final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";
	public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

	private final QrCodeScannerActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	/**
	 * Lets threads calling getHandler wait until run has made the handler.
	 */
	private final CountDownLatch handlerInitLatch;

	/**
	 * With no formats given, QR codes, Data Matrix and the usual 1D product and industrial codes
	 * are decoded (product bar codes are looked up by action_Tiaoxingma_check_ProductDetails).
	 */
	DecodeThread(QrCodeScannerActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);

		// A new map, so the caller's baseHints are never changed.
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
					BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR);
		}
		// Always set, replacing any POSSIBLE_FORMATS in baseHints.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// zxing reports candidate points through this callback while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/** Waits until the thread's looper runs, then returns its handler. */
	Handler getHandler() {
		try {
			// Must be called after start, or it waits forever; if interrupted it may return null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Made after Looper.prepare, so the handler runs on this thread.
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		// Returns only once MSG_QUIT has quit the looper.
		Looper.loop();
	}
}
