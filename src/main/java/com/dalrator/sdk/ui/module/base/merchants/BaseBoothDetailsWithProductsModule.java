/*
 * Loads one booth and its category list for a booth-with-products screen, then leaves building the
 * layout to a subclass through initMainLayout. setAndStart takes a booth or booth id that a caller
 * left in the static fields and clears those fields. If no booth object came through, it finds an
 * id, from the static field or from the transaction item's option8 JSON array, and fetches the
 * booth from the sync server. getBoothCatesProducts fetches category names before calling
 * getProducts, and resetCategoryIds turns the categories into a bracketed id string. notifyAdapter
 * pushes showProducts into productAdapter, which a subclass must assign.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBoothDetailsWithProductsModule extends
		BaseCategoryProductModule {

	/**
	 * Hand-off from the opening caller: initTempFromStatic copies it into tempBoothId and resets
	 * it to null, so a value applies to a single setAndStart only.
	 */
	public static String boothId;

	/**
	 * Hand-off booth object, consumed and reset to null by initTempFromStatic like boothId.
	 */
	public static Merchants currentBooth;

	/**
	 * Booth shown by this instance, taken from currentBooth or from the first booth of the
	 * getBooth response.
	 */
	protected Merchants tempBooth;

	public BaseBoothDetailsWithProductsModule(Context context) {
		super(context);
	}

	/**
	 * When false, getBoothCatesProducts skips the category request and resetCategoryIds uses the
	 * booth's own first category.
	 */
	private boolean getCategorys = true;

	protected BaseProductAdapter productAdapter;

	/**
	 * Returns the first entry of option8 read as a JSON array, e.g. "[12,40]" gives "12". It
	 * returns null for a null item, an empty array or text that is not a JSON array, because the
	 * caught exception leaves the list empty. optInt turns a non-numeric entry into 0.
	 */
	private String getBoothId(Item item) {
		String boothId = null;
		if (item != null) {
			String boothIdString = item.getOption8();
			List<Integer> boothIds = new ArrayList<Integer>();
			try {
				JSONArray nameArray = new JSONArray(boothIdString);
				int size = nameArray.length();
				for (int i = 0; i < size; i++) {
					int boothId_temp = nameArray.optInt(i);
					boothIds.add(boothId_temp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int size = boothIds.size();
			if (size != 0) {
				boothId = String.valueOf(boothIds.get(0));
			}
		}
		return boothId;
	}

	/**
	 * Id used by both requests, filled from boothId, from the transaction item or from tempBooth.
	 */
	protected String tempBoothId;

	/**
	 * On success the booth list is parsed with getMerchantsFromJsonArray, falling back to
	 * getMerchants when that yields nothing. The first booth becomes tempBooth and initMainLayout
	 * runs. A missing "options" key, an empty list, a parse error or a failed request leaves the
	 * screen as it is.
	 */
	protected void getBooth() {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		JSONObject jsonObject = TaskJsonBody.json_GetBoothDetailsById(
				tempBoothId, "booths");
		task_Body_JsonEntity.setRequestUrl(ServerConfig.syncUrl, jsonObject);
		task_Body_JsonEntity.hideDialog(false);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.has("options")) {
						return;
					}
					String jsonArrayString = jsonObject.getString("options");
					List<Merchants> boothsList = Merchants
							.getMerchantsFromJsonArray(jsonArrayString);
					if (boothsList == null || boothsList.size() == 0) {
						boothsList = Merchants.getMerchants(jsonArrayString);
					}
					if (boothsList != null && boothsList.size() > 0) {
						tempBooth = boothsList.get(0);
						initMainLayout();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String result) {

			}
		});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * Categories from the last category response; stays null until a response carries option9.
	 */
	private List<MerchantsCategory> cates;

	/**
	 * The filter is built as text, e.g. tempBoothId "12" gives "boothIds=[12]". getProducts runs
	 * only after the response parses, so a JSON error or a failed request loads no products.
	 */
	protected void getBoothCatesProducts(boolean hideDialog) {
		// check booth categories
		if (!this.getCategorys) {
			getProducts(true, null);
			return;
		} else {
			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
					context);
			JSONObject jsonObject = TaskJsonBody
					.json_GetCateNamesWithBoothIdAndCateId(
							"boothIds=[" + tempBoothId + "]",
							1);
			task_Body_JsonEntity.hideDialog(hideDialog);
			task_Body_JsonEntity.setRequestUrl(ServerConfig.syncUrl,
					jsonObject);
			task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("option9")) {

							String jsonArrayString = jsonObject
									.getString("option9");
							cates = MerchantsCategory
									.getMerchantsCategoriesFromJsonArray(jsonArrayString);

						}

						// Runs even without option9, so products still load and cates keeps its
						// earlier value.
						getProducts(true, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailed(String result) {

				}
			});
			task_Body_JsonEntity.execute();
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncShareBoxData(false);
		super.setAndStart(transaction);
		setTitle("商家详情");
		// Must run before the checks below, which test the fields it fills.
		initTempFromStatic();
		neverShowNoDataLayout(true);
		if (tempBooth == null) {
			if (tempBoothId == null) {
				// Fallback when neither a booth nor an id was handed over. If the item yields no
				// id, nothing is fetched and initMainLayout is not called.
				item = MousekeTools.getItemWithTransaction(transaction);
				tempBoothId = getBoothId(item);
				if (tempBoothId != null)
					getBooth();
			} else {
				getBooth();
			}
		} else {
			// Keeps tempBoothId in step with the handed-over booth so the category request uses
			// its id.
			tempBoothId = tempBooth.getId();
			initMainLayout();
		}
	}

	/**
	 * init main layout
	 */
	abstract protected void initMainLayout();

	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	@Override
	public void resetCategoryIds() {
		if (!this.getCategorys) {
			List<MerchantsCategory> categories = tempBooth.getCategories();
			if (categories.size() > 0) {
				categoryIds = "[" + categories.get(0).getId() + "]";
				return;
			}
		}

		if (cates == null || cates.size() == 0)
			return;
		int size = cates.size();
		StringBuffer categoryIdsBuffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String id = cates.get(i).getId();
			if (i == 0) {
				categoryIdsBuffer.append("[");
				categoryIdsBuffer.append(id);
			} else {
				categoryIdsBuffer.append(",");
				categoryIdsBuffer.append(id);
			}
			if (i == size - 1)
				categoryIdsBuffer.append("]");
		}
		categoryIds = categoryIdsBuffer.toString();
	}

	@Override
	public void notifyAdapter() {
		// productAdapter has to be assigned by the subclass before results arrive.
		productAdapter.setProducts(this.showProducts);
		productAdapter.notifyDataSetChanged();

	}

}
