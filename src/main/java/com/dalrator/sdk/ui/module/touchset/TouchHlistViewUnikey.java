/*
 * Shows a title above a horizontally scrolling row of cards, each with an image, a title, a
 * struck-through show price and a sell price. getView inflates the layout once and fixes the row's
 * height through getViewHeight, which measures the image plus the title and price rows that any
 * card needs. initView then sets the title, stores the item as parentItem for the image loads, and
 * binds a TouchHadapter limited to itemCount children. Tapping a card calls that child's
 * displayNextModule, gated by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class TouchHlistViewUnikey extends TouchParent implements
        TouchSetItemInterface {
    private TextView title;
    private HorizontalListView horizontalListView;
    private LinearLayout mainLayout;

    private List<Item> showItems;

    private TouchHadapter touchHadapter;

    public TouchHlistViewUnikey(Context mContext) {
        super(mContext);
    }

    /**
     * Computes a fixed pixel height for the row so every card fits: image height, plus a title
     * band and a price band when any shown child needs them.
     */
    private int getViewHeight() {
        int availableHeight = 0;
        int columns = 3;
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        List<Item> items = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        // With no child list the sentinel height_warp is returned, and getView then keeps the
        // list's inflated height.
        if (items == null) {
            return height_warp;
        }
        // Keeps only the first itemCount children, matching what initView will later bind.
        if (items.size() <= itemCount) {
            showItems = items;
        } else {
            showItems = new ArrayList<Item>();
            for (int i = 0; i < itemCount; i++) {
                showItems.add(items.get(i));
            }
        }
        // Three images with a padding gap before, between and after them; e.g. 1080 px and padding
        // 10 gives (1080 - 40) / 3 = 346 px per image.
        int spaceH = (SpotliveTabBarRootActivity.getScreenWidth() - pad_total_layout
                * (columns + 1));
        int width;
        width = spaceH / columns;
        if (showItems.size() > 0) {
            // The first child alone sets the image height used for the whole row.
            BitmapDisplaySize size = MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(width,
                            showItems.get(0));
            boolean titleState = false;
            boolean priceState = false;
            for (Item item : showItems) {
                String title = item.getTitle();
                String sellPrice = item.getSellPrice();
                String showPrice = item.getShowPrice();
                // One child with a non-empty title that hideTitle does not hide is enough to
                // reserve the title band.
                if (title != null && !title.equals("")) {
                    if (!MousekeTools.hideTitle(item)) {
                        titleState = true;
                    }
                }
                // A child with either a sell price or a show price reserves the price band.
                if ((sellPrice == null || sellPrice.equals(""))
                        && (showPrice == null || showPrice.equals(""))) {
                } else {
                    priceState = true;
                }
            }
            // The title band is two paddings plus 30 sp converted to pixels; the price band is 25
            // sp.
            int titleHeight = titleState ? pad_total_layout * 2
                    + DensityUtil.sp2px(mContext, 30) : 0;
            int priceHeight = priceState ? DensityUtil.sp2px(mContext, 25) : 0;
            availableHeight = titleHeight + size.getHeight() + priceHeight;
        } else {
            // With no children the image is taken as a square of the column width, so the height
            // equals that width.
            BitmapDisplaySize size = new BitmapDisplaySize();
            size.setWidth(width);
            size.setHeight(width);
            availableHeight = size.getHeight();
        }

        return availableHeight;
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        if (mainLayout == null) {

            mainLayout = (LinearLayout) View.inflate(mContext,
                    ResourceIndex.getResourceId("R.layout.touch_hlistview"),
                    null);
            mainLayout.setPadding(pad_total_layout, pad_total_layout,
                    pad_total_layout, pad_total_layout);
            title = (TextView) mainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.touch_hlistview_title"));
            horizontalListView = (HorizontalListView) mainLayout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.touch_hlistview"));
            // Asks ancestor views not to intercept the current touch event stream.
            mainLayout.requestDisallowInterceptTouchEvent(true);
            int height = getViewHeight();
            // Only a measured height is applied; the sentinel leaves the inflated layout params in
            // place.
            if (height != height_warp) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                horizontalListView.setLayoutParams(params);
            }

        }
        return mainLayout;
    }

    @Override
    public void initView() {
        // Stored so each card's showImg call gets this item as its parent.
        parentItem = item;
        if (MousekeTools.hideTitle(item)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(item.getTitle());
            title.setVisibility(View.VISIBLE);
            title.setPadding(0, 0, 0, pad_total_layout);
        }
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        List<Item> items = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        // With a null child list no adapter or click listener is set.
        if (items != null) {
            if (items.size() <= itemCount) {
                showItems = items;
            } else {
                showItems = new ArrayList<Item>();
                for (int i = 0; i < itemCount; i++) {
                    showItems.add(items.get(i));
                }
            }

            touchHadapter = new TouchHadapter(showItems, mContext);
            horizontalListView.setAdapter(touchHadapter);
            horizontalListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // getItem returns the Item itself, so the cast holds.
                            if (AvoidDoubleClick.clickAble())
                                ((Item) touchHadapter.getItem(position))
                                        .displayNextModule(mContext);
                        }
                    });
        }
    }

    class ViewHolder {
        SpotliveImageView icon;
        TextView title;
        TextView oldPrice;
        TextView currentPrice;
    }

    /**
     * Builds the cards; every card shares one image size and one title width taken from the screen
     * width.
     */
    class TouchHadapter extends BaseAdapter {
        List<Item> showItems;
        Context context;
        LinearLayout.LayoutParams iconParams;
        int layoutPad;
        int imgWidth;
        BitmapDisplaySize displaySize;
        LinearLayout.LayoutParams titleParams;

        public TouchHadapter(List<Item> showItems, Context context) {
            this.showItems = showItems;
            this.context = context;
            this.layoutPad = pad_total_layout;
            // Same width formula as getViewHeight, so the measured row height matches the images
            // drawn here.
            imgWidth = (SpotliveTabBarRootActivity.getScreenWidth() - layoutPad * 4) / 3;
            // Image height comes from the first child, or equals the width when there are no
            // children.
            if (showItems.size() > 0) {
                displaySize = MousekeTools
                        .getBitmapDisplaySizeFromItemAndWidth(imgWidth,
                                showItems.get(0));
                iconParams = new LinearLayout.LayoutParams(imgWidth,
                        displaySize.getHeight());
            } else {
                displaySize = new BitmapDisplaySize();
                displaySize.setWidth(imgWidth);
                displaySize.setHeight(imgWidth);
                iconParams = new LinearLayout.LayoutParams(imgWidth,
                        imgWidth);
            }
            // The title is as wide as the image, so long titles ellipsize within the card.
            titleParams = new LinearLayout.LayoutParams(imgWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getCount() {
            return showItems.size();
        }

        @Override
        public Object getItem(int position) {
            return showItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = showItems.get(position);
            ViewHolder holder;
            // Styling that never changes per item is done only when a card view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View
                        .inflate(
                                context,
                                ResourceIndex
                                        .getResourceId("R.layout.touch_hlist_item"),
                                null);
                holder.icon = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.touch_hlist_item_icon"));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setLayoutParams(iconParams);
                holder.title = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.touch_hlist_item_title"));
                holder.oldPrice = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.touch_hlist_item_old_price"));
                holder.currentPrice = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.touch_hlist_item_current_price"));

                holder.title.setLayoutParams(titleParams);
                holder.title.setGravity(Gravity.CENTER);
                // setFlags replaces all paint flags with strike-through plus anti-aliasing.
                holder.oldPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG);
                holder.oldPrice.setTextColor(ThemeColors.slateGray);
                holder.currentPrice.setTextColor(ThemeColors.scarletRed);
                holder.title.setSingleLine();
                holder.title.setEllipsize(TextUtils.TruncateAt.END);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title visibility is set on every bind because a recycled card may have hidden it for
            // another item.
            if (MousekeTools.hideTitle(item)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
            }
            holder.title.setTextColor(item.getTitleColor());

            String oldPrice = item.getShowPrice();
            String currentPrice = item.getSellPrice();
            // A null or empty price hides that price.
            if (TextUtils.isEmpty(oldPrice)) {
                holder.oldPrice.setVisibility(View.GONE);
            } else {
                holder.oldPrice.setText(ShoppingPeople.RMB + oldPrice);
                holder.oldPrice.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(currentPrice)) {
                holder.currentPrice.setVisibility(View.GONE);
            } else {
                holder.currentPrice.setText(ShoppingPeople.RMB
                        + currentPrice);
                holder.currentPrice.setVisibility(View.VISIBLE);
            }
            holder.title.setText(item.getTitle());
            // Loads the item's image into the icon, passing parentItem as set by initView.
            item.showImg(holder.icon, "flyer", parentItem);

            return convertView;
        }

    }

}
