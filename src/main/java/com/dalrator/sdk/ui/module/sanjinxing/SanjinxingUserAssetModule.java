/*
 * Lists the user's Sanjinxing assets, with each row showing a product's time and its start and end
 * point names. setAndStart installs a row adapter on the base list module and asks it to load the
 * assets. Tapping a row stores that product in Sanjinxing_BuyerBidsModule.currentProduct, a static
 * field that module reads when it starts, and then moves to the next UI.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewModule;

public class SanjinxingUserAssetModule extends BaseUserAssetListViewModule {
    private MyAdapter myAdapter;

    public SanjinxingUserAssetModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        myAdapter = new MyAdapter();
        setUserAssetListAdapter(myAdapter);
        getUserAssets(false, null);
    }

    class MyAdapter extends BaseUserAssetListViewAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Text size and colour are applied only when a row is inflated. Recycled rows reuse
            // the holder stored as the view's tag and keep that styling.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.sanjinxing_asset_item"), null);
                holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_item_time"));
                holder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_address_start"));
                holder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_asset_address_end"));
                holder.time.setTextSize(currentTxtSize);
                holder.start.setTextSize(currentTxtSize);
                holder.end.setTextSize(currentTxtSize);
                holder.time.setTextColor(ThemeColors.slateGray);
                holder.start.setTextColor(ThemeColors.slateGray);
                holder.end.setTextColor(ThemeColors.slateGray);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MerchantsProduct product = (MerchantsProduct) getItem(position);
            String time = SanjinxingTools.getSanjinxingAttrValue(product, "TIME");
            holder.time.setText(time);

            String start = SanjinxingTools.getSanjinxingAttrValue(product, "STARTPOINTNAME");
            String end = SanjinxingTools.getSanjinxingAttrValue(product, "ENDPOINTNAME");
            // Visibility is set on both branches because a recycled row may have hidden this line
            // for an earlier product. A null or empty name hides the line.
            if (start != null && !"".equals(start)) {
                holder.start.setVisibility(View.VISIBLE);
                holder.start.setText(start);
            } else {
                holder.start.setVisibility(View.GONE);
            }
            if (end != null && !"".equals(end)) {
                holder.end.setVisibility(View.VISIBLE);
                holder.end.setText(end);
            } else {
                holder.end.setVisibility(View.GONE);
            }
            // A fresh listener is set on every bind so that a recycled row acts on its current
            // position. The product is looked up again at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sanjinxing_BuyerBidsModule reads this static in setAndStart and calls getId
                    // on it, so it must be assigned before that module is shown.
                    Sanjinxing_BuyerBidsModule.currentProduct = (MerchantsProduct) getItem(position);
                    MousekeTools.displayNextUi(null, null, 10120, "", null, SpotLiveEngine.userInfo, context);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three row TextViews so that findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView time, start, end;
    }
}
