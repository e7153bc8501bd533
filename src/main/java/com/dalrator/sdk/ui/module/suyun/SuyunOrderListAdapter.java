/*
 * Shows each order as one row of a list: the first call for a row inflates its layout, looks up
 * its child views once and caches them in a ViewHolder stored as the view's tag, and every later
 * call only rebinds that holder to the item at the given position. Each row shows the amount, the
 * state, the usage time, the creation time, the order number and a nested list of addresses.
 * Tapping a row puts the order into the static SuyunServiceOrderDetailsModule.currentOrderInfo and
 * then opens the details screen, which reads it.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderOptions;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

public class SuyunOrderListAdapter extends ListAdapter<OrderResponseItem> {
    public SuyunOrderListAdapter(List<OrderResponseItem> items) {
        super(items);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so the layout is built, and the text
        // colors are set only here because they are the same for every order.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.suyun_orderlist_item"), null);
            viewHolder.allMoney = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_allmoney"));
            viewHolder.payState = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_paystate"));
            viewHolder.useTime = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_use_time"));
            viewHolder.creatTime = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_create_time"));
            viewHolder.ayListView = (AyListView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_route"));
            viewHolder.orderNumber = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_item_order_number"));
            viewHolder.allMoney.setTextColor(ThemeColors.slateGray);
            viewHolder.payState.setTextColor(ThemeColors.scarletRed);
            viewHolder.useTime.setTextColor(ThemeColors.slateGray);
            viewHolder.creatTime.setTextColor(ThemeColors.slateGray);
            viewHolder.orderNumber.setTextColor(ThemeColors.slateGray);
            // Each row holder keeps one AddressAdapter for its whole life; only its list is
            // swapped on rebind, and address display is turned off once here.
            viewHolder.addressAdapter = new AddressAdapter(parent.getContext());
            viewHolder.addressAdapter.setShowAddressBy(false);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final OrderResponseItem responseItem = getItem(position);
        // The raw options value of the item is parsed into an OrderOptions, and only its time is
        // shown.
        OrderOptions responseOptions = OrderOptions.getOrderOptions(responseItem.options);
        viewHolder.allMoney.setText("订单金额: " + responseItem.totalDue);
        viewHolder.payState.setText(OrderResponseItem.getOrderStateNameForSuyun(responseItem));
        viewHolder.useTime.setText("用车方式: " + responseOptions.time);
        viewHolder.creatTime.setText("下单时间: " + ShopOrder.getStrTime(responseItem.orderDate));
        // The address list is replaced first and the adapter is then set on the nested list again,
        // so the nested list shows this order's addresses.
        viewHolder.addressAdapter.setList(responseItem.getAddresses());
        viewHolder.ayListView.setAdapter(viewHolder.addressAdapter);
        viewHolder.orderNumber.setText("订单编号: " + responseItem.invoiceNumber);
        // A new listener is attached on each bind, so a recycled row never keeps the click target
        // of the order it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickAble() returning false drops the tap, so quick repeated taps do not open
                // the details screen twice.
                if (!AvoidDoubleClick.clickAble())
                    return;

                // On any other app these checks fail and a tap does nothing.
                if (CurrentApp.currentAppIsShunfengche()
                        || CurrentApp.cAisLvkuangcz()
                        || CurrentApp.cAisLvkuang()) {
                    // The static field must be set before displayNextUi, because the details
                    // module reads it; SuyunOrderListModule.ayRecycle sets it back to null.
                    SuyunServiceOrderDetailsModule.currentOrderInfo = getItem(position);
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SuyunServiceOrderDetailsModule, parent.getContext());
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView payState;
        TextView useTime;
        TextView creatTime;
        AyListView ayListView;
        TextView allMoney;
        AddressAdapter addressAdapter;
        TextView orderNumber;
    }
}
