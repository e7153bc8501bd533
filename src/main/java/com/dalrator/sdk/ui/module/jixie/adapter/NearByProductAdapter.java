/*
 * Renders nearby products as rows with a thumbnail, a name and a styled call button, reusing rows
 * through a ViewHolder kept in the view tag. It extends BaseProductAdapter directly instead of the
 * adapter base used beside it and keeps its own button padding. Rows are reported as disabled, and
 * the edit, detail and shopping-cart callbacks required by the base type have empty bodies.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class NearByProductAdapter extends BaseProductAdapter{
    /**
     * Base padding unit for the call button; horizontal padding is three times this value, so 10
     * gives 30 by 10.
     */
    private int aybtnPad = 10;
    public NearByProductAdapter(List<MerchantsProduct> data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row is looked up and styled; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.jx_nearby_hasimg_item"), null);
            holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_img"));
            holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_name"));
            holder.address = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_address"));
            holder.type = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_type"));
            holder.distance = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_distance"));
            holder.call = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_nearby_item_phone"));
            holder.call.setSpecialBtn(parent.getContext(), Color.GRAY,ThemeColors.lightGray,ThemeColors.white);
            holder.call.setText("联系他(她)");
            holder.call.setAyPadding(aybtnPad*3, aybtnPad, aybtnPad*3, aybtnPad);
            holder.call.setTextSize(13);
            // The tag lets later binds of this recycled row reach its cached views.
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        MerchantsProduct product = this.data.get(position);

        // Of the cached views, only the name and thumbnail are set from the product on each bind.
        holder.name.setText(product.getName());
        MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);

        return convertView;
    }

    /**
     * Keeps the row's child views so lookups happen once per inflated row.
     */
    class ViewHolder{
        SpotliveImageView img;
        TextView name;
        TextView address;
        TextView type;
        TextView distance;
        AyButton call;
    }

    /**
     * Every row is disabled, so ListView dispatches no item clicks or selection for it.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }



    /**
     * These base-type callbacks have empty bodies, so calling them on this adapter changes
     * nothing.
     */
    @Override
    public void canEditProductDetails() {

    }
    @Override
    public void showProductDetailsAndShowEditNum() {

    }

    @Override
    public void showProductDetailsAndHideEditNum() {

    }

    @Override
    public void notifyDatas(View progressBar) {
        // Skips the refresh entirely when data is null; otherwise the bar is hidden, the list
        // refreshed, and the bar shown again.
        if (data != null) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            notifyDataSetChanged();
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener listener) {

    }
}
