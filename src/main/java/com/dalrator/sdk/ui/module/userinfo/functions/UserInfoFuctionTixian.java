/*
 * Adds the withdrawal entry to the user-info list with a fixed label and a single icon shared by
 * all apps. Choosing it opens the withdrawal screen through MousekeTools with the shared
 * SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionTixian extends UserInfoFuctionMain {

	public UserInfoFuctionTixian(Context context) {
		super(context);
		fuctionName = "申请提现";

		int resId = ResourceIndex
				.getResourceId("R.drawable.tixian_wuliushijie");
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// withdrawal page
		MousekeTools.displayNextUi(null, null,
				10078, "", null, SpotLiveEngine.userInfo, context);
	}
}
