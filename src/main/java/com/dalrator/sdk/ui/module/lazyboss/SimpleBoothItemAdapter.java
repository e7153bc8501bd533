/*
 * Renders each merchant row as a thumbnail, a name, a fixed look-label and a trailing icon, and
 * opens that merchant's details when the row is tapped. The constructor sizes the thumbnail and
 * the trailing icon once from the screen width. getView then applies those same LayoutParams
 * objects to every inflated row and keeps a ViewHolder in the row's tag. Items come from the base
 * adapter's getItem and are cast to Merchants.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothListViewAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SimpleBoothItemAdapter extends BaseBoothListViewAdapter {

    int minHeight;
    LinearLayout.LayoutParams minIconP;
    LinearLayout.LayoutParams rightIconP;

    public SimpleBoothItemAdapter(Context context) {
        super(context);
        // Despite its name this holds one fifth of the screen width. On a 1080-pixel screen the
        // thumbnail is 216 wide and (216*4)/5 = 172 high after integer division.
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        minHeight = (screenWidth * 4) / 5;

        minIconP = new LinearLayout.LayoutParams(screenWidth, minHeight);
        minIconP.gravity = Gravity.CENTER;

        // The trailing icon is square, its side taken from getRightSize applied to a twentieth of
        // the screen width and truncated to int.
        int w = (int) MousekeTools
                .getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 20, 0f, 0f);
        rightIconP = new LinearLayout.LayoutParams(w, w);
        rightIconP.gravity = Gravity.CENTER;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation, view lookups and layout params happen only for a new row. Recycled rows get
        // their holder back from the tag, so every per-item field below must be set again on each
        // call.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext,
                    ResourceIndex.getResourceId("R.layout.simple_booth_item"), null);
            holder.booth_icon = (SpotliveImageView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.simple_booth_item_icon"));
            holder.booth_name = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.simple_booth_item_name"));
            holder.txt_enter = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.simple_booth_item_enter"));
            holder.right_icon = (ImageView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.simple_booth_item_right"));
            holder.booth_icon.setLayoutParams(minIconP);
            holder.right_icon.setLayoutParams(rightIconP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Merchants booth = (Merchants) getItem(position);

        MerchantsImage.showPimgthumb(booth.getFirstImg(), holder.booth_icon);
        holder.booth_name.setText(booth.getName());

        holder.txt_enter.setText(MousekeTools.getTextFromResId(mContext, "_have_a_look_"));

        holder.right_icon.setImageResource(MousekeTools.getRightIconRes());
        // A fresh listener is set on each bind so that a recycled row opens the merchant it now
        // shows, captured in the final booth. clickAble drops rapid repeat taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Merchants.showBoothDetails(mContext, booth);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        SpotliveImageView booth_icon;
        TextView booth_name;
        TextView txt_enter;
        ImageView right_icon;
    }

}
