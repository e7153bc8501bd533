/*
 * Builds a product-management screen: a horizontal row of category tabs above a ViewPager holding
 * one LazyBossProductFragment per category. setAndStart inflates the layout, then either shows the
 * login UI or loads categories. Categories come from the static currentBooth when it is set, and
 * otherwise from a request to AppHelper.cloudCategoryAssetUrl. Once currentCate is filled,
 * initView finds the views and builds the tabs and then the fragments. Tab clicks move the pager,
 * and page changes call selectTab to sync the highlight, title and scroll position. currentBooth
 * also decides whether the cart button appears and whether fragments show cloud products, and it
 * is cleared in ayRecycle.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺商品管理模块
 */
public class ProductManagerModule extends SpotliveModule {

	private LinearLayout mainLayout;
	
	/**
	 * 当前正在管理商品的商铺，可以为null（商户本人进入）
	 */
	public static Merchants currentBooth;
	
	/**
	 * Starts at login_Yes, so login is required unless the module's JSON object sets login_Key to
	 * login_No.
	 */
	private int currentLoginTag = login_Yes;
	public static final String login_Key = "login_Key";
	
	/**
	 * 表示需要登陆才能点击
	 */
	public static final int login_Yes = 2;
	
	/**
	 * 表示登陆和不登陆都能点击
	 */
	public static final int login_No = 1;
	
	private ShoppingCatButton cat;
	private RelativeLayout.LayoutParams catP;

