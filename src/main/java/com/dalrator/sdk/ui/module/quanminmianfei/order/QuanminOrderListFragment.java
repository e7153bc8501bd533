/*
 * Loads and shows one page at a time of the signed-in buyer's editable orders, filtered by a
 * payment status that setTag picks: tag 1 uses 200 and tag 2 uses 220. getData, firstGetData,
 * setUserVisibleHint and notifyFragment all end in getBaodanList. getBaodanList posts a JSON query
 * to ServerConfig.fetchOrdersSecondUrl and hands the parsed OrderResponseItem list to the base
 * class's notifySuccessResult or notifyFailedResult. The static baodan_change flag is shared by
 * every instance, so one tab can mark the other's list as stale.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanminOrderListFragment extends BaseListFragment<OrderResponseItem> {

    /**
     * Static, so it is shared across instances. notifyFragment raises it when the not-paid list
     * holds an order already at status 220, and setUserVisibleHint clears it only in an instance
     * that filters on 220.
     */
    public static boolean baodan_change = true;

    public static final int tag_not_pay = 1;
    public static final int tag_baozhang_ing = 2;

    /**
     * Stays -1 until setTag is called, so notifyFragment's switch matches no case until then.
     */
    private int tag_current = -1;

    /**
     * Sent as seek.paymentStatus. The defaults equal the values setTag assigns for tag_not_pay.
     */
    private int currentPaymentStatus = 200;
    private int currentOrderStatus = 1;

    @Override
    protected void filterShowList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter wraps showList, the same list that notifyFragment scans for status 220.
        setListAdapter(new BaodanListAdapter(showList));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Refreshes the adapter first. On the not-paid tab, the first item whose paymentStatus is 220
     * raises baodan_change and reloads this list with the dialog hidden; the break stops the loop
     * so at most one reload starts.
     */
    public void notifyFragment() {
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
            switch (tag_current) {
                case tag_not_pay:
                    int size = showList.size();
                    for (int i = 0; i < size; i++) {
                        if (showList.get(i).paymentStatus == 220) {
                            baodan_change = true;
                            getBaodanList(true, null, true);
                            break;
                        }
                    }
                    break;
                case tag_baozhang_ing:
                    break;
            }
        }
    }

    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getBaodanList(hideDialog, pullToRefreshLayout, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This runs on every visibility change, hidden ones included. An instance filtering on 200
        // leaves baodan_change set, so the 220 instance can still consume it.
        super.setUserVisibleHint(isVisibleToUser);
        if (baodan_change) {
            if (currentPaymentStatus == 220) {
                baodan_change = false;
                getBaodanList(true, null, true);
            }
        }
    }

    public void setTag(int tag) {
        this.tag_current = tag;

        switch (tag_current) {
            case tag_not_pay:
                currentPaymentStatus = 200;
                currentOrderStatus = 1;
                break;
            case tag_baozhang_ing:
                currentPaymentStatus = 220;
                currentOrderStatus = 2;
                break;
        }
    }

    @Override
    public void firstGetData(boolean hideDialog,
                             PullToRefreshLayout pullToRefreshLayout) {
        getBaodanList(hideDialog, pullToRefreshLayout, true);
    }

    /**
     * Builds the query as page from getCurrentPage(), 20 rows per page, operation searchOrder,
     * seek filters, and ascending orderDate. A JSONException is only printed, and the request is
     * still sent with whatever keys were put before the failure.
     */
    private void getBaodanList(boolean hideDialog,
                               final PullToRefreshLayout pullToRefreshLayout,
                               boolean isNeedHeader) {

        final Task_Body_JsonEntity taskJsonEntity = new Task_Body_JsonEntity(getActivity());

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("page", getCurrentPage());
            requestData.put("pageSize", 20);
            requestData.put("operation", "searchOrder");

            JSONObject seek = new JSONObject();
            seek.put("paymentStatus", currentPaymentStatus);
            seek.put("editable", 1);
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            // With no locally stored user, buyerPhone is left out and the query is not narrowed to
            // one buyer.
            if (userInfo != null)
                seek.put("buyerPhone", userInfo.getPhone());
            requestData.put("seek", seek);

            JSONObject sort = new JSONObject();
            sort.put("orderDate", "ASC");
            requestData.put("sort", sort);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        taskJsonEntity.setRequestUrl(ServerConfig.fetchOrdersSecondUrl,
                requestData);
        taskJsonEntity.hideDialog(hideDialog);
        // The listener is attached only when isNeedHeader is true; every caller shown passes true.
        if (isNeedHeader)
            taskJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    // Starts empty, so a reply without "data", or one that fails to parse, still
                    // goes to notifySuccessResult as an empty page.
                    List<OrderResponseItem> baodans = new ArrayList<OrderResponseItem>();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            baodans = OrderResponseItem.getResponseOrders(jsonObject
                                    .getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifySuccessResult(baodans, pullToRefreshLayout);
                }

                @Override
                public void onFailed(String error) {
                    notifyFailedResult(pullToRefreshLayout);
                }
            });
        taskJsonEntity.execute();
    }

    /**
     * Builds the same paging, operation and sort as getBaodanList, but its seek carries only
     * editable=1, and the JSON text is placed under the "requestData" key of a form map.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("page", getCurrentPage());
            requestData.put("pageSize", 20);
            requestData.put("operation", "searchOrder");

            JSONObject seek = new JSONObject();
            seek.put("editable", 1);
            requestData.put("seek", seek);

            JSONObject sort = new JSONObject();
            sort.put("orderDate", "ASC");
            requestData.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestDate = requestData.toString();
        params.put("requestData", requestDate);
        return params;
    }

}
