/*
 * Searches booths in a paged list. setAndStart installs a SearchBoothAdapter over the base's
 * showList and, unless showHistorySoon is set, makes the first request. Each load posts a JSON
 * body to AppHelper.syncUrl built from the current filter, sort, page and transaction id, asking
 * for "cloudProducts,booths". The reply's "options" field is parsed into Merchants and passed to
 * notifySuccessResult, while failures go to notifyFailedResult, each with the refresh layout that
 * started the load.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.SearchBoothAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossSearchBoothsModule extends
		ListViewModule<Merchants> {

	public LazyBossSearchBoothsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction spotliveTab) {
		syncDate(false);
		super.setAndStart(spotliveTab);
		SearchBoothAdapter adapter = new SearchBoothAdapter(showList);
		setListAdapter(adapter);
		if (!showHistorySoon) {
			// The first load passes a null refresh layout because no pull gesture started it.
			getBooths(false, null);
		}
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getBooths(hideDialog, pullToRefreshLayout);
	}

	private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// The filter string from getFilter(true) is sent as the uid field of the request body.
		String uid = getFilter(true);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody.json_GetBoothWithAddress(uid, getSortWith(),
				"cloudProducts,booths", getCurrentPage(), transaction.getTransactionId());
		task.setRequestUrl(AppHelper.syncUrl, jsonObject);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				List<Merchants> resultProduct = Merchants
						.getMerchantsFromJsonArray(getGoodsStr(result));
				notifySuccessResult(resultProduct, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	private String getGoodsStr(String result) {
		String str = null;
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (json.has("options")) {
				str = json.getString("options");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	/**
	 * Takes the item's option7 as the default search key only when it is non-empty and not a JSON
	 * string; otherwise the existing defaultKey stays.
	 */
	private void initDefaultKey(Item item) {
		if (item != null) {
			String defaultKey = item.getOption7();
			if (defaultKey != null && !"".equals(defaultKey)
					&& !MousekeTools.isJsonString(defaultKey)) {
				this.defaultKey = defaultKey;
			}
		}
	}

	@Override
	protected void filterShowList() {
	}
}
