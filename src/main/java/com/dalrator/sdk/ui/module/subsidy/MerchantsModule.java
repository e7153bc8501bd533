/*
 * Builds a category tab strip above a ViewPager, with one tab and one MerchantsFragment per
 * category name. setAndStart is the entry point: it looks up the Item for the transaction, splits
 * its option7 text into category names, inflates the layout, then runs initView before
 * setChangelView, which builds the tabs and then the pager adapter. A tab click moves the pager,
 * and the pager's page-selected callback calls selectTab, which stores columnSelectIndex, sets the
 * title, and scrolls to and highlights the matching tab. The context is cast to FragmentActivity
 * throughout, so the module only works when created with one.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MerchantsModule extends SpotliveModule {

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    private LinearLayout ll_more_columns;
    private RelativeLayout rl_column;
    private LinearLayout lableMainLayout;
    private MerchantsFragmentPagerAdapter mAdapetr;
    private ViewPager mViewPager;
    public ImageView shade_left;
    public ImageView shade_right;
    /**
     * Index of the highlighted tab. initTabColumn marks the tab with this index as selected and
     * selectTab updates it, so it starts at the first tab.
     */
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    /**
     * Width of every tab, set in setAndStart to a quarter of the screen width, e.g. a 1080 px
     * screen gives 270 px tabs, so four fit across.
     */
    private int mItemWidth = 0;
    /**
     * Category names in tab order: index i names both tab i and pager page i. Only
     * initCategoryNames fills it.
     */
    List<String> categoryNames;
    MerchantsTask mt;

    /**
     * Fragments backing the pager, one per category name, rebuilt by initFragment.
     */
    private List<MerchantsFragment> fragments = new ArrayList<MerchantsFragment>();
    private LinearLayout.LayoutParams lable_rlayoutParams;
    private LinearLayout lable_rlayout;

    public MerchantsModule(Context c) {
        super(c);
    }

    /**
     * Appends the names from the item's option7 text, split on semicolons. It doesn't clear names
     * already in the list, and a null item or empty text adds nothing.
     */
    private void initCategoryNames(Item item) {
        if (categoryNames == null) {
            categoryNames = new ArrayList<String>();
        }
        if (item != null) {
            String option7 = item.getOption7();
            if (option7 != null) {
                // Full-width semicolons are turned into ASCII ones first, so "A；B;C" splits into
                // A, B and C.
                option7 = option7.replaceAll("；", ";");
            }
            if (option7 != null && option7.equals("") == false) {
                // String.split drops trailing empty parts, so "A;B;" gives A and B, while an empty
                // middle part as in "A;;B" adds an empty name.
                String[] temp = option7.split(";");
                for (String string : temp) {
                    categoryNames.add(string);
                }
            }
        }
    }

    /**
     * Creates one MerchantsFragment per category, each given its category name under the
     * "searchKey" argument, and hands them to a new adapter on the ViewPager. mViewPager must
     * already be set by initView.
     */
    private void initFragment() {
        int size = categoryNames.size();
        fragments.clear();
        for (int i = 0; i < size; i++) {
            String cate = categoryNames.get(i);
            Bundle data = new Bundle();
            data.putString("searchKey", cate);
            MerchantsFragment mfg = new MerchantsFragment((FragmentActivity) context);
            mfg.setArguments(data);

            fragments.add(mfg);
        }
        mAdapetr = new MerchantsFragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        // The listener keeps the tab strip in step when the user swipes between pages.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Rebuilds the tab strip from categoryNames, one inflated label view per name, added in order
     * so that child index equals category index.
     */
    private void initTabColumn() {
        mRadioGroup_content.removeAllViews();
        int count = categoryNames.size();

        // With no categories the whole module stays hidden, as initView left it; otherwise it is
        // shown.
        if (count == 0) {
            currentLayout.setVisibility(View.GONE);
        } else {
            currentLayout.setVisibility(View.VISIBLE);
        }

        mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
        int padding = (int) MousekeTools.getRightSize(3, 0, 5);
        int text_size = AppHelper.defaultSpacing - 3;

        for (int i = 0; i < count; i++) {
            // Every tab has the same fixed width, a quarter of the screen, with equal left and
            // right margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout lable_view = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
            // Only the first tab's underline is shown at build time, which matches the default
            // columnSelectIndex of 0.
            if (i == 0) {
                lable_view.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
            }
            params.leftMargin = padding;
            params.rightMargin = padding;

            TextView columnTextView = (TextView) lable_view.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
            columnTextView.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setTextSize(text_size);
            columnTextView.setSingleLine();
            columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // The view id is the tab's index in the strip.
            lable_view.setId(i);

            columnTextView.setText(categoryNames.get(i));
            columnTextView.setTextColor(getResources().getColorStateList(ResourceIndex.getResourceId("R.color.top_category_scroll_text_color_day")));
            // Measuring with unspecified specs gives the text's natural width, which sizes the
            // underline below.
            columnTextView.measure(0, 0);

            View line = lable_view.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
            // The underline is 2 px high and as wide as the text, centred at the bottom of the
            // tab.
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(columnTextView.getMeasuredWidth(), 2);
            layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            line.setLayoutParams(layParams);

            if (columnSelectIndex == i) {
                lable_view.setSelected(true);
            }

            // On click, the clicked child is selected and underlined, every other child is
            // cleared, and the pager moves to the clicked child's index. The pager's page-selected
            // callback then runs selectTab, which also sets the title.
            lable_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View child = mRadioGroup_content.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                            child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
                        } else {
                            child.setSelected(true);
                            child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);

                            // Here i is the inner loop index, so this is the clicked child's
                            // position in the strip.
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });

            mRadioGroup_content.addView(lable_view, i, params);
        }

    }

    /**
     * Looks up the strip and pager views in the inflated layout and sizes the strip. It must run
     * after lableMainLayout is inflated and before setChangelView uses these fields.
     */
    private void initView() {
        currentLayout.setVisibility(View.GONE);
        mRadioGroup_content = (LinearLayout) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_mRadioGroup_content"));
        lable_rlayout = (LinearLayout) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_scroll_layout"));
        // The strip is one thirteenth of the screen height, e.g. 1920 px gives 147 px.
        int scrollHeight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
        lable_rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);
        lable_rlayout.setLayoutParams(lable_rlayoutParams);

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_mColumnHorizontalScrollView"));
        rl_column = (RelativeLayout) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_rl_column"));
        mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_mViewPager"));
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        shade_left = (ImageView) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_shade_left"));
        shade_right = (ImageView) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_shade_right"));

    }

    /**
     * Forwards page changes to selectTab and ignores scroll events.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    /**
     * Marks tab_postion as current: it stores the index, shows that category's name as the title,
     * scrolls the strip to centre the tab, and sets the selected state and underline on every tab.
     * The index must be within categoryNames, or get throws.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        setTitle(categoryNames.get(columnSelectIndex));

        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int measuredWidth = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // This offset puts the tab's centre at the screen's centre, e.g. left 600, width 270
            // and screen 1080 give 600 + 135 - 540 = 195.
            int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
                checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
            } else {
                ischeck = false;
                checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Tabs are built before the fragments and adapter.
     */
    private void setChangelView() {
        initTabColumn();
        initFragment();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(lableMainLayout);
        allViewsInLayout.add(mColumnHorizontalScrollView);
        allViewsInLayout.add(mRadioGroup_content);
        allViewsInLayout.add(ll_more_columns);
        allViewsInLayout.add(rl_column);
        allViewsInLayout.add(shade_left);
        allViewsInLayout.add(shade_right);
        allViewsInLayout.add(lable_rlayout);
        if (fragments != null) {
            fragments.clear();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        if (item != null) {
            titleName = item.getTitle();
            initCategoryNames(item);
        }
        mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4

        lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_layout"), null);
        currentLayout.addView(lableMainLayout, params);
        initView();
        setChangelView();
    }
}
