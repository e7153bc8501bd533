/*
 * Fills a list of order rows, each showing invoice number, formatted time, an amount with a
 * currency symbol or a points suffix, a status label derived from numeric status codes, and a
 * horizontal strip of product thumbnails supplied by the nested HAdapter. setOrders swaps in the
 * caller's list and passes it through OrderResponseItem.insertOrderByCreatTime, and setRole's
 * value is stamped onto each order as it is bound. Clicking a row clears the static invoiceNumber,
 * stores the order in NormalOrderDetailsModule.orderClass and asks MousekeTools to show UI 10119.
 * Both adapters recycle views through the shared ViewHolder kept in the view tag.
 */
package com.dalrator.sdk.neworder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class NormalOrderAdapter extends BaseAdapter {

	private List<OrderResponseItem> showOrders;
	private LinearLayout.LayoutParams layoutParams;
	private Context context;
	/**
	 * Thumbnail height is 4/15 of the screen width, multiplied before dividing so integer math
	 * keeps precision, e.g. 1080 wide gives 4320 / 15 = 288. It is read once, when the adapter is
	 * built.
	 */
	private int goodsIconImgHeight = SpotliveTabBarRootActivity
			.getScreenWidth() * 4 / 15;
	/**
	 * Defaults to 1 until setRole is called, and is applied to each order in getView.
	 */
	private int role = 1;

	public NormalOrderAdapter(Context context) {
		this.context = context;
		// One LayoutParams instance is shared by every row's thumbnail strip: wrap-content width,
		// fixed thumbnail height.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);
		showOrders = new ArrayList<OrderResponseItem>();
	}

	@Override
	public int getCount() {
		return showOrders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the order, and getItemId is always 0, so callers
		// must index showOrders themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// Only freshly inflated rows look up their views, colour the amount and hide the cancel
		// button; recycled rows keep those settings through the tag.
		if (view == null) {
			vh = new ViewHolder();
			view = View.inflate(context, ResourceIndex.getResourceId("R.layout.shop_order_list"), null);
			vh.orderNumber = (TextView_Login) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_number"));
			vh.orderMoney = (TextView_Login) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_money"));
			vh.orderTime = (TextView_Login) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_time"));
			vh.orderStatus = (TextView_Login) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_status"));
			vh.cancel_order = (AyButton) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_cancle"));
			vh.orderMoney.setTextColor(ThemeColors.scarletRed);
			vh.cancel_order.setVisibility(View.GONE);
			vh.cancel_order.setDefaultView(context);
			vh.horizontalListView = (HorizontalListView) view
					.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list"));
			vh.horizontalListView.setLayoutParams(layoutParams);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		final OrderResponseItem order = showOrders.get(position);
		// Mutates the order itself, so the role is in place before isBuyer is queried below and
		// before the click handler passes the order on.
		order.setRole(role);

		// The listener is replaced on every bind so a recycled row opens the order now at its
		// position, not the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble()) {
					resetInvoiceNumber();
					NormalOrderDetailsModule.orderClass = order;
					MousekeTools.displayNextUi(null, null,
							10119, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});

		vh.orderTime.setText(ShopOrder.getStrTime(order.orderDate));
		vh.orderNumber.setText(order.invoiceNumber);
		String currencySymbol = ShoppingPeople.RMB;
		// This app always shows the currency; otherwise a traderCode of "0" shows the amount
		// followed by "积分" (points) instead of the symbol.
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			vh.orderMoney.setText(
					currencySymbol + MousekeTools.getShowDouble(order.totalDue));
		} else if (order.traderCode.equals("0")) {
			vh.orderMoney.setText(MousekeTools.getShowDouble(order.totalDue)
					+ "积分");
		} else {
			vh.orderMoney.setText(
					currencySymbol + MousekeTools.getShowDouble(order.totalDue));
		}
		vh.orderStatus.setText(getOrderStateName(order));
		List<ResponseProduct> currentGoodsList = order.getCurrentBoothProduct(order.isBuyer());

		// temp counts products without an image. The strip is shown only if at least one product
		// has one, e.g. 3 products with 3 missing images gives temp == size, so it is hidden.
		int size = currentGoodsList.size();
		int temp = 0;
		for (ResponseProduct responseProduct : currentGoodsList) {
			if (responseProduct.product.getProductImg() == null)
				temp++;
		}
		if (currentGoodsList.size() != 0 && (temp != size)) {
			vh.horizontalListView.setVisibility(View.VISIBLE);
			// Each row holder creates its HAdapter once, then reuses it with the new list and a
			// refresh.
			if (null == vh.hAdapter) {
				vh.hAdapter = new HAdapter();
				vh.hAdapter.setCurrentGoodsList(currentGoodsList);
				vh.horizontalListView.setAdapter(vh.hAdapter);
			} else {
				vh.hAdapter.setCurrentGoodsList(currentGoodsList);
				vh.hAdapter.notifyDataSetChanged();
			}
		} else {
			vh.horizontalListView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Keeps the caller's list object and does not notify observers, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setOrders(List<OrderResponseItem> showOrders) {
		this.showOrders = showOrders;
		OrderResponseItem.insertOrderByCreatTime(this.showOrders, true);
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setCurrentTxtSize(int currentTxtSize) {
	}

	/**
	 * Shows one square thumbnail per product, sized to goodsIconImgHeight with equal margins on
	 * all four sides.
	 */
	class HAdapter extends BaseAdapter {
		BitmapDisplaySize displaySize = new BitmapDisplaySize();
		LinearLayout.LayoutParams layoutParams;
		List<ResponseProduct> products;

		public HAdapter() {
			displaySize.setHeight(goodsIconImgHeight);
			displaySize.setWidth(goodsIconImgHeight);
			layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight,
					goodsIconImgHeight);
			int margin = (int) MousekeTools.getRightSize(3, 2, 4);
			layoutParams.setMargins(margin, margin, margin, margin);
		}

		@Override
		public int getCount() {
			// products is only set through setCurrentGoodsList, which the outer getView calls
			// before attaching this adapter.
			return products.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh = null;
			if (view == null) {
				vh = new ViewHolder();
				view = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.user_order_list_h_list_item"), null);
				vh.siv = (SpotliveImageView) view
						.findViewById(ResourceIndex.getResourceId("R.id.user_order_list_h_img"));
				view.setBackgroundColor(ThemeColors.white);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			MerchantsImage merchantsImage = products.get(position).product
					.getProductImg();
			// A product without an image hides its view, so a recycled cell does not show a stale
			// thumbnail.
			if (merchantsImage != null) {
				vh.siv.setLayoutParams(layoutParams);
				vh.siv.setVisibility(View.VISIBLE);
				MerchantsImage.showPimgthumb(merchantsImage, vh.siv);
			} else {
				vh.siv.setVisibility(View.GONE);
			}
			return view;
		}


		public void setCurrentGoodsList(List<ResponseProduct> products) {
			this.products = products;
		}
	}

	/**
	 * Shared by both adapters: rows use the text views, button, strip and hAdapter, while
	 * thumbnail cells use only siv.
	 */
	class ViewHolder {
		TextView_Login orderNumber;
		TextView_Login orderMoney;
		TextView_Login orderTime;
		TextView_Login orderStatus;
		AyButton cancel_order;
		SpotliveImageView siv;
		HorizontalListView horizontalListView;
		HAdapter hAdapter;
	}

	/**
	 * Cleared to null on every row click, before the next UI is shown.
	 */
	public static String invoiceNumber;

	private void resetInvoiceNumber() {
		invoiceNumber = null;
	}

	/**
	 * serviceStatus 30 wins as completed. Otherwise shippingStatus 11 means delivering, then
	 * paymentStatus 200 awaiting payment and 220 paid. paymentStatus 211 then overrides any of
	 * these as cash on delivery, e.g. shipping 11 with payment 211 gives "货到付款". Any other
	 * combination yields an empty string.
	 */
	private String getOrderStateName(OrderResponseItem order) {
		String state = "";
		int paymentStatus = order.paymentStatus;
		int serviceStatus = order.serviceStatus;
		int shippingStatus = order.shippingStatus;
		if (serviceStatus == 30) {
			state = "已完成";
		} else {
			if (shippingStatus == 11) {
				state = "配送中";
			} else if (paymentStatus == 200) {
				state = "待付款";
			} else if (paymentStatus == 220) {
				state = "已支付";
			}
			if (paymentStatus == 211) {
				state = "货到付款";
			}
		}

		return state;
	}
}
