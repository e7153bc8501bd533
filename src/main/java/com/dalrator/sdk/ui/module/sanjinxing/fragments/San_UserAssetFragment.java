/*
 * Shows the logged-in user's assets as a pull-to-refresh list, loaded page by page from
 * AppHelper.cloudUserAssetUrl. The base fragment's pull listener sets currentState and then calls
 * sendRefreshRequest or sendLoadMoreRequest. Both of these go to getUserAssets, which merges the
 * response into allProducts and showProducts according to that state, hands the list to MyAdapter,
 * and updates the no-data label and the pull layout. A refresh restarts at firstPage, while a load
 * more asks for nextPage and advances it only when the page came back non-empty. Tapping a row
 * stores its product in Sanjinxing_BuyerBidsModule.currentProduct before the next screen opens.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_UserAssetFragment extends SanjinxingBaseFragment {

	private MyAdapter myAdapter;
	/**
	 * allProducts accumulates every loaded product, while showProducts is the list the adapter
	 * reads; after a load more, showProducts is rebuilt from allProducts only when the page was
	 * non-empty.
	 */
	private List<MerchantsProduct> allProducts;
	private List<MerchantsProduct> showProducts;

	/**
	 * Runs after every response. With a null layout it only updates the no-data label; otherwise
	 * it also ends the pull animation that matches currentState, refreshFinish for a refresh and
	 * loadmoreFinish for a load more.
	 */
	private void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkForums();
		if (refreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				refreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				refreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * Shows the no-data label when showProducts is null or empty and hides it otherwise.
	 */
	private void checkForums() {
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout(MousekeTools.getTextFromResId(getActivity(),
					"_ui_no_data_"));
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Chooses the page parameter from currentState: firstPage (1 by default) for a refresh and
	 * nextPage for a load more; any other state gives 0.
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

	private void getUserAssets(final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Nothing is requested unless a user is logged in, so in that case no listener fires and
		// afterOperationList is not called.
		if (DalratorLoginAdapter.hasLogin()) {
			Task_Body_JsonEntity getForums = new Task_Body_JsonEntity(
					getActivity());
			getForums.hideDialog(hideDialog);
			// For example, after one refresh and one non-empty load more, nextPage is 3, so the
			// next load more requests "?page=3".
			String url = AppHelper.cloudUserAssetUrl + "?page="
					+ getCurrentPage();
			getForums.setRequestUrl(url, null);
			getForums
					.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onSuccess(String resultJson) {
							// Both callbacks update the list first, which already calls
							// afterOperationList(null), and then call afterOperationList again
							// with the pull layout to end its animation.
							notifySuccessResult(resultJson);
							afterOperationList(pullToRefreshLayout);
						}

						@Override
						public void onFailed(String errorMessage) {
							notifyFailedResult();
							afterOperationList(pullToRefreshLayout);
						}
					});
			getForums.execute();
		}
	}

	private void init() {
		showProducts = new ArrayList<MerchantsProduct>();
		allProducts = new ArrayList<MerchantsProduct>();
	}

	private void notifyAdapter() {
		myAdapter.setProducts(showProducts);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * On failure the lists keep their contents and the adapter is simply re-bound to showProducts.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	private void notifySuccessResult(String resultJson) {
		List<MerchantsProduct> merchantsProductsFromJsonArray = MerchantsProduct
				.getMerchantsProductsFromJsonArray(resultJson);

		switch (currentState) {
		case REFRESH:
			// A refresh discards everything loaded so far and starts again from the returned page,
			// so with the default firstPage of 1, nextPage becomes 2.
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct merchantsProduct : merchantsProductsFromJsonArray) {
				showProducts.add(merchantsProduct);
				allProducts.add(merchantsProduct);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (MerchantsProduct merchantsProduct : merchantsProductsFromJsonArray) {
				allProducts.add(merchantsProduct);
			}
			// An empty page leaves nextPage unchanged, so the next load more asks for the same
			// page again; a non-empty page advances nextPage and copies allProducts into
			// showProducts.
			if (merchantsProductsFromJsonArray.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first because it builds pullableListView, and init must run
		// before the adapter is given showProducts.
		init();
		myAdapter = new MyAdapter();
		myAdapter.setProducts(showProducts);
		pullableListView.setAdapter(myAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Redraws the rows when the view is recreated; the view returned is the layout built once
		// in the base onCreate.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getUserAssets(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void sendRefreshRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getUserAssets(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView time;
		TextView start;
		TextView end;
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {
		private Drawable startDrawable;
		private Drawable endDrawable;

		public MyAdapter() {
			super();
			// Both location icons are sized to one thirtieth of the screen width, for example 36
			// px on a 1080 px wide screen.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			startDrawable = MousekeTools.setDrawableSize(getActivity(),
					ResourceIndex.getResourceId("R.drawable.sjx_location_start"), size);
			endDrawable = MousekeTools.setDrawableSize(getActivity(),
					ResourceIndex.getResourceId("R.drawable.sjx_location_end"), size);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			// Text size, colour and icons are set only when a row is first inflated; recycled rows
			// reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getActivity(),
						ResourceIndex.getResourceId("R.layout.sanjinxing_asset_item"), null);
				vh.time = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_item_time"));
				vh.start = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_address_start"));
				vh.end = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_address_end"));
				vh.time.setTextSize(currentTxtSize);
				vh.start.setTextSize(currentTxtSize);
				vh.end.setTextSize(currentTxtSize);
				vh.time.setTextColor(ThemeColors.slateGray);
				vh.start.setTextColor(ThemeColors.slateGray);
				vh.end.setTextColor(ThemeColors.slateGray);
				vh.start.setCompoundDrawables(startDrawable, null, null, null);
				vh.end.setCompoundDrawables(endDrawable, null, null, null);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			MerchantsProduct item = (MerchantsProduct) getItem(position);
			vh.time.setText(SanjinxingTools.getSanjinxingAttrValue(item,
					"TIME"));
			String sp = SanjinxingTools.getSanjinxingAttrValue(item,
					"STARTPOINTNAME");
			String ep = SanjinxingTools.getSanjinxingAttrValue(item,
					"ENDPOINTNAME");
			// A null or empty start or end name hides that line, and visibility is set again on
			// every bind because rows are recycled.
			if (sp == null || "".equals(sp)) {
				vh.start.setVisibility(View.GONE);
			} else {
				vh.start.setVisibility(View.VISIBLE);
				vh.start.setText(sp);
			}
			if (ep == null || "".equals(ep)) {
				vh.end.setVisibility(View.GONE);
			} else {
				vh.end.setVisibility(View.VISIBLE);
				vh.end.setText(ep);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The product is passed on through a static field, so it has to be set before
					// displayNextUi opens the next screen.
					Sanjinxing_BuyerBidsModule.currentProduct = (MerchantsProduct) getItem(position);
					MousekeTools.displayNextUi(null, null,
							10120,
							"", null, SpotLiveEngine.userInfo, getActivity());
				}
			});

			return convertView;
		}
	}
}
