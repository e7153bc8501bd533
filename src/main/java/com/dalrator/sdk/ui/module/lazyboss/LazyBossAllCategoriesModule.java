/*
 * Builds a two-pane category screen: a ListView of top-level items a quarter of the screen wide on
 * the left, and a FrameLayout on the right that shows a LazyBossCateFragment for the chosen item.
 * setAndStart inflates the layout and wires the row-click listener. updateList then loads the
 * items for the current transaction, fills the menu adapter and shows the fragment for
 * currentItem. A click records the position, swaps in a new fragment and marks the adapter's
 * selection. The static cacheItems map is shared by every instance and is emptied on construction
 * and on recycle.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.fastorder.FastOrderMenuAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossAllCategoriesModule extends SpotliveModule {
    // 左侧点击的position
    private int currentItem = 0;
    // 左侧菜单栏
    ListView mainCatesListView;
    // 右侧容器
    FrameLayout fl_container;
    // 内容布局
    LinearLayout mainLayout;

    FastOrderMenuAdapter cateMenuAdapter;
    // FragmentManager
    FragmentManager manager;
    LinearLayout.LayoutParams menuListP;
    // 右侧fragment
    LazyBossCateFragment currentFragment;
    // 存储多级菜单的item数据
    private List<Item> items = new ArrayList<Item>();
    /**
     * Static, so one map is shared by every instance of this module; this class only creates and
     * clears it.
     */
    public static Map<Long, List<Item>> cacheItems;

    public LazyBossAllCategoriesModule(Context context) {
        super(context);
        // The left menu takes a quarter of the screen width at full height; for example, a 1080 px
        // screen gives a 270 px wide list.
        int screenQuarter = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        menuListP = new LinearLayout.LayoutParams(screenQuarter,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The map is created once, then cleared on each construction, so a new module starts with
        // an empty cache even though the map outlives earlier instances.
        if (cacheItems == null)
            cacheItems = new HashMap<Long, List<Item>>();
        cacheItems.clear();
    }

    /**
     * Copies the display fields of items[position] into the fragment's arguments under fixed keys,
     * and returns null when items is null or empty. position must be in range or items.get throws,
     * and a non-numeric getType makes Integer.parseInt throw NumberFormatException.
     */
    private LazyBossCateFragment getFragment(int position) {
        LazyBossCateFragment fragment = null;
        if (items != null && items.size() != 0) {
            fragment = new LazyBossCateFragment();
            Bundle bundle = new Bundle();
            Item item = items.get(position);
            bundle.putString("typename", item.getOption7());
            bundle.putString("fragment_theme", item.getOption1());
            bundle.putInt("fragment_type", Integer.parseInt(item.getType()));
            bundle.putLong("fragment_transactionId", item.getItemId());
            bundle.putLong("fragment_parentId", item.getParentId());
            bundle.putLong("fragment_spotLayout", item.getSpotLayout());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * initMenuList and initPager use the views found here, so this must run before updateList
     * fills the list.
     */
    private void initMainLayout() {

        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.lazyboss_all_cates"), null);
        currentLayout.addView(mainLayout, params);

        mainCatesListView = (ListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.lazy_boss_cate_main"));
        mainCatesListView.setLayoutParams(menuListP);
        mainCatesListView.setVerticalScrollBarEnabled(false);
        fl_container = (FrameLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.lazy_boss_cate_container"));

        mainCatesListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // manager is set by initPager, which updateList runs right after the
                        // adapter is attached, so by the time a row can be clicked it is
                        // available.
                        currentItem = position;
                        currentFragment = getFragment(currentItem);
                        if (currentFragment != null)
                            manager
                                    .beginTransaction()
                                    .replace(ResourceIndex.getResourceId("R.id.lazy_boss_cate_container"),
                                            currentFragment).commit();

                        if (cateMenuAdapter != null)
                            cateMenuAdapter.setSelectPosition(position);
                    }
                });
    }

    /**
     * A new adapter is built on each call, so a repeat updateList drops the previous adapter and
     * its selected position.
     */
    private void initMenuList(List<Item> items) {
        cateMenuAdapter = new FastOrderMenuAdapter(context);
        cateMenuAdapter.setMenuList(items);
        mainCatesListView.setAdapter(cateMenuAdapter);
    }

    private void initPager() {
        manager = getFragmentManager();
        // The base module's manager is preferred; the fallback casts context, which must then be a
        // FragmentActivity or the cast throws.
        if (manager == null) {
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        // Keeps the previous selection across reloads but resets it when the list shrank; for
        // example, currentItem 4 with a new list of 3 items falls back to 0.
        if (currentItem >= items.size())
            currentItem = 0;
        currentFragment = getFragment(currentItem);
        // commitAllowingStateLoss lets the replace go through even if the host has already saved
        // its state.
        if (currentFragment != null)
            manager
                    .beginTransaction()
                    .replace(ResourceIndex.getResourceId("R.id.lazy_boss_cate_container"),
                            currentFragment).commitAllowingStateLoss();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Because the map is static, recycling any one instance empties it for all of them.
        if (cacheItems != null)
            cacheItems.clear();
    }

    @Override
    public void setAndStart(AyTransaction aytran) {
        super.setAndStart(aytran);
        initMainLayout();
    }

    @Override
    public void updateList() {
        super.updateList();
        // If the fetch returns an empty list, the old adapter and fragment stay on screen, but
        // items is still replaced, so later clicks find no item and show no fragment.
        items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
        if (items.size() != 0) {
            initMenuList(items);
            initPager();
        }
    }
}
