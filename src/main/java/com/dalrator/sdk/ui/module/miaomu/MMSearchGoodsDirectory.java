/*
 * Two-pane goods directory: a left list of items loaded from the local store, with a slide header,
 * and a right-hand container that holds an MMSearchFragment for the tapped item. Tapping a row
 * slides the container in and replaces its fragment with one built from that row's fields. A fling
 * on the list slides the container out. Reaching the end of the list starts a LoadMoreDataTask
 * that receives this module as its UpdateAndLoadMoreInterface, and afterLoadMoreData reloads the
 * list. In setAndStart, initMainLayout runs before initItems, so the fragment that initPager tries
 * to add is built from the still-empty list.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMSearchGoodsDirectory extends SpotliveModule implements
        UpdateAndLoadMoreInterface {

    RelativeLayout mainLayout;
    FrameLayout fl_container;
    /**
     * Index into explorerList of the row whose fragment is shown.
     */
    private int currentItem = 0;
    MMSearchFragment currentFragment;
    Animation in;
    Animation out;
    FragmentManager manager;
    FrameLayout flContainer;
    RelativeLayout.LayoutParams containerP;
    List<Item> explorerList;
    LoadMoreDataTask moreDataTask;
    UpdateNewDataTask newDataTask;

    MMItemAdapter adapter;
    int iconWidth;
    int layoutPad;

    public MMSearchGoodsDirectory(Context context) {
        super(context);
        // A placeholder list so listView is set before layout; initMainLayout replaces it with the
        // one from the inflated layout.
        listView = new RefreshListView(context);
        explorerList = new ArrayList<Item>();
        iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        initAnimations();
    }

    public MMSearchGoodsDirectory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initAnimations() {
        in = AnimationUtils.loadAnimation(context,
                ResourceIndex.getResourceId("R.anim.in_from_right"));
        out = AnimationUtils.loadAnimation(context,
                ResourceIndex.getResourceId("R.anim.out_from_right"));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires when the slide-out ends; hideFlContainer has already set GONE before
                // starting it.
                flContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // The list is cleared and dropped, and any running load tasks are stopped.
        if (explorerList != null) {
            explorerList.clear();
            explorerList = null;
        }
        MousekeTools.stopAsyncTask(moreDataTask);
        MousekeTools.stopAsyncTask(newDataTask);
    }

    private void initMainLayout() {
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        showSlide();
        // The slide module is still built, and is later added as the list header, while the
        // separate slide layout stays hidden.
        hasSlideLayout.setVisibility(View.GONE);
        mainLayout = (RelativeLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.mm_search_goods_directory"), null);
        currentLayout.addView(mainLayout, params);
        listView = (RefreshListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mm_search_goods_main_list"));
        flContainer = (FrameLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mm_search_goods_container"));
        // If the inflated container starts visible, it is hidden with the slide-out animation.
        hideFlContainer();
        // The container fills the screen width minus the left column: on a 1080 px screen
        // iconWidth is 270 and layoutPad is 13, so it is 1080 - (270 + 26) = 784 px wide, aligned
        // right.
        containerP = new RelativeLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() - (iconWidth + layoutPad * 2), RelativeLayout.LayoutParams.MATCH_PARENT);
        containerP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        flContainer.setLayoutParams(containerP);
        initPager();
    }

    private void initPager() {
        manager = getFragmentManager();
        // With no manager from the base class, the context's support manager is used, which
        // requires the context to be a FragmentActivity.
        if (manager == null)
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        currentFragment = getFragment(currentItem);
        // getFragment returns null while explorerList is empty, and then nothing is added.
        if (currentFragment != null) {
            manager.beginTransaction()
                    .add(ResourceIndex.getResourceId("R.id.mm_search_goods_container"), currentFragment).commitAllowingStateLoss();
        }
    }

    private void showFlContainer() {
        if (flContainer == null)
            return;
        // Only a GONE container is shown, so repeated taps don't restart the slide-in animation.
        if (flContainer.getVisibility() != View.GONE)
            return;
        flContainer.setVisibility(View.VISIBLE);
        flContainer.startAnimation(in);
    }

    private MMSearchFragment getFragment(int index) {
        MMSearchFragment fra = null;
        if (explorerList == null || explorerList.size() == 0)
            return fra;
        fra = new MMSearchFragment();
        Bundle bundle = new Bundle();
        // The index must lie within explorerList; the click handler checks this before calling.
        Item item = explorerList.get(index);
        bundle.putString("typename", item.getTitle());
        bundle.putString("fragment_theme", item.getOption1());
        // Integer.parseInt throws NumberFormatException if the item's type is not a number.
        bundle.putInt("fragment_type", Integer.parseInt(item.getType()));
        // The tapped item's own id is sent as the fragment's transaction id, which the fragment
        // uses to load its child items.
        bundle.putLong("fragment_transactionId", item.getItemId());
        bundle.putLong("fragment_parentId", item.getParentId());
        bundle.putLong("fragment_spotLayout", item.getSpotLayout());
        fra.setArguments(bundle);
        return fra;
    }

    private void hideFlContainer() {
        if (flContainer == null)
            return;
        // Only a VISIBLE container is hidden, so a container that is already hidden doesn't replay
        // the slide-out.
        if (flContainer.getVisibility() + 0 != View.VISIBLE)
            return;
        flContainer.setVisibility(View.GONE);
        flContainer.startAnimation(out);
    }

    private void initItems() {
        // The same query is used by afterLoadMoreData and updateList, so each of them replaces the
        // whole list rather than appending to it.
        explorerList = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
    }

    @Override
    public void afterUpdateData() {
    }

    @Override
    public void afterLoadMoreData() {
        listView.hideFooterView();
        // The adapter keeps the list it was given, so the newly fetched list is passed to it
        // here, as in updateList.
        explorerList = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
        adapter.setItems(explorerList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initMainLayout();
        // The header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(slideViewModule);
        initItems();
        adapter = new MMItemAdapter(context, iconWidth, layoutPad);
        adapter.setItems(explorerList);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Positions that fall on the header, or past the list's end, are ignored by the
                // bounds check below.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= explorerList.size())
                    return;
                currentItem = position;
                // The container is shown before the fragment is swapped, so a tap while it is
                // hidden slides it in with the new content.
                showFlContainer();
                currentFragment = getFragment(currentItem);
                if (currentFragment == null)
                    return;
                // Replace swaps the previous item's fragment out of the container.
                manager.beginTransaction()
                        .replace(ResourceIndex.getResourceId("R.id.mm_search_goods_container"), currentFragment).commit();
            }
        });
        listView.setOnFlingListener(new RefreshListView.OnFlingListener() {

            @Override
            public void onFling() {
                hideFlContainer();
            }
        });

        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadingMore() {
                int size = explorerList.size();
                // The last loaded item anchors the next page: its id and parent id, plus its
                // parent item's child-changed date, are passed to the task.
                Item item = explorerList.get(size - 1);
                moreDataTask = new LoadMoreDataTask("", item.getItemId(),
                        MMSearchGoodsDirectory.this, context, item.getParentId(),
                        MMSearchGoodsDirectory.this.transaction.getParentId(),
                        MousekeTools.getItemFromItemId(item.getParentId(),
                                MMSearchGoodsDirectory.this.transaction.getParentId()).getChildChangedDate());
                moreDataTask.execute(new String[0]);
            }
        });
    }

    @Override
    public void updateList() {
        // The list is reloaded from the local store before the base class's own update runs.
        initItems();
        adapter.setItems(explorerList);
        adapter.notifyDataSetChanged();
        super.updateList();
    }

}
