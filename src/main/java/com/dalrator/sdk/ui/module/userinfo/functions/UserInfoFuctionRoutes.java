/*
 * Builds the common routes entry: it picks a label and icon per app and, on tap, starts
 * CommonUsedRoutesActivity with the label as its title extra.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.CommonUsedRoutesActivity;

public class UserInfoFuctionRoutes extends UserInfoFuctionMain {

	public UserInfoFuctionRoutes(Context context) {
		super(context);

		fuctionName = "我的常用路线";

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_address_gray");
		// Wuliushijie and Lvkuang replace the label as well as the icon, and because displayNextUi
		// reads fuctionName again, the replaced text reaches the routes screen.
		if (SpotLiveEngine.SecretKey.equals("<APP_KEY_1>") || SpotLiveEngine.SecretKey.equals("<APP_KEY_2>")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsSanjinxing() || SpotLiveEngine.SecretKey.equals("<APP_KEY_3>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_address");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			fuctionName = "我的路线";
			iconid = ResourceIndex.getResourceId("R.drawable.wuliushijie_routes");
		} else if (CurrentApp.cAisLvkuang()) {
			fuctionName = "路线管理";
			iconid = ResourceIndex.getResourceId("R.drawable.lvkuang_routes");
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		Intent intent = new Intent();
		// routesTitle holds whatever fuctionName is at tap time, including a name set later
		// through setFunctionName.
		intent.putExtra("showInUserInfoKey", true);
		intent.putExtra("routesTitle", fuctionName);
		// context must be a FragmentActivity instance, otherwise the cast on the next line throws
		// ClassCastException.
		intent.setClass(context, CommonUsedRoutesActivity.class);
		((FragmentActivity)context).startActivity(intent);
		
	}

}
