/*
 * Binds the shopping cart, grouped by booth, to a list where each row shows a booth's goods in a
 * nested GoodItemAdapter list, plus that booth's totals, tax and postage. Rows come from
 * ShoppingPeople.shoppingPeople.initCartItemList(), and clickMap records per row position whether
 * the row is in normal or edit mode. Child adapter callbacks refresh totals, remove goods and sync
 * the booth checkbox, while the bottom button either checks out the chosen goods or, in edit mode,
 * deletes the booth's goods. Changes that empty a booth go through notifyCartItemAdapter, which
 * reloads rows, resets modes and then notifies the CheckAdapterListener.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartItemAdapter extends BaseAdapter {

    /**
     * Rows in display order; notifyCartItemAdapter replaces the whole list, while deleteItem and
     * checkChoose change a single row's goodsList.
     */
    private List<CartItem> cartItems;
    /**
     * Shared by every row's bottom bar: full width and one eighth of screen width high, e.g. 135
     * px on a 1080 px screen.
     */
    private LinearLayout.LayoutParams bottomP;
    /**
     * Arrow drawn right of each booth name, sized to one eighteenth of screen width (60 px on a
     * 1080 px screen); built once and reused for all rows.
     */
    private Drawable rightIcon;
    /**
     * Row position to mode: true is normal mode ("编辑" label, "去结算" button), false is edit mode
     * ("完成" label, "全删" button); it must hold every position getView can ask for.
     */
    private Map<Integer, Boolean> clickMap;

    private Context context;

    /**
     * Cached child views of one row, stored as the row view's tag so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        CheckBox boothCheckBox;
        TextView boothName;

        AyListView productList;

        TextView heji;
        TextView total;
        TextView post;
        TextView totalTax;

        AyButton paySoon;

        TextView boothEdit;

        /**
         * Rebuilt on every bind, so it wraps the goodsList of the row currently shown.
         */
        GoodItemAdapter itemAdapter;
    }

    public CartItemAdapter(Context context) {
        super();
        this.context = context;

        cartItems = ShoppingPeople.shoppingPeople.initCartItemList();

        // Every row starts in normal mode.
        initClickMap(cartItems);
        check();

        int theSize = SpotliveTabBarRootActivity.getScreenWidth() / 18;
        rightIcon = MousekeTools.setDrawableSize(context,
                MousekeTools.getRightIconRes(),
                theSize);

        int  theHeight = SpotliveTabBarRootActivity.getScreenWidth() / 8;
        bottomP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, theHeight);
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The listeners below capture this row and this viewHolder, so each binding's callbacks
        // act on the booth bound here.
        final CartItem item = cartItems.get(position);
        // Only a new view is inflated, sized and colored; a recycled view reuses the holder from
        // its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    ResourceIndex.getResourceId("R.layout.cart_spitbybooth_item"),
                    null);
            viewHolder.boothName = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_booth_name"));

            View bottom = convertView.findViewById(ResourceIndex.getResourceId("R.id.cart_spit_item_bottom"));
            bottom.setLayoutParams(bottomP);
            viewHolder.heji = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_heji"));
            viewHolder.total = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_total"));
            viewHolder.post = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_post"));
            viewHolder.totalTax = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_tax"));
            viewHolder.paySoon = (AyButton) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_paysoon"));
            viewHolder.boothCheckBox = (CheckBox) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_booth_checkBox"));
            viewHolder.boothEdit = (TextView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_booth_edit"));
            viewHolder.productList = (AyListView) convertView.findViewById(ResourceIndex
                    .getResourceId("R.id.cart_spit_item_booth_products"));

            viewHolder.total.setTextColor(ThemeColors.salmonRed);
            viewHolder.heji.setTextColor(ThemeColors.mediumGray);
            viewHolder.post.setTextColor(ThemeColors.mediumGray);
            viewHolder.totalTax.setTextColor(ThemeColors.mediumGray);
            viewHolder.boothEdit.setTextColor(ThemeColors.mediumGray);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A fresh child adapter replaces any left on a recycled view, and the listener set next
        // makes its callbacks update this row.
        viewHolder.itemAdapter = new GoodItemAdapter(context, item.goodsList);
        viewHolder.productList.setAdapter(viewHolder.itemAdapter);
        viewHolder.itemAdapter.setGoodItemListener(new GoodItemAdapter.GoodItemListener() {
            @Override
            public void update(List<Goods> items) {
                // update recomputes the booth footer from the goods the child list passes in:
                // price total, tax line and postage line.
                double totalCost = MousekeTools.checkDouble(ShoppingPeople.shoppingPeople.getPriceForShops(items));
                viewHolder.total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(totalCost));

                double taxcal = ShoppingPeople.shoppingPeople.getGoodsTaxNeedToPay(items);
                double taxfree = ShoppingPeople.shoppingPeople.getGoodListTax(items);
                String taxString = "";

                // Zero tax to pay shows the tax-free amount when positive and hides the line
                // otherwise; positive tax shows the tax-included amount; a negative value leaves
                // the text empty with visibility unchanged.
                if (taxcal - 0 == 0) {
                    if (taxfree > 0) {
                        viewHolder.totalTax.setVisibility(View.VISIBLE);
                        taxString = "(免税" + ShoppingPeople.RMB + taxfree + ")";
                    } else {
                        taxString = "";
                        viewHolder.totalTax.setVisibility(View.GONE);
                    }
                } else {
                    if (taxcal - 0 > 0) {
                        viewHolder.totalTax.setVisibility(View.VISIBLE);
                        taxString = "(含税" + ShoppingPeople.RMB + taxcal + ")";
                    }
                }
                viewHolder.totalTax.setText(taxString);

                // Positive postage shows its amount; otherwise the shop_cat_baoyou resource text
                // is shown in parentheses when the booth still has goods, and the line is hidden
                // when it has none.
                Double postage = ShoppingPeople.shoppingPeople.getPriceForPostage(items);

                if (postage > 0) {
                    viewHolder.post.setText("邮费: " + ShoppingPeople.RMB
                            + MousekeTools.getShowDouble(postage));
                    viewHolder.post.setVisibility(View.VISIBLE);
                    viewHolder.post.setTextColor(ThemeColors.mediumGray);
                } else {
                    if (items.size() > 0) {
                        viewHolder.post.setText("("
                                + MousekeTools.getTextFromResId(context, "shop_cat_baoyou")
                                + ")");
                        viewHolder.post.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.post.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void deleteItem(Goods i) {
                if (i != null) {
                    item.goodsList.remove(i);
                    if (item.goodsList.size() == 0) {
                        notifyCartItemAdapter();
                    }
                }
            }

            @Override
            public void checkChoose(List<Goods> items) {
                item.goodsList = items;
                viewHolder.boothCheckBox.setChecked(isSelectAll(item.goodsList));

            }
        });

        viewHolder.boothName.setText(item.boothName);
        viewHolder.boothName.setCompoundDrawables(null, null, rightIcon, null);

        viewHolder.heji.setText("合计:");

        // Restores the row's mode from clickMap, since a recycled view may still carry the other
        // mode's labels.
        if (click2EditByPosition(position)) {
            viewHolder.boothEdit.setText("编辑");
            viewHolder.paySoon.setText("去结算");

            viewHolder.boothEdit.setTextColor(ThemeColors.mediumGray);
            if (viewHolder.itemAdapter != null) {
                viewHolder.itemAdapter.showDeleteBtn(false, true);
            }
        } else {
            viewHolder.boothEdit.setText("完成");
            viewHolder.boothEdit.setTextColor(ThemeColors.greenDark);
            viewHolder.paySoon.setText("全删");

            if (viewHolder.itemAdapter != null) {
                viewHolder.itemAdapter.showDeleteBtn(true, true);
            }
        }

        viewHolder.paySoon.setSpecialBtnNoYuanjiao(context, ThemeColors.salmonRed,
                ThemeColors.lightGray, ThemeColors.white);

        // Checked only when every goods in the booth is checked; an empty booth shows it
        // unchecked.
        viewHolder.boothCheckBox.setChecked(isSelectAll(item.goodsList));
        viewHolder.boothCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the whole booth: if all goods are checked they all become unchecked,
                // otherwise all become checked, e.g. 2 of 3 checked turns into 3 of 3; setItems
                // then redraws the child list.
                boolean selectAll = isSelectAll(item.goodsList);
                selectAll(item.goodsList, !selectAll);

                viewHolder.itemAdapter.setItems(item.goodsList);
            }
        });

        viewHolder.boothEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips this row's mode in clickMap and relabels the row in place without a
                // rebind.
                if (click2EditByPosition(position)) {
                    saveClick2EditWithPosition(position, false);
                    viewHolder.boothEdit.setText("完成");
                    viewHolder.boothEdit.setTextColor(ThemeColors.greenDark);
                    viewHolder.itemAdapter.showDeleteBtn(true);

                    viewHolder.paySoon.setText("全删");
                } else {
                    saveClick2EditWithPosition(position, true);
                    viewHolder.boothEdit.setText("编辑");
                    viewHolder.boothEdit.setTextColor(ThemeColors.mediumGray);
                    viewHolder.itemAdapter.showDeleteBtn(false);

                    viewHolder.paySoon.setText("去结算");
                }
            }
        });
        viewHolder.paySoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the button removes all of this booth's goods from the cart and
                // reloads every row.
                if (!click2EditByPosition(position)) {
                    ShoppingPeople.shoppingPeople.deleteGoodsListFromShoppingCart(item.goodsList);
                    notifyCartItemAdapter();
                } else {
                    // Checkout stops at the first failed check: login, at least one chosen item,
                    // then Goods.numIsEnough; only then are the chosen goods added to the buy
                    // list.
                    if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                        return;
                    }
                    List<Goods> chooseItems = viewHolder.itemAdapter.getChooseItems();
                    if (chooseItems == null || chooseItems.size() == 0) {
                        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context,
                                "shop_cat_choose_product_tishi"));
                        return;
                    }
                    if (!Goods.numIsEnough(context, chooseItems)) return;
                    ShoppingPeople.shoppingPeople.addShopsToBuyShops(chooseItems);

                    // Without miniPay the next screen opens at once; with it, checkMoneyIsEnough
                    // must accept the buy list total first.
                    if (PayModuleItem.miniPay == null) {
                        MousekeTools.displayNextUi(null, null, 10033, "", null,
                                SpotLiveEngine.userInfo, context);
                    } else {
                        double priceForBuyShops = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
                        if (PayModuleItem.miniPay.checkMoneyIsEnough(context, priceForBuyShops)) {
                            MousekeTools.displayNextUi(null, null, 10033, "", null,
                                    SpotLiveEngine.userInfo, context);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Unboxes the stored Boolean, so a position missing from clickMap throws NullPointerException;
     * initClickMap fills positions 0 to size-1.
     */
    private boolean click2EditByPosition(int position) {
        return clickMap.get(position);
    }

    /**
     * Sets each current position to normal mode; keys past the new size left from a longer list
     * stay in the map but getView never asks for them.
     */
    private void initClickMap(List<CartItem> items) {
        final int size = items.size();
        if (clickMap == null) {
            clickMap = new HashMap<Integer, Boolean>();
        }
        for (int i = 0; i < size; i++) {
            clickMap.put(i, true);
        }
    }

    private void saveClick2EditWithPosition(int position, boolean click2Edit) {
        clickMap.put(position, click2Edit);
    }

    /**
     * True only for a non-null, non-empty list whose items are all checked.
     */
    private boolean isSelectAll(List<Goods> items) {
        if (items != null && items.size() != 0) {
            for (Goods i : items) {
                if (!i.isCheck) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets every item's check flag, then saves the cart via saveShoppingCatContext2SharedP; a null
     * or empty list changes and saves nothing.
     */
    private void selectAll(List<Goods> items, boolean select) {
        if (items != null && items.size() != 0) {
            for (Goods i : items) {
                i.isCheck = select;
            }

            ShoppingPeople.saveShoppingCatContext2SharedP();
        }
    }

    /**
     * Reloads rows and resets clickMap before notifyDataSetChanged, so getView never reads a
     * position absent from the map; the listener fires last, once the data is current.
     */
    public void notifyCartItemAdapter() {
        cartItems = ShoppingPeople.shoppingPeople.initCartItemList();
        initClickMap(cartItems);
        notifyDataSetChanged();
        check();
    }

    /**
     * Calls the listener only if one has been set.
     */
    private void check() {
        if (checkAdapterListener != null) checkAdapterListener.onCheck();
    }

    private CheckAdapterListener checkAdapterListener;

    public void setCheckAdapterListener(CheckAdapterListener checkAdapterListener) {
        this.checkAdapterListener = checkAdapterListener;
    }

    /**
     * Callback fired after each reload through notifyCartItemAdapter.
     */
    public interface CheckAdapterListener {
        public void onCheck();
    }

}
