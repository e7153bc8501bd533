/*
 * Loads subsidy orders in the background, filters them by one of five display states and shows the
 * matches in a list, newest first. setAndStart builds an optional row of state tabs, attaches an
 * empty adapter and starts the fetch. The fetch callback and each tab click both go through
 * notifyList, which filters the latest fetched orders by currentShowState. The adapter is then
 * refreshed, or a no-data message is shown when nothing matches.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsidyOrderListModule extends SpotliveModule {

	// Display states: 0 all, 1 not paid, 2 paid, 3 delivered, 8 not installed
	public static int currentShowState = 0;
	/**
	 * Used both as the list divider height and as the height of the strip under the tab row.
	 */
	private int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
	private ListView orderListView;
	private LazyBossOrderAdapter orderListAdapter;
	/**
	 * Holds the full result of the last successful fetch and starts empty; showOrders is always a
	 * filtered, sorted copy of it.
	 */
	List<OrderResponseItem> orderResponseItems = new ArrayList<OrderResponseItem>();
	List<OrderResponseItem> showOrders;
	SubsidyGetOrdersTask getOrdersTask;
	private LinearLayout headView;
	/**
	 * state_position and position_state are inverse maps between display state and tab index, so
	 * state 8 sits at tab 4 and tab 4 maps back to 8.
	 */
	Map<Integer, Integer> state_position;
	Map<Integer, Integer> position_state;
	Map<Integer, String> position_name;
	private Drawable divider;

	public SubsidyOrderListModule(Context c) {
		super(c);
		orderListView = new ListView(context);
		showOrders = new ArrayList<OrderResponseItem>();
		divider = new ColorDrawable(ThemeColors.slateGray);
		divider.setAlpha(25);
		orderListView.setDivider(divider);
		orderListView.setDividerHeight(dividerHeight);
	}

	/**
	 * Rules are checked in order: serviceStatus 30 wins first, then shippingStatus 15 (split by
	 * whether merchants is null), then paymentStatus 200 or 220. An order matching none of these
	 * returns an empty string.
	 */
	private String getOrderStateName(OrderResponseItem item) {
		String stateName = "";
		int paymentStatus = item.paymentStatus;
		int serviceStatus = item.serviceStatus;
		int shippingStatus = item.shippingStatus;
		Merchants merchants = item.merchants;
		if (serviceStatus == 30) {
			stateName = "已完成";
		} else {
			if (shippingStatus == 15) {
				stateName = merchants == null ? "已配送" : "未安装";
			} else {
				if (paymentStatus == 200) {
					stateName = "待付款";
				} else if (paymentStatus == 220) {
					stateName = "已付款";
				}
			}
		}
		return stateName;
	}

	private void getOrders() {
		getOrdersTask = new SubsidyGetOrdersTask(context);
		getOrdersTask.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {
			@Override
			public void onSuccess(final String result) {
				// A failed fetch skips this assignment and re-filters the previous list, which is
				// still empty on a first failure and so shows the no-data message.
				orderResponseItems = OrderResponseItem.getResponseOrders(result);
				notifyList(currentShowState);
			}

			@Override
			public void onFailed() {
				notifyList(currentShowState);
			}
		});
		getOrdersTask.execute();
	}

	/**
	 * Filters on orderStatus rather than the separate payment, shipping and service fields that
	 * getShowListWithState uses.
	 */
	private List<OrderResponseItem> getShowListAsState(int state) {
		List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : orderResponseItems) {
			int orderStatus = item.orderStatus;
			if (state == 0) {
				orders.add(item);
			} else if (orderStatus == state) {
				orders.add(item);
			}
		}
		insertSort(orders, true);
		return orders;
	}

	/**
	 * Each case mirrors a rule in getOrderStateName, with serviceStatus 30 excluded from states 2,
	 * 3 and 8. State 1 checks only paymentStatus, and an unknown state adds nothing.
	 */
	private List<OrderResponseItem> getShowListWithState(int state) {
		List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : orderResponseItems) {
			int paymentStatus = item.paymentStatus;
			int serviceStatus = item.serviceStatus;
			int shippingStatus = item.shippingStatus;
			Merchants merchants = item.merchants;
			switch (state) {
			case 0:
				orders.add(item);
				break;
			case 1:
				if (paymentStatus == 200) {
					orders.add(item);
				}
				break;
			case 2:
				if (serviceStatus != 30 && (paymentStatus == 220) && (shippingStatus != 15)) {
					orders.add(item);
				}
				break;
			case 3:
				if (serviceStatus != 30 && (shippingStatus == 15) && (merchants == null)) {
					AyLog.d("新订单", "merchants 为空");
					orders.add(item);
				}
				break;
			case 8:
				if (serviceStatus != 30 && (shippingStatus == 15) && (merchants != null)) {
					AyLog.d("新订单", "merchants 不为空");
					orders.add(item);
				}
				break;
			}
		}
		insertSort(orders, true);
		return orders;
	}

	private void initHeadView() {
		// Must run first, because the loop below sizes and labels tabs from these maps.
		initMap();
		this.headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout divide = new LinearLayout(context);
		divide.setOrientation(LinearLayout.VERTICAL);
		divide.setBackgroundColor(ThemeColors.paleGray);
		currentLayout.addView(headView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(divide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight));
		headView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray_no_pad"));
		int count = state_position.size();
		for (int i = 0; i < count; i++) {
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
			// With five tabs on a 1080-pixel-wide screen each tab is 216 wide; on a
			// 1920-pixel-tall screen tabs are 160 high, giving a 10-pixel underline.
			int width = (screenWidth / count);
			int height = (screenHeight / 12);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			RelativeLayout item = (RelativeLayout) (View.inflate(context, ResourceIndex.getResourceId("R.layout.user_order_list_head"), null));
			// Converts the stored state to its tab index, so state 8 highlights the underline of
			// tab 4.
			if (i == state_position.get(currentShowState)) {
				item.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line")).setVisibility(View.VISIBLE);
			}
			TextView myText = (TextView) (item.findViewById(ResourceIndex.getResourceId("R.id.user_order_all")));
			myText.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			myText.setGravity(Gravity.CENTER);
			myText.setSingleLine();
			item.setId(i);
			myText.setText(position_name.get(i));
			myText.setTextColor(getResources().getColorStateList(ResourceIndex.getResourceId("R.color.top_category_scroll_text_color_day")));
			// Measuring at unspecified size gives the label's natural width, and the underline
			// below is sized to match it.
			myText.measure(0, 0);
			View line = item.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
			RelativeLayout.LayoutParams params_line = new RelativeLayout.LayoutParams(myText.getMeasuredWidth(), height / 15);
			params_line.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			line.setLayoutParams(params_line);
			if (currentShowState == i) {
				item.setSelected(true);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selection and underline on every other tab and sets them on the
					// clicked one. It then maps the tab index back to a state and refreshes the
					// list.
					for (int j = 0, count = headView.getChildCount(); j < count; j++) {
						View temp = headView.getChildAt(j);
						if (temp != v) {
							temp.setSelected(false);
							temp.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line")).setVisibility(View.INVISIBLE);
						} else {
							temp.setSelected(true);
							temp.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line")).setVisibility(View.VISIBLE);
							currentShowState = position_state.get(j);
							notifyList(currentShowState);
							// Scrolls back to the top only when the new filter produced rows.
							if(orderListAdapter.getCount() > 0){
								orderListView.setSelection(0);
							}
						}
					}
				}
			});
			headView.addView(item, i, params);
		}
	}

	/**
	 * Uses put on existing maps, so calling this again overwrites entries instead of adding
	 * duplicates.
	 */
	private void initMap() {
		if (state_position == null) {
			state_position = new HashMap<Integer, Integer>();
		}
		state_position.put(0, 0);
		state_position.put(1, 1);
		state_position.put(2, 2);
		state_position.put(3, 3);
		state_position.put(8, 4);
		if (position_state == null) {
			position_state = new HashMap<Integer, Integer>();
		}
		position_state.put(0, 0);
		position_state.put(1, 1);
		position_state.put(2, 2);
		position_state.put(3, 3);
		position_state.put(4, 8);
		if (position_name == null) {
			position_name = new HashMap<Integer, String>();
		}
		position_name.put(0, "全部");
		position_name.put(1, "待付款");
		position_name.put(2, "已付款");
		position_name.put(3, "已配送");
		position_name.put(4, "未安装");
	}

	/**
	 * Stable insertion sort on orderDate parsed as an int; desc puts larger values first, for
	 * example 3, 5, 1 becomes 5, 3, 1. The inner loop stops at the first pair already in order. A
	 * date that isn't a plain integer throws NumberFormatException.
	 */
	private void insertSort(List<OrderResponseItem> items, boolean desc) {
		int len = items.size();
		if (len < 2)
			return;
		for (int i = 1; i < len; i++) {
			for (int j = i; j > 0; j--) {
				OrderResponseItem current = items.get(j);
				OrderResponseItem pre = items.get(j - 1);
				String currentDate = current.orderDate;
				String preDate = pre.orderDate;
				int currentTime = Integer.parseInt(currentDate);
				int preTime = Integer.parseInt(preDate);
				if (desc ? (currentTime > preTime) : (currentTime < preTime)) {
					OrderResponseItem middle = items.get(j);
					items.set(j, items.get(j - 1));
					items.set(j - 1, middle);
				} else {
					break;
				}
			}
		}
	}

	private void notifyList(int state) {
		showListAsState(state);
	}

	private void showListAsState(int state) {
		showOrders = getShowListWithState(state);
		// Creates the adapter if it doesn't exist yet; otherwise it swaps in the new list and
		// notifies the adapter.
		if (orderListAdapter == null) {
			orderListAdapter = new LazyBossOrderAdapter(context);
			orderListAdapter.setOrders(showOrders);
			orderListView.setAdapter(orderListAdapter);
		} else {
			orderListAdapter.setOrders(showOrders);
			orderListAdapter.notifyDataSetChanged();
		}
		if (showOrders.size() == 0) {
			showNoOrder("暂无订单");
		} else {
			hideNodataLayout();
		}
	}

	private void showNoOrder(String descr) {
		setNodataDesc(descr);
		showNodataLayout();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("订单列表");
		// This app variant gets no tab row and always shows every order.
		if (CurrentApp.currentAppIsMeimei()) {
			currentShowState = 0;
		} else {
			initHeadView();
		}
		currentLayout.addView(orderListView, params);
		// Replaces any adapter with a fresh one holding the still-empty showOrders. Role 1 is set
		// only here, not in the fallback path of showListAsState.
		orderListAdapter = new LazyBossOrderAdapter(context);
		orderListAdapter.setOrders(showOrders);
		orderListAdapter.setRole(1);
		orderListView.setAdapter(orderListAdapter);
		// Starts the fetch last, so the list view and adapter exist before its callbacks run
		// notifyList.
		getOrders();
	}
}
