/*
 * Builds the add-product entry with the same icon chain as the booth info entry, differing only in
 * the Miaomu icon. A tap opens frame code 10093 with SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionMMReleaseProduct extends UserInfoFuctionMain {

	public UserInfoFuctionMMReleaseProduct(Context context) {
		super(context);

		fuctionName = "添加商品";

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about_gray");
		// SpotLiveEngine.SecretKey must be non-null since equals is called on it. The first
		// matching branch decides the icon; otherwise the gray default stays.
		if (SpotLiveEngine.SecretKey.equals("<APP_KEY_1>") || SpotLiveEngine.SecretKey.equals("<APP_KEY_2>")
				|| CurrentApp.currentAppIsYuanfang() || SpotLiveEngine.SecretKey.equals("<APP_KEY_3>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about");
		} else if (SpotLiveEngine.SecretKey.equals("<APP_KEY_4>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			iconid = ResourceIndex.getResourceId("R.drawable.about_wuliushijie");
		} else if (CurrentApp.currentAppIsMiaomu()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mm_release_product");
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		// The null and empty arguments match those passed by the booth info and management
		// entries.
		MousekeTools.displayNextUi(null, null, 10093, "", null, SpotLiveEngine.userInfo,
				context);

	}

}
