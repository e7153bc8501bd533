/*
 * Builds the shopping-cart entry of the user-info function list. The constructor picks a label and
 * an icon according to the running app, and displayNextUi opens the cart screen through
 * MousekeTools with the shared SpotLiveEngine.userInfo. The label and the icon are chosen by
 * separate checks, so an app can get the localized label together with a custom icon.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionShoppingCart extends UserInfoFuctionMain {

	public UserInfoFuctionShoppingCart(Context context) {
		super(context);
		// Only the app whose SecretKey matches this literal gets the hard-coded label; every other
		// app reads the localized string resource.
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_1")) {
			fuctionName = "洗衣篮";
		} else
			fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._the_shopping_cart_"));
		// The gray icon is the fallback. The branches below are an if/else-if chain, so an app
		// listed in the long OR test never reaches the kuaigou or Youpin checks.
		int resId = ResourceIndex.getResourceId("R.drawable.userinfo_cat_gray");
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_2")
				|| SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_3")
				|| CurrentApp.currentAppIsYuanfang()
				|| CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsMeimei()
				|| CurrentApp.currentAppIsChihuo()
				|| CurrentApp.currentAppIsChihuo_booth()
				|| CurrentApp.currentAppIsLoveTheCity()
				|| CurrentApp.cAisJixie()
				|| CurrentApp.currentAppIsQuanminmianfei()
				|| CurrentApp.cAisZizhuan()
				|| CurrentApp.currentAppIsShangchengshenghuo()
				|| CurrentApp.cAisLongchengHome()
				|| CurrentApp.cAisZhaohuoer()
				|| CurrentApp.cAisZhaohuoer_booth()
				|| SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_4")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_cat");
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_5")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_cat_kuaigou");
		} else if (CurrentApp.cAisYoupin()) {
			resId = ResourceIndex.getResourceId("R.drawable.youpin_cart");
		}
		// Runs for every app, so apps matching none of the branches still get the gray icon.
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		// The base implementation runs before the cart screen is opened.
		super.displayNextUi();
		// shopping carts page
		MousekeTools.displayNextUi(null, null,
				10032, "", null,
				SpotLiveEngine.userInfo, context);
	}
}
