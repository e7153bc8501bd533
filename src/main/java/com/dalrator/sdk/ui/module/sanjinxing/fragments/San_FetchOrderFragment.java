/*
 * Shows a paged list of orders in a pull-to-refresh list, using a driver-style or passenger-style
 * row adapter depending on which app variant is running. Refresh and load-more requests from the
 * base fragment both go through getOrders, which picks one of two request tasks and sends the page
 * chosen by getCurrentPage from the shared currentState. On success the JSON is parsed into
 * OrderResponseItem objects that replace or extend the item lists, then the adapter is notified,
 * the pull layout is finished and the empty-list placeholder is toggled; on failure the current
 * items are redisplayed the same way. Tapping a row stores that order in
 * Sanjinxing_OrderDetailsModule.currentItem and then opens the next screen.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class San_FetchOrderFragment extends SanjinxingBaseFragment {

	/**
	 * Items bound to the adapter. After init it is only cleared and refilled in place, never
	 * reassigned, and notifyAdapter passes this same instance again before each notify.
	 */
	private List<OrderResponseItem> showResponseItems;
	/**
	 * Every order received since the last refresh. A load-more appends here first and then copies
	 * the whole list into showResponseItems.
	 */
	private List<OrderResponseItem> allResponseItems;
	private BaseFetchOrderListViewAdapter myOrderAdapter;

	/**
	 * Any variant other than the driver app counts as the buyer side; the flag goes into the
	 * request body built by makeLazyBossOrderJson.
	 */
	private boolean isBuyer() {
		return !CurrentApp.currentAppIsSanjinxing_Driver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before initOrderAdapter hands showResponseItems to the adapter.
		init();
		initOrderAdapter();
	};

	private void init() {
		showResponseItems = new ArrayList<OrderResponseItem>();
		allResponseItems = new ArrayList<OrderResponseItem>();
	}

	private void initOrderAdapter() {
		// The driver variant gets the richer row with avatar, name and seat count; the plain
		// sanjinxing variant gets the compact order row.
		if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			myOrderAdapter = new OrderDriverAdapter(getActivity());
		} else if (CurrentApp.currentAppIsSanjinxing())
			myOrderAdapter = new OrderPersonAdapter(getActivity());
		myOrderAdapter.setOrders(showResponseItems);
		pullableListView.setAdapter(myOrderAdapter);
	};

	/**
	 * Driver-side row adapter: sizes are derived once from the screen width in the constructor and
	 * applied to each newly inflated row, so all rows share the same proportions.
	 */
	class OrderDriverAdapter extends BaseFetchOrderListViewAdapter {
		int imgPad = 0;
		int bottomLayoutPadTop = 0;
		int bottomLayoutPadLeft = 0;
		int padRight = 0;
		int iconSize = 0;
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams topLineP;

		public OrderDriverAdapter(Context context_) {
			super(context_);
			// Worked example for a 1080 px wide screen: iconSize 216, imgPad 27, top line height
			// 54, bottomLayoutPadLeft 54, bottomLayoutPadTop 216, padRight 36, and the start/end
			// markers are sized with 36.
			iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgPad = iconSize / 8;
			iconP.setMargins(imgPad, imgPad, imgPad, 0);

			topLineP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2 * imgPad);
			bottomLayoutPadTop = iconSize;
			bottomLayoutPadLeft = 2 * imgPad;
			padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;

			start = MousekeTools.setDrawableSize(context_, ResourceIndex.getResourceId("R.drawable.sjx_location_start"), padRight);
			end = MousekeTools.setDrawableSize(context_, ResourceIndex.getResourceId("R.drawable.sjx_location_end"), padRight);
			// Runs after the field initializers below, so showPrice is true and danwei ends up as
			// the value set in init rather than the declared default.
			init();
		}

		private void init() {
			showPrice = true;
			danwei = "人";
		};

		boolean showPrice = true;
		String danwei = "座";

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DriverViewHolder viewHolder;
			// Sizes, colors, paddings and marker drawables are applied only when a row is first
			// inflated; a recycled row keeps them and only has its data rebound below.
			if (convertView == null) {
				viewHolder = new DriverViewHolder();
				convertView = View.inflate(mContext, ResourceIndex.getResourceId("R.layout.sanjinxing_product_search_item"), null);
				viewHolder.topLine = convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_top_line"));
				viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_bottom_layout"));
				viewHolder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_icon"));

				viewHolder.date = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_date"));
				viewHolder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_time"));
				viewHolder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_name"));
				viewHolder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_start"));
				viewHolder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_end"));
				viewHolder.person_count = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_person_count"));
				viewHolder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_price"));

				viewHolder.date.setTextSize(currentTxtSize);
				viewHolder.time.setTextSize(currentTxtSize - 2);
				viewHolder.name.setTextSize(currentTxtSize - 2);
				viewHolder.start.setTextSize(currentTxtSize);
				viewHolder.end.setTextSize(currentTxtSize);
				viewHolder.person_count.setTextSize(currentTxtSize);
				viewHolder.price.setTextSize(currentTxtSize);

				viewHolder.date.setTextColor(ThemeColors.slateGray);
				viewHolder.time.setTextColor(ThemeColors.scarletRed);
				viewHolder.name.setTextColor(ThemeColors.slateGray);
				viewHolder.start.setTextColor(ThemeColors.slateGray);
				viewHolder.end.setTextColor(ThemeColors.slateGray);
				viewHolder.person_count.setTextColor(ThemeColors.slateGray);
				viewHolder.price.setTextColor(ThemeColors.scarletRed);

				viewHolder.topLine.setBackgroundColor(ThemeColors.paleGray);
				viewHolder.topLine.setLayoutParams(topLineP);
				viewHolder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
				viewHolder.time.setPadding(0, 0, padRight, 0);

				viewHolder.start.setCompoundDrawables(start, null, null, null);
				viewHolder.end.setCompoundDrawables(end, null, null, null);
				viewHolder.siv.setLayoutParams(iconP);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DriverViewHolder) convertView.getTag();
			}
			final OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			// The departure time is read from the order's options under a fixed label; a null or
			// empty value hides the date view so recycled rows don't keep an old date.
			String sartStrDate = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (sartStrDate != null && !sartStrDate.equals("")) {
				viewHolder.date.setVisibility(View.VISIBLE);
				viewHolder.date.setText(sartStrDate);
			} else {
				viewHolder.date.setVisibility(View.GONE);
			}
			// The route is shown only when there are exactly two addresses, the first as start and
			// the second as end; one or three addresses hide both views.
			if (addresses != null && addresses.size() == 2) {
				viewHolder.start.setVisibility(View.VISIBLE);
				viewHolder.end.setVisibility(View.VISIBLE);
				viewHolder.start.setText(addresses.get(0).lastname);
				viewHolder.end.setText(addresses.get(1).lastname);
			} else {
				viewHolder.start.setVisibility(View.GONE);
				viewHolder.end.setVisibility(View.GONE);
			}
			viewHolder.time.setText(SanjinxingTools.getOrderStateName(item));

			// Any exception while building or showing the price hides the price view; otherwise
			// visibility follows showPrice.
			try {
				String priceStr = ShoppingPeople.RMB + item.totalDue;
				viewHolder.price.setText(priceStr);
				if (showPrice) {
					viewHolder.price.setVisibility(View.VISIBLE);
				} else {
					viewHolder.price.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				viewHolder.price.setVisibility(View.GONE);
			}

			UserInfo showUserInOrderDetailsOfSanjinxing = item.getShowUserInOrderDetailsOfSanjinxing();
			UserInfo.showPersonImg(showUserInOrderDetailsOfSanjinxing, viewHolder.siv);
			// The name text is set only when a user is present.
			if (showUserInOrderDetailsOfSanjinxing != null) {
				viewHolder.name.setText(showUserInOrderDetailsOfSanjinxing.getShowName());
			}
			List<ResponseProduct> listProducts = item.products;
			// Only the first product is read. Its quantity is truncated by the int cast, so 2.0 is
			// shown as "2" followed by danwei; any exception hides the count.
			if (listProducts != null && listProducts.size() > 0) {
				ResponseProduct responseProduct = listProducts.get(0);
				try {
					int quantity = (int) responseProduct.productOrder.quantity;
					viewHolder.person_count.setText(quantity + danwei);
					viewHolder.person_count.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					viewHolder.person_count.setVisibility(View.GONE);
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// AvoidDoubleClick gates repeated taps; currentItem is assigned before
					// displayNextUi so it already holds the tapped order when the next screen is
					// shown.
					if (AvoidDoubleClick.clickAble()) {
						Sanjinxing_OrderDetailsModule.currentItem = (OrderResponseItem) getItem(position);
						MousekeTools.displayNextUi(null, null, 10124, "", null, SpotLiveEngine.userInfo, getActivity());

					}
				}
			});
			return convertView;
		}

		Drawable start;
		Drawable end;
	}

	/**
	 * Cached child views of one driver row, stored as the row's tag so findViewById runs only on
	 * inflation.
	 */
	class DriverViewHolder {
		TextView date;
		TextView time;
		TextView name;
		TextView start;
		TextView end;
		TextView person_count;
		TextView price;
		SpotliveImageView siv;
		LinearLayout bottomLayout;
		View topLine;
	}

	class ViewHolder {
		TextView time;
		TextView start;
		TextView end;
		TextView order_state;
		TextView price;
	}

	/**
	 * Passenger-side row adapter with time, route, state and price; the price is always shown and
	 * there is no avatar or seat count.
	 */
	class OrderPersonAdapter extends BaseFetchOrderListViewAdapter {
		private Drawable start_d;
		private Drawable end_d;

		public OrderPersonAdapter(Context context) {
			super(context);
			// With a 1080 px wide screen pad is 36, the same marker size the driver adapter uses.
			int pad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_start"), pad);
			end_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_end"), pad);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, ResourceIndex.getResourceId("R.layout.sanjinxing_order_item"), null);

				viewHolder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_start_time"));
				viewHolder.order_state = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_order_state"));
				viewHolder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_start"));
				viewHolder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_end"));
				viewHolder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_price"));

				viewHolder.time.setTextSize(currentTxtSize);
				viewHolder.start.setTextSize(currentTxtSize);
				viewHolder.end.setTextSize(currentTxtSize);
				viewHolder.order_state.setTextSize(currentTxtSize);
				viewHolder.price.setTextSize(currentTxtSize);

				viewHolder.time.setTextColor(ThemeColors.slateGray);
				viewHolder.start.setTextColor(ThemeColors.slateGray);
				viewHolder.end.setTextColor(ThemeColors.slateGray);
				viewHolder.order_state.setTextColor(ThemeColors.scarletRed);
				viewHolder.price.setTextColor(ThemeColors.scarletRed);

				viewHolder.start.setCompoundDrawables(start_d, null, null, null);
				viewHolder.end.setCompoundDrawables(end_d, null, null, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			String sartStrDate = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (sartStrDate != null && !sartStrDate.equals("")) {
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText(sartStrDate);
			} else {
				viewHolder.time.setVisibility(View.GONE);
			}
			if (addresses != null && addresses.size() == 2) {
				viewHolder.start.setVisibility(View.VISIBLE);
				viewHolder.end.setVisibility(View.VISIBLE);
				viewHolder.start.setText(addresses.get(0).lastname);
				viewHolder.end.setText(addresses.get(1).lastname);
			} else {
				viewHolder.start.setVisibility(View.GONE);
				viewHolder.end.setVisibility(View.GONE);
			}
			String priceStr = ShoppingPeople.RMB + item.totalDue;
			viewHolder.price.setText(priceStr);

			viewHolder.order_state.setText(SanjinxingTools.getOrderStateName(item));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the details screen only in the sanjinxing variant; this handler has no
					// double-click gate.
					if (CurrentApp.currentAppIsSanjinxing()) {
						Sanjinxing_OrderDetailsModule.currentItem = (OrderResponseItem) getItem(position);
						MousekeTools.displayNextUi(null, null, 10124, "", null, SpotLiveEngine.userInfo, getActivity());

					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Serves both refresh and load-more, which differ only in currentState. That state must not
	 * change until the response arrives, because the callbacks read it again to merge results and
	 * to finish the right pull action.
	 */
	public void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// The flag is cleared when the request starts and again on success.
		SuyunOrderListModule.Just_submit_an_order = false;

		// Drivers on the wuliushijie side use the operation-order task with the "tasks" argument;
		// everyone else uses a JSON request to the fetch-orders URL.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			SuyunOperationOrderTask suyunOperationOrderTask = new SuyunOperationOrderTask(getActivity(), null, "tasks", null, getCurrentPage());
			suyunOperationOrderTask.hideDialog(hideDialog);
			suyunOperationOrderTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String s) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(s);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String s) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			suyunOperationOrderTask.execute();
		} else {
			Task_Body_JsonEntity getTask = new Task_Body_JsonEntity(getActivity());
			JSONObject requestParam = TaskJsonBody.makeLazyBossOrderJson(isBuyer(), getCurrentPage(), 0);
			getTask.setRequestUrl(ServerConfig.fetchOrdersUrl, requestParam);
			getTask.hideDialog(hideDialog);
			getTask.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String s) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(s);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String s) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			// The millisecond timestamp makes the id differ for calls made at different times.
			String taskId = "" + System.currentTimeMillis() + "fetchorder";
			getTask.executeFirst(taskId);
		}
	}

	/**
	 * Merges a page into the lists by currentState. A REFRESH replaces both lists; a LoadMore
	 * appends to allResponseItems and, only when the page is not empty, advances the page and
	 * rebuilds showResponseItems from it.
	 */
	private void notifySuccessResult(String json) {
		List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(json);
		switch (currentState) {
		case REFRESH:
			allResponseItems.clear();
			showResponseItems.clear();
			for (int i = 0; i < responseOrders.size(); i++) {
				showResponseItems.add(responseOrders.get(i));
				allResponseItems.add(responseOrders.get(i));
			}
			// With firstPage 1, a refresh loads page 1 and sets nextPage to 2, so the first
			// load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (int i = 0; i < responseOrders.size(); i++) {
				allResponseItems.add(responseOrders.get(i));
			}
			// An empty page leaves nextPage unchanged, so the next load-more asks for the same
			// page again.
			if (responseOrders.size() > 0) {
				nextPage++;
				showResponseItems.clear();
				for (int i = 0; i < allResponseItems.size(); i++) {
					showResponseItems.add(allResponseItems.get(i));
				}
			}
			break;
		}

		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * Tells the pull layout that the refresh or load-more finished, chosen by currentState; a null
	 * layout skips this.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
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

	/**
	 * A failed request leaves both lists as they were and just redisplays them and rechecks the
	 * placeholder.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	private void notifyAdapter() {
		myOrderAdapter.setOrders(showResponseItems);
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * The placeholder depends on the displayed list only, so an empty first refresh shows the
	 * no-orders message.
	 */
	private void checkForums() {
		if (showResponseItems != null && showResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout("暂无订单");
		}
	}

	/**
	 * REFRESH asks for firstPage and LoadMore for nextPage; any other state sends 0.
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

	/**
	 * Refresh and load-more share one request path; currentState, set by the base fragment,
	 * decides the page and how results merge.
	 */
	@Override
	public void sendRefreshRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter normally exists here because onCreate builds it; rebuilding the view redraws
		// rows from the lists already held.
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		// Redraws rows after the base fragment's UI update without refetching data.
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
	}

}
