/*
 * Adds the favourites entry to the user centre. The constructor sets its name and icon, and a tap
 * opens the favourite booth list with the entry's name passed along as the title.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite shops entry of the Miaomu user centre; it opens the favourite booth list, screen 10108.
 */
public class UserInfoFavoriteBooth extends UserInfoFuctionMain {

	public UserInfoFavoriteBooth(Context context) {
		super(context);

		fuctionName = "我的收藏";

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_favorite_gray");
		// Miaomu gets its own icon; every other app keeps the grey one.
		if (CurrentApp.currentAppIsMiaomu()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mm_favorite_booth");
		}
		initFunctionDrawable(context, iconid);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		JSONObject data = new JSONObject();
		try {
			// The receiving screen reads title_tag_from_parent as its title.
			data.put("title_tag_from_parent", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MM_Favorite_Booth, context, data);
	}

}
