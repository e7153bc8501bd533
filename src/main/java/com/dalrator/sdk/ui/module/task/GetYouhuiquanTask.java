/*
 * Claims the coupon identified by couponId by posting a Req_Get_youhuiquan to
 * ServerConfig.couponUrl. onPostExecute reads the JSON "result" field and shows a toast for the
 * success value and for two known failure codes. isGetting reports whether a request is in flight.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_youhuiquan;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYouhuiquanTask extends BaseTask {

    private String couponId;

    /**
     * Set to true when doInBackground starts and back to false in onPostExecute, so isGetting() is
     * true for the whole request.
     */
    private boolean isGetting = false;

    /**
     * These codes are compared with "result" read as an int once it does not equal getSuccess.
     */
    private final int hasGet = 2;
    private final int hasGetOver = 3;
    private String getSuccess="ok";

    public GetYouhuiquanTask(String couponId, Context context) {
        super(context);
        this.couponId = couponId;
        this.context = context;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        isGetting = true;
        HttpPost httpPost = new HttpPost(ServerConfig.couponUrl);
        Req_Get_youhuiquan req_Get_youhuiquan = new Req_Get_youhuiquan(couponId);
        req_Get_youhuiquan.processHttpParams(httpPost, null);
        AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);

        return ayResponse;
    }

    public boolean isGetting() {
        return isGetting;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        isGetting = false;
        // A non-zero result code shows no toast at all.
        if (result.getResultCode() == 0) {
            String content = result.getContent();
            try {
                JSONObject jsonObject = new JSONObject(content);

                // "result" is read as a string first. If it is not "ok", it is read as an int: 2
                // and 3 each show their own toast, and any other number shows nothing. A value
                // that is not numeric makes getInt throw JSONException, which is only printed.
                if (jsonObject.getString("result").equals(getSuccess)) {
                    MousekeTools.showToast("获取优惠券成功", context);
                } else {
                    switch (jsonObject.getInt("result")) {
                    case hasGet:
                        MousekeTools.showToast("您不能再领取优惠券了", context);
                        break;
                    case hasGetOver:
                        MousekeTools.showToast("优惠券已经被领完", context);
                        break;
                    default:
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
}
