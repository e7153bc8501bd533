/*
 * Searches products in a paged list whose rows can add items to the shopping cart. setAndStart
 * derives a default search key from the transaction's item, installs the adapter over the base's
 * showList with a cart callback, and requests the first page unless showHistorySoon is set. Each
 * load posts the current filter, sort and page to AppHelper.syncUrl. The reply's "options" field
 * is parsed into MerchantsProduct entries and passed to notifySuccessResult, while failures go to
 * notifyFailedResult. On resume, the adapter redraws the list.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossSearchProductsModule extends ListViewModule<MerchantsProduct> {

	private LazyBossAttrProductAdapter lbProductAdapter;
	/**
	 * Static, so one value is shared by every instance; it must be set before setAndStart for the
	 * default key to be built.
	 */
	public static String cateName;

	public LazyBossSearchProductsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction spotliveTab) {
		syncDate(false);
		super.setAndStart(spotliveTab);
		// The default key is set before the adapter and the first load request.
		Item item = MousekeTools.getItemWithTransaction(spotliveTab);
		initDefaultKey(item);
		lbProductAdapter = new LazyBossAttrProductAdapter(showList);
		lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

			@Override
			public void onUpdateCate() {
				// Calls that AvoidDoubleClick rejects are ignored, and the cart count is refreshed
				// only when cat is set.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (cat != null) {
					cat.updateShoppingCatNum();
				}
			}
		});
		setListAdapter(lbProductAdapter);
		if (!showHistorySoon) {
			// The first load passes a null refresh layout because no pull gesture started it.
			getDataByFilterAndSortWith(false, true, null);
		}
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getCategoryData(hideDialog, pullToRefreshLayout);
	}

	private void getCategoryData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		String uid = getFilter(true);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// Unlike the booth search, this body carries no transaction id.
		JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(uid, getSortWith(),
				getCurrentPage());
		task.setRequestUrl(AppHelper.syncUrl, jsonObject);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				List<MerchantsProduct> resultProduct = MerchantsProduct
						.getMerchantsProductsFromStr(getGoodsStr(result));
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

	private void initDefaultKey(Item item) {
		if (item != null) {
			String defaultKey = item.getOption7();
			if (defaultKey != null && !"".equals(defaultKey)
					&& !MousekeTools.isJsonString(defaultKey)) {
				// With cateName "Drinks" and option7 "tea", defaultKey becomes "Drinks|tea". When
				// cateName is null, defaultKey is left unchanged even if option7 is valid.
				if(cateName != null){
					this.defaultKey = cateName + "|" + defaultKey;
				}
			}
		}
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The null check covers a resume that arrives before setAndStart has created the adapter.
		if(lbProductAdapter != null){
			lbProductAdapter.notifyDatas(pullableListView);
		}
	}
}
