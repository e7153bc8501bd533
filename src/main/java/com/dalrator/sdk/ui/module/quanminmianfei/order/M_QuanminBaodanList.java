/*
 * Builds a two-tab order screen: a horizontal tab strip sized from the screen width, above a
 * ViewPager with one QuanminOrderListFragment per tab. setAndStart inflates the host layout and
 * fills groupList, then builds tabs and fragments from that list, so groupList must be ready
 * before initChildView. Tab taps move the pager, and the pager's page listener updates
 * columnSelectIndex and the underline, which keeps strip and pager in step. On resume only the
 * selected fragment is told to refresh.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class M_QuanminBaodanList extends SpotliveModule {
	protected LinearLayout lableMainLayout;
	protected List<String> groupList;
	/**
	 * mItemWidth is half the screen width, so two tabs together span the screen.
	 */
	protected int mScreenWidth = 0, mItemWidth = 0;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout lable_rlayout;
	private LinearLayout.LayoutParams lable_rlayoutParams;
	private ViewPager mViewPager;

	public ImageView shade_left;
	public ImageView shade_right;
	boolean hasInitLayout = false;
	/**
	 * Index of the selected tab; changed only by selectTab and read by notifyFragment on resume
	 * and by initTabColumn when building.
	 */
	private int columnSelectIndex = 0;
	private QMOrderFragmentPagerAdapter mAdapetr;

	public M_QuanminBaodanList(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction form) {
		super.setAndStart(form);
		setTitle("我的保单");
		// Sets the static flag on the fragment class before any fragment is created here.
		QuanminOrderListFragment.baodan_change = true;
		initMain();
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// E.g. a 1080-pixel-wide screen gives 540-pixel tabs.
		mItemWidth = mScreenWidth / 2;

		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);

		initGroupList();
		initChildView();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		notifyFragment();
	}

	private void notifyFragment() {
		// The size check covers a resume before fragments exist or an index past the end of the
		// list.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			fragments.get(columnSelectIndex).notifyFragment();
		}
	}

	protected void initChildView() {

		// Hidden until initTabColumn finds at least one group.
		currentLayout.setVisibility(View.GONE);

		mRadioGroup_content = (LinearLayout) lableMainLayout.findViewById(ResourceIndex.getResId("R.id.lable_title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) lableMainLayout.findViewById(ResourceIndex.getResId("R.id.lable_title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout.findViewById(ResourceIndex.getResId("R.id.lable_title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) lableMainLayout.findViewById(ResourceIndex.getResId("R.id.lable_title_rl_column"));
		mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndex.getResId("R.id.lable_ontitle_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	private void initGroupListByGroupType() {
		// Reuses the list when present, so rebuilding never duplicates the two labels.
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else {
			groupList.clear();
		}
		groupList.add("未付款");
		groupList.add("保障中");
	}

	protected void initGroupList() {
		initGroupListByGroupType();
	}

	// 根据分组生成顶部标签栏
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// With no groups the screen stays hidden; otherwise the strip is count × mItemWidth wide
		// and screenHeight/15 tall, e.g. 2 × 540 = 1080 by 128 on a 1080×1920 screen.
		int count = groupList.size();
		if (count == 0)
			currentLayout.setVisibility(View.GONE);
		else
			currentLayout.setVisibility(View.VISIBLE);
		int device_height = SpotliveTabBarRootActivity.getScreenHeight();
		int height = device_height / 15;
		int totalWidth = mItemWidth * count;

		lable_rlayoutParams = new LinearLayout.LayoutParams(totalWidth, height);
		lable_rlayoutParams.gravity = Gravity.CENTER;
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		// Casting the context requires a FragmentActivity host.
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null, rl_column);
		// One percent of screen width, e.g. 10 on a 1080-pixel screen; it is doubled for the left
		// and right padding.
		int textPadding = SpotliveTabBarRootActivity.getScreenWidth() / 100;

		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout cul = (RelativeLayout) View.inflate(context, ResourceIndex.getResId("R.layout.lable_item_title_layout"), null);

			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView textView = (TextView) cul.findViewById(ResourceIndex.getResId("R.id.lable_title"));
			textView.setTextAppearance(context, ResourceIndex.getResId("R.style.top_category_scroll_view_item_text"));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			// Each tab's view id is its index in the strip.
			cul.setId(i);
			textView.setText(groupList.get(i));
			textView.setPadding(textPadding * 2, textPadding, textPadding * 2, textPadding);

			View lineView = cul.findViewById(ResourceIndex.getResId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.getPrimaryColor());
			ColorStateList color = ThemeColors.buildSelectorColor(true);
			textView.setTextColor(color);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(mItemWidth, 2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lineView.setLayoutParams(lineParams);
			// At build time the underline goes on tab 0, while the selected state follows
			// columnSelectIndex, which starts at 0.
			if (i == 0) {
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.INVISIBLE);
			}
			if (columnSelectIndex == i) {
				cul.setSelected(true);
			}
			cul.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This i is the index inside the strip, so setCurrentItem gets the tapped
					// tab's position; when the page changes, the pager's listener runs selectTab
					// to record it.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(ResourceIndex.getResId("R.id.lable_line")).setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(ResourceIndex.getResId("R.id.lable_line")).setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(cul, i, params);
		}
	}

	/**
	 * Rebuilt by initFragment; its order matches the tab strip index for index.
	 */
	private List<QuanminOrderListFragment> fragments = new ArrayList<QuanminOrderListFragment>();

	private void initFragment() {
		int count = groupList.size();
		fragments.clear();
		for (int i = 0; i < count; i++) {
			QuanminOrderListFragment orderListFragment = new QuanminOrderListFragment();
			// Tags 1 and 2 go to the first and second fragments; any further group would get no
			// tag.
			if (i == 0)
				orderListFragment.setTag(1);
			else if (i == 1)
				orderListFragment.setTag(2);
			fragments.add(orderListFragment);
		}
		// The adapter keeps this same list object and reads count and items from it.
		mAdapetr = new QMOrderFragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Scrolls so the tab's centre sits at the screen's centre, e.g. left 540 and width 540
			// on a 1080 screen give 540 + 270 − 540 = 270.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// Exactly one child, the one at tab_postion, gets the underline and the selected
			// state.
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(ResourceIndex.getResId("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceIndex.getResId("R.id.lable_line")).setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Records the new index and moves the underline and strip to the page the user
			// reached.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

}
