/*
 * Sends an order request in the background and reports the outcome to a listener. The caller gives
 * the order description in the constructor, optionally sets the URL, the pass-through object and
 * the listener, then starts the task. doInBackground posts the description to the URL and returns
 * the response. onPostExecute then calls onSuccess or onFailed with the response body.
 */
package com.dalrator.sdk.pay;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Collection;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class GoodsOrderNumberTask extends BaseTask {

    PayResponseListener payResponseListener;
    private String orderSubmitDesc;
    Object object;

    /**
     * Defaults to AppHelper.orderUrl. A new URL only takes effect if setRequestUrl runs before
     * doInBackground.
     */
    private String requestUrl = AppHelper.orderUrl;

    public interface PayResponseListener {

        void onSuccess(String responseData, Object object);

        void onFailed(String responseData);

    }

    /**
     * Only orderSubmitDesc is kept. doInBackground hands it to Req_Collection, whose
     * processHttpParams works on the HttpPost before it is sent.
     */
    public GoodsOrderNumberTask(Context context, String price, String orderSubmitDesc, double goodsPriceCount) {
        super(context);
        this.orderSubmitDesc = orderSubmitDesc;
    }

    @Override
    protected AyResponse doInBackground(String... strs) {
        HttpPost httpPost = new HttpPost(requestUrl);
        new Req_Collection(orderSubmitDesc).processHttpParams(httpPost, null);
        AyResponse sr = MousekeTools.sendRequest(httpPost, context);
        return sr;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // A result code of 0 goes to onSuccess together with the object from setObject. Any other
        // code goes to onFailed. Both get getContent(). With no listener set, the result is
        // dropped.
        if (result.getResultCode() == 0) {
            String responseData = result.getContent();
            if (payResponseListener != null) {
                payResponseListener.onSuccess(responseData, object);
            }
        } else {
            if (payResponseListener != null) {
                String responseData = result.getContent();
                payResponseListener.onFailed(responseData);
            }
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setPayResponseListener(PayResponseListener pr) {
        payResponseListener = pr;
    }

}
