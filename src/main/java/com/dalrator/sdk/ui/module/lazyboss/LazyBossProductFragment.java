/*
 * Shows one category's products in a refreshable list, building the list view and adapter once in
 * onCreate and returning that same view from onCreateView. Products are fetched each time the
 * fragment becomes visible to the user: a MerchantsTask requests category data for categoryId, and
 * on success the first category parsed from the reply's "options" field supplies the list handed
 * to the adapter. The cart listener and the cloud-product flag are read only in initMainLayout, so
 * they must be set before onCreate runs.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Merchants_sync;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossProductFragment extends Fragment {
	private String categoryId;
	private RefreshListView refreshListView;
	private List<MerchantsProduct> showProducts;
	private LazyBossAttrProductAdapter lbProductAdapter;
	private LazyBossShoppingCatListener catListener;
	private String taskTag;
	private boolean showCloudProduct = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		categoryId = args != null ? args.getString("categoryId") : "";
		taskTag = args.getString("taskTag");
		// The list must exist before initMainLayout, because the adapter is constructed with it.
		showProducts = new ArrayList<MerchantsProduct>();
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate, so every call to onCreateView hands back the same
		// RefreshListView instance.
		return refreshListView;
	}

	/**
	 * hideDialog is passed through to the task; the empty onStart and onFailed callbacks mean a
	 * failed request leaves the current list as it is.
	 */
	private void getProducts(boolean hideDialog) {
		MerchantsTask task = new MerchantsTask(getActivity(), categoryId,
				Req_Merchants_sync.operation_getCategoryData, null, Req_Merchants_sync.offsetId_default);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A reply without "options", or one that parses to no categories, leaves the
					// adapter untouched; malformed JSON is only printed.
					if (json.has("options")) {
						List<MerchantsCategory> merchantsCategory = MerchantsCategory
								.getMerchantsCategoriesFromStr(json.getString("options"));
						if (merchantsCategory != null
								&& merchantsCategory.size() > 0) {
							MerchantsCategory tmp = merchantsCategory.get(0);
							if (showCloudProduct) {
								showProducts = tmp.getAllProducts();
							} else {
								showProducts = tmp.getAllProducts();
							}
							// The adapter gets the new list reference before notifyDatas redraws
							// the list view.
							lbProductAdapter.setProducts(showProducts);
							lbProductAdapter.notifyDatas(refreshListView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// taskTag comes from the "taskTag" argument read in onCreate.
		task.executeFirst(taskTag);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, the products are requested again with the task's
		// dialog shown.
		if (getUserVisibleHint()) {
			getProducts(false);
		}
	}

	/**
	 * The adapter mode is chosen from showCloudProduct at this moment only, and the cart listener
	 * is attached only if it was set beforehand.
	 */
	private void initMainLayout() {
		refreshListView = new RefreshListView(getActivity());
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		if (showCloudProduct) {
			lbProductAdapter.canEditProductDetails();
		} else {
			lbProductAdapter.showProductDetailsAndShowEditNum();
		}
		if (catListener != null) {
			lbProductAdapter.setShoppingCatListener(catListener);
		}
		lbProductAdapter.setProducts(showProducts);
		refreshListView.setAdapter(lbProductAdapter);
	}


	public void setLazyBossShoppingCatListener(LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	/**
	 * Cart callback handed to the adapter; the modules in this package answer onUpdateCate by
	 * refreshing the shopping cart count.
	 */
	public interface LazyBossShoppingCatListener {
		void onUpdateCate();
	}

	/**
	 * Takes effect only if called before onCreate, since the flag is read when the adapter is
	 * configured.
	 */
	public void showCloudProduct(boolean show) {
		showCloudProduct = show;
	}
}
