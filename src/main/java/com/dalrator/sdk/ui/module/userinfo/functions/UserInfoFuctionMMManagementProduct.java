/*
 * Builds the product management entry: a fixed label, the gray icon unless the current app is
 * Miaomu, and on tap frame code 10094 opened through MousekeTools.displayNextUi with
 * SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionMMManagementProduct extends UserInfoFuctionMain {

	public UserInfoFuctionMMManagementProduct(Context context) {
		super(context);

		fuctionName = "商品管理";

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_about_gray");

		if (CurrentApp.currentAppIsMiaomu()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mm_product_icon");
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		// This uses the same null and empty arguments as the booth info and add-product entries;
		// only the frame code differs.
		MousekeTools.displayNextUi(null, null, 10094, "", null, SpotLiveEngine.userInfo,
				context);

	}

}
