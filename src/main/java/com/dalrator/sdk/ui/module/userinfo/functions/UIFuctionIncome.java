/*
 * Income-details menu entry. After the base step, a tap shows a single-button message dialog and
 * does not move to another screen.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.view.AyDialog;

public class UIFuctionIncome extends UserInfoFuctionMain {
    public UIFuctionIncome(Context mContext_) {
        super(mContext_);
        fuctionName = "收入明细";
        int resId = ResourceIndex.getResourceId("R.drawable.kayidai_mingxi");
        // The icon is set only when the current app is not Toubiaobao. For Toubiaobao,
        // initFunctionDrawable is never called and resId goes unused.
        if (!CurrentApp.currentAppIsToubiaobao()) {
            initFunctionDrawable(mContext_, resId);
        }
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        AyDialog.showSimpleMsgOnlyOk(context, "开发中...");
    }
}
