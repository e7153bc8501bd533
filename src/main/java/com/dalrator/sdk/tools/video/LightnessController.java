package com.dalrator.sdk.tools.video;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window, on the 0 to 255 scale of the system setting, for the
 * brightness swipe of DalratorVideoModule. Only the window is changed, never the system setting.
 */
public class LightnessController {

	private static final int MAX_LIGHTNESS = 255;

	/**
	 * The window's brightness when the window sets one, otherwise the system brightness (0 when it
	 * cannot be read).
	 */
	public static int getLightness(Activity act) {
		// The value is negative when the window follows the system setting, and 0..1 otherwise.
		// E.g. 0.5 gives Math.round(127.5) = 128.
		float windowBrightness = act.getWindow().getAttributes().screenBrightness;
		if (windowBrightness >= 0) {
			return Math.round(windowBrightness * MAX_LIGHTNESS);
		}
		// The system setting is already on the 0..255 scale. The default 0 is used when the
		// setting is missing.
		return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	}

	/**
	 * Sets the window's brightness to value, clamped to 1..255 so the screen never goes fully
	 * dark; e.g. 300 gives full brightness.
	 */
	public static void setLightness(Activity act, int value) {
		int clamped = Math.max(1, Math.min(MAX_LIGHTNESS, value));
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// E.g. 128 becomes 128 / 255 ≈ 0.502. The minimum of 1 becomes about 0.004, never 0.
		lp.screenBrightness = clamped / (float) MAX_LIGHTNESS;
		act.getWindow().setAttributes(lp);
	}
}
