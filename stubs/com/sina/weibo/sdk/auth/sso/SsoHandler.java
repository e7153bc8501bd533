// Stand-in for the Weibo SDK's SsoHandler (a(listener) is authorize, a(int, int, Intent)
// authorizeCallBack): signs in through the Weibo client's SSO screen, as the SDK does, and reads
// its answer; without a client the sign-in answers onWeiboException at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.a_2;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity activity;
	private final a_2 authInfo;
	private c listener;

	public SsoHandler(Activity activity, a_2 authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void a(c listener) {
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
		// Without the client this fails, where the SDK falls back to a web sign-in page.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			listener.onWeiboException(new WeiboException("Weibo client not installed"));
			return;
		}
		intent.putExtra("appKey", authInfo.getAppKey());
		intent.putExtra("redirectUri", authInfo.getRedirectUrl());
		intent.putExtra("scope", authInfo.getScope());
		intent.putExtra("packagename", activity.getPackageName());
		activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	/** A cancelled screen answers onCancel, an "error" extra onWeiboException, else onComplete. */
	public void a(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.getStringExtra("error") != null) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onComplete(data.getExtras());
		}
	}
}
