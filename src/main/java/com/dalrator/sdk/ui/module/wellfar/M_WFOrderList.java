/*
 * Loads one page of orders from the server and shows them in a list whose rows are drawn by
 * WellFarOrderAdapter. setAndStart sets the title, starts the first load through getData, and then
 * attaches the adapter over the inherited showList. Every load, whether the first one or a
 * pull-to-refresh, goes through getData to getOrders. That method posts a request for
 * getCurrentPage() and hands either the parsed orders or the failure to the base class's notify
 * methods.
 */
package com.dalrator.sdk.ui.module.wellfar;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class M_WFOrderList extends ListViewModule<OrderResponseItem> {


    public M_WFOrderList(Context context) {
        super(context);
    }

    /**
     * No filtering is applied, so the shown list is left exactly as the base class built it.
     */
    @Override
    protected void filterShowList() {

    }

    /**
     * The request body comes from TaskJsonBody for the current page, and the task is started under
     * this module's taskTag. pullToRefreshLayout is passed through to the notify methods so a
     * refresh gesture can be finished. It is null on the first load from setAndStart.
     */
    private void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {

        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        JSONObject json = TaskJsonBody.makeLazyBossOrderJson(true, getCurrentPage(), 0);
        bodyJsonEntity.setRequestUrl(ServerConfig.fetchOrdersUrl, json);

        BaseTask.ResponseListener listener = new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {

                // The raw response text is turned into order items here and then handed to the
                // base class together with the refresh layout.
                List<OrderResponseItem> orders = OrderResponseItem.getResponseOrders(result);
                notifySuccessResult(orders, pullToRefreshLayout);
            }

            @Override
            public void onFailed(String failedReason) {
                notifyFailedResult(pullToRefreshLayout);
            }
        };
        bodyJsonEntity.setResponseListener(listener);
        bodyJsonEntity.hideDialog(hideDialog);
        bodyJsonEntity.executeFirst(taskTag);
    }

    @Override
    public View initCustomHeadView() {
        // This list has no header view.
        return null;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        setTitle(MousekeTools.getTextFromResId(context, "_my_xunpan_list_"));
        // null is passed because no pull gesture started this load.
        getData(false, null);
        setListAdapter(new WellFarOrderAdapter(showList));
        setListViewDividerHeight(0);
    }

    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getOrders(hideDialog, pullToRefreshLayout);
    }
}
