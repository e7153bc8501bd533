/*
 * Pages through booths found by distance and keywords from the search server. setAndStart takes
 * the item from the transaction. getBooths reads the distance and keywords from the item's option7
 * JSON and requests the page chosen by currentState. Refresh replaces both lists and points
 * nextPage at page 2; load more appends a page only if it holds no booth already shown. After each
 * response the subclass's notifyAdapter redraws, the no-data layout is toggled, and the
 * pull-to-refresh indicator is finished.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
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

public abstract class BaseBoothSearchModule extends SpotliveModule {

	public BaseBoothSearchModule(Context context) {
		super(context);
	}

	/**
	 * REFRESH or LoadMore; selects both the requested page and how results merge.
	 */
	public int currentState = REFRESH;
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	/**
	 * Pages start at 1; nextPage is the page the next load more will request.
	 */
	public int firstPage = 1;
	public int nextPage = firstPage;

	/**
	 * Defaults until option7 overrides them. Only keys that are present overwrite, so earlier
	 * values persist between calls.
	 */
	private String distance = "5000";
	private String keywords = "";

	/**
	 * showBooths feeds the adapter and allBooths accumulates the pages; both hold the same booths
	 * after each successful merge.
	 */
	public List<Merchants> showBooths = new ArrayList<Merchants>();
	public List<Merchants> allBooths = new ArrayList<Merchants>();

	/**
	 * With a null layout it only updates the no-data view. getBooths therefore ends up calling it
	 * twice: once with null from the notify methods, then with the layout.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null)
			switch (currentState) {
				case REFRESH:
					pullToRefreshLayout.refreshFinish(0);
					break;
				case LoadMore:
					pullToRefreshLayout.loadmoreFinish(0);
					break;
			}
	}

	private void checkForums() {
		if (showBooths == null || showBooths.size() <= 0) {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context,
					"_ui_no_data_"));
		} else
			hideNodataLayout();
	}

	/**
	 * E.g. after a refresh nextPage is 2, so load more asks for page 2. Any other state gives 0.
	 */
	private int getCurrentPage() {
		int nowPage = 0;
		switch (currentState) {
			case REFRESH:
				nowPage = firstPage;
				break;
			case LoadMore:
				nowPage = nextPage;
				break;
		}
		return nowPage;
	}

	/**
	 * Needs a non-null item. Invalid JSON leaves distance and keywords unchanged.
	 */
	private void initKeyWordsAndDis(Item item) {
		String option7 = item.getOption7();
		if (MousekeTools.isJsonString(option7)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(option7);
				if (jsonObject.has("distance")) {
					distance = jsonObject.getString("distance");
				}
				if (jsonObject.has("keywords")) {
					keywords = jsonObject.getString("keywords");
				}
			} catch (Exception e) {
			}
		}
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	private void notifySuccessResult(String result) {
		List<Merchants> resultBooths = new ArrayList<Merchants>();
		// A parse failure leaves resultBooths empty, so a refresh then clears both lists.
		try {
			resultBooths = Merchants.getMerchants(result);
		} catch (Exception e) {
		}
		switch (currentState) {
			case REFRESH:
				allBooths.clear();
				showBooths.clear();
				for (Merchants merchants : resultBooths) {
					showBooths.add(merchants);
					allBooths.add(merchants);
				}
				// With firstPage 1 this gives 2.
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				// Counts booths already shown. A page with any repeat, or an empty page, leaves
				// nextPage, showBooths and allBooths unchanged.
				int sameSize = 0;
				for (Merchants resultBooth : resultBooths) {
					for (Merchants shouBooth : showBooths) {
						if (resultBooth.getId().equals(shouBooth.getId())) {
							sameSize++;
						}
					}
				}
				// An accepted page moves nextPage on by one, e.g. 2 to 3, and showBooths is
				// rebuilt from allBooths.
				if (resultBooths.size() > 0 && sameSize == 0) {
					nextPage++;
					allBooths.addAll(resultBooths);
					showBooths.clear();
					for (Merchants merchants : allBooths) {
						showBooths.add(merchants);
					}
				}
				break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	public void getBooths(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Without an item no request is made; only the no-data view is updated.
		if (item == null) {
			checkForums();
			afterOperationList(null);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		initKeyWordsAndDis(item);
		JSONObject jsonObject = TaskJsonBody.json_GetBoothByDisAndKeywords(
				distance, keywords, getCurrentPage());
		// The request carries the distance, keywords and the page chosen by getCurrentPage.
		task.setRequestUrl(ServerConfig.searchUrl, jsonObject);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				notifySuccessResult(result);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	// must implements
	public abstract void notifyAdapter();

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// Stores the item that getBooths reads its option7 from; with no item, getBooths shows the
		// no-data view.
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
		// Hides the no-data view after the inherited update.
		hideNodataLayout();
	}

}
