/*
 * Loads the user's products from the cloud product asset endpoint into a list. setAndStart
 * installs YXConsumAdapter and fires the first request. getData repeats the same request if the
 * base list calls it. On success, MerchantsProduct.getProductList parses the response and
 * notifySuccessResult shows it; on failure, notifyFailedResult is called. Unlike the booth list,
 * both pull-to-refresh and load-more are switched off here.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXConsumAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class YXConsumptionModule extends ListViewModule<MerchantsProduct> {

    public YXConsumptionModule(Context context) {
        super(context);
    }

    @Override
    protected void filterShowList() {
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getAllProductMySelf(hideDialog, pullToRefreshLayout);
    }

    /**
     * The refresh layout is captured by the callbacks so the result is reported to whichever
     * layout started the load; it is null for the first load.
     */
    private void getAllProductMySelf(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(ServerConfig.cloudProductAssetUrl, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onFailed(String response) {
                notifyFailedResult(pullToRefreshLayout);
            }

            @Override
            public void onSuccess(String response) {
                List<MerchantsProduct> mList = MerchantsProduct.getProductList(response);
                notifySuccessResult(mList, pullToRefreshLayout);
            }
        });
        task.execute();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);
        // With refresh and load-more both off, the only request the user triggers here is the one
        // made at start.
        setCanRefresh(false);
        setCanLoadMore(false);
        setListAdapter(new YXConsumAdapter(null));
        // The first load shows the task's dialog (hideDialog is false) and has no refresh layout.
        getAllProductMySelf(false, null);
    }
}
