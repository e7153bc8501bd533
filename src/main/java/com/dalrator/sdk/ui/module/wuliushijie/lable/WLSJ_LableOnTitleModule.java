/*
 * Builds a title-bar tab strip and a ViewPager of order-list fragments for the current logistics
 * role. Cargo owners and drivers each get two tab tags, and no tags gives a hidden layout.
 * setAndStart inflates the page layout and either shows the login UI or runs initMainLayout once;
 * after a login, afterGetUserInfo runs it instead. initMainLayout builds the tabs first and the
 * fragments second, so each tab index matches a pager page. Tab clicks move the pager, and
 * pageListener then calls selectTab to update the title, the scroll position and the tab
 * backgrounds.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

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
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_LableOnTitleModule extends SpotliveModule implements GetUserInfoInterface {

	private SanFragmentStatePagerAdapter mAdapetr;
	private LinearLayout lableMainLayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	private LinearLayout lable_rlayout;
	private RelativeLayout rl_column;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	public ImageView shade_left;
	public ImageView shade_right;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ViewPager mViewPager;
	private int columnSelectIndex = 0;

	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	/**
	 * Tab tags in display order; index i here is tab i and fragment i.
	 */
	private List<Integer> tagList;
	private static final int showMaxItemCount = 3;
	private static final int fragmentTag_person_bidding = 1;
	private static final int fragmentTag_person_order = 2;

	private static final int fragmentTag_driver_bidding = 3;
	private static final int fragmentTag_driver_order = 4;

	private List<SanjinxingBaseFragment> fragments = new ArrayList<SanjinxingBaseFragment>();

	/**
	 * The role checks run once, here, so a role change needs a new module before the tabs change.
	 */
	public WLSJ_LableOnTitleModule(Context context) {
		super(context);
		if (tagList == null)
			tagList = new ArrayList<Integer>();
		else
			tagList.clear();
		if (WuliushijieTools.isHuozhuOnWuliushijie()) {
			tagList.add(fragmentTag_person_bidding);
			tagList.add(fragmentTag_person_order);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			tagList.add(fragmentTag_driver_bidding);
			tagList.add(fragmentTag_driver_order);
		}
	}

	/**
	 * Both "order" tags map to WLSJ_FetchOrderFragment, so owner and driver share one order list
	 * and differ only by the tag set later through setFragmentTag. A tag outside 1 to 4 returns
	 * null.
	 */
	private SanjinxingBaseFragment getCurrentFragmentByTag(int fragmentTag) {
		SanjinxingBaseFragment needShowFrag = null;
		switch (fragmentTag) {
		case fragmentTag_person_bidding:
			needShowFrag = new WLSJ_UserAssetFragment();
			break;
		case fragmentTag_person_order:
			needShowFrag = new WLSJ_FetchOrderFragment();
			break;
		case fragmentTag_driver_bidding:
			needShowFrag = new WLSJ_BidsOfDriverFragment();
			break;
		case fragmentTag_driver_order:
			needShowFrag = new WLSJ_FetchOrderFragment();
			break;
		}
		return needShowFrag;
	}

	/**
	 * Owner and driver tags with the same meaning get the same title, so the visible tabs are
	 * identical for both roles.
	 */
	private String getLableTitle(int fragmentTag) {
		String title = "";
		switch (fragmentTag) {
		case fragmentTag_person_bidding:
			title = "竞价中";
			break;
		case fragmentTag_person_order:
			title = "已中标";
			break;
		case fragmentTag_driver_bidding:
			title = "竞价中";
			break;
		case fragmentTag_driver_order:
			title = "已中标";
			break;
		}
		return title;
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// The base cleanup call runs first, then this module's title-bar and page views join the
		// inherited allViewsInLayout collection.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
	}

	@Override
	public void afterGetUserInfo(String userInfoJson) {
		initMainLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Passes this module as the GetUserInfoInterface, so afterGetUserInfo can build the tabs
		// once the user info is stored.
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

	@Override
	public void setAndStart(final AyTransaction tran) {
		DalratorLoginAdapter.tagEditUserInfo();
		transaction = tran;
		int colunm = 4;
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// mItemWidth must be set before initTabColumn runs, because every tab width comes from it.
		// For example, a 1080-pixel screen gives tabs 270 pixels wide.
		mItemWidth = mScreenWidth / colunm;
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		// lableMainLayout has to be attached here, even when login is required, because initView
		// later looks up the ViewPager inside it.
		currentLayout.addView(lableMainLayout, params);
		if (DalratorLoginAdapter.needLogin(tran, null, true)) {

			// This returns without building the tabs, and afterGetUserInfo finishes the setup
			// after the login succeeds.
			showLoginUi();
			UserInfoModule.isLogining = true;
			return;
		}
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Both setAndStart and afterGetUserInfo can reach initMainLayout, so this flag keeps the tabs
	 * and fragments from being built twice.
	 */
	boolean hasInitLayout = false;

	private void initMainLayout() {
		if (!hasInitLayout) {
			initView();// 初始化控件
			hasInitLayout = true;
			return;
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		// The size check keeps columnSelectIndex inside the fragment list. It also skips the
		// refresh when the layout was never built, because fragments is then empty.
		if (fragments != null && fragments.size() >= columnSelectIndex + 1) {
			fragments.get(columnSelectIndex).updateUiView();
			// hasNewOrder is static and is not cleared here, so while it is true every resume
			// jumps to the last tab.
			if (hasNewOrder) {
				int showPosition = fragments.size() - 1;
				mViewPager.setCurrentItem(showPosition);
				selectTab(showPosition);
			}
		}

	}

	public static boolean hasNewOrder = false;

	/**
	 * 初始化头部标题
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = tagList.size();
		if (count == 0) {
			// With no role tags, the whole module layout stays hidden.
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		// The strip is exactly as wide as its tabs and is centered in the title bar. For example,
		// two 270-pixel tabs give a 540-pixel strip on a 1080-pixel screen.
		int absWidth = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(absWidth, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null, rl_column);
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout oneColumns = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView columnTextView = (TextView) oneColumns
					.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
			columnTextView.setTextAppearance(context,
					ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setTextSize(currentTxtSize);
			columnTextView.setSingleLine();
			
			columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab index, so the tab views can be told apart by position.
			oneColumns.setId(i);
			String title = getLableTitle(tagList.get(i));
			columnTextView.setText(title);
			// The two tab backgrounds are built once, from the first measured title height h. They
			// differ only in the colour argument, and their last argument is (8 + h) / 2, which is
			// 24 when h is 40.
			if (bg_select == null) {
				columnTextView.measure(0, 0);
				int h = columnTextView.getMeasuredHeight();
				bg_select = ShapeTool.getNormalBtnShape(context,
						ThemeColors.white, 0, 8, (8 + h) / 2);
				bg_unselect = ShapeTool.getNormalBtnShape(context, 0, 0, 8,
						(8 + h) / 2);
			}
			columnTextView.setPadding(padding * 2, padding, padding * 2, padding);
			if (i == 0)
				columnTextView.setBackground(bg_select);
			else
				columnTextView.setBackground(bg_unselect);
			View bottomline = oneColumns.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			bottomline.setBackgroundColor(ThemeColors.getPrimaryColor());
			bottomline.setVisibility(View.GONE);
			columnTextView.setTextColor(ThemeColors.buildSelectorColor(true));
			columnTextView.measure(0, 0);
			// The underline is as wide as the measured title text and 2 pixels tall, pinned to the
			// tab's bottom center. It is still hidden, because of the GONE set above.
			RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
					columnTextView.getMeasuredWidth(), 2);
			moreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			moreParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			bottomline.setLayoutParams(moreParams);
			if (columnSelectIndex == i) {
				oneColumns.setSelected(true);
			}
			oneColumns.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View checkView = mRadioGroup_content.getChildAt(i);
						if (checkView != v) {
							checkView.setSelected(false);
							View columnText = checkView.findViewById(ResourceIndex
									.getResourceId("R.id.lable_title"));
							columnText.setBackground(bg_unselect);
						} else {
							checkView.setSelected(true);
							View columnText = checkView.findViewById(ResourceIndex
									.getResourceId("R.id.lable_title"));
							columnText.setBackground(bg_select);
							// Changing the pager page fires pageListener, which calls selectTab to
							// update the title and scroll position for the clicked index.
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(oneColumns, i, params);
		}
	}

	private GradientDrawable bg_select, bg_unselect;

	/**
	 * 初始化头部标题
	 */
	private void initView() {
		currentLayout.setVisibility(View.GONE);
		// title_layout is the inherited title bar, so the tab strip lives there while the pager
		// stays in this module's own layout.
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
		mViewPager = (ViewPager) lableMainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		// This has to run after mViewPager and mRadioGroup_content are assigned, because both the
		// tab and fragment setup use them.
		setChangelView();
	}

	/**
	 * 选择的Column 里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		String title = getLableTitle(tagList.get(columnSelectIndex));
		setTitle(title);
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// This offset centers the selected tab on screen. For example, left 270, width 270 and
			// screen 1080 give 270 + 135 - 540 = -135, a negative target for a tab near the start.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				View columnText = checkView.findViewById(ResourceIndex
						.getResourceId("R.id.lable_title"));
				columnText.setBackground(bg_select);
			} else {
				View columnText = checkView.findViewById(ResourceIndex
						.getResourceId("R.id.lable_title"));
				columnText.setBackground(bg_unselect);
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Setting the page it is already on only keeps the pager in place; the real work is in
			// selectTab.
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

	private void initFragment() {
		int count = tagList.size();
		
		fragments.clear();
		for (int i = 0; i < count; i++) {
			int fragmentTag = tagList.get(i);
			SanjinxingBaseFragment fragment = getCurrentFragmentByTag(fragmentTag);
			// Each fragment receives its tag, so the shared order-fragment class can tell the
			// owner and driver lists apart.
			fragment.setFragmentTag(fragmentTag);
			fragments.add(fragment);
		}
		// The cast needs context to be a FragmentActivity; the adapter pages through the fragments
		// list in tag order.
		mAdapetr = new SanFragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);

	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

}
