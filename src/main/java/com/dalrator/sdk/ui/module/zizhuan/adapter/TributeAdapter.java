/*
 * Turns UserInfo items into rows in one of two layouts, chosen by the type field. type_myTudi
 * shows a round avatar, the name and the date; type_tudi_jingong, the default, shows the name, the
 * date and an RMB amount. The type is used twice: when a row is inflated it sets the weight and
 * gravity on the children's LinearLayout params, and on every bind it sets which of the icon and
 * money views is visible. Because the params are set only at inflation, setType has to be called
 * before rows are created, since recycled rows keep the weights they were built with.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class TributeAdapter extends ListAdapter<UserInfo> {

    public static final int type_myTudi = 1;
    public static final int type_tudi_jingong = 2;
    private int type = type_tudi_jingong;

    public TributeAdapter(List<UserInfo> module9s) {
        super(module9s);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        VH vh;
        if (contentView == null) {
            vh = new VH();
            contentView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.zizhuan_tribute_item"), null);
            vh.name = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.tribute_item_name"));
            vh.date = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.tribute_item_phone"));
            vh.money = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.tribute_item_money"));
            vh.iconLayout = (LinearLayout) contentView.findViewById(ResourceIndex.getResourceId("R.id.tribute_item_icon_layout"));
            vh.icon = (SpotliveImageView) contentView.findViewById(ResourceIndex.getResourceId("R.id.tribute_item_icon"));

            // These casts need each child to sit directly inside a LinearLayout; any other parent
            // gives a different params class and the cast throws.
            LinearLayout.LayoutParams layoutParams_name = (android.widget.LinearLayout.LayoutParams) vh.name.getLayoutParams();
            LinearLayout.LayoutParams layoutParams_date = (android.widget.LinearLayout.LayoutParams) vh.date.getLayoutParams();
            LinearLayout.LayoutParams layoutParams_money = (android.widget.LinearLayout.LayoutParams) vh.money.getLayoutParams();
            LinearLayout.LayoutParams layoutParams_icon = (android.widget.LinearLayout.LayoutParams) vh.iconLayout.getLayoutParams();

            // Weights split the row's spare width in proportion. For type_tudi_jingong the weights
            // 1, 2 and 1 give the date 2 of 4 shares, which is half the spare space. A type that
            // matches neither constant leaves the params as inflated.
            switch (type) {
                case type_myTudi:
                    layoutParams_icon.weight = 1;
                    layoutParams_name.weight = 1;
                    layoutParams_date.weight = 2;
                    layoutParams_icon.gravity = Gravity.LEFT;
                    layoutParams_name.gravity = Gravity.LEFT;
                    layoutParams_date.gravity = Gravity.RIGHT;
                    vh.iconLayout.setLayoutParams(layoutParams_icon);
                    vh.name.setLayoutParams(layoutParams_name);
                    vh.date.setLayoutParams(layoutParams_date);
                    break;
                case type_tudi_jingong:
                    layoutParams_name.weight = 1;
                    layoutParams_date.weight = 2;
                    layoutParams_money.weight = 1;
                    layoutParams_name.gravity = Gravity.LEFT;
                    layoutParams_date.gravity = Gravity.CENTER;
                    layoutParams_money.gravity = Gravity.RIGHT;
                    vh.name.setLayoutParams(layoutParams_name);
                    vh.date.setLayoutParams(layoutParams_date);
                    vh.money.setLayoutParams(layoutParams_money);
                    break;
            }
            contentView.setTag(vh);
        } else {
            vh = (VH) contentView.getTag();
        }

        UserInfo userInfo = getItem(position);
        // Binding runs only for a non-null item.
        if (userInfo != null) {
            vh.name.setText(userInfo.getShowName(true));
            vh.date.setText(MousekeTools.getDateFromTime(userInfo.tieDate, "yyyy-MM-dd HH:mm"));
            switch (type) {
                case type_myTudi:
                    // The money view is hidden in this layout, which is why its params were left
                    // untouched at inflation.
                    LoadImage.displayCircleImage(userInfo.getOttUserIconImageUrl(), vh.icon, ResourceIndex.getResourceId("R.drawable.profile"));
                    vh.iconLayout.setVisibility(View.VISIBLE);
                    vh.money.setVisibility(View.GONE);
                    break;
                case type_tudi_jingong:
                    vh.iconLayout.setVisibility(View.GONE);
                    vh.money.setVisibility(View.VISIBLE);
                    // The amount is formatted with getShowDouble3 and prefixed with
                    // ShoppingPeople.RMB, and visibility is set on every bind rather than only at
                    // inflation.
                    vh.money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble3(userInfo.total));
                    break;
            }
        }
        return contentView;
    }

    class VH {
        LinearLayout iconLayout;
        SpotliveImageView icon;
        TextView name;
        TextView date;
        TextView money;
    }
    
    /**
     * Changes only which branch later inflations and binds take. Rows already inflated keep their
     * weights and gravity, and nothing here refreshes the list.
     */
    public void setType (int type) {
        this.type = type;
    }
}
