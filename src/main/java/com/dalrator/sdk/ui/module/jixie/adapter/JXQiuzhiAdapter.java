/*
 * Binds a list of MerchantsProduct records to list rows that show the name, region, price, posting
 * date and the poster's avatar, plus an edit and a delete button. getView reuses rows through a
 * ViewHolder stored as the view's tag, so view lookups and button styling run only when a row is
 * first inflated. The inherited showEditView flag switches every row between browse mode, where
 * tapping a row opens the detail screen, and edit mode, where the button strip replaces the date.
 * Both navigation paths pass the chosen product on by writing a static field
 * (BaseProductDetailsModule.currentProduct or JXBaseReleaseModule.editProduct) before the next
 * screen is shown.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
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

public class JXQiuzhiAdapter extends JXBaseProductAdapter {
    public JXQiuzhiAdapter(List<MerchantsProduct> data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh inflate with one-time setup; otherwise the holder
        // tagged during that setup is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.jx_qiuzhi_item"), null);
            holder.image = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzhi_item_img"));
            holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzhi_item_name"));
            holder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzhi_item_price"));
            holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzhi_item_time"));
            holder.address = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_qiuzhi_item_address"));
            holder.editMain = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_main"));
            holder.modify = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_modify"));
            holder.delete = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.jx_edit_child_delete"));

            // Button styling does not depend on the product, so it is done once per inflated row
            // rather than on every bind.
            holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK, ThemeColors.lightGray, ThemeColors.white);
            holder.modify.setText("编辑");
            holder.modify.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.modify.setTextSize(13);
            holder.delete.setSpecialBtn(parent.getContext(), ThemeColors.scarletRed, ThemeColors.lightGray, ThemeColors.white);
            holder.delete.setText("删除");
            holder.delete.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
            holder.delete.setTextSize(13);
            // The tag is what the else branch reads back; without it getTag would return null and
            // the first field access on a recycled row would throw.
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        final MerchantsProduct product = this.data.get(position);

        holder.name.setText(product.getName());
        // Extra attributes are looked up by key, and the region value is shown after a label and
        // tab separators.
        String address = "所在地\t:\t" + product.getValueOtherAttr("P_REGION");
        holder.address.setText(address);
        holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));
        holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
        // A new listener is attached on every bind so that it captures this position's product and
        // not the one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showEditView is read when the tap happens, so switching edit mode affects
                // existing rows without rebinding them.
                if(!showEditView){
                    BaseProductDetailsModule.currentProduct = product;
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiuzhi, parent.getContext());
                }
            }
        });

        // The edit strip and the date are shown one at a time: in edit mode the buttons take the
        // date's place.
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
                // The product to edit is handed over through a static field that must be set
                // before the release module is displayed.
                JXBaseReleaseModule.editProduct = product;
                // Builds an Item with fixed type and layout values and asks it to display its
                // module.
                Item item = new Item();
                item.setType(String.valueOf(1));
                item.setOption1(String.valueOf(174));
                item.setSpotLayout(Long.parseLong(String.valueOf(174)));
                item.displayNextModule(parent.getContext());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is delegated to the inherited listener; with none registered the tap
                // does nothing.
                if (deleteProductListener != null) deleteProductListener.delete(product);
            }
        });

        // The avatar comes from releaseInfo when present, otherwise from the cloud author; if both
        // are missing the image keeps whatever a previous bind put there.
        if (product.releaseInfo == null) {
            UserInfo userInfo = product.getCloudAuthor();
            if (userInfo != null) userInfo.showPersonImg(holder.image);
        } else {
            product.releaseInfo.showPersonImg(holder.image);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        SpotliveImageView image;
        TextView name;
        TextView address;
        TextView price;
        TextView time;
        LinearLayout editMain;
        AyButton modify;
        AyButton delete;
    }

    /**
     * Returning false makes ListView treat every row as disabled, so item clicks are not
     * dispatched and taps reach only the listeners set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    @Override
    public void notifyDatas(View progressBar) {
        // Refreshes only when a backing list exists; with null data neither the list nor the
        // progress bar is touched.
        if (data != null) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            notifyDataSetChanged();
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }

}
