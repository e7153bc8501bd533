/*
 * Builds the share-app entry with a label from a string resource. The icon is swapped for the SAPE
 * and Chuchengzhuangyuan apps and the label fixed for Higpa. A tap hands off to
 * SpotLiveEngine.startShareActivity, passing null for its other two arguments.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionShareApp extends UserInfoFuctionMain {

	public UserInfoFuctionShareApp(Context context) {
		super(context);

		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._share_app_"));

		int iconid = ResourceIndex.getResourceId("R.drawable.share_app");
		if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
			iconid = ResourceIndex.getResourceId("R.drawable.share_sape");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.share_chucheng_booth");
		} else if (CurrentApp.currentAppIsHigpa()) {
			fuctionName = "推荐给好友";
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		SpotLiveEngine.startShareActivity(context, null, null);

	}

}
