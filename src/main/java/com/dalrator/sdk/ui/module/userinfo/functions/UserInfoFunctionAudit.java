/*
 * Adds the qualification-audit entry with a fixed label; no icon is set in this class. Choosing it
 * opens the audit screen with the shared SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFunctionAudit  extends UserInfoFuctionMain{

	public UserInfoFunctionAudit(Context context) {
		super(context);
		fuctionName = "资质审核";
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// qualification audit page
		MousekeTools.displayNextUi(null, null, 
				10042, "", null, 
				SpotLiveEngine.userInfo, context);
	}
}
