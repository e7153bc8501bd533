/*
 * Builds each order row for the order list: the invoice number, a formatted order time, and a
 * horizontal strip of product images. A tapped row publishes its order through the static
 * WellFarOrderDetails.wellFarOrder and then opens the details screen. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.dalrator.sdk.ui.module.wellfar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class WellFarOrderAdapter extends ListAdapter<OrderResponseItem> {

    public WellFarOrderAdapter(List<OrderResponseItem> data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a ViewHolder stored as the tag.
        // A recycled row reuses that holder instead of looking the views up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.wellfar_order_item"), null);
            viewHolder.orderNumber = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.wellfar_order_number"));
            viewHolder.orderTime = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.wellfar_order_time"));

            viewHolder.horizontalListView = (HorizontalListView) convertView.findViewById(ResourceIndex.getResourceId("R.id.wellfar_order_icon_list"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OrderResponseItem order = data.get(position);
        // The listener is replaced on every bind, so a recycled row always opens the order it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AvoidDoubleClick.clickAble()) return;
                // The static field must be set before navigating, because the details screen reads
                // it when it fills its views.
                WellFarOrderDetails.wellFarOrder = order;
                MousekeTools.displayNextUi(SpotLiveEngine.FR_Wellfar_OrderDetails, parent.getContext());
            }
        });

        viewHolder.orderTime.setText(ShopOrder.getStrTime(order.orderDate));
        viewHolder.orderNumber.setText(order.invoiceNumber);
        // Which products are shown depends on the order's isBuyer() result.
        List<ResponseProduct> products = order.getCurrentBoothProduct(order.isBuyer());

        int productsSize = products.size();
        List<MerchantsImage> imgList = new ArrayList<MerchantsImage>();
        int emptyProducts = 0;
        // Products without an image are counted, and the others feed the strip. For example, 3
        // products with 1 missing image give 2 images and a visible strip. If all 3 images are
        // missing, the strip is hidden.
        for (ResponseProduct rp : products) {
            MerchantsImage productImg = rp.product.getProductImg();
            if (productImg == null) emptyProducts++;
            else imgList.add(productImg);
        }

        if (products.size() == 0 || emptyProducts == productsSize) viewHolder.horizontalListView.setVisibility(View.GONE);
        else {
            viewHolder.horizontalListView.setVisibility(View.VISIBLE);
            // Each holder creates one HAdapter. A recycled row only swaps in the new image list
            // and refreshes, so the strip keeps its adapter.
            if (viewHolder.hAdapter == null) {
                viewHolder.hAdapter = new HAdapter();
                viewHolder.hAdapter.setImgList(imgList);
                viewHolder.horizontalListView.setAdapter(viewHolder.hAdapter);
            }else {
                viewHolder.hAdapter.setImgList(imgList);
                viewHolder.hAdapter.notifyDataSetChanged();
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView orderNumber, orderTime;
        HorizontalListView horizontalListView;
        HAdapter hAdapter;
    }
}
