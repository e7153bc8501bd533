/*
 * Browse-history menu entry that sets only a title, so initFunctionDrawable is never called for
 * it. A tap opens screen code 10044 with SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFuctionBrowseHistory extends UserInfoFuctionMain {
    public UserInfoFuctionBrowseHistory(Context mContext_) {
        super(mContext_);
        fuctionName = "浏览历史";
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        MousekeTools.displayNextUi(null, null, 10044, "", null, SpotLiveEngine.userInfo, context);
    }
}
