/*
 * Builds the booth info entry with a fixed label and an icon chosen by app checks or by
 * SpotLiveEngine.SecretKey. A tap passes frame code 10092 and SpotLiveEngine.userInfo to
 * MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionMMBoothInfo extends UserInfoFuctionMain {

	public UserInfoFuctionMMBoothInfo(Context context) {
		super(context);

		fuctionName = "苗商信息";

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about_gray");
		// Branches are tested in order and the first match wins, so an app matching a key here
		// never reaches the Miaomu check. SecretKey must be non-null because equals is called on
		// it. With no match the gray icon stays.
		if (SpotLiveEngine.SecretKey.equals("<APP_KEY_1>") || SpotLiveEngine.SecretKey.equals("<APP_KEY_2>")
				|| CurrentApp.currentAppIsYuanfang() || SpotLiveEngine.SecretKey.equals("<APP_KEY_3>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about");
		} else if (SpotLiveEngine.SecretKey.equals("<APP_KEY_4>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			iconid = ResourceIndex.getResourceId("R.drawable.about_wuliushijie");
		} else if (CurrentApp.currentAppIsMiaomu()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mm_booth_info");
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		MousekeTools.displayNextUi(null, null, 10092, "", null, SpotLiveEngine.userInfo, context);

	}

}
