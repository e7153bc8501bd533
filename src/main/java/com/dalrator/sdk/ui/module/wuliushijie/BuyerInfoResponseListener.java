/*
 * Handles the reply to a buyer lookup for a WuliushijieBidding screen. A success reply whose JSON
 * has a "buyer" key replaces the screen's currentUserInfo. Every outcome then asks the screen to
 * redraw.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONObject;

class BuyerInfoResponseListener implements BaseTask.ResponseListener {
    final WuliushijieBidding bidding;

    BuyerInfoResponseListener(WuliushijieBidding bidding) {
        this.bidding = bidding;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("buyer")) {
                bidding.currentUserInfo = UserInfo.getUserInfo(object
                        .getString("buyer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when parsing throws, so the screen still refreshes with the user info it
        // already had.
        bidding.updateUiHander.sendUpdateUiMsg();
    }

    @Override
    public void onFailed(String response) {
        bidding.updateUiHander.sendUpdateUiMsg();
    }
}
