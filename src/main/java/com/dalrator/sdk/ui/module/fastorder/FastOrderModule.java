/*
 * Builds a quick-order screen with a narrow category list on the left, a goods list grouped under
 * pinned category headers, a slide-up cart panel and a bottom bar showing the total and a checkout
 * button. setAndStart inflates and wires the views, then initList loads the transaction's
 * categories and each category's goods and feeds both into the adapters. SortAdapter reports back
 * through SortAdapterListener, and the cart adapter reports through SortCatListener, so every list
 * stays in step with the others. Cart contents live in the shared ShoppingPeople.shoppingPeople
 * object, and each refresh reads them from there.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatBtnFirst;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class FastOrderModule extends SpotliveModule {
    TextView clearCat;
    private RelativeLayout mainLayout;
    private ListView menuListView;
    private ListView catListView;
    private PinnedHeaderListView pinnedHeaderListView;
    private RelativeLayout catLayout;

    /**
     * Top-level categories of the current transaction; its index matches the row index in
     * menuListView and in menuAdapter.
     */
    private List<Item> menuList;
    /**
     * Goods of every category flattened in category order, so each category's goods are
     * contiguous; SortAdapter holds this same list object, which is why it is cleared and refilled
     * rather than replaced.
     */
    private List<Item> allList;

    private SortAdapter sortAdapter;
    private FastOrderMenuAdapter menuAdapter;
    private FastOrderCatAdapter fastOrderCatAdapter;

    private ImageView emptyCat;
    TextView totalMoney;
    TextView post;
    private ShoppingCatBtnFirst shoppingCatButton;

    public interface SortCatListener {
        public void syncGoodsNum();
    }

    /**
     * Runs after a count changes inside the cart panel. It refreshes only the counts in the goods
     * list, so images are not reloaded, then recomputes the total and closes the panel once the
     * cart holds no shops.
     */
    SortCatListener sortCatListener = new SortCatListener() {

        @Override
        public void syncGoodsNum() {

            sortAdapter.notifyOnlyNum();

            updateTotalMoney();
            if (ShoppingPeople.shoppingPeople.getShops().size() == 0) {
                hideCatLayout();
            }
        }
    };

    public interface SortAdapterListener {

        void sortAdapterSelect(Long parentId);

        public void updateUi();
    }

    /**
     * Bridge through which SortAdapter drives the rest of the screen when a row's count changes or
     * the pinned section changes.
     */
    SortAdapterListener sortAdapterListener = new SortAdapterListener() {

        @Override
        public void updateUi() {

            shoppingCatButton.updateShoppingCatNum();

            fastOrderCatAdapter.notifyDataSetChanged();

            updateTotalMoney();
        }

        @Override
        public void sortAdapterSelect(Long parentId) {
            int position = getPositionFromParentId(parentId);
            int lastVisiblePosition = menuListView.getLastVisiblePosition();
            int firstVisiblePosition = menuListView.getFirstVisiblePosition();
            menuAdapter.setSelectPosition(position);
            if (position > lastVisiblePosition) {
                menuListView.smoothScrollToPosition(position + 1);
            } else if (position < firstVisiblePosition) {
                menuListView.smoothScrollToPosition(position - 1);
            }
        }

    };

    public FastOrderModule(Context c) {
        super(c);
    }

    /**
     * Toggles the cart panel; a panel in INVISIBLE state is left unchanged, because only GONE and
     * VISIBLE are handled.
     */
    private void controlCat() {
        if (catLayout != null && catLayout.getVisibility() == View.GONE) {
            showCatLayout();
        } else if (catLayout != null
                && catLayout.getVisibility() == View.VISIBLE) {
            hideCatLayout();
        }
    }

    /**
     * Linear search of menuList by item id; if no category matches, it returns 0, so the first
     * category gets selected.
     */
    private int getPositionFromParentId(Long parentId) {
        int position = 0;
        int size = menuList.size();
        for (int i = 0; i < size; i++) {
            if (menuList.get(i).getItemId().longValue() - parentId.longValue() == 0) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Re-enables both lists that showCatLayout disabled while the panel covered them; the
     * visibility check makes repeated calls harmless.
     */
    private void hideCatLayout() {
        if (catLayout != null && catLayout.getVisibility() == View.VISIBLE) {
            catLayout.setVisibility(View.GONE);
            menuListView.setEnabled(true);
            pinnedHeaderListView.setEnabled(true);
        }
    }

    /**
     * Must run after mainLayout is inflated, since the panel is looked up inside it; the cart
     * adapter's count changes come back through sortCatListener.
     */
    private void initCatLayout() {
        catLayout = (RelativeLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_cat_layout"));
        catListView = (ListView) findViewById(catLayout,
                ResourceIndex.getResourceId("R.id.fast_order_cat_list"));
        fastOrderCatAdapter = new FastOrderCatAdapter(context);
        catListView.setAdapter(fastOrderCatAdapter);

        fastOrderCatAdapter.setSortCatListener(sortCatListener);
    }

    /**
     * Reloads both lists from the current transaction, which the superclass provides after
     * setAndStart. Adapters are created on the first call and reused on later calls from
     * updateList. It needs menuListView and pinnedHeaderListView to be looked up beforehand.
     */
    private void initList() {

        // Clears the previous category list, which menuAdapter still references until setMenuList
        // is called below.
        if (menuList != null)
            menuList.clear();
        if (allList != null)
            allList.clear();
        else
            allList = new ArrayList<Item>();

        menuList = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
                1);

        // Appends each category's goods in category order; SortAdapter finds the first row of a
        // section by scanning, so goods must stay grouped.
        int parentSize = menuList.size();
        for (int i = 0; i < parentSize; i++) {
            long parent = menuList.get(i).getItemId();
            List<Item> subItems = MousekeTools.getShowItems(parent, 0,
                    1);
            for (Item item : subItems) {
                allList.add(item);
            }

        }

        if (menuAdapter == null) {
            menuAdapter = new FastOrderMenuAdapter(context);
            menuAdapter.setMenuList(menuList);
            menuListView.setAdapter(menuAdapter);
        } else {
            menuAdapter.setMenuList(menuList);
            menuAdapter.notifyDataSetChanged();
        }

        if (sortAdapter == null) {
            sortAdapter = new SortAdapter(context);
            sortAdapter.setList(menuList, allList);
            sortAdapter.setSortAdapterListener(sortAdapterListener);
            pinnedHeaderListView.setAdapter(sortAdapter);
            pinnedHeaderListView.setOnScrollListener(sortAdapter);

            // The header is inflated against the list for layout parameters but not attached; this
            // requires context to be an Activity, or the cast throws.
            pinnedHeaderListView
                    .setPinnedHeaderView(((Activity) context)
                            .getLayoutInflater()
                            .inflate(
                                    ResourceIndex
                                            .getResourceId("R.layout.fast_order_sort_title"),
                                    pinnedHeaderListView, false));
        } else {
            sortAdapter.setList(menuList, allList);
            sortAdapter.notifyDataChanged();
        }
    }

    /**
     * Steps run in dependency order: the root layout first, then the cart panel inside it, then
     * the bar and the lists, and initList last. The click handlers use sortAdapter, which exists
     * only after initList has run.
     */
    private void initMainLayout() {
        mainLayout = (RelativeLayout) View
                .inflate(context, ResourceIndex.getResourceId("R.layout.fast_order"), null);

        initCatLayout();
        totalMoney = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_total_money"));
        totalMoney.setTextSize(currentTxtSize);

        clearCat = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_cat_clear"));
        clearCat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShoppingPeople.shoppingPeople.clearShoppingCat();
                fastOrderCatAdapter.notifyDataSetChanged();
                shoppingCatButton.updateShoppingCatNum();
                sortAdapter.notifyOnlyNum();
                updateTotalMoney();

                hideCatLayout();
            }
        });

        post = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_post"));
        post.setTextColor(ThemeColors.white);
        // The checkout button takes two fifths of the screen width, so a 1080 px screen gives 432
        // px.
        LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() * 2 / 5,
                LinearLayout.LayoutParams.MATCH_PARENT);
        postParams.gravity = Gravity.CENTER;
        post.setLayoutParams(postParams);
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the current cart shops into the shops to buy before opening the next
                // level.
                ShoppingPeople.shoppingPeople
                        .addShopsToBuyShops(ShoppingPeople.shoppingPeople
                                .getShops());
                displayNextLevel(null, null, "10033", "", null);
            }
        });
        post.setTextSize(currentTxtSize);

        emptyCat = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_empty_cat"));
        emptyCat.setImageResource(ResourceIndex
                .getResourceId("R.drawable.fast_order_empty_cat"));

        shoppingCatButton = (ShoppingCatBtnFirst) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_cat"));
        shoppingCatButton.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.shopping_cat_fastorder"));
        shoppingCatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controlCat();
            }
        });

        menuListView = (ListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_menu"));
        menuListView.setVerticalScrollBarEnabled(false);
        // The category column is 7/24 of the screen width, so a 1080 px screen gives 315 px.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() * 7 / 24,
                LinearLayout.LayoutParams.MATCH_PARENT);
        menuListView.setLayoutParams(p);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int index, long arg3) {
                // Jumps the goods list to the first row whose parentId equals the tapped
                // category's id.
                Item menu = menuList.get(index);
                menuAdapter.setSelectPosition(index);
                pinnedHeaderListView.setSelection(sortAdapter
                        .getPositionForSection(menu.getItemId()));
            }
        });

        pinnedHeaderListView = (PinnedHeaderListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.fast_order_all"));
        pinnedHeaderListView.setVerticalScrollBarEnabled(false);
        currentLayout.addView(mainLayout, params);

        pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Sets the adapter's scrolling flag during touch scroll and fling, and clears it
                // when the list goes idle.
                switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    try {
                        sortAdapter.setScrolling(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    try {
                        sortAdapter.setScrolling(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    try {
                        sortAdapter.setScrolling(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });

        initList();
    }

    private void showCatLayout() {
        if (catLayout != null && catLayout.getVisibility() == View.GONE) {
            catLayout.setVisibility(View.VISIBLE);
            menuListView.setEnabled(false);
            pinnedHeaderListView.setEnabled(false);
        }
    }

    /**
     * Shows one of two bottom-bar states depending on whether the cart total is zero. A zero total
     * hides the cart button and the checkout button and shows the empty-cart text. Any other total
     * enables checkout and prints ShoppingPeople.RMB followed by the Double, so 12.5 displays as
     * RMB plus "12.5", and 10 displays as "10.0".
     */
    private void updateTotalMoney() {
        Double tmp_totalPrice = ShoppingPeople.shoppingPeople
                .getPriceForShops(ShoppingPeople.shoppingPeople.getShops());

        if (tmp_totalPrice == 0) {
            emptyCat.setVisibility(View.VISIBLE);

            post.setEnabled(false);
            post.setText("消费满"
                    + 0.01 + "配送");
            post.setBackgroundColor(Color.GRAY);
            totalMoney.setText("购物车是空的");
            totalMoney.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            shoppingCatButton.setVisibility(View.GONE);
            post.setVisibility(View.GONE);
        } else {
            emptyCat.setVisibility(View.INVISIBLE);
            post.setText("选好了");
            post.setBackgroundColor(ThemeColors.scarletRed);
            post.setVisibility(View.VISIBLE);
            post.setEnabled(true);
            totalMoney.setGravity(Gravity.CENTER);

            shoppingCatButton.setVisibility(View.VISIBLE);
            totalMoney
                    .setText(ShoppingPeople.RMB + tmp_totalPrice);
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // super.setAndStart must come first, because initList reads the transaction it stores.
        super.setAndStart(transaction);
        initMainLayout();
        updateTotalMoney();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // shoppingCatButton stays null until initMainLayout has run, so the count refresh is
        // skipped before that.
        if (shoppingCatButton != null) {
            shoppingCatButton.updateShoppingCatNum();
        }
        updateTotalMoney();
    }

    @Override
    public void updateList() {
        super.updateList();
        // Rebuilds the category and goods lists in place, reusing the existing adapters.
        initList();
    }
}
