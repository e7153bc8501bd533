/*
 * Adds the job-seeking entry to the user-info list with one icon for all apps. Choosing it opens
 * the Jixie job-seeking fragment frame through MousekeTools.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoJixieQiuzhi extends UserInfoFuctionMain {

	public UserInfoJixieQiuzhi(Context context) {
		super(context);
		fuctionName = "我的求职";
		int resId = ResourceIndex
				.getResourceId("R.drawable.jixie_qiuzhi");
		// Toubiaobao keeps the label but gets no icon loaded.
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// job-seeking list
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_fragment_qiuzhi, context);
	}
}
