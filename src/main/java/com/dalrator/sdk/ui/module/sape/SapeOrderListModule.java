/*
 * Shows the signed-in user's orders in a pull-to-refresh list with paged loading. currentState
 * (REFRESH or LoadMore) is set by the pull listener before getOrders runs, and it decides both
 * which page is requested and how notifyOrders merges the reply. allItems accumulates every loaded
 * order, and showItems is the list actually handed to SapeOrderAdapter. When login is needed the
 * request waits until loginSuccess, and on resume any order flagged isBeDeleted is removed from
 * both lists.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class SapeOrderListModule extends SpotliveModule {
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int currentState = REFRESH;
    private PullableListView pullableListView;
    /**
     * Page numbers start at 1. nextPage is the page the next load-more asks for and is advanced
     * only after a non-empty page arrives.
     */
    private int firstPage = 1;
    private int nextPage = firstPage;

    private List<OrderResponseItem> showItems = new ArrayList<OrderResponseItem>();
    private List<OrderResponseItem> allItems = new ArrayList<OrderResponseItem>();

    private SapeOrderAdapter sapeOrderAdapter;
    private PullToRefreshLayout refreshLayout;

    public SapeOrderListModule(Context context) {
        super(context);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Removing deleted orders runs only when logged in and after initMainLayout has created
        // the adapter.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
            if (sapeOrderAdapter != null) {
                // Walks backwards so each remove(i) leaves the indexes still to be visited
                // unchanged.
                for (int i = showItems.size() - 1; i >= 0; i--) {
                    OrderResponseItem responseOrder = showItems.get(i);
                    if (responseOrder.isBeDeleted) {
                        showItems.remove(i);
                        allItems.remove(responseOrder);
                    }
                }
                sapeOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("我的订单");
        // The layout must be built before any request, because notifyOrders uses refreshLayout and
        // sapeOrderAdapter.
        initMainLayout();
        // When login is required, the first fetch is left to loginSuccess instead of running here.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getOrders(false, null);
        }
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        getOrders(false, null);
    }

    private void checkOrder() {
        if (showItems != null && showItems.size() > 0)
            hideNodataLayout();
        else {
            showNodataLayout();
            setNodataDesc("暂无订单");
        }
    }

    /**
     * Refresh and load-more pass true for hideDialog, so they run without the progress dialog.
     * The initial load passes false.
     */
    private void getOrders(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // The page is read from currentState when the call is made; the initial load and
        // loginSuccess use whatever state was last set, which starts as REFRESH.
        int currentPage = getCurrentPage();
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(ServerConfig.fetchOrdersUrl, TaskJsonBody.makeLazyBossOrderJson(CurrentApp.currentAppIsSAPE(), currentPage, 0));
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String content) {
                // On success, notifyOrders already updates the empty state. The second call then
                // also finishes the pull gesture, which failures need as well.
                notifyOrders(content);
                afterOperationList(pullToRefreshLayout);
            }

            public void onFailed(String error) {
                afterOperationList(pullToRefreshLayout);
            }
        });
        task.executeFirst(taskTag);
    }

    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkOrder();
        // The null check lets notifyOrders reuse this just to update the empty-data view, without
        // touching a gesture.
        if (pullToRefreshLayout != null)
            switch (currentState) {
                case REFRESH:
                    pullToRefreshLayout.refreshFinish(0);
                    break;
                case LoadMore:
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;
            }
    }

    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    private void notifyOrders(String result) {
        List<OrderResponseItem> orderList = OrderResponseItem.getResponseOrders(result);

        // An empty page marks the end of the list, so further load-more pulls can be refused by
        // the layout.
        refreshLayout.isTheEnd = (orderList.size() == 0);

        switch (currentState) {
            case REFRESH:
                // A refresh discards everything loaded so far and restarts paging. After page 1
                // arrives, nextPage becomes 2.
                allItems.clear();
                showItems.clear();
                for (OrderResponseItem arr : orderList) {
                    showItems.add(arr);
                    allItems.add(arr);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // For example, with nextPage 2, a reply with 5 orders appends them and moves
                // nextPage to 3. An empty reply leaves nextPage at 3 and showItems unchanged.
                for (OrderResponseItem arr : orderList) {
                    allItems.add(arr);
                }
                int orderSize = orderList.size();
                if (orderSize > 0) {
                    nextPage++;
                    // showItems is rebuilt from allItems rather than appended to, so it ends up
                    // holding the same orders in the same order as allItems.
                    showItems.clear();
                    for (OrderResponseItem arr : allItems) {
                        showItems.add(arr);
                    }
                }
                break;
        }
        // setOrders hands showItems to the adapter again, which sorts it through OrderResponseItem
        // before the redraw.
        sapeOrderAdapter.setOrders(showItems);
        sapeOrderAdapter.notifyDataSetChanged();

        afterOperationList(null);
    }

    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    private void initMainLayout() {
        initRefreshListView();
        currentLayout.addView(refreshLayout, params);
        sapeOrderAdapter = new SapeOrderAdapter(context);
        // Both the adapter and this module hold the same showItems list, so the later clear and
        // add calls change what the adapter shows.
        sapeOrderAdapter.setOrders(showItems);
        pullableListView.setAdapter(sapeOrderAdapter);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getOrders(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;
                getOrders(true, pullToRefreshLayout);
            }
        });

        pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
        ColorDrawable cd = new ColorDrawable(Color.GRAY);
        cd.setAlpha(50);
        // Divider thickness is 1/80 of the screen width, for example 13 px on a 1080 px screen
        // after integer division; the gray is set to alpha 50 of 255.
        int spaceHeight = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        pullableListView.setDivider(cd);
        pullableListView.setDividerHeight(spaceHeight);
    }
}
