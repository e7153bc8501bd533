/*
 * Checks AyQrcodeModule.readQRImage on bitmaps built here. A ZXing-encoded QR code holding a URL,
 * or text with Chinese characters, must decode back to the same string, and a plain white bitmap
 * must give null.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The QR screen's decoding of a picked picture: the code's text, or null when it holds none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AyQrcodeModuleTest {

	/**
	 * Encodes the text as a QR matrix of at least 200 by 200 in UTF-8, so Chinese characters
	 * survive, and paints each set module black and the rest white.
	 */
	static Bitmap picture(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// The index is row-major: on a 200-wide matrix, x 3 and y 2 land at 2 * 200 + 3 =
				// 403.
				pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	@Test
	public void readsTheCodeOrNothing() throws Exception {
		assertEquals("http://127.0.0.1/ayfo?id=TEST_APP_A", AyQrcodeModule.readQRImage(picture("http://127.0.0.1/ayfo?id=TEST_APP_A")));
		assertEquals("会员码 HY-2026-0815", AyQrcodeModule.readQRImage(picture("会员码 HY-2026-0815")));
		// An all-white picture holds no finder patterns, so the reader finds no code.
		Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		assertNull(AyQrcodeModule.readQRImage(blank));
	}
}
