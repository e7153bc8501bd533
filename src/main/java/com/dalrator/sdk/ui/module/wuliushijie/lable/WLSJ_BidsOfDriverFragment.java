/*
 * Shows a paged, pull-to-refresh list of the driver's goods bids, fetched as JSON from the cloud
 * seller bids URL. Refresh and load-more requests from the base fragment both go through
 * getGoodsOfDriver. It asks for the page chosen from the inherited currentState, then merges the
 * parsed reply into allProducts and showProducts. The adapter reads showProducts, so every reply
 * ends in a data-set refresh, the empty-view check and finishing the pull gesture. Tapping a row
 * puts its product and bid in static fields of WuliushijieBidding, then opens the next screen.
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
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_BidsOfDriverFragment extends SanjinxingBaseFragment {

	/**
	 * allProducts gathers every loaded page, and showProducts is the list the adapter shows. The
	 * click handler reads showProducts by row position, so the two lists must stay in step.
	 */
	public List<WuliushijieSijiGoods> allProducts, showProducts;
	private MyAdapter myAdapter;

	/**
	 * Must run before onCreate builds the adapter, because the adapter is handed showProducts
	 * itself.
	 */
	private void init() {
		showProducts = new ArrayList<WuliushijieSijiGoods>();
		allProducts = new ArrayList<WuliushijieSijiGoods>();
	}

	private void notifyAdapter() {
		myAdapter.setGoods(showProducts);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Merges a parsed reply according to currentState. A refresh replaces both lists with the new
	 * page and sets nextPage to firstPage + 1. A load-more appends, and moves nextPage on only
	 * when the page had items, so an empty page asks for the same page again next time. Example:
	 * nextPage 3 and 10 items returned gives nextPage 4, with showProducts rebuilt from
	 * allProducts.
	 */
	private void notifySuccessResult(String success) {
		List<WuliushijieSijiGoods> responseGoods = WuliushijieSijiGoods
				.getWuliushijieSijiGoodsList(success);
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (WuliushijieSijiGoods consignment : responseGoods) {
				showProducts.add(consignment);
				allProducts.add(consignment);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (WuliushijieSijiGoods consignment : responseGoods) {
				allProducts.add(consignment);
			}
			if (responseGoods.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (WuliushijieSijiGoods consignment2 : allProducts) {
					showProducts.add(consignment2);
				}
			}
		}
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * On failure the lists stay as they were. The adapter and empty view are still refreshed so
	 * the screen matches the data it already holds.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * Ends the pull gesture that matches the current state. A null layout, or a state other than
	 * REFRESH or LoadMore, leaves everything untouched.
	 */
	private void afterOperationList(PullToRefreshLayout pull) {
		if (pull != null) {
			switch (currentState) {
			case REFRESH:
				pull.refreshFinish(0);
				break;
			case LoadMore:
				pull.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * Shows the no-data view when showProducts is null or empty. Its text is looked up by resource
	 * name.
	 */
	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout(MousekeTools.getTextFromResId(getActivity(),
					"_ui_no_data_"));
		}
	}

	/**
	 * A refresh asks for firstPage and a load-more for nextPage; any other state falls back to
	 * page 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		}
		return page;

	}

	/**
	 * hideDialog is passed to the task's hideDialog as is.
	 */
	public void getGoodsOfDriver(boolean hideDialog,
			final PullToRefreshLayout pull) {
		// The request URL is the bids URL plus a page query, e.g. "?page=2" during a load-more
		// with nextPage 2. Both callbacks update the lists first and then finish the pull layout
		// passed in.
		Task_Body_JsonEntity jsonTask = new Task_Body_JsonEntity(getActivity());
		jsonTask.setRequestUrl(AppHelper.cloudSellerBidsUrl
				+ "?page=" + getCurrentPage(), null);
		jsonTask.hideDialog(hideDialog);
		jsonTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String success) {
				notifySuccessResult(success);
				afterOperationList(pull);
			}

			@Override
			public void onFailed(String why) {
				notifyFailedResult();
				afterOperationList(pull);
			}
		});
		jsonTask.execute();
	}

	/**
	 * Refresh and load-more share one request path; getCurrentPage tells them apart through
	 * currentState.
	 */
	@Override
	public void sendRefreshRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getGoodsOfDriver(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getGoodsOfDriver(hideDialog, pullToRefreshLayout);
	}
	
	/**
	 * init has to come before the adapter takes showProducts, or the adapter would be handed null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

		myAdapter = new MyAdapter();
		myAdapter.setGoods(showProducts);
		pullableListView.setAdapter(myAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Redraws rows from the current lists whenever the view is rebuilt, e.g. on return from
		// the back stack.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Binds each WuliushijieSijiGoods into a recycled item layout. Sizes are fixed once per
	 * adapter from the screen width and the suyun drawable size.
	 */
	class MyAdapter extends BaseProductsOfDriverListViewAdapter {
		int iconSize = SuyunOrderStep1Module.drawableSize;
		int margin = SuyunOrderStep1Module.drawableSize / 5;

		LinearLayout.LayoutParams currentIconP;
		/**
		 * Integer division: on a 1080-pixel-wide screen iconWidth is 270 and minHeight is 216.
		 */
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
				iconWidth, minHeight);
		{
			minIconP.gravity = Gravity.CENTER;
		}
		int layoutPad;

		LinearLayout.LayoutParams iconParams;
		{
			// On a 1080-pixel-wide screen this gives 18 pixels of padding on each side of a row.
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;

			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconParams.setMargins(margin, margin, margin, margin);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder holder;
			// A new row is inflated and wired up once, with its holder stored as the view tag.
			// Recycled rows then skip the view lookups and only rebind data below.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View
						.inflate(getActivity(),
								ResourceIndex
										.getResourceId("R.layout.wuliushijie_user_asset_item"),
								null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad,
						layoutPad);

				holder.carTypeTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_car_type_title"));
				holder.carType = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_car_type"));

				holder.userCarTimeTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_usercar_time_title"));
				holder.userCarTime = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_usercar_time"));

				holder.commontTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_commont_title"));
				holder.commont = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_commont"));

				holder.distanceTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_distance_title"));
				holder.distance = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_distance"));

				holder.distanceIcon = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_distance_title_icon"));
				holder.distanceIcon.setLayoutParams(iconParams);
				holder.distanceIcon
						.setImageResource(ResourceIndex
								.getResourceId("R.drawable.wuliushijie_distance"));

				holder.goodsInfoTitle = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_goodsinfo_title"));
				holder.goodsInfo = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_goodsinfo"));

				holder.check = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_check"));
				holder.check.setTextColor(ThemeColors.coralRed);
				holder.check.setTextSize(AppHelper.defaultSpacing - 5);
				// Distance title and comment views are hidden when the row is created and never
				// shown here, so recycled rows keep them hidden.
				holder.distanceTitle.setVisibility(View.GONE);
				holder.commontTitle.setVisibility(View.GONE);
				holder.commont.setVisibility(View.GONE);

				holder.addressList = (AyListView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_asset_item_addresslist"));
				holder.addressAdapter = new AddressAdapter(getActivity());

				convertView
						.setBackgroundResource(ResourceIndex
								.getResourceId("R.drawable.listview_bg_item"));

				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			// The button reads "View quotes". It and every field below are set on each bind,
			// because a recycled row still holds the previous item's values.
			holder.check.setText("查看报价");

			MerchantsProduct productInfo = ((WuliushijieSijiGoods) getItem(position)).productInfo;

			// The label reads "Submission time: ", followed by the product's getNewFrom value
			// formatted by ShopOrder.getStrTime.
			holder.goodsInfoTitle.setText("提交时间: ");
			holder.goodsInfo
					.setText(ShopOrder.getStrTime(productInfo.getNewFrom()));

			// Car type, use time and mileage are read from the product's OTHERINFO attribute
			// group.
			holder.carType.setText(WuliushijieTools.getResultOfAttr(productInfo,
					"OTHERINFO", "CARTYPE"));
			holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(productInfo,
					"OTHERINFO", "USETIME"));
			holder.distance.setText(WuliushijieTools.getResultOfAttr(productInfo,
					"OTHERINFO", "MILEAGE"));

			holder.addressAdapter.setList(WuliushijieTools
					.getAddressListFromProduct(productInfo));
			// Name and phone are hidden, so the nested list shows addresses only.
			holder.addressAdapter.hideName();
			holder.addressAdapter.hidePhone();
			holder.addressList.setAdapter(holder.addressAdapter);

			// A new listener is set on every bind, so it always holds this row's position. It
			// reads showProducts only at click time, so the list must not have shrunk since the
			// bind.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Product and bid are handed over through static fields, set before
					// displayNextUi opens the next screen.
					WuliushijieBidding.currentProduct = showProducts.get(position).productInfo;
					WuliushijieBidding.currentGoodsBid = showProducts.get(position).goodsBid;
					MousekeTools.displayNextUi(
							null,
							null,
							10080,
							"",
							null,
							SpotLiveEngine.userInfo, getActivity());
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the views of one row. Being static, it holds no reference to the fragment.
	 */
	static class MyViewHolder {
		TextView_Login carTypeTitle;
		TextView_Login carType;

		TextView_Login userCarTimeTitle;
		TextView_Login userCarTime;

		TextView_Login commontTitle;
		TextView_Login commont;

		TextView_Login distanceTitle;
		TextView_Login distance;
		ImageView distanceIcon;

		TextView_Login goodsInfoTitle;
		TextView_Login goodsInfo;

		TextView check;

		AyListView addressList;
		AddressAdapter addressAdapter;
	}

}
