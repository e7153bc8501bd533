/*
 * Starts a WeChat payment for an order from JSON sent by the server, and keeps that JSON in
 * preferences under the order number. payByWeiXin first checks that the WeChat app is installed
 * and supports the API. It saves the incoming message when the message has a "weixinPay" field,
 * then reads the saved text back and hands that field to payWeixin. payWeixin turns the field into
 * a PayReq through getPayReqFromJson and sends it through an IWXAPI registered with the request's
 * own app id. deleteWXPayInfo overwrites the saved entry, so later calls for that order no longer
 * find the earlier message.
 */
package com.dalrator.sdk.pay.weixin;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.view.AyDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayTools {
    /**
     * Clears the entry by writing an empty string over the order's key rather than removing the
     * key.
     */
    public static void deleteWXPayInfo(final Context context,
            final String finalOrderNum) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(finalOrderNum, "");
    }

    /**
     * Copies each of the seven fields from the "app_prepay_param" object only when its key is
     * present, so a missing key leaves that PayReq field unset. Returns null when
     * MousekeTools.isJsonString rejects content, when the object is absent, or when a value can't
     * be read as JSON.
     */
    private static PayReq getPayReqFromJson(String content) {
        if (MousekeTools.isJsonString(content)) {
            try {
                JSONObject totalObject = new JSONObject(content);
                if (totalObject.has("app_prepay_param")) {
                    PayReq payReq = new PayReq();
                    JSONObject payObject = totalObject
                            .getJSONObject("app_prepay_param");
                    if (payObject.has("appid"))
                        payReq.appId = payObject.getString("appid");
                    if (payObject.has("noncestr"))
                        payReq.nonceStr = payObject.getString("noncestr");
                    if (payObject.has("package"))
                        payReq.packageValue = payObject.getString("package");
                    if (payObject.has("partnerid"))
                        payReq.partnerId = payObject.getString("partnerid");
                    if (payObject.has("prepayid"))
                        payReq.prepayId = payObject.getString("prepayid");
                    if (payObject.has("sign"))
                        payReq.sign = payObject.getString("sign");
                    if (payObject.has("timestamp"))
                        payReq.timeStamp = payObject.getString("timestamp");
                    return payReq;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String getWXPayInfo(final Context context,
            final String finalOrderNum) {
        PreferenceUtil.init(context);
        String string = PreferenceUtil.getString(finalOrderNum, "");
        return string;
    }

    /**
     * True only when the WeChat app is installed and also reports support for the API; both checks
     * go through a new IWXAPI made here.
     */
    private static boolean isWXAppInstalledAndSupported(final Context context) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("");
        boolean b = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
        return b;
    }

    public static void payByWeiXin(final Context context,
            final String finalOrderNum, final String weixinMsg) {
        // Shows a toast asking the user to download the WeChat client, and returns before anything
        // is saved or sent.
        if (!isWXAppInstalledAndSupported(context)) {
            MousekeTools.showToast("请下载微信客户端", context);
            return;
        }

        // A message without "weixinPay", or one that fails to parse, is not saved; the code below
        // then uses whatever an earlier call stored for the same order.
        if (weixinMsg != null && !"".equals(weixinMsg)) {
            try {
                JSONObject jObject = new JSONObject(weixinMsg);
                if (jObject.has("weixinPay"))
                    saveWXPayInfo(context, finalOrderNum, weixinMsg);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Reads back from preferences instead of using weixinMsg directly, so an order can be paid
        // again later with a null message. If nothing usable is stored, either parsing throws or
        // the key is missing, and both paths show the same "payment failed, please resubmit the
        // order" dialog.
        String weixinPayInfo = getWXPayInfo(context, finalOrderNum);
        try {
            JSONObject jsonObject = new JSONObject(weixinPayInfo);
            if (jsonObject.has("weixinPay")) {
                payWeixin(context, jsonObject.getString("weixinPay"));
            } else {
                AyDialog.showSimpleMsgOnlyOk(context,
                        "支付失败,请您重新提交订单");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AyDialog.showSimpleMsgOnlyOk(context,
                    "支付失败,请您重新提交订单");
        }
    }

    /**
     * Returns false when the JSON yields no PayReq; otherwise returns whatever sendReq reports.
     */
    private static boolean payWeixin(Context context, String weixinMsg) {
        PayReq req = getPayReqFromJson(weixinMsg);
        boolean payed = true;
        if (req == null) {
            payed = false;
        } else {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
            msgApi.registerApp(req.appId);
            payed = msgApi.sendReq(req);
        }
        return payed;
    }

    private static void saveWXPayInfo(final Context context,
            final String finalOrderNum, final String weixinMsg) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(finalOrderNum, weixinMsg);
    }
}
