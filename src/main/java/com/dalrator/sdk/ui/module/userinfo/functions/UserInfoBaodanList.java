/*
 * Policy-list menu entry. A tap opens the Quanmin policy-list frame with no extra bundle.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoBaodanList extends UserInfoFuctionMain {

	public UserInfoBaodanList(Context mContext_) {
		super(mContext_);
		fuctionName = "我的保单";
		int resId = ResourceIndex.getResourceId("R.drawable.quanmin_baodan");
		// Toubiaobao builds skip icon setup, and the title is still set.
		if (!CurrentApp.currentAppIsToubiaobao()) {
			initFunctionDrawable(mContext_, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Quanmin_baodanList, context);
	}

}
