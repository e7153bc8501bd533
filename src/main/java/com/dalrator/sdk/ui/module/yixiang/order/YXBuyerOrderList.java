/*
 * Shows the buyer's orders in a pull-to-refresh list beneath a row of five status tabs. Orders are
 * fetched from the server one page at a time: a refresh replaces the kept orders and a load-more
 * appends to them. Every tab change, server reply, failure and later resume runs
 * updateListByState, which filters showItems by currentShowState locally, so switching tabs never
 * triggers a new fetch. The three maps translate between status constants, tab positions and tab
 * labels, and initMap must fill them before the tabs are built.
 */
package com.dalrator.sdk.ui.module.yixiang.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXBuyerOrderItemAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 买家订单列表
 */
public class YXBuyerOrderList extends SpotliveModule {
	private PullToRefreshLayout refreshLayout;
	private LinearLayout headView;

	private PullableListView pullableListView;
	private YXBuyerOrderItemAdapter orderAdapter;

	/**
	 * The pull listener sets this before each request, and getCurrentPage and notifyOrders read it
	 * when the reply arrives, so it records which kind of request the reply answers.
	 */
	private int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * The page number the next load-more asks for. A refresh reads firstPage instead and resets
	 * this to firstPage + 1.
	 */
	private int nextPage = firstPage;

	/**
	 * Holds the status constant of the selected tab, not its position; it starts at allOrder.
	 */
	private int currentShowState = 0;

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	private int listH = 0;

	/**
	 * These status values serve both as keys in the maps and as the cases of updateListByState.
	 */
	public static final int allOrder = 0;
	public static final int noPayForGoods = 1;
	public static final int hasPay = 2;
	public static final int canRating = 3;
	public static final int finishStates = 4;

	/**
	 * key : state向左偏移position ：value
	 */
	Map<Integer, Integer> state_position;
	/**
	 * key : position向右偏移相对应的状态 ：value
	 */
	Map<Integer, Integer> position_state;
	/**
	 * key: position ：value
	 */
	Map<Integer, String> position_name;

	private boolean firshIn = true;

	public YXBuyerOrderList(Context context) {
		super(context);
		listH = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		showItems = new ArrayList<OrderResponseItem>();
		allItems = new ArrayList<OrderResponseItem>();
	}

