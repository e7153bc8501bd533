/*
 * Shows the logged-in user's submitted logistics products as a paged, pull-to-refresh list.
 * getUserAssets requests one page from the asset URL, and the page number depends on whether the
 * base fragment is refreshing or loading more. notifySuccessResult merges the page into
 * allProducts and showProducts, and the adapter renders showProducts. Tapping a row stores the
 * tapped product in WuliushijieBuyerBids.currentProduct and opens the next UI for it.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_UserAssetFragment extends SanjinxingBaseFragment {
	private MyAdapter myAdapter;
	/**
	 * showProducts is the list the adapter shows, and allProducts collects every loaded page.
	 */
	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;


	/**
	 * Nothing in this class reads or writes this flag.
	 */
	public static boolean refreshBids = false;

	private void init() {
		showProducts = new ArrayList<MerchantsProduct>();
		allProducts = new ArrayList<MerchantsProduct>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter survives when the view is recreated, so the list is only redrawn with data
		// it already holds.
		if(myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before the adapter is given showProducts. pullableListView comes
		// from the base fragment and must already be set by super.onCreate.
		init();
		myAdapter = new MyAdapter();
		myAdapter.setProducts(showProducts);
		pullableListView.setAdapter(myAdapter);
	}

	@Override
	public void sendRefreshRequest(Boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getUserAssets(hideDialog, pullToRefreshLayout);
	}

	private void notifyAdapter() {
		myAdapter.setProducts(showProducts);
		myAdapter.notifyDataSetChanged();
	}

	private void notifyFailedResult() {
		notifyAdapter();
		// Passing null skips the pull-gesture finish here; the task callback finishes the gesture
		// with the real layout right after.
		afterOperationList(null);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getUserAssets(hideDialog, pullToRefreshLayout);
	}

	private void notifySuccessResult(String body) {
		List<MerchantsProduct> tempProducts = MerchantsProduct
				.getMerchantsProductsFromJsonArray(body);
		switch (currentState) {
		case REFRESH: {
			// A refresh replaces both lists with page firstPage, so the next load-more asks for
			// firstPage + 1.
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct product : tempProducts) {
				showProducts.add(product);
				allProducts.add(product);
			}
			nextPage = firstPage + 1;
			break;
		}
		case LoadMore:
			for (MerchantsProduct product : tempProducts) {
				allProducts.add(product);
			}
			// An empty page leaves nextPage unchanged, so the next pull asks for the same page
			// again. Only a non-empty page advances the counter and copies allProducts into
			// showProducts.
			if (tempProducts.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	private void getUserAssets(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {

		// No request is sent while the user is logged out.
		if (DalratorLoginAdapter.hasLogin()) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
			task.hideDialog(hideDialog);
			// The page comes from getCurrentPage. If firstPage were 1, a refresh would send page=1
			// and the first load-more page=2.
			task.setRequestUrl(AppHelper.cloudUserAssetUrl + "?page="
					+ getCurrentPage(), null);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String body) {
					notifySuccessResult(body);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String error) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.execute();
		}
	}

	private int getCurrentPage() {
		// Any state other than REFRESH or LoadMore requests page 0.
		int page = 0;
		switch (currentState) {
		case LoadMore:
			page = nextPage;
			break;
		case REFRESH:
			page = firstPage;
			break;
		}
		return page;
	}

	private void afterOperationList(
			final PullToRefreshLayout pullToRefreshLayout) {
		// The no-data view is updated before the gesture is finished, so both success and failure
		// paths show an empty-state message when nothing is listed.
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}

	private void checkForums() {
		// The no-data view depends only on showProducts. After a failed refresh, the previous rows
		// stay visible.
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout(MousekeTools.getTextFromResId(getActivity(),
					"_ui_no_data_"));
			return;
		}
		hideNodataLayout();
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		if(myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {

		 int iconSize = SuyunOrderStep1Module.drawableSize;
		 int margin = SuyunOrderStep1Module.drawableSize/5;
		 /**
		  * Thumbnail sizes come from the screen width. On a 1080-pixel screen this gives 270 by
		  * 216 pixels.
		  */
		 int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		 int minHeight = iconWidth * 4 / 5;
		 LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		 LinearLayout.LayoutParams currentIconP;
		 int layoutPad;
		 LinearLayout.LayoutParams iconParams;
		
		
		public MyAdapter() {
			minIconP.gravity = Gravity.CENTER;
			// Each row gets padding of one sixtieth of the screen width, for example 18 pixels on
			// a 1080-pixel screen.
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconParams.setMargins(margin, margin, margin, margin);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder holder = null;
			// New rows are inflated and their views cached in a MyViewHolder tag. Reused rows skip
			// that work, so all per-item text is reset below every time.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View.inflate(
						getActivity(),
						ResourceIndex
								.getResourceId("R.layout.wuliushijie_user_asset_item"),
						null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
				holder.carTypeTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_car_type_title"));
				holder.carType = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_car_type"));
				holder.userCarTimeTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_usercar_time_title"));
				holder.userCarTime = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_usercar_time"));
				holder.commontTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_commont_title"));
				holder.commont = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_commont"));
				holder.distanceTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_distance_title"));
				holder.distance = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_distance"));
				holder.distanceIcon = (ImageView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_distance_title_icon"));
				holder.distanceIcon.setLayoutParams(iconParams);
				holder.distanceIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_distance"));
				
				holder.goodsInfoTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_goodsinfo_title"));
				holder.goodsInfo = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_goodsinfo"));
				holder.check = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_check"));
				holder.check.setTextColor(ThemeColors.coralRed);
				holder.check.setTextSize(AppHelper.defaultSpacing - 5);
				
				// The distance title and comment fields are hidden once at inflation, and bound
				// rows never show them again.
				holder.distanceTitle.setVisibility(View.GONE);
				holder.commontTitle.setVisibility(View.GONE);
				holder.commont.setVisibility(View.GONE);
				
				holder.addressList = (AyListView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.user_asset_item_addresslist"));
				// Each cached row owns its own address adapter, whose list is replaced on every
				// bind.
				holder.addressAdapter = new AddressAdapter(getActivity());
				convertView.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			holder.check.setText("查看竞价");
			MerchantsProduct product = (MerchantsProduct) getItem(position);
			holder.goodsInfoTitle.setText("提交时间: ");
			holder.goodsInfo.setText(ShopOrder.getStrTime(product.getNewFrom()));
			holder.carType.setText(WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "CARTYPE"));
			holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "USETIME"));
			holder.distance.setText(WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "MILEAGE"));
			holder.addressAdapter
					.setList(WuliushijieTools.getAddressListFromProduct(product));
			holder.addressList.setAdapter(holder.addressAdapter);
			convertView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener captures this row's position and reads showProducts at that
					// index when tapped.
					WuliushijieBuyerBids.currentProduct = showProducts.get(position);
					MousekeTools.displayNextUi(null, null,
							10079,
							"", null, SpotLiveEngine.userInfo, getActivity());

				} 
			});
			return convertView;
		}
	}

	/**
	 * Holds the views of one inflated row so reused rows skip the repeated findViewById lookups.
	 */
	static class MyViewHolder {
		TextView_Login carTypeTitle, carType,userCarTimeTitle,userCarTime,commontTitle,commont,distanceTitle,
		distance,goodsInfoTitle,goodsInfo;
		ImageView distanceIcon;
		TextView check;
		AyListView addressList;
		AddressAdapter addressAdapter;
	}



}
