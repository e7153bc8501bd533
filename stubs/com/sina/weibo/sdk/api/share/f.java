// Stand-in for the Weibo SDK's IWeiboShareAPI, under the names its callers use: a() is
// isWeiboAppInstalled, b() registerApp, a(Activity, h) sendRequest, a(Intent, e.a_2)
// handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface f {

	boolean a();

	boolean b();

	boolean a(Activity activity, h request);

	boolean a(Intent intent, e.a_2 handler);
}
