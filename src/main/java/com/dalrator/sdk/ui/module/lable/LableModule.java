/*
 * Shows a horizontal strip of tab titles over a pager, with one tab and one NewsFragment page per
 * child item of the module's transaction. setAndStart inflates the layout and initView looks up
 * its views. Each updateList reloads the items and rebuilds the strip, and rebuilds the fragments
 * and adapter only when isUpdate() is true or there is no network. A tab tap sets the pager page,
 * and a page change goes through selectTab, which sets the title, scrolls the strip and moves the
 * underline. Tab views, items and fragments are matched by list index, and columnSelectIndex
 * records the selected one.
 */
package com.dalrator.sdk.ui.module.lable;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签主界面，标签集合，包含所有【标签模板】。
 *
 */
public class LableModule extends SpotliveModule {

	/**
	 * Index of the selected tab; it marks that tab selected when the strip is rebuilt and picks
	 * the fragment that receives image paths.
	 */
	private int columnSelectIndex = 0;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	private LinearLayout mRadioGroup_content;

	private LinearLayout ll_more_columns;

	private RelativeLayout rl_column;

	private NoPreloadViewPager mViewPager;

	public ImageView shade_left;

	public ImageView shade_right;

	private NewsFragmentPagerAdapter mAdapetr;

	/**
	 * Set from the screen width in setAndStart and used by selectTab to center the chosen tab.
	 */
	private int mScreenWidth = 0;

	private LinearLayout lableMainLayout;

	private LinearLayout.LayoutParams lable_rlayoutParams;

	private LinearLayout lable_rlayout;

	/**
	 * One fragment per item, in lableItemList order; rebuilt by initFragment and recycled by
	 * clearChildMemery.
	 */
	private List<NewsFragment> fragments = new ArrayList<NewsFragment>();

	public LableModule(Context context) {
		super(context);
	}

