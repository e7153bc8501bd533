/*
 * Builds the booth list screen: a pull-to-refresh list inside an inflated layout whose header
 * starts hidden, fed by the paging logic inherited from BaseBoothSyncModule. setAndStart runs the
 * parent setup and then builds the views, so setListAdapter and setListViewDividerHeight work only
 * after it, because pullableListView is created there. Pull gestures set currentState and call
 * getBooths, and the parent later calls notifyAdapter, which hands showBooths to the adapter.
 * Tapping a row takes the Merchants at that position from the adapter and opens its booth details.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSyncListViewModule extends BaseBoothSyncModule {
    private ListAdapter listViewAdapter;
    private LinearLayout mainLayout;
    private LinearLayout bodyLayout;
    protected LinearLayout headLayout;

    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;

    public BaseBoothSyncListViewModule(Context context) {
        super(context);
    }

    /**
     * The refresh list is built first because bodyLayout adds refreshLayout a few steps later. The
     * whole tree is then added to currentLayout with the inherited params.
     */
    private void initMainLayout() {
        initRefreshListView();
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.merchants_search_by_key"), null);
        headLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchants_search_by_keys_layout"));

        headLayout.setVisibility(View.GONE);

        bodyLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchants_list_layout"));
        bodyLayout.addView(refreshLayout);
        currentLayout.addView(mainLayout, params);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Both gestures pass hideDialog as true and pass their layout on, so
                // afterOperationList can finish the matching refresh or load-more animation.
                currentState = LoadMore;
                getBooths(true, pullToRefreshLayout);
            }

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getBooths(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
        int distanceForumPart = 2;

        Drawable myDrawable = new ColorDrawable(Color.GRAY);
        myDrawable.setAlpha(50);
        // The height is screen width divided by 80 (2 * 40) with integer division, so a
        // 720-pixel-wide screen gives 9-pixel dividers.
        int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / (distanceForumPart * 40);
        pullableListView.setDivider(myDrawable);
        pullableListView.setDividerHeight(dividerHeight);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter directly, and a null item is ignored.
                Merchants merchants = (Merchants) listViewAdapter.getItem(position);
                if (null != merchants) {
                    merchants.showBoothDetailsBySpotlayout(context);
                }
            }
        });
    }

    @Override
    public void notifyAdapter() {
        listViewAdapter.setProducts(showBooths);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initMainLayout();

    }

    /**
     * This must be called after setAndStart, because pullableListView is only assigned in
     * initRefreshListView.
     */
    public void setListAdapter(ListAdapter listViewAdapter) {
        this.listViewAdapter = listViewAdapter;
        pullableListView.setAdapter(listViewAdapter);
    }
    public void setListViewDividerHeight(int listViewDividerHeight) {
        pullableListView.setDividerHeight(listViewDividerHeight);
    }
    @Override
    protected String updateFilter() {
        return filter;
    }
}
