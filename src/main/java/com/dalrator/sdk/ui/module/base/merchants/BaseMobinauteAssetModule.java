/*
 * Pages through the logged-in user's products from cloudProductAssetUrl, passing the page number
 * as a query parameter. getUserAssets sends the request; its listener passes the reply to
 * notifySuccessResult or notifyFailedResult, then ends the pull animation in afterOperationList.
 * currentState, set by the caller, picks the page and whether the reply replaces or extends
 * showProducts and allProducts. The subclass displays showProducts through notifyAdapter, and
 * because setAndStart only sets the title, the first fetch has to come from a subclass.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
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

public abstract class BaseMobinauteAssetModule extends SpotliveModule {
	public abstract void notifyAdapter();

	public int currentState = REFRESH;
	public static final int REFRESH = 1, LoadMore = 2;
	/**
	 * Pages start at 1; nextPage is the page the next LoadMore asks for.
	 */
	public int firstPage = 1;
	public int nextPage = firstPage;
	
	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();
	
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		this.checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * REFRESH asks for firstPage, LoadMore for nextPage, and any other state for 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		default:
			break;
		}
		
		return currentPage;
	}
	
	public void getUserAssets(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout){
		// When the user is not logged in, nothing happens, including no callbacks.
		if(DalratorLoginAdapter.hasLogin()){
			Task_Body_JsonEntity taskJsonEntity = new Task_Body_JsonEntity(context);
			taskJsonEntity.hideDialog(hideDialog);
			// The page goes in the URL and the body is null; for page 3 the URL ends in "?page=3".
			String url = AppHelper.cloudProductAssetUrl+"?page="+getCurrentPage();
			taskJsonEntity.setRequestUrl(url, null);
			taskJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				
				@Override
				public void onSuccess(String response_raw_result) {
					notifySuccessResult(response_raw_result);
					afterOperationList(pullToRefreshLayout);
				}
				
				@Override
				public void onFailed(String response_raw_result) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			taskJsonEntity.executeFirst(taskTag);
		}
	}
	
	private void notifySuccessResult(String response_raw_result) {
		// REFRESH replaces both lists and sets nextPage to 2. LoadMore appends, and only if the
		// page had items does it advance nextPage and copy allProducts into showProducts. Example:
		// nextPage 2 plus 5 new items gives nextPage 3.
		List<MerchantsProduct> temp = MerchantsProduct.getMerchantsProductsFromJsonArray(response_raw_result);
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for(MerchantsProduct t : temp){
				showProducts.add(t);
				allProducts.add(t);
			}
			nextPage = firstPage+1;
			break;
		case LoadMore:
			for(MerchantsProduct t : temp){
				allProducts.add(t);
			}
			if(temp.size()>0){
				nextPage += 1;
				showProducts.clear();
				for(MerchantsProduct t : allProducts){
					showProducts.add(t);
				}
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}
	
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}
	
	/**
	 * Shows the no-data layout with the "_ui_no_data_" text when showProducts is empty.
	 */
	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Does not call super.setAndStart and starts no fetch.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
	}

	@Override
	public void updateList() {
		// Hides the no-data layout after the parent's update.
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}
	
	public BaseMobinauteAssetModule(Context context) {
		super(context);
	}

}
