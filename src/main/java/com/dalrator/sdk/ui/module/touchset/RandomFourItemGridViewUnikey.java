/*
 * Builds a titled two-column grid of the child items under one parent Item, limited to the first
 * itemCount children, and opens the matching screen when a cell is tapped. getView(Item) must run
 * before initView(): it stores the item, computes the cell width and creates the outer vertical
 * layout and the currentItems list. initView() then loads and trims the children, adds the title
 * bar and grid, and hands the list to the inner adapter. The adapter reads the outer class's
 * currentItems and gridview_item_img_w directly. Its setShow() must run before views are built,
 * because it fixes the image size and which text rows are visible.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.SwitchDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以网格展示子item
 */
public class RandomFourItemGridViewUnikey extends TouchParent implements TouchSetItemInterface {

    private LinearLayout.LayoutParams params;

    /**
     * Created once, on the first setCurrentItems() call; later calls reuse it and only refresh it.
     */
    private RandomAdapter randomAdapter;
    private RelativeLayout part3TitleLayout;
    private TextView part3Title;
    private DalratorGridView gridview;
    private LinearLayout randomMainLayout;

    /**
     * Backing list the adapter reads for count, data and clicks; after setCurrentItems() it is the
     * same list object as allItems.
     */
    private List<Item> currentItems;

    private TextView checkMore;

    private BitmapDisplaySize displaySize;

    /**
     * Set once in getView(Item) from the screen width; used as the grid column width and as the
     * image width for size lookups.
     */
    private int gridview_item_img_w;// 图片的宽度

    public RandomFourItemGridViewUnikey(Context context) {
        super(context);
    }

    /**
     * Children of the parent item from MousekeTools.getShowItems, cut down to at most itemCount
     * entries by initAllItems().
     */
    private List<Item> allItems;

    /**
     * Loads the children of item and trims the list in place, then works out a display size from
     * the first child, falling back to a square when there are none.
     */
    private void initAllItems(Item item) {
        allItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);

        // 只保留前itemCount个
        int size = allItems.size();
        // Removes from the end so earlier indexes stay valid while removing: with 7 items and
        // itemCount 4, indexes 6, 5 and 4 are removed and 0–3 are kept; at or below itemCount
        // nothing changes.
        if (size > itemCount) {
            for (int i = size - 1; i > itemCount - 1; i--) {
                allItems.remove(i);
            }
        }

