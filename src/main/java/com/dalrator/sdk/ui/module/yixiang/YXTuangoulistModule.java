/*
 * Loads a paged product list into a ListViewModule. setAndStart installs a YXProductAdapter and
 * triggers the first load, and later loads arrive through getData, which delegates to getProducts.
 * Each request body combines the current filter and page number and is sent to the product list
 * URL. Its outcome is reported back through notifySuccessResult or notifyFailedResult, together
 * with the same refresh layout.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.product.YXProductAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YXTuangoulistModule extends ListViewModule<MerchantsProduct> {
	@Override
	protected void filterShowList() {

	}

	public YXTuangoulistModule(Context context) {
		super(context);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getProducts(hideDialog, pullToRefreshLayout);
	}

	public void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The request body is built from getFilter(false) and getCurrentPage(), so the page
		// reported by the base class decides which slice of products is fetched.
		JSONObject jsonObject = TaskJsonBody.json_GetProductWithCategoryIds(
				getFilter(false), null, getCurrentPage());
		task.setRequestUrl(AppHelper.PRODUCT_LIST_URL, jsonObject);
		// When hideDialog is true the progress dialog is hidden, e.g. while pull-to-refresh shows
		// its own indicator.
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String https_error_message) {
				notifyFailedResult(pullToRefreshLayout);

			}

			@Override
			public void onSuccess(String result) {
				// The list starts empty, so a response that is not JSON, has no options field or
				// fails to parse is still reported as a success with zero products rather than as
				// a failure.
				List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(result)) {
						JSONObject json = new JSONObject(result);
						if (json.has("options")) {
							merchantsProducts = MerchantsProduct
									.getMerchantsProductsFromStr(json
											.getString("options"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(merchantsProducts, pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	public void setAndStart(AyTransaction ts) {
		syncDate(false);
		super.setAndStart(ts);
		setListAdapter(new YXProductAdapter(null));
		// First load passes no refresh layout and keeps the dialog visible, since hideDialog is
		// false.
		getData(false, null);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}
}
