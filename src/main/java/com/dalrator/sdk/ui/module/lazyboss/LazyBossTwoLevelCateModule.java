/*
 * Shows one store's products as a two-level category browser: a horizontal strip of top-level
 * category tabs above a no-preload pager holding one TwoLevelFragment per tab. setAndStart builds
 * the views, takes the booth left in the static currentBooth and reads the mode tag from
 * getObject(). In product-manager mode it may first ask for login, then fetches the user's first
 * booth before requesting categories; otherwise it requests categories for the passed booth
 * directly. The category response is parsed into cateList, from which initTabColumn and
 * initFragment rebuild tabs and pages. Page changes call selectTab, which records
 * columnSelectIndex and re-highlights the strip, and the static caches live from the constructor
 * until clearChildMemery.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossCate_Level_1;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossCate_Level_2;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossFragmentPagerAdapter;
import com.dalrator.sdk.ui.module.lazyboss.fragment.TwoLevelFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 2级商品分类
 * 
 */
public class LazyBossTwoLevelCateModule extends SpotliveModule {

	/** 用於區分進入的是哪個頁面 */
	public static String moduleTag_key = "moduleTag_key";

	/** 商品分类 */
	public static final String moduleTag_lazyboss_product_cate = "moduleTag_lazyboss_product_cate";
	/** 商品管家 */
	public static final String moduleTag_lazyboss_product_manager = "moduleTag_lazyboss_product_manager";

	/** 当前模块 */
	private String currentModuleTag = moduleTag_lazyboss_product_cate;

	/** key = cateId,value = List<MerchantsProduct> 缓存已经获得的分类商品 */
	public static Map<String, List<MerchantsProduct>> cacheProducts;
	
	/**
	 * Static and shared by every instance; each constructor replaces it with a new map and
	 * clearChildMemery empties it, so a newer module discards what an older one stored.
	 */
	public static Map<String, Integer> cateId_position;

	/** 分類名稱的layout + ScrollView */
	private LinearLayout lableMainLayout;
	/** 购物车 */
	private ShoppingCatButton cat;
	/**
	 * Set in getBoothCates from currentBoothTemp; boothId and the first category id form the
	 * request parameters.
	 */
	private String boothId;
	/**
	 * Id of the booth's first category: key for the products cached from the response, and used to
	 * put its tab and its child category first.
	 */
	private String firstCateId;

	/** 店鋪分類名稱 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * Holds one inflated tab view per cateList entry, each added at index i with view id i, so a
	 * child's index matches its pager page.
	 */
	private LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;
	private RelativeLayout rl_column;
	public ImageView shade_left;
	public ImageView shade_right;
	/**
	 * Pager with an offscreen limit of 0; its pages come from the fragments list.
	 */
	private NoPreloadViewPager mViewPager;
	/** 默認選中的店鋪分類位置 */
	private int columnSelectIndex = 0;
	/** 所有產品分類數據 */
	private List<LazyBossCate_Level_1> cateList = new ArrayList<LazyBossCate_Level_1>();
	/** 当前选择的商户 */
	Merchants currentBoothTemp;
	/**
	 * Screen width, read in setAndStart and used by selectTab to center the chosen tab.
	 */
	private int mScreenWidth = 0;
	/**
	 * One fifth of the screen width, e.g. 1080 / 5 = 216.
	 */
	private int mItemWidth = 0;

	/**
	 * Runs parallel to cateList: index i is the page for cateList.get(i), so columnSelectIndex
	 * indexes both.
	 */
	private List<TwoLevelFragment> fragments = new ArrayList<TwoLevelFragment>();
	
