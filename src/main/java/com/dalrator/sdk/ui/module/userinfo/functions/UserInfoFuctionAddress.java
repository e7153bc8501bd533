/*
 * Address-management menu entry whose title comes from a string resource and whose icon is chosen
 * per app. A tap opens screen code 10034 with SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionAddress extends UserInfoFuctionMain {
	public UserInfoFuctionAddress(Context mContext_) {
		super(mContext_);

		fuctionName = MousekeTools.getTextFromResId(mContext_, ResourceIndex.getResourceId("R.string._address_management_"));
		// The gray icon stays for any app that matches neither branch.
		int resId = ResourceIndex.getResourceId("R.drawable.userinfo_address_gray");
		// Three fixed SecretKey values and the Yuanfang, Meimei and LoveTheCity apps all get the
		// plain address icon.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1") || SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsLoveTheCity()
				|| SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_address");
		} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_address_kuaigou");
		}
		// Unlike several sibling entries, there is no Toubiaobao check here, so the icon is always
		// set.
		initFunctionDrawable(mContext_, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		MousekeTools.displayNextUi(null, null, 10034, "", null, SpotLiveEngine.userInfo, context);
	}
}
