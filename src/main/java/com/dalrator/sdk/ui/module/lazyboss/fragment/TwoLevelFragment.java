/*
 * Builds a two-pane category browser: a left column of second-level category labels inside a
 * ScrollView, and a container on the right that shows one TwoLevelChildFragment for the selected
 * category. The owner must call setCateLevel2List, setName, setShoppingCatListener and
 * canEditProduct before onCreate, because onCreate builds the whole view tree and the first child
 * fragment from those fields. A static map in LazyBossTwoLevelCateModule, keyed by name, remembers
 * the selected index, so a recreated fragment restores the last selection. Clicking a label
 * recolors the labels, scrolls that label toward the middle and swaps in a new child fragment
 * carrying that category id.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class TwoLevelFragment extends Fragment {

    /**
     * Rows inflated in list order; a row's index here equals the view id set in showToolsView,
     * which the click listener reads back.
     */
    private View[] views;
    /**
     * Both values are cached once they are nonzero; zero means not measured yet.
     */
    private int scrollViewHeight = 0, scrollViewMiddle = 0;
    /**
     * Index into level2List and views of the selected category; it starts at 0, matching the
     * default highlight from changeTextColor(0).
     */
    private int currentItem = 0;// 当前页卡编号

    private RelativeLayout mainLayout;
    private ScrollView scrollView;

    private TextView[] toolsTextViews;
    List<LazyBossCate_Level_2> level2List;

    private ShoppingCatButton shopCat;
    int catSize;
    int toolsWidth;
    int catPad;
    RelativeLayout.LayoutParams catP;
    FragmentManager manager;
    TwoLevelChildFragment currentFragment;
    String name;
    private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;

    private void init() {
        // Sizes come from the screen width; e.g. a 1080px screen gives catSize 154, toolsWidth 270
        // and catPad (270-154)/2 = 58, which centers the cart button horizontally in the left
        // column.
        catSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        catP = new RelativeLayout.LayoutParams(catSize, catSize);
        toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        catPad = (toolsWidth - catSize) / 2;
    }

    private void initMainLayout() {
        // The layout and ids are looked up by name through ResourceIndex rather than through R
        // constants.
        mainLayout = (RelativeLayout) View.inflate(getActivity(), ResourceIndex.getResourceId("R.layout.jdshop"), null);
        scrollView = (ScrollView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.jdshop_tools_scrlllview"));
        shopCat = (ShoppingCatButton) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.jdshop_cat"));
        // The cart button starts hidden; each child fragment receives it through
        // setShoppingCatView.
        shopCat.setVisibility(View.GONE);
        catP.setMargins(catPad, catPad, catPad, catPad);
        catP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        shopCat.setLayoutParams(catP);
        shopCat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));

        // Must run after the layout and cart setup, and fills toolsTextViews and views, which
        // initPager then indexes.
        showToolsView();
    }

    private void initPager() {
        // The saved index is restored only if it fits the current list; e.g. a saved 5 with 3
        // items is ignored and item 0 stays selected.
        if (LazyBossTwoLevelCateModule.cateId_position.containsKey(name)
                && LazyBossTwoLevelCateModule.cateId_position.get(name) < views.length) {
            currentItem = LazyBossTwoLevelCateModule.cateId_position.get(name);
            AyLog.d("商品管理", "currentItem => " + currentItem);
            changeTextColor(currentItem);
            changeTextLocation(currentItem);
        }
        manager = getChildFragmentManager();
        // getFragment returns null for a null or empty list, so no child fragment is added in that
        // case.
        currentFragment = getFragment(currentItem);
        if (currentFragment != null) {
            // commitAllowingStateLoss does not throw if the state has already been saved, unlike
            // the plain commit used in the click path.
            manager.beginTransaction().add(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Read only when a child fragment is created, so a change affects only fragments created
     * afterwards.
     */
    boolean canEditProduct = true;

    public void canEditProduct(boolean canEditProduct) {
        this.canEditProduct = canEditProduct;
    }

    private TwoLevelChildFragment getFragment(int position) {
        TwoLevelChildFragment cf = null;
        if (level2List == null || level2List.size() == 0) {
            return cf;
        }
        cf = new TwoLevelChildFragment();
        Bundle b = new Bundle();
        // Each call builds a new fragment; the category id travels as a string under "categoryId".
        b.putString("categoryId", "" + level2List.get(position).id);
        cf.setArguments(b);
        cf.setShoppingCatListener(shoppingCatListener);

        cf.canEditProductButHideEditNum(canEditProduct);
        cf.setShoppingCatView(shopCat);

        return cf;
    }

    private void showToolsView() {
        LinearLayout tools = (LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.jdshop_tools"));
        // A null or empty level2List gives no items.
        int lenth = level2List == null ? 0 : level2List.size();
        // A quarter of the screen width, the same value as toolsWidth.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        tools.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.FILL_PARENT));
        tools.setBackgroundColor(ThemeColors.paleGray);
        toolsTextViews = new TextView[lenth];
        views = new View[lenth];
        for (int i = 0; i < lenth; i++) {
            LazyBossCate_Level_2 cate_level_2 = level2List.get(i);
            View view = View.inflate(getActivity(), ResourceIndex.getResourceId("R.layout.jdshop_leftlist"), null);
            // The row's id is its list index, which onClick uses as the selection index.
            view.setId(i);
            view.setOnClickListener(toolsItemListener);

            TextView tv_text = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.jdshop_leftlist_text"));
            tv_text.setSingleLine();
            tv_text.setEllipsize(TextUtils.TruncateAt.END);
            tv_text.setText(cate_level_2.cateLevel_2);

            tools.addView(view);
            toolsTextViews[i] = tv_text;
            views[i] = view;
        }
        // Highlights the first row by default; with an empty list changeTextColor(0) returns early
        // because 0 > -1.
        changeTextColor(0);
    }

    /**
     * 滚动使选中的子view居中
     */
    private void changeTextLocation(int position) {
        int top = views[position].getTop();
        int scrollmiddle = getScrollViewMiddle();
        int height = getViewheight(views[position]);
        // Centers the row in the viewport; e.g. top 400, half-height of the viewport 300 and row
        // height 80 give 400 - 300 + 40 = 140, putting the row center at 300 within the visible
        // area.
        int desTop = top - scrollmiddle + height / 2;

        scrollView.smoothScrollTo(0, desTop);
    }

    public void notifyFragment() {
        if (currentFragment != null) {
            currentFragment.notifyFragment();
        }
    }

    // 头标点击监听器
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = v.getId();
            // Recoloring and scrolling happen only on a change of selection, but the child
            // fragment is replaced even when the same row is clicked again.
            if (currentItem != index) {
                changeTextColor(index);
                changeTextLocation(index);
            }
            currentItem = index;
            // Stores the selection under this fragment's name so initPager can restore it later.
            LazyBossTwoLevelCateModule.cateId_position.put(name, currentItem);

            currentFragment = getFragment(currentItem);
            if (currentFragment != null) {
                manager.beginTransaction().replace(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
            }
        }
    };

    /**
     * 改变子view的外观
     *
     * @param position 真实的位置
     */
    private void changeTextColor(int position) {
        // Indexes past the end leave the colors unchanged.
        if (position > (toolsTextViews.length - 1))
            return;

        // Every other row is reset to the unselected look before the chosen row is marked.
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != position) {
                toolsTextViews[i].setTextColor(ThemeColors.mediumGray);
                toolsTextViews[i].setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_unselect"));
            }
        }
        toolsTextViews[position].setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_select"));
        toolsTextViews[position].setTextColor(ThemeColors.scarletRed);
    }

    /**
     * 获得ScrollView的高度的一半
     */
    private int getScrollViewMiddle() {
        // Computed from the cached height; if the ScrollView is not laid out yet the height reads
        // 0 and both values are recomputed on the next call.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    /**
     * 获得ScrollView的高度
     */
    private int getScrollViewheight() {
        if (scrollViewHeight == 0) {
            // Cached the same way once nonzero.
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }

    /**
     * 获取view的高度
     */
    private int getViewheight(View view) {
        // Taken from layout bounds, so it is 0 before the view has been laid out.
        return view.getBottom() - view.getTop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init sets catP, which initMainLayout uses, and initMainLayout builds
        // views, which initPager indexes.
        init();
        initMainLayout();
        initPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AyLog.d("商品管理", "canEditProduct => " + canEditProduct);
        // The view tree is already built in onCreate, so nothing is inflated here.
        return mainLayout;
    }

    public void setCateLevel2List(List<LazyBossCate_Level_2> cateLevel2List) {
        this.level2List = cateLevel2List;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener listener) {
        this.shoppingCatListener = listener;
    }
}
