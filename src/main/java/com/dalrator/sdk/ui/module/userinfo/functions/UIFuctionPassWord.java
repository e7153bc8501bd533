/*
 * Payment-password menu entry. After the base step, a tap opens the password screen and passes the
 * entry's own title in a JSON bundle under title_tag_from_parent.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class UIFuctionPassWord extends UserInfoFuctionMain {
    public UIFuctionPassWord(Context mContext_) {
        super(mContext_);
        fuctionName = "支付密码";
        int resId = ResourceIndex.getResourceId("R.drawable.pad_pay_ruide");
        // The default icon id is resolved first, and Zizhuan builds replace it with their own. So
        // every other app keeps the default, and initFunctionDrawable runs exactly once either
        // way.
        if (CurrentApp.cAisZizhuan()) {
            resId = ResourceIndex.getResourceId("R.drawable.zizhuan_psd_pay");
        }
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
        MousekeTools.displayNextUi(SpotLiveEngine.FR_RuiDe_PassWord, context, jsonObjectPack);
    }
}
