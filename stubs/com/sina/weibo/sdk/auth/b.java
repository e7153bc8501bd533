// Stand-in for the Weibo SDK's Oauth2AccessToken, under the name its callers use: a(Bundle) reads
// a sign-in's "uid", "access_token" and "expires_in" (seconds left); c() tells whether the token
// is still good.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class b {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public static b a(Bundle values) {
		b accessToken = new b();
		if (values == null) {
			return accessToken;
		}
		accessToken.uid = values.getString("uid", "");
		accessToken.token = values.getString("access_token", "");
		try {
			long secondsLeft = Long.parseLong(values.getString("expires_in", "0"));
			accessToken.expiresTime = System.currentTimeMillis() + secondsLeft * 1000;
		} catch (NumberFormatException e) {
			accessToken.expiresTime = 0;
		}
		return accessToken;
	}

	public boolean c() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	/** The moment the token runs out, in milliseconds since the epoch. */
	public long getExpiresTime() {
		return expiresTime;
	}
}
