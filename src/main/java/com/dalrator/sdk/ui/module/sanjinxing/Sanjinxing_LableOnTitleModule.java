/*
 * Shows a row of title-bar tabs over a ViewPager of order-list fragments, picking a bidding tab
 * and a won tab by which of two app variants is running. The constructor fills tagList, and
 * setAndStart sizes each tab to a quarter of the screen width, inflates the page, then either
 * shows the login UI or builds the layout. If login came first, loginSuccess or spotliveOnResume
 * builds the layout later. The build runs once, guarded by hasInitLayout: initView finds the title
 * views, initTabColumn makes one tab per tag, and initFragment makes one fragment per tag in the
 * same order, so tab index equals page index. Tab clicks move the ViewPager, and page changes call
 * selectTab, which stores columnSelectIndex, sets the title and moves the underline; each resume
 * refreshes the fragment at that index.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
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
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_BidsOfDriverFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_FetchOrderFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_UserAssetFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class Sanjinxing_LableOnTitleModule extends SpotliveModule implements GetUserInfoInterface{
	public static final int fragmentTag_person_bidding = 1;		//（个人，货主）竞价中
	public static final int fragmentTag_person_order = 2;			//（个人，货主）已中标
	public static final int fragmentTag_driver_bidding = 3;		//（司机）竞价中
	public static final int fragmentTag_driver_order = 4;			//（司机）已中标
	private LinearLayout lableMainLayout;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	private LinearLayout lable_rlayout;
	private RelativeLayout rl_column;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ViewPager mViewPager;
	private SanFragmentStatePagerAdapter mAdapetr;
	public ImageView shade_left;
	public ImageView shade_right;
	/**
	 * Index of the selected tab and page; selectTab writes it and spotliveOnResume reads it to
	 * pick the fragment to refresh.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	/**
	 * Width of one tab in pixels, a quarter of the screen width, set in setAndStart; it must be
	 * set before initTabColumn runs.
	 */
	private int mItemWidth = 0;
	private final static int showMaxItemCount = 3; 
	private List<SanjinxingBaseFragment> fragments = new ArrayList<SanjinxingBaseFragment>();
	/**
	 * Makes initMainLayout build views, tabs and fragments only once, even though start, login
	 * success and every resume can all ask for it.
	 */
	boolean hasInitLayout = false ;
	/**
	 * Fragment tags in display order; position i here is both tab i and page i.
	 */
	private List<Integer> tagList ;
 	
	public Sanjinxing_LableOnTitleModule(Context context) {
		super(context);
		if(tagList == null)
			tagList = new ArrayList<Integer>();
		else
			tagList.clear();
		// Only one app variant adds tags; if neither matches, the list stays empty and
		// initTabColumn hides the whole layout.
		if(CurrentApp.currentAppIsSanjinxing()){
			tagList.add(fragmentTag_person_bidding);
			tagList.add(fragmentTag_person_order);
		} else if(CurrentApp.currentAppIsSanjinxing_Driver()){
			tagList.add(fragmentTag_driver_bidding);
			tagList.add(fragmentTag_driver_order);
		}
		
	}

	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = tagList.size();
		if(count == 0)
			currentLayout.setVisibility(View.GONE);
		else
			currentLayout.setVisibility(View.VISIBLE);
		// Tabs are one thirteenth of the screen height.
		int tabHeight = SpotliveTabBarRootActivity.getScreenHeight()/13 ; 
		// Container width is tab count times one tab; with two tabs on a 1080-pixel screen that is
		// 2 × 270 = 540 pixels, centered in its parent.
		int wlp = count * mItemWidth;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(wlp, tabHeight);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth,
				mRadioGroup_content,
				null,
				null,
				rl_column);
		int textSize = AppHelper.defaultSpacing-3;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout froupitemRL = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_item_title_layout"), null);
			// Only the first tab's underline is shown here; later changes go through the click
			// handler and selectTab.
			if(i == 0)
				froupitemRL.findViewById(ResourceIndex.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView titleView = (TextView) froupitemRL.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));
			titleView.setTextAppearance(context, ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(textSize);
			titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab index.
			froupitemRL.setId(i);
			titleView.setText(getLableTitle(tagList.get(i)));
			View lineView = froupitemRL.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.getPrimaryColor());
			titleView.setTextColor(ThemeColors.buildSelectorColor(true));
			// Measuring with zero specs, which means unspecified, gives the title's natural width
			// before layout, so the 2-pixel underline below can match the text width.
			titleView.measure(0, 0);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(titleView.getMeasuredWidth(), 2);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lineView.setLayoutParams(params2);
			if(columnSelectIndex == i){
				froupitemRL.setSelected(true);
			}
			// A click selects the clicked tab, shows its underline, hides the others' and moves
			// the ViewPager to that child's index; the page change then reaches selectTab through
			// pageListener.
			froupitemRL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View checkView = mRadioGroup_content.getChildAt(i);
						if(checkView != v){
							checkView.setSelected(false);
							View lineView = checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
							lineView.setVisibility(View.INVISIBLE);
						}else {
							checkView.setSelected(true);
							View lineView = checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
							lineView.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(froupitemRL, i ,params);
			
		}
	}
	
	/**
	 * Tabs are built before fragments; both read tagList in the same order, which keeps tab and
	 * page indexes aligned.
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}
	
	/**
	 * Maps a tag to its tab and title text; an unknown tag gives an empty string.
	 */
	private String getLableTitle(int tag){
		switch (tag) {
		case fragmentTag_person_bidding:
		case fragmentTag_driver_bidding:
			return "竞价中";
		case fragmentTag_person_order:
			return "已中标";
		case fragmentTag_driver_order:
			return "已中标";
		}
		return "";
	}

	/**
	 * Registered on the ViewPager in initFragment so swipes keep the tab row and title in step
	 * with the page.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// 设置当前显示的页面
			mViewPager.setCurrentItem(position);
			// 滚动标题栏
			selectTab(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private void initMainLayout(){
		if (!hasInitLayout) {
			initView();
			hasInitLayout = true;
		}
	}
	
	/**
	 * Needs setAndStart to have inflated lableMainLayout first, since the ViewPager is looked up
	 * inside it; the tab views come from title_layout.
	 */
	private void initView() {
		// Stays hidden until initTabColumn finds at least one tag.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_rl_column"));
		mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}
	
	private void initFragment() {
		int count = tagList.size();
		fragments.clear();
		for (int i = 0; i < count; i++) {
			int fragmentTag = tagList.get(i);
			SanjinxingBaseFragment baseFragment = getCurrentFragmentByTag(fragmentTag);
			baseFragment.setFragmentTag(fragmentTag);
			fragments.add(baseFragment);
		}
		// context must be a FragmentActivity here, as in initTabColumn, or the cast throws.
		mAdapetr = new SanFragmentStatePagerAdapter(((FragmentActivity)context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * The person bidding tab gets San_UserAssetFragment, the driver bidding tab
	 * San_BidsOfDriverFragment, and both won tabs San_FetchOrderFragment. A tag outside the four
	 * constants gives null, which would fail at setFragmentTag; the constructor adds only these
	 * four.
	 */
	private SanjinxingBaseFragment getCurrentFragmentByTag(int fragmentTag){
		SanjinxingBaseFragment baseFragment = null;
		switch (fragmentTag) {
		case fragmentTag_person_bidding:
			baseFragment = new San_UserAssetFragment();
			break;
		case fragmentTag_person_order:
			baseFragment = new San_FetchOrderFragment();
			break;
		case fragmentTag_driver_bidding:
			baseFragment = new San_BidsOfDriverFragment();
			break;
		case fragmentTag_driver_order:
			baseFragment = new San_FetchOrderFragment();
			break;
		}
		return baseFragment;
	}
	
	/**
	 * tab_postion must be a valid index into tagList and into the tab row.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		String title = getLableTitle(tagList.get(tab_postion));
		setTitle(title);
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int l = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Aims the chosen tab's center at the screen center: for a tab with left 270 and width
			// 270 on a 1080-pixel screen, scrollPos = 270 + 135 - 540 = -135.
			int scrollPos = left + l / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollPos, 0);
		}
		// Selected state and underline are set per child, so only the chosen tab shows them.
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(i);
			boolean ischeck;
			if (i == tab_postion) {
				ischeck = true;
				View lineView = checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
				lineView.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				View lineView = checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
				lineView.setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}
	
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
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
	public void loginSuccess() {
		super.loginSuccess();
		initMainLayout();
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// On a 1080-pixel-wide screen each tab is 270 pixels.
		mItemWidth = mScreenWidth /4;
		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true ;
			return;
		}
		initMainLayout();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Each resume shows the login UI when logged out, and otherwise hides it and builds the
		// layout if that has not happened yet.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			initMainLayout();
		}
		// User info is saved only while no login is in progress, with this module passed as the
		// callback.
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context ,this);
		}
		// Skips the refresh while the list lacks the selected index, as before the first build,
		// when the size is 0 and 0 < 0 + 1.
		if(fragments == null || fragments.size()<columnSelectIndex+1)
			return ;
		else
			fragments.get(columnSelectIndex).updateUiView();
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
	
	@Override
	public void afterGetUserInfo(String orderListInfo) {
		
	}
}
