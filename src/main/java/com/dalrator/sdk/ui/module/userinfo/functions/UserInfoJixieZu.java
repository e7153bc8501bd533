/*
 * Adds the rent/lease entry to the user-info list with one icon for all apps. Choosing it opens
 * the Jixie rental fragment frame through MousekeTools.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoJixieZu extends UserInfoFuctionMain {

	public UserInfoJixieZu(Context context) {
		super(context);
		fuctionName = "我的求租/出租";
		int resId = ResourceIndex
				.getResourceId("R.drawable.jixie_zu");
		// Toubiaobao keeps the label but gets no icon loaded.
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// rent/lease list
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_fragment_zu, context);
	}
}
