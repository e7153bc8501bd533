/*
 * Binds fetched orders (OrderResponseItem) to rows of the shop_order_list layout: invoice number,
 * total with the RMB prefix, formatted order date, a status label and a horizontal strip of
 * product images. getView reuses rows through a ViewHolder kept in the view tag and turns the four
 * status codes into a label with getOrderStateName. On a tap, it stores the order in the static
 * BaseOrderDetails.orderClass before opening either the RuiDe or the Chihuo order-details frame.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ChihuoOrderAdapter extends BaseFetchOrderListViewAdapter {


    public ChihuoOrderAdapter(Context context) {
        super(context);
    }

    /**
     * Maps the status codes to a label, checked in this order. orderStatus 4 gives 已取消
     * (cancelled). Otherwise serviceStatus 30 gives 已完成 (completed). Otherwise shippingStatus 11
     * gives 已发货 (shipped); if not shipped, paymentStatus 200 gives 待付款 (awaiting payment) and 220
     * gives 已支付 (paid). Any other combination returns an empty string.
     */
    private String getOrderStateName(final OrderResponseItem responseItem) {
        String stateName = "";
        int paymentStatus = responseItem.paymentStatus;
        int serviceStatus = responseItem.serviceStatus;
        int shippingStatus = responseItem.shippingStatus;
        int orderStatus = responseItem.orderStatus;
        if (orderStatus == 4) {
            stateName = "已取消";
        } else {
            if (serviceStatus != 30) {
                if (shippingStatus == 11) {
                    stateName = "已发货";
                } else {
                    if (paymentStatus == 200) {
                        stateName = "待付款";
                    } else if (paymentStatus == 220)
                        stateName = "已支付";
                }
                // This check comes after the shipping and payment steps, so it overrides them.
                // shippingStatus 11 with paymentStatus 211 ends as 货到付款 (cash on delivery), not
                // 已发货.
                if (paymentStatus == 211) {
                    stateName = "货到付款";
                }
            } else {
                stateName = "已完成";
            }
        }
        return stateName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        ViewHolder holder;
        // A new row looks up its child views once and keeps them in a ViewHolder stored as the
        // view tag. A recycled row reads them back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.shop_order_list"), null);
            holder.orderNumber = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.shop_order_number"));
            holder.orderMoney = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.shop_order_money"));
            holder.orderTime = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_time"));
            holder.orderStatus = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.shop_order_status"));
            holder.cancel_order = (AyButton) view.findViewById(ResourceIndex
                    .getResourceId("R.id.shop_order_cancle"));
            // 设置 价格的 颜色
            holder.orderMoney.setTextColor(ThemeColors.scarletRed);
            // 设置 取消订单 按钮 隐藏
            holder.cancel_order.setVisibility(View.GONE);

            holder.cancel_order.setDefaultView(parent.getContext());

            holder.horizontalListView = (HorizontalListView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.shop_order_icon_list"));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text field and the image strip are set again on every call, so a recycled row shows
        // nothing from the order it held before.
        final OrderResponseItem responseItem = (OrderResponseItem) getItem(position);

        String orderTime = ShopOrder.getStrTime(responseItem.orderDate);
        String orderNbmber = responseItem.invoiceNumber;
        String orderMoney = ShoppingPeople.RMB + MousekeTools.getShowDouble(responseItem.totalDue);
        String orderStatus0 = getOrderStateName(responseItem);

        holder.orderTime.setText(orderTime);
        holder.orderNumber.setText(orderNbmber);
        holder.orderMoney.setText(orderMoney);
        holder.orderStatus.setText(orderStatus0);

        List<ResponseProduct> products = responseItem.products;
        // 获取订单下所有的商品
        if (products != null && products.size() > 0) {
            int len = products.size();
            // Holds one image per product, in product order.
            List<MerchantsImage> imgList = new ArrayList<MerchantsImage>();
            for (int i = 0; i < len; i++) {
                ResponseProduct responseProduct = products.get(i);
                // 获取要显示的 商品 图片
                MerchantsImage productImg = responseProduct.product.getProductImg();
                imgList.add(productImg);
            }

            if (imgList.size() == 0) {
                view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout"))
                        .setVisibility(View.GONE);
            } else {
                view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout")).setVisibility(
                        View.VISIBLE);
                // The strip adapter is created once per row view and then reused. Later binds swap
                // in the new list and call notifyDataSetChanged instead of attaching a new
                // adapter.
                if (holder.hAdapter == null) {
                    holder.hAdapter = new HAdapter();
                    holder.hAdapter.setImgList(imgList);
                    holder.horizontalListView.setAdapter(holder.hAdapter);
                } else {
                    holder.hAdapter.setImgList(imgList);
                    holder.hAdapter.notifyDataSetChanged();
                }
            }

        } else {// 该订单下没有商品
            view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout")).setVisibility(
                    View.GONE);
        }
        // A new listener is set on every bind, so a tap always uses the order at this position
        // rather than one bound earlier to the recycled row.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseOrderDetails.orderClass = responseItem;
                // The RuiDe details frame opens when cAisRuide or BasePay.yueOfIncome is true. Any
                // other case opens the Chihuo order-details frame.
                if (CurrentApp.cAisRuide() || BasePay.yueOfIncome()) {
                    MousekeTools.displayNextUi(SpotLiveEngine.FR_RuiDe_Order_Details, parent.getContext());
                } else
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Chihuo_OrderDetails, parent.getContext());

            }
        });
        return view;
    }

    /**
     * hAdapter starts null and is filled on the first bind that has product images.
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

}
