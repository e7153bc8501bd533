/*
 * Shows products in a pull-to-refresh list under a table header of related models. getProducts
 * posts the current filter, sort and page to AppHelper.syncUrl. It parses the response's "options"
 * value into MerchantsProduct rows and hands them to the base class's notifySuccessResult or
 * notifyFailedResult. After a success, updateHeadView fills the header from the first row of
 * showList. setAndStart sends the first request itself, in REFRESH state and with no pull layout.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewModule extends ListViewModule<MerchantsProduct> {
	TableLayout headView;

	TextView size;
	TextView kind_main;
	TextView kind_1;
	TextView kind_2;

	public ProductListViewModule(Context context) {
		super(context);
	}

	private void initHeadView() {
		headView = (TableLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.product_by_level"), null);
		size = (TextView) headView.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_size"));
		kind_main = (TextView) headView
				.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_main"));
		kind_1 = (TextView) headView
				.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_1"));
		kind_2 = (TextView) headView
				.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_2"));
	}

	/**
	 * No extra filtering: showList stays as the base class built it.
	 */
	@Override
	protected void filterShowList() {

	}

	@Override
	public void getData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getProducts(hideDialog, pullToRefreshLayout);
	}

	public void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		// getFilter(true) asks for the city keyword too. The page comes from currentState, for
		// example firstPage on a refresh.
		JSONObject jsonObject = TaskJsonBody.json_GetProductWithCategoryIds(
				getFilter(true), getSortWith(), getCurrentPage());
		task_Body_JsonEntity.setRequestUrl(AppHelper.syncUrl, jsonObject);
		task_Body_JsonEntity.hideDialog(hideDialog);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String error) {
				notifyFailedResult(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String result) {
				// Starts empty, so a non-JSON body, a missing "options" key or a JSONException
				// each report an empty page, which the base class takes as the end of data.
				List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(result)) {
						JSONObject jsom = new JSONObject(result);
						if (jsom.has("options")) {
							products = MerchantsProduct.getMerchantsProductsFromStr(jsom
									.getString("options"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(products, pullToRefreshLayout);
				// Runs after notifySuccessResult so it reads the showList just built; a failure
				// leaves the header unchanged.
				updateHeadView();
			}
		});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * The first row is the main model. Its REAL_RELATED text names up to two related models, whose
	 * MODEL values go to kind_1 and kind_2 when found in its related set.
	 */
	private void updateHeadView() {
		if (showList.size() > 0) {
			size.setText("规格");
			MerchantsProduct master = showList.get(0);
			kind_main.setText(master.MODEL);

			List<MerchantsProduct> relatedProducts = master
					.getRelatedProductSet();
			if (relatedProducts != null) {
				MerchantsProduct smallKind = null;
				MerchantsProduct middleKind = null;
				String reals = master.REAL_RELATED;
				if (!reals.equals("")) {
					// Full-width commas become ASCII ones before splitting. Example: "A，B" gives
					// ["A","B"]; a related product with MODEL "A" fills kind_1 and one with "B"
					// fills kind_2, and any names after the second are ignored.
					reals = reals.replaceAll("，", ",");
					String[] times = reals.split(",");
					int l = times.length;
					for (MerchantsProduct merchantsProduct : relatedProducts) {
						if (l == 1) {
							if (merchantsProduct.MODEL.equals(times[0]))
								smallKind = merchantsProduct;
						} else if (l >= 2) {
							if (merchantsProduct.MODEL.equals(times[0]))
								smallKind = merchantsProduct;
							else if (merchantsProduct.MODEL.equals(times[1]))
								middleKind = merchantsProduct;
						}
					}
				}
				// A name with no match leaves the earlier text of that view in place.
				if (smallKind != null)
					kind_1.setText(smallKind.MODEL);
				if (middleKind != null)
					kind_2.setText(middleKind.MODEL);
			}
		}
	}

	@Override
	public View initCustomHeadView() {
		initHeadView();
		return headView;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		showSlide(true);
		super.canAddBg(true);
		super.syncDate(false);
		super.setAndStart(transaction);
		// setListAdapter needs pullableListView, created by initMySelfView. The null layout in the
		// next call makes afterOperationList skip ending a pull.
		setListAdapter(new ProductItemByLevelAdapter(showList));
		getProducts(false, null);
	}
}
