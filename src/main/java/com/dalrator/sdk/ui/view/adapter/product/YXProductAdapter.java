/*
 * Shows MerchantsProduct rows with name, selling price, a second reference price, an optional shop
 * price, sold count and thumbnail, and opens product details when a row is tapped. getView reads
 * straight from the inherited data list by position. It reuses recycled rows through a
 * MyViewHolder kept in each row's tag. notifyDatas refreshes the list and sets the visibility of a
 * caller-supplied empty view.
 */
package com.dalrator.sdk.ui.view.adapter.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class YXProductAdapter extends BaseProductAdapter {

    public YXProductAdapter(List<MerchantsProduct> tempProductsList) {
        super(tempProductsList);
    }

    @Override
    public void notifyDatas(View emptyView) {
        // With no data the list is refreshed so that removed rows go, and the view is left as it
        // is.
        if (this.data == null || this.data.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        notifyDataSetChanged();
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView(int position, View item, final ViewGroup parent) {

        MyViewHolder holder = null;
        if (item == null) {
            holder = new MyViewHolder();
            item = View.inflate(parent.getContext(),
                    ResourceIndex.getResourceId("R.layout.product_item_yx"), null);
            holder.siv = (SpotliveImageView) item.findViewById(ResourceIndex.getResourceId("R.id.product_item_yx_icon"));
            holder.name = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_item_yx_name"));
            holder.sellCount = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.goods_item_sellcount"));
            holder.currentPrice = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_item_yx_price_sell"));
            holder.price_show = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_item_yx_price_show"));
            holder.price_meituan = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_item_yx_price_meituan"));

            // The selling-price colour is the same for every item, so it is set once when the row
            // is inflated rather than on every bind.
            holder.currentPrice.setTextColor(ThemeColors.tangerine);
            item.setTag(holder);
        } else
            holder = (MyViewHolder) item.getTag();

        final MerchantsProduct note = this.data.get(position);
        String name = note.getName();
        holder.name.setText(name);

        double sellPrice = note.getSellPrice();
        double showPrice = note.getShowPrice();

        // Prices go through String.valueOf(double), so whole amounts keep one decimal place: 12.0
        // shows as the currency prefix plus "12.0", and 12.5 as the prefix plus "12.5".
        String sellPriceShow = ShoppingPeople.RMB
                + String.valueOf(sellPrice);
        holder.currentPrice.setText(sellPriceShow);

        String mtPirce = "美团价:" + ShoppingPeople.RMB + String.valueOf(note.getMeituanPrice());
        holder.price_meituan.setText(mtPirce);

        // A shop price of zero or below hides its label. Visibility is set in both branches
        // because a recycled row may still carry the state left by the previous product.
        if (showPrice > 0) {
            holder.price_show.setVisibility(View.VISIBLE);
            String menshiPrice = "门市价:" + ShoppingPeople.RMB
                    + String.valueOf(showPrice);
            holder.price_show.setText(menshiPrice);
        } else {
            holder.price_show.setVisibility(View.GONE);
        }

        // The sold count follows the label after a tab character, and it is built from
        // getTotalMainSold on every bind.
        String sellCountShow = "已售\t" + note.getTotalMainSold();
        holder.sellCount.setText(sellCountShow);

        MerchantsImage.showPimgthumb(note.getFirstImg(), holder.siv);

        // A new listener is attached on every bind so that a recycled row opens the product now
        // bound to it, which the final note and parent capture.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AvoidDoubleClick.clickAble() returns false the tap is dropped and no
                // details open.
                if (!AvoidDoubleClick.clickAble())
                    return;

                note.showProductDetailsBySpotlayout(parent.getContext());
            }
        });

        return item;
    }

    /**
     * Holder for one inflated row's child views, stored in that row's tag and reused on every
     * rebind.
     */
    class MyViewHolder {
        SpotliveImageView siv;
        TextView name;
        TextView sellCount;
        TextView currentPrice;
        TextView price_show;
        TextView price_meituan;
    }

    @Override
    public void setShoppingCatListener(
            LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {

    }

    @Override
    public void showProductDetailsAndShowEditNum() {

    }

    @Override
    public void showProductDetailsAndHideEditNum() {

    }

    @Override
    public void canEditProductDetails() {

    }
}
