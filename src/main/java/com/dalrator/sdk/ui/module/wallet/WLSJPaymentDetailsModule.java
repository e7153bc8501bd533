/*
 * Shows a list of payment records fetched from the cloud operation log, using the refreshable list
 * base class. setAndStart configures the base, attaches an adapter over the shared showList, and
 * triggers the first load. Later pull-to-refresh loads arrive through getData. Both paths go
 * through getDetails, which picks the query by app variant and hands the parsed list, or the
 * failure, back to the base class.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class WLSJPaymentDetailsModule extends ListViewModule<PayMentDetails> {

    PaymentDetailsAdapter detailsAdapter;


    public WLSJPaymentDetailsModule(Context context) {
        super(context);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void setAndStart(AyTransaction info) {
        // These settings are applied before super.setAndStart, so the base class starts with
        // more-loading turned off.
        syncDate(false);
        setCanLoadMore(false);
        super.setAndStart(info);
        // The adapter wraps the base class's showList, so the base class's result handling decides
        // what it displays.
        detailsAdapter = new PaymentDetailsAdapter(showList);
        setListAdapter(detailsAdapter);
        // The first load passes no refresh layout, since no pull gesture is in progress, and shows
        // the loading dialog.
        getDetails(false, null);
    }

    @Override
    public void getData(boolean hideDialog,
                        final PullToRefreshLayout pullToRefreshLayout) {
        getDetails(hideDialog, pullToRefreshLayout);
    }

    /**
     * 获取支付明细
     */
    private void getDetails(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity sendRunnable = new Task_Body_JsonEntity(context);
        String url = "";
        // The op filter depends on the app variant: one op for the first variant,
        // SPONSORSHIP_AWARD for two others, and credit sorted DESC otherwise. The page number
        // always comes from getCurrentPage.
        if (CurrentApp.currentAppIsYuemei()) {
            url = AppHelper.cloudOperationLogUrl + "?page=" + getCurrentPage() + "&op=creditMoneyAccount";
        } else if (CurrentApp.cAisZizhuan() || CurrentApp.cAisRuide()) {
            url = AppHelper.cloudOperationLogUrl + "?page=" + getCurrentPage() + "&op=" + "SPONSORSHIP_AWARD";
        } else {
            url = AppHelper.cloudOperationLogUrl
                    + "?page=" + getCurrentPage()
                    + "&op=" + "credit"
                    + "&sort=" + "DESC";
        }
        sendRunnable.hideDialog(hideDialog);
        sendRunnable.setRequestUrl(url, null);
        sendRunnable.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The response is turned into records by PayMentDetails. The refresh layout, which
                // may be null, is passed back so the base class can end a pull-to-refresh.
                List<PayMentDetails> list = PayMentDetails.getPayMentList(response);
                notifySuccessResult(list, pullToRefreshLayout);
            }

            @Override
            public void onFailed(String result) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        // The request is executed under this module's taskTag.
        sendRunnable.executeFirst(taskTag);
    }

    @Override
    protected void filterShowList() {

    }

}
