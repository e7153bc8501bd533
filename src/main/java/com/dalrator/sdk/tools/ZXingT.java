/*
 * Renders a string as a QR code bitmap: ZXing's QRCodeWriter encodes it into a 500 by 500
 * BitMatrix, which is copied into an RGB_565 Bitmap, black for set bits and white otherwise. On a
 * WriterException the trace is printed and null is returned.
 */
package com.dalrator.sdk.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ZXingT {

    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // Pixels are stored row by row, as setPixels expects with stride w, so cell (i, j)
                // goes to index i + j * w; with w 500, cell (3, 2) lands at 1003.
                rawData[i + (j * w)] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap generateQRCode(String url) {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE,
                    500, 500);
            bitmap = bitMatrix2Bitmap(bitMatrix);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        return bitmap;
    }
}
