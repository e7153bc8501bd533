/*
 * Builds an order list screen on top of BaseFetchOrderModule. setAndStart runs the parent setup,
 * then inflates a layout, lets the subclass fill the header through initHeadView, and places the
 * view from initMySelfView in the body. The default body is a pull-to-refresh list whose gestures
 * set currentState and call getOrders. notifyAdapter pushes showResponseItems into the adapter,
 * which sorts them by date, and it also runs on every resume. The list view is created during
 * setAndStart, so setFetchOrderListAdapter and setListViewDividerHeight belong after it.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class BaseFetchOrderListViewModule extends BaseFetchOrderModule {
    private BaseFetchOrderListViewAdapter listViewAdapter;


    protected LinearLayout headLayout;

    public BaseFetchOrderListViewModule(Context context) {
        super(context);
    }

    private void initMain() {
        LinearLayout mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.merchants_search_by_key"), null);
        headLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchants_search_by_keys_layout"));
        initHeadView();
        LinearLayout bodyLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchants_list_layout"));
        View myselfView = initMySelfView();
        // A subclass can override initMySelfView to return its own view, or null to leave the body
        // empty.
        if (null != myselfView)
            bodyLayout.addView(myselfView);
        currentLayout.addView(mainLayout, params);
    }

    protected abstract void initHeadView();

    public View initMySelfView() {
        initRefreshListView();
        return refreshLayout;
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The state is set before getOrders reads the page.
                currentState = LoadMore;
                getOrders(true, pullToRefreshLayout);
            }

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getOrders(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
        Drawable myDrawable = new ColorDrawable(Color.GRAY);
        myDrawable.setAlpha(50);
        // The divider is a gray at alpha 50, and its height comes from getRightSize(16, 0, 0).
        int dividerHeig = (int) MousekeTools.getRightSize(16, 0, 0);
        pullableListView.setDivider(myDrawable);
        pullableListView.setDividerHeight(dividerHeig);
        pullableListView.setRightViewWidth(0);
    }

    @Override
    public void notifyAdapter() {
        // The null check lets notifyAdapter run, for example on resume, before any adapter has
        // been set.
        if (null != listViewAdapter) {
            listViewAdapter.setOrders(showResponseItems);
            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initMain();
    }

    public void addAdapterItem(OrderResponseItem responseItem, int positon, boolean needInsertSort) {
        // The item is inserted at the same index in both lists, so the position must fit each list
        // or add throws IndexOutOfBoundsException.
        showResponseItems.add(positon, responseItem);
        allResponseItems.add(positon, responseItem);
        // Passing needInsertSort as false keeps the item at the chosen position instead of
        // re-sorting by date.
        listViewAdapter.setOrders(showResponseItems, needInsertSort);
        listViewAdapter.notifyDataSetChanged();
        checkForums();
    }

    public void setFetchOrderListAdapter(BaseFetchOrderListViewAdapter adapter) {
        listViewAdapter = adapter;
        pullableListView.setAdapter(adapter);
    }

    public void setListViewDividerHeight(int listViewDividerHeight) {
        pullableListView.setDividerHeight(listViewDividerHeight);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Redraws the list on every resume, which also re-sorts it by date through setOrders.
        notifyAdapter();
    }
}
