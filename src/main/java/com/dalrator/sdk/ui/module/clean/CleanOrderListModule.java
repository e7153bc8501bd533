package com.dalrator.sdk.ui.module.clean;

import android.content.Context;

import com.dalrator.sdk.ui.module.UserOrderListModule;

/**
 * The cleaning app's "my orders" screen (type 10039): the user's orders under status tabs, each
 * opening the order details (10040). It is the plain user order list, so the details screen's
 * refresh and removal through UserOrderListModule's shared state reach it too.
 */
public class CleanOrderListModule extends UserOrderListModule {

	/**
	 * Adds nothing of its own, so its behaviour is exactly that of UserOrderListModule.
	 */
	public CleanOrderListModule(Context context) {
		super(context);
	}
}
