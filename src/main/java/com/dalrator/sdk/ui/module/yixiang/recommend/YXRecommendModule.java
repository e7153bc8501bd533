/*
 * Shows lists of recommended members as tabs over a ViewPager. initGroupList fills groupList with
 * tab titles chosen from the logged-in user's first level name. initChildView finds the title-bar
 * views and calls setChangelView, which builds one tab view and one fragment per entry, so
 * groupList must already be non-null when initChildView runs. A tab tap moves the pager, and
 * pageListener then calls selectTab to sync the title, the scroll position and the underline.
 */
package com.dalrator.sdk.ui.module.yixiang.recommend;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.yixiang.base.BaseRecommendModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class YXRecommendModule extends BaseRecommendModule {

    private LinearLayout mRadioGroup_content;
    private LinearLayout ll_more_columns;
    private RelativeLayout rl_column;
    private ViewPager mViewPager;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout lable_rlayout;
    private RelativeLayout.LayoutParams lable_rlayoutParams;

    /**
     * Index of the tab drawn as selected when the tabs are built; selectTab keeps it updated as
     * pages change.
     */
    private int columnSelectIndex = 0;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it here changes
     * what the adapter reports.
     */
    private List<YXRecommendFragment> fragments = new ArrayList<YXRecommendFragment>();
    private YXFragmentStatePagerAdapter mAdapetr;

    public YXRecommendModule(Context context) {
        super(context);
    }

    @Override
    protected void initChildView() {
        // Hidden at first; initTabColumn shows it again once at least one tab exists.
        currentLayout.setVisibility(View.GONE);

        mRadioGroup_content = (LinearLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_mRadioGroup_content"));
        lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_scroll_layout"));
        lable_rlayout.setVisibility(View.VISIBLE);
        hideTitleTxt();
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_mColumnHorizontalScrollView"));
        rl_column = (RelativeLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_rl_column"));
        mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        setChangelView();
    }

    @Override
    protected void initGroupList() {
        // Only the first level name is used. A null or empty list falls back to "", which gives
        // the single lowest tab. With no logged-in user, groupList is left untouched.
        if (loginUserInfo != null) {
            List<String> huiyuanLevelName = loginUserInfo.getHuiyuanLevelName();
            if (huiyuanLevelName != null) {
                int size = huiyuanLevelName.size();
                if (size > 0) {
                    String levelName = huiyuanLevelName.get(0);
                    initGroupListByGroupType(levelName);
                } else {
                    initGroupListByGroupType("");
                }
            } else {
                initGroupListByGroupType("");
            }
        } else {
            AyLog.d("YXRecommend", "loginUserInfo 为空");
        }
    }

    /**
     * Maps a level name to the tabs it may see. For example, "商家" yields four tabs starting at
     * "合伙人", and "高级会员" yields two. Any unmatched name, "" included, yields only "普通会员". An
     * existing list is cleared rather than replaced, so other holders of it see the new titles.
     */
    private void initGroupListByGroupType(String levelName) {
        if (groupList == null) {
            groupList = new ArrayList<String>();
        } else {
            groupList.clear();
        }
        if (levelName.equals("分公司") || levelName.equals("运营中心") || levelName.equals("合伙人")) {
            groupList.add("运营中心");
            groupList.add("合伙人");
            groupList.add("准合伙人");
            groupList.add("VIP会员");
            groupList.add("普通会员");
        } else if (levelName.equals("商家")) {
            groupList.add("合伙人");
            groupList.add("准合伙人");
            groupList.add("VIP会员");
            groupList.add("普通会员");
        } else if (levelName.equals("VIP会员")) {
            groupList.add("准合伙人");
            groupList.add("VIP会员");
            groupList.add("普通会员");
        } else if (levelName.equals("高级会员")) {
            groupList.add("VIP会员");
            groupList.add("普通会员");
        } else {
            groupList.add("普通会员");
        }
    }

    private void setChangelView() {
        // Tabs are built before fragments, and both read the same groupList, so tab index i
        // matches page i.
        initTabColumn();
        initFragment();
    }

    /**
     * 初始化Column栏目
     */
    @SuppressWarnings("deprecation")
    private void initTabColumn() {
        // Clears old tabs so that a rebuild does not stack duplicates.
        mRadioGroup_content.removeAllViews();
        int count = groupList.size();
        AyLog.d("YXRecommend", "groupList => " + count);

        if (count == 0) {
            currentLayout.setVisibility(View.GONE);
        } else {
            currentLayout.setVisibility(View.VISIBLE);
        }
        mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null, rl_column);
        // Spacing scales with screen width. For a width of 1080, padding is 13 (integer division),
        // so each tab adds its text width plus 26 to tabWidth.
        int padding = mScreenWidth / 80;
        int tabWidth = 0;
        for (int i = 0; i < count; i++) {
            RelativeLayout groupView = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
            TextView buttonTextView = (TextView) groupView.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
            buttonTextView.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));

            // Each tab view's id equals its index.
            groupView.setId(i);

            buttonTextView.setText(groupList.get(i));
            // measure(0, 0) uses UNSPECIFIED specs, giving the text's natural width, which becomes
            // the tab width.
            buttonTextView.measure(0, 0);
            int buttonWidth = buttonTextView.getMeasuredWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.FILL_PARENT);
            params.leftMargin = padding;
            params.rightMargin = padding;
            tabWidth += buttonWidth + padding * 2;

            View lableLineView = groupView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
            lableLineView.setBackgroundColor(ThemeColors.getPrimaryColor());
            lableLineView.setVisibility(View.INVISIBLE);
            buttonTextView.setTextColor(ThemeColors.buildSelectorColor(true));
            // The text is remeasured after restyling so that the 2-pixel underline matches the
            // text's width.
            buttonTextView.measure(0, 0);
            int lableLineViewMeasuredWidth = buttonTextView.getMeasuredWidth();
            RelativeLayout.LayoutParams lableLineViewParams = new RelativeLayout.LayoutParams(lableLineViewMeasuredWidth, 2);
            lableLineViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lableLineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lableLineView.setLayoutParams(lableLineViewParams);

            if (columnSelectIndex == i) {
                groupView.setSelected(true);
                lableLineView.setVisibility(View.VISIBLE);
            }
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This loop's i shadows the outer one. Children were added in index order, so
                    // the clicked child's position is also its page index.
                    for (int i = 0, childCount = mRadioGroup_content.getChildCount(); i < childCount; i++) {
                        View childView = mRadioGroup_content.getChildAt(i);
                        if (childView != v) {
                            childView.setSelected(false);
                            View lableLine = childView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
                            lableLine.setVisibility(View.INVISIBLE);
                        } else {
                            childView.setSelected(true);
                            View lableLine = childView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
                            lableLine.setVisibility(View.VISIBLE);

                            // When the page changes, the pager reports it to pageListener, which
                            // reapplies the highlight through selectTab.
                            mViewPager.setCurrentItem(i);
                        }

                    }
                }
            });
            mRadioGroup_content.addView(groupView, i, params);
        }
        // The strip is a thirteenth of the screen height, so 1920 gives 147. Its side margins are
        // titleIconSize * 5 / 4, so 40 gives 50.
        int stripHeight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
        int speation = titleIconSize * 5 / 4;
        // The strip's width is the summed tab widths and paddings from the loop, centred in its
        // parent.
        lable_rlayoutParams = new RelativeLayout.LayoutParams(tabWidth, stripHeight);
        lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lable_rlayoutParams.leftMargin = speation;
        lable_rlayoutParams.rightMargin = speation;
        lable_rlayout.setLayoutParams(lable_rlayoutParams);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        int count = groupList.size();
        fragments.clear();
        for (int i = 0; i < count; i++) {
            // The argument is ignored and each call returns a new fragment, so every tab gets its
            // own identical page.
            YXRecommendFragment fragment = getCurrentFragmentByTag(0);
            fragments.add(fragment);
        }

        // A fresh adapter is built on each call, sharing the fragments list filled above.
        mAdapetr = new YXFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    private YXRecommendFragment getCurrentFragmentByTag(int tag) {
        return new YXRecommendFragment();
    }

    /**
     * Records the new index, shows that tab's title, scrolls the strip and moves the underline and
     * selected state to the chosen tab.
     */
    private void selectTab(int i) {
        columnSelectIndex = i;
        String text = groupList.get(i);
        setTitle(text);
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(i);
            int tabWidth = checkView.getMeasuredWidth();
            int tabLeft = checkView.getLeft();
            // Aims to centre the tab on screen. For example, a left of 300, width 120 and screen
            // width 1080 give 300 + 60 - 540 = -180.
            int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            // Exactly one tab, the one at index i, ends up selected with its underline shown.
            if (j == i) {
                ischeck = true;
                checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
            } else {
                checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    public ImageView shade_left;
    public ImageView shade_right;

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            // Keeps the tab strip in step when the user swipes between pages.
            selectTab(position);
        }
    };

    @Override
    public void setAndStart(AyTransaction trans) {
        super.setAndStart(trans);
    }


}
