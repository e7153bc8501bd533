/*
 * Builds the message entry: its label comes from a string resource and its icon from a long
 * per-app chain, with some branches also replacing the label. A tap sets
 * UserInfo_weidao.msgFromUserInfo before opening the message frame.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;

public class UserInfoFuctionMessage extends UserInfoFuctionMain {

	public UserInfoFuctionMessage(Context context) {
		super(context);

		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._feedback_"));

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_message_gray");
		// Conditions are checked top to bottom and only the first match applies, so an app
		// matching several checks gets the earliest branch. With no match the gray message icon
		// stays.
		if (SpotLiveEngine.SecretKey.equals("<APP_KEY_1>") || SpotLiveEngine.SecretKey.equals("<APP_KEY_2>")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsMeimei() || SpotLiveEngine.SecretKey.equals("<APP_KEY_3>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_message_gray");
		} else if (SpotLiveEngine.SecretKey.equals("<APP_KEY_4>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_message_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			iconid = ResourceIndex.getResourceId("R.drawable.wuliushijie_message");
		} else if (CurrentApp.currentAppIsMiaomu()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mm_message_icon");
		} else if (CurrentApp.currentAppIsYixinbaobei() || CurrentApp.currentAppIsLvchenghui() || CurrentApp.cAisBaobei()) {
			iconid = ResourceIndex.getResourceId("R.drawable.yxbb_message");
			if(CurrentApp.cAisBaobei()){
				fuctionName = "顾客留言";
			}
		} else if (CurrentApp.currentAppIsMingde()) {
			iconid = ResourceIndex.getResourceId("R.drawable.message_md");
		} else if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
			iconid = ResourceIndex.getResourceId("R.drawable.message_sape");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.message_chucheng_booth");
		}else if (CurrentApp.cAisEJina() || CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth() || CurrentApp.cAisRuide() || CurrentApp.cAisTongshengmuying() || CurrentApp.cAisKayidai()) {
			iconid = ResourceIndex.getResourceId("R.drawable.message_ejina");
		}  else if (CurrentApp.cAisYoupin() || CurrentApp.cAisMufan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.youpin_message");
		} else if (CurrentApp.cAisZizhuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.zizhuan_message");
		} else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			iconid = ResourceIndex.getResourceId("R.drawable.lvkuang_message");
		} else if (CurrentApp.cAisWELLFAR()) {
			iconid = ResourceIndex.getResourceId("R.drawable.message_ejina");
			fuctionName = MousekeTools.getTextFromResId(context, "_wellfar_message_title");
		}
		
		// For Toubiaobao no drawable is loaded, so fuctionDrawable stays null even though iconid
		// was computed.
		if (!CurrentApp.currentAppIsToubiaobao()) {
			initFunctionDrawable(context, iconid);
		}

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		
		// The flag is set before the frame is opened, so it is already in place when the message
		// frame starts.
		UserInfo_weidao.msgFromUserInfo = true;
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MSG, context);

	}

}
