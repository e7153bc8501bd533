/*
 * Fills an order list where each row shows an order's number, creation time, total, a status label
 * and an optional strip of custom image thumbnails. Rows are recycled through a ViewHolder stored
 * in the view tag. The nested HAdapter for the thumbnail strip is created once per holder and then
 * refilled. Tapping a row places that order in the static SapeOrderDetailsModule.orderClass before
 * opening the order-details frame, so that screen reads the order from there. setOrders replaces
 * the backing list and passes it to OrderResponseItem.insertOrderByCreatTime.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class SapeOrderAdapter extends BaseAdapter {

    private Context context;
    private List<OrderResponseItem> showOrders;
    /**
     * Thumbnail strip height is 4/15 of the screen width; for example, a 1080 px screen gives 1080
     * * 4 / 15 = 288 px.
     */
    private int goodsIconImgHeight = SpotliveTabBarRootActivity.getScreenWidth() * 4 / 15;
    private LinearLayout.LayoutParams layoutParams;

    public SapeOrderAdapter(Context context) {
        this.context = context;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);
        showOrders = new ArrayList<OrderResponseItem>();
    }

    /**
     * Picks one label by precedence. A serviceStatus of 30 wins over everything, then
     * shippingStatus 10 or 11, and only then paymentStatus. For example, an order with
     * serviceStatus 30 and shippingStatus 10 gets the first label, not the shipping one.
     */
    private String getOrderStateName(OrderResponseItem order) {
        String name = "";
        int paymentStatus = order.paymentStatus;
        int serviceStatus = order.serviceStatus;
        int shippingStatus = order.shippingStatus;
        if (serviceStatus == 30) {
            name = "已完成";
        } else if (shippingStatus == 10) {
            name = "制作中";
        } else if (shippingStatus == 11) {
            name = "制作完成";
        } else {
            // With paymentStatus 200, only a partly paid order (hasPayPart) gets a different
            // label; both other branches give the same text.
            if (paymentStatus == 200) {
                if (order.hasPayPart())
                    name = "已预付";
                else if (order.payNone())
                    name = "待付款";
                else {
                    name = "待付款";
                }
            } else if (paymentStatus == 220) {
                name = "已支付";
            }
        }
        // Any status combination not matched above returns the empty string, which leaves the
        // status view blank.
        return name;
    }

    @Override
    public int getCount() {
        return showOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return showOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        final OrderResponseItem order;
        ViewHolder completeHolder;
        // Views and the fixed styling are set up only when a new row is inflated; recycled rows
        // reuse the holder from the view tag.
        if (view == null) {
            completeHolder = new ViewHolder();

            view = View.inflate(context, ResourceIndex.getResourceId("R.layout.shop_order_list"), null);
            completeHolder.orderNumber = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_number"));
            completeHolder.orderMoney = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_money"));
            completeHolder.orderTime = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_time"));
            completeHolder.orderStatus = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_status"));
            completeHolder.cancel_order = (AyButton) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_cancle"));
            completeHolder.orderStatus_title = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_status_title"));
            completeHolder.orderStatus.setTextColor(ThemeColors.scarletRed);
            completeHolder.orderMoney.setTextColor(ThemeColors.scarletRed);

            // The cancel button is hidden when the row is created and is never shown again in this
            // adapter.
            completeHolder.cancel_order.setVisibility(View.GONE);
            completeHolder.cancel_order.setDefaultView(context);

            completeHolder.horizontalListView = (HorizontalListView) view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list"));
            completeHolder.horizontalListView.setLayoutParams(layoutParams);

            view.setTag(completeHolder);

        } else {
            completeHolder = (ViewHolder) view.getTag();
        }
        order = showOrders.get(i);

        // The listener is set again on every bind so that it captures the order for the current
        // position, not the one the recycled view last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                // The details screen gets its order through this static field, so it must be set
                // before displayNextUi is called.
                SapeOrderDetailsModule.orderClass = order;

                MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_SAPE_OrderDetails, "", null, SpotLiveEngine.userInfo,
                        context);
            }
        });

        completeHolder.orderTime.setText(ShopOrder.getStrTime(order.orderDate));
        completeHolder.orderNumber.setText(order.invoiceNumber);
        completeHolder.orderMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.totalDue));
        completeHolder.orderStatus.setText(getOrderStateName(order));

        AyLog.d("TotalDue","没有totalDue"+order.totalDue);

        try{
            // Only the first product's custom images are shown. An empty product list or a null
            // field throws, and the catch below hides the strip.
            List<ResponseProduct> responseProducts = order.getCurrentBoothProduct(order.isBuyer());
            List<MerchantsImage> customImgs = responseProducts.get(0).customImgs;
            if (customImgs == null || customImgs.size() == 0)
                view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout")).setVisibility(View.GONE);
            else {
                view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout")).setVisibility(View.VISIBLE);
                // A holder keeps its HAdapter across recycling. Later binds swap in the new image
                // list and notify, instead of building a new adapter.
                if (completeHolder.hAdapter == null) {
                    completeHolder.hAdapter = new HAdapter();
                    completeHolder.hAdapter.setImgList(customImgs);
                    completeHolder.horizontalListView.setAdapter(completeHolder.hAdapter);
                } else {
                    completeHolder.hAdapter.setImgList(customImgs);
                    completeHolder.hAdapter.notifyDataSetChanged();
                }
            }
        }catch(Exception e){
            // Any failure while reading products hides the strip rather than leaving thumbnails
            // from a previous order in a recycled row.
            view.findViewById(ResourceIndex.getResourceId("R.id.shop_order_icon_list_layout")).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Keeps the caller's list itself rather than a copy. The module's later clears and removes act
     * on this same list and take effect after notifyDataSetChanged.
     */
    public void setOrders(List<OrderResponseItem> showOrders) {
        this.showOrders = showOrders;
        OrderResponseItem.insertOrderByCreatTime(this.showOrders, true);
    }

    class ViewHolder {
        TextView_Login orderNumber;
        TextView_Login orderStatus_title;
        TextView_Login orderMoney;
        TextView_Login orderTime;
        TextView_Login orderStatus;
        AyButton cancel_order;
        HorizontalListView horizontalListView;
        HAdapter hAdapter;
    }
}
