/*
 * Builds the coupon menu entry of the user-info screen. The constructor picks a label and icon for
 * the current app. A tap sets the show-all flag on UserInfoCouponListModule and then asks the
 * engine to open that list frame.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;

public class UserInfoFuctionCoupon extends UserInfoFuctionMain {

	public UserInfoFuctionCoupon(Context context) {
		super(context);
		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_youhuiquan");
		// Only the Zizhuan branch replaces the default icon; the other branches change only the
		// label, and any app matching none of them gets the third label.
		if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
			fuctionName = "优惠券";
		} else if (CurrentApp.cAisZizhuan()) {
			fuctionName = "代金券";
			iconid = ResourceIndex.getResourceId("R.drawable.zz_userinfo_youhuiquan");
		} else {
			fuctionName = "我的优惠券";
		}
		initFunctionDrawable(context, iconid);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The static flag is set before displayNextUi runs, so it is already in place when the
		// frame is opened.
		UserInfoCouponListModule.showAllCouponItem = true;
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_UserInfoCouponListModule, context);
	}

}
