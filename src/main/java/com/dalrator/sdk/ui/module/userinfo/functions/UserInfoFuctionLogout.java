/*
 * Builds the logout entry of the user-info menu: the label comes from a string resource and an
 * icon is set only for certain apps.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoFuctionLogout extends UserInfoFuctionMain {

	public UserInfoFuctionLogout(Context context) {
		super(context);
		
		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._log_out_"));
		
		// For any other app initFunctionDrawable is never called, so fuctionDrawable keeps its
		// null default.
		if(CurrentApp.currentAppIsYixinbaobei() || CurrentApp.currentAppIsLvchenghui()) {
			initFunctionDrawable(context,
					ResourceIndex.getResourceId("R.drawable.yxbb_exit"));
		} else if (CurrentApp.cAisKayidai()) {
			initFunctionDrawable(context,
					ResourceIndex.getResourceId("R.drawable.kayidai_logout"));
		}

	}
	
	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
