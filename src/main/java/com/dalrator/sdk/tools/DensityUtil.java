package com.dalrator.sdk.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp to pixels for the current screen and reads the screen size.
 */
public class DensityUtil {

	/** dp to px, rounded to the nearest pixel: 10 dp on a density of 3.0 gives 30 px. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up for positive values: 1 dp at density 1.5
		// is 1.5, giving 2 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp to px with the user's font scale, rounded to the nearest pixel. */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity follows the user's font size setting, so these sizes grow with it while
		// dip2px results do not.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** Screen width in pixels for the current orientation. */
	public static int getWidthInPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** Screen height in pixels for the current orientation. */
	public static int getHeightInPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
