/*
 * Builds the wallet entry for withdrawal records. It uses a fixed label and an icon chosen by app
 * or secret key. When selected, it opens the next UI with code 10088 and passes along the current
 * user info.
 */
package com.dalrator.sdk.ui.module.wallet.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

public class WalletFunctionRecord extends UserInfoFuctionMain {

	public WalletFunctionRecord(Context c) {
		super(c);
		fuctionName = MousekeTools.getTextFromResId(c,
				ResourceIndex.getResourceId("R.string._about_us_"));
		fuctionName = "提现记录";
		// The icon is chosen the same way as in the payment-details entry. No branch here changes
		// the label, so it always stays the withdrawal-record text.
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
		}

		initFunctionDrawable(c, fuctionDrawableId);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		// Unlike the payment-details entry, this passes no title object and hands
		// SpotLiveEngine.userInfo to the next UI instead.
		MousekeTools.displayNextUi(null, null, 10088, "", null,
				SpotLiveEngine.userInfo, context);
	}

}
