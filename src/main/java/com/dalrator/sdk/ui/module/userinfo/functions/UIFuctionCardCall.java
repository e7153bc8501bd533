/*
 * Menu entry for credit card management: the constructor sets the title and card icon, and a tap
 * runs the base step and then opens the card-list screen. The title travels in a JSON bundle under
 * title_tag_from_parent so the next screen can show it.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class UIFuctionCardCall extends UserInfoFuctionMain {
    public UIFuctionCardCall(Context mContext_) {
        super(mContext_);
        fuctionName = "信用卡管理";
        int resId = ResourceIndex.getResourceId("R.drawable.kyd_card");
        initFunctionDrawable(mContext_, resId);
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        JSONObject jsonObjectPack = new JSONObject();
        try {
            jsonObjectPack.put("title_tag_from_parent", fuctionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MousekeTools.displayNextUi(SpotLiveEngine.FR_KYD_CardList, context, jsonObjectPack);
    }
}
