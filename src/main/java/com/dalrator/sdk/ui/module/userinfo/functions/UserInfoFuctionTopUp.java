/*
 * Adds the account-balance entry with a fixed label; no icon is set in this class. Choosing it
 * opens the balance and recharge screen with the shared user info.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionTopUp extends UserInfoFuctionMain {

	public UserInfoFuctionTopUp(Context context) {
		super(context);
		fuctionName = "账户余额";
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// account balance / recharge page
		MousekeTools.displayNextUi(null, null, 10049, "", null, SpotLiveEngine.userInfo, context);
	}
}
