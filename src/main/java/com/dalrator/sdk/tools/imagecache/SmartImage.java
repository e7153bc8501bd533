package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A picture that SpotliveImageView can load off the UI thread: SmartImageTask calls getBitmap on
 * a pool thread, and null means nothing could be loaded.
 */
public interface SmartImage {
	/**
	 * Runs on a pool thread, so it may block but must not touch views.
	 */
	Bitmap getBitmap(Context context);
}