	/** 二级分类，选中产品的时候，提供的接口，用于刷新 tab上的购物车数量变化 */
	LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
		// Called by the product pages when their cart selection changes; the null check covers
		// calls made before initShoppingCat has found the button.
		public void onUpdateCate() {
			if (cat != null) {
				cat.updateShoppingCatNum();
			}
		}
	};

	/** 当前店铺 */
	public static Merchants currentBooth;

	public LazyBossTwoLevelCateModule(Context context) {
		super(context);

		// Replacing the static maps here drops any products cached by an earlier instance.
		cacheProducts = new HashMap<String, List<MerchantsProduct>>();
		cateId_position = new HashMap<String, Integer>();
	}

	/**
	 * 从传入的数据中读取模块标记，判断是否为商品管家
	 */
	private boolean checkIsProductManager() {
		// The tag is reread from getObject() on every call; without an object or key,
		// currentModuleTag keeps its category-mode default, and a JSONException leaves the
		// previous value. Example: {"moduleTag_key":"moduleTag_lazyboss_product_manager"} returns
		// true.
		JSONObject json = (JSONObject) getObject();
		if (null != json) {
			if (json.has(moduleTag_key))
				try {
					currentModuleTag = json
							.getString(moduleTag_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		if (currentModuleTag.equals(moduleTag_lazyboss_product_manager)) {
			return true;
		}
		return false;
	}

	/**
	 * 1 把二维码按钮改为搜索按钮
	 * 2 点击搜索按钮时，跳转到搜索页面
	 */
	private void edtiQrcode2Search() {
		// Reuses the title's QR-code button as a search button; only called in product-manager
		// mode.
		title_qrcode.setImageResource(AppConfig.searchIconRes);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Sends every booth category id to the next screen, e.g. ids 3 and 7 give
				// "categoryIds=[3,7]"; with no booth or no categories nothing opens.
				JSONObject json  = new JSONObject();
				if (currentBoothTemp != null) {
					List<MerchantsCategory> categories = currentBoothTemp.getCategories();
					if (categories != null) {
						int categoriesSize = categories.size();
						if (categoriesSize != 0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < categoriesSize; i++) {
								String cateID = categories.get(i).getId();
								if (i == 0) {
									sb.append(cateID);
								} else {
									sb.append(",");
									sb.append(cateID);
								}
							}
							String transmitKeywords = "categoryIds=[" + sb.toString() + "]";
							try {
								json.put("transmitKeywords", transmitKeywords);
								json.put("transmitKeywords_editProduct", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The JSON carries the keywords plus the flag that lets the next
							// screen edit products.
							MousekeTools.displayNextUi(context, null, null, 10096, "", null, json);
						}
					}
				}
			}
		});
	}

	/**
	 * Example: booth 12 whose first category is 5 gives "boothIds=[12]&categoryIds=[5]". On
	 * success the no-data view hides, the response is parsed and tabs and pages are rebuilt; a
	 * failed request changes nothing.
	 */
	private void getBoothCates() {
		String params = null;
		if (currentBoothTemp != null) {
			setTitle(currentBoothTemp.getName());
			boothId = currentBoothTemp.getId();
			List<MerchantsCategory> categories = currentBoothTemp
					.getCategories();
			// A null or empty list leaves params null and shows the no-data layout.
			if (categories != null && categories.size() > 0) {
				firstCateId = categories.get(0).getId();
				params = "boothIds=[" + boothId + "]" + "&categoryIds=[" + firstCateId + "]";
			}

		}
		if (null == params) {
			showNodataLayout();
		} else {
			final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject userInfoJson = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(params, 1);
			task.setRequestUrl(ServerConfig.syncUrl, userInfoJson);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					hideNodataLayout();

					initCates(response);
					setChangelView();
				}

				@Override
				public void onFailed(String response) {

				}
			});
			task.executeFirst(taskTag);
		}

	}

	/**
	 * 获取当前用户的店铺信息
	 */
	private void getPersonBooth() {
		// Manager mode only: takes the first booth of the returned array. Its "object" field is
		// itself a JSON string, parsed again before Merchants is built, and getBoothCates then
		// continues the chain.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String erro) {
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray array = new JSONArray(response);

					int arraySize = array.length();
					if (arraySize > 0) {
						JSONObject object = array.optJSONObject(0);	//取第一个店铺
						if (object.has("object")) {
							JSONObject newObject = new JSONObject(object.getString("object"));
							currentBoothTemp = Merchants.getMerchantsBaseInfo(newObject, false);
							getBoothCates();
						}
						hideNodataLayout();
					} else {
						// An empty array means the user has no booth.
						showNodataLayout();
					}
				} catch (Exception e) {
					// Parse errors are printed and leave the screen unchanged.
					e.printStackTrace();
				}
			}
		});

		task.executeFirst(taskTag);
	}

	/**
	 * Starts loading by mode; also rerun by loginSuccess.
	 */
	private void initCates() {
		if (checkIsProductManager()) {
			getPersonBooth();
		} else {
			getBoothCates();
		}

	}

	/**
	 * Parses the response. "options" holds the first category's products. "option9" holds a flat
	 * list whose names use "level1|level2" format; it becomes cateList, one LazyBossCate_Level_1
	 * per distinct top-level name. cateList is cleared before it is rebuilt, so a second
	 * successful call replaces the tabs instead of duplicating them.
	 */
	private void initCates(String responseMsg) {
		try {
			JSONObject jsonObject = new JSONObject(responseMsg);
			if (jsonObject.has("options")) {
				String merchantCate_json = jsonObject.getString("options");
				List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct.getMerchantsProductsFromStr(merchantCate_json);
				// Cached under firstCateId because the request asked for that category's products.
				cacheProducts.put(firstCateId, merchantsProductsFromStr);
			}
			if (jsonObject.has("option9")) {
				String merchantCate_json = jsonObject.getString("option9");
				JSONArray cateLevel_1_array = new JSONArray(merchantCate_json);
				int cateLevel_1_array_length = cateLevel_1_array.length();
				List<LazyBossCate_Level_2> cates_level_2 = new ArrayList<LazyBossCate_Level_2>();
				for (int i = 0; i < cateLevel_1_array_length; i++) {
					LazyBossCate_Level_2 cate_level_2 = new LazyBossCate_Level_2();
					JSONObject cate_json = cateLevel_1_array.getJSONObject(i);
					if (cate_json.has("id")) {
						cate_level_2.id = cate_json.getLong("id");
					}
					
					if (cate_json.has("name")) {
						String name = cate_json.getString("name");
						
						// Splits on a literal pipe; a name without exactly one pipe leaves both
						// level fields unset.
						String[] _level_s = name.split("\\|");
						// 名称格式为 一级|二级
						if (_level_s.length == 2) {
							cate_level_2.cateLevel_1 = _level_s[0];
							cate_level_2.cateLevel_2 = _level_s[1];
						}
					}

					cates_level_2.add(cate_level_2);
				}

				// 拿到数据后。
				// 1 先按一级分类名字进行存储
				// 2 然后把二级分类根据一级名称，添加到对应的一级下面。
				int cates_level_2_size = cates_level_2.size();

				// 先添加包含首个分类的一级分类
				List<String> cateFirstLevel_list = new ArrayList<String>();

				// First pass puts first the top-level name owning firstCateId, making it tab 0,
				// whose products are already cached. Example: "Food|Fruit" (id 4) and "Drink|Tea"
				// (id 5) with firstCateId "5" give the order Drink, Food.
				for (int k = 0; k < cates_level_2_size; k++) {
					LazyBossCate_Level_2 currentCate = cates_level_2.get(k);
					String cate = currentCate.cateLevel_1;
					if (!cateFirstLevel_list.contains(cate)) {
						// The parsed id is turned into text because firstCateId is a String.
						if (("" + currentCate.id).equals(firstCateId)) {
							cateFirstLevel_list.add(cate);
						}
					}
				}
				// 添加其余一级分类
				for (int k = 0; k < cates_level_2_size; k++) {
					LazyBossCate_Level_2 currentCate = cates_level_2.get(k);
					String cate = currentCate.cateLevel_1;
					if (!cateFirstLevel_list.contains(cate)) {
						cateFirstLevel_list.add(cate);
					}
				}

				// 先放入一级分类名称
				cateList.clear();
				int cateFirstLevel_list_size = cateFirstLevel_list.size();
				for (int k = 0; k < cateFirstLevel_list_size; k++) {
					LazyBossCate_Level_1 cate_1 = new LazyBossCate_Level_1();
					String cate_name = cateFirstLevel_list.get(k);
					cate_1.name = cate_name;

					// 把其下面的二级分类找出全部，添加到当前一级分类
					List<LazyBossCate_Level_2> _cate_Level_2_child = new ArrayList<LazyBossCate_Level_2>();
					for (int j = 0; j < cates_level_2_size; j++) {
						LazyBossCate_Level_2 _cate_Level_2 = cates_level_2
								.get(j);
						if (cate_name != null
								&& cate_name.equals(_cate_Level_2.cateLevel_1)) {
							if (("" + _cate_Level_2.id).equals(firstCateId)) {
								// Inside its tab the first category goes to the front; other
								// children keep response order.
								_cate_Level_2_child.add(0, _cate_Level_2);
							} else {
								_cate_Level_2_child.add(_cate_Level_2);
							}
						}
					}
					cate_1.childCates = _cate_Level_2_child;
					cateList.add(cate_1);
				}
			}
		} catch (JSONException e) {
			// Only logged; onSuccess still calls setChangelView afterward, so tabs are rebuilt
			// from whatever cateList holds.
			AyLog.d("懒掌柜测试", "e = " + e.getCause());
		}
	}

	/**
	 * Moves the booth out of the static field and nulls it, so one handed-over booth reaches one
	 * module only.
	 */
	private void initCurrentBoothTemp() {
		currentBoothTemp = currentBooth;
		currentBooth = null;
	}

	/**
	 * 初始化 底部的 fragment
	 */
	private void initFragment() {

		// One page per top-level category; each gets the cart listener and edit permission by
		// mode, and a new adapter replaces any earlier pages.
		int fragmentSize = cateList.size();
		fragments.clear();
		for (int i = 0; i < fragmentSize; i++) {
			LazyBossCate_Level_1 cate_level_1 = cateList.get(i);
			TwoLevelFragment fragment = new TwoLevelFragment();
			fragment.setName(cate_level_1.name);
			fragment.setCateLevel2List(cate_level_1.childCates);
			fragment.setShoppingCatListener(shoppingCatListener);
			fragment.canEditProduct(checkIsProductManager());
			fragments.add(fragment);
		}
		LazyBossFragmentPagerAdapter mHomeFragmentPagerAdapter = new LazyBossFragmentPagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mHomeFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private void initShoppingCat() {
		// Looked up in the module view, then hidden in product-manager mode.
		cat = (ShoppingCatButton) findViewById(ResourceIndex
				.getResourceId("R.id.title_cat"));
		item = MousekeTools.getItemWithTransaction(transaction);
		
		if (checkIsProductManager()) {
			cat.setVisibility(View.GONE);
		} else {
			cat.setVisibility(View.VISIBLE);
		}
		
		// Example: on a 1080-wide screen margins are 1080 / 60 = 18 px; with a title height of 100
		// the button is a 70 px square.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int size = AppConfig.titleHeight * 7 / 10;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.setMargins(padding, padding, padding, padding);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(lp);

		// The white theme uses the plain cart icon, other themes the variant drawable.
		if (AppConfig.themeColor == ThemeColors.white) {
			cat.setShoppingCatImage(ResourceIndex
					.getResourceId("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(ResourceIndex
					.getResourceId("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				displayNextLevel(null, null, "10032", "", null);
			}
		});
	}

	/**
	 * 初始化頂部分類標籤，點擊的時候切換選中狀態和對應頁面；<br>
	 * 每個標籤的寬度按文字測量結果設置
	 */
	private void initTabColumn() {
		// Old tabs are removed first so repeated loads don't stack; the whole module content stays
		// hidden when there are no categories.
		mRadioGroup_content.removeAllViews();
		int count = cateList.size();

		if (count == 0) {// 無分類
			currentLayout.setVisibility(View.GONE);
		} else {// 有分類
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);

		// Example: a 1080-wide screen gives 21 px on each side of every tab.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		int size = currentTxtSize;
		for (int i = 0; i < count; i++) {
			RelativeLayout view = (RelativeLayout) View.inflate(context, ResourceIndex
					.getResourceId("R.layout.lable_item_title_layout"), null);
			View line = view.findViewById(ResourceIndex.getResourceId("R.id.lable_line"));
			if (i == 0)
				line.setVisibility(View.VISIBLE);
			TextView title = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.lable_title"));
			title.setTextAppearance(context, ResourceIndex
					.getResourceId("R.style.top_category_scroll_view_item_text"));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(size);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			title.setText(cateList.get(i).name);
			view.setId(i);

			// Measuring with a 0 (unspecified) spec gives the text's natural width, which becomes
			// both the tab width and the underline width.
			title.measure(0, 0);
			int width = title.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = padding;
			params.rightMargin = padding;

			line.setBackgroundColor(ThemeColors.getPrimaryColor());
			title.setTextColor(ThemeColors.buildSecondarySelector());

			title.measure(0, 0);
			RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
					title.getMeasuredWidth(), ThemeColors.getUnitHeight());
			lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			line.setLayoutParams(lineLayoutParams);

			if (columnSelectIndex == i) {
				view.setSelected(true);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This loop's i shadows the outer one; the clicked child's index is the page
					// shown, and the underline is switched to that tab only.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View childView = mRadioGroup_content.getChildAt(i);
						if (childView != v) {
							childView.setSelected(false);
							childView.findViewById(
									ResourceIndex.getResourceId("R.id.lable_line"))
									.setVisibility(View.INVISIBLE);
						} else {
							childView.setSelected(true);
							childView.findViewById(
									ResourceIndex.getResourceId("R.id.lable_line"))
									.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(view, i, params);
		}
	}

	private void initView() {
		// Hidden until initTabColumn finds at least one category.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_scroll_layout"));
		// Example: a 1920-high screen gives a 147 px tab strip.
		int currentLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				currentLayoutHeight);
		lable_rlayout.setLayoutParams(lp);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lable_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_rl_column"));
		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lable_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);	//避免预加载所有页面
		// The layout's plain pager is hidden; only the no-preload pager is used.
		lableMainLayout.findViewById(ResourceIndex.getResourceId("R.id.lable_mViewPager"))
				.setVisibility(View.GONE);
		shade_left = (ImageView) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_shade_left"));
		shade_right = (ImageView) lableMainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.lable_shade_right"));
	}

	/**
	 * 如果當前頁面是商品管家時，商品可能會增加或刪除，需要更新數據，如果僅僅更新當前頁面的fragment就行
	 */
	private void notifyFragment() {
		// Only the visible page is refreshed; the size check covers calls before the pages exist
		// or when they are fewer than the index.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			fragments.get(columnSelectIndex).notifyFragment();
		}
	}

	/**
	 * Centers the chosen tab: scroll x = left + width / 2 − screenWidth / 2. Example: left 900,
	 * width 200, screen 1080 gives 460. Each pass of the first loop scrolls to this same target.
	 */
	private void selectTab(int position) {
		this.columnSelectIndex = position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(position);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int s = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(s, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == position) {
				ischeck = true;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"))
						.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceIndex.getResourceId("R.id.lable_line"))
						.setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}

	private void setChangelView() {
		// Tabs first, then pages, both read from the freshly parsed cateList.
		initTabColumn();
		initFragment();
	}

	/** 設置滑動監聽事件 */
	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the strip in step with swipes by calling selectTab.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		/** 滑動狀態改變 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/** 當前頁面滑動比例 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}
	};

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// Product-manager mode needs a logged-in user, so a lost login shows the login UI again on
		// return.
		if (!DalratorLoginAdapter.hasLogin() && checkIsProductManager()) {
			// 当是商品管理时，需要重新登陆
			showLoginUi();
		} else {
			hideLoginUi();
		}

		if (null != cat) {
			cat.updateShoppingCatNum();
		}

		// Products may have been added or removed on another screen, so manager mode refreshes the
		// current page.
		if (checkIsProductManager()) {
			notifyFragment();
		}
	}

	public void loginSuccess() {
		super.loginSuccess();
		// Restarts the load that setAndStart skipped while login was pending.
		initCates();
	};

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Hands this module's views to the parent list for cleanup.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
		
		// These maps are static, so clearing them also empties them for any other instance holding
		// the same maps.
		cacheProducts.clear();
		cateId_position.clear();
	}

	public void setAndStart(AyTransaction transaction) {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 5;
		// The container must be inflated and added before initView, which finds its views inside
		// lableMainLayout; initCurrentBoothTemp must run before initCates because getBoothCates
		// reads currentBoothTemp.
		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.lable_layout"), null);// 整個載體；
		currentLayout.addView(lableMainLayout, params);
		initShoppingCat();
		initView();
		initCurrentBoothTemp();

		if (checkIsProductManager()) {

			// When login is needed, loading waits for loginSuccess; the search button is set up
			// either way.
			if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
				showLoginUi();
				UserInfoModule.isLogining = true;
			} else {
				initCates();
			}

			edtiQrcode2Search();

		} else {
			initCates();
		}

	}

	public void updateList() {
		// After the parent refresh the no-data view is hidden.
		super.updateList();
		hideNodataLayout();
	}

}
