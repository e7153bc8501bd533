/*
 * Shows filtered products in a two-column pull-to-refresh grid, using the paging and list state
 * kept by BaseProductSyncByFilterModule. setAndStart lets the parent resolve the item and title.
 * It then inflates the pull layout, wires its refresh and load-more gestures to getProducts, and
 * styles the grid. The adapter arrives later through setProductGridAdapter, and notifyAdapter
 * pushes showProducts into it after each fetch. Tapping a cell opens details for the product at
 * the same index in showProducts.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

public class BaseProductSyncByFilterGridViewModule extends
		BaseProductSyncByFilterModule {

	/**
	 * Gap between cells and around the grid edge, a sixtieth of the screen width, computed once
	 * when the module is constructed.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	/**
	 * Cell width for two columns is the screen minus left padding, right padding and the one gap
	 * between columns, then halved. A 1080-pixel screen gives spacing 18 and width (1080 - 54) / 2
	 * = 513.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - verticalSpacing * 3) / 2;
	private BaseProductSyncByFilterGridAdapter gridApdater;
	PullToRefreshLayout refreshLayout;
	PullableHeaderGridView gridView;

	public BaseProductSyncByFilterGridViewModule(Context context) {
		super(context);
	}

	private void initGridView() {
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		// A transparent selector removes the default highlight on press.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored while AvoidDoubleClick.clickAble() returns false, and a null
				// entry at the tapped index opens nothing.
				if (AvoidDoubleClick.clickAble()) {
					MerchantsProduct product = showProducts.get(position);
					if (product != null) {
						MerchantsProduct.showProductDetails(context, product);
					}
				}
			}

		});
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.bluetwins_pull_module"),
				null);
		// The pull layout is added to the module's container with the inherited params, and the
		// container gets the pale gray theme background.
		currentLayout.addView(refreshLayout, params);
		currentLayout.setBackgroundColor(ThemeColors.paleGray);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Each gesture sets currentState before fetching, because the parent uses it to
				// choose the page and to decide whether results replace or extend the list.
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}
		});
		gridView = (PullableHeaderGridView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.content_view"));
		initGridView();
	}

	@Override
	public void notifyAdapter() {
		gridApdater.setProductList(showProducts);
		gridApdater.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
	}

	/**
	 * Call only after setAndStart, since gridView exists only once initMainLayout has inflated it.
	 * notifyAdapter also needs this adapter to be set first.
	 */
	public void setProductGridAdapter(BaseProductSyncByFilterGridAdapter gridApdater) {
		this.gridApdater = gridApdater;
		gridView.setAdapter(this.gridApdater);
		this.gridApdater.setGridView_w(gridview_item_img_w);
	}

}
