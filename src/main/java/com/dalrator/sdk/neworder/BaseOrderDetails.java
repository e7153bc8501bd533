package com.dalrator.sdk.neworder;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

/**
 * Base module for order detail screens; the order to show is handed over through the static
 * orderClass field rather than a constructor argument, so it must be set before the screen opens.
 */
public class BaseOrderDetails extends SpotliveModule {
	public static OrderResponseItem orderClass;

	public BaseOrderDetails(Context context) {
		super(context);
	}
}
