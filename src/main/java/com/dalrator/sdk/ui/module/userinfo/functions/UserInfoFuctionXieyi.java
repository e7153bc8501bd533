/*
 * Adds the agreement entry to the user-info list. The constructor reads a localized label, then an
 * ordered if/else-if chain of app checks replaces the default gray icon and, for two apps, the
 * label. displayNextUi hands off to MousekeTools.showXieyiOfApp with the context. An app takes the
 * first branch whose test it passes, so moving an app from one group to another changes which icon
 * it gets.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionXieyi extends UserInfoFuctionMain {

	public UserInfoFuctionXieyi(Context context) {
		super(context);
		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._the_agreement_"));
		// The gray icon remains only for apps that match none of the branches below.
		int resId = ResourceIndex.getResourceId("R.drawable.userinfo_xieyi_gray");
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_2")
				|| SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_3")
				|| CurrentApp.currentAppIsYuanfang()
				|| CurrentApp.cAisEJina()
				|| CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsMeimei()
				|| CurrentApp.currentAppIsLvchenghui()
				|| CurrentApp.currentAppIsChihuo()
				|| CurrentApp.currentAppIsChihuo_booth()
				|| CurrentApp.currentAppIsLoveTheCity()
				|| CurrentApp.cAisJixie()
				|| CurrentApp.cAisKayidai()
				|| CurrentApp.currentAppIsQuanminmianfei()
				|| CurrentApp.currentAppIsShangchengshenghuo()
				|| CurrentApp.cAisLongchengHome()
				|| CurrentApp.currentAppIsSanjinxing()
				|| CurrentApp.currentAppIsSanjinxing_Driver()
				|| CurrentApp.cAisWELLFAR()
				|| CurrentApp.cAisTongshengmuying()
				|| CurrentApp.cAisZhaohuoer()
				|| CurrentApp.cAisZhaohuoer_booth()
				|| SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_4")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_xieyi");
			// Within the shared branch, only WELLFAR also swaps the label, reading a string by its
			// name instead of through ResourceIndex; the other apps in this group keep the
			// agreement label.
			if(CurrentApp.cAisWELLFAR()){
				fuctionName = MousekeTools.getTextFromResId(context, "check_box_desc_click");
			}
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_5")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_xieyi_kuaigou");
		} else if(CurrentApp.currentAppIsWuliushijie()||CurrentApp.currentAppIsMingde()){
			resId = ResourceIndex.getResourceId("R.drawable.xieyi_wuliushijie");
		} else if(CurrentApp.currentAppIsMiaomu()){
			resId = ResourceIndex.getResourceId("R.drawable.mm_xieyi_icon");
		} else if(CurrentApp.currentAppIsYixinbaobei()||CurrentApp.cAisBaobei()){
			resId = ResourceIndex.getResourceId("R.drawable.yxbb_xieyi");
		} else if(CurrentApp.currentAppIsSAPE()||CurrentApp.currentAppIsSAPE_booth()){
			resId = ResourceIndex.getResourceId("R.drawable.xieyi_sape");
		} else if(CurrentApp.currentAppIsChuchengzhuangyuan()){
			resId = ResourceIndex.getResourceId("R.drawable.xieyi_chucheng");
		} else if(CurrentApp.currentAppIsHigpa()){
			resId = ResourceIndex.getResourceId("R.drawable.xieyi_higpa");
		} else if(CurrentApp.currentAppIsZhongtuan()){
			resId = ResourceIndex.getResourceId("R.drawable.xieyi_zhongtuan");
		} else if(CurrentApp.cAisYoupin()){
			resId = ResourceIndex.getResourceId("R.drawable.youpin_xieyi");
		} else if(CurrentApp.cAisMufan()){
			resId = ResourceIndex.getResourceId("R.drawable.mufan_xieyi");
		} else if(CurrentApp.cAisZizhuan()){
			resId = ResourceIndex.getResourceId("R.drawable.zizhuan_xieyi");
			// Zizhuan gets its own icon and also a label read by string name, so its entry text
			// differs from the default agreement label.
			fuctionName = MousekeTools.getTextFromResId(context, "_zz_guize_");
		} else if(CurrentApp.cAisLvkuang()||CurrentApp.cAisLvkuangcz()){
			resId = ResourceIndex.getResourceId("R.drawable.lvkuang_xieyi");
		}
		// No Toubiaobao exclusion applies here, unlike several sibling entries, so every app loads
		// a drawable.
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// No screen code or user info is passed; the call depends only on the context.
		MousekeTools.showXieyiOfApp(context);
	}

}
