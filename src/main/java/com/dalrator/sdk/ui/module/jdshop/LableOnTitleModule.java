/*
 * Builds a title-bar tab strip of at most three labels, each paired with a NewsFragment page in a
 * ViewPager, and keeps tabs, pages and the screen title in step. setAndStart inflates the layout
 * and runs initView, which leads to setChangelView: it loads the label items, rebuilds the tab
 * views, and rebuilds the fragments when isUpdate() is true or there is no network. One index
 * addresses lableItemList, the tab children, fragments and pages, and columnSelectIndex records
 * the selected one for image messages and resume. A tab tap moves the pager, whose listener then
 * updates selection and title through selectTab.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.content.Context;
import android.os.Build;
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

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lable.NewsFragment;
import com.dalrator.sdk.ui.module.lable.NewsFragmentPagerAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class LableOnTitleModule extends SpotliveModule {

    private LinearLayout lableMainLayout;
    private ViewPager mViewPager;
    private NewsFragmentPagerAdapter mAdapetr;
    /** 自定义HorizontalScrollView */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    private LinearLayout lable_rlayout;
    private RelativeLayout.LayoutParams lable_rlayoutParams;
    private RelativeLayout rl_column;

    /**
     * Upper limit on the labels kept by initShowItemList.
     */
    private int showMaxItemCount = 3;
    
    /**
     * Index of the selected tab and page, written by selectTab and starting at 0;
     * sendInitImageMessage and spotliveOnResume address fragments with it.
     */
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    /**
     * Width of one tab, a quarter of the screen width, set in setAndStart before initView runs.
     */
    private int mItemWidth = 0;
    /**
     * One fragment per label, in the same order as lableItemList.
     */
    private List<NewsFragment> fragments = new ArrayList<NewsFragment>();
    private List<Item> lableItemList = new ArrayList<Item>();
    
    public ImageView shade_left;
    public ImageView shade_right;

    public LableOnTitleModule(Context context) {
        super(context);
    }

    /**
     * Each fragment receives its label's title, option1, type, ids and spot layout as arguments;
     * type must hold an integer, since Integer.parseInt throws otherwise. A new pager adapter is
     * built on every call, and context must be a FragmentActivity for the fragment manager cast.
     */
    private void initFragment() {
        int count = lableItemList.size();
        fragments.clear();

        for (int i = 0; i < count; i++) {
            Item it = lableItemList.get(i);
            Bundle data = new Bundle();
            data.putString("text", it.getTitle());
            data.putString("fragment_theme", it.getOption1());
            data.putInt("fragment_type", Integer.parseInt(it.getType()));
            data.putLong("fragment_transactionId", it.getItemId());
            data.putLong("fragment_parentId", it.getParentId());
            data.putLong("fragment_spotLayout", it.getSpotLayout());
            NewsFragment fragment = new NewsFragment();
            fragment.setArguments(data);
            // 隐藏NewsFragment的标题栏
            fragment.hideLoginTitleLayout();
            fragments.add(fragment);
        }
        mAdapetr = new NewsFragmentPagerAdapter(
                ((FragmentActivity) context).getSupportFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    private void initShowItemList() {
        // Replaces the label list with a fresh result for this module's transaction.
        lableItemList = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
        int itemSize = lableItemList.size();
        if(itemSize > showMaxItemCount){
            // Removing from the end keeps earlier indexes from shifting; 5 items lose indexes 4
            // and then 3, leaving 0 to 2.
            for(int i = itemSize-1; i > showMaxItemCount-1; i--){
                lableItemList.remove(i);
            }
        }
    }

    /**
     * 初始化Column栏目项
     * */
    private void initTabColumn() {
        // Tabs are rebuilt from scratch on every call, so the old children are removed first.
        mRadioGroup_content.removeAllViews();

        int count = lableItemList.size();
        // With no labels the whole module layout is hidden.
        if (count == 0) {
            currentLayout.setVisibility(View.GONE);
        } else
            currentLayout.setVisibility(View.VISIBLE);

        // The strip is sized to fit the tabs exactly and centred: on a 1080 px screen each tab is
        // 270 px, so three tabs give an 810 px strip, with a height of screen height / 13.
        int mItemHight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
        int lableWidth = mItemWidth * count;
        lable_rlayoutParams = new RelativeLayout.LayoutParams(lableWidth, mItemHight);
        lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lable_rlayout.setLayoutParams(lable_rlayoutParams);
        mColumnHorizontalScrollView.setParam((FragmentActivity) context,
                mScreenWidth, mRadioGroup_content, null, null, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout mRlTitle = (RelativeLayout) View.inflate(context,
                    ResourceIndex
                            .getResourceId("R.layout.lable_item_title_layout"),
                    null);
            // Only the first tab's underline is made visible at creation; the selected state is
            // set separately below from columnSelectIndex.
            if (i == 0) {
                mRlTitle.findViewById(
                        ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(
                        View.VISIBLE);
            }
            params.leftMargin = 0;
            params.rightMargin = 0;
            TextView tv = (TextView) mRlTitle.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
            tv.setTextAppearance(context, ResourceIndex
                            .getResourceId("R.style.top_category_scroll_view_item_text"));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(currentTxtSize);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // The child id is its index in the strip.
            mRlTitle.setId(i);
            tv.setText(lableItemList.get(i).getTitle());

            View titleLine = mRlTitle.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
            titleLine.setBackgroundColor(ThemeColors.pickIconColor(true));
            tv.setTextColor(ThemeColors.buildSelectorColor(true));
            
            // measure(0, 0) passes UNSPECIFIED specs and gives the title's natural width, which
            // becomes the underline width so the line spans only the text.
            tv.measure(0, 0);
            RelativeLayout.LayoutParams v_line = new RelativeLayout.LayoutParams(
                    tv.getMeasuredWidth(), ThemeColors.getUnitHeight());
            v_line.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            v_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            titleLine.setLayoutParams(v_line);
            
            if (columnSelectIndex == i) {
                mRlTitle.setSelected(true);
            }
            // A tap marks the tapped child selected with a visible underline, clears the others,
            // and moves the pager to that child's index; if the page changes, onPageSelected then
            // runs selectTab for the title and scroll.
            mRlTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View child = mRadioGroup_content.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                            child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(
                                    View.INVISIBLE);
                        } else {
                            child.setSelected(true);
                            child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(
                                    View.VISIBLE);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            // Added at index i so child order matches label order.
            mRadioGroup_content.addView(mRlTitle, i, params);
        }
    }

    private void initView() {
        // Kept hidden until initTabColumn finds at least one label.
        currentLayout.setVisibility(View.GONE);
        mRadioGroup_content = (LinearLayout) title_layout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.title_mRadioGroup_content"));
        lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_scroll_layout"));
        lable_rlayout.setVisibility(View.VISIBLE);
        hideTitleTxt();
        
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.title_mColumnHorizontalScrollView"));
        rl_column = (RelativeLayout) title_layout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.title_rl_column"));

        mViewPager = (ViewPager) lableMainLayout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.lable_ontitle_mViewPager"));
        // The support ViewPager treats a limit below 1 as 1, so the neighbouring pages are still
        // kept.
        mViewPager.setOffscreenPageLimit(0);

        setChangelView();// 引导更新UI
    }

    /**
     * ViewPager页面切换监听
     * */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // 页面滑动状态改变
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        // 页面正在被滑动
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 页面已经滑动并且有效
        @Override
        public void onPageSelected(int position) {
            // Runs after a swipe, or after a tab tap changes the page, so both paths update the
            // tab state through selectTab.
            mViewPager.setCurrentItem(position);
            selectTab(position); 
        }
    };

    /**
     * Records the selection, shows the label's screen title, scrolls the strip and sets each tab's
     * selected state and underline; tab_postion must be a valid index into lableItemList.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        setTitle(lableItemList.get(tab_postion).getScreentitle());
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int measuredWidth = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Scroll offset that centres the tab on screen: a 270 px tab at left 540 on a 1080 px
            // screen gives 540 + 135 - 540 = 135.
            int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }

        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            checkView
                    .setSelected(j == tab_postion ? true
                            : false);
            if (j == tab_postion)
                checkView
                        .findViewById(
                                ResourceIndex
                                        .getResourceId("R.id.lable_line"))
                        .setVisibility(View.VISIBLE);
            else
                checkView
                        .findViewById(
                                ResourceIndex
                                        .getResourceId("R.id.lable_line"))
                        .setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 当栏目项发生变化时候调用
     * */
    private void setChangelView() {
        // Order matters: both the tab strip and the fragments read lableItemList as set here.
        initShowItemList();
        initTabColumn();
        // Fragments are rebuilt only when isUpdate() is true or the network type is NoNet;
        // otherwise the existing pager content is kept.
        if(isUpdate() || APNType.getAPNType(context) == APNType.NoNet)
            initFragment();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // After the superclass cleanup, this module's views are added to allViewsInLayout, then
        // every fragment is recycled and both lists are emptied.
        allViewsInLayout.add(lableMainLayout);
        allViewsInLayout.add(mColumnHorizontalScrollView);
        allViewsInLayout.add(mRadioGroup_content);
        allViewsInLayout.add(rl_column);
        allViewsInLayout.add(shade_left);
        allViewsInLayout.add(shade_right);
        allViewsInLayout.add(lable_rlayout);
        if(fragments != null){
            for(NewsFragment f : fragments){
                f.recycle();
                f.recycleListener();
            }
            fragments.clear();
        }
        if(lableItemList != null)
            lableItemList.clear();
    }
    
    @Override
    public void sendInitImageMessage(String imgUrl) {
        super.sendInitImageMessage(imgUrl);
        // Only the fragment of the selected tab receives the image path; fragments must already
        // hold an entry at columnSelectIndex.
        fragments.get(columnSelectIndex).sendImagePath(imgUrl);
    }
    
    @Override
    public void setAndStart(AyTransaction transaction) {
        // Below API level HONEYCOMB only a title text is set; no layout is inflated and no tab or
        // pager is created.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            setTitle("\u4f4e\u7248\u672c\u624b\u673a\u65e0\u6cd5\u4f7f\u7528\u6b64UI");
        } else {
            super.setAndStart(transaction);
            // Screen and tab widths must be set before initView, because initTabColumn and
            // selectTab use them.
            mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            mItemWidth = mScreenWidth / 4;
            
            lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndex
                    .getResourceId("R.layout.lable_on_title"), null);
            currentLayout.addView(lableMainLayout, params);
            initView();
        }
    }
    
    @Override
    public void updateList() {
        super.updateList();
        // Re-runs the label load and tab rebuild after the superclass refresh.
        setChangelView();
    }
    
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // 已登录但尚未加载数据时先同步一次数据
        if (DalratorLoginAdapter.hasLogin() && !hasMountData) {
            syncData();
        }
        // Refreshes the selected page's fragment, skipped when the fragment list is empty or
        // shorter than the selected index.
        if(fragments != null && fragments.size() > 0 && columnSelectIndex < fragments.size())
            fragments.get(columnSelectIndex).updateUi();
    }
}
