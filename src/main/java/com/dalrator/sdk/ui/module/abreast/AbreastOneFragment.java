/*
 * Shows one product category as a pull-to-refresh list, fetching it page by page from the product
 * endpoint with the category ids given in the "option8" argument. The products and next page for
 * each category are kept in ProductsCateModule's static maps, so a recreated view can restore its
 * list without a request. onCreate reads the arguments and builds the layout and adapter;
 * onCreateView runs after it and either restores from that cache or requests page 1. Pull-down and
 * pull-up set currentState, which getCurrentPage uses to pick the page and notifySuccessResult
 * uses to replace or append results. afterOperationList then ends the matching pull animation.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastOneFragment extends ProductFragment {

	private String cateId;
	/**
	 * Decides both which page is requested and how the reply is merged; it stays REFRESH until the
	 * first pull-up.
	 */
	private int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	/**
	 * After a successful refresh this becomes 2, and each non-empty load-more raises it by one, so
	 * with pages 1 and 2 loaded the next pull-up asks for page 3.
	 */
	private int nextPage = firstPage;
	/**
	 * showProducts is the list the adapter draws and that clicks index into; allProducts collects
	 * every loaded product, and after each merge both hold the same items.
	 */
	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private String typename;
	private int fragment_type;
	private String fragment_theme;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private Long fragment_spotLayout;
	private int gridview_item_img_w;

	private AbreastOneItemAdapter bluetwinsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cateId is set in onCreate, which runs before this, so the cache lookups use this
		// category's key.
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			// copy first: the cached list may be showProducts itself
			List<MerchantsProduct> products = new ArrayList<MerchantsProduct>(ProductsCateModule.cacheProducts.get(cateId));
			showProducts.clear();
			allProducts.clear();
			for (MerchantsProduct p : products) {
				showProducts.add(p);
				allProducts.add(p);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			// A null layout finishes no pull animation, since no pull is in progress here.
			afterOperationList(null);
		} else {
			// Passing false lets the request task show its dialog for the first load.
			getProducts(false, null);
		}
		return mainLayout;
	}

	RelativeLayout mainLayout;

	private void initMainLayout() {
		// Built once in onCreate; onCreateView returns this same view.
		mainLayout = (RelativeLayout) View.inflate(getActivity(), ResourceIndex.getResourceId("R.layout.pull_listview_layout"), null);
		refreshLayout = (PullToRefreshLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.personal_space"));
		refreshLayout.setOnRefreshListener(new MyListener());
		pullableListView = (PullableListView) refreshLayout.findViewById(ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
		bluetwinsAdapter = new AbreastOneItemAdapter(getActivity(), gridview_item_img_w);
		bluetwinsAdapter.setProducts(showProducts);
		pullableListView.setAdapter(bluetwinsAdapter);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The position indexes showProducts, the same list the adapter renders.
					String product_id = "" + showProducts.get(position).getId();
					MerchantsProduct.showProductDetailsById(getActivity(), product_id);
				}
			}
		});
	}

	private String option8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		typename = data != null ? data.getString("typename") : "";
		fragment_type = getArguments().getInt("fragment_type");
		fragment_theme = data.getString("fragment_theme");
		fragment_transactionId = data.getLong("fragment_transactionId");
		fragment_parentId = data.getLong("fragment_parentId");
		fragment_spotLayout = data.getLong("fragment_spotLayout");
		option8 = data.getString("option8");

		// option8 is read as a JSON array whose first element becomes cateId, the cache key; on a
		// parse error or an empty array cateId keeps its previous value.
		try {
			JSONArray jsonArray = new JSONArray(option8);
			if (jsonArray.length() > 0) {
				cateId = jsonArray.getString(0);
			}
		} catch (Exception e) {
		}
		if (showProducts == null) {
			showProducts = new ArrayList<MerchantsProduct>();
		}
		if (allProducts == null) {
			allProducts = new ArrayList<MerchantsProduct>();
		}
		// Item images are three quarters of the screen width, for example 810 px on a 1080 px
		// screen.
		gridview_item_img_w = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4;
		initMainLayout();
		if (toTop) {
			addMove2TopBtn(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pullableListView.setSelection(0);
				}
			});
		}
	}

	private void addMove2TopBtn(View.OnClickListener move2TopListener) {
		ImageView btn = (ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.move_to_top_list"));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(move2TopListener);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Updates the cart count only when the fragment both becomes visible to the user and is
		// already shown.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton shoppingCat = getShoppingCat();
			if (shoppingCat != null) {
				shoppingCat.updateShoppingCatNum();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down always asks for page 1 again.
			currentState = REFRESH;
			getProducts(true, pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			currentState = LoadMore;
			getProducts(true, pullToRefreshLayout);
		}
	}

	/**
	 * Returns 0 for any state other than the two constants.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	private void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// No request is made when the arguments carried no option8.
		if (option8 != null) {
			Task_Body_JsonEntity createForum = new Task_Body_JsonEntity(getActivity());
			// The whole option8 string is sent as categoryIds, together with the page chosen from
			// currentState.
			JSONObject createForums = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + option8, null, getCurrentPage());
			createForum.hideDialog(hideDialog);
			createForum.setRequestUrl(AppHelper.productUrl, createForums);
			createForum.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					notifySuccessResult(response);
					// The notify methods already called afterOperationList with null; this second
					// call passes the pull layout so its animation is finished.
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String errOutFromServer) {

					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			createForum.execute();
		}
	}

	private void notifyFailedResult() {
		// On failure the list keeps its current items and is simply redrawn.
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private void notifySuccessResult(String response) {
		List<MerchantsProduct> tmpProducts = new ArrayList<MerchantsProduct>();
		try {
			JSONObject resJom = new JSONObject(response);
			if (resJom.has("options")) {
				String productStr = resJom.getString("options");
				tmpProducts = MerchantsProduct.getMerchantsProductsFromStr(productStr);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// An empty page marks the end of the list for the pull layout and a non-empty one clears
		// that mark, so a refresh re-enables load-more.
		if (tmpProducts.size() == 0) {
			refreshLayout.isTheEnd = true;
		} else {
			refreshLayout.isTheEnd = false;
		}
		switch (currentState) {
		case REFRESH:
			// Refresh replaces both lists with page 1 and sets the next page to 2.
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct p : tmpProducts) {
				showProducts.add(p);
				allProducts.add(p);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Load-more appends, and the page counter advances only when the reply was non-empty,
			// so an empty reply makes the next pull-up ask for the same page again.
			for (MerchantsProduct p : tmpProducts) {
				allProducts.add(p);
			}
			if (tmpProducts.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct p : allProducts) {
					showProducts.add(p);
				}
			}
			break;
		}
		// The cache keeps the page counter and the very list instance being shown.
		ProductsCateModule.cachePages.put(cateId, nextPage);
		ProductsCateModule.cacheProducts.put(cateId, showProducts);
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
		}
	}

	/**
	 * Ends the refresh or load-more animation that matches currentState; with null it only runs
	 * checkForums.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}
}
