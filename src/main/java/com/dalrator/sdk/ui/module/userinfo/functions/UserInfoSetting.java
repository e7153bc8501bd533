/*
 * Builds the settings or "more" entry of the user-info menu, choosing the label and icon from app
 * checks in the constructor. A tap opens frame type 10083 with the engine's user info, passing the
 * current transaction's ids when one exists.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoSetting extends UserInfoFuctionMain {

    public UserInfoSetting(Context context) {
	super(context);
	fuctionName = "更多";
	// The first branch below yields the same icon as this default, so only the two later branches
	// change the label or icon.
	int id = ResourceIndex.getResourceId("R.drawable.more_sanjinxing");
	if (CurrentApp.currentAppIsSanjinxing()
		|| CurrentApp.currentAppIsSanjinxing_Driver()
		|| CurrentApp.currentAppIsLoveTheCity_Booth()
		|| CurrentApp.currentAppIsLanzhuanggui()
		|| CurrentApp.currentAppIsLanzhuanggui_booth()
		|| CurrentApp.currentAppIsLanzhuanggui_logistics()) {
	    id = ResourceIndex.getResourceId("R.drawable.more_sanjinxing");
	} else if (CurrentApp.cAisLvkuangcz()) {
	    fuctionName = "设置";
	    id = ResourceIndex.getResourceId("R.drawable.lvkuang_setting");
	} else if (CurrentApp.cAisZizhuan()) {
	    fuctionName = "设置";
	    id = ResourceIndex.getResourceId("R.drawable.zizhuan_setting");
	}
	initFunctionDrawable(context, id);
    }

    @Override
    public void displayNextUi() {
	super.displayNextUi();
	// With no transaction, null transaction and parent ids are passed instead.
	if (transaction == null) {
	    MousekeTools.displayNextUi(null, null, 10083, "", null,
		    SpotLiveEngine.userInfo, context);
	} else {
	    MousekeTools.displayNextUi(transaction.getTransactionId(),
		    transaction.getParentId(), 10083, "", null,
		    SpotLiveEngine.userInfo, context);
	}
    }
}
