package com.dalrator.sdk.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the external storage.
 */
public class SDCardHelper {

	/**
	 * Writes the bitmap as a JPEG (quality 100) named fileName into DCIM/Camera, where gallery
	 * apps find it. Returns false when the bitmap is null, the storage is not mounted or the write
	 * fails.
	 */
	public static boolean saveBitmapToSDCardCamera(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		// Checked first, since no write can succeed while the storage is unmounted or mounted
		// read-only.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// compress reports failure by returning false, not by throwing. JPEG has no alpha
			// channel, and an existing file of that name is replaced.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
