/*
 * Builds a search-driven list screen from a configuration item. On start it reads the item's
 * option7 JSON to decide whether to show a search bar, a shopping cart, scroll-to-top and a row of
 * filter tabs, then inflates a layout into which subclasses place their own list view and optional
 * custom header. Picking a value in a tab's drop-down stores it under that tab's index and calls
 * the subclass's getDataByFilterAndSortWith. getFilter merges the typed keyword, default key, tab
 * choices, city, base filter and fixed keywords into one semicolon-joined string, keeping distance
 * and sort order in fields. Keywords returned by the separate search activity arrive through
 * sendInitImageMessage and trigger the same reload.
 */
package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.beans.ayfo.AyfoSearchEntity;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.stage.Option7SearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ControlByOption7Module extends SpotliveModule {
	
	/**
	 * Base keywords from the search entity; getFilter uses them only when no typed, default or tab
	 * keywords were collected.
	 */
	protected String filter = "";
	/**
	 * Distance from the search entity, normalised to "" rather than null; getFilter restores
	 * distance to it on each call that has tab choices.
	 */
	protected String defaultDistance = "";
	protected String distance = "";
	/**
	 * True when a distance is in force, meaning non-empty and not the empty-choice marker.
	 */
	protected boolean searchByFilterAndDistance = false;
	/**
	 * Key value that marks the distance tab; its choices are stored as "searchRadius-<value>" so
	 * getFilter can pick them out of keyWordsMap.
	 */
	private String distancKey = "searchRadius";
	/**
	 * Key value that marks the sort tab, whose choice goes to sortWithValue instead of
	 * keyWordsMap.
	 */
	private String sortWith = "sortWith";
	
	/**
	 * Stored in place of a blank choice so the tab keeps an entry; getFilter skips it as a keyword
	 * and treats it as no distance.
	 */
	private String emptyChoose = "null";
	protected String fixedKeywords;
	protected String fixedInterface;
	private String sortWithValue = "";
	
	/**
	 * Last keyword returned by the search activity; shown in the title bar and placed first in the
	 * keywords.
	 */
	private String inputKeyWord = "";
	protected String defaultKey = "";
	private AyfoSearchEntity searchEntity;
	private LinearLayout headLayout;
	
	private int resId_select = ResourceIndex
			.getResourceId("R.drawable.top_select");
	private int resId_unSelect = ResourceIndex
			.getResourceId("R.drawable.top_unselect");
	
	private int color_select = ThemeColors.resolveThemeColor();
	private int color_unSelect = ThemeColors.slateGray;
	
	/**
	 * When true, the search activity opens as soon as the layout is built; cancelling that
	 * automatic search closes this screen unless hasSyncSearchData is set.
	 */
	protected boolean showHistorySoon = false;
	private String placeHolder = "";
	protected boolean hasShoppingCart = false;
	protected boolean hasSearchBar = false;
	private boolean toTop = false;
	
	protected String lastKeywords = "";
	protected String lastSortWith = "";
	protected String lastDistance = "";
	
	protected boolean needAddCityKeyword = false;
	
	private LoveCityPopWindow cityPopWindow;
	protected LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;
	
	/**
	 * Tab index (the tab view's tag) to its current choice; a new choice for the same tab replaces
	 * the old one.
	 */
	private Map<Integer, String> keyWordsMap;
	
	protected boolean move2topWithChangeKeyword = false;
	protected boolean hasSyncSearchData = false;
	
	public ControlByOption7Module(Context context) {
		super(context);
		
		// One popup is shared by every tab; its listener is attached in initHeadView and its list
		// content is swapped on each tab click.
		cityPopWindow = new LoveCityPopWindow(context);
		
		keyWordsMap = new HashMap<Integer, String>();
	}
	
	@Override
	public void updateList() {
		// After the base refresh, the no-data view is hidden.
		super.updateList();
		
		hideNodataLayout();
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		
		// init must come first: the flags and searchEntity it sets decide what initMainLayout
		// builds.
		init(transaction);
		
		initMainLayout();
	}
	
	/**
	 * A nav button whose interfaceViewType.fuction is "search" supplies its relatedData as the
	 * search config. When both buttons qualify, the right one is read second, so its entity values
	 * overwrite the left's, while flags already set to true stay true. When option7 has neither
	 * button key, the whole option7 string is used. A JSON error is printed and leaves any
	 * remaining steps undone.
	 */
	private void init(AyTransaction transaction) {
		// item may stay null here; getFilter later falls back to parsing it from the transmit
		// data.
		this.item = MousekeTools.getItemWithTransaction(transaction);
		
		if (item != null) {
			String headTitle = item.getTitle();
			if (!TextUtils.isEmpty(headTitle))
				setTitle(headTitle);
			
			String relaatedData = item.getOption7();
			
			if (MousekeTools.isJsonString(relaatedData)) {
				try {
					JSONObject obj = new JSONObject(relaatedData);
					if (obj.has("leftNavBtn")) {
						JSONObject opt = obj.getJSONObject("leftNavBtn");
						if (opt.has("interfaceViewType")) {
							JSONObject interFaceview = opt
									.getJSONObject("interfaceViewType");
								if (interFaceview.has("fuction")) {
									String fuction = interFaceview
											.getString("fuction");
									if ((fuction != null)
											&& (fuction
													.equals("search"))
											&& opt.has("relatedData")) {
										String searchData = opt
												.getString("relatedData");
										initSearchEntityAndCart(searchData);
									}
								}
						}
					}
					if (obj.has("rightNavBtn")) {
						JSONObject opt = obj.getJSONObject("rightNavBtn");
						if (opt.has("interfaceViewType")) {
							JSONObject interFaceview = opt
									.getJSONObject("interfaceViewType");
								if (interFaceview.has("fuction")) {
									String fuction = interFaceview
											.getString("fuction");
									if ((fuction != null)
											&& (fuction
													.equals("search"))
											&& opt.has("relatedData")) {
										String searchData = opt
												.getString("relatedData");
										initSearchEntityAndCart(searchData);
									}
								}
						}
					}
					
					// Example: option7 {"searchBar":{...},"shoppingCart":1} has no nav buttons, so
					// it is parsed directly as the search config.
					if ((!obj.has("leftNavBtn")) && (!obj.has("rightNavBtn"))) {
						initSearchEntityAndCart(relaatedData);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Subclass's main content, added to the list area; returning null leaves that area empty.
	 */
	public abstract View initMySelfView();
	
	/**
	 * Wires the shared popup's choose and dismiss handling, then adds one equal-width tab per
	 * TopOptionMenuData entry. Without a search entity the tab bar is hidden.
	 */
	private void initHeadView() {
		cityPopWindow
				.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {
					
					@Override
					public void onChoose(String returnValue, String showValue, String keyValue, LinearLayout layout) {
						AyLog.d("POO", "chooseKeys => " + returnValue);
						// A sort choice only updates sortWithValue; it neither enters keyWordsMap
						// nor changes the title.
						if (keyValue.equals(sortWith)) {
							sortWithValue = returnValue;
						} else {
							String title;
							if (returnValue.equals("")) {
								returnValue = emptyChoose;
							}
							
							// The tag is the tab index set when the tab was built.
							int orderUi = (Integer) layout.getTag();
							if (keyValue.equals(distancKey)) {
								// Example: choosing 3000 in the distance tab stores
								// "searchRadius-3000"; getFilter splits on "-" and reads "3000".
								keyWordsMap.put(orderUi, distancKey + "-"
										+ returnValue);
							} else {
								keyWordsMap.put(orderUi, returnValue);
							}
							// Only the first tab's choice drives the title; clearing it restores
							// the item's own title.
							if (orderUi == 0) {
								if (returnValue.equals(emptyChoose)) {
									returnValue = "";
									if (item != null) {
										title = item.getTitle();
										returnValue = title;
									}
								}
								setTitle(returnValue);
							}
						}
						
						TextView head_title = (TextView) layout.findViewById(ResourceIndex
								.getResourceId("R.id.search_by_key_item_name"));
						head_title.setText(showValue);
						
						// Every choice, including a sort change, reloads the data with hideDialog
						// false and compareWithLast true.
						getDataByFilterAndSortWith(false, true, null);
					}
					
					@Override
					public void onDismiss() {
						resetHeadLayout();
					}
				});
		
		if (searchEntity == null) {
			headLayout.setVisibility(View.GONE);
		} else {
			headLayout.setVisibility(View.VISIBLE);
			
			List<AyfoBoothKeys> keys = searchEntity.TopOptionMenuData;
			if (keys != null) {
				final int keysSize = keys.size();
				// Returning on an empty list also prevents a division by zero in the width below.
				if (keysSize == 0)
					return;
				// Example: a 1080-pixel screen with 3 keys gives tabs 360 pixels wide.
				int width = SpotliveTabBarRootActivity.getScreenWidth()
						/ keysSize;
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < keysSize; i++) {
					final AyfoBoothKeys key = keys.get(i);
					final LinearLayout arrayKeyLayout = (LinearLayout) View
							.inflate(
									context,
									ResourceIndex
											.getResourceId("R.layout.merchants_search_by_key_head_item"),
									null);
					final TextView head_title = (TextView) arrayKeyLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.search_by_key_item_name"));
					final ImageView iconview = (ImageView) arrayKeyLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.search_by_key_item_icon"));
					View lineView = arrayKeyLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.search_by_key_item_line"));
					// The divider is hidden on the last tab only.
					if (i == (keysSize - 1))
						lineView.setVisibility(View.GONE);
					else {
						lineView.setVisibility(View.VISIBLE);
					}
					head_title.setTextColor(color_unSelect);
					iconview.setImageResource(resId_unSelect);
					// onChoose reads this tag to know which tab the choice belongs to.
					arrayKeyLayout.setTag(i);
					head_title.setText(key.showTitle);
					headLayout.addView(arrayKeyLayout, params);
					arrayKeyLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									
									// Clears the highlight on all tabs before highlighting this
									// one, so only one tab appears selected.
									resetHeadLayout();
									
									// Keys with two levels feed the popup's first-level list;
									// other keys feed only its second-level list.
									if (key.has2L()) {
										cityPopWindow
												.setL1List(key.l1List);
									} else {
										cityPopWindow
												.setL2List(key.l2List);
									}
									
									cityPopWindow.showAsDropDown(
											arrayKeyLayout, headLayout);
									
									head_title.setTextColor(color_select);
									iconview.setImageResource(resId_select);
								}
							});
				}
			}
		}
	}
	
	/**
	 * Returns every tab to the unselected text colour and icon; it casts each child of headLayout
	 * to a LinearLayout tab.
	 */
	private void resetHeadLayout() {
		int childCount = headLayout.getChildCount();
		for (int j = 0; j < childCount; j++) {
			LinearLayout childAt = (LinearLayout) headLayout
					.getChildAt(j);
			TextView headIV = (TextView) childAt
					.findViewById(ResourceIndex
							.getResourceId("R.id.search_by_key_item_name"));
			ImageView iconview = (ImageView) childAt
					.findViewById(ResourceIndex
							.getResourceId("R.id.search_by_key_item_icon"));
			headIV.setTextColor(color_unSelect);
			iconview.setImageResource(resId_unSelect);
		}
	}
	
	public abstract View initCustomHeadView();
	
	private void initMainLayout() {
		LinearLayout layout = (LinearLayout) View
				.inflate(context, ResourceIndex
						.getResourceId("R.layout.merchants_search_by_key"),
						null);
		// The headLayout field must be set before initHeadView, which adds the tabs to it.
		headLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.merchants_search_by_keys_layout"));
		initHeadView();
		
		LinearLayout listLayout = (LinearLayout) findViewById(layout,
				ResourceIndex.getResourceId("R.id.merchants_list_layout"));
		View mySelfView = initMySelfView();
		if (mySelfView != null)
			listLayout.addView(mySelfView);
		
		// This local shadows the tab-bar field and refers to the separate custom header container.
		LinearLayout headLayout = (LinearLayout) findViewById(layout,
				ResourceIndex.getResourceId("R.id.custom_head_layout"));
		View customHeadView = initCustomHeadView();
		if (customHeadView != null) {
			headLayout.addView(customHeadView);
			headLayout.setVisibility(View.VISIBLE);
		} else {
			headLayout.setVisibility(View.GONE);
		}
		
		// Adds the assembled layout to the base module's currentLayout using the base params.
		currentLayout.addView(layout, params);
		
		if (hasShoppingCart)
			initShoppingCat();
		
		if (hasSearchBar) {
			// The title is converted into a search field with an empty listener. Tapping the title
			// text opens the search activity instead.
			resetTitle2Search(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			title_text.setText(inputKeyWord);
			title_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchLayout();
				}
			});
		}
		if (toTop)
			toTop();
		// Runs last, so an automatic search screen opens only after the layout is complete.
		initSearchLayout();
	}
	
	public abstract void toTop();
	
	private void initSearchLayout() {
		if (showHistorySoon)
			showSearchLayout();
	}
	
	/**
	 * Passes placeHolder as the suggested keyword and starts the activity for a result with
	 * DazibaoModule's request code. context must be a FragmentActivity, or the cast throws.
	 */
	private void showSearchLayout() {
		Intent intent = new Intent();
		intent.setClass(context, Option7SearchActivity.class);
		intent.putExtra("defaultSearchKeyWord", placeHolder);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_Search_keyword);
	}
	
	@Override
	public void sendInitImageMessage(String str) {
		super.sendInitImageMessage(str);
		
		if (!TextUtils.isEmpty(str)) {
			if (MousekeTools.isJsonString(str)) {
				JSONObject obj;
				try {
					obj = new JSONObject(str);
					if (obj.has("cancelTag")) {
						if (obj.getBoolean("cancelTag")) {
							if (showHistorySoon) {
								if (!hasSyncSearchData) {
									// 自动弹出的搜索浮层被取消
									ActivityStack.popAndFinish();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				inputKeyWord = str;
				updateSearchkeyword(inputKeyWord);
				
				getDataByFilterAndSortWith(false, true, null);
				
			}
		}
	}
	
	private void updateSearchkeyword(String key) {
		title_text.setText(key);
	}
	
	/**
	 * A non-empty option8 on the item returns "categoryIds=<id>" and ignores every keyword source.
	 * Otherwise each piece is appended with a trailing ";" and the last one is trimmed. Example
	 * with no tab choices: typed "tea", filter "shop", city "Bei-jing", fixed "hot" gives "tea;".
	 * The filter is skipped because keywords exist, the city "Beijing" is prepended and "hot" is
	 * appended, giving "Beijing;tea;hot".
	 */
	protected String getFilter(boolean needAddCityKeyword) {
		this.needAddCityKeyword = needAddCityKeyword;
		
		if (item == null) {
			Transmit transmit = getTransmit();
			if (transmit != null && transmit.jsonString != null) {
				item = JSON.parseObject(transmit.jsonString, Item.class);
			}
		}
		
		if (item != null) {
			String category_id = item.getOption8();
			if (!TextUtils.isEmpty(category_id))
				return "categoryIds=" + category_id;
		}
		
		String lastCity = getLazyBossLastCity();
		
		if (needAddCityKeyword) {
			// Dashes are removed from the city only when it will be added as a keyword.
			if (lastCity != null && !lastCity.equals(""))
				lastCity = lastCity.replace("-", "")
						.trim();
		}
		String keywords = "";
		if (getInputKeyWord() != null && !"".equals(getInputKeyWord())) {
			keywords = getInputKeyWord() + ";";
		}
		
		if (defaultKey != null && !"".equals(defaultKey)) {
			keywords = keywords + defaultKey + ";";
		}
		
		if (keyWordsMap == null || keyWordsMap.size() == 0) {
			
			if (keywords.length() == 0) {
				if (filter != null && !filter.equals("")) {
					keywords += filter + ";";
				}
			}
			
			if (needAddCityKeyword) {
				if (lastCity != null && !"".equals(lastCity))
					keywords = lastCity + ";"
							+ keywords;
			}
			
			if (fixedKeywords != null && !fixedKeywords.equals("")) {
				// Fixed keywords are skipped when the string already contains them as a substring.
				if (!keywords.contains(fixedKeywords))
					keywords += fixedKeywords + ";";
			}
			
			int len = keywords.length();
			if (len > 0) {
				// Every appended piece ends in ";", so cutting the last character removes only the
				// final separator.
				if (keywords.contains(";"))
					keywords = keywords
							.substring(0, len - 1);
			}
			
		} else {
			// The distance is reset to the default on every call, and then a distance-tab entry
			// overrides it. Example: {0:"coffee", 1:"searchRadius-3000"} yields "coffee;" with
			// distance "3000". "searchRadius-null" yields distance "" and the flag false.
			searchByFilterAndDistance = false;
			distance = defaultDistance;
			if (distance != null && !distance.equals(""))
				searchByFilterAndDistance = true;
			Set<Integer> keySet = keyWordsMap.keySet();
			Iterator<Integer> iterator = keySet.iterator();
			
			StringBuilder sb = new StringBuilder();
			sb.append(keywords);
			
			while (iterator.hasNext()) {
				Integer index = iterator.next();
				String url = keyWordsMap.get(index);
				if (url != null) {
					if (url.contains(distancKey)) {
						String[] split = url.split("-");
						distance = split[1];
						searchByFilterAndDistance = !emptyChoose.equals(distance);
						if (!searchByFilterAndDistance)
							distance = "";
						continue;
					} else {
						// Non-distance entries keep the distance chosen in a distance tab, or
						// the default set above.
						if (!emptyChoose.equals(url))
							sb.append(url + ";");
					}
				}
			}
			keywords = sb.toString();

			if (keywords.length() == 0) {
				if (filter != null && !filter.equals("")) {
					keywords = keywords + filter + ";";
				}
			}
			
			if (needAddCityKeyword) {
				if (lastCity != null && !"".equals(lastCity))
					keywords = lastCity + ";" + keywords;
			}
			
			if (fixedKeywords != null && !fixedKeywords.equals("")) {
				if (!keywords.contains(fixedKeywords))
					keywords += fixedKeywords + ";";
			}
			
			int len = keywords.length();
			// No length check is needed, because a string containing ";" is non-empty.
			if (keywords.contains(";")) {
				keywords = keywords.substring(0,
						len - 1);
			}
			AyLog.d("POO", keywords);
		}
		
		return keywords;
	}
	
	protected String getInputKeyWord() {
		return inputKeyWord;
	}
	
	protected String getSortWith() {
		return sortWithValue;
	}
	
	public abstract void getDataByFilterAndSortWith(boolean hideDialog, boolean compareWithLast, PullToRefreshLayout pullToRefreshLayout);
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		
		// Refreshes the cart badge count whenever the screen resumes, but only if a cart was set
		// up.
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
	}
	
	/**
	 * Set only by initShoppingCat, so it stays null when the config has no shoppingCart.
	 */
	protected ShoppingCatButton cat;
	
	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(ResourceIndex
				.getResourceId("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		// The margin is 1/60 of the screen width (18 pixels on a 1080-pixel screen); the button is
		// square, 70% of AppConfig.maxListSize.
		final int sw2 = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		final int catWH = AppConfig.maxListSize * 7 / 10;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				catWH, catWH);
		params2.setMargins(sw2, sw2, sw2, sw2);
		
		params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
		cat.setLayoutParams(params2);

		// The white theme uses the opaque icon; every other theme uses the transparent variant.
		if (ThemeColors.white == AppConfig.themeColor)
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
		else
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon_tran"));

		cat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates the click, so rapid taps do not open the next level
				// twice.
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
		
		// Lets product views report cart changes; it updates the badge through cat, which is set
		// just above.
		shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
			@Override
			public void onUpdateCate() {
				cat.updateShoppingCatNum();
			}
		};
	}
	
	/**
	 * The feature flags come from searchBar, shoppingCart and toTop keys, where only the key's
	 * presence matters for the last two. searchBar is read as a string and parsed again. The
	 * search entity is built even when reading the flags threw.
	 */
	private void initSearchEntityAndCart(String relatedData) {
		if (MousekeTools.isJsonString(relatedData)) {
			try {
				JSONObject object = new JSONObject(relatedData);
				if (object.has("searchBar")) {
					hasSearchBar = true;
					JSONObject searchBar = new JSONObject(
							object.getString("searchBar"));
					if (searchBar.has("placeHolder")) {
						placeHolder = searchBar.getString("placeHolder");
					}
					if (searchBar.has("showHistoryImmediately")) {
						showHistorySoon = searchBar
								.getBoolean("showHistoryImmediately");
					}
				}
				if (object.has("shoppingCart"))
					hasShoppingCart = true;
				if (object.has("toTop"))
					toTop = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			searchEntity = AyfoSearchEntity
					.getSearchEntity(relatedData);
			if (searchEntity != null) {
				filter = searchEntity.keywords;
				defaultDistance = searchEntity.distance;
				if (defaultDistance == null)
					defaultDistance = "";
				distance = defaultDistance;
				fixedKeywords = searchEntity.fixedKeywords;
				fixedInterface = searchEntity.fixedInterface;
				// distance cannot be null here, because defaultDistance was normalised to ""
				// above.
				if (distance.equals("")) {
					searchByFilterAndDistance = false;
				} else {
					searchByFilterAndDistance = true;
				}
			}
		}
	}
}
