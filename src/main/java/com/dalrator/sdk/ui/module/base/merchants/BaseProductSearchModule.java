/*
 * Loads freight-style product listings for a keyword chosen by the current app, and pages them
 * into lists that a subclass shows through notifyAdapter. getProducts serves the pull-to-refresh
 * list. getSearchProducts replaces the shown list with the results for a start address, end
 * address and optional time. A second, separate set of map calls also exists: getProductNearBy and
 * the page-stepping methods, which track their own page in mapShowPage and return results only
 * through ShowOnMapDataListener. Every request uses the transaction saved by setAndStart, so that
 * call must come first.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductSearchModule extends SpotliveModule {
	
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The page the next LoadMore requests. A refresh sets it to firstPage+1, and each non-empty
	 * load-more page raises it by one.
	 */
	public int currentPage = firstPage;
	/**
	 * The page last shown on the map, kept apart from the list paging. It starts at 1 and changes
	 * only in theCurrentPage or when a map page returns products.
	 */
	private int mapShowPage = currentPage;
	
	public BaseProductSearchModule(Context context) {
		super(context);
	}
	
	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Every MerchantsTask built here reads transaction.getTransactionId(), so the request
		// methods depend on this assignment.
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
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
	
	public void getProducts(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout){
		// The keyword defaults to searchTotal and is replaced when CurrentApp matches one of the
		// two checked apps. getProductNearBy and the map getProducts repeat the same choice.
		String finalKeyWords = WuliushijieTools.searchTotal;
		if(CurrentApp.currentAppIsSanjinxing()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if(CurrentApp.currentAppIsSanjinxing_Driver()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing;
		}
		MerchantsTask	merchantsTask = new MerchantsTask(transaction.getTransactionId()+"", 7, finalKeyWords, getCurrentPage(), context);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String result) {
				notifySuccessResult(result);
				afterOperationList(pullToRefreshLayout);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		merchantsTask.executeFirst(taskTag);
	}
	
	public void getSearchProducts(final boolean hideDialog, WLSJ_SearchAddress searchAddress){
		String finalKeyWords = getKeyWords(searchAddress);
		MerchantsTask	merchantsTask = new MerchantsTask(transaction.getTransactionId()+"", 7, finalKeyWords, getCurrentPage(), context);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String result) {
				// notifySearchList already ends with afterOperationList(null), so this call has no
				// visible effect, since search results are not tied to a pull gesture.
				notifySearchList(result);
				afterOperationList(null);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(null);
			}
		});
		merchantsTask.executeFirst(taskTag);
	}
	
	private void notifySearchList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String 		options = "";
			if (jsonObject.has("options")) 
				options = jsonObject.getString("options");
			List<MerchantsProduct> 	proList = MerchantsProduct.getMerchantsProductsFromStr(options);
			// The list object is replaced rather than refilled, and allProducts and currentPage
			// are left as they were. A later non-empty load-more clears showProducts and refills
			// it from allProducts.
			showProducts  = proList;
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error, the shown list is emptied so checkForums displays the no-data
			// text.
			showProducts.clear();
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		}
	}
	
	private int getCurrentPage(){
		 int 	currentPage = 0;
			switch (currentState) {
			case REFRESH:
				currentPage = firstPage;
				break;
			case LoadMore:
				// this.currentPage refers to the field, because the local variable of the same
				// name shadows it inside this method.
				currentPage = this.currentPage;
				break;
			}
			return currentPage;
	}
	
	private String getKeyWords(WLSJ_SearchAddress searchAddress){
		String removeDuplicateTags = "";
		if(CurrentApp.currentAppIsSanjinxing_Driver()){
			removeDuplicateTags = WuliushijieTools.totalTag_sanjinxing;
		}else if(CurrentApp.currentAppIsSanjinxing()){
			removeDuplicateTags =WuliushijieTools.totalTag_sanjinxing_driver;
		}
		// For example, a start of "A", an end of "B" and a time of "T" give
		// prefix+startTag+"A-"+endTag+"B;T". The prefix is empty for apps other than the two
		// checked above.
		String keyWords = removeDuplicateTags + WuliushijieTools.startTag + searchAddress.startAddress + "-"+WuliushijieTools.endTag+searchAddress.endAddress;
		if(searchAddress.time != null){
			keyWords += ";"+searchAddress.time;
		}
		return keyWords;
	}
	
	private void notifySuccessResult(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			String 		options = "";
			if (jsonObject.has("options")) {
				options = jsonObject.getString("options");
			}
			// This call passes an extra false argument, unlike the other
			// getMerchantsProductsFromStr calls here.
			List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(options,false);
			switch (currentState) {
			case REFRESH:
				allProducts.clear();
				showProducts.clear();
				for (MerchantsProduct product : products) {
					showProducts.add(product);
					allProducts.add(product);
				}
				currentPage = firstPage+1;
				break;
			case LoadMore:
				// New items are appended without any id check. showProducts is rebuilt only when
				// the page was non-empty.
				for (MerchantsProduct product : products) {
					allProducts.add(product);
				}
				// An empty page leaves currentPage unchanged, so the next load-more asks for the
				// same page again.
				if (products.size() > 0) {
					currentPage = currentPage+1;
					showProducts.clear();
					for (MerchantsProduct product : allProducts) {
						showProducts.add(product);
					}
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This also runs after a JSON error, so the adapter is refreshed with the lists unchanged.
		// afterOperationList(null) does nothing here.
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}
	
	private void notifyFailedResult(){
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}
	
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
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
			setNodataDesc("未搜索到相关信息");
		}
	}
	
	/**
	 * Reads an "asset" array instead of the "options" string used by list responses. Null entries
	 * are skipped, and any exception returns the products parsed up to that point.
	 */
	private List<MerchantsProduct> getProductByResult(String result){
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("asset")) {
				JSONArray		jsonArray = jsonObject.getJSONArray("asset");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					MerchantsProduct	merchantsProduct = MerchantsProduct.getMerchantsProduct(jsonArray.getJSONObject(i));
					if(null != merchantsProduct)
						products.add(merchantsProduct);
				}
			}
		} catch (Exception e) {
		}
		return products;
	}
	
	public void getProductNearBy(final ShowOnMapDataListener onMapDataListener) {
		String finalKeyWords = WuliushijieTools.searchTotal;
		if(CurrentApp.currentAppIsSanjinxing()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if(CurrentApp.currentAppIsSanjinxing_Driver()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The last known location is read twice, once for latitude and once for longitude. 50000
		// is passed to the request body as given.
		JSONObject  body = TaskJsonBody.json_GetProductsNearBy(finalKeyWords, 50000, SpotLiveEngine.instance.readLastKnownLocation().getLatitude(), SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
		task.setRequestUrl(ServerConfig.cloudNearbyUrl, body);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				List<MerchantsProduct> products = getProductByResult(result);
				// Only a non-empty result reaches the listener. A failure or an empty result
				// produces no callback.
				if (null != onMapDataListener && null != products && products.size() > 0) {
					onMapDataListener.onSuccess(products);
				}
			}
			
			@Override
			public void onFailed(String result) {
				
			}
		});
		task.hideDialog(false);
		task.executeFirst(taskTag+"map");
	}
	
	private void getProducts(final int page,final ShowOnMapDataListener onMapDataListener) {
		// deleteTaskByTag is called for the map tag before a new request starts under that same
		// tag, which getProductNearBy also uses.
		BaseTask.deleteTaskByTag(taskTag+"map");
		String finalKeyWords = WuliushijieTools.searchTotal;
		if(CurrentApp.currentAppIsSanjinxing()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if(CurrentApp.currentAppIsSanjinxing_Driver()){
			finalKeyWords = WuliushijieTools.searchTotal_sanjinxing;
		}
		// The request page is the page argument; mapShowPage follows it once that page returns
		// products.
		MerchantsTask	merchantsTask = new MerchantsTask(transaction.getTransactionId()+"", 7, finalKeyWords, page, context);
		merchantsTask.hideDialog(true);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("options")) {
						List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
						if (null != onMapDataListener && null != products && products.size() > 0) {
							// mapShowPage moves only on a non-empty page, so asking past the last
							// page leaves it where it was.
							mapShowPage = page;
							onMapDataListener.onSuccess(products);
						}
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				
			}
		});
		merchantsTask.executeFirst(taskTag+"map");
	}
	
	public boolean hasPreviousPage(){
		// Compares against the literal 1, not firstPage.
		return mapShowPage != 1;
	}
	public void theCurrentPage(final ShowOnMapDataListener onMapDataListener){
		// mapShowPage is set before the request, so it takes currentPage even if that page returns
		// nothing. After one refresh, currentPage is 2, so the map asks for page 2 and
		// hasPreviousPage becomes true.
		mapShowPage = currentPage;
		getProducts(mapShowPage, onMapDataListener);
	}
	public void theNextPage(final ShowOnMapDataListener onMapDataListener){
		// Requests mapShowPage+1. mapShowPage itself advances only if that page has products.
		getProducts(mapShowPage+1, onMapDataListener);
	}
	public void	thePreviousPage(final ShowOnMapDataListener onMapDataListener){
		if (mapShowPage != 1) {
			getProducts(mapShowPage-1, onMapDataListener);
		}
	}
	
	public abstract void notifyAdapter();
	
	/**
	 * Receives results from getProductNearBy and the paged map requests, and is called only with a
	 * non-empty list.
	 */
	public interface ShowOnMapDataListener{
		public void onSuccess(List<MerchantsProduct> products);
	}
	
}
