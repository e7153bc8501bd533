/*
 * Supplies the goods rows of the quick-order list and the data behind its pinned category header.
 * Each row is a goods item whose parentId equals the item id of one category in listParent, and
 * sections are identified by that id rather than by an index. While the list scrolls, onScroll
 * asks PinnedHeaderListView to redraw its header, which calls back into getPinnedHeaderState and
 * configurePinnedHeader. configurePinnedHeader reports section changes to the module through
 * SortAdapterListener. Each row's ControlNumberButton writes its count into the shared
 * ShoppingPeople cart and triggers updateUi, and notifyOnlyNum lets a count-only refresh skip
 * reloading images.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.fastorder.FastOrderModule.SortAdapterListener;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView.PinnedHeaderAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter implements OnScrollListener,
        PinnedHeaderAdapter {

    SortAdapterListener sortAdapterListener;

    private List<Item> listParent = null;
    private List<Item> list = null;
    private Context mContext;
    /**
     * Square image size of one fifth of the screen width, shared by every row.
     */
    private LayoutParams itemP;

    private boolean isScroll = false;

    public SortAdapter(Context mContext) {
        this.mContext = mContext;
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        itemP = new LayoutParams(w, w);
    }

    /**
     * Scans every category without breaking early, so a duplicate id resolves to the last match;
     * returns null when none matches.
     */
    private Item getParentItemFromParentId(long parentId) {
        Item item = null;
        int len = listParent.size();
        for (int i = 0; i < len; ++i) {
            if (listParent.get(i).getItemId().longValue() == parentId) {
                item = listParent.get(i);
            }
        }
        return item;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        long section = getSectionForPosition(position);
        for (Item item : listParent) {

            if (item.getItemId().longValue() - section == 0) {
                TextView headerTextView = (TextView) header
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.sort_keyTitle"));
                headerTextView.setText(item.getTitle());

                headerTextView.setTextColor(ThemeColors.mediumGray);

                if (sortAdapterListener != null) {
                    if (section != lastSection) {
                        sortAdapterListener.sortAdapterSelect(section);
                        lastSection = section;
                    }
                }
            }
        }

    }

    /**
     * Section most recently reported to the module; it starts at 0.
     */
    long lastSection = 0;

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the id of the category after section in listParent order, or -1 when section is the
     * last category or is absent; this order must match the order of the goods list.
     */
    public long getNextSection(long section) {
        int len = listParent.size();
        for (int i = 0; i < len; i++) {
            if (listParent.get(i).getItemId().longValue() == section) {
                if (i + 1 < len) {
                    return listParent.get(i + 1).getItemId();
                }
                break;
            }
        }
        return -1;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            return 0;
        }

        long section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(getNextSection(section));
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;

    }

    /**
     * Linear scan returning the first row of the section, or -1 if it has no goods; getView calls
     * it for every bound row.
     */
    public int getPositionForSection(long section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getParentId().longValue() == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns -1 only for an empty list; otherwise position must be within range.
     */
    public long getSectionForPosition(int position) {
        if (list.size() == 0)
            return -1;
        long out = list.get(position).getParentId();
        return out;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final Item itemParent = list.get(position);

        final List<Item> goodsItems = MousekeTools.getItemsFromType(itemParent
                .getItemId(), "27", 0);
        Item goodsItemC;
        // The first child of type "27" supplies price, count and stock when one exists; otherwise
        // the row item itself does.
        if (goodsItems.size() > 0) {
            goodsItemC = goodsItems.get(0);
        } else {
            goodsItemC = itemParent;
        }
        final Item goodsItem = goodsItemC;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View
                    .inflate(
                            mContext,ResourceIndex.getResourceId("R.layout.fast_order_item"),
                            null);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.listview_title"));
            viewHolder.tvKey = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.sort_key"));
            viewHolder.sortKeyLayout = (LinearLayout) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.sort_key_layout"));
            viewHolder.tvImg = (SpotliveImageView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.sort_img"));
            viewHolder.price = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.sort_price"));
            viewHolder.tvSubtitle = (TextView) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.listview_subtitle"));

            viewHolder.tvTitle.setTextColor(ThemeColors.mediumGray);
            viewHolder.tvSubtitle.setTextColor(Color.GRAY);
            viewHolder.tvKey.setTextColor(ThemeColors.mediumGray);

            viewHolder.tvSubtitle
                    .setTextSize(AppHelper.defaultSpacing - 5);
            viewHolder.tvTitle.setTextSize(AppHelper.defaultSpacing - 4);
            viewHolder.tvKey.setTextSize(AppHelper.defaultSpacing - 4);
            viewHolder.price.setTextSize(AppHelper.defaultSpacing - 4);

            viewHolder.tvImg.setLayoutParams(itemP);

            viewHolder.numberButton = (ControlNumberButton) convertView
                    .findViewById(ResourceIndex.getResourceId("R.id.sort_add"));

            convertView.setBackgroundColor(ThemeColors.white);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        long section = getSectionForPosition(position);
        String priceStr = "";

        // option9 must not be null; an empty value shows the placeholder text in black instead of
        // a price.
        String option9 = goodsItem.getOption9();
        if (option9.equals("")) {
            priceStr = "待定";
            viewHolder.price.setTextColor(Color.BLACK);
        } else {
            priceStr = ShoppingPeople.RMB + option9;
            viewHolder.price.setTextColor(ThemeColors.scarletRed);
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Failures while opening the item's next module are swallowed, so a tap has no
                // effect.
                try {
                    itemParent.displayNextModule(mContext);
                } catch (Exception e) {
                }
            }
        });

        viewHolder.numberButton.setCount(ShoppingPeople.shoppingPeople
                .getCountWithItemFromShops(goodsItem));
        viewHolder.numberButton
                .setMaxNumber(ShoppingPeople.shoppingPeople
                        .getFastOrderItemKucun(goodsItem));
        // A new listener is installed on every bind because recycled rows move to other items;
        // each listener captures this row's goodsItem and holder.
        viewHolder.numberButton
                .setPriceListener(new ShopNumPriceInterface() {

                    @Override
                    public void setItemTotalPrice() {

                        // Writes the button's current count into the cart as a goods entry without
                        // attributes. It refreshes the screen only when the count actually
                        // changed, and it expects sortAdapterListener to be set.
                        Goods goods = ShoppingPeople.shoppingPeople
                                .getGoodsNoAttrWithItem(goodsItem);
                        goods.setGoodsNum(viewHolder.numberButton
                                .getCount());
                        ShoppingPeople.shoppingPeople
                                .addFastGoodsToShoppingCart(goods);

                        if (viewHolder.numberButton.getLastCount() != viewHolder.numberButton
                                .getCount())
                            sortAdapterListener.updateUi();
                    }

                    @Override
                    public void setAllTotalPrice() {

                    }
                });

        viewHolder.price.setText(priceStr);

        if (MousekeTools.hideTitle(itemParent)) {
            viewHolder.tvTitle.setVisibility(View.GONE);
        } else {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(itemParent.getTitle());
        }
        String SubTitle = itemParent.getSubtitle();
        if (SubTitle.equals("")) {
            viewHolder.tvSubtitle.setVisibility(View.GONE);
        } else {
            viewHolder.tvSubtitle.setText(SubTitle);
            viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
        }

        // Shows the category label only on the first row of its section, falling back to the goods
        // title when the category is not found.
        if (position == getPositionForSection(section)) {
            String titleKey = goodsItem.getTitle();

            Item fastOrderCategoryItem = getParentItemFromParentId(section);
            if (fastOrderCategoryItem != null)
                titleKey = fastOrderCategoryItem.getTitle();

            viewHolder.tvKey.setText(titleKey);
            viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);

        } else {
            viewHolder.sortKeyLayout.setVisibility(View.GONE);
        }

        // Skipped for count-only refreshes, so changing a quantity does not reload every visible
        // image.
        if (!notifyOnlyNum)
            itemParent.showImg(viewHolder.tvImg, "explorer", null);

        return convertView;
    }

    class ViewHolder {
        TextView tvKey, tvTitle, price, tvSubtitle;
        SpotliveImageView tvImg;
        LinearLayout sortKeyLayout;
        ControlNumberButton numberButton;
    }

    /**
     * Set by notifyOnlyNum and cleared by notifyDataChanged or by any change in scroll state, so
     * rows bound after scrolling load their images again.
     */
    boolean notifyOnlyNum = false;

    public void notifyDataChanged() {
        notifyOnlyNum = false;
        super.notifyDataSetChanged();
    }

    public void notifyOnlyNum() {
        notifyOnlyNum = true;
        super.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        notifyOnlyNum = false;
    }

    /**
     * Stores the caller's lists themselves, so later clears and additions made by the module show
     * up after the next notify; categories come first, goods second.
     */
    public void setList(List<Item> orderCategoryItemList,
            List<Item> orderGoodsItemList) {
        this.list = orderGoodsItemList;
        this.listParent = orderCategoryItemList;
    }

    public void setScrolling(boolean isScroll) {
        this.isScroll = isScroll;
    }

    public void setSortAdapterListener(
            SortAdapterListener sortAdapterListener) {
        this.sortAdapterListener = sortAdapterListener;
    }
}
