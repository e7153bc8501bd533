/*
 * Posts a request for the state of one order, given by its number, on the background thread and
 * reports the outcome to an optional listener. A result code of 0 calls onSuccess with the
 * response content; any other code calls onFailed.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Yangche_Get_OrderState;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrderStateTask extends BaseTask {

    public SubsidyGetOrderStateTask(Context context, String orderNumber) {
        super(context);
        this.orderNumber = orderNumber;
    }

    String orderNumber;
    GetOrderStateListener getOrderStateListener;

    /**
     * onPostExecute reads the listener only when the task finishes and skips the callback if it is
     * null, so it has to be set before completion.
     */
    public interface GetOrderStateListener {
        void onSuccess(String content);

        void onFailed();
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost httpPost = new HttpPost(AppHelper.orderStatusUrl);
        // Req_Yangche_Get_OrderState fills the POST parameters from orderNumber; the varargs
        // params are not used.
        new Req_Yangche_Get_OrderState(orderNumber).processHttpParams(httpPost, null);
        return MousekeTools.sendRequest(httpPost, context);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if (result.getResultCode() == 0) {
            if (getOrderStateListener != null)
                getOrderStateListener.onSuccess(result.getContent());
        } else {
            if (getOrderStateListener != null)
                getOrderStateListener.onFailed();
        }
    }

    public void setGetOrderStateListener(GetOrderStateListener getOrderStateListener) {
        this.getOrderStateListener = getOrderStateListener;
    }

}
