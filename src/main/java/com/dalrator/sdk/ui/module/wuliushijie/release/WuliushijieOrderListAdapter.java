/*
 * Renders OrderResponseItem rows on top of BaseFetchOrderListViewAdapter, which supplies mContext
 * and getItem. getView inflates a row once and caches its views and a per-row AddressAdapter in a
 * ViewHolder. On every bind it fills texts from the order's options, feeds the addresses and
 * applies name and phone visibility through setStateWithOrder. Tapping a row stores the order in
 * WuliushijieOrderDetails.currentOrderInfo and opens the next screen.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieOrderDetails;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

public class WuliushijieOrderListAdapter extends BaseFetchOrderListViewAdapter {

	/**
	 * Base text size for row labels; the pay-state label uses two less.
	 */
	int currentTxtSize = AppHelper.defaultSpacing - 3;
	int iconSize = SuyunOrderStep1Module.drawableSize;
	/**
	 * Integer division: a drawableSize of 40 gives a margin of 8 on each side.
	 */
	int margin = SuyunOrderStep1Module.drawableSize / 5;
	/**
	 * One LayoutParams instance is shared by the distance icon of every row, so changing it
	 * changes them all.
	 */
	LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

	static class ViewHolder {
		TextView_Login allMoney, payState, useTime, orderNumber, distanceTitle, distance, creatTime;
		AyListView ayListView;
		AddressAdapter addressAdapter;
		ImageView distanceIcon;
	}

	public WuliushijieOrderListAdapter(Context context) {
		super(context);
		iconParams.setMargins(margin, margin, margin, margin);
	}

	/**
	 * Touches the adapter only when WuliushijieTools.isSijiOnWuliushijie() is true. The name is
	 * shown; the phone is shown for shippingStatus 14 or 15, hidden for paymentStatus 200 or 210,
	 * and shown otherwise. Shipping is checked first: shipping 14 with payment 200 shows the
	 * phone, while shipping 3 with payment 210 hides it.
	 */
	private void setStateWithOrder(OrderResponseItem orderResponseItem, AddressAdapter adapter) {
		int shippingStatus = orderResponseItem.shippingStatus;// 货物运送的情况
		int paymentStatus = orderResponseItem.paymentStatus;// 支付的情况
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			adapter.showName();
			if (shippingStatus == 15) {
				adapter.showPhone();
			} else if (shippingStatus == 14) {
				adapter.showPhone();
			} else if (paymentStatus == 200 || paymentStatus == 210) {
				adapter.hidePhone();
			} else {
				adapter.showPhone();
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, ResourceIndex.getResourceId("R.layout.wuliushijie_orderlist_item"), null);
			holder.allMoney = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_allmoney"));
			holder.payState = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_paystate"));
			holder.useTime = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_use_time"));
			holder.creatTime = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_create_time"));
			holder.ayListView = (AyListView) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_route"));
			holder.orderNumber = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_order_number"));
			holder.distanceTitle = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_distance_title"));
			holder.distance = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_distance"));
			holder.distanceIcon = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_order_item_distance_title_icon"));
			holder.distanceIcon.setLayoutParams(iconParams);
			holder.distanceIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_distance"));

			holder.distanceTitle.setVisibility(View.GONE);

			holder.allMoney.setTextSize(currentTxtSize);
			holder.payState.setTextSize(currentTxtSize - 2);
			holder.useTime.setTextSize(currentTxtSize);
			holder.creatTime.setTextSize(currentTxtSize);
			holder.orderNumber.setTextSize(currentTxtSize);

			holder.payState.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_red_pad3pd"));

			holder.allMoney.setTextColor(ThemeColors.slateGray);
			holder.payState.setTextColor(ThemeColors.scarletRed);
			holder.useTime.setTextColor(ThemeColors.slateGray);
			holder.creatTime.setTextColor(ThemeColors.slateGray);
			holder.orderNumber.setTextColor(ThemeColors.slateGray);

			holder.addressAdapter = new AddressAdapter(mContext);
			holder.addressAdapter.setShowAddressBy(false);
			// In that mode name and phone start hidden; setStateWithOrder decides both again on
			// each bind.
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				holder.addressAdapter.hideName();
				holder.addressAdapter.hidePhone();
			}

			// The holder rides on the view tag, so a recycled convertView skips inflation and view
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderResponseItem orderResponseItem = (OrderResponseItem) getItem(position);
		holder.allMoney.setText("订单车型: " + WuliushijieTools.getOptionsValue(orderResponseItem.options, "订单车型"));

		holder.payState.setText(WuliushijieTools.getOrderStateName(orderResponseItem));

		holder.useTime.setText("用车时间: " + WuliushijieTools.getOptionsValue(orderResponseItem.options, "用车时间"));

		// When the option is an empty string, falls back to the first product's getNewFrom time
		// formatted by ShopOrder.getStrTime; any exception there, such as an empty products list,
		// is swallowed and the empty string is shown.
		String orderCreateTime = WuliushijieTools.getOptionsValue(orderResponseItem.options, "提交时间");
		if (orderCreateTime.equals("")) {
			try {
				orderCreateTime = ShopOrder.getStrTime(orderResponseItem.products.get(0).product.getNewFrom());
			} catch (Exception e) {
			}
		}
		holder.creatTime.setText("提交时间: " + orderCreateTime);

		holder.addressAdapter.setList(orderResponseItem.getAddresses());
		// Runs on every bind, after the new list is set and before the adapter is attached, so a
		// reused holder does not keep the previous order's phone visibility.
		setStateWithOrder(orderResponseItem, holder.addressAdapter);
		holder.ayListView.setAdapter(holder.addressAdapter);
		holder.orderNumber.setText("订单编号: " + orderResponseItem.invoiceNumber);

		holder.distance.setText(WuliushijieTools.getOptionsValue(orderResponseItem.options, "预计"));

		// A new listener is created per bind so it captures this row's position, not the one the
		// recycled view last held.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// AvoidDoubleClick.clickAble() gates repeated taps; the order goes into the
					// shared static field before navigation starts.
					WuliushijieOrderDetails.currentOrderInfo = (OrderResponseItem) getItem(position);
					MousekeTools.displayNextUi(null, null, 10082, "", null, SpotLiveEngine.userInfo, mContext);
				}
			}
		});
		return convertView;
	}

}
