/*
 * Adds the my-ads entry, which opens the shared zizhuan share frame with JSON parameters.
 * UserInfoMyShares opens the same frame with type_Show 1, while this class passes 2.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoMyAds extends UserInfoFuctionMain {

	public UserInfoMyAds(Context context) {
		super(context);
		fuctionName = "我的广告";
		int resId = ResourceIndex.getResourceId("R.drawable.zizhuan_my_ad");
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// If a put fails, the exception is only printed and the frame still opens with whatever
		// keys were already added.
		JSONObject params = new JSONObject();
		try {
			params.put("type_Show", 2);
			// The entry's own label is passed under zzShareTitle_key, so changing the label here
			// also changes what the frame receives.
			params.put("zzShareTitle_key", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// user ads list
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share, context,params);
	}
}
