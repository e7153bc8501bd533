/*
 * Loads the logged-in user's assets page by page and keeps them in allProducts and showProducts
 * for a subclass to display. getUserAssets sends the request with the page number in the URL
 * query. Its callbacks update the lists through notifySuccessResult or notifyFailedResult, which
 * call notifyAdapter and set the no-data view. afterOperationList then ends the pull gesture
 * matching currentState. The caller sets currentState before each fetch to choose between
 * replacing the list and appending the next page.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserAssetModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Page the next load-more requests. A refresh sets it to firstPage + 1, and each non-empty
	 * load-more increments it.
	 */
	public int nextPage = firstPage;

	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

	public BaseUserAssetModule(Context context) {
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
	 * REFRESH requests firstPage, LoadMore requests nextPage, and any other state yields 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;

		}
		return page;
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * The body is parsed as a JSON array of products. Refresh replaces both lists and sets
	 * nextPage to 2. Load-more appends without a duplicate check and advances nextPage only when
	 * the page had items, so an empty page is requested again next time.
	 */
	private void notifySuccessResult(String body) {
		List<MerchantsProduct> products = MerchantsProduct
				.getMerchantsProductsFromJsonArray(body);

		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();

			for (MerchantsProduct ms : products) {
				showProducts.add(ms);
				allProducts.add(ms);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (MerchantsProduct ms : products) {
				allProducts.add(ms);
			}
			if (products.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct ms : allProducts) {
					showProducts.add(ms);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Sends nothing unless DalratorLoginAdapter.hasLogin() is true. In that case no callback runs,
	 * and the lists and no-data view stay as they were.
	 */
	public void getUserAssets(boolean hide,
			final PullToRefreshLayout pullToRefreshLayout) {
		if (DalratorLoginAdapter.hasLogin()) {
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
			entity.hideDialog(hide);
			entity.setRequestUrl(ServerConfig.cloudUserAssetUrl + "?page="
					+ getCurrentPage(), null);
			entity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String body) {
					notifySuccessResult(body);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String error) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			entity.executeFirst(taskTag);
		}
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
