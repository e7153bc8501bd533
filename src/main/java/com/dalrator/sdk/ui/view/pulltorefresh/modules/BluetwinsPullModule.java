/*
 * Shows a transaction's items as a two-column image grid below a slide header, inside a
 * pull-to-refresh layout, with optional title, subtitle and price text on each cell. setAndStart
 * runs the parent setup and then builds the layout, which loads the items, configures the grid and
 * attaches the adapter. afterUpdateData, afterLoadMoreData and updateList use that adapter, so
 * they rely on setAndStart having run first. A pull down starts an update task keyed on the first
 * item, and a pull up starts a load-more task keyed on the last item; each task is handed this
 * module as its callback target. The adapter reads the module's showItems field directly, so
 * assigning a new list and notifying the adapter changes what is drawn.
 */
package com.dalrator.sdk.ui.view.pulltorefresh.modules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class BluetwinsPullModule extends SpotliveModule implements UpdateAndLoadMoreInterface {

    PullToRefreshLayout refreshLayout;
    PullableHeaderGridView gridView;
    UpdateNewDataTask newDataTask;
    LoadMoreDataTask moreDataTask;
    /**
     * One sixtieth of the screen width, used both as grid padding and as the gap between cells; on
     * a 1080-pixel-wide screen this is 18.
     */
    private int verticalSpacing = (SpotliveTabBarRootActivity.getScreenWidth()) / 60;
    /**
     * Width of one image cell: the screen width minus three gaps (left padding, column gap, right
     * padding), split over two columns. For 1080 pixels: (1080 - 3 * 18) / 2 = 513.
     */
    private int gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - verticalSpacing * 3) / 2;
    /**
     * Shared by the refresh callbacks, the click handler and the adapter; each reload assigns a
     * new list from MousekeTools rather than editing this one.
     */
    private List<Item> showItems;
    private BluetwinsAdapter bluetwinsAdapter;

    @Override
    public void afterLoadMoreData() {
        // Uses the same arguments as afterUpdateData; bluetwinsAdapter stays null until
        // initGridView has run.
        showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
        bluetwinsAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterUpdateData() {
        showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
        bluetwinsAdapter.notifyDataSetChanged();
    }

    public BluetwinsPullModule(Context context) {
        super(context);
        // The slide module is built without padding or a bottom line; initGridView later adds it
        // as the grid's header view.
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        slideViewModule.hideBottomLine();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The parent setup runs before the layout is built, because the build reads transaction
        // and adds views into currentLayout.
        super.setAndStart(transaction);
        initMainLayout();
    }

    @Override
    public void updateList() {
        // Reloads the items, recomputes the text-visibility flags from the new first item and
        // redraws the grid, then passes on to the parent's updateList.
        initShowItems();
        bluetwinsAdapter.setShow();
        bluetwinsAdapter.notifyDataSetChanged();
        super.updateList();
    }

    private void initMainLayout() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.bluetwins_pull_module"), null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                int size = showItems.size();
                // With nothing shown there is no last item to page from, so the footer is closed
                // at once instead of waiting for a task.
                if (size == 0) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                }
                // The load-more request is keyed on the last item's id and parent id, the
                // transaction's parent id, and the child changed date of that item's parent item.
                item = showItems.get(size-1);
                //load more
                moreDataTask = new LoadMoreDataTask("", item.getItemId(), BluetwinsPullModule.this, context,
                        item.getParentId(), transaction.getParentId(), MousekeTools
                        .getItemFromItemId(item.getParentId(), transaction.getParentId()).getChildChangedDate());
                // Both outcomes only close the footer; neither one touches showItems.
                moreDataTask.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onFailed(String error) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                    @Override
                    public void onSuccess(String code) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                });
                moreDataTask.execute();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Same guard as load more: without a first item, the header is closed immediately.
                if (showItems.size() == 0){
                    pullToRefreshLayout.refreshFinish(0);
                    return;
                }
                // Refresh is keyed on the first item and passes the transaction id in the place
                // where load more passes the item's parent id.
                Item item = showItems.get(0);
                //refresh
                newDataTask = new UpdateNewDataTask("", item.getItemId(), BluetwinsPullModule.this, context,
                        transaction.getTransactionId(), transaction.getParentId(), MousekeTools.getItemFromItemId(item
                        .getParentId(), transaction.getParentId()).getChildChangedDate());
                // As with load more, both outcomes just end the refresh animation.
                newDataTask.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onFailed(String error) {
                        pullToRefreshLayout.refreshFinish(0);
                    }

                    @Override
                    public void onSuccess(String code) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                });
                newDataTask.execute();
            }
        });
        gridView = (PullableHeaderGridView) findViewById(refreshLayout, ResourceIndex
                .getResourceId("R.id.content_view"));
        initGridView();
    }

    private void initGridView() {
        initShowItems();
        showSlide(true);
        try {
            // Any exception from fetching or colouring the background module is ignored, so grid
            // setup still continues.
            getBackGroundViewModule().setBackgroundColor(ThemeColors.paleGray);
        } catch (Exception e) {
        }
        // Once all slides have loaded, the adapter is notified so the grid lays out again around
        // the filled header; hiding slides triggers nothing.
        slideViewModule.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {
            @Override
            public void showSlide() {
                bluetwinsAdapter.notifyDataSetChanged();
            }

            @Override
            public void hideSlide() {

            }
        });
        // One spacing value pads all four sides and separates the cells, matching the three gaps
        // subtracted in gridview_item_img_w.
        gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(verticalSpacing);
        // The header is added before setAdapter is called.
        gridView.addHeaderView(slideViewModule);
        bluetwinsAdapter = new BluetwinsAdapter(context);
        // The flags are computed before the adapter is attached, so the first inflated cells
        // already use them.
        bluetwinsAdapter.setShow();
        gridView.setAdapter(bluetwinsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AvoidDoubleClick.clickAble gates rapid repeated taps, so a burst of clicks opens
                // at most one module.
                if (AvoidDoubleClick.clickAble()) {
                    // The header sits ahead of the items, so the position is shifted back by 2 to
                    // index showItems; with two columns, position 2 maps to the first item.
                    item = showItems.get(position - 2);
                    item.displayNextModule(context);
                }
            }
        });
    }

    private void initShowItems() {
        // The list is created only when missing, so the clear below never runs on null.
        if (showItems == null) {
            showItems = new ArrayList<Item>();
        }
        showItems.clear();
        // The cleared list is then replaced by a fresh fetch; afterUpdateData and
        // afterLoadMoreData fetch with 20 here instead of 0.
        showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
    }

    class BluetwinsAdapter extends BaseAdapter {
        Context context;
        /**
         * Cached on every getCount call; it mirrors showItems.size() at the time of the last call.
         */
        int count;

        AbsListView.LayoutParams mainLayoutParams;
        LinearLayout.LayoutParams layoutParams;
        /**
         * Base size in sp: title 14, subtitle and current price 13, struck-through original price
         * 11.
         */
        int textSize = 14;
        /**
         * All four flags stay false until setShow finds a first item.
         */
        boolean showTitle = false;
        boolean showSubTitle = false;
        boolean showPrice = false;
        boolean showCurrentPrice = false;
        boolean isScroll = false;

        public BluetwinsAdapter(Context context) {
            this.context = context;
            // Square default at the cell width, used until getLayoutPByPosition replaces it.
            layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(1, 1, 1, 1);
        }

        @Override
        public int getCount() {
            count = showItems.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, and getItemId returns 0 for every row, so callers index
            // showItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Stores its result in the layoutParams field for getView to apply. Both cells in a row
         * take the height of the left, even-position item, so rows line up: positions 4 and 5 both
         * use item 4's bitmap height at width 513.
         */
        protected void getLayoutPByPosition(int position) {
            LinearLayout.LayoutParams layoutParams;
            Item item;
            // On an empty list the previous layoutParams are kept.
            if (showItems.size() == 0)
                return;
            if (position % 2 == 0) {
                item = showItems.get(position);
            } else {
                item = showItems.get(position - 1);
            }
            // A null item falls back to a square cell.
            if (item != null) {
                int height = MousekeTools
                        .getBitmapDisplaySizeFromItemAndWidth(gridview_item_img_w, item).getHeight();
                layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, height);
            } else {
                layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
            }
            this.layoutParams = layoutParams;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            // A new cell is inflated and configured once; recycled cells reuse the holder stored
            // in the tag.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"), null);
                holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.bluetwins_img"));
                holder.spotliveImageView.setLayoutParams(layoutParams);
                holder.spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.layout = (RelativeLayout) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.bluetwins_price_layout"));
                holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id" +
                        ".bluetwins_title"));
                holder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId
                        ("R.id.bluetwins_subtitle"));
                holder.txt_price = (TextView) convertView.findViewById(ResourceIndex.getResourceId
                        ("R.id.bluetwins_price_original"));
                holder.txt_price_current = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id" +
                        ".bluetwins_price_discount"));
                // The original price is drawn struck through, next to the current price.
                holder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.txt_title.setLines(2);
                holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
                holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
                holder.txt_subTitle.setSingleLine();
                holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
                holder.txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                holder.txt_subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);
                holder.txt_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 3);
                holder.txt_price_current.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);
                // Visibility is applied only when a cell is first inflated, so recycled cells keep
                // the flags they were inflated with.
                if (showTitle)
                    holder.txt_title.setVisibility(View.VISIBLE);
                else
                    holder.txt_title.setVisibility(View.GONE);
                if (showSubTitle)
                    holder.txt_subTitle.setVisibility(View.VISIBLE);
                else
                    holder.txt_subTitle.setVisibility(View.GONE);
                if (showPrice)
                    holder.txt_price.setVisibility(View.VISIBLE);
                else
                    holder.txt_price.setVisibility(View.GONE);
                if (showCurrentPrice)
                    holder.txt_price_current.setVisibility(View.VISIBLE);
                else
                    holder.txt_price_current.setVisibility(View.GONE);
                // The price row is hidden when neither price is shown.
                if (!showPrice && !showCurrentPrice) {
                    holder.layout.setVisibility(View.GONE);
                } else {
                    holder.layout.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            // Heights vary per row, so the params are recomputed and set on every bind, recycled
            // or new.
            getLayoutPByPosition(position);
            holder.spotliveImageView.setLayoutParams(layoutParams);
            Item item = showItems.get(position);
            item.showImg(holder.spotliveImageView, "slide", parentItem);
            String title = item.getTitle();
            holder.txt_title.setText(title);
            String subTitle = item.getSubtitle();
            holder.txt_subTitle.setText(subTitle);
            // The text comes from getShowPrice and getSellPrice, while setShow decides visibility
            // from option5 and option6 of the first item.
            String showPrice = item.getShowPrice();
            String sellPrice = item.getSellPrice();
            // Both prices are prefixed with the ShoppingPeople.RMB constant.
            holder.txt_price.setText(ShoppingPeople.RMB + showPrice);
            holder.txt_price_current.setText(ShoppingPeople.RMB + sellPrice);
            return convertView;
        }

        /**
         * Decides the visibility flags from the first item only, and applies them to every cell.
         * An empty list returns early and leaves the flags unchanged.
         */
        public void setShow() {
            if (showItems.size() == 0)
                return;
            Item showItem = showItems.get(0);
            if (showItem != null) {
                // The values are trimmed, and an empty string or the literal text "null" both
                // count as absent; for example, an option5 of " null " hides the original price.
                String subTitle = showItem.getSubtitle().trim();
                String price = showItem.getOption5().trim();
                String currentPrice = showItem.getOption6().trim();
                // The title follows MousekeTools.hideTitle rather than the title text itself.
                if (MousekeTools.hideTitle(showItem))
                    showTitle = false;
                else
                    showTitle = true;
                if (subTitle.equals("") || subTitle.equals("null"))
                    showSubTitle = false;
                else
                    showSubTitle = true;
                if (price.equals("") || price.equals("null"))
                    showPrice = false;
                else
                    showPrice = true;
                if (currentPrice.equals("") || currentPrice.equals("null"))
                    showCurrentPrice = false;
                else
                    showCurrentPrice = true;
            }
        }
    }
}
