/*
 * Binds MerchantsProduct records to list rows that show the first product image as a thumbnail,
 * the name, a type and a region attribute, the posting date, and an edit and a delete button.
 * getView inflates and styles a row once, keeps its child views in a ViewHolder stored as the view
 * tag, and rebinds recycled rows from that holder. The inherited showEditView flag chooses between
 * browse mode, where a tap opens the detail screen, and edit mode, where the button strip replaces
 * the date. The selected product reaches the next screen through a static field written just
 * before navigation.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class JXQiuzuAdapter extends JXBaseProductAdapter {
    public JXQiuzuAdapter(List<MerchantsProduct> data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Fresh rows are inflated, looked up and styled here; recycled rows skip all of that and
        // recover their holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.jx_qiuzu_item"), null);
            holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzu_item_img"));
            holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzu_item_name"));
            holder.address = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzu_item_address"));
            holder.type = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzu_item_type"));
            holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzu_item_time"));
            holder.editMain = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_main"));
            holder.modify = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_modify"));
            holder.delete = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_delete"));

            // Button text, colors and padding are the same for every product, so they are set only
            // at inflate time.
            holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK, ThemeColors.lightGray, ThemeColors.white);
            holder.modify.setText("编辑");
            holder.modify.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.modify.setTextSize(13);
            holder.delete.setSpecialBtn(parent.getContext(), ThemeColors.scarletRed, ThemeColors.lightGray, ThemeColors.white);
            holder.delete.setText("删除");
            holder.delete.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.delete.setTextSize(13);
            // Storing the holder is required for the else branch; a missing tag would make the
            // next rebind fail on a null holder.
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        final MerchantsProduct product = this.data.get(position);

        holder.name.setText(product.getName());
        // The thumbnail is taken from the product's first image; the image view is rebound on
        // every call so recycled rows don't keep an old picture.
        MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
        // Both attributes are fetched by key and prefixed with a label and tab separators before
        // display.
        String attr = "机型\t:\t" + product.getValueOtherAttr("P_TYPE");
        holder.type.setText(attr);
        String address = "所在地\t:\t" + product.getValueOtherAttr("P_REGION");
        holder.address.setText(address);
        holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
        // The listener is recreated per bind so it closes over this position's product rather than
        // a stale one from row recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked at tap time, so rows already on screen follow edit-mode
                // changes without a rebind.
                if (!showEditView) {
                    BaseProductDetailsModule.currentProduct = product;
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiuzu, parent.getContext());
                }
            }
        });

        // Edit mode swaps the date for the button strip; browse mode does the reverse.
        if (showEditView) {
            holder.editMain.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.editMain.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
        }

        holder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is published through a static field before navigation, so the field
                // must be set before displayNextModule runs.
                JXBaseReleaseModule.editProduct = product;
                // Describes the next module with fixed type and layout values and lets the Item
                // display it.
                Item item = new Item();
                item.setType(String.valueOf(1));
                item.setOption1(String.valueOf(171));
                item.setSpotLayout(Long.parseLong(String.valueOf(171)));
                item.displayNextModule(parent.getContext());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete only notifies the inherited listener; if none is set the button has no
                // effect.
                if (deleteProductListener != null) deleteProductListener.delete(product);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so each lookup happens once per inflated row.
     */
    class ViewHolder {
        TextView name;
        SpotliveImageView img;
        TextView type;

        TextView address;

        TextView time;
        LinearLayout editMain;
        AyButton modify;
        AyButton delete;
    }

    /**
     * Rows report themselves disabled, so ListView sends no item clicks and only the listeners
     * attached in getView respond.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    @Override
    public void notifyDatas(View progressBar) {
        // Nothing happens when data is null; otherwise the progress bar is hidden, the list is
        // refreshed, and the bar is made visible again.
        if (data != null) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            notifyDataSetChanged();
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }

}
