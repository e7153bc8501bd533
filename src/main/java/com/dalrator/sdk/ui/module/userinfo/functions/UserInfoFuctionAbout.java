/*
 * About-us menu entry whose title comes from a string resource and whose icon is picked per app. A
 * tap opens screen code 10009 with SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionAbout extends UserInfoFuctionMain {
	public UserInfoFuctionAbout(Context mContext_) {
		super(mContext_);
		fuctionName = MousekeTools.getTextFromResId(mContext_, ResourceIndex.getResourceId("R.string._about_us_"));
		// The gray icon is the fallback for any app that matches none of the branches below.
		int resId = ResourceIndex.getResourceId("R.drawable.userinfo_about_gray");
		// Branches are tested top to bottom and the first true one decides. This first group
		// shares the plain userinfo_about icon and also matches three fixed SecretKey values. For
		// example, Kayidai is listed here, so it always gets userinfo_about, even if a later check
		// would also hold for it.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1") || SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.cAisEJina() || CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsLvchenghui() || CurrentApp.currentAppIsLoveTheCity() || CurrentApp.cAisJixie()
				|| CurrentApp.currentAppIsShangchengshenghuo() || CurrentApp.cAisLongchengHome() || CurrentApp.currentAppIsMeimei()
				|| CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth() || CurrentApp.currentAppIsSanjinxing()
				|| CurrentApp.currentAppIsQuanminmianfei() || CurrentApp.currentAppIsSanjinxing_Driver() || CurrentApp.cAisKayidai()
				|| CurrentApp.cAisWELLFAR() || CurrentApp.cAisTongshengmuying() || CurrentApp.cAisZhaohuoer()
				|| CurrentApp.cAisZhaohuoer_booth() || SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_about");
		} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_about_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			resId = ResourceIndex.getResourceId("R.drawable.about_wuliushijie");
		} else if (CurrentApp.currentAppIsMiaomu()) {
			resId = ResourceIndex.getResourceId("R.drawable.mm_about_us");
		} else if (CurrentApp.currentAppIsYixinbaobei() || CurrentApp.cAisBaobei()) {
			resId = ResourceIndex.getResourceId("R.drawable.yxbb_about_us");
		} else if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
			resId = ResourceIndex.getResourceId("R.drawable.about_sape");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.about_chucheng");
		} else if (CurrentApp.currentAppIsHigpa()) {
			resId = ResourceIndex.getResourceId("R.drawable.about_higpa");
		} else if (CurrentApp.currentAppIsZhongtuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.about_zhongtuan");
		} else if (CurrentApp.cAisYoupin() || CurrentApp.cAisMufan()) {
			resId = ResourceIndex.getResourceId("R.drawable.youpin_about");
		} else if (CurrentApp.cAisZizhuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.zizhuan_about");
		} else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			resId = ResourceIndex.getResourceId("R.drawable.lvkuang_about");
		}
		// Toubiaobao skips initFunctionDrawable, so the resolved resId goes unused.
		if (!CurrentApp.currentAppIsToubiaobao()) {
			initFunctionDrawable(mContext_, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// Passes two nulls, code 10009, an empty string, a null, and the user info object, with
		// the context last.
		MousekeTools.displayNextUi(null, null, 10009, "", null, SpotLiveEngine.userInfo, context);
	}
}
