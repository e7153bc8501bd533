/*
 * Static helpers that open the product detail screen, UI 10091, after filling the static product,
 * merchant and showBooth fields of MMMerchantsProductDetailsModule.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class MMtools {

    /**
     * Every helper here sets all three fields before displayNextUi, so nothing from an earlier
     * call carries over; this one passes the merchant and shows the booth.
     */
    public static void displayMMProductDetails(Context context, Merchants m,
                                               MerchantsProduct p) {
        MMMerchantsProductDetailsModule.showBooth = true;
        MMMerchantsProductDetailsModule.currentProduct = p;
        MMMerchantsProductDetailsModule.currentMerchants = m;
        MousekeTools.displayNextUi(null, null, 10091, "", null,
                SpotLiveEngine.userInfo, context);
    }
    /**
     * Same as above without a merchant, so currentMerchants is set to null.
     */
    public static void displayMMProductDetails(Context context, MerchantsProduct p) {
        MMMerchantsProductDetailsModule.showBooth = true;
        MMMerchantsProductDetailsModule.currentProduct = p;
        MMMerchantsProductDetailsModule.currentMerchants = null;
        MousekeTools.displayNextUi(null, null, 10091, "", null,
                SpotLiveEngine.userInfo, context);
    }

    /**
     * Clears the merchant and sets showBooth to false before opening the same screen.
     */
    public static void displayMMProductDetailsNotShowBooth(Context context,
                                                           MerchantsProduct merchantsProduct) {
        MMMerchantsProductDetailsModule.currentProduct = merchantsProduct;
        MMMerchantsProductDetailsModule.currentMerchants = null;
        MMMerchantsProductDetailsModule.showBooth = false;
        MousekeTools.displayNextUi(null, null, 10091, "", null,
                SpotLiveEngine.userInfo, context);
    }

}
