/*
 * Displays the user's assets in a pull-to-refresh list, using the paging and list state kept by
 * BaseUserAssetModule. setAndStart lets the parent resolve the item and title. It then inflates
 * the layout, binds refresh and load-more to getUserAssets with the matching currentState, and
 * styles the list dividers. A subclass supplies the adapter through setUserAssetListAdapter, and
 * notifyAdapter pushes showProducts into it after every fetch.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class BaseUserAssetListViewModule extends BaseUserAssetModule {

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private BaseUserAssetListViewAdapter listViewAdapter;

	public BaseUserAssetListViewModule(Context context) {
		super(context);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getUserAssets(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getUserAssets(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));

		// The gray divider is drawn at alpha 25 of 255.
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(25);

		// Divider height is the size MousekeTools.getRightSize returns for 16, truncated to whole
		// pixels. setListViewDividerHeight can replace it later.
		int margin = (int) MousekeTools.getRightSize(16, 0, 0);

		pullableListView.setDivider(drawable);
		pullableListView.setDividerHeight(margin);
	}

	@Override
	public void notifyAdapter() {
		listViewAdapter.setProducts(showProducts);
		listViewAdapter.notifyDataSetChanged();
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	/**
	 * Call only after setAndStart, which creates pullableListView. notifyAdapter also depends on
	 * this adapter being set.
	 */
	public void setUserAssetListAdapter(BaseUserAssetListViewAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		pullableListView.setAdapter(this.listViewAdapter);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// The parent runs first so item and title are set before the views are built.
		initRefreshListView();
	}

}
