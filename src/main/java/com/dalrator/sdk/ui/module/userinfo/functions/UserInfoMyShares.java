/*
 * Adds the ad-experience entry, which opens the zizhuan share frame with JSON parameters.
 * UserInfoMyAds opens the same frame with type_Show 2, so this value of 1 is what tells the two
 * entries apart.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoMyShares extends UserInfoFuctionMain {

	public UserInfoMyShares(Context context) {
		super(context);
		fuctionName = "广告体验";
		int resId = ResourceIndex.getResourceId("R.drawable.zizhuan_share");
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// If a put fails, the exception is only printed and navigation still proceeds.
		JSONObject params = new JSONObject();
		try {
			params.put("type_Show", 1);
			// The label is passed as the share title, so it must stay in step with what the frame
			// expects to show.
			params.put("zzShareTitle_key", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// user ads list
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share, context,params);
	}
}
