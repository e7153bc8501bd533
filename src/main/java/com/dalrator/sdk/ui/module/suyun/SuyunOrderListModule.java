/*
 * Builds a screen that lists orders in a pull-to-refresh list, with a no-data view when the list
 * is empty. The constructor creates the list view and an empty backing list; setAndStart must run
 * before any fetch, because it creates the adapter that the fetch callbacks use. Orders are
 * fetched when the user pulls to refresh, or on resume when the static Just_submit_an_order flag
 * is true. isSiji() picks one of two fetch tasks, and the results of both are parsed and bound in
 * the same way.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrdersTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SuyunOrderListModule extends SpotliveModule {
    String noDataDesc = "暂无订单";
    SubsidyGetOrdersTask getOrdersTask;
    List<OrderResponseItem> orderResponseItems;
    SuyunOrderListAdapter listAdapter;
    /**
     * Because it is static, it keeps its value across module instances: it starts true, so the
     * first resume fetches, and each successful fetch sets it false, so later resumes keep the
     * current list.
     */
    public static boolean Just_submit_an_order = true;
    SuyunOperationOrderTask suyunOperationOrderTask;

    public SuyunOrderListModule(Context context) {
        super(context);
        this.listView = new RefreshListView(context);
        // The 16-unit divider height is scaled to the screen by getRightSize.
        int divideHeight = (int) MousekeTools.getRightSize(16.0F, 0.0F, 0.0F);
        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 25 out of 255 makes the gray divider about 10% opaque.
        colorDrawable.setAlpha(25);
        this.listView.setDivider(colorDrawable);
        this.listView.setDividerHeight(divideHeight);
        // Field initializers leave this null, so the constructor always creates the empty list
        // that the adapter will wrap.
        if (orderResponseItems == null)
            this.orderResponseItems = new ArrayList<OrderResponseItem>();
    }

    private void checkHasOrders() {
        if (this.orderResponseItems.size() > 0) {
            hideNodataLayout();
            return;
        }
        showNodataLayout();
        setNodataDesc(noDataDesc);
    }

    private void getOrders() {
        // SuyunOperationOrderTask is given "tasks" as its third argument.
        if (SuyunServiceOrderDetailsModule.isSiji()) {
            suyunOperationOrderTask = new SuyunOperationOrderTask(context, null, "tasks", null);
            suyunOperationOrderTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String result) {
                    Just_submit_an_order = false;
                    // The old list is cleared and the field then points to a newly parsed list;
                    // setProducts gives the adapter that same list, so the field and the adapter
                    // stay in step.
                    orderResponseItems.clear();
                    orderResponseItems = OrderResponseItem.getResponseOrders(result);
                    listAdapter.setProducts(orderResponseItems);
                    listAdapter.notifyDataSetChanged();
                    checkHasOrders();
                    // Both callbacks end the refresh spinner, so a failed fetch does not leave it
                    // running.
                    listView.onRefreshComplete();
                }

                @Override
                public void onFailed(String result) {
                    // On failure the earlier items stay, and the no-data view is shown or hidden
                    // based on them.
                    listView.onRefreshComplete();
                    checkHasOrders();
                }
            });
            suyunOperationOrderTask.execute();
        } else {
            this.getOrdersTask = new SubsidyGetOrdersTask(this.context);
            this.getOrdersTask.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {
                @Override
                public void onSuccess(String result) {
                    Just_submit_an_order = false;
                    orderResponseItems.clear();
                    orderResponseItems = OrderResponseItem.getResponseOrders(result);
                    listAdapter.setProducts(orderResponseItems);
                    listAdapter.notifyDataSetChanged();
                    checkHasOrders();
                    listView.onRefreshComplete();
                }

                @Override
                public void onFailed() {
                    checkHasOrders();
                    listView.onRefreshComplete();
                }
            });
            this.getOrdersTask.execute();
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        MousekeTools.stopAsyncTask(this.getOrdersTask);
        // Clears the order that a row tap stored for the details screen.
        SuyunServiceOrderDetailsModule.currentOrderInfo = null;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The transaction is kept for the login check in spotliveOnResume.
        this.transaction = transaction;
        if (this.listView != null) {
            this.listView.setHeaderDividersEnabled(false);
        }

        if (CurrentApp.currentAppIsShunfengche()) {
            // For this app the screen requires login, and mustLogin is passed to needLogin on each
            // resume.
            this.mustLogin = true;
        }

        this.setNodataDesc(this.noDataDesc);
        this.item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        // The title is set only when an item matches the transaction's ids.
        if (item != null)
            this.setTitle(item.getTitle());
        this.currentLayout.addView(this.listView, this.params);

        // The adapter wraps the list created in the constructor until the first successful fetch
        // gives it a new one.
        this.listAdapter = new SuyunOrderListAdapter(this.orderResponseItems);
        this.listView.setAdapter(this.listAdapter);

        this.listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull always fetches, whatever the value of Just_submit_an_order.
                getOrders();
            }
        });
    }

    @Override
    public void spotliveOnResume() {
        // While login is needed only the login UI is shown and no fetch starts.
        if (DalratorLoginAdapter.needLogin(this.transaction, this, this.mustLogin)) {

            this.showLoginUi();
        } else {
            this.hideLoginUi();
            // A resume fetches again only while the flag is true, which is before the first
            // successful fetch.
            if (Just_submit_an_order) {
                this.getOrders();
            }
        }
    }
}
