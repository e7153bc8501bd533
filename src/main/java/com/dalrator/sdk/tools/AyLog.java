package com.dalrator.sdk.tools;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so every log line of the app goes through one place.
 */
public class AyLog {

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message log as "null" rather than fail.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
