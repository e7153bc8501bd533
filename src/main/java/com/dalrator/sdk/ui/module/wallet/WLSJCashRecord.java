/*
 * Shows the withdrawal records as a paged list. setAndStart binds a PaymentDetailsAdapter to
 * showList and then loads the current page. Later pulls to refresh go through getData, which
 * issues the same request. The response is a JSON array of two-element arrays, each mapped to a
 * time and a name in PayMentDetails. The parsed list goes to notifySuccessResult, and a failed
 * request goes to notifyFailedResult with the same refresh layout, which may be null.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//钱包类别- 余额提现记录
public class WLSJCashRecord extends ListViewModule<PayMentDetails> {
    PaymentDetailsAdapter detailsAdapter;
    public WLSJCashRecord(Context context) {
        super(context);
    }

    @Override
    public View initCustomHeadView() {
        // Returning null means the list has no custom header view.
        return null;
    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getDetails(hideDialog, pullToRefreshLayout);
    }

    private void getDetails(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity body = new Task_Body_JsonEntity(context);
        // The page number comes from getCurrentPage() on every call. The query asks for PAYREQ
        // entries sorted newest first.
        String url = AppHelper.paymentRecordsUrl + "?page=" + getCurrentPage() + "&op=PAYREQ&sort=DESC";
        // A pull-to-refresh reload has its own indicator, so the dialog is hidden only when
        // hideDialog is set.
        body.hideDialog(hideDialog);
        body.setRequestUrl(url, null);
        body.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onFailed(String errMsg) {
                notifyFailedResult(pullToRefreshLayout);
            }

            @Override
            public void onSuccess(String s) {
                List<PayMentDetails> list = getPayMentList(s);
                notifySuccessResult(list, pullToRefreshLayout);
            }
        });
        // The request runs under taskTag through executeFirst on the body task.
        body.executeFirst(taskTag);
    }

    /**
     * Skips any entry whose inner array does not have exactly two elements. For example,
     * [["t1","a"],["t2"]] yields a single record. On a JSONException, parsing stops and the
     * records read so far are returned, so the result is never null but may be empty.
     */
    private List<PayMentDetails> getPayMentList(String s) {
        List<PayMentDetails> payMentDetailses = new ArrayList<PayMentDetails>();
        try {
            JSONArray array = new JSONArray(s);
            JSONArray jsonArray;
            PayMentDetails eachDetail;
            for (int i = 0; i < array.length(); i++) {
                jsonArray = array.getJSONArray(i);
                eachDetail = new PayMentDetails();
                if (jsonArray.length() == 2) {
                    eachDetail.time = jsonArray.getString(0);
                    eachDetail.name = jsonArray.getString(1);
                    payMentDetailses.add(eachDetail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payMentDetailses;
    }

    public void setAndStart(AyTransaction popFromStack) {
        syncDate(false);
        super.setAndStart(popFromStack);
        setTitle("提现记录");
        detailsAdapter = new PaymentDetailsAdapter(showList);
        setListAdapter(detailsAdapter);
        // The first load passes a null refresh layout and shows the loading dialog.
        getDetails(false, null);
    }

    @Override
    protected void filterShowList() {

    }
}
