/*
 * Posts an order state change to the update-order URL in the background and returns the server
 * response. The constructor takes the operation, order, target state, path step and transit flag,
 * and setNotice may be called before the task runs so that the notice goes into the request.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_yangche_update_OrderState;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyUpdateOrderStateTask extends BaseTask {
    String order;
    String operation;
    String pathStep;
    String inTransit;
    /**
     * Null unless setNotice is called before doInBackground runs, and then passed on to the
     * request.
     */
    String notice;
    String shipmentStatus;
    int wantUpdateState;

    public SubsidyUpdateOrderStateTask(Context context, String operation, String order, int wantUpdateState, String pathStep, String inTransit) {
        super(context);
        this.operation = operation;
        this.order = order;
        this.wantUpdateState = wantUpdateState;
        this.pathStep = pathStep;
        this.inTransit = inTransit;
    }

    @Override
    protected AyResponse doInBackground(String... strings) {
        HttpPost httpPost = new HttpPost(AppHelper.updateOrderUrl);
        Req_yangche_update_OrderState update_orderState = new Req_yangche_update_OrderState(operation, order, wantUpdateState, pathStep, inTransit);
        update_orderState.setNotice(notice);
        update_orderState.processHttpParams(httpPost, null);
        return MousekeTools.sendRequest(httpPost, context);
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
