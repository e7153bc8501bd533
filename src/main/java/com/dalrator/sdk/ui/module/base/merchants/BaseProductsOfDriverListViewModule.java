/*
 * Displays a driver's goods in a pull-to-refresh list, using the paging state kept by
 * BaseProductsOfDriverModule. setAndStart lets the parent resolve the item and title, then
 * inflates the layout. It binds refresh and load-more to getGoodsOfDriver with the matching
 * currentState and prepares the list. The adapter arrives through setListAdapter, and
 * notifyAdapter hands it showProducts after every fetch.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductsOfDriverListViewModule extends
		BaseProductsOfDriverModule {

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private BaseProductsOfDriverListViewAdapter listViewAdapter;

	public BaseProductsOfDriverListViewModule(Context context) {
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
				getGoodsOfDriver(true, pullToRefreshLayout);

			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getGoodsOfDriver(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));

		// The gray divider has alpha 25 of 255, but a height of 0 keeps it invisible until
		// setListViewDividerHeight is called with a positive value.
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(25);
		pullableListView.setDivider(drawable);
		pullableListView.setDividerHeight(0);
	}

	@Override
	public void notifyAdapter() {
		listViewAdapter.setGoods(showProducts);
		listViewAdapter.notifyDataSetChanged();
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	/**
	 * Call only after setAndStart, which creates pullableListView. notifyAdapter also depends on
	 * this adapter being set.
	 */
	public void setListAdapter(BaseProductsOfDriverListViewAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		pullableListView.setAdapter(this.listViewAdapter);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The parent runs first so item and title are set before the views are built.
		super.setAndStart(transaction);
		initRefreshListView();
	}

}
