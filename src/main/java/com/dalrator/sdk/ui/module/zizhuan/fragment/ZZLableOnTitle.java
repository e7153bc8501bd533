/*
 * Builds a module whose title bar holds a row of tabs, one per groupList entry, over a pager of
 * ZZListFragment pages. setAndStart calls initMain, which inflates the layout, fills groupList,
 * then calls initChildView. initChildView finds the title bar views and ends with setChangelView,
 * which builds the tab views and then the fragments. The order matters, because both builders read
 * groupList and the views found in initChildView. A tab click moves the pager, and the pager's
 * listener calls selectTab to update the title, the scroll position and the underlines.
 * columnSelectIndex records the selected page, so that spotliveOnResume refreshes that page's
 * list.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签的栏目
 * 
 * 标签显示在标题上
 * 
 */

public class ZZLableOnTitle extends SpotliveModule {

    private LinearLayout lable_rlayout;
	protected LinearLayout lableMainLayout;

	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	private LinearLayout mRadioGroup_content;
	private NoPreloadViewPager mViewPager;
	private ZZFragmentStatePagerAdapter mAdapetr;

	private RelativeLayout.LayoutParams lable_rlayoutParams;

	protected List<String> groupList;

	public ImageView shade_left;
	public ImageView shade_right;
    public static final String jx_zu_shou_tag = "jx_zu_shou_tag";
	boolean hasInitLayout = false;

	protected int mScreenWidth = 0;
	/**
	 * Width of one tab, set by initMain to a quarter of the screen width; for example, a 1080 px
	 * screen gives 270 px tabs.
	 */
	protected int mItemWidth = 0;

	/**
	 * Index of the selected page; it starts at 0 and is updated by selectTab. initTabColumn reads
	 * it to mark the selected tab, and notifyFragment reads it to pick the list to refresh.
	 */
	private int columnSelectIndex = 0;
	/**
	 * The adapter is given this same list object; initFragment clears it and refills it in place.
	 */
	private List<ZZListFragment> fragments = new ArrayList<ZZListFragment>();
	
	@Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        // The views are built only after the base module has been set up and started.
        initMain();
    }

    public ZZLableOnTitle(Context context) {
    	super(context);
	}

	/**
	 * Creates one fragment per group. Indices 0, 1 and 2 get tag_shenhe, tag_jinxing and
	 * tag_wancheng, and any later index keeps the fragment's default tag.
	 */
	private void initFragment() {
		int size = groupList.size();
		fragments.clear();
		for (int i = 0; i < size; ++i) {

			ZZListFragment zzListFragment = new ZZListFragment();
			// The tag is set before the adapter adds the fragment, because the fragment's onCreate
			// already sends a request built from its tag.
			if (i == 0)
			     zzListFragment.setTag(ZZListFragment.tag_shenhe);
			else if(i == 1)
				 zzListFragment.setTag(ZZListFragment.tag_jinxing);
			else if(i == 2)
			     zzListFragment.setTag(ZZListFragment.tag_wancheng);
				
			fragments.add(zzListFragment);
		}
		// Requires the module's context to be a FragmentActivity; any other context makes this
		// cast throw.
		mAdapetr = new ZZFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// Page changes from swipes or from tab clicks reach selectTab through this listener.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;

		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		// The inflated layout goes into the base module's currentLayout.
		currentLayout.addView(lableMainLayout, params);

		// groupList has to be filled first, because initChildView ends by building the tabs and
		// fragments from it.
		initGroupList();
		initChildView();
	}

	private void setChangelView() {
		initTabColumn();
        // The tabs are built before the fragments; both loops run over the same groupList, so tab
        // i matches page i.
        initFragment();
	}

    /**
     * Reuses the existing list if there is one; the three labels fix the count at three tabs and
     * three pages.
     */
    private void initGroupListByGroupType() {
        if (groupList==null) {
            groupList = new ArrayList<String>();
        }else {
            groupList.clear();
        }
        groupList.add("审核中");
        groupList.add("推广中");
        groupList.add("已完成");

    }

	private void initTabColumn() {
		// Clears the old tabs so that a rebuild does not add a second row.
		mRadioGroup_content.removeAllViews();

		int count = groupList.size();

		// With no groups, the whole content area is hidden.
		if(count == 0){
			currentLayout.setVisibility(View.GONE);
			
		}else{
			currentLayout.setVisibility(View.VISIBLE);
		}
		 // The tab row is one thirteenth of the screen height tall and mItemWidth times count
		 // wide. For example, 3 tabs of 270 px give an 810 px row centered in its parent.
		 int h = SpotliveTabBarRootActivity.getScreenHeight()/13;
	        int mWidth = mItemWidth;
	        lable_rlayoutParams = new RelativeLayout.LayoutParams(mWidth*count, h);
	        lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	        lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.FILL_PARENT);
			RelativeLayout relativeLayout = (RelativeLayout) View.inflate(
					context, ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView columnTextView = (TextView)relativeLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_title"))
					;
			columnTextView.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine();
			columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			
			// Each tab's view id equals its index.
			relativeLayout.setId(i);
			columnTextView.setText(groupList.get(i));
			View lable_line = relativeLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			lable_line.setBackgroundColor(ThemeColors.white);
			// Only tab 0 starts with its underline shown; the selected flag below follows
			// columnSelectIndex instead.
			if(i==0){
				lable_line.setVisibility(View.VISIBLE);
			}
			columnTextView.setTextColor(ThemeColors.buildSelectorColor(true));
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			// Measuring with unspecified specs gives the text's natural width, so the 2 px
			// underline is exactly as wide as the label.
			columnTextView.measure(0, 0);
			RelativeLayout.LayoutParams lineParams= new RelativeLayout.LayoutParams(columnTextView.getMeasuredWidth(), 2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lable_line.setLayoutParams(lineParams);
			if (columnSelectIndex == i) {
                relativeLayout.setSelected(true);
            }
			// The loop compares each child with the clicked view by identity. It clears every
			// other tab and selects the clicked one, then moves the pager to that child's index;
			// the inner i shadows the outer loop's i.
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cCount = mRadioGroup_content.getChildCount();
					for (int i = 0; i < cCount; i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
                            child.setSelected(false);
                            child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
                        }
						else {
							child.setSelected(true);
							child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
                        }
					}
                }
			});
			mRadioGroup_content.addView(relativeLayout, i, params);
		}
	}

	protected void initChildView() {
        // The content stays hidden until initTabColumn finds at least one group and shows it.
        currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout
                .findViewById(ResourceIndex.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_rl_column"));
		View noScrollViewPager = lableMainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		// This layout holds two pagers; the plain one is hidden and the NoPreloadViewPager is
		// used.
		noScrollViewPager.setVisibility(View.GONE);
		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();

	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On resume, only the currently selected page has its list redrawn.
		notifyFragment();
	}
	
	protected void initGroupList(){
	    initGroupListByGroupType();
	}

	/** ViewPager切换监听方法 **/
	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int position) {
		// The title bar text follows the selected group's label.
		columnSelectIndex = position;
		setTitle(groupList
				.get(position));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(position);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centers the selected tab on screen. For example, a tab at left 540 with width 270 on
			// a 1080 px screen gives 540 + 135 - 540 = 135.
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			// Only the selected tab shows its underline and is marked selected.
			if (j == position) {
				ischeck = true;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
				
			}
			checkView.setSelected(ischeck);
		}
	}

	private void notifyFragment() {
		// The size check guards against an index with no fragment, such as before initFragment has
		// filled the list.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			fragments.get(columnSelectIndex).notifyFragment();
		}
	}

}
