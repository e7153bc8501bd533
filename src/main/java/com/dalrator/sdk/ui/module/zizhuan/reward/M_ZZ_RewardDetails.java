/*
 * Builds a reward-details screen with three tabs in the title bar, each backed by a fragment in a
 * NoPreloadViewPager. setAndStart calls initMain, which first fills groupList with the tab titles
 * and then builds the tab views and the fragments. A tab's index is also its page index: clicking
 * a tab sets the pager's page, and a page change calls selectTab. selectTab updates the title, the
 * underline and the selected state, and scrolls the strip. columnSelectIndex, groupList and
 * fragments are shared by these steps.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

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
import com.dalrator.sdk.ui.fragment.base.BaseFragment;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class M_ZZ_RewardDetails extends SpotliveModule {
	public static final String jx_zu_shou_tag = "jx_zu_shou_tag";

	/**
	 * 屏幕宽度
	 */
	protected int mScreenWidth = 0;
	/**
	 * Item宽度
	 */
	protected int mItemWidth = 0;

	/**
	 * HorizontalScrollView滚动的布局
	 */
	private LinearLayout mRadioGroup_content;
	/**
	 * 自定义HorizontalScrollView
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private NoPreloadViewPager mViewPager;

	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	public ImageView shade_left;
	public ImageView shade_right;

	private ZZRewardFragmentStatePagerAdapter mAdapetr;

	/**
	 * Index of the selected tab; initTabColumn marks that tab selected when building, and
	 * selectTab updates the index.
	 */
	private int columnSelectIndex = 0;


	/**
	 * Tab titles, whose order must match the fragment order in initFragment, since a tab's index
	 * is used as the pager page index.
	 */
	protected List<String> groupList;

	public M_ZZ_RewardDetails(Context context) {
		super(context);
	}
	
	protected LinearLayout lableMainLayout;

	
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	
	boolean hasInitLayout = false;
	
	@Override
	public void setAndStart(AyTransaction trans) {
		boolean registMode = false;
		syncDate(registMode);
		
		super.setAndStart(trans);
		
		setTitle("奖励明细");
		initMain();
	}
	
	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each tab gets a quarter of the screen: a 1080 px screen gives 270 px tabs and an 810 px
		// strip for three tabs.
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		// groupList is filled before initChildView because building the tabs reads it.
		initGroupList();
		initChildView();
	}
	
	
	/**
	 * 当前标题
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		setTitle(groupList.get(tab_postion));

		// Scrolls so the selected tab's centre sits at the screen centre: left 540, width 270 and
		// screen 1080 give 540 + 135 - 540 = 135.
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int l = checkView.getLeft() + measuredWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(l, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(
						ResourceIndex.getResourceId("R.id.lable_line"))
						.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(
						ResourceIndex.getResourceId("R.id.lable_line"))
						.setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = groupList.size();
		// With no titles the content area stays hidden; initChildView hid it earlier, so only a
		// non-empty list makes it visible again.
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		// Tab height is one thirteenth of the screen height, e.g. 1920 / 13 = 147 px; the strip is
		// as wide as all tabs together and centred.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		int width = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(width, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout rlayout = (RelativeLayout) View.inflate(context,
					ResourceIndex
							.getResourceId("R.layout.lable_item_title_layout"),
					null);
			
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView textView = (TextView) rlayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.lable_title"));
			textView.setTextAppearance(context, ResourceIndex
					.getResourceId("R.style.top_category_scroll_view_item_text"));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The tab view's id equals its tab index.
			rlayout.setId(i);
			textView.setText(groupList.get(i));
			
			View line = rlayout.findViewById(ResourceIndex
					.getResourceId("R.id.lable_line"));
			line.setBackgroundColor(ThemeColors.white);
			// The first tab's underline is turned on at build time; selectTab and tab clicks
			// switch underlines after that.
			if(i == 0){
				line.setVisibility(View.VISIBLE);
			}
			
			textView.setTextColor(ThemeColors.buildSelectorColor(true));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Measuring with an unspecified size gives the text's natural width, which is used as
			// the underline width; the underline is 2 px tall at the bottom centre.
			textView.measure(0, 0);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					textView.getMeasuredWidth(), 2);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			line.setLayoutParams(layoutParams);
			if (columnSelectIndex == i) {
				rlayout.setSelected(true);
			}
			rlayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This loop's i is the child index and shadows the outer one, so the clicked
					// child's index becomes the pager page.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(
									ResourceIndex.getResourceId("R.id.lable_line"))
									.setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(
									ResourceIndex.getResourceId("R.id.lable_line"))
									.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(rlayout, i, params);
		}
	}

	/** 
	 * 初始化Fragment
	 */
	private void initFragment() {
		// The list is cleared first so repeated calls do not append duplicates; fragments are
		// added in the same order as groupList.
		fragments.clear();// 先清除，然后填充
		
		ZZReward_Share_ListFragment shareFragment = new ZZReward_Share_ListFragment();
		fragments.add(shareFragment);
		ZZ_ChongzhiFragment chongzhiFragment = new ZZ_ChongzhiFragment();
		fragments.add(chongzhiFragment);
		ZZ_JingongFragment jingongFragment = new ZZ_JingongFragment();
		fragments.add(jingongFragment);
		// A new adapter over the same fragment list is set on each call.
		mAdapetr = new ZZRewardFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);

		mViewPager.setOnPageChangeListener(pageListener);
	}

	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Sets the already selected page again, then brings the title, the underline and the
			// scroll position in line with it.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	protected void initChildView() {
		// Stays hidden until initTabColumn finds at least one title.
		currentLayout.setVisibility(View.GONE);
		// The tab strip lives in the title bar, not in the module's own content layout.
		mRadioGroup_content = (LinearLayout) title_layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.title_mRadioGroup_content"));
		
		lable_rlayout = (LinearLayout) title_layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		// 分类
		rl_column = (RelativeLayout) title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_rl_column"));
		// The layout's standard pager is hidden and the NoPreloadViewPager is shown in its place,
		// with an offscreen limit of 0.
		lableMainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"))
				.setVisibility(View.GONE);

		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_ontitle_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);

		setChangelView();
	}

	/**
	 * 初始化栏目数据
	 */

	protected void initGroupList() {
		initGroupListByGroupType();
	}

	/**
	 * 分类
	 */
	private void initGroupListByGroupType() {
		// The existing list is reused and cleared, so repeated calls leave three entries rather
		// than six.
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else {
			groupList.clear();
		}
		groupList.add("我的转发");
		groupList.add("徒弟入会");
		groupList.add("徒弟转发");
		
	}

	@Override
	public void spotliveOnResume() {
		
		super.spotliveOnResume();
	}
}
