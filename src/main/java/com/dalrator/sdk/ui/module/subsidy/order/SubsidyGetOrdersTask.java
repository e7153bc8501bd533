/*
 * Posts a request for a page of subsidy orders to the orders endpoint on the background thread and
 * hands the outcome to an optional listener. A result code of 0 calls onSuccess with the response
 * content; any other code calls onFailed.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_SubsidyOrders;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrdersTask extends BaseTask {

    /**
     * Stays -1 when the one-argument constructor is used, and is passed unchanged to
     * Req_Get_SubsidyOrders either way.
     */
    private int page = -1;
    private GetSubsidyOrderListener getSubsidyOrderListener;

    public SubsidyGetOrdersTask(Context context) {
        super(context);
    }

    public SubsidyGetOrdersTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    public interface GetSubsidyOrderListener {
        void onSuccess(String content);

        void onFailed();
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost httpPost = new HttpPost(AppHelper.fetchOrdersUrl);
        // Req_Get_SubsidyOrders writes page into the POST parameters; the varargs params are
        // ignored.
        new Req_Get_SubsidyOrders(page).processHttpParams(httpPost, null);
        return MousekeTools.sendRequest(httpPost, context);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // The listener is consulted only here, after BaseTask's own post-execute handling, so with
        // no listener set by then the result is dropped.
        if (result.getResultCode() == 0) {
            if (getSubsidyOrderListener != null)
                getSubsidyOrderListener.onSuccess(result.getContent());
        } else {
            if (getSubsidyOrderListener != null)
                getSubsidyOrderListener.onFailed();
        }
    }

    public void setGetSubsidyOrderListener(GetSubsidyOrderListener getSubsidyOrderListener) {
        this.getSubsidyOrderListener = getSubsidyOrderListener;
    }

}
