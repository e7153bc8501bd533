/*
 * Binds each Merchants entry to a booth row inflated from a layout that ResourceIndex looks up by
 * name. When the list passes a recycled row, getView reads that row's cached views from its tag;
 * otherwise it inflates a new row and stores a ViewHolder on it. Each call then fills the row from
 * the booth at that position: image, name, spend level, business type, region, distance to its
 * first address and the joined product names.
 */
package com.dalrator.sdk.ui.view.adapter.booth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class YXBoothAdapter extends ListAdapter<Merchants> {

    public YXBoothAdapter(List<Merchants> data) {
        super(data);
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        ViewHolder holder;
        // A null item means there is no row to recycle, so the views are found once here and kept
        // in the holder, and every later bind of the same row skips findViewById.
        if (item == null) {
            holder = new ViewHolder();
            item = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.booth_item_yx"), null);
            holder.image = (SpotliveImageView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_img"));
            holder.boothName = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_name"));
            holder.consume = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_consume"));
            holder.type = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_type"));
            holder.address = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_street"));
            holder.distance = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_dis"));
            holder.taocan = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_tuan_txt"));
            holder.ratingBar = (RatingBar) item.findViewById(ResourceIndex.getResourceId("R.id.booth_item_yx_rat"));
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }

        Merchants booth = getItem(position);

        MerchantsImage.showPimgthumb(booth.getFirstImg(), holder.image);

        String name = booth.getName();
        holder.boothName.setText(name);

        // The spend text is the currency prefix, then the raw B_CONSUMPTION_LEVEL attribute, then
        // a per-person suffix, so an attribute of "50" shows as the prefix followed by "50/人".
        String consumer = ShoppingPeople.RMB + booth.getValueOtherAttr("B_CONSUMPTION_LEVEL") + "/人";
        holder.consume.setText(consumer);

        String type = booth.getValueOtherAttr("B_MAIN_BUSINESS");
        holder.type.setText(type);

        String stret = booth.getValueOtherAttr("B_REGION");
        holder.address.setText(stret);

        List<MerchantsAddress> addr = booth.getAddressesList();
        // The distance is cleared when the booth has no address, so a recycled row never keeps
        // the previous booth's distance text.
        if (addr != null && addr.size() > 0) {
            MerchantsAddress merchantsAddress = addr.get(0);
            holder.distance.setText(MerchantsTool.getDistanceToSaleAddress(merchantsAddress));
        } else {
            holder.distance.setText("");
        }

        // Each name is appended with a trailing comma and the last comma is then cut, so products
        // "A" and "B" build "A,B," and show "A,B". An empty list builds "", which holds no comma,
        // so the row shows empty text.
        List<MerchantsProduct> tuangou = booth.getAllCloudProducts();
        StringBuilder productName = new StringBuilder();
        for (MerchantsProduct p : tuangou) {
            productName.append(p.getName()).append(",");
        }
        String productNameStr = productName.toString();
        if (productNameStr.contains(","))
            productNameStr = productNameStr
                    .substring(0, productNameStr.length() - 1);
        holder.taocan.setText(productNameStr);

        return item;
    }


    /**
     * Holds the child views of one inflated row so that rebinding a recycled row needs no lookups.
     * It lives in the row's tag.
     */
    class ViewHolder {
        SpotliveImageView image;
        TextView boothName;
        TextView consume;
        TextView type;
        TextView address;
        TextView distance;
        TextView taocan;
        RatingBar ratingBar;
    }

}
