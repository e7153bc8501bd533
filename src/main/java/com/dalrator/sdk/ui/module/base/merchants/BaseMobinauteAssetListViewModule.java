/*
 * Adds a pull-to-refresh list to the asset module it extends. setAndStart runs the parent's start
 * first and then inflates the layout, whose refresh and load-more gestures set currentState and
 * call getUserAssets. Replies reach notifyAdapter, which hands showProducts to the adapter given
 * through setUserAssetListAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseMobinauteAssetListViewModule extends BaseUserAssetModule {
	public BaseMobinauteAssetListViewModule(Context context) {
		super(context);
	}
	
	/**
	 * 实例化refreshLayout
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		// Both gestures pass true to hide the dialog and hand over the layout, so its animation
		// can be finished after the reply.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;// 加载更多
				getUserAssets(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;// 刷新
				getUserAssets(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
		// Gray divider at alpha 25 out of 255, with a height computed by getRightSize from 16.
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(25);
		int dividerHeight = (int) MousekeTools.getRightSize(16, 0f, 0f);
		pullableListView.setDivider(drawable);
		pullableListView.setDividerHeight(dividerHeight);
	}
	
	public void setListViewDividerHeight(int deviderHeight) {
		// Works only after setAndStart, because pullableListView is created in
		// initRefreshListView.
		pullableListView.setDividerHeight(deviderHeight);
	}
	
	private BaseUserAssetListViewAdapter listViewAdapter;

	public void setUserAssetListAdapter(BaseUserAssetListViewAdapter adapter) {
		// Likewise needs setAndStart to have run first, because pullableListView is created there.
		listViewAdapter = adapter;
		pullableListView.setAdapter(adapter);
	}

	@Override
	public void notifyAdapter() {
		// Requires setUserAssetListAdapter to have been called before any reply arrives.
		listViewAdapter.setProducts(showProducts);
		listViewAdapter.notifyDataSetChanged();
	}

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initRefreshListView();
	}
}
