/*
 * Loads a driver's goods page by page from the seller bids endpoint and keeps them in allProducts
 * and showProducts for a subclass to show. getGoodsOfDriver puts the page number into the URL
 * query. The response goes through notifySuccessResult or notifyFailedResult, which update the
 * lists, call notifyAdapter and set the no-data view. afterOperationList then ends the pull
 * gesture. currentState is set before each fetch and picks the page and whether results replace or
 * extend the lists.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProductsOfDriverModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Holds the page the next load-more requests. It is firstPage + 1 after a refresh and goes up
	 * by one after each non-empty load-more.
	 */
	public int currentPage = firstPage;

	public List<WuliushijieSijiGoods> showProducts = new ArrayList<WuliushijieSijiGoods>();
	public List<WuliushijieSijiGoods> allProducts = new ArrayList<WuliushijieSijiGoods>();

	public BaseProductsOfDriverModule(Context context) {
		super(context);
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				return;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				return;
			}
		}
	}

	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0)
			hideNodataLayout();
		else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context,
					"_ui_no_data_"));
		}
	}

	public abstract void notifyAdapter();

	/**
	 * REFRESH requests firstPage, LoadMore requests currentPage, and any other state yields 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = currentPage;
			break;

		}
		return page;
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Refresh replaces both lists, while load-more appends every returned item without a duplicate
	 * check. For example, a refresh returning 10 items sets currentPage to 2. A load-more of page
	 * 2 that returns 5 shows 15 and moves to page 3. An empty load-more keeps page 3 and leaves
	 * the list unchanged.
	 */
	private void notifySuccessResult(String body) {
		List<WuliushijieSijiGoods> sijiGoods = WuliushijieSijiGoods
				.getWuliushijieSijiGoodsList(body);
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();

			for (WuliushijieSijiGoods sijiGood : sijiGoods) {
				showProducts.add(sijiGood);
				allProducts.add(sijiGood);
			}
			currentPage = firstPage + 1;
			break;
		case LoadMore:
			for (WuliushijieSijiGoods sijiGood : sijiGoods) {
				allProducts.add(sijiGood);
			}
			if (sijiGoods.size() > 0) {
				currentPage++;
				showProducts.clear();
				for (WuliushijieSijiGoods sijiGood : allProducts) {
					showProducts.add(sijiGood);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Always sends a request, passing hide through as given. Both callbacks first update the
	 * lists, then end the gesture of the given layout if it is not null.
	 */
	public void getGoodsOfDriver(boolean hide, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		entity.setRequestUrl(ServerConfig.cloudSellerBidsUrl + "?page="
				+ getCurrentPage(), null);
		entity.hideDialog(hide);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String error) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String body) {
				notifySuccessResult(body);
				afterOperationList(pullToRefreshLayout);
			}
		});
		entity.executeFirst(taskTag);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Only resolves item and sets the title; no request is sent here.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
}
