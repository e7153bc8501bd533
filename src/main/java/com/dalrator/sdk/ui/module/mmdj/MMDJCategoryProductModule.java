/*
 * Shows a category's products in a pull-to-refresh grid with a slide view as its header.
 * setAndStart sets the base's slide and background flags, runs the base start, builds the grid and
 * requests the first products. The refresh and load-more gestures set currentState before calling
 * getProducts with the layout. notifyAdapter creates and configures the grid adapter on its first
 * call, and on later calls it only swaps in showProducts and refreshes.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.List;

public class MMDJCategoryProductModule extends BaseCategoryProductModule {

    private PullableHeaderGridView gridView;

    /**
     * One sixtieth of the screen width, used as the grid's padding on all sides and as both its
     * vertical and horizontal spacing; 12 on a 720-pixel screen.
     */
    private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
            / 60;

    /**
     * Fits two images across with three gaps (left padding, middle spacing, right padding): (720 -
     * 12*3) / 2 = 342. It must stay declared after verticalSpacing, because field initializers run
     * in order.
     */
    private int gridview_item_img_w = (SpotliveTabBarRootActivity
            .getScreenWidth()
            - verticalSpacing
            * 3) / 2;

    private MMDJBluetwinsAdapter bluetwinsAdapter;

    public MMDJCategoryProductModule(Context c) {
        super(c);

        // Created in the constructor so that initMainLayout can add it as the grid header.
        slideViewModule = new SlideViewModule(c);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        showSlide(true);

        canAddBg(true);

        super.setAndStart(t);

        // gridView is built here, and notifyAdapter dereferences it, so this must run before
        // getProducts can lead to any notifyAdapter call.
        initMainLayout();

        getProducts(false, null);

        addMove2TopBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the slide header, so this scrolls back to the very top.
                gridView.setSelection(0);
            }
        });
    }

    /**
     * Left empty, so the products passed in are ignored by this module.
     */
    @Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {
    }

    private void initMainLayout() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_pull_module"), null);

        currentLayout.addView(refreshLayout, params);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;

                getProducts(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;

                getProducts(true, pullToRefreshLayout);
            }
        });

        gridView = (PullableHeaderGridView) findViewById(refreshLayout,
                ResourceIndex.getResourceId("R.id.content_view"));

        gridView.addHeaderView(slideViewModule);

        initGridView();
    }

    private void initGridView() {
        gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
                verticalSpacing);

        // A fully transparent selector, so pressed grid items show no highlight.
        gridView.setSelector(new ColorDrawable(0));

        gridView.setVerticalSpacing(verticalSpacing);

        gridView.setHorizontalSpacing(verticalSpacing);
    }

    /**
     * setShow is called on both paths, after the products are assigned. The cart listener updates
     * the cart count only when AvoidDoubleClick allows it and cat is not null.
     */
    @Override
    public void notifyAdapter() {
        if (bluetwinsAdapter == null) {
            bluetwinsAdapter = new MMDJBluetwinsAdapter(showProducts);

            bluetwinsAdapter.setImgWidth(gridview_item_img_w);

            bluetwinsAdapter.setHSpace(verticalSpacing);

            bluetwinsAdapter.setShow();

            bluetwinsAdapter.showCat(showCat);

            gridView.setAdapter(bluetwinsAdapter);

            bluetwinsAdapter
                    .setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

                        @Override
                        public void onUpdateCate() {
                            if (AvoidDoubleClick.clickAble()) {
                                if (cat != null) {
                                    cat.updateShoppingCatNum();
                                }
                            }
                        }
                    });
        } else {
            bluetwinsAdapter.setProducts(showProducts);

            bluetwinsAdapter.setShow();

            bluetwinsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resetCategoryIds() {
    }
}
