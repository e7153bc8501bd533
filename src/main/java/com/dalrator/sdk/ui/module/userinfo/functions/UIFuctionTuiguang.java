/*
 * Paid-advertising menu entry with the Zizhuan promotion icon. A tap opens the Zizhuan promotion
 * screen through the two-argument displayNextUi, so no title bundle is sent along.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UIFuctionTuiguang extends UserInfoFuctionMain {
    public UIFuctionTuiguang(Context mContext_) {
        super(mContext_);
        fuctionName = "付费广告";
        int resId = ResourceIndex.getResourceId("R.drawable.tuiguang_zizhuan");
        initFunctionDrawable(mContext_, resId);
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_userinfo_tuiguang, context);
    }

}