	/**
	 * Passes each item's fields through the Bundle keys that NewsFragment.initModule reads back.
	 * The type string goes through Integer.parseInt, so a non-numeric type throws
	 * NumberFormatException.
	 */
	private void initFragment() {

		int size = lableItemList.size();
		fragments.clear();

		for (int i = 0; i < size; i++) {
			Item item = lableItemList.get(i);
			Bundle data = new Bundle();
			data.putString("text", item.getTitle());
			data.putString("fragment_theme", item.getOption1());
			data.putInt("fragment_type", Integer.parseInt(item.getType()));
			data.putLong("fragment_transactionId", item.getItemId());
			data.putLong("fragment_parentId", item.getParentId());
			data.putLong("fragment_spotLayout", item.getSpotLayout());
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(data);
			fragment.hideLoginTitleLayout();
			fragments.add(fragment);
		}

		// The context must be a FragmentActivity. Building the adapter also calls
		// controlFragmentDialog(0), so only the first page is marked to show its dialog.
		mAdapetr = new NewsFragmentPagerAdapter(((FragmentActivity) context)
				.getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private List<Item> lableItemList = new ArrayList<Item>();

	private void initShowItemList() {
		lableItemList = MousekeTools.getShowItems(
				transaction.getTransactionId(), 20, 1);
	}

	/**
	 * Clears and rebuilds the tab views from lableItemList, one per item, each at the same index
	 * as its item.
	 */
	private void initTabColumn() {

		mRadioGroup_content.removeAllViews();

		int count = lableItemList.size();

		// 设置page模块的显示隐藏状态，tab菜单没有数据时，page模块隐藏，否则显示
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}

		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);
		// Margin on each side of a tab, e.g. a 1080 px wide screen gives 27 px.
		int space = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		for (int i = 0; i < count; i++) {
			final View view = View.inflate(context, ResourceIndex
					.getResourceId("R.layout.lable_item_title_layout"), null);
			View lable_line = view.findViewById(ResourceIndex
					.getResourceId("R.id.lable_line"));
			// Only the first tab's underline starts visible; selectTab and tab clicks move it
			// later.
			if (i == 0) {
				lable_line.setVisibility(View.VISIBLE);
			}
			TextView tv_title = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.lable_title"));
			tv_title.setTextAppearance(context, ResourceIndex
					.getResourceId("R.style.top_category_scroll_view_item_text"));
			tv_title.setGravity(Gravity.CENTER);
			tv_title.setSingleLine();
			tv_title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			view.setId(i);
			tv_title.setText(lableItemList.get(i).getTitle());
			// Measuring with 0, 0 (UNSPECIFIED) gives the title's natural width, which both the
			// tab and its underline then use.
			tv_title.measure(0, 0);
			int width = tv_title.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = space;
			params.rightMargin = space;

			lable_line.setBackgroundColor(ThemeColors.getPrimaryColor());
			tv_title.setTextColor(ThemeColors.buildSelectorColor(false));

			RelativeLayout.LayoutParams bottomlineParams = new RelativeLayout.LayoutParams(
					width, ThemeColors.getUnitHeight());
			bottomlineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lable_line.setLayoutParams(bottomlineParams);

			if (columnSelectIndex == i) {
				view.setSelected(true);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This loop's i shadows the outer one; when it reaches the clicked view, it
					// equals that tab's position, which is handed to the pager.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View item = mRadioGroup_content.getChildAt(i);

						if (item != v) {
							item.setSelected(false);
							View lable_line = item
									.findViewById(ResourceIndex
											.getResourceId("R.id.lable_line"));
							lable_line.setVisibility(View.INVISIBLE);
						} else {
							item.setSelected(true);
							View lable_line = item
									.findViewById(ResourceIndex
											.getResourceId("R.id.lable_line"));
							lable_line.setVisibility(View.VISIBLE);

							// 切换到当前页
							mViewPager.setCurrentItem(i);
						}

					}
				}
			});
			// Adding at index i keeps child position equal to item index, which selectTab and the
			// click handler rely on.
			mRadioGroup_content.addView(view, i, params);
		}
	}

	private void initView() {
		// The module stays hidden until initTabColumn finds at least one item.
		currentLayout.setVisibility(View.GONE);

		mRadioGroup_content = (LinearLayout) lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_mRadioGroup_content"));

		lable_rlayout = (LinearLayout) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_scroll_layout"));
		// The strip height is a fourteenth of the screen height, e.g. 1920 px gives 137 px.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 14;

		lable_rlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_mColumnHorizontalScrollView"));
		if (CurrentApp.cAisZhainan()) {
			ViewGroup.LayoutParams params = mRadioGroup_content.getLayoutParams();
			// This cast requires the row's parent to give FrameLayout params; otherwise it throws
			// ClassCastException.
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) params;
			flp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			flp.gravity = Gravity.CENTER;
			mRadioGroup_content.setLayoutParams(flp);
		}
		rl_column = (RelativeLayout) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_rl_column"));
		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);
		View noDisplayViewPager = lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_mViewPager"));
		// Only the NoPreloadViewPager is shown; the layout's other pager view is hidden.
		noDisplayViewPager.setVisibility(View.GONE);

		shade_left = (ImageView) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_shade_left"));
		shade_right = (ImageView) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_shade_right"));

	}

	/**
	 * Only onPageSelected acts; it calls selectTab so that swipes update the strip the same way
	 * taps do.
	 */
	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * Updates dialog marking, the stored index and the title for the page at tab_postion, then
	 * scrolls and restyles the strip; tab_postion must be a valid index of lableItemList.
	 */
	private void selectTab(int tab_postion) {

		mAdapetr.controlFragmentDialog(tab_postion);

		columnSelectIndex = tab_postion;
		Item item = lableItemList.get(tab_postion);
		String screentitle = item.getScreentitle();
		setTitle(screentitle);
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int itemWidth = checkView.getMeasuredWidth();
			int itemLeft = checkView.getLeft();
			// Centers the tab on screen: a tab at left 600 with width 200 on a 1080 px screen
			// gives 600 + 100 - 540 = 160.
			int scrollX = itemLeft + itemWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}

		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				View lable_line = checkView.findViewById(ResourceIndex
						.getResourceId("R.id.lable_line"));
				lable_line.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				View lable_line = checkView.findViewById(ResourceIndex
						.getResourceId("R.id.lable_line"));
				lable_line.setVisibility(View.INVISIBLE);
			}
			// Exactly one tab ends up selected with its underline visible; the others get
			// INVISIBLE, so their layout space is kept.
			checkView.setSelected(ischeck);
		}

	}

	/**
	 * The tab strip is rebuilt on every call, but the fragments and adapter are replaced only when
	 * isUpdate() is true or APNType reports no network.
	 */
	private void setChangelView() {
		initShowItemList();
		initTabColumn();
		boolean needInitFragment = isUpdate()
				|| APNType.getAPNType(context) == APNType.NoNet;
		if (needInitFragment) {
			initFragment();
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// After the parent's cleanup, this module's own views are added to the inherited
		// allViewsInLayout list.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);

		if (null != fragments) {
			// Each fragment releases its module and unregisters its transaction before both lists
			// are emptied.
			for (NewsFragment fragment : fragments) {
				fragment.recycle();
				fragment.recycleListener();
			}
			fragments.clear();
		}
		if (null != lableItemList) {
			lableItemList.clear();
		}

	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);

		// The image path goes to the selected page's fragment, so fragments must already hold an
		// entry at columnSelectIndex.
		NewsFragment fragment = fragments.get(columnSelectIndex);
		fragment.sendImagePath(path);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

		}
		super.setAndStart(transaction);

		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();

		View main = View.inflate(context, ResourceIndex
				.getResourceId("R.layout.lable_layout"), null);
		lableMainLayout = (LinearLayout) main;
		// The inflated layout goes into the inherited currentLayout with the inherited params, and
		// initView then finds the child views in it.
		currentLayout.addView(lableMainLayout, params);
		initView();
	}

	@Override
	public void updateList() {
		super.updateList();

		setChangelView();

	}

}
