/*
 * Sends one order operation to the server in the background. doInBackground posts to
 * AppHelper.carrierUrl with the parameters Req_Order_allocation writes from the order number,
 * operation, status and page, and returns the AyResponse from MousekeTools.sendRequest.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Order_allocation;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunOperationOrderTask extends BaseTask {

    String orderNumber, operation, status;
    /**
     * Stays -1 when the four-argument constructor is used, and that value is then passed to the
     * request as the page.
     */
    int page = -1;

    public SuyunOperationOrderTask(Context context, String orderNumber, String operation, String status, int page) {
        super(context);
        this.orderNumber = orderNumber;
        this.operation = operation;
        this.status = status;
        this.page = page;
    }

    public SuyunOperationOrderTask(Context context, String orderNumber, String operation, String status) {
        super(context);
        this.orderNumber = orderNumber;
        this.operation = operation;
        this.status = status;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(AppHelper.carrierUrl);
        new Req_Order_allocation(orderNumber, operation, status, page).processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }
}
