/*
 * Shows the user's saved "flyer" favorites in a list, reloading them from FavoriteTools on start,
 * on resume and when setFavorite is called. setAndStart builds the list and wires two gestures: a
 * tap opens the item's next module, and a long press opens a confirm dialog that sends a delete
 * request and drops the row locally. The module's items field and the adapter's items field point
 * at the same list after setItems, so they must be replaced together through notifyItems. The
 * adapter inflates a goods row, sizes the icon from the item's bitmap with a minimum height, hides
 * the price block and loads the image by URL.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class FlyerFavoriteModule extends SpotliveModule implements
        FavoriteListener {

    /**
     * Created only in setAndStart and null before it, which is why setFavorite and
     * spotliveOnResume check it before use.
     */
    FlyerFavoriteAdapter favoriteAdapter;

    /**
     * Starts as an empty list so the size check in spotliveOnResume works even if it runs before
     * setAndStart has loaded anything.
     */
    List<Item> items;

    /**
     * Caches a row's child views on the row via setTag, so a recycled row skips the findViewById
     * lookups.
     */
    class MyViewHolder {
        SpotliveImageView siv;
        TextView name, desc, yuanjia, currentPrice;
        PostImageState pis;
    }

    public FlyerFavoriteModule(Context context) {
        super(context);
        this.listView = new RefreshListView(context);
        this.items = new ArrayList<Item>();
    }

    @Override
    public void setAndStart(AyTransaction transactionpy) {
        if (!CurrentApp.currentAppIsMingde()) {
            hideTitle();
        } else
            setTitle("我的收藏");
        setNodataDesc(MousekeTools.getTextFromResId(context,
                ResourceIndex.getResourceId("R.string._go_to_the_collection_")));
        currentLayout.addView(listView, params);
        favoriteAdapter = new FlyerFavoriteAdapter(context);
        // Loaded before setAdapter because the adapter's getCount reads items.size() as soon as
        // the list attaches it.
        items = FavoriteTools.getAllMyFavoriteItems("flyer");
        favoriteAdapter.setItems(items);
        listView.setAdapter(favoriteAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (AvoidDoubleClick.clickAble()) {
                    // Converts a list position to an items index by removing header rows; with one
                    // header, position 1 maps to items index 0.
                    int index = arg2 - listView.getHeaderViewsCount();
                    // Stores the tapped entry in the inherited item field before asking it to open
                    // its next module.
                    item = items.get(index);
                    item.displayNextModule(context);
                }
            }
        });

        // Long press offers to remove the favorite; the list has one header row
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // Uses a fixed offset of one instead of getHeaderViewsCount; with a single header,
                // position 3 becomes items index 2.
                showDeleteDialog(arg2 - 1);
                return true;
            }
        });

    }

    /**
     * Builds the confirm dialog on the top activity from ActivityStack rather than on the module's
     * context. The button labelled with R.string.positive sits in the negative slot and performs
     * the delete, while the one labelled cancel only dismisses.
     */
    private void showDeleteDialog(final int position) {

        CustomDialog.Builder builder = new CustomDialog.Builder(
                (Context) (ActivityStack.lastReference().get()));
        builder.setTitle(getResources().getString(ResourceIndex.getResourceId(
                "R.string.historical_delete")) + " " + items.get(position).getTitle() + " ?");
        builder.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                            // Looks up the stored favorite record by item id and passes this
                            // module as the FavoriteListener for the request's callbacks.
                            FavoriteTools.sendFavoriteDeleteRequest(
                                    FavoriteTools.getFavoriteItemFromItemId(items
                                            .get(position).getItemId()),
                                    context, FlyerFavoriteModule.this,
                                    "picture");
                            // Removes the row locally right after sending the request, without
                            // waiting for a result, then redraws using the same list reference.
                            items.remove(position);
                            favoriteAdapter.notifyItems(items);
                        }
                    }
                });

        builder.setPositiveButton(ResourceIndex.getResourceId("R.string.cancel"),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                        }
                    }

                });

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void setFavorite() {
        if (favoriteAdapter != null) {
            items = FavoriteTools.getAllMyFavoriteItems("flyer");
            favoriteAdapter.notifyItems(items);
        }
    }

    /**
     * The add and cancel outcomes are accepted but not acted on here; the list changes only
     * through the reloads and the local removal.
     */
    @Override
    public void addSuccess() {

    }

    @Override
    public void cancelSuccess() {

    }

    class FlyerFavoriteAdapter extends BaseAdapter {

        List<Item> items;

        Context context;

        LinearLayout.LayoutParams currentIconP;

        LinearLayout.LayoutParams minIconP;

        /**
         * Refreshed on every getCount call, so it holds the size seen at the last layout pass.
         */
        int count;

        /**
         * txtSize is the app's default spacing minus 3, and each text view below subtracts a
         * further amount from it.
         */
        int minHeight, iconWidth, txtSize = AppHelper.defaultSpacing - 3,
                layoutPad;

        public FlyerFavoriteAdapter(Context context) {
            this.context = context;
            // On a 1080-pixel-wide screen, iconWidth is 270, minHeight is 270*3/4 = 202 and
            // layoutPad is 1080/80 = 13, after integer truncation.
            iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
            minHeight = iconWidth * 3 / 4;
            minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
            minIconP.gravity = Gravity.CENTER;
            layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        }

        @Override
        public int getCount() {
            count = items.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, and getItemId returns 0; the click handlers read items
            // directly, so neither value is used by them.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MyViewHolder holder;
            // Styling runs only when a new row is inflated, because a recycled row keeps its
            // padding, paint flags, sizes and colors.
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_tirekind_goods_item"),
                        null);
                convertView.setPadding(layoutPad, layoutPad, layoutPad,
                        layoutPad);
                holder.siv = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.goods_item_icon"));
                holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_name"));
                holder.desc = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_desc"));
                holder.currentPrice = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.goods_item_price"));
                holder.yuanjia = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_yuanjia"));
                // Replaces the paint's flags with anti-aliasing plus strike-through, so the
                // original-price text is drawn crossed out.
                holder.yuanjia.getPaint().setFlags(
                        Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.name.setTextSize(-1);
                holder.desc.setTextSize(txtSize - 3);
                holder.currentPrice.setTextSize(txtSize - 2);
                holder.yuanjia.setTextSize(txtSize - 3);
                holder.name.setLines(1);
                holder.name.setEllipsize(TextUtils.TruncateAt.END);
                holder.desc.setLines(2);
                holder.desc.setEllipsize(TextUtils.TruncateAt.END);
                holder.name.setTextColor(ThemeColors.mediumGray);
                holder.desc.setTextColor(ThemeColors.mediumGray);
                holder.currentPrice.setTextColor(ThemeColors.scarletRed);
                holder.yuanjia.setTextColor(Color.GRAY);
                convertView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
                convertView.setTag(holder);
            } else
                holder = (MyViewHolder) convertView.getTag();
            Item item = items.get(position);
            // Scales the item's bitmap to iconWidth. A result of 150 is below 202, so the shared
            // minIconP is used; taller images get fresh params on each bind.
            int height = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(iconWidth, item)
                    .getHeight();
            if (height < minHeight) {
                holder.siv.setLayoutParams(minIconP);
            } else {
                currentIconP = new LinearLayout.LayoutParams(iconWidth, height);
                holder.siv.setLayoutParams(currentIconP);
            }
            holder.name.setText(item.getTitle());
            String subtitle = item.getSubtitle();
            // An empty subtitle or the literal text "null" hides the description. Visibility is
            // set in both branches because a recycled row keeps its previous state.
            if (subtitle.equals("") || "null".equals(subtitle)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(item.getSubtitle());
            }
            // The price block is hidden on every bind, so the styled price views above are never
            // shown in this list.
            convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_layout")).setVisibility(
                    View.GONE);
            holder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", AppHelper.screenSizeKey,
                    "explorer");
            // Builds the image URL from the inherited parentItem, the item's time and the image
            // state just computed for this row.
            LoadImage.displayImage(MousekeTools.makeImageUrl(parentItem, item.getTime(), holder.pis),
                    holder.siv);
            return convertView;

        }

        /**
         * Swaps in the given list and triggers a redraw; pass the module's current items so both
         * references stay aligned.
         */
        public void notifyItems(List<Item> items) {
            setItems(items);
            notifyDataSetChanged();
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Reloads on every resume so removals or additions made elsewhere show up, then picks the
        // no-data layout when the reloaded list is empty.
        if (favoriteAdapter != null) {
            items = FavoriteTools.getAllMyFavoriteItems("flyer");
            favoriteAdapter.notifyItems(items);
        }
        if (items.size() == 0)
            showNodataLayout();
        else
            hideNodataLayout();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
    }

}
