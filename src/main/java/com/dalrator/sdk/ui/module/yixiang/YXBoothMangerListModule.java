/*
 * Loads the user's booths from the cloud booth asset endpoint and shows them in a pull-to-refresh
 * list. setAndStart sets up the list and fires the first request itself. Later refreshes come in
 * through getData, which runs the same request. The response text is parsed by
 * Merchants.getBoothList and handed to notifySuccessResult; a failure goes to notifyFailedResult.
 * Both calls pass along the refresh layout that started the request.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXBoothMangeAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class YXBoothMangerListModule extends ListViewModule<Merchants> {

    public YXBoothMangerListModule(Context context) {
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
        getAllBoothMySelf(hideDialog, pullToRefreshLayout);
    }

    /**
     * Both the initial load and every refresh run through here, so any change to the request or
     * its parsing affects both paths.
     */
    private void getAllBoothMySelf(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onFailed(String response) {
                notifyFailedResult(pullToRefreshLayout);
            }

            @Override
            public void onSuccess(String response) {
                List<Merchants> mList = Merchants.getBoothList(response);
                notifySuccessResult(mList, pullToRefreshLayout);
            }
        });
        task.execute();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);
        // Refresh is enabled here, so later reloads arrive through getData. Load-more is off
        // because the endpoint returns the whole list in one response.
        setCanRefresh(true);
        setCanLoadMore(false);
        setListAdapter(new YXBoothMangeAdapter(null));
        // The first load has no pull gesture behind it, so the refresh layout is null. hideDialog
        // is false, so the task's dialog is not hidden.
        getAllBoothMySelf(false, null);
    }
}
