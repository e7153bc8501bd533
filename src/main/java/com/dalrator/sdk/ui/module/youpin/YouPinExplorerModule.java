/*
 * Shows a list of items as cards with an image, a title, a sales count, a struck-through original
 * price, a current price and a button that opens the item's next module. setAndStart lets the base
 * module set itself up with the transaction and then installs the adapter. For each row, the
 * adapter reads the item's title and image directly and gets the sales and prices from JSON stored
 * in the subtitle. Rows are recycled, and a holder kept in the view's tag lets them skip repeated
 * lookups.
 */
package com.dalrator.sdk.ui.module.youpin;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class YouPinExplorerModule extends BaseSyncItemListModule {

    public YouPinExplorerModule(Context context) {
        super(context);
    }

    /**
     * Overrides the base hook with no action, so no select items are prepared for this list.
     */
    @Override
    protected void initSelectItems() {
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
        // The adapter is installed only after super.setAndStart has run. Each call replaces any
        // adapter set by an earlier call.
        setListAdapter(new YoupinAdapter(context));
    }

    class YoupinAdapter extends BaseSyncItemAdapter {
        /**
         * Base padding unit for the buy button: it gets 30 left and right and 10 top and bottom.
         */
        int pad = 10;

        public YoupinAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            // Inflation, view lookups and styling that does not depend on the item happen only
            // when a row is first created. Recycled rows get their holder back from the tag.
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = View.inflate(parent.getContext(),
                        ResourceIndex.getResourceId("R.layout.youpin_explorer_item"), null);

                holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_img"));
                holder.name = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_title"));
                holder.sellCount = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_sellcount"));
                holder.currentPrice = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_sellprice"));
                holder.buySoon = (AyButton) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_buysoon"));
                // The button's colours, text, padding and size are the same for every item, so
                // they are set once per created row rather than on every bind.
                holder.buySoon.setSpecialBtn(YouPinExplorerModule.this.context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
                holder.buySoon.setText("去购买");
                holder.buySoon.setAyPadding(pad * 3, pad, pad * 3, pad);
                holder.buySoon.setTextSize(12);
                holder.yuanjia = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.youpin_list_item_showprice"));
                // setFlags replaces all paint flags, so anti-aliasing has to be passed again
                // together with the strike-through.
                holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.currentPrice.setTextColor(ThemeColors.resolveThemeColor());

                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            // The base adapter's data must hold Item objects, because the cast would fail on
            // anything else.
            final Item item = (Item) getItem(position);

            holder.name.setText(item.getTitle());
            String subtitle = item.getSubtitle();
            // The subtitle carries the extra fields as JSON: Sales, originalPrice and
            // sellingPrice, each of which is optional. A subtitle that is not JSON, or is
            // malformed, leaves those views empty while the title and image still bind.
            holder.sellCount.setText("");
            // All three views are cleared before parsing because a recycled row would otherwise
            // keep the previous item's sales or prices whenever a key is missing.
            holder.yuanjia.setText("");
            holder.currentPrice.setText("");
            if (MousekeTools.isJsonString(subtitle)) {
                try {
                    JSONObject object = new JSONObject(subtitle);
                    if (object.has("Sales")) {
                        holder.sellCount.setText(object.getString("Sales"));
                    }
                    if (object.has("originalPrice")) {
                        // Both prices get the ShoppingPeople.RMB prefix. For example,
                        // originalPrice "99" is shown as that prefix followed by "99".
                        holder.yuanjia.setText(ShoppingPeople.RMB + object.getString("originalPrice"));
                    }
                    if (object.has("sellingPrice")) {
                        holder.currentPrice.setText(ShoppingPeople.RMB + object.getString("sellingPrice"));
                    }
                } catch (JSONException e) {
                    // A JSONException stops reading the remaining keys, but any fields already set
                    // stay on screen.
                    e.printStackTrace();
                }
            }
            item.showImg(holder.siv, "explorer", item);
            // A new listener is attached on every bind so that the click uses this row's item, not
            // the item that was shown when the view was first created.
            holder.buySoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.displayNextModule(YouPinExplorerModule.this.context);
                }
            });
            return convertView;
        }


    }

    /**
     * Caches a row's child views so that getView looks them up only once for each inflated row.
     */
    class MyViewHolder {
        SpotliveImageView siv;
        TextView name;
        TextView sellCount;
        TextView yuanjia;
        TextView currentPrice;
        AyButton buySoon;
    }

}
