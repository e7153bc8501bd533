/*
 * Static entry points for OTT login, logout, calls and chat, each of which at most tests a flag in
 * AppFlags, so callers can invoke them whatever the flag values are.
 */
package com.dalrator.sdk.ott;

import android.content.Context;

import com.dalrator.apps.main.AppFlags;

/**
 * OTT messaging entry points; the integration is currently switched off, so these calls do nothing.
 */
public class OT {

	public static final String APPKEY = "YOUR_OTT_APP_KEY";

	/**
	 * Unlike the other gated methods, this one is gated on the push flag rather than the OTT flag.
	 */
	public static void loginOttForPush(Context ctx, String siTuId) {
		if(AppFlags.pushEnabled){
		}
	}

	public static void login_ott(Context ctx, String siTuId, String name,
			String iconUrl) {
		
		if(AppFlags.ottEnabled){
		}
	}

	/**
	 * The only entry point with no flag check at all.
	 */
	public static void saveOttNameAvatar(Context ctx, String siTuId,
			String name, String iconUrl){
	}
	
	public static void logout_ott(Context ctx) {
		if(AppFlags.ottEnabled){
		}
	}

	public static void ott_call(final Context ctx, String fromSiTuId, String fromName, String fromIconUrl) {
		if(AppFlags.ottEnabled){
		}
	}

	public static void chat(final Context ctx, String siTuId) {
		if(AppFlags.ottEnabled){
		}
	}
}
