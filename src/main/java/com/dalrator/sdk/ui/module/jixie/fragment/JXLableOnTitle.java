/*
 * Shows a row of tab labels in the title bar with a ViewPager of JXListFragment pages under it,
 * one page per label. setAndStart leads to initMain, which inflates the layout, fills groupList
 * from the tab type in the module's JSON object, and then has initChildView find the title views
 * and build the tabs before the fragments. A tab click moves the pager, and a page change calls
 * selectTab to restyle the tabs and scroll the strip. columnSelectIndex and the two shared
 * background drawables keep both directions in step. On resume only the selected page's fragment
 * is told to refresh.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXLableOnTitle extends SpotliveModule {
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	protected List<String> groupList;
	protected LinearLayout lableMainLayout;
	/** 自定义HorizontalScrollView */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	/**
	 * Key in the module's JSON object whose integer value picks the tab set: type_zu, type_shou or
	 * type_qiuzhi.
	 */
	public static final String jx_zu_shou_tag = "jx_zu_shou_tag";
	private GradientDrawable bg_select;
	private GradientDrawable bg_unselect;
	/** 当前tab类型常量，求租/出租 */
	public static final int type_zu = 1;
	/** 当前tab类型常量，求售/出售 */
	public static final int type_shou = 2;
	/** 当前tab类型常量，求职 */
	public static final int type_qiuzhi = 3;
	/** 当前tab类型 */
	private int type_current = type_zu;
	boolean hasInitLayout = false;

	private RelativeLayout rl_column;
	/** 动画显示的ViewPager */
	private ViewPager mViewPager;
	/**
	 * mItemWidth is a quarter of this, e.g. 1080 gives 270-pixel tabs.
	 */
	protected int mScreenWidth = 0;
	/** Item宽度 */
	protected int mItemWidth = 0;
	/** HSV 左阴影部分 */
	public ImageView shade_left;
	/** HSV 右阴影部分 */
	public ImageView shade_right;
	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;
	private LinearLayout ll_more_columns;

	private JXFragmentStatePagerAdapter mAdapetr;

	/**
	 * Refilled on each initFragment call; the same list object is handed to the pager adapter.
	 */
	private List<JXListFragment> fragments = new ArrayList<JXListFragment>();

	public JXLableOnTitle(Context context) {
		super(context);
	}

	/**
	 * Builds one fragment per group label and gives each a fresh adapter. The index picks the list
	 * tag: index 0 is the "seek" side and index 1 the "offer" side for rent and sale, and the job
	 * type has only index 0. An index with no matching case keeps the fragment's default tag of
	 * -1.
	 */
	private void initFragment() {
		int count = groupList.size();
		fragments.clear();
		for (int i = 0; i < count; i++) {
			JXListFragment jif = new JXListFragment();
			switch (type_current) {
			case type_zu:
				if (i == 0) {
					jif.setTag(JXListFragment.tag_qiuzu);
				} else if (i == 1) {
					jif.setTag(JXListFragment.tag_chuzu);
				}
				break;
			case type_shou:
				if (i == 0) {
					jif.setTag(JXListFragment.tag_qiushou);
				} else if (i == 1) {
					jif.setTag(JXListFragment.tag_chushou);
				}
				break;
			case type_qiuzhi:
				if (i == 0) {
					jif.setTag(JXListFragment.tag_qiuzhi);
				}
				break;
			}
			fragments.add(jif);
		}
		// The cast needs context to be a FragmentActivity; otherwise it throws ClassCastException.
		mAdapetr = new JXFragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Leaves groupList empty when the key is missing, when the value is not one of the three
	 * types, or when getInt throws. In that case no tabs or fragments are built. type_current
	 * changes only when getInt succeeds, so a failed read keeps the earlier type.
	 */
	private void initGroupListByGroupType() {
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else {
			groupList.clear();
		}
		JSONObject json = (JSONObject) getObject();
		if (json.has(jx_zu_shou_tag)) {
			try {
				type_current = json.getInt(jx_zu_shou_tag);
				switch (type_current) {
				case type_zu:
					groupList.add("求租");
					groupList.add("出租");
					break;
				case type_shou:
					groupList.add("求售");
					groupList.add("出售");
					break;
				case type_qiuzhi:
					groupList.add("求职");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The main layout has to be attached, and groupList filled, before initChildView runs, because
	 * the ViewPager lookup and the tab and fragment builders depend on both.
	 */
	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;// 一个Item宽度
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		initGroupList();
		initChildView();
	}

	/**
	 * Rebuilds the tab strip from groupList. The strip is mItemWidth times the tab count wide and
	 * one thirteenth of the screen height tall, and it is centred in its parent. For example, two
	 * tabs of 270 on a 1920-pixel screen give a 540 by 147 strip. With no labels the whole module
	 * is hidden.
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = groupList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		int topHeight = screenHeight / 13;
		int stripWidth = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(stripWidth,
				topHeight);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null, rl_column);
		// Screen width over 80 sets the text padding, e.g. 1080 gives 13, so the padding is 26
		// horizontally and 13 vertically.
		int filletRadius = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout rlLable = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.lable_item_title_layout"),
					null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView columnTextView = (TextView) rlLable
					.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
			columnTextView.setTextAppearance(context,
					ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine();
			columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The id equals the tab's index in the strip.
			rlLable.setId(i);
			columnTextView.setText(groupList.get(i));
			// The two backgrounds are made once, from the first label's measured height, and then
			// shared by every tab. The corner radius is (height + 8) / 2, e.g. a height of 40
			// gives 24.
			if (bg_select == null) {
				columnTextView.measure(0, 0);
				int mHeight = columnTextView.getMeasuredHeight();
				bg_select = ShapeTool.getNormalBtnShape(context,
						ThemeColors.slateGray, 0, 8, (mHeight + 8) / 2);
				bg_unselect = ShapeTool.getNormalBtnShape(context, 0, 0, 8,
						(mHeight + 8) / 2);
			}
			columnTextView.setPadding(filletRadius * 2, filletRadius,
					filletRadius * 2, filletRadius);
			// The first tab always gets the selected background here, while the selected state
			// below follows columnSelectIndex.
			if (i == 0) {
				columnTextView.setBackground(bg_select);
			} else {
				columnTextView.setBackground(bg_unselect);
			}

			// The underline stays hidden but is still sized to the label's measured width and is 2
			// pixels tall, pinned to the tab's bottom.
			View lineView = rlLable
					.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.getPrimaryColor());
			lineView.setVisibility(View.GONE);

			columnTextView.setTextColor(ThemeColors.buildSelectorColor(true));
			columnTextView.measure(0, 0);
			RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(
					columnTextView.getMeasuredWidth(), 2);
			lineViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			lineView.setLayoutParams(lineViewParams);

			// 选中当前栏目
			if (columnSelectIndex == i) {
				rlLable.setSelected(true);
			}

			rlLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This loop's i is the child index and shadows the outer i. Passing it to
					// setCurrentItem makes the pager fire onPageSelected, which runs selectTab for
					// the clicked tab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child
									.findViewById(
											ResourceIndex
													.getResourceId("R.id.lable_title"))
									.setBackground(bg_unselect);
						} else {
							child.setSelected(true);
							child
									.findViewById(
											ResourceIndex
													.getResourceId("R.id.lable_title"))
									.setBackground(bg_select);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(rlLable, i, params);
		}

	}

	private void notifyFragment() {
		// The size check skips the call when there are fewer fragments than the selected index,
		// for example when no groups were built.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			JXListFragment fragment = fragments.get(columnSelectIndex);
			fragment.notifyFragment();
		}
	}

	/**
	 * 当栏目项发生变化时候调用
	 * 
	 * @param position
	 */
	private void selectTab(int position) {
		columnSelectIndex = position;
		setTitle(groupList.get(columnSelectIndex));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(position);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// The scroll offset puts the tab's centre at the screen's centre. For example, a tab
			// at left 270 and width 270 on a 1080 screen gives 270 + 135 - 540 = -135.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == position) {
				ischeck = true;
				checkView.findViewById(
						ResourceIndex.getResourceId("R.id.lable_title"))
						.setBackground(bg_select);
			} else {
				ischeck = false;
				checkView.findViewById(
						ResourceIndex.getResourceId("R.id.lable_title"))
						.setBackground(bg_unselect);
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int position) {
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
	 * Tabs come before fragments, but both read the same groupList.
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * The module stays hidden until initTabColumn finds at least one label.
	 */
	protected void initChildView() {
		currentLayout.setVisibility(View.GONE);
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
		rl_column = (RelativeLayout) title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_rl_column"));

		mViewPager = (ViewPager) lableMainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		// ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	/**
	 * A hook that subclasses can override to fill groupList in another way.
	 */
	protected void initGroupList() {
		initGroupListByGroupType();
	}

	@Override
	public void setAndStart(AyTransaction form) {
		super.setAndStart(form);
		initMain();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Lets the visible page reload items that were edited while the module was in the
		// background.
		notifyFragment();
	}

}
