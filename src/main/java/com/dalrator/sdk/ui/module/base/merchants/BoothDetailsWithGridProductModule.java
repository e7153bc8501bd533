/*
 * Shows one merchant booth's details with the booth's products in a grid. On start it takes the
 * booth, or its id, from the static hand-off fields. If neither was handed over, it reads the id
 * from the transaction's item or from the search module's selected item. It then chains three
 * requests: booth details, the booth's categories, and the products in those categories. The
 * category list becomes the bracketed id string that every product request sends. Pull-to-refresh
 * and paging reuse that string through getData, and updateHeadView is an empty hook called once
 * the booth is known.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.refreshgrid.GridViewModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBluetwinsAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoothDetailsWithGridProductModule extends GridViewModule<MerchantsProduct> {

	protected Merchants tempBooth;
	protected String tempBoothId;
	/**
	 * Static hand-off slots that a caller fills before the module starts; initTempFromStatic reads
	 * them once and clears them, so a later start cannot pick up a stale booth.
	 */
	public static Merchants currentBooth;
	public static String boothId;

	public BoothDetailsWithGridProductModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setCanShowNodataLayout(false);

		setTitle("商家详情");

		// Must run before the null checks below, because they choose which request to send from
		// the copied values.
		initTempFromStatic();

		MMDJBluetwinsAdapter adapter = new MMDJBluetwinsAdapter(showList);
		adapter.setHidePriceLayout(true);
		adapter.setCanShowNextUi(false);
		adapter.setHSpace(orizontalSpacing);
		setListAdapter(adapter);

		// There are three cases: no booth and no id, so the id is resolved first; an id only, so
		// details are fetched; or a full booth, so the details request is skipped.
		if (tempBooth == null) {
			// 这个时候如果还是null，在看一下全局变量
			if (tempBoothId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					initMerchantsId(item);

					// 请求商家详情
					getBooth();
				} else {
					// 如果还是为空，表示是搜索的接口
					if (SearchModule.selectItem != null) {
						initMerchantsId(SearchModule.selectItem);
						// Cleared after use so the same search selection is not reused by the next
						// start.
						SearchModule.selectItem = null;

						// 请求商家详情
						getBooth();
					}
				}

				// When neither an item nor a search selection exists, no request is sent and the
				// grid stays empty.
				return;
			} else {
				// tempBooth == null && tempBoothId != null 的时候
				getBooth();
			}

		} else {
			tempBoothId = tempBooth.getId();
			getBoothCatesProducts(false);

			// 显示商家详情数据
			updateHeadView();
		}

	}

	protected void updateHeadView() {
	}

	private void initTempFromStatic() {
		// 1、从静态变量get
		tempBooth = currentBooth;
		tempBoothId = boothId;

		// 2、reset static
		currentBooth = null;
		boothId = null;
	}

	/**
	 * Option8 holds a JSON array and only its first element is used, so ["12","15"] gives "12"; an
	 * empty array or a parse error leaves tempBoothId as it was.
	 */
	private void initMerchantsId(Item item) {
		String s = item.getOption8();
		try {
			JSONArray ja = new JSONArray(s);
			if (ja.length() > 0) {
				tempBoothId = ja.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<MerchantsCategory> cates;
	private String categoryIds;

	/**
	 * Joins the category ids in list order, so ids 3, 7 and 9 give "[3,7,9]" and a single id 3
	 * gives "[3]". A null or empty list leaves categoryIds unchanged, which is null until a list
	 * has been built.
	 */
	public void resetCategoryIds() {
		if (cates == null) {
			return;
		}
		int size = cates.size();
		if (size == 0) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			MerchantsCategory then = cates.get(i);
			String thenId = then.getId();
			if (i == 0) {
				sb.append("[");
				sb.append(thenId);
			} else {
				sb.append(",");
				sb.append(thenId);
			}
			if (i == size - 1) {
				sb.append("]");
			}
		}
		categoryIds = sb.toString();
	}

	/**
	 * Looks up tempBoothId; on success the first merchant becomes tempBooth and the category and
	 * product loading follows. A failure, an empty list or a parse error stops the chain silently.
	 */
	protected void getBooth() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);

		JSONObject bodyObject = TaskJsonBody.json_GetBoothDetailsById(
				tempBoothId, "booths");

		task.setRequestUrl(AppHelper.syncUrl, bodyObject);
		task.hideDialog(false);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.has("options")) {
						List<Merchants> merchants = Merchants.getMerchants(jo
								.getString("options"));
						if (merchants != null && merchants.size() > 0) {
							AyLog.d("解析商家", "list size = " + merchants.size());

							// 取出数据
							tempBooth = merchants.get(0);

							AyLog.d("解析商家", "tempBoothId = " + tempBoothId);

							// 显示商家详情数据
							getBoothCatesProducts(true);
							updateHeadView();
							return;
						}
					}
				} catch (JSONException e) {
					AyLog.d("解析商家", "异常 = " + e.getMessage());
				}

			}

			@Override
			public void onFailed(String error) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * 加载商家的分类，然后加载这些分类下的产品
	 * 
	 * @param hideDialog
	 */
	protected void getBoothCatesProducts(boolean hideDialog) {
		AyLog.d("解析商家", "getBoothCatesProducts");
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);

		// For booth id 42 the filter sent is "boothIds=[42]".
		JSONObject bodyObject = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + tempBoothId
						+ "]", 1);

		task.hideDialog(hideDialog);
		task.setRequestUrl(AppHelper.syncUrl, bodyObject);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("option9")) {
						String option9 = jsonObject.getString("option9");
						cates = MerchantsCategory
								.getMerchantsCategoriesFromJsonArray(option9);

						resetCategoryIds();
					}

					// Products are requested even when option9 is missing, using whatever
					// categoryIds already holds.
					currentState = REFRESH;
					getData(true, null);
				} catch (JSONException e) {
					e.printStackTrace();

					// On a parse error no product request is made; only the adapter is notified.
					notifyAdapter();
				}
			}

			@Override
			public void onFailed(String error) {

			}
		});
		task.execute();
	}

	/**
	 * Entry point for refresh and paging from the grid base class; here it only delegates.
	 */
	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout pullLayout) {
		getProducts(hideDialog, pullLayout);
	}

	private void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// Sends the joined category ids with the base class's sort order and current page.
		JSONObject bodyObject = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + categoryIds, getSortWith(), getCurrentPage());

		task.setRequestUrl(AppHelper.syncUrl, bodyObject);
		task.hideDialog(hideDialog);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Starts empty so that a non-JSON reply, a missing options key or a parse error
				// are still reported as a successful empty page.
				List<MerchantsProduct> newDataList = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(result)) {
						JSONObject resultJsonObj = new JSONObject(result);
						if (resultJsonObj.has("options")) {
							String options = resultJsonObj
									.getString("options");
							newDataList = MerchantsProduct
									.getMerchantsProductsFromStr(options);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(newDataList);

				// The layout is null when this load came from getBoothCatesProducts.
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult();

				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	public void updateList() {
		// Hides the no-data view after every update, in line with setCanShowNodataLayout(false) in
		// setAndStart.
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

}
