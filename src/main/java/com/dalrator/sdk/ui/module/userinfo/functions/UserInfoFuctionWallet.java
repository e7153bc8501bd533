/*
 * Adds the wallet entry to the user-info list and opens the wallet module frame when it is chosen.
 * The constructor sets a label and then walks an ordered chain of app checks that swaps the icon
 * and, for some apps, the label. Only the first matching branch applies.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoFuctionWallet extends UserInfoFuctionMain {

	public UserInfoFuctionWallet(Context context) {
		super(context);
		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._about_us_"));
		// This assignment replaces the resource string read on the line above, so every app starts
		// with this fixed label unless a branch below renames it.
		fuctionName = "我的钱包";
		int resId = ResourceIndex.getResourceId("R.drawable.wuliushijie_wallet");
		if (CurrentApp.currentAppIsYuemei()) {
			resId = ResourceIndex.getResourceId("R.drawable.wallet_yuemei");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.wallet_chucheng_booth");
		} else if (CurrentApp.currentAppIsSanjinxing() || 
				CurrentApp.currentAppIsSanjinxing_Driver() || 
				CurrentApp.currentAppIsLoveTheCity_Booth() || 
				CurrentApp.currentAppIsLanzhuanggui() || 
				CurrentApp.currentAppIsLanzhuanggui_booth() || 
				CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			// This group of apps gets both a shorter label and its own icon.
			fuctionName = "钱包";
			resId = ResourceIndex.getResourceId("R.drawable.wallet_sanjinxing");
		} else if(CurrentApp.cAisZhaohuoer()||CurrentApp.cAisZhaohuoer_booth()){
			resId = ResourceIndex.getResourceId("R.drawable.wallet_travel");
		} else if(CurrentApp.currentAppIsSAPE_booth()){
			resId = ResourceIndex.getResourceId("R.drawable.wallet_sape");
		} else if(CurrentApp.cAisZizhuan()){
			resId = ResourceIndex.getResourceId("R.drawable.wallet_zizhuan");
		} else if(CurrentApp.cAisLvkuang()||CurrentApp.cAisLvkuangcz()){
			resId = ResourceIndex.getResourceId("R.drawable.lvkuang_wallet");
		} else if(CurrentApp.currentAppIsQuanminmianfei()){
			resId = ResourceIndex.getResourceId("R.drawable.wallet_quanmin");
		} else if(CurrentApp.cAisKayidai()){
			// For Kayidai both the label and the icon change to income details, but the click
			// still opens the same wallet frame.
			fuctionName="收入明细";
			resId = ResourceIndex.getResourceId("R.drawable.kayidai_mingxi");
		}
		// Runs for every app, so the wuliushijie wallet icon is used when no branch matched.
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// user wallet page
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WalletModule, context);
	}

}
