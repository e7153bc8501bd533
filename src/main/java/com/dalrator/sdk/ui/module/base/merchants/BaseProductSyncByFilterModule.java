/*
 * Fetches products from the sync endpoint page by page, filtered by keywords read from the current
 * item's option JSON, and keeps them in two lists for a subclass to display. getProducts builds
 * the request. Its response goes through notifySuccessResult or notifyFailedResult, which update
 * allProducts and showProducts, call the subclass's notifyAdapter and toggle the no-data view.
 * currentState is set by the caller before getProducts and decides both the page requested and
 * whether results replace or extend the lists. afterOperationList then ends the matching pull
 * gesture.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseProductSyncByFilterModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Page the next load-more requests. It is reset to firstPage + 1 after each refresh and
	 * advances only when a load-more returns products.
	 */
	public int nextPage = firstPage;

	private String distance = "5000";
	private String keywords = "";

	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

	public BaseProductSyncByFilterModule(Context context) {
		super(context);
	}

	/**
	 * With a null layout this only updates the no-data view. With a layout it also ends the
	 * refresh or load-more animation that matches currentState.
	 */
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
	 * REFRESH always requests firstPage and LoadMore requests nextPage; any other state yields
	 * page 0.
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

	/**
	 * Reads distance and keywords from the item's option7 JSON. A missing key or a parse error
	 * keeps the previous value, which starts as 5000 and the empty string.
	 */
	private void initKeyWordsAndDis(Item item) {
		String optionStr = item.getOption7();
		if (MousekeTools.isJsonString(optionStr)) {
			try {
				JSONObject jsonObject = new JSONObject(optionStr);
				if (jsonObject.has("distance"))
					distance = jsonObject.getString("distance");
				if (jsonObject.has("keywords"))
					keywords = jsonObject.getString("keywords");
			} catch (Exception e) {
			}
		}
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * A body that is not JSON, lacks options, or fails to parse yields an empty product list, and
	 * on refresh that empties the display.
	 */
	private void notifySuccessResult(String body) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		if (MousekeTools.isJsonString(body)) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("options")) {
					products = MerchantsProduct
							.getMerchantsProductsFromStr(jsonObject
									.getString("options"));
				}
			} catch (Exception e) {
			}
		}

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
			// counts loaded products that are already shown
			int count = 0;
			for (MerchantsProduct ms : products) {
				// count grows only when the current product's id matches a shown one. An unchanged
				// count therefore marks the product as new, and it is appended; products matching
				// shown ids are skipped.
				int before = count;
				for (MerchantsProduct showProduct : showProducts) {
					if (ms.getId() == showProduct.getId()) {
						count++;
					}
				}
				if (count == before) {
					allProducts.add(ms);
				}
			}
			// An empty page leaves nextPage unchanged, so the next load-more requests the same
			// page again. Otherwise showProducts is rebuilt as a copy of allProducts.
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
	 * Without an item, no request is sent and only the no-data view is updated. Each response runs
	 * afterOperationList twice: once inside the result handler with no layout, then with the
	 * gesture's layout.
	 */
	public void getProducts(boolean hide, final PullToRefreshLayout pullToRefreshLayout) {
		if (item == null) {
			checkForums();
			afterOperationList(null);
		} else {
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
			initKeyWordsAndDis(item);
			int currentPage = getCurrentPage();
			// Any page after the first is requested with hide set to true, whatever the caller
			// passed.
			hide = currentPage > 1 ? true : hide;
			JSONObject object = TaskJsonBody.json_GetProductsByFilter(keywords,
					null, currentPage);
			entity.setRequestUrl(ServerConfig.syncUrl, object);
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
	}

	/**
	 * Only records the transaction, resolves item and sets the title; no request is sent here.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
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
