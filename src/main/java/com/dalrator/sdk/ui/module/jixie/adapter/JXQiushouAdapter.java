/*
 * Shows a product list in one row layout with price, location, post time and thumbnail, plus an
 * edit bar holding modify and delete buttons. On each bind, the showEditView flag decides whether
 * the edit bar or the time shows, and when a row is tapped it decides whether the details frame
 * opens. Modify stores the product in the static JXBaseReleaseModule.editProduct and opens an
 * editing module; delete passes the product to deleteProductListener if one is set.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class JXQiushouAdapter extends JXBaseProductAdapter {

    public JXQiushouAdapter(List<MerchantsProduct> data) {
        super(data);
    }

    /**
     * Caches one row's child views and is kept as the row's tag, so findViewById runs only when a
     * view is first inflated.
     */
    class ViewHolder {
        SpotliveImageView img;
        TextView name;
        TextView price;
        TextView address;
        TextView time;
        LinearLayout editMain;
        AyButton modify;
        AyButton delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(),
                    ResourceIndex.getResourceId("R.layout.jx_qiushou_item"), null);
            holder.img = (SpotliveImageView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_qiushou_item_img"));
            holder.name = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_qiushou_item_name"));
            holder.address = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_qiushou_item_address"));
            holder.price = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_qiushou_item_price"));
            holder.time = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_qiushou_item_time"));
            holder.editMain = (LinearLayout) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_main"));
            holder.modify = (AyButton) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_modify"));
            holder.delete = (AyButton) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_delete"));

            // Button colours, labels, padding and text size don't depend on the product, so they
            // are set once at creation; the padding is three times aybtnPad on the sides and
            // aybtnPad at top and bottom.
            holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK, ThemeColors.lightGray,
                    ThemeColors.white);
            holder.modify.setText("编辑");
            holder.modify.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.modify.setTextSize(13);

            holder.delete.setSpecialBtn(parent.getContext(), ThemeColors.scarletRed,
                    ThemeColors.lightGray, ThemeColors.white);
            holder.delete.setText("删除");
            holder.delete.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.delete.setTextSize(13);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind rewrites all text, the thumbnail and all three listeners, so nothing from a
        // previous row survives on a reused view.
        final MerchantsProduct product = data.get(position);
        holder.name.setText(product.getName());
        holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));
        String add = "所在地\t:\t" + product.getValueOtherAttr("P_REGION");
        holder.address.setText(add);
        holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
        MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);

        // The listener reads showEditView when the row is tapped, not when it is bound, so
        // switching modes takes effect without rebinding.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showEditView) {// 非编辑狀態
                    BaseProductDetailsModule.currentProduct = product;
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiushou, parent.getContext());
                }
            }
        });

        // Both the edit bar and the time are set on every bind, so a reused row always matches the
        // current mode.
        if (showEditView) {
            holder.editMain.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.editMain.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
        }

        // 修改
        holder.modify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product to edit is stored in the static field first; then an Item with type
                // "1", option1 "173" and spot layout 173 is built and asked to open the next
                // module.
                JXBaseReleaseModule.editProduct = product;
                Item item = new Item();
                item.setType(String.valueOf(1));
                item.setOption1(String.valueOf(173));
                item.setSpotLayout(Long.parseLong(173 + ""));
                item.displayNextModule(parent.getContext());
            }
        });

        holder.delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, tapping delete has no effect.
                if(deleteProductListener!=null)
                    deleteProductListener.delete(product);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the ListView treat no row as enabled for item
        // clicks or selection; taps reach rows only through the OnClickListeners set in getView.
        return false;
    }

    @Override
    public void notifyDatas(View mProductListBox) {
        // On an empty or null list this calls notifyDataSetChanged and returns without toggling
        // the list box, so rows already on screen are cleared.
        if (data == null || data.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        // For a non-empty list, the box is hidden during notifyDataSetChanged and shown again
        // afterwards, so it ends up visible; a null box is skipped in both steps.
        if (mProductListBox != null) {
            mProductListBox.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
        if (mProductListBox != null) {
            mProductListBox.setVisibility(View.VISIBLE);
        }
    }
}
