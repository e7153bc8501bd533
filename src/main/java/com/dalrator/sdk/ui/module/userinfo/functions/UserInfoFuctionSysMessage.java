/*
 * Builds the system-message entry of the user-info list. The constructor chooses a per-app icon
 * and marks the entry for a badge, and displayNextUi opens the message list screen with the shared
 * SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionSysMessage extends UserInfoFuctionMain {

	public UserInfoFuctionSysMessage(Context context) {
		super(context);
		fuctionName = "系统消息";
		int resId = ResourceIndex
				.getResourceId("R.drawable.sys_massage_icon");
		// The first matching branch replaces the default icon; apps matching none of them keep
		// sys_massage_icon.
		if (CurrentApp.currentAppIsWuliushijie()) {
			resId = ResourceIndex
					.getResourceId("R.drawable.sys_massage_icon_wuliushijie");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
			resId = ResourceIndex
					.getResourceId("R.drawable.sys_message_chucheng_booth");
		} else if (CurrentApp.currentAppIsHigpa()) {
			resId = ResourceIndex
					.getResourceId("R.drawable.sys_message_higpa");
		} else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			resId = ResourceIndex.getResourceId("R.drawable.lvkuang_sys_message");
		}
		// For Toubiaobao no drawable is loaded at all, even though resId was already resolved.
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
		// Set after the icon step, so the badge flag is on for every app, Toubiaobao included.
		showBadge = true;
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// system message list
		MousekeTools.displayNextUi(null, null,
				10071, "", null,
				SpotLiveEngine.userInfo, context);
	}
}
