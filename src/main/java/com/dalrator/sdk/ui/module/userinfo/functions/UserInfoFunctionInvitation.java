/*
 * Adds the invite-friends entry with a fixed label; no icon is set in this class. Choosing it
 * opens the invitation screen with the shared SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFunctionInvitation  extends UserInfoFuctionMain{

	public UserInfoFunctionInvitation(Context context) {
		super(context);
		fuctionName = "邀请好友";
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// invite friends page
		MousekeTools.displayNextUi(null, null, 
				10050, "", null, 
				SpotLiveEngine.userInfo, context);
	}
}
