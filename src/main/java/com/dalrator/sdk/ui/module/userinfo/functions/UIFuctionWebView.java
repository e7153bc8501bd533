/*
 * Base for menu entries that open a page in a web-view screen. Subclasses set the title and icon,
 * and optionally linkUrl and clickYaoqing; a tap then sends those three values as one JSON bundle.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class UIFuctionWebView extends UserInfoFuctionMain {

	public UIFuctionWebView(Context mContext_) {
		super(mContext_);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// With a null linkUrl, the tap does nothing beyond the base call.
		if (null != linkUrl) {
			JSONObject jsonObjectPack = new JSONObject();
			try {
				jsonObjectPack.put("tag_linkUrl", linkUrl);
				jsonObjectPack.put("tag_ScreenTitle", fuctionName);
				jsonObjectPack.put("tag_ClickYaoqing", clickYaoqing);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MousekeTools.displayNextUi(SpotLiveEngine.FR_lvkuang_Fuction_webview, context, jsonObjectPack);
		}
	}

}