	public ProductManagerModule(Context context) {
		super(context);
		this.mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each tab is a quarter of the screen wide; for example, a 1080 px screen gives 270 px
		// tabs before margins.
		this.mItemWidth = this.mScreenWidth / 4;
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		item = MousekeTools.getItemWithTransaction(transaction);
		
		if(item != null)
			setTitle(item.getTitle());
		
		initMainLayout();
		
		// The login UI is shown only when both the transaction and this module's own flag require
		// login; in every other case categories load at once. If login UI was shown, loginSuccess
		// loads them later.
		if(DalratorLoginAdapter.needLogin(transaction, null, true)){
			if(needLogin()){
				showLoginUi();
				UserInfoModule.isLogining = true;
			}else{
				initCates();
			}
		}else{
			initCates();
		}
		
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Rechecks login on every resume, so the login UI hides after login elsewhere and
		// reappears after logout when the module requires it.
		if(DalratorLoginAdapter.hasLogin()){
			hideLoginUi();
		}else{
			if(needLogin()){
				showLoginUi();
			}else{
				hideLoginUi();
			}
		}
		
		// cat exists only when opened for a booth, hence the null check.
		if(cat != null)
			cat.updateShoppingCatNum();
	}
	
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Loads the categories that setAndStart skipped while the login UI was showing.
		initCates();
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// currentBooth is static, so clearing it stops a later instance opened by the merchant
		// from still using this booth.
		currentBooth = null;
	}
	
	/**
	 * 当前模块需要登录么
	 */
	private boolean needLogin(){
		JSONObject jsonObject = (JSONObject) getObject();
		// A missing key or a value that fails to parse keeps the previous currentLoginTag; any
		// value other than login_No (1) means login is required.
		if(jsonObject != null && jsonObject.has(login_Key)){
			try {
				currentLoginTag = jsonObject.getInt(login_Key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(currentLoginTag == login_No){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Kept in tab order, so index i is both tab i and pager page i.
	 */
	private List<MerchantsCategory> currentCate = new ArrayList<MerchantsCategory>(); 
	
	private void initCates(){
		if(currentBooth == null){
			getAllCatesOfUser();
		}else{
			getAllCatesOfBooth();
		}
	}
	
	/**
	 * 当从商铺进入，管理者的商品
	 */
	private void getAllCatesOfBooth(){
		if(currentBooth != null){
			// The booth path uses the booth's own categories with no request and no empty-state
			// handling.
			currentCate = currentBooth.getCategories();
			initView();
		}
	}
	
	/**
	 *  从商户本人进入，管理自己的商品
	 */
	private void getAllCatesOfUser(){
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		entity.setRequestUrl(AppHelper.cloudCategoryAssetUrl, null);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseBody) {
				try {
					// Expects an array whose entries carry an "object" key holding a JSON string
					// of one category; entries without that key are skipped.
					JSONArray array = new JSONArray(responseBody);
					
					int count = array.length();
					currentCate = new ArrayList<MerchantsCategory>();
					for(int i = 0; i < count; i++){
						JSONObject object = array.optJSONObject(i);
						if(object.has("object")){
							MerchantsCategory category = MerchantsCategory.getMerchantsCategory(new JSONObject(object.getString("object")));
							// Results are appended to a fresh currentCate list.
							currentCate.add(category);
						}
					}
					
					// With no categories, the no-data layout is shown and tabs and pages are never
					// built.
					if(currentCate.size() == 0){
						showNodataLayout();
						setNodataDesc("暂无商品");
					}else{
						hideNodataLayout();
						initView();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String response) {
			}
		});
		// The same taskTag is also passed to each fragment in initFragment.
		entity.executeFirst(taskTag);
	}
	

	private RelativeLayout rl_column;
	private LinearLayout mRadioGroup_content;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ViewPager mViewPager;
	private LinearLayout.LayoutParams lable_rlayoutParams;

	private LinearLayout lable_rlayout;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	// 当前选中的栏目
	private int columnSelectIndex = 0;

	private List<LazyBossProductFragment> fragments = new ArrayList<LazyBossProductFragment>();

	private void initTabColumn() {
		// Old tabs are removed first so that rebuilding does not duplicate them; with zero
		// categories the whole module layout is hidden.
		mRadioGroup_content.removeAllViews();
		int count = currentCate.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null,
				rl_column);
		int margin = (int) MousekeTools.getRightSize(3.0F, 0.0F, 5.0F);

		int currentTxtSize = this.currentTxtSize;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout lable_convertView = (RelativeLayout) View.inflate(context, ResourceIndex
					.getResourceId("R.layout.lable_item_title_layout"), null);
			View lable_line = lable_convertView.findViewById(ResourceIndex
					.getResourceId("R.id.lable_line"));
			// Only the first tab's underline is made visible at build time, while the selected
			// state follows columnSelectIndex.
			if (i == 0) {
				lable_line.setVisibility(View.VISIBLE);
			}
			params.leftMargin = margin;
			params.rightMargin = margin;
			TextView columnTextView = (TextView) lable_convertView
					.findViewById(ResourceIndex.getResourceId("R.id.lable_title"));

			columnTextView.setTextAppearance(context,
					ResourceIndex.getResourceId("R.style.top_category_scroll_view_item_text"));
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setTextSize(currentTxtSize);
			columnTextView.setSingleLine();
			columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab index.
			lable_convertView.setId(i);
			columnTextView.setText(currentCate.get(i).getName());
			lable_line.setBackgroundColor(ThemeColors.getPrimaryColor());
			columnTextView.setTextColor(ThemeColors.buildSecondarySelector());
			// Measuring with unspecified specs gives the text's natural width, so the 2 px
			// underline is exactly as wide as the label.
			columnTextView.measure(0, 0);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					columnTextView.getMeasuredWidth(), 2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Pins the underline to the tab's bottom.
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lable_line.setLayoutParams(lineParams);
			if (columnSelectIndex == i) {
				lable_convertView.setSelected(true);
			}
			lable_convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The loop index i matches the page because each tab is added at position i;
					// for the clicked tab, setCurrentItem(i) triggers onPageSelected, which in
					// turn calls selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View checkView = mRadioGroup_content.getChildAt(i);
						if (checkView != v) {
							checkView.setSelected(false);
							checkView.findViewById(ResourceIndex.getResourceId(
									"R.id.lable_line")).setVisibility(
									View.INVISIBLE);
						} else {
							checkView.setSelected(true);
							checkView.findViewById(ResourceIndex.getResourceId(
									"R.id.lable_line")).setVisibility(
									View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(lable_convertView, i, params);
		}
	}
	

	private void initView() {
		mRadioGroup_content = (LinearLayout) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lazy_boss_lable_content"));
		lable_rlayout = (LinearLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lazy_boss_lable_scroll_layout"));
		// The tab strip is one-thirteenth of the screen height; for example, 1920 px gives 147 px.
		int jdshopTabHeight=SpotliveTabBarRootActivity.getScreenHeight()/13;
		lable_rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,jdshopTabHeight);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lazy_boss_lable_hscrollview"));
		rl_column = (RelativeLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lazy_boss_lable_rl_column"));
		mViewPager = (ViewPager) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lazy_boss_viewPager"));
		// ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept alive.
		mViewPager.setOffscreenPageLimit(0);

		setChangelView();
	}
	

	private void initFragment() {
		int size = currentCate.size();
		// Fragments are rebuilt from scratch, one per category, and each gets its categoryId and
		// taskTag as arguments.
		fragments.clear();
		
		// A single listener is created once and shared by every fragment, so a cart change in any
		// page refreshes the cart count.
		if(catListener == null){
			catListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
				
				@Override
				public void onUpdateCate() {
					if(cat != null)
						cat.updateShoppingCatNum();
				}
			};
		}
		
		for (int i = 0; i < size; i++) {
			MerchantsCategory category = currentCate.get(i);
			Bundle bundle = new Bundle();
			bundle.putString("categoryId", category.getId());
			bundle.putString("taskTag", taskTag);
			LazyBossProductFragment newfragment = new LazyBossProductFragment();
			newfragment.setArguments(bundle);
			
			// Cloud products are shown only when the merchant opens their own categories, that is,
			// with no booth.
			if(currentBooth == null){
				newfragment.showCloudProduct(true);
			}else{
				newfragment.showCloudProduct(false);
			}
			newfragment.setLazyBossShoppingCatListener(catListener);
			fragments.add(newfragment);
		}
		// Uses the activity's support FragmentManager, so context must be a FragmentActivity.
		mAdapetr = new LazyBossProductFragmentAdapter(((FragmentActivity) context)
				.getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		
	}
	
	private LazyBossProductFragment.LazyBossShoppingCatListener catListener;
	
	private void initMainLayout(){
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.lazy_boss_product_manager"),
				null);
		currentLayout.addView(mainLayout, params);
		// The cart button is set up only in booth mode; otherwise cat stays null.
		if(currentBooth != null){
			initShoppingCat();
		}
	}
	
	private void initShoppingCat(){
		cat = (ShoppingCatButton) findViewById(ResourceIndex.getResourceId("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		int jdshopTabHeight = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		// The cart is 70% of AppHelper.maxListSize, and its margins are screen width / 60; for
		// example, 100 gives a 70 px cart, and a 1080 px screen gives 18 px margins.
		int size = AppHelper.maxListSize * 7 / 10;
		catP = new RelativeLayout.LayoutParams(size,size);
		catP.setMargins(jdshopTabHeight, jdshopTabHeight, jdshopTabHeight, jdshopTabHeight);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		if(AppHelper.themeColor == ThemeColors.white)
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
		else
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon_tran"));
		cat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	private void setChangelView() {
		// Tabs are built before the fragments, so page-change callbacks find tab views to update.
		initTabColumn();
		initFragment();
	}
	
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private LazyBossProductFragmentAdapter mAdapetr;

	/**
	 * columnSelectIndex is stored so that a later initTabColumn marks this tab as selected.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		setTitle(currentCate.get(tab_postion).getName());
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Centres the tab on screen: with left 540, width 270 and screen 1080, the scroll x is
			// 540 + 135 − 540 = 135.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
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

}
