/*
 * Shows a paged list of orders under a row of five status tabs, fetching pages from the server at
 * start and on pull-down refresh or pull-up load-more. setAndStart builds the tab header and the
 * pull-to-refresh list, then fetches the first page. Each gesture sets currentState before calling
 * getOrders, and that field decides both which page is requested and how notifyOrders merges the
 * reply into allItems and showItems. updateListByState filters showItems by the selected tab into
 * the adapter. The request body and URL depend on CurrentApp.currentAppIsQuanminmianfei().
 */
package com.dalrator.sdk.neworder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalOrderListModule extends SpotliveModule {
	/**
	 * Tab status codes; initMap maps each one to a header position, and updateListByState picks a
	 * filter for each.
	 */
	public static final int allOrder = 0;
	public static final int noPayForGoods = 1;
	public static final int hasPay = 2;
	public static final int hasSendGoodsStates = 3;
	public static final int finishStates = 4;
	/**
	 * Modes held in currentState: REFRESH asks for firstPage and replaces the loaded items, while
	 * LoadMore asks for nextPage and appends to them.
	 */
	private static final int LoadMore = 2;
	private static final int REFRESH = 1;

	private int currentState = REFRESH;

	private int firstPage = 1;
	/**
	 * Page for the next load-more. A refresh resets it to firstPage + 1 (2), and it grows only
	 * when a load-more returns at least one item, so an empty page is asked for again next time.
	 */
	private int nextPage = firstPage;

	private int currentShowState = allOrder;

	private int listH = 0;

	/**
	 * Filled by initMap: status to tab index, tab index to status, and tab index to label; the
	 * first two are inverses of each other.
	 */
	Map<Integer, Integer> state_position;
	Map<Integer, Integer> position_state;
	Map<Integer, String> position_name;

	private LinearLayout headView;

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private NormalOrderAdapter orderAdapter;
	/**
	 * True until the first spotliveOnResume, so the first resume skips refiltering.
	 */
	private boolean firshIn = true;
	/**
	 * The list the tab filters read from; after a refresh or a non-empty load-more it holds the
	 * same items as allItems.
	 */
	private List<OrderResponseItem> showItems = new ArrayList<OrderResponseItem>();
	private List<OrderResponseItem> allItems = new ArrayList<OrderResponseItem>();

	public NormalOrderListModule(Context context) {
		super(context);
	}

	/**
	 * Finishes the refresh or load-more indicator that matches currentState; a null view (the
	 * initial load, or the calls from notifyOrders) does nothing.
	 */
	private void afterOperationList(PullToRefreshLayout view) {
		if (view == null)
			return;
		switch (currentState) {
		case REFRESH:
			view.refreshFinish(0);
			break;
		case LoadMore:
			view.loadmoreFinish(0);
			break;
		default:
			break;
		}
	}

	private void checkOrder(List<OrderResponseItem> orders) {
		if (orders != null && orders.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	/**
	 * REFRESH always gives 1 and LoadMore gives nextPage; any other mode would give 0.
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
		default:
			break;
		}
		return page;
	}

	/**
	 * Both branches end in afterOperationList, whether the call succeeds or fails, so the pull
	 * indicator never stays stuck. The hideDialog flag is passed to hideDialog; the initial load
	 * passes false and pull gestures pass true.
	 */
	private void getOrders(boolean hideDialog, final PullToRefreshLayout view) {
		Task_Body_JsonEntity obj = new Task_Body_JsonEntity(context);
		JSONObject mJsonObject;
		// This branch asks for 10 orders per page, sorted by orderDate ascending, and parses only
		// the reply's "data" string; a reply without "data" still ends the indicator but leaves
		// the list unchanged.
		if (CurrentApp.currentAppIsQuanminmianfei()) {
			mJsonObject = new JSONObject();
			try {
				mJsonObject.put("page", getCurrentPage());
				mJsonObject.put("pageSize", 10);
				mJsonObject.put("operation", "searchOrder");
				JSONObject seek = new JSONObject();
				seek.put("editable", 0);
				mJsonObject.put("seek", seek);
				JSONObject sort = new JSONObject();
				sort.put("orderDate", "ASC");
				mJsonObject.put("sort", sort);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			obj.setRequestUrl(ServerConfig.fetchOrdersSecondUrl, mJsonObject);
			obj.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject orders = new JSONObject(response);
						if (orders.has("data")) {
							String orderStr = orders.getString("data");
							notifyOrders(orderStr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					afterOperationList(view);
				}

				@Override
				public void onFailed(String reason) {
					notifyFailedResult();
					afterOperationList(view);
				}
			});

		} else {

			// This branch always asks for allOrder whatever tab is selected; the per-tab filtering
			// happens locally in updateListByState.
			mJsonObject = TaskJsonBody.makeLazyBossOrderJson(true,
					getCurrentPage(), allOrder);
			obj.setRequestUrl(ServerConfig.fetchOrdersUrl, mJsonObject);
			obj.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String string) {
					notifyOrders(string);
					afterOperationList(view);
				}

				@Override
				public void onFailed(String reason) {
					notifyFailedResult();
					afterOperationList(view);
				}
			});

		}
		obj.hideDialog(hideDialog);
		obj.executeFirst(taskTag);
	}

	private void initHeadView() {
		initMap();
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setVisibility(View.GONE);
		LinearLayout linearBottom = new LinearLayout(context);
		linearBottom.setOrientation(LinearLayout.VERTICAL);
		linearBottom.setBackgroundColor(ThemeColors.lightGray);
		headView.setBackgroundResource(ResourceIndex
				.getResourceId("R.drawable.bg_white_bian_gray_no_pad"));
		// Five entries, so each tab gets a fifth of the screen width and a twelfth of its height,
		// for example 1080 / 5 = 216 px wide.
		int size = state_position.size();
		for (int i = 0; i < size; i++) {
			int width = SpotliveTabBarRootActivity.getScreenWidth() / size;
			int height = SpotliveTabBarRootActivity.getScreenHeight() / 12;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, height);
			RelativeLayout view = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.user_order_list_head"),
					null);
			View selView = view.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
			// Works because tab positions equal the status codes, as initMap sets them.
			if (i == state_position.get(currentShowState)) {
				selView.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.user_order_all"));
			textView.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(currentTxtSize);
			textView.setSingleLine();
			view.setId(i);
			textView.setText(position_name.get(i));
			selView.setBackgroundColor(ThemeColors.getPrimaryColor());
			textView.setTextColor(ThemeColors.buildSelectorColor(false));
			// Measuring with unspecified specs gives the label's natural width, so the underline
			// below is exactly as wide as the text.
			textView.measure(0, 0);
			RelativeLayout.LayoutParams selParams = new RelativeLayout.LayoutParams(
					textView.getMeasuredWidth(), ThemeColors.getUnitHeight());
			selParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			selParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			selView.setLayoutParams(selParams);
			if (currentShowState == i) {
				view.setSelected(true);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This i shadows the outer one and is the child index; position_state.get(i)
					// relies on each tab being added at index i.
					for (int i = 0; i < headView.getChildCount(); i++) {
						View childView = headView.getChildAt(i);
						if (childView != v) {
							childView.setSelected(false);
							View line = childView
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.INVISIBLE);
						} else {
							childView.setSelected(true);
							View line = childView
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.VISIBLE);
							currentShowState = position_state.get(i);
							updateListByState(currentShowState);
							// Jumps back to the top only when the filtered list has rows.
							if (orderAdapter.getCount() > 0) {
								pullableListView.setSelection(0);
							}
						}
					}
				}
			});
			headView.addView(view, i, layoutParams);
		}
	}

	private void initMainLayout() {
		initHeadView();
		initRefreshListView();
		currentLayout.addView(headView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(refreshLayout, params);
	}

	/**
	 * Puts the same entries on every call; the null checks create each map only once.
	 */
	private void initMap() {
		if (state_position == null) {
			state_position = new HashMap<Integer, Integer>();
		}
		state_position.put(allOrder, 0);
		state_position.put(noPayForGoods, 1);
		state_position.put(hasPay, 2);
		state_position.put(hasSendGoodsStates, 3);
		state_position.put(finishStates, 4);

		if (position_state == null) {
			position_state = new HashMap<Integer, Integer>();
		}
		position_state.put(0, allOrder);
		position_state.put(1, noPayForGoods);
		position_state.put(2, hasPay);
		position_state.put(3, hasSendGoodsStates);
		position_state.put(4, finishStates);

		if (position_name == null) {
			position_name = new HashMap<Integer, String>();
		}
		position_name.put(0, "全部");
		position_name.put(1, "待付款");
		position_name.put(2, "已支付");
		position_name.put(3, "配送中");
		position_name.put(4, "已完成");
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getOrders(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getOrders(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(listH);
		pullableListView.canPullLeft(false);
		orderAdapter = new NormalOrderAdapter(context);
		// The adapter starts on showItems; updateListByState later hands it the filtered list.
		orderAdapter.setOrders(showItems);
		pullableListView.setAdapter(orderAdapter);
	}

	/**
	 * Keeps whatever was already loaded, filtered by the selected tab, and shows the empty-state
	 * message if that leaves nothing.
	 */
	private void notifyFailedResult() {
		updateListByState(currentShowState);
		afterOperationList(null);
	}

	/**
	 * Example: a refresh returning 10 items replaces both lists and sets nextPage to 2; a
	 * load-more returning 10 more makes allItems 20, rebuilds showItems to 20 and sets nextPage to
	 * 3; an empty load-more changes nothing.
	 */
	private void notifyOrders(String string) {
		List<OrderResponseItem> items = OrderResponseItem
				.getResponseOrders(string);
		switch (currentState) {
		case REFRESH:
			allItems.clear();
			showItems.clear();
			for (OrderResponseItem item : items) {
				showItems.add(item);
				allItems.add(item);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (OrderResponseItem item : items) {
				allItems.add(item);
			}
			// An empty page leaves showItems and nextPage as they were.
			if (items.size() > 0) {
				nextPage++;
				showItems.clear();
				for (OrderResponseItem item : allItems) {
					showItems.add(item);
				}
			}
			break;
		default:
			break;
		}
		updateListByState(currentShowState);
		// Passing null makes this a no-op; the listeners in getOrders then finish the real
		// indicator.
		afterOperationList(null);
	}

	private void updateListByState(int showState) {
		// An unknown showState keeps this empty list, so the empty-state message shows.
		List<OrderResponseItem> items = new ArrayList<OrderResponseItem>();
		switch (showState) {
		case allOrder:
			// The adapter gets showItems itself here, so clearing showItems in notifyOrders also
			// empties the adapter's data until the next notify.
			items = showItems;
			break;
		case noPayForGoods:
			items = OrderResponseItem.getOrderItemsNotPay(showItems);
			break;
		case hasPay:
			items = OrderResponseItem.getOrderItemsHasPay(showItems);
			break;
		case hasSendGoodsStates:
			items = OrderResponseItem.getOrderItemsCanRating(showItems);
			break;
		case finishStates:
			items = OrderResponseItem.getOrderItemsHasComplete(showItems);
			break;
		}
		orderAdapter.setOrders(items);
		orderAdapter.notifyDataSetChanged();
		checkOrder(items);
	}

	@Override
	public void setAndStart(AyTransaction mAttachedTransaction) {
		setTitle("我的订单");
		initMainLayout();
		// The first load passes false to hideDialog and has no pull view to finish.
		getOrders(false, null);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (orderAdapter != null) {
			// On later resumes, reapplies the tab filter to the orders already in memory without
			// fetching again.
			if (!firshIn) {
				updateListByState(currentShowState);
			}
		}
		firshIn = false;
	}

}