        // With no children there is no item to size from, so the size falls back to a square of
        // the cell width.
        if (allItems.size() > 0) {
            displaySize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
                    gridview_item_img_w, allItems.get(0));
        } else {
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(gridview_item_img_w);
            displaySize.setWidth(gridview_item_img_w);
        }
    }

    /**
     * 构建布局
     */
    private void initLayout(final Item item) {

        // 子模块标题所对应的view
        part3TitleLayout = (RelativeLayout) View.inflate(mContext, ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
        // The title bar has bottom padding only, separating it from the grid below; it is hidden
        // when MousekeTools.hideTitle(item) is true.
        part3TitleLayout.setPadding(0, 0, 0, pad_total_layout);
        part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
        if (MousekeTools.hideTitle(item)) {
            part3TitleLayout.setVisibility(View.GONE);
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
        }
        // The check-more text is given a label but always left GONE, so the title bar only shows
        // the title.
        checkMore = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_check_txt"));
        checkMore.setText("换一组");
        checkMore.setVisibility(View.GONE);
        part3Title.setText(item.getTitle());

        int themeColorSlateGray = ThemeColors.slateGray;
        part3Title.setTextColor(themeColorSlateGray);

        // 构建item展示所用的gridview
        gridview = (DalratorGridView) View.inflate(mContext, ResourceIndex.getResourceId("R.layout.touch_two_grid"), null);
        // The column width equals the computed cell width, so two columns fit across the screen
        // once the layout padding is taken off.
        gridview.setColumnWidth(gridview_item_img_w);
        gridview.setVerticalSpacing(pad_total_layout);
        gridview.setHorizontalSpacing(2 * pad_total_layout);
        gridview.setSelector(new ColorDrawable(0)); // 设置选中item的背景色为透明
        gridview.setFocusable(false);
        // Tap handling reads the tapped child from currentItems by position, so the list must
        // still match what the adapter showed.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Taps are ignored whenever AvoidDoubleClick.clickAble() returns false.
                if (AvoidDoubleClick.clickAble()) {
                    Item secondItem = currentItems.get(position);
                    String subTitle = secondItem.getTitle().trim();
                    // Routing depends on which of two fixed key strings SpotLiveEngine.SecretKey
                    // holds: under either key, a child whose trimmed title equals that key's
                    // switch literal starts a SwitchDataTask with the other key; otherwise the
                    // child opens its own next module.
                    if (SpotLiveEngine.SecretKey.equals("YOUR_SHIPPER_APP_KEY")) {
                        if (subTitle != null && subTitle.equals("执行切换司机端")) {
                            new SwitchDataTask(mContext,
                                    "YOUR_DRIVER_APP_KEY").execute();
                        } else {
                            secondItem.displayNextModule(mContext);
                        }
                    } else if (SpotLiveEngine.SecretKey.equals("YOUR_DRIVER_APP_KEY")) {
                        if (subTitle != null && subTitle.equals("执行切换货主端")) {
                            new SwitchDataTask(mContext,
                                    "YOUR_SHIPPER_APP_KEY").execute();
                        } else {
                            // Under the second key, a child whose id is exactly 267784 opens a
                            // fixed screen through MousekeTools.displayNextUi instead of its own
                            // module.
                            if (secondItem.getItemId() - 267783 - 1 == 0) {
                                MousekeTools.displayNextUi(
                                        null,
                                        null,
                                        10067,
                                        "",
                                        null,
                                        SpotLiveEngine.userInfo, mContext);
                            } else {
                                secondItem.displayNextModule(mContext);
                            }
                        }
                    } else {
                        secondItem.displayNextModule(mContext);
                    }
                }
            }
        });
        // A single full-width, wrap-content params object is shared by both children added below.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title bar is added before the grid, so it sits on top in the vertical layout.
        randomMainLayout.addView(part3TitleLayout, params);
        randomMainLayout.addView(gridview, params);
        // The left padding is twice the other sides.
        randomMainLayout.setPadding(2 * pad_total_layout, pad_total_layout,
                pad_total_layout, pad_total_layout);
    }

    /**
     * 设置当前要展示的数据
     */
    private void setCurrentItems() {
        // Clearing empties the list created in getView(Item); currentItems then points at
        // allItems, so the adapter and allItems share one list.
        currentItems.clear();
        currentItems = allItems;
        // The adapter is attached once; on later calls setShow() recomputes sizes and flags before
        // the grid is told the data changed.
        if(randomAdapter == null) {
            randomAdapter = new RandomAdapter(mContext);
            randomAdapter.setShow();
            gridview.setAdapter(randomAdapter);
        } else {
            randomAdapter.setShow();
            randomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over currentItems; whether each cell shows title, subtitle and price rows is fixed
     * by setShow() from the first item only.
     */
    class RandomAdapter extends BaseAdapter {
        LinearLayout mainLayout;

        LinearLayout.LayoutParams layoutParams;

        /**
         * Cached copy of the last value returned by getCount().
         */
        int count;

        Context context;

        /**
         * Flags start false and are set only by setShow(); they stay false if currentItems was
         * empty when setShow() ran.
         */
        boolean showTitle = false;
        boolean showSubTitle = false;
        boolean showPrice = false;
        boolean showCurrentPrice = false;

        public RandomAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer currentItems each time, so replacing or changing that list changes
            // the cell count.
            count = currentItems.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Item; getItemId returns 0 for every
            // cell.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds cells from the bluetwins layout and binds the item's image, title, subtitle
            // and two prices.
            Item currentItem = currentItems.get(position);
            SingleItemModuleViewHolder holder;
            // Image size and row visibility are applied only when a new cell is inflated; a
            // recycled cell keeps what it had when it was created.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"),
                        null);

                holder.spotliveImageView = (SpotliveImageView) mainLayout
                        .findViewById(ResourceIndex.getResourceId("R.id.bluetwins_img"));
                holder.spotliveImageView.setLayoutParams(layoutParams);

                holder.layout = (RelativeLayout) mainLayout
                        .findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_layout"));

                holder.txt_title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_title"));
                holder.txt_subTitle = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));
                holder.txt_price = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_original"));
                holder.txt_price_current = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_discount"));

                // setFlags replaces every paint flag with strike-through plus anti-alias, so the
                // original price is drawn crossed out.
                holder.txt_price.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.txt_title.setSingleLine();
                holder.txt_subTitle.setSingleLine();

                holder.txt_price.setTextColor(ThemeColors.slateGray);

                if (showTitle) {
                    holder.txt_title.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_title.setVisibility(View.GONE);
                }

                if (showSubTitle) {
                    holder.txt_subTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_subTitle.setVisibility(View.GONE);
                }

                if (showPrice) {
                    holder.txt_price.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_price.setVisibility(View.GONE);
                }

                if (showCurrentPrice) {
                    holder.txt_price_current.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_price_current.setVisibility(View.GONE);
                }

                if (showPrice || showCurrentPrice) {
                    holder.layout.setVisibility(View.VISIBLE);
                } else {
                    holder.layout.setVisibility(View.GONE);
                }
                mainLayout.setTag(holder);
                convertView = mainLayout;
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            // Data is bound only when the position equals the grid's current child count; on other
            // calls the cell is returned with whatever it already shows.
            if (parent.getChildCount() == position) {
                currentItem.showImg(holder.spotliveImageView, "slide", parentItem);
                holder.txt_title.setTextColor(currentItem.getTitleColor());
                holder.txt_subTitle.setTextColor(currentItem.getSubTitleColor());

                // title
                String title = currentItem.getTitle();
                holder.txt_title.setText(title);
                holder.txt_title.setSingleLine();
                holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);

                int titleColor = currentItem.getTitleColor();
                holder.txt_title.setTextColor(titleColor);

                // sub title
                String subTitle = currentItem.getSubtitle();
                holder.txt_subTitle.setText(subTitle);
                holder.txt_subTitle.setSingleLine();
                holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);

                int subColor = currentItem.getSubTitleColor();
                holder.txt_subTitle.setTextColor(subColor);

                // 价格
                String price = currentItem.getShowPrice();
                String currentPrice = currentItem.getSellPrice();

                // Both prices are prefixed with ShoppingPeople.RMB; the original (struck) price
                // comes from getShowPrice and the current price from getSellPrice.
                holder.txt_price.setText(ShoppingPeople.RMB + price);
                holder.txt_price.setSingleLine();
                holder.txt_price.setEllipsize(TextUtils.TruncateAt.END);

                holder.txt_price_current.setText(ShoppingPeople.RMB + currentPrice);
                holder.txt_price_current.setSingleLine();
                holder.txt_price_current.setEllipsize(TextUtils.TruncateAt.END);
            }

            return convertView;
        }

        /**
         * Derives the shared image params and row flags from the first item in currentItems; with
         * an empty or null list nothing is changed.
         */
        public void setShow() {
            Item item = null;
            // Only the first item is checked, so its layout decides the image height and visible
            // rows for every cell.
            if (currentItems != null && currentItems.size() > 0) {
                item = currentItems.get(0);
            }

            if (item != null) {
                BitmapDisplaySize size = MousekeTools
                        .getBitmapDisplaySizeFromItemAndWidth(
                                gridview_item_img_w, item);
                int height = size.getHeight();

                // Cells are centred and sized to the cell width by the height MousekeTools
                // computes for the first item at that width.
                layoutParams = new LinearLayout.LayoutParams(
                        gridview_item_img_w, height);
                layoutParams.gravity = Gravity.CENTER;

                String subtitle = item.getSubtitle().trim();
                // Option5 and option6 hold the price strings; null is turned into an empty string
                // before trimming.
                String price = MousekeTools.dealNullString(item.getOption5(), "").trim();
                String currentPrice = MousekeTools.dealNullString(item.getOption6(), "").trim();

                if (MousekeTools.hideTitle(item))
                    showTitle = false;
                else
                    showTitle = true;

                if (subtitle.equals("") || subtitle.equals("null")) {
                    showSubTitle = false;
                } else {
                    showSubTitle = true;
                }

                // A row is hidden when its text is empty or is the literal text "null".
                if (price.equals("") || price.equals("null")) {
                    showPrice = false;
                } else {
                    showPrice = true;
                }
                if (currentPrice.equals("") || currentPrice.equals("null")) {
                    showCurrentPrice = false;
                } else {
                    showCurrentPrice = true;
                }
            }
        }
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        // Builds the container only on the first call and keeps returning the same one afterwards;
        // the stored item is what initView() uses.
        this.item = item;
        if (randomMainLayout == null) {
            int totalw = SpotliveTabBarRootActivity.getScreenWidth();
            // Two cells share the screen after six paddings: with width 1080 and padding 10, each
            // cell is (1080 - 60) / 2 = 510.
            gridview_item_img_w = (totalw - 6 * pad_total_layout) / 2;
            randomMainLayout = new LinearLayout(mContext);
            randomMainLayout.setOrientation(LinearLayout.VERTICAL);
            currentItems = new ArrayList<Item>();
        }
        return randomMainLayout;
    }

    @Override
    public void initView() {
        // The order matters: children are loaded and sized first, the title bar and grid are then
        // added to the container, and the adapter is attached last.
        parentItem = item; 
        initAllItems(item);
        initLayout(item);
        setCurrentItems();
    }

}
