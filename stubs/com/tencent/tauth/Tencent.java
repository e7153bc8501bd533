// Stand-in for the QQ SDK's Tencent: hands a share to the QQ client through its mqqapi:// link and
// a chat through its mqqwpa:// link, as the SDK does, and reads the client's result back. Without
// a QQ client the share answers onError at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

public class Tencent {

	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	public static final int ERROR_NO_CLIENT = -6;

	/** Listeners of the shares handed to the client, by request code, until their result comes. */
	private static final SparseArray<IUiListener> pending = new SparseArray<IUiListener>();

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "to_fri", params, REQUEST_QQ_SHARE, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "to_qzone", params, REQUEST_QZONE_SHARE, listener);
	}

	private void share(Activity activity, String target, Bundle params, int requestCode, IUiListener listener) {
		Uri.Builder link = Uri.parse("mqqapi://share/" + target).buildUpon();
		link.appendQueryParameter("app_id", appId);
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				link.appendQueryParameter(key, String.valueOf(value));
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, link.build());
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			listener.onError(new UiError(ERROR_NO_CLIENT, "QQ client not installed", null));
			return;
		}
		pending.put(requestCode, listener);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens a QQ chat with uin; returns 0 when the QQ client took it, ERROR_NO_CLIENT otherwise. */
	public int startWPAConversation(Activity activity, String uin, String sigt) {
		Uri link = Uri.parse("mqqwpa://im/chat").buildUpon().appendQueryParameter("chat_type", "wpa")
				.appendQueryParameter("uin", uin).appendQueryParameter("sigt", sigt).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, link);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return ERROR_NO_CLIENT;
		}
		activity.startActivity(intent);
		return 0;
	}

	/** Passes a share result to the listener given with the share; false if it is not one. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return onActivityResultData(requestCode, resultCode, data, null);
	}

	/**
	 * Passes a share result to the listener given with the share or, once that has had it, to
	 * listener. Cancelled or empty results answer onCancel, a non-zero "key_error_code" onError,
	 * and anything else onComplete with the client's "key_response".
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		IUiListener target = pending.get(requestCode);
		pending.remove(requestCode);
		if (target == null) {
			target = listener;
		}
		if (target == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			target.onCancel();
		} else if (data.getIntExtra("key_error_code", 0) != 0) {
			target.onError(new UiError(data.getIntExtra("key_error_code", 0), data.getStringExtra("key_error_msg"),
					data.getStringExtra("key_error_detail")));
		} else {
			target.onComplete(data.getStringExtra("key_response"));
		}
		return true;
	}
}
