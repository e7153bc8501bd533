/*
 * Reward-details menu entry with the Zizhuan wallet icon. A tap opens the Zizhuan reward screen
 * through the two-argument displayNextUi, so no title bundle is sent, unlike the entries that pass
 * title_tag_from_parent.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UIFuctionRewardDetails extends UserInfoFuctionMain {
    public UIFuctionRewardDetails(Context mContext_) {
        super(mContext_);
        fuctionName = "奖励明细";
        int resId = ResourceIndex.getResourceId("R.drawable.wallet_zizhuan");
        initFunctionDrawable(mContext_, resId);
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_userinfo_reward, context);
    }

}
