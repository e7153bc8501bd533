/*
 * Renders a buyer's orders as list rows. Each row shows the first product of the order's current
 * booth with its validity date and quantity, plus the order total, a fixed state label and a
 * button to view the consumer code. Items come from BaseFetchOrderListViewAdapter through getItem
 * and are cast to OrderResponseItem. Tapping the row opens the order details, and tapping the
 * check button opens the code screen. Both handlers pass their data through static fields on the
 * target classes before calling displayNextUi.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.yixiang.YXCheckConsumerCode;
import com.dalrator.sdk.ui.module.yixiang.order.YXBuyerOrderDetails;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class YXBuyerOrderItemAdapter extends BaseFetchOrderListViewAdapter {

	public YXBuyerOrderItemAdapter(Context context) {
		super(context);
	}

	/**
	 * This is the base padding unit for both buttons, and the horizontal padding is doubled, so 10
	 * gives 20 left and right and 10 top and bottom.
	 */
	int pad_top = 10;

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.yx_buyer_order_item"), null);

			holder.productName = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.yx_buyer_order_item_name"));
			holder.orderState = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.yx_buyer_order_item_state"));
			holder.productIcon = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.yx_buyer_order_item_img"));
			holder.inDate = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.yx_buyer_order_item_indate"));
			holder.num = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.yx_buyer_order_item_num"));
			holder.total = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.yx_buyer_order_item_total"));
			holder.operation = (AyButton) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.yx_buyer_order_item_pay"));
			holder.check = (AyButton) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.yx_buyer_order_item_check"));

			// Button styling, padding, the hidden pay button and the state colour are applied only
			// when a row is inflated. Recycled rows keep these settings because getView does not
			// change them afterwards.
			holder.operation.setSpecialBtn(parent.getContext(), ThemeColors.white,
					ThemeColors.tangerine, ThemeColors.lightGray, ThemeColors.tangerine, 10, 5);
			holder.check.setSpecialBtn(parent.getContext(), ThemeColors.white,
					ThemeColors.tangerine, ThemeColors.lightGray, ThemeColors.tangerine,10, 5);

			holder.operation.setAyPadding(pad_top * 2, pad_top, pad_top * 2,
					pad_top);
			holder.check.setAyPadding(pad_top * 2, pad_top, pad_top * 2, pad_top);

			// The pay button stays hidden, although its text is still set on every bind.
			holder.operation.setVisibility(View.GONE);
			
			holder.orderState.setTextColor(ThemeColors.resolveThemeColor());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast holds only if the base adapter's items are OrderResponseItem instances, and any
		// other type throws ClassCastException.
		final OrderResponseItem response = (OrderResponseItem) getItem(position);

		// Which product list is returned depends on whether the order is viewed as the buyer's,
		// and only the first entry of that list is shown.
		List<ResponseProduct> currentBoothProduct = response
				.getCurrentBoothProduct(response.isBuyer());
		// With no products, the name, date, quantity and total are cleared and the image is hidden.
		if (null != currentBoothProduct && currentBoothProduct.size() > 0) {
			ResponseProduct product = currentBoothProduct.get(0);
			MerchantsProduct merchantsProduct = product.product;
			String productName = merchantsProduct.getName();
			holder.productName.setText(productName);
			holder.productIcon.setVisibility(View.VISIBLE);

			if (merchantsProduct.toTime != null) {
				String time = "有效期至\t:\t"
						+ MousekeTools.getDateFromTime(merchantsProduct.toTime);
				holder.inDate.setText(time);
			}

			MerchantsImage.showPimgthumb(merchantsProduct.getProductImg(),
					holder.productIcon);
			// The quantity is truncated to an int before display, so 3.0 shows as 3 and 2.7 shows
			// as 2.
			String num = "数量\t:\t"
					+ String.valueOf((int) product.productOrder.quantity);
			holder.num.setText(num);

			// The total is the whole order's totalDue, not the shown product's price, formatted by
			// getShowDouble and placed after the RMB prefix.
			String total = "总价\t:\t" + ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(response.totalDue);
			holder.total.setText(total);
		} else {
			holder.productName.setText("");
			holder.inDate.setText("");
			holder.productIcon.setVisibility(View.INVISIBLE);
			holder.num.setText("");
			holder.total.setText("");
		}

		// These labels are fixed strings, so every order row shows the same state and button
		// texts.
		holder.orderState.setText("待消费");
		holder.operation.setText("去支付");
		holder.check.setText("查看券码");

		// The listeners are bound again on each call, so a recycled row acts on the order it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YXBuyerOrderDetails.order = response;
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_YXBuyerOrderDetails,
						parent.getContext());
			}
		});

		holder.check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product list is read again when the button is clicked, and if it is null or
				// empty the tap does nothing.
				List<ResponseProduct> currentBoothProduct = response
						.getCurrentBoothProduct(response.isBuyer());
				if (null != currentBoothProduct && currentBoothProduct.size() > 0) {
					ResponseProduct product = currentBoothProduct.get(0);
					YXCheckConsumerCode.responseProduct=product;
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_YXCheck_consumerCode, parent.getContext());
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		SpotliveImageView productIcon;
		TextView productName, orderState, inDate, num, total;
		AyButton operation, check;
	}
}
