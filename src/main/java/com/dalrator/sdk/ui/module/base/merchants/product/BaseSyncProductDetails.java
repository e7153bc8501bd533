/*
 * Base for product detail screens that make sure a product is loaded before the subclass's
 * initMainLayout draws it. On start, resetStaticTag moves the statically handed-over product or id
 * into tempProduct and tempProductId and clears the statics. A given product is drawn at once and
 * a given id is fetched by a detail request. Otherwise the transaction item's option8 builds a
 * product-id filter for a filter request. Each request keeps the first product in the response's
 * options.
 */
package com.dalrator.sdk.ui.module.base.merchants.product;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSyncProductDetails extends BaseProductDetailsModule {

	public BaseSyncProductDetails(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);

		resetStaticTag();

		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					getCategoryData(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			initMainLayout();
		}

	}

	/**
	 * initMainLayout is called even when no product was parsed, so in that case it sees
	 * tempProduct as null.
	 */
	private void getCategoryData(Item item) {
		String filter = getFilter(item);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(filter,
				null, 1);
		task.setRequestUrl(AppHelper.syncUrl, jsonObject);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				tempProduct = initCurrentProduct(result);
				initMainLayout();
			}

			@Override
			public void onFailed(String error) {

			}
		});
		task.execute();
	}

	/**
	 * Option8 is read as a JSON array of numbers and only the first is used: [15,22] gives
	 * "productIds=[15]". A null item, an empty array or unparsable text give null. A non-numeric
	 * entry becomes 0 through optInt.
	 */
	private String getFilter(Item item) {
		String categoryIds = null;
		if (item != null) {
			String s = item.getOption8();
			List<Integer> cateIds = new ArrayList<Integer>();
			try {
				JSONArray ja = new JSONArray(s);
				int size = ja.length();
				for (int i = 0; i < size; i++) {
					int id = ja.optInt(i);
					cateIds.add(id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (cateIds.size() == 0) {
				return categoryIds;
			}

			int cateId = cateIds.get(0);
			categoryIds = new StringBuffer().append("productIds=[")
					.append(cateId + "]").toString();
		}
		return categoryIds;
	}

	/**
	 * A null id sends nothing. The layout is drawn only when options yields at least one product;
	 * failures and parse errors are ignored.
	 */
	private void getCurrentProduct(String productId) {
		if (productId != null) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody
					.json_GetProductDetailsById(productId);
			task.setRequestUrl(AppHelper.syncUrl, jsonObject);
			task.hideDialog(false);

			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {

					try {
						JSONObject jo = new JSONObject(result);
						if (jo.has("options")) {
							List<MerchantsProduct> list = MerchantsProduct
									.getMerchantsProductsFromStr(jo
											.getString("options"));
							if (list != null && list.size() > 0) {
								tempProduct = list.get(0);
								initMainLayout();
							}

						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFailed(String error) {
				}
			});
			task.executeFirst(taskTag);
		}
	}

	/**
	 * Returns null when options is missing, when the list is null or empty, or when the JSON fails
	 * to parse.
	 */
	private MerchantsProduct initCurrentProduct(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("options")) {
				List<MerchantsProduct> list = MerchantsProduct
						.getMerchantsProductsFromStr(jo.getString("options"));
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected abstract void initMainLayout();

	/**
	 * Clears the statics after copying them, so the next screen opened starts without this
	 * product.
	 */
	void resetStaticTag() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;

		currentProduct = null;
		currentProductId = null;
	}

}
