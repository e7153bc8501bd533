/*
 * Builds the client-list entry of the user-info menu, whose label, icon and target frame depend on
 * the app. For the Quanminmianfei app the label also depends on the locally stored user, because
 * isChaoshi() users see a referrer label. A tap opens either FR_ZZ_MyTudi for three apps or the
 * Yuemei client frame for the rest.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.yuemei.YuemeiClientModule;

public class YueMei_MyClient extends UserInfoFuctionMain {

    public YueMei_MyClient(Context context) {
	super(context);
	fuctionName = "我的客户";
	if (CurrentApp.cAisZizhuan()) {
	    fuctionName = MousekeTools.getTextFromResId(context, "_my_duti_");
	}
	int id = ResourceIndex.getResourceId("R.drawable.client_yuemei");

	if (CurrentApp.cAisZizhuan()) {
	    fuctionName = MousekeTools.getTextFromResId(context, "_my_duti_");
	    id = ResourceIndex.getResourceId("R.drawable.client_zizhuan");
	} else if (CurrentApp.cAisKayidai()) {
	    fuctionName = "我的会员";
	    id = ResourceIndex.getResourceId("R.drawable.kayidai_myhuiyuan");
	} else if (CurrentApp.cAisRuide()) {
	    fuctionName = "我的会员";
	    id = ResourceIndex.getResourceId("R.drawable.kayidai_myhuiyuan");
	} else if (CurrentApp.currentAppIsQuanminmianfei()) {
	    // A null local user falls back to the default client label.
	    UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
	    if (user != null && user.isChaoshi()) {
		fuctionName = "我的推荐人";
	    } else {
		fuctionName = "我的客户";
	    }
	    id = ResourceIndex.getResourceId("R.drawable.client_quanmin");
	}

	// When currentAppIsToubiaobao() is true no icon is applied.
	if (!CurrentApp.currentAppIsToubiaobao()) {
	    initFunctionDrawable(context, id);
	}
    }

    @Override
    public void displayNextUi() {
	super.displayNextUi();
	// These three apps match the branches that also changed their label in the constructor.
	if (CurrentApp.cAisZizhuan() || CurrentApp.cAisKayidai()
		|| CurrentApp.cAisRuide()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FR_ZZ_MyTudi, context);
	} else {
	    // Clearing the static field first means the client frame is never opened with a user id
	    // left over from an earlier call.
	    YuemeiClientModule.userId = null;
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Yuemei_client, context);
	}
    }
}
