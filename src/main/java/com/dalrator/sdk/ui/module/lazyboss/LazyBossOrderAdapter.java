/*
 * Binds a list of orders to rows that show the order time, invoice number, amount, a status label
 * and a horizontal strip of product thumbnails. Each row is inflated once and reused through a
 * ViewHolder, which also keeps that row's thumbnail adapter. The inner HAdapter fills the strip,
 * and both adapters use the same icon height so the strip fits its thumbnails. The role set
 * through setRole is pushed into each order while it is bound, before the order's product list is
 * read. Tapping a row clears the static invoiceNumber, puts the order in a static field of a
 * details module and then opens that screen.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.List;

public class LazyBossOrderAdapter extends BaseFetchOrderListViewAdapter {

	/**
	 * The icon height is the screen width times 4/15, so a 1080 px wide screen gives 288 px. It
	 * sets the height of the row strip and the width and height of each square thumbnail.
	 */
	private int goodsIconImgHeight = SpotliveTabBarRootActivity
			.getScreenWidth() * 4 / 15;
	/**
	 * One LayoutParams object is shared by the strip in every row: width is WRAP_CONTENT and
	 * height is goodsIconImgHeight.
	 */
	private LinearLayout.LayoutParams layoutParams;
	public LazyBossOrderAdapter(Context context) {
		super(context);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				goodsIconImgHeight);

		
	}
	
	
	
	
	/**
	 * Builds the status label from four codes in a fixed order: cancellation first, then service
	 * completion, then shipping, then payment. It returns "" when no branch matches, for example
	 * when service is not complete, the shipping code is neither 10 nor 11, and the payment code
	 * is not 200, 220 or 211.
	 */
	private String getOrderStateName(OrderResponseItem order) {
		String orderState = "";
		int payState = order.paymentStatus;
		int saleState = order.serviceStatus;
		int sendState = order.shippingStatus;
		int state = order.orderStatus;
		if (state == OrderResponseItem.orderStatus_cancel) {
			orderState = "已取消";
		} else {
			// When service is complete, the label depends on which app is running. Both
			// Lanzhuanggui variants map shipping codes 20, 21, 23 and 29 to the return labels; any
			// other code means completed.
			if (saleState == OrderResponseItem.complete) {
				if (CurrentApp.currentAppIsLanzhuanggui()||CurrentApp.currentAppIsLanzhuanggui_booth()) {
					if (sendState == 20) {
						orderState = "申请退货中";
					} else if (sendState == 21) {
						orderState = "已同意退货";
					} else if (sendState == 23) {
						orderState = "退货完成";
					}else if (sendState == 29) {
						orderState = "拒绝退货";
					} else {
						orderState = "已完成";
					}

				}else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
					if (sendState == 20) {
						orderState = "申请退货中";
					} else if (sendState == 21) {
						orderState = "已同意退货";
					} else if (sendState == 23) {
						orderState = "退货完成";
					}else if (sendState == 29) {
						orderState = "拒绝退货";
					} else if(payState ==211){
					    if(order.cashTraded == OrderResponseItem.cashTradedState ){
					    	orderState= "未收款";
					    }
					}
					else {
						orderState = "已完成";
					}
				} else {
					orderState = "已完成";
				}
			} else {
				// For an order that is not complete, shipping codes 10 and 11 take priority over
				// the payment code.
				if (sendState == 10) {
					orderState = "发货中";
				} else if (sendState == 11) {
					orderState = "送货中";
				} else {
					if (payState == 200) {
						orderState = "待付款";
					} else if (payState == 220) {
						orderState = "已支付";
					} else if (payState == 211) {
						orderState = "货到付款";
					}
				}
			}
		}
		return orderState;
	}

	/**
	 * Public and static, so every instance shares this one value. It is set to null each time a
	 * row is tapped, before the details screen opens.
	 */
	public static String invoiceNumber;

	private void resetInvoiceNumber() {
		invoiceNumber = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Standard view recycling: a new row looks up and styles its views once and stores the
		// holder as the tag, and a reused row reads the holder back.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.shop_order_list"),
					null);
			holder.orderNumber = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_number"));
			holder.orderMoney = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_money"));
			holder.orderTime = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_time"));
			holder.orderStatus = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_status"));
			holder.cancel_order = (AyButton) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_cancle"));
			holder.orderStatus_title = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_status_title"));

			holder.orderStatus.setTextColor(ThemeColors.scarletRed);
			holder.orderMoney.setTextColor(ThemeColors.scarletRed);
			holder.cancel_order.setDefaultView(mContext);
			holder.cancel_order.setVisibility(View.GONE);

			holder.horizontalListView = (HorizontalListView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.shop_order_icon_list"));

			// Gives the strip the shared fixed height so rows keep the same size whether or not
			// the thumbnails have loaded.
			holder.horizontalListView.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderResponseItem order = (OrderResponseItem) getItem(position);
		
		// The role must be set here because the product list below is chosen through
		// order.isBuyer().
		order.setRole(role);

		// The listener is replaced on every bind, so a recycled row always opens the order it
		// currently shows, not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					resetInvoiceNumber();

					// All three Lanzhuanggui variants open screen 10109, and every other app opens
					// 10069. The order is stored in the target module's static orderClass before
					// displayNextUi, because that field is how the screen receives it.
					if(CurrentApp.currentAppIsLanzhuanggui()||CurrentApp.currentAppIsLanzhuanggui_booth()
							||CurrentApp.currentAppIsLanzhuanggui_logistics()){
						LazyBossOrderDetailsModule.orderClass = order;
						 
							MousekeTools.displayNextUi(null, null, 10109,
										"",null,SpotLiveEngine.userInfo,mContext);
					}else{
						SubsidyOrderDetails.orderClass = order;
						 
							MousekeTools.displayNextUi(null, null, 10069,
										"",null,SpotLiveEngine.userInfo,mContext);
					}

				}
			}
		});

		holder.orderTime.setText(ShopOrder.getStrTime(order.orderDate));
		holder.orderNumber.setText(order.invoiceNumber);// 订单号
		holder.orderMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(order.totalDue));// 订单金额
		holder.orderStatus.setText(getOrderStateName(order));// 订单状态

		List<ResponseProduct> goods = order
				.getCurrentBoothProduct(order.isBuyer());

		// A null or empty product list hides the strip. A hidden strip is made visible again when
		// the row is reused for an order that has products.
		if ((goods == null) || (goods.size() == 0)) {
			holder.horizontalListView.setVisibility(View.GONE);

		} else {
			holder.horizontalListView.setVisibility(View.VISIBLE);
			// Each row creates its thumbnail adapter once. Later binds swap in the new list and
			// call notifyDataSetChanged, instead of setting a new adapter.
			if (holder.hAdapter == null) {
				holder.hAdapter = new HAdapter();
				holder.hAdapter.setCurrentGoodsList(goods);
				holder.horizontalListView.setAdapter(holder.hAdapter);
			} else {
				holder.hAdapter.setCurrentGoodsList(goods);
				holder.hAdapter.notifyDataSetChanged();
			}
		}

		return convertView;
	}

	/**
	 * Both adapters use this holder: siv is used only by HAdapter rows, and the other fields only
	 * by order rows.
	 */
	class ViewHolder {
		public SpotliveImageView siv;
		TextView_Login orderTime, orderNumber, orderMoney, orderStatus,
				orderStatus_title;
		AyButton cancel_order;
		HAdapter hAdapter;
		HorizontalListView horizontalListView;

	}

	/**
	 * Lists thumbnails of one order's products. setCurrentGoodsList must be called before the
	 * adapter is attached, because getCount reads products.size(); the outer getView does this in
	 * that order.
	 */
	class HAdapter extends BaseAdapter {

		private BitmapDisplaySize displaySize;
		private LinearLayout.LayoutParams layoutParams;
		List<ResponseProduct> products;

		public HAdapter() {
			// Sets the bitmap display size and the LayoutParams to the same square as the row
			// strip height, with an equal margin on all four sides.
			displaySize = new BitmapDisplaySize();
		
			displaySize.setHeight(goodsIconImgHeight);
			displaySize.setWidth(goodsIconImgHeight);
			layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight,
					goodsIconImgHeight);
			int margin = (int) MousekeTools
					.getRightSize(3.0f, 2.0f, 4.0f);
			layoutParams.setMargins(margin, margin, margin,
					margin);

		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, and getItemId always returns 0. Rows are looked up only
			// by position, in getView.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								mContext,
								ResourceIndex
										.getResourceId("R.layout.user_order_list_h_list_item"),
								null);
				holder.siv = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_list_h_img"));

				holder.siv.setLayoutParams(layoutParams);
				convertView
						.setBackgroundColor(ThemeColors.white);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Loads a thumbnail of the product's image into the recycled image view at this
			// position.
			MerchantsImage.showPimgthumb(products.get(position)
					.product.getProductImg(), holder.siv);
			return convertView;
		}

		public void setCurrentGoodsList(List<ResponseProduct> products) {
			this.products = products;
		}
	}
	
	/**
	 * Affects only rows bound after this call. Rows already on screen keep the old role until they
	 * are bound again.
	 */
	public void setRole(int role) {
		this.role = role;
	}
	/**
	 * Defaults to isBuyer until setRole is called.
	 */
	private int role = OrderResponseItem.isBuyer;
}
