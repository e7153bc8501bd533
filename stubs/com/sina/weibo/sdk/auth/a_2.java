// Stand-in for the Weibo SDK's AuthInfo, under the name its callers use: the app key, redirect URL
// and scope a sign-in asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class a_2 {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public a_2(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScope() {
		return scope;
	}
}
