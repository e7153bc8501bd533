// Stand-in for the Weibo SDK's WeiboShareSDK, under the name its callers use: a(Context, appKey)
// makes the share API. It hands a share to the Weibo client by its share action, as the SDK does,
// and reads the client's answer from the intent it sends back; without a client nothing is sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class l {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

	public static f a(Context context, String appKey) {
		return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				appKey);
	}

	private static class StandInApi implements f {
		private final Context context;
		private final String appKey;

		StandInApi(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		@Override
		public boolean a() {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/** The client accepts a registration only when it is installed. */
		@Override
		public boolean b() {
			return a();
		}

		@Override
		public boolean a(Activity activity, h request) {
			Intent intent = new Intent(ACTION_SHARE);
			intent.setPackage(WEIBO_PACKAGE);
			if (!a() || intent.resolveActivity(activity.getPackageManager()) == null) {
				return false;
			}
			intent.putExtra("_weibo_appKey", appKey);
			intent.putExtra("_weibo_appPackage", activity.getPackageName());
			intent.putExtra("_weibo_transaction", request.a);
			if (request.b != null && request.b.a != null) {
				intent.putExtra("_weibo_message_text", request.b.a.g);
			}
			if (request.b != null && request.b.c_3 != null) {
				intent.putExtra("_weibo_message_webpage", request.b.c_3.a);
				intent.putExtra("_weibo_message_thumb", request.b.c_3.thumbData);
			}
			if (request.b != null && request.b.b != null) {
				intent.putExtra("_weibo_message_image", request.b.b.imageData);
			}
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean a(Intent intent, e.a_2 handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			c resp = new c();
			resp.b = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			resp.c = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(resp);
			return true;
		}
	}
}
