/*
 * Shows the signed-in user's submitted orders as a scrolling list, optionally topped by a row of
 * five status tabs that filter it. GetOrderListTask fetches the orders into the static shopOrders
 * list. notifyList then filters them by the static currentShowState into showOrders, which
 * OrderListAdapter reads for each row. Each row nests an HAdapter that shows that order's goods as
 * a horizontal strip of square icons. setAndStart must run first: it builds the header when one is
 * used and attaches the list, and it defers the fetch to loginSuccess when login is needed.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetOrderListTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserOrderListModule extends SpotliveModule {

	/**
	 * Created lazily by the first showListAsState call, so it stays null until a fetch succeeds or
	 * a tab is clicked.
	 */
	private OrderListAdapter orderListAdapter;
	/**
	 * Static flag shared by every instance. Each successful fetch resets it to false, and
	 * spotliveOnResume refetches only while it is true, so setting it to true forces a reload on
	 * the next resume.
	 */
	public static boolean refresh = false;

	/**
	 * Orders left after filtering by status. OrderListAdapter always reads this field, so
	 * replacing the list and then notifying the adapter is enough to refresh the rows.
	 */
	private List<ShopOrder> showOrders;
	private LinearLayout headView;

	/**
	 * Side length in pixels of each goods icon and the height of each row's icon strip. It is one
	 * seventh of the screen width, e.g. 1080 / 7 = 154.
	 */
	private int goodsIconImgHeight;
	private ListView orderListView;
	int dh = (int) MousekeTools.getRightSize(16, 0F, 0F);
	/**
	 * Order status currently filtered on: 0 means all orders, otherwise an order is shown only
	 * when getOrderStatus equals it. Being static, it carries over to a new instance, which starts
	 * on the last chosen tab.
	 */
	public static int currentShowState = 0;

	/**
	 * state_position maps an order status to its header tab index, position_state maps back, and
	 * position_name gives each tab's label. initMap fills all three, so they stay null until
	 * initHeadView runs.
	 */
	Map<Integer, Integer> state_position;
	Map<Integer, Integer> position_state;
	Map<Integer, String> position_name;

	public UserOrderListModule(Context context) {
		super(context);
		orderListView = new ListView(context);
		orderListView.setClickable(false);
		shopOrders = new ArrayList<ShopOrder>();
		showOrders = new ArrayList<ShopOrder>();
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		goodsIconImgHeight = screenWidth / 7;

		orderListView.setDividerHeight(0);
	}

	/**
	 * response datalist
	 */
	public static List<ShopOrder> shopOrders;

	/**
	 * get the order list submitted by the user
	 */
	private void getOrderList() {
		// The result arrives through the listener. A failure leaves the current list and the
		// refresh flag untouched.
		GetOrderListTask getOrderListTask = new GetOrderListTask(context);
		getOrderListTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The old list is emptied before the reference is replaced by the parsed result.
				// The current filter is then reapplied, so the visible rows and the empty-state
				// layout match the new data.
				if (shopOrders != null) {
					shopOrders.clear();
				}
				refresh = false;
				shopOrders = ShopOrder.getShopOrdersFromJsonResult(result);

				notifyList(currentShowState);
			}

			@Override
			public void onFailed(String result) {
			}
		});
		getOrderListTask.execute();
	}

	/**
	 * according to the status to rebuild the lists data
	 * 
	 * @param listState
	 *            order status
	 @return List<ShopOrder>
	 */
	private List<ShopOrder> getShowListAsState(int listState) {
		// Builds a new list on every call rather than filtering in place, so shopOrders keeps all
		// orders for later tab changes. Example: with statuses [1, 2, 1], listState 1 returns two
		// orders and listState 0 returns all three.
		List<ShopOrder> showList = new ArrayList<ShopOrder>();
		for (ShopOrder shopOrder : shopOrders) {
			if (listState == 0) {
				showList.add(shopOrder);
				continue;
			}
			int orderState = shopOrder.getOrderStatus();
			if (orderState == listState) {
				showList.add(shopOrder);
			}
		}
		return showList;

	}

	/**
	 * initialize the header
	 */
	private void initHeadView() {

		// initMap must run first because the tab count and labels below come from its maps.
		initMap();
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setBackgroundColor(ThemeColors.lightGray);
		currentLayout.addView(headView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		headView.setBackgroundResource(ResourceIndex
				.getResourceId("R.drawable.bg_white_bian_gray_no_pad"));

		// One tab per mapped status, five in all, each given an equal share of the screen width
		// and a twelfth of its height. On a 1080 x 1920 screen each tab is 216 x 160 pixels.
		int size = state_position.size();

		for (int i = 0; i < size; i++) {
			int itemWidth = SpotliveTabBarRootActivity.getScreenWidth() / size;
			int itemHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			RelativeLayout head_item = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.user_order_list_head"), null);
			// The tab for the current status shows its underline from the start; state_position
			// turns status 10 into tab 4.
			if (i == state_position.get(currentShowState)) {
				View underline = head_item
						.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
				underline.setVisibility(View.VISIBLE);
			}
			TextView user_order_all = (TextView) head_item
					.findViewById(ResourceIndex.getResourceId("R.id.user_order_all"));

			user_order_all.setTextAppearance(context, ResourceIndex
					.getResourceId("R.style.top_category_scroll_view_item_text"));
			user_order_all.setGravity(Gravity.CENTER);
			user_order_all.setSingleLine();
			head_item.setId(i);
			user_order_all.setText(position_name.get(i));
			int color_id = ResourceIndex.getResourceId("R.color.top_category_scroll_text_color_day");
			ColorStateList colorStateList = getResources().getColorStateList(
					color_id);
			user_order_all.setTextColor(colorStateList);

			// measure(0, 0) measures the text with no size limit, so its natural width can size
			// the underline. At a 160 pixel tab height the underline is 160 / 15 = 10 pixels thick
			// and is centred at the bottom.
			user_order_all.measure(0, 0);
			View selectedLine = head_item
					.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
			RelativeLayout.LayoutParams justBoundsLayoutParams = new RelativeLayout.LayoutParams(
					user_order_all.getMeasuredWidth(), itemHeight
							/ 15);
			justBoundsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			justBoundsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);

			selectedLine.setLayoutParams(justBoundsLayoutParams);

			if (currentShowState == i) {
				head_item.setSelected(true);
			}
			// A click walks every tab, clearing the selection and underline of the others and
			// marking the clicked one. The clicked index is converted back to a status through
			// position_state (tab 4 becomes status 10). The list is then refiltered and, when not
			// empty, scrolled to the top.
			head_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int size = headView.getChildCount(), j = 0; j < size; j++) {
						View item = headView.getChildAt(j);
						if (item != v) {
							item.setSelected(false);
							View line = item
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.INVISIBLE);
						} else {
							item.setSelected(true);
							View line = item
									.findViewById(ResourceIndex.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.VISIBLE);
							currentShowState = position_state.get(j);
							notifyList(currentShowState);
							if(orderListAdapter.getCount() > 0){
								orderListView.setSelection(0);
							}
						}
					}

				}
			});
			headView.addView(head_item, i, params);
		}

	}

	/**
	 * build the headview data corresponding relationship
	 */
	private void initMap() {
		// Maps are created only when still null, and the puts overwrite existing keys, so calling
		// this again leaves the same five entries. Status 10 sits on tab 4, which is why index and
		// status need separate maps.
		if (state_position == null) {
			state_position = new HashMap<Integer, Integer>();
		}
		state_position.put(0, 0);
		state_position.put(1, 1);
		state_position.put(2, 2);
		state_position.put(3, 3);
		state_position.put(10, 4);
		if (position_state == null) {
			position_state = new HashMap<Integer, Integer>();
		}
		position_state.put(0, 0);
		position_state.put(1, 1);
		position_state.put(2, 2);
		position_state.put(3, 3);
		position_state.put(4, 10);
		if (position_name == null) {
			position_name = new HashMap<Integer, String>();
		}
		position_name.put(0, "全部");
		position_name.put(1, "待付款");
		position_name.put(2, "已付款");
		position_name.put(3, "已配送");
		position_name.put(4, "已取消");

	}

	/**
	 @param listState
	 *            the list statue
	 */
	private void notifyList(int listState) {
		showListAsState(listState);
	}

	/**
	 * change the list state
	 @param listState
	 *            the list state
	 */
	private void showListAsState(int listState) {
		// Reassigning showOrders before notifying works because the adapter reads the field; the
		// first call instead creates the adapter and attaches it to the list. An empty result
		// swaps in the no-data layout whose text setAndStart sets.
		showOrders = getShowListAsState(listState);
		if (orderListAdapter == null) {
			orderListAdapter = new OrderListAdapter();
			orderListView.setAdapter(orderListAdapter);
		} else {
			orderListAdapter.notifyDataSetChanged();
		}
		if (showOrders.size() == 0) {
			showNoOrder();
		} else {
			hideNodataLayout();
		}

	}

	private void showNoOrder() {
		showNodataLayout();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (null != showOrders) {
			showOrders.clear();
		}
		// Besides emptying the filtered orders, the header row is added to the inherited
		// allViewsInLayout collection; headView is null when the header was never built.
		allViewsInLayout.add(headView);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// The fetch waits until here when setAndStart found that login was needed.
		getOrderList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// The title comes from the item matching this transaction, with a fixed default when no
		// item is found or its title is empty.
		Item item = MousekeTools.getItemFromItemId(
				this.transaction.getTransactionId(), this.transaction.getParentId());
		if (item == null) {
			setTitle("我的订单");
		} else {
			String title = item.getTitle();
			if (title.equals("")) {
				setTitle("我的订单");
			} else {
				setTitle(title);
			}
		}

		setNodataDesc("没有订单");
		// For the two app variants tested here, no status header is built and the filter is forced
		// to 0, so all orders are listed. Other apps get the tab row above the list.
		if (CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()) {
			currentShowState = 0;
		} else {
			initHeadView();
		}
		// Added after the header, so the list sits below it in currentLayout; params is inherited
		// from the base module.
		currentLayout.addView(orderListView, params);
		// When login is required, the fetch is skipped and UserInfoModule.isLogining is raised;
		// loginSuccess later triggers getOrderList.
		if (DalratorLoginAdapter.needLogin(this.transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getOrderList();

		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On every resume the login UI follows the current login state, and orders are refetched
		// only when the static refresh flag is set.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			if (refresh) {
				getOrderList();
			}

		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// After the base refresh, the no-data layout is hidden however many orders are shown.
		hideNodataLayout();
	}

	/**
	 * Binds one row per order in showOrders, reusing row views through ViewHolder tags.
	 */
	class OrderListAdapter extends BaseAdapter {

		/**
		 * Shared by every row's horizontal icon list: the width wraps its content and the height
		 * equals one icon side.
		 */
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				goodsIconImgHeight);

		public OrderListAdapter() {
		}

		@Override
		public int getCount() {
			return showOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * get the paint item
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder is created and its views looked up only when a new row is inflated.
			// Recycled rows get it back from the tag, so only the binding below runs each time.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.shop_order_list"), null);
				viewHolder.orderNumber = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_number"));
				viewHolder.orderMoney = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_money"));
				viewHolder.orderTime = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_time"));
				viewHolder.orderStatus = (TextView_Login) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_status"));
				viewHolder.cancel_order = (AyButton) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_cancle"));
				viewHolder.horizontalListView = (HorizontalListView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list"));
				viewHolder.cancel_order.setDefaultView(context);
				viewHolder.horizontalListView.setLayoutParams(layoutParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ShopOrder shopOrder = showOrders.get(position);
			viewHolder.orderNumber.setText(shopOrder.getOrderKey());
			viewHolder.orderMoney.setText(ShoppingPeople.RMB + shopOrder.getTotalMoney());
			String orderStatusString = shopOrder.getOrderStatusString();
			viewHolder.orderStatus.setText(orderStatusString);
			viewHolder.orderTime.setText(shopOrder.getCreateTimeDate());
			viewHolder.cancel_order.setText(shopOrder
					.getBottomOperationWithStates(shopOrder.getOrderStatus()));
			// A new listener on each bind captures this row's position and reads showOrders at
			// click time. After the double-click guard, it publishes the order to
			// UserOrderDetailsModule.currentShopOrder and opens the next level.
			viewHolder.cancel_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						UserOrderDetailsModule.currentShopOrder = showOrders.get(position);
						AyLog.d("UserOrderDetailsModule", ""
								+ UserOrderDetailsModule.currentShopOrder.getCurrentGoodsList()
										.size());
						displayNextLevel(null, null, "10040", "", null);
					}
				}
			});
			// Each row view owns one HAdapter, made the first time the row is bound. On reuse, the
			// same adapter is pointed at the new order's goods and told to redraw.
			if (viewHolder.hAdapter == null) {
				viewHolder.hAdapter = new HAdapter();
				viewHolder.hAdapter.setCurrentGoodsList(shopOrder.getCurrentGoodsList());
				viewHolder.horizontalListView.setAdapter(viewHolder.hAdapter);
			} else {
				viewHolder.hAdapter.setCurrentGoodsList(shopOrder.getCurrentGoodsList());
				viewHolder.hAdapter.notifyDataSetChanged();
			}
			return convertView;
		}
	}

	/**
	 * holds the views of an order row or of a goods icon item
	 *
	 */
	class ViewHolder {
		/**
		 * Shared by both adapters: order rows fill the first six fields, and goods icons fill only
		 * siv and pis.
		 */
		TextView_Login orderNumber;
		TextView_Login orderMoney;
		TextView_Login orderTime;
		TextView_Login orderStatus;
		AyButton cancel_order;
		HorizontalListView horizontalListView;
		HAdapter hAdapter;
		SpotliveImageView siv;
		PostImageState pis;
	}

	/**
	 * Feeds one order's goods into a row's horizontal list. currentGoodsList starts null, so
	 * setCurrentGoodsList must be called before the list asks for getCount.
	 */
	class HAdapter extends BaseAdapter {

		List<Goods> currentGoodsList;
		BitmapDisplaySize displaySize = new BitmapDisplaySize();
		LinearLayout.LayoutParams layoutParams;

		public HAdapter() {

			// Icons are decoded and laid out as squares of goodsIconImgHeight pixels, with the
			// same margin on all four sides.
			displaySize.setHeight(goodsIconImgHeight);
			displaySize.setWidth(goodsIconImgHeight);

			layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight,
					goodsIconImgHeight);
			int leftRightMargin = (int) MousekeTools.getRightSize(3F, 2F, 4F);
			layoutParams.setMargins(leftRightMargin, leftRightMargin,
					leftRightMargin, leftRightMargin);

		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New icon views get their own holder, the shared square layout and a white
			// background; recycled ones reuse the tag.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.user_order_list_h_list_item"),
								null);

				viewHolder.siv = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_list_h_img"));
				viewHolder.siv.setLayoutParams(layoutParams);
				convertView.setBackgroundColor(ThemeColors.white);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image is requested on every bind, so a recycled icon shows its new position's goods.
			Goods goods = currentGoodsList.get(position);
			viewHolder.pis = MousekeTools
					.getImagePis(
							goods.getGoodsImageId(),
							"0",
							AppHelper.screenSizeKey,
							"explorer");
			String imgUrl = MousekeTools.makeImageUrl(parentItem,
					goods.getModifyTime(), viewHolder.pis);
			viewHolder.siv
					.setImageUrl(
							"true",
							imgUrl,
							viewHolder.pis,
							displaySize,
							AppHelper.noImageResId,
							true);
			return convertView;
		}

		public void setCurrentGoodsList(List<Goods> currentGoodsList) {
			this.currentGoodsList = currentGoodsList;
		}
	}
}
