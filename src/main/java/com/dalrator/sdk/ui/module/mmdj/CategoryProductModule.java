/*
 * Shows a paged, refreshable grid of merchant products. Each page is requested from the product
 * URL, using the filter, sort order and current page supplied by GridViewModule. setAndStart
 * configures the base module, reads the pay model from the JSON object under "quanmin_buy_type"
 * and installs an adapter with that model. It then loads the first page with a progress dialog.
 * The grid calls getData for later loads, and getData sends the same request. Both success and
 * failure are passed back to the base class and then closed out with afterOperationList.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshgrid.GridViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductModule extends GridViewModule<MerchantsProduct> {
	public static final String type_Key = "quanmin_buy_type";

	/**
	 * type_current starts as type_Money (3) and keeps that value when the object is null, lacks
	 * the key, or the key is not an int.
	 */
	public static final int type_Money = 3;
	public static final int type_pointOnly = 1;
	public static final int type_pointAndMoney = 2;

	private int type_current = type_Money;

	public CategoryProductModule(Context context) {
		super(context);
	}

	private void initType() {
		JSONObject jsonObject = (JSONObject) getObject();
		if (jsonObject != null) {
			if (jsonObject.has(type_Key)) {
				try {
					type_current = jsonObject.getInt(type_Key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View initCustomHeadView() {
		// The grid has no custom header.
		return null;
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullLayout) {
		getProducts(hideDialog, pullLayout);
	}

	public void getProducts(final boolean hideDialog, final PullToRefreshLayout pullLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductWithCategoryIds(getFilter(true), getSortWith(), getCurrentPage());
		task.setRequestUrl(AppHelper.productUrl, body);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultString) {
				// Starting from an empty list means a non-JSON response, or one without "options",
				// is still reported as a success with no products.
				List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(resultString)) {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.has("options")) {
							String options = jsonObject.getString("options");
							products = MerchantsProduct
									.getMerchantsProductsFromStr(options);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(products);
				// This runs on both paths. On the first load pullLayout is null, because
				// setAndStart passes null.
				afterOperationList(pullLayout);
			}

			@Override
			public void onFailed(String resultString) {
				notifyFailedResult();
				afterOperationList(pullLayout);
			}
		});
		task.execute();
	}

	@Override
	public void setAndStart(AyTransaction trasation) {
		showSlide(true);
		canAddBg(true);
		hideDialog(true);
		super.setAndStart(trasation);
		// The type must be read before the adapter below is given its pay model.
		initType();

		MMDJBluetwinsAdapter adapter = new MMDJBluetwinsAdapter(showList);
		adapter.setHSpace(orizontalSpacing);
		adapter.setPayModel(type_current);
		// The cart control and its listener are attached only when hasShoppingCart is set.
		if (hasShoppingCart) {
			adapter.showCat(true);
			adapter.setShoppingCatListener(shoppingCatListener);
		}
		setListAdapter(adapter);

		// Passing false shows the progress dialog for the first load.
		getProducts(false, null);
	}
}
