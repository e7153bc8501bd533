package com.dalrator.sdk.tools.ayshare.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.b;

/**
 * Keeps the Weibo access token (com.sina.weibo.sdk.auth.b, the SDK's Oauth2AccessToken) in
 * private preferences between runs.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/** Stores uid, token and the absolute expiry time in milliseconds; a null token is ignored. */
	public static void writeAccessToken(Context context, b token) {
		if (context == null || token == null)
			return;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// The absolute time lets the time spent with the app closed count against the token.
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a read right after sees the token.
		editor.commit();
	}

	/**
	 * Rebuilds the stored token through the SDK's own parser, b.a(Bundle), which takes the time
	 * left in seconds as "expires_in". Returns null when no token was stored.
	 */
	public static b readAccessToken(Context context) {
		if (context == null)
			return null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, "");
		if (token.length() == 0)
			return null;
		// Integer division drops part-seconds: 1999 ms left gives "1". An expired token gives a
		// negative value, which is passed on unchanged.
		long secondsLeft = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
		Bundle values = new Bundle();
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, token);
		values.putString("expires_in", String.valueOf(secondsLeft));
		return b.a(values);
	}
}
