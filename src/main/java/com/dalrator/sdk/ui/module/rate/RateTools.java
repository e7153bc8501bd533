/*
 * Static entry points into the rating screens. Each method first stores its arguments in static
 * fields of RateWithImageModule or RateProductsModule, then asks MousekeTools.displayNextUi to
 * show the next screen. The evaluation overloads also null out the fields they do not use, so
 * values from an earlier call cannot leak into the new screen.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.rate.products.RateProductsModule;

import java.util.List;

public class RateTools {
    /**
     * A null or empty product list returns without opening anything.
     */
    public static void rateProducts(Context context, List<MerchantsProduct> products, String orderNumber) {
        if (products == null || products.size() == 0)
            return;
        RateProductsModule.products = products;
        RateProductsModule.orderNumber = orderNumber;
        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_rate_products, context);
    }

    /**
     * Rates a user. The caller chooses whether rating is allowed, and no order number or
     * after-rate listener is kept.
     */
    public static void evaluation(Context context,
                                  UserInfo rateUserInfo, boolean canRate) {
        RateWithImageModule.afterRateListener = null;
        RateWithImageModule.currentOrderNumber = null;
        RateWithImageModule.rateMerchants = null;
        RateWithImageModule.rateProduct = null;
        RateWithImageModule.rateUserInfo = rateUserInfo;
        RateWithImageModule.canRate = canRate;
        MousekeTools.displayNextUi(null,
                null, 10073, null, null,
                SpotLiveEngine.userInfo, context);
    }

    /**
     * Rates one product, always with rating allowed.
     */
    public static void evaluation(Context context, MerchantsProduct rateProduct) {
        RateWithImageModule.afterRateListener = null;
        RateWithImageModule.currentOrderNumber = null;
        RateWithImageModule.canRate = true;
        RateWithImageModule.rateMerchants = null;
        RateWithImageModule.rateProduct = rateProduct;
        RateWithImageModule.rateUserInfo = null;
        MousekeTools.displayNextUi(null,
                null, 10073, null, null,
                SpotLiveEngine.userInfo, context);
    }

    /**
     * Rates a merchant, always with rating allowed and no listener.
     */
    public static void evaluation(Context context, Merchants rateMerchants) {
        RateWithImageModule.afterRateListener = null;
        RateWithImageModule.currentOrderNumber = null;
        RateWithImageModule.canRate = true;
        RateWithImageModule.rateMerchants = rateMerchants;
        RateWithImageModule.rateProduct = null;
        RateWithImageModule.rateUserInfo = null;
        MousekeTools.displayNextUi(null,
                null,
                10073,
                null,
                null,
                SpotLiveEngine.userInfo, context);
    }

    /**
     * The only overload that keeps an order number. It opens the screen by
     * FRAME_TYPE_RateWithImageModule instead of the numeric id used by the others.
     */
    public static void evaluation(Context context, UserInfo rateUserInfo, boolean canRate,
                                  String currentOrderNumber, RateWithImageModule.AfterRateListener afterRateListener) {
        RateWithImageModule.afterRateListener = afterRateListener;
        RateWithImageModule.currentOrderNumber = currentOrderNumber;
        RateWithImageModule.rateMerchants = null;
        RateWithImageModule.rateProduct = null;
        RateWithImageModule.rateUserInfo = rateUserInfo;
        RateWithImageModule.canRate = canRate;
        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_RateWithImageModule, context);
    }

    public static void evaluation(Context context, Merchants rateMerchants, boolean canRate,
                                  RateWithImageModule.AfterRateListener afterRateListener) {
        // A null merchant is a no-op that leaves the previously staged fields untouched.
        if (rateMerchants != null) {
            RateWithImageModule.afterRateListener = afterRateListener;
            RateWithImageModule.currentOrderNumber = null;
            RateWithImageModule.canRate = canRate;
            RateWithImageModule.rateMerchants = rateMerchants;
            RateWithImageModule.rateProduct = null;
            RateWithImageModule.rateUserInfo = null;
            MousekeTools.displayNextUi(null, null, 10073, null, null,
                    SpotLiveEngine.userInfo, context);
        }
    }

}
