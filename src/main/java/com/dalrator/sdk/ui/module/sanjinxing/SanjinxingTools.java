/*
 * Reads Sanjinxing order attributes from a product's ORDERINFO group through WuliushijieTools and
 * turns them into what the UI needs: a start and end address list and a display label for an
 * order's state. A JSONObject overload reads a single string key, and isDriverInSanjinxing asks
 * CurrentApp whether the running app is the driver build.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingTools {
    /**
     * Always returns exactly two entries, start then end, even when attributes are missing. A
     * coordinate that is absent (parseDouble of null throws NullPointerException) or not numeric
     * is swallowed by the catch, so that field is left unassigned here. If the latitude parses but
     * the longitude fails, the latitude keeps its parsed value.
     */
    public static List<SuyunSingleAddressInfo> getAddressListByProduct(MerchantsProduct product) {
        List<SuyunSingleAddressInfo> addressList = new ArrayList<SuyunSingleAddressInfo>();
        SuyunSingleAddressInfo from = new SuyunSingleAddressInfo();
        from.lastname = getSanjinxingAttrValue(product, "STARTPOINTNAME");
        try {
            from.latitude = Double.parseDouble(getSanjinxingAttrValue(product, "STARTPOINTLAT"));
            from.longitude = Double.parseDouble(getSanjinxingAttrValue(product, "STARTPOINTLON"));
        } catch (Exception e) {
        }
        SuyunSingleAddressInfo end = new SuyunSingleAddressInfo();
        end.lastname = getSanjinxingAttrValue(product, "ENDPOINTNAME");
        try {
            end.latitude = Double.parseDouble(getSanjinxingAttrValue(product, "ENDPOINTLAT"));
            end.longitude = Double.parseDouble(getSanjinxingAttrValue(product, "ENDPOINTLON"));
        } catch (Exception e) {
        }
        addressList.add(from);
        addressList.add(end);
        return addressList;
    }

    /**
     * Completed (service status 30) takes priority. Otherwise, payment status 220 gives paid, and
     * 200, 210, 211 or any other code falls back to unpaid. Example: serviceStatus 30 with
     * paymentStatus 200 yields completed.
     */
    public static String getOrderStateName(OrderResponseItem orderIt) {
        String stateSrc = "未支付";
        int paymentStatus = orderIt.paymentStatus;
        int status = orderIt.serviceStatus;
        // a finished service wins over the payment state
        if (status == 30) {
            stateSrc = "已完成";
        } else {
            switch (paymentStatus) {
                case 200:
                case 211:
                case 210:
                    stateSrc = "未支付";
                    break;
                case 220:
                    stateSrc = "已支付";
                    break;
            }
        }
        return stateSrc;
    }

    public static String getSanjinxingAttrValue(MerchantsProduct product, String key) {
        return WuliushijieTools.getResultOfAttr(product, "ORDERINFO", key);
    }

    /**
     * Returns null when the key is absent, or when getString throws, after printing the stack
     * trace.
     */
    public static String getSanjinxingAttrValue(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static boolean isDriverInSanjinxing() {
        return CurrentApp.currentAppIsSanjinxing_Driver();
    }
}
