package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared preferences file for small values the app keeps between runs. init must be called
 * once with any context before the getters and setters; later calls keep the first file.
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "dalrator_preference";

	private static SharedPreferences sharedPreferences;

	public static synchronized void init(Context context) {
		if (sharedPreferences == null) {
			// The application context keeps this static reference from holding an Activity alive.
			sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	public static String getString(String key, String defValue) {
		// Any getter or commit before init throws NullPointerException. A key stored with another
		// type throws ClassCastException.
		return sharedPreferences.getString(key, defValue);
	}

	/** Writes synchronously, so the value can be read back at once. */
	public static boolean commitString(String key, String value) {
		// commit blocks the calling thread on the disk write and returns false when the write
		// fails.
		return sharedPreferences.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public static boolean commitInt(String key, int value) {
		return sharedPreferences.edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	public static boolean commitLong(String key, long value) {
		return sharedPreferences.edit().putLong(key, value).commit();
	}
}
