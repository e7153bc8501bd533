/*
 * About-us menu entry whose title and icon depend on the current app. A tap opens screen code
 * 10102 under the current transaction and passes the title in a JSON bundle.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAboutOfHtml extends UserInfoFuctionMain {
    public UserInfoAboutOfHtml(Context mContext_) {
        super(mContext_);
        fuctionName = "关于我们";
        int resId = ResourceIndex.getResourceId("R.drawable.about_md");
        // Branches are tested in order and the first match wins. SAPE keeps the default title with
        // its own icon, Mufan and Lvkuang change both title and icon, and WELLFAR reads its title
        // from a string resource.
        if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
            resId = ResourceIndex.getResourceId("R.drawable.about_sape");
        }
        else if (CurrentApp.cAisMufan()) {
            fuctionName = "联系我们";
            resId = ResourceIndex.getResourceId("R.drawable.mufan_about_h5");
        } else if (CurrentApp.cAisLvkuang()) {
            fuctionName = "收费标准";
            resId = ResourceIndex.getResourceId("R.drawable.lvkuang_about_h5");
        } else if (CurrentApp.cAisWELLFAR()) {
            resId = ResourceIndex.getResourceId("R.drawable.service_baobei");
            fuctionName = MousekeTools.getTextFromResId(context, "_wellfar_service_title");
        }
        // Toubiaobao skips icon setup even though resId has already been resolved.
        if (!CurrentApp.currentAppIsToubiaobao()) {
            initFunctionDrawable(mContext_, resId);
        }
    }

    @Override
    public void displayNextUi() {
        super.displayNextUi();
        // Without a transaction there is no transaction id or parent id to pass, so the tap stops
        // after the base call.
        if (null == transaction) {
            return;
        }
        JSONObject jsonObjectPack = new JSONObject();
        try {
            jsonObjectPack.put("title_tag_from_parent", fuctionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MousekeTools.displayNextUi(context, transaction.getTransactionId(), transaction.getParentId(), 10102, "", null, jsonObjectPack);
    }

}
