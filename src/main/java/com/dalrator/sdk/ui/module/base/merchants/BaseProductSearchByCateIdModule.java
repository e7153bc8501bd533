/*
 * Fetches pages of products for a set of category ids and merges them into two lists that a
 * subclass shows through notifyAdapter. setAndStart reads the ids from the module item. The caller
 * sets currentState and then calls getProducts, which posts one request to the sync URL. The
 * response is parsed from its "options" key and merged according to currentState. Every path then
 * ends in afterOperationList, which toggles the no-data view and stops the pull-to-refresh gesture
 * that began the request.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具体逻辑
 * 1，通过传递类别id（可由一个或多个组成）获取所有产品
 * 2，类别id取自模块item的option8
 */
public abstract class BaseProductSearchByCateIdModule extends SpotliveModule {
	
	/**
	 * Holds the raw option8 value, which is appended unchanged after "categoryIds=" in the
	 * request. It stays null when setAndStart finds no item, and getProducts then sends nothing.
	 */
	private String categoryIds;
	
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	/**
	 * Must be set before getProducts, because it picks both the page that is sent and the way the
	 * response is merged. REFRESH asks for firstPage and LoadMore asks for nextPage.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The next page a LoadMore will request. Each successful refresh resets it to firstPage+1,
	 * which is 2.
	 */
	public int nextPage = firstPage;
	
	public BaseProductSearchByCateIdModule(Context context) {
		super(context);
	}
	
	/**
	 * showProducts is the list handed to the adapter. After a load-more page is accepted, it is
	 * rebuilt as a copy of allProducts, which gathers every page kept so far.
	 */
	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
			categoryIds = item.getOption8();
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
	
	public void getProducts(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout){
		if (null == categoryIds) {
			// Even without category ids, the no-data view is updated and the pull gesture is
			// finished, so the spinner does not stay open.
			afterOperationList(pullToRefreshLayout);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + categoryIds, null, getCurrentPage());
		task.hideDialog(hideDialog);
		task.setRequestUrl(ServerConfig.syncUrl, body);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				notifySuccessResult(result);
				// notifySuccessResult has already run afterOperationList(null) for the no-data
				// check. This second call passes the layout so the refresh or load-more animation
				// is closed.
				afterOperationList(pullToRefreshLayout);
			}
			
			@Override
			public void onFailed(String result) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.execute();
	}
	
	private int getCurrentPage(){
		 int 	currentPage = 0;
			switch (currentState) {
			case REFRESH:
				currentPage = firstPage;
				break;
			case LoadMore:
				currentPage = nextPage;
				break;
			}
			return currentPage;
	}
	
	private void notifySuccessResult(String result){
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "options" key or bad JSON leaves products empty. During a refresh, that
			// clears both lists and the no-data view appears.
			if (jsonObject.has("options")) {
				products = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct product : products) {
				showProducts.add(product);
				allProducts.add(product);
			}
			nextPage = firstPage+1;
			break;
		case LoadMore:
			// Counts id matches between the new page and the shown list. For example, a page of 10
			// where 2 ids are already shown gives 2.
			int 	samePosition = 0;
			for (MerchantsProduct product : products) {
				for (MerchantsProduct showProduct : showProducts) {
					if(product.getId() == showProduct.getId())
						samePosition++;
				}
			}
			// The page counter only moves forward when the page held products and none of them was
			// a duplicate, so an empty page leaves nextPage where it was. allProducts only takes
			// the new items in that case as well.
			if (products.size() > 0 && samePosition == 0) {
				nextPage = nextPage+1;
				allProducts.addAll(products);
				showProducts.clear();
				for (MerchantsProduct product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}
	
	private void notifyFailedResult(){
		notifyAdapter();
		afterOperationList(null);
	}
	
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		// The no-data check runs first. Then, only if a layout was passed, the gesture that
		// matches currentState is finished.
		checkForums();
		if (null != pullToRefreshLayout) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}
	
	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}

	public abstract void notifyAdapter();
	
}