	/**
	 * For example, after a refresh nextPage is 2, so a load-more asks for page 2. Any other state
	 * value yields page 0.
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
	 * Ends the animation that matches the request that just finished. A null layout, as on the
	 * first load, does nothing.
	 */
	private void afterOperationList(PullToRefreshLayout refreshLayout) {
		if (null != refreshLayout) {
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

	private void checkOrder(List<OrderResponseItem> orders) {
		if (null != orders && orders.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	/**
	 * hideDialog is false only for the first load from setAndStart; both pull actions pass true.
	 * Success and failure each update the list first and then end the pull animation.
	 */
	private void getOrders(boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		entity.setRequestUrl(ServerConfig.fetchOrdersUrl,
				TaskJsonBody.makeNewOrderJson(true, getCurrentPage(),
						0,
						"1434758400"));
		entity.hideDialog(hideDialog);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				notifyOrders(response);
				afterOperationList(refreshLayout);
			}

			@Override
			public void onFailed(String message) {
				notifyFailedResult();
				afterOperationList(refreshLayout);
			}
		});
		entity.executeFirst(taskTag);
	}

	private void initHeadView() {
		initMap();
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout kuang = new LinearLayout(context);
		kuang.setOrientation(LinearLayout.VERTICAL);
		kuang.setBackgroundColor(ThemeColors.lightGray);
		headView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray_no_pad"));
		// The tab count comes from the map size, so each tab gets an equal share of the screen
		// width. For example, 1080 pixels over five tabs gives 216 each, and each tab is a twelfth
		// of the screen height tall.
		final int nums = state_position.size();
		RelativeLayout.LayoutParams tagParam = null;
		for (int i = 0; i < nums; i++) {
			int headWidth = SpotliveTabBarRootActivity.getScreenWidth() / nums;
			int headHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;
			LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(
					headWidth, headHeight);

			RelativeLayout rl = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.user_order_list_head"), null);
			final View line = rl.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
			// Only the tab whose position matches the selected status starts with a visible
			// underline.
			if (i == state_position.get(currentShowState))
				line.setVisibility(View.VISIBLE);
			TextView allTx = (TextView) rl.findViewById(ResourceIndex.getResourceId("R.id.user_order_all"));
			allTx.setTextAppearance(
				context,
				ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			allTx.setGravity(Gravity.CENTER);
			allTx.setSingleLine();
			// The tab's view id is its position.
			rl.setId(i);
			allTx.setText(position_name.get(i));
			line.setBackgroundColor(ThemeColors.getPrimaryColor());
			allTx.setTextColor(ThemeColors.buildSelectorColor(false));
			// The text is measured first so the underline can match the label's width, centered at
			// the bottom of the tab with the theme's unit height.
			allTx.measure(0, 0);
			tagParam = new RelativeLayout.LayoutParams(allTx.getMeasuredWidth(),
					ThemeColors.getUnitHeight());
			tagParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tagParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			line.setLayoutParams(tagParam);
			if (currentShowState == i) {
				rl.setSelected(true);
			}

			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop index i shadows the outer one. Tabs were added at their own
					// positions, so the clicked child's index is its position, which
					// position_state turns into a status.
					for (int i = 0; i < headView.getChildCount(); i++) {
						View child = headView.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							View line = child
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.INVISIBLE);

						} else {
							child.setSelected(true);
							final View line = child
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.VISIBLE);
							currentShowState = position_state.get(i);
							// Filters the orders already loaded without a new request, then
							// scrolls to the top if the tab has any orders.
							updateListByState(currentShowState);
							if (orderAdapter.getCount() > 0) {
								pullableListView.setSelection(0);
							}
						}
					}
				}
			});
			headView.addView(rl, i, headParam);
		}

	}

	/**
	 * The tabs are added to currentLayout above the list, in this order.
	 */
	private void initMainLayout() {
		initHeadView();
		initRefreshListView();
		currentLayout.addView(headView, new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(refreshLayout, params);
	}

	/**
	 * Creates each map only once but rewrites its five entries on every call. Position and status
	 * currently hold the same numbers, yet the rest of the code always converts between them
	 * through these maps.
	 */
	private void initMap() {

		if (null == state_position)
			state_position = new HashMap<Integer, Integer>();
		state_position.put(allOrder, 0);
		state_position.put(noPayForGoods, 1);
		state_position.put(hasPay, 2);
		state_position.put(canRating, 3);
		state_position.put(finishStates, 4);

		if (null == position_state)
			position_state = new HashMap<Integer, Integer>();
		position_state.put(0, allOrder);
		position_state.put(1, noPayForGoods);
		position_state.put(2, hasPay);
		position_state.put(3, canRating);
		position_state.put(4, finishStates);

		if (null == position_name)
			position_name = new HashMap<Integer, String>();
		position_name.put(0, "全部");
		position_name.put(1, "待付款");
		position_name.put(2, "待消费");
		position_name.put(3, "待评价");
		position_name.put(4, "已完成");
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		// Both pull actions reuse getOrders. Only currentState differs, and it selects the page
		// and how the reply is merged.
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout refreshLayout) {
						currentState = REFRESH;
						getOrders(true, refreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout refreshLayout) {
						currentState = LoadMore;
						getOrders(true, refreshLayout);
					}
				});

		pullableListView = (PullableListView) (findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview")));
		pullableListView.setDividerHeight(listH);

		orderAdapter = new YXBuyerOrderItemAdapter(context);
		// The adapter starts out on showItems itself; updateListByState later swaps in the list
		// for the current tab.
		orderAdapter.setOrders(showItems);
		pullableListView.setAdapter(orderAdapter);

		Drawable divider = new ColorDrawable(Color.GRAY);
		divider.setAlpha(50);

		// The list gets a translucent gray divider with a height from
		// MousekeTools.getRightSize(16f, 0, 0). This call replaces the height set from listH
		// above.
		int pixels = (int) MousekeTools.getRightSize(16f, 0, 0);
		pullableListView.setDivider(divider);
		pullableListView.setDividerHeight(pixels);

	}

	private void notifyFailedResult() {
		updateListByState(currentShowState);
		afterOperationList(null);
	}

	private List<OrderResponseItem> showItems;
	private List<OrderResponseItem> allItems;

	/**
	 * On a refresh, the reply replaces both lists and nextPage becomes 2. On a load-more, the
	 * reply is appended to allItems. Only when the reply is non-empty does nextPage advance and
	 * showItems get rebuilt from allItems. An empty page leaves nextPage unchanged, so the next
	 * load-more asks for the same page again.
	 */
	private void notifyOrders(String response) {
		List<OrderResponseItem> orders = OrderResponseItem
				.getResponseOrders(response);

		switch (currentState) {
		case REFRESH:
			allItems.clear();
			showItems.clear();
			for (OrderResponseItem item : orders) {
				showItems.add(item);
				allItems.add(item);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (OrderResponseItem item : orders) {
				allItems.add(item);
			}
			if (orders.size() > 0) {
				nextPage += 1;
				showItems.clear();
				for (OrderResponseItem item : allItems) {
					showItems.add(item);
				}
			}
			break;
		}
		updateListByState(currentShowState);
		afterOperationList(null);
	}

	/**
	 * allOrder hands showItems itself to the adapter, while the other statuses get a list filtered
	 * by OrderResponseItem. An unknown status leaves the new empty list, and checkOrder then shows
	 * the no-orders view.
	 */
	private void updateListByState(int state) {
		List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		switch (state) {
		case allOrder:
			orders = showItems;
			break;
		case noPayForGoods:
			orders = OrderResponseItem.getOrderItemsNotPay(showItems);
			break;
		case hasPay:
			orders = OrderResponseItem.getOrderItemsHasPay(showItems);
			break;
		case canRating:
			orders = OrderResponseItem.getOrderItemsCanRating(showItems);
			break;
		case finishStates:
			orders = OrderResponseItem.getOrderItemsHasComplete(showItems);
			break;
		}
		orderAdapter.setOrders(orders);
		orderAdapter.notifyDataSetChanged();
		checkOrder(orders);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("我的订单");
		initMainLayout();
		getOrders(false, null);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The first resume is skipped because setAndStart has already loaded the list. Later
		// resumes re-apply the current tab's filter to the loaded orders without fetching again.
		if (null != orderAdapter && !firshIn)
			updateListByState(currentShowState);
		firshIn = false;
	}
}
