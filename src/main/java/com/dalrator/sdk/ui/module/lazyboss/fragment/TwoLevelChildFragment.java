/*
 * Shows a pull-to-refresh list of products for one category id, fetched page by page from
 * ServerConfig.syncUrl, with rows whose edit mode depends on a flag. onCreate reads the category
 * id and builds the layout and adapter, and onCreateView only returns that layout.
 * onActivityCreated then either reuses the list in a static cache keyed by the category id or
 * fetches the first page. After each successful load the fragment records how many products are
 * flagged as edited. notifyFragment redraws the rows and, if that count has grown, schedules a
 * silent re-request of the last synced page.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.abreast.ProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAttrProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoLevelChildFragment extends ProductFragment {
	private PullToRefreshLayout refreshLayout;
	private LazyBossAttrProductAdapter productAdapter;
	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;
	// 1 : 下拉刷新 2:加载更多
	private int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	private int nextPage = firstPage;
	private String cateId;
	/**
	 * Read only in initMainLayout, so canEditProductButHideEditNum must be called before onCreate
	 * to change the adapter's mode.
	 */
	private boolean canEditAndHideEditNum;

	private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;

	/**
	 * Number of products flagged beEditByManager after the last successful load, the baseline that
	 * notifyFragment compares against.
	 */
	private int lastCountBeEdit = 0;
	/**
	 * Page number of the most recent normal fetch, reused by the silent sync.
	 */
	private int lastSyncPage = firstPage;
	/**
	 * The adapter is attached to the list only when the first rows arrive, from the network or the
	 * cache. This flag keeps it from being attached twice.
	 */
	boolean hasSetAdapter = false;
	PullableListView pullableListView;

	public void canEditProductButHideEditNum(boolean canEditAndHideEditNum) {
		this.canEditAndHideEditNum = canEditAndHideEditNum;
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		if (pullToRefreshLayout == null) {
			return;
		}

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
		if (!this.isVisible()) { // fragment不可见时不提示
			return;
		}

		if (showProducts != null && showProducts.size() > 0) {
			return;
		}
		noDataDialog();
	}

	private void noDataDialog() {
		AyDialog.showSimpleMsgOnlyOk(getActivity(),
				MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
	}

	private void getProducts(
			boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout,
			boolean useLastSyncPageAndSilentSync) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(getActivity());

		// For a cateId of "12" the keyword is "categoryIds=[12]".
		String keyword = "categoryIds=[" + cateId + "]";

		JSONObject jsonBody;
		// A silent sync reuses lastSyncPage and leaves it unchanged, while a normal fetch records
		// its page there.
		int pageNum = useLastSyncPageAndSilentSync ? lastSyncPage
				: getCurrentPage();
		if (!useLastSyncPageAndSilentSync) {
			lastSyncPage = pageNum;
		}
		jsonBody = TaskJsonBody.json_GetProductWithCategoryIds(keyword, null,
				pageNum);

		entity.hideDialog(hideDialog);
		entity.setRequestUrl(ServerConfig.syncUrl, jsonBody);
		// A silent sync sets no listener here, so nothing in this fragment handles its response.
		if (!useLastSyncPageAndSilentSync) {
			entity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					notifySuccessResult(result);
					afterOperationList(pullToRefreshLayout);

				}

				@Override
				public void onFailed(String reason) {

					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);

				}
			});
		}
		entity.execute();
	}

	/**
	 * Load-more never asks for page 1. If nextPage is still 1, as after rows came only from the
	 * cache, it moves to 2 first. A refresh always asks for the first page.
	 */
	private int getCurrentPage() {
		int page = 1;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			if (nextPage == 1) {
				nextPage = 2;
			}
			page = nextPage;
			break;
		}
		return page;
	}

	private void initMainLayout() {

		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.personal_space"), null);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout, false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout, false);
			}
		});

		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndex.getResourceId("R.id.personal_space_listview"));

		pullableListView.setDividerHeight(1);

		// The adapter is built from this showProducts list and from the listener held at this
		// moment, so setShoppingCatListener must also be called before onCreate.
		productAdapter = new LazyBossAttrProductAdapter(showProducts);
		
		if (canEditAndHideEditNum) {
			productAdapter.canEditProductDetails();
		} else {
			productAdapter.showProductDetailsAndShowEditNum();
		}

		productAdapter.setShoppingCatListener(shoppingCatListener);

		pullableListView.canPullLeft(false);
	}

	private void notifyFailedResult() {

		productAdapter.setProducts(showProducts);
		productAdapter.notifyDatas(pullableListView);
		afterOperationList(null);
		checkForums();

	}

	private void notifySuccessResult(String result) {
		List<MerchantsProduct> tempJsonList = new ArrayList<MerchantsProduct>();
		JSONObject resultObj;
		try {
			resultObj = new JSONObject(result);
			String tempJsonResult = "";
			if (resultObj.has("options")) {
				tempJsonResult = resultObj.getString("options");
				tempJsonList = MerchantsProduct
						.getMerchantsProductsFromStr(tempJsonResult);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty page marks the list as ended, and so does a parse failure or a missing
		// "options" key.
		refreshLayout.isTheEnd = tempJsonList.size() == 0 ? true : false;
		switch (currentState) {
		case REFRESH:

			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct data : tempJsonList) {
				showProducts.add(data);
				allProducts.add(data);
			}
			nextPage = firstPage + 1;

			break;
		case LoadMore:
			// The whole page is dropped if it is empty or if any incoming id matches a shown
			// product. For example, a 10-item page with one id already shown adds nothing and
			// leaves nextPage as it was. A page with no overlap is appended and nextPage advances.
			int alreadyExistsCount = 0;
			for (MerchantsProduct data : tempJsonList) {
				for (MerchantsProduct product : showProducts) {
					if (data.getId() == product.getId()) {
						alreadyExistsCount++;
					}
				}
			}

			if (tempJsonList.size() > 0 && alreadyExistsCount == 0) {
				nextPage++;
				allProducts.addAll(tempJsonList);

				showProducts.clear();

				for (MerchantsProduct data : allProducts) {

					showProducts.add(data);
				}
			}

			break;
		}
		// The cache holds showProducts itself, so later changes to it are also seen through the
		// cache.
		LazyBossTwoLevelCateModule.cacheProducts.put(cateId, showProducts);

		productAdapter.setProducts(showProducts);
		if (!hasSetAdapter) {
			hasSetAdapter = true;
			pullableListView.setAdapter(productAdapter);
		} else {
			productAdapter.notifyDatas(pullableListView);
		}

		afterOperationList(null);
		lastCountBeEdit = getCountBeEdit(showProducts);
		checkForums();
	}

	/**
	 * Counts the products whose beEditByManager flag is set. An empty list gives 0.
	 */
	private int getCountBeEdit(List<MerchantsProduct> showProducts) {
		int totalCountBeEdit = 0;
		for(MerchantsProduct product : showProducts) {
			if (product.beEditByManager) {
				totalCountBeEdit++;
			}
		}
		return totalCountBeEdit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		cateId = bundle.getString("categoryId");
		if (showProducts == null) {
			showProducts = new ArrayList<MerchantsProduct>();
		}

		if (allProducts == null) {
			allProducts = new ArrayList<MerchantsProduct>();
		}

		// The layout and adapter are built here rather than in onCreateView, so the same views are
		// returned each time the view is recreated.
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AyLog.d("商品管理", "child canEditProduct => " + canEditAndHideEditNum);

		return refreshLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (LazyBossTwoLevelCateModule.cacheProducts.containsKey(cateId)) {

			// On a cache hit this fragment adopts the cached list object as showProducts and
			// copies it into allProducts. nextPage keeps its current value, which getCurrentPage
			// handles by moving to page 2.
			showProducts = LazyBossTwoLevelCateModule.cacheProducts.get(cateId);
			allProducts.clear();
			allProducts.addAll(showProducts);
			productAdapter.setProducts(showProducts);
			if (!hasSetAdapter) {
				hasSetAdapter = true;
				pullableListView.setAdapter(productAdapter);
			}
			afterOperationList(null);
		} else {
			// With no cached rows, the first page is fetched with the loading dialog left visible.
			getProducts(false, null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		this.shoppingCatListener = shoppingCatListener;
	}

	/**
	 * Does nothing before onCreate has built the adapter.
	 */
	public void notifyFragment() {
		if (productAdapter == null) {
			return;
		}

		productAdapter.notifyDatas(pullableListView);

		int countBeEditNow = getCountBeEdit(showProducts);

		if (countBeEditNow > this.lastCountBeEdit) {
			long delayTime = 0;
			long deltaTime = System.currentTimeMillis() / 1000 - LazyBossReleaseProductModule.modifySuccessTime;
			// The delay is 5000 minus deltaTime, floored at zero. A deltaTime of 1200 waits 3800
			// ms, and a deltaTime of 5000 or more runs at once.
			delayTime = deltaTime >= 5000 ? 0 : 5000 - deltaTime;
			
			// The Handler binds to the calling thread's Looper, so notifyFragment must run on a
			// thread that has one, such as the main thread.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getProducts(true, null, true);
				}
			}, delayTime);
		}

	}

}
