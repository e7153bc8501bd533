/*
 * Builds the wallet entry for the income-and-expense list. The constructor picks the label and the
 * icon from the running app or from SpotLiveEngine.SecretKey. When the entry is selected,
 * displayNextUi opens the payment-details frame and passes that label on as the frame's title.
 */
package com.dalrator.sdk.ui.module.wallet.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFunctionPaymentDetails extends UserInfoFuctionMain {

	public WalletFunctionPaymentDetails(Context c) {
		super(c);
		fuctionName = MousekeTools.getTextFromResId(c,
				ResourceIndex.getResourceId("R.string._about_us_"));

		// This fixed label replaces the resource text read just above. Only the Zizhuan and Ruide
		// branches below change it again.
		fuctionName = "收支明细";
		// The gray icon is the default. The branches are tested in order and only the first match
		// applies, so an app that matches one of the secret keys never reaches the label changes
		// further down.
		int fuctionDrawableId = ResourceIndex
				.getResourceId("R.drawable.userinfo_about_gray");
		if (SpotLiveEngine.SecretKey.equals("APP_KEY_PLACEHOLDER_1")
				|| SpotLiveEngine.SecretKey
						.equals("APP_KEY_PLACEHOLDER_2")
				|| CurrentApp.currentAppIsYuanfang()
				|| SpotLiveEngine.SecretKey
						.equals("APP_KEY_PLACEHOLDER_3")) {

			fuctionDrawableId = ResourceIndex
					.getResourceId("R.drawable.userinfo_about");

		} else if (SpotLiveEngine.SecretKey.equals("APP_KEY_PLACEHOLDER_4")) {

			fuctionDrawableId = ResourceIndex
					.getResourceId("R.drawable.userinfo_about_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {

			fuctionDrawableId = ResourceIndex
					.getResourceId("R.drawable.about_wuliushijie");
		} else if (CurrentApp.cAisZizhuan()) {
			fuctionName = "奖励明细";
		} else if (CurrentApp.cAisRuide()) {
			fuctionName = "收入明细";
			fuctionDrawableId = ResourceIndex
					.getResourceId("R.drawable.kayidai_mingxi");
		}

		// This call runs after all the branches, so it uses whichever drawable id the branches
		// left in place.
		initFunctionDrawable(c, fuctionDrawableId);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		// The label goes in under title_tag_from_parent so the next frame shows the same title as
		// this entry. A JSONException is only logged, and the frame then opens with an empty
		// object.
		JSONObject json = new JSONObject();
		try {
			json.put("title_tag_from_parent", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WLSJ_PaymentDetails, context, json);
	}

}
