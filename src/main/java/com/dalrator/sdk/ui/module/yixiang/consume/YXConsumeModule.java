/*
 * Builds the consumption screen as a tab strip in the title bar over a ViewPager of
 * YXConsumeFragment pages, with one tab and one page per entry in groupList. initGroupList picks
 * two, three or four tab titles from the user's first level name. initChildView then finds the
 * title-bar views and runs initTabColumn before initFragment. Tab clicks move the pager, and page
 * changes call selectTab, which centers the tab, sets the title and moves the underline, so the
 * strip and the pager stay in step. columnSelectIndex carries the selected tab across rebuilds of
 * the strip.
 */
package com.dalrator.sdk.ui.module.yixiang.consume;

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
import com.dalrator.sdk.ui.module.yixiang.base.BaseRecommendModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class YXConsumeModule extends BaseRecommendModule {
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	private RelativeLayout rl_column;
	/**
	 * Holds one tab view per group, and each tab's child index equals its group and page index.
	 */
	private LinearLayout mRadioGroup_content;
	/**
	 * The strip container, which initTabColumn sizes to the total width of the tabs.
	 */
	private LinearLayout lable_rlayout;
	private LinearLayout ll_more_columns;
	private ViewPager mViewPager;
	private YXConsumePagerAdapter mAdapetr;
	/** 左阴影部分 */
	public ImageView shade_left;
	/** 右阴影部分 */
	public ImageView shade_right;
	/** 自定义HorizontalScrollView */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/** 首次进入时标签的选择情况 */
	private int columnSelectIndex = 0;
	/**
	 * Refilled by initFragment with one page per group and handed to the pager adapter.
	 */
	private List<YXConsumeFragment> fragments = new ArrayList<YXConsumeFragment>();
	/**
	 * Keeps the tab strip in step with swipes; the scroll callbacks need no work.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
	}
	@Override
	protected void initChildView() {
		// The module's own content area is hidden here, and initTabColumn shows it again when
		// there is at least one group.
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
		mViewPager=(ViewPager)lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}
	private YXConsumeFragment getCurrentFragmentByTag(int position){
		// Each call returns a new fragment with no arguments, whatever position is passed.
		YXConsumeFragment fragment=new YXConsumeFragment();
		return fragment;
	}
	/**
	 * 当栏目项发生变化时候调用
	 *
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/** 初始化Fragment */
	private void initFragment() {
		int count = groupList.size();
		// Old pages are dropped before refilling, so after the loop the page count equals
		// groupList's size.
		fragments.clear();// 清空
		for (int i = 0; i < count; i++) {
			YXConsumeFragment fragment=getCurrentFragmentByTag(0);
			fragments.add(fragment);
		}
		// The context must be a FragmentActivity or the cast throws. Its support fragment manager
		// owns the pages.
		mAdapetr = new YXConsumePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	/**
	 * 初始化栏目项
	 *
	 */
	private void initTabColumn() {
		// Old tabs are removed first so that a rebuild does not add to them.
		mRadioGroup_content.removeAllViews();
		int count = groupList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth,
				mRadioGroup_content, null, null,
				rl_column);
		// Gap on each side of a tab; a 1080 px screen gives 13 px.
		int margin = mScreenWidth / 80;
		int sum = 0;
		for (int i = 0; i < count; i++) {
			RelativeLayout item = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
			TextView textView = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
			textView.setTextAppearance(context,
					ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			// The id equals the group index, while the click handler finds the index by position
			// in mRadioGroup_content.
			item.setId(i);
			textView.setText(groupList.get(i));
			// Measuring with unspecified specs gives the text's natural width, which becomes the
			// tab width.
			textView.measure(0, 0);
			int itemWidth = textView.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = margin;
			params.rightMargin = margin;
			// Running total of tab widths plus both gaps. For example, three 100 px tabs with 13
			// px gaps sum to 3 × 126 = 378.
			sum += itemWidth + margin * 2;
			View line = item.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			line.setBackgroundColor(ThemeColors.getPrimaryColor());
			line.setVisibility(View.INVISIBLE);
			textView.setTextColor(ThemeColors.buildSelectorColor(true));
			textView.measure(0, 0);
			// The underline is as wide as the text, 2 px high, and centered at the bottom of the
			// tab.
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), 2);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			line.setLayoutParams(params2);
			// Only the tab at columnSelectIndex starts selected, with its underline showing.
			if (columnSelectIndex == i) {
				item.setSelected(true);
				line.setVisibility(View.VISIBLE);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner i is the clicked tab's position in the strip, which is also its
					// page index, so the pager moves to the matching page. If the page changes,
					// the page listener then runs selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
							
						}
					}
				}
			});
			mRadioGroup_content.addView(item, i, params);
		}
		// The strip is exactly as wide as the tabs plus gaps, and a thirteenth of the screen
		// height high; a 1920 px screen gives 147. It sits centered between side margins of one
		// and a quarter title icons.
		int stripHeight = SpotliveTabBarRootActivity.getScreenHeight()/13;
		int marginSide = titleIconSize*5/4;
		lable_rlayoutParams=new RelativeLayout.LayoutParams(sum, stripHeight);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		lable_rlayoutParams.leftMargin=marginSide;
		lable_rlayoutParams.rightMargin=marginSide;
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
	}

	/**
	 * 选择的Column里面的Tab过多 需要滚动到当前位置，并且居中显示
	 *
	 * @param tab_postion
	 */
	private void selectTab(int tab_postion) {
		// Stored so that a later rebuild of the strip keeps this tab selected.
		columnSelectIndex = tab_postion;
		setTitle(groupList.get(tab_postion));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth=checkView.getMeasuredWidth();
			// Scroll offset that puts the tab's center at the screen's center. For example, with
			// left 700, width 120 and screen 1080: 700 + 60 - 540 = 220.
			int scrollX = checkView.getLeft() + tabWidth / 2 - mScreenWidth / 2;
			// 滚动到中间位置
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// Only the tab at tab_postion ends up selected and underlined; every other tab is
			// cleared.
			View checkView = mRadioGroup_content.getChildAt(i);
			boolean ischeck;
			if (i == tab_postion) {
				ischeck = true;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}
	public YXConsumeModule(Context context) {
		super(context);
	}
	@Override
	protected void initGroupList() {
		// Without user info, groupList is left unchanged.
		if (loginUserInfo != null) {
			List<String> sponsorList = loginUserInfo.getHuiyuanLevelName();
			if (sponsorList != null) {
				if (sponsorList.size() > 0) {
					// Only the first level name decides the tabs. A null or empty list is handled
					// like an unknown level.
					String sponsorType = sponsorList.get(0);
					initGroupListByGroupType(sponsorType);
				} else {
					initGroupListByGroupType("");
				}
			} else {
				initGroupListByGroupType("");
			}
		}
	}
	private void initGroupListByGroupType(String sponsorType) {
		// The existing list is cleared and refilled, so it ends up holding only the new titles.
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else {
			groupList.clear();
		}
		// The first two level names give four tabs and the next four give three. Any other value,
		// including an empty one, gives two.
		if (sponsorType.equals(FEN_GONG_SI_SPONSOR) || sponsorType.equals(YUN_YING_ZHONG_XIN_SPONSOR)) {
			groupList.add("第一级");
			groupList.add("第二级");
			groupList.add("第三级");
			groupList.add("专享全城");
		} else if (sponsorType.equals(HE_HUO_REN_SPONSOR) || sponsorType.equals(SHANG_JIA_SPONSOR) || sponsorType.equals(VIP_HUI_YUAN_SPONSOR) || sponsorType.equals(NORMAL_USER_SPONSOR)) {
			groupList.add("第一级");
			groupList.add("第二级");
			groupList.add("第三级");
		} else {
			groupList.add("第一级");
			groupList.add("第二级");
		}
	}
}
