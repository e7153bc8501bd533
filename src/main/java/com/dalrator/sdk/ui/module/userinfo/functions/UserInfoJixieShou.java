/*
 * Adds the buy/sell entry to the user-info list with one icon for all apps. Choosing it opens the
 * Jixie selling fragment frame through MousekeTools.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoJixieShou extends UserInfoFuctionMain {

	public UserInfoJixieShou(Context context) {
		super(context);
		fuctionName = "我的求售/出售";
		int resId = ResourceIndex
				.getResourceId("R.drawable.jixie_shou");
		// Toubiaobao keeps the label but gets no icon loaded.
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// buy/sell list
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_fragment_shou, context);
	}
}
