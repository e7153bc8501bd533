/*
 * Lists a category's products in a pull-to-refresh list inflated from a layout resource.
 * setAndStart runs the base setup, builds the layout and adapter, and then loads the first page.
 * Both pull-down and pull-up call the base getProducts after setting currentState to REFRESH or
 * LoadMore. notifyAdapter pushes the base class's showProducts into the adapter once results
 * arrive.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class LazyBossSaleCatesModule extends BaseCategoryProductModule {

	private LazyBossAttrProductAdapter lbProductAdapter;

	public LazyBossSaleCatesModule(Context context) {
		super(context);
	}

	@Override
	public void notifyAdapter() {
		lbProductAdapter.setProducts(showProducts);
		lbProductAdapter.notifyDatas(pullableListView);
	}

	/**
	 * refreshLayout must be built before it is added to currentLayout. The adapter's cart callback
	 * refreshes the cart count, ignoring calls that AvoidDoubleClick rejects as too quick.
	 */
	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

			@Override
			public void onUpdateCate() {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (cat != null) {
					cat.updateShoppingCatNum();
				}
			}
		});
		pullableListView.setAdapter(lbProductAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// currentState is set before the load so the base class can tell a refresh
						// from an appended page.
						currentState = REFRESH;
						getProducts(true, pullToRefreshLayout);
					}

					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getProducts(true, pullToRefreshLayout);
					}
				});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(1);
	}

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> result) {

	}

	@Override
	public void resetCategoryIds() {

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// initMainLayout runs after the base setup and before the first getProducts, so the
		// adapter exists when notifyAdapter is called.
		syncDate(false);
		super.setAndStart(transaction);
		initMainLayout();
		getProducts(false, null);
	}
}
