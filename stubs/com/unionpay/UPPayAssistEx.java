// Stand-in for the UnionPay SDK's UPPayAssistEx: starts the payment screen (uppay.PayActivity)
// for result with the trade number, as the SDK does; that screen answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

	public static final int REQUEST_CODE = 10;

	/** spId and sysProvider are unused by the SDK's jar mode; mode "00" is the live system. */
	public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(context, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
