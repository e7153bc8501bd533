/*
 * Lists booths, each with its name and, when a product has been supplied for that booth, the
 * product's name, prices and thumbnail. Products come from a map keyed by booth id that callers
 * set through setBoothMap. getView reads that map on each bind, so a new map shows only once the
 * rows are bound again. Row views are cached in a MyViewHolder stored on each row's tag, and
 * tapping a row opens the booth's details.
 */
package com.dalrator.sdk.ui.view.adapter.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;
import java.util.Map;

public class YXTuangouAdapter extends ListAdapter<Merchants> {

    /**
     * Null until setBoothMap is called, and while it is null every row shows only the booth name.
     */
    Map<String, MerchantsProduct> boothId_Product;

    public YXTuangouAdapter(List<Merchants> data) {
        super(data);
    }

    @Override
    public View getView(int position, View item, final ViewGroup parent) {
        MyViewHolder holder;
        if (item == null) {
            holder = new MyViewHolder();
            item = View.inflate(parent.getContext(),
                    ResourceIndex.getResourceId("R.layout.yx_product_tuangou"), null);
            holder.siv = (SpotliveImageView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_icon"));
            holder.boothName = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_booth_name"));
            holder.name = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_name"));
            holder.currentPrice = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_price_sell"));
            holder.price_show = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_price_show"));
            holder.price_meituan = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.product_tuangou_yx_price_meituan"));

            holder.currentPrice.setTextColor(ThemeColors.tangerine);
            item.setTag(holder);
        } else {
            holder = (MyViewHolder) item.getTag();
        }

        // Rows are bound straight from the inherited data list by position.
        final Merchants booth = data.get(position);
        holder.boothName.setText(booth.getName());
        // Booths with no entry in the map get their product fields cleared, so a recycled row
        // never shows another booth's product.
        if (boothId_Product != null && boothId_Product.containsKey(booth.getId())) {
            MerchantsProduct note = boothId_Product.get(booth.getId());
            holder.siv.setVisibility(View.VISIBLE);
            String name = note.getName();
            holder.name.setText(name);

            double sellPrice = note.getSellPrice();
            double showPrice = note.getShowPrice();

            // Prices use the same formatting as the product list, so String.valueOf(8.0) gives
            // "8.0" after the currency prefix.
            String sellPriceShow = ShoppingPeople.RMB
                    + String.valueOf(sellPrice);
            holder.currentPrice.setText(sellPriceShow);

            String mtPirce = "美团价:" + ShoppingPeople.RMB + String.valueOf(note.getMeituanPrice());
            holder.price_meituan.setText(mtPirce);

            if (showPrice > 0) {
                holder.price_show.setVisibility(View.VISIBLE);
                String menshiPrice = "门市价:" + ShoppingPeople.RMB
                        + String.valueOf(showPrice);
                holder.price_show.setText(menshiPrice);
            } else {
                holder.price_show.setVisibility(View.GONE);
            }
            MerchantsImage.showPimgthumb(note.getFirstImg(), holder.siv);
        } else {
            holder.name.setText("");
            holder.currentPrice.setText("");
            holder.price_meituan.setText("");
            holder.price_show.setVisibility(View.GONE);
            // The thumbnail is made INVISIBLE rather than GONE, so it keeps its space and the row
            // layout stays the same for booths with and without a product.
            holder.siv.setVisibility(View.INVISIBLE);
        }

        // The listener is rebound on every call so that a recycled row opens the booth now at its
        // position, which the final booth variable captures.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                booth.showBoothDetailsBySpotlayout(parent.getContext());
            }
        });
        return item;
    }

    class MyViewHolder {
        SpotliveImageView siv;
        TextView name;
        TextView boothName;
        TextView currentPrice;
        TextView price_show;
        TextView price_meituan;
    }

    /**
     * Returning false for every position means the list treats no row as selectable and passes no
     * tap to an item click listener. Taps reach only the listener set on each row in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Only the reference is replaced and nothing is refreshed, so the list must be refreshed
     * afterwards for visible rows to bind against the new map.
     */
    public void setBoothMap(Map<String, MerchantsProduct> boothId_Product) {
        this.boothId_Product = boothId_Product;
    }

}
