/*
 * Shows one goods page for a transaction and lets the user pick a variant, then buy it or add it
 * to the cart. setAndStart builds the slide and detail layouts, and sendUpdateUiMsg loads the
 * first item of the transaction. Through UpdateUiHander it then runs updateUiView, which parses
 * the item's options JSON into attribute names and one Goods per variant. A grid per attribute
 * starts with its first value chosen; each pick updates attrsChoose, getGoodsWithAttr finds the
 * matching Goods, and the updateUi handler shows its price and stock and bounds the quantity
 * control. A favorite toggle on the title icon ignores new taps until setFavorite runs, and
 * clearChildMemery releases views, bitmaps and maps at the end.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsModule extends SpotliveModule implements FavoriteListener{
	
	/**
	 * Decodes both favorite icons once here, so setFavorite and spotliveOnResume only swap
	 * bitmaps; clearChildMemery recycles them. The maps start empty so updateUiView can run before
	 * any grid exists.
	 */
	public ShopDetailsModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		attrsMap = new HashMap<String, List<String>>();
		allGoods = new ArrayList<Goods>();
		attrsChoose = new HashMap<String, String>();
		hasFavorite = BitmapFactory.decodeResource(getResources(), ResourceIndex
				.getResourceId("R.drawable.favorite_shop_click"));
		notFavorite = BitmapFactory.decodeResource(getResources(), ResourceIndex
				.getResourceId("R.drawable.favorite_shop_icon"));
	}

	PayTextView title;
	PayTextView title_context;
	PayTextView subtitle;
	PayTextView subtitle_context;
	PayTextView color;
	PayTextView price;
	PayTextView price_context;
	PayTextView kucun;
	PayTextView kucun_context;
	PayTextView shopNumber;
	PayTextView desc;
	PayTextView size;
	ControlNumberButton numberButton;
	AyButton pay_soon;
	AyButton save2ShoppingCat;

	String[] attrs;
	LinearLayout layout;
	ShoppingCatBtnFirst shoppingCatButton;
	/**
	 * Maps an attribute name to the value picked in its grid. getGoodsWithAttr matches variants on
	 * exactly these keys, so an attribute with no entry is not checked.
	 */
	Map<String, String> attrsChoose;

	/**
	 * Holds the variant matching the current picks, or null when none match; both purchase buttons
	 * do nothing while it is null.
	 */
	Goods goods_current;

	/**
	 * Holds every variant parsed from the options JSON. It is refilled on each updateUiView and is
	 * empty when the item has no variants.
	 */
	List<Goods> allGoods;
	SpotliveImageView shop_details_rating;
	SpotliveImageView shop_details_favorite;

	UpdateUiHander updateUiHander;
	/**
	 * The first item of type "27" for the transaction; its fields feed every Goods built here.
	 */
	Item currentItem;

	/**
	 * Item looked up by transaction id and parent id; the rating button opens comments for it and
	 * does nothing while it is null.
	 */
	Item favoriteAndRatingItem;

	LinearLayout webViewLayout;

	/**
	 * Mirrors the stored favorite record; the click handler reads it to choose between add and
	 * delete.
	 */
	boolean currentShopHasBeFavorite = false;
	/**
	 * Set when a favorite request is sent and cleared only in setFavorite, so taps in between are
	 * ignored.
	 */
	boolean isFavoriteRequesting = false;

	Bitmap hasFavorite;
	Bitmap notFavorite;

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	@Override
	public void clearChildMemery() {
		// Releases everything this module holds. Afterwards the maps, handlers and current item
		// are null, so no refresh may follow.
		super.clearChildMemery();
		if (updateUi != null) {
			updateUi.removeCallbacks(null);
			updateUi = null;
		}
		if (updateUiHander != null) {
			updateUiHander.recycle();
			updateUiHander = null;
		}
		MousekeTools.recycleBitmap(hasFavorite);
		MousekeTools.recycleBitmap(notFavorite);
		if (currentItem != null) {
			currentItem = null;
		}
		if (updateUi != null) {
			updateUi = null;
		}
		MousekeTools.clearWebViewCache(context);
		if (desc_context != null) {
			MousekeTools.clearWebView(desc_context, webViewLayout);
		}
		clearList();
	};

	/**
	 * Empties and then drops every per-attribute collection; the null checks let it run even when
	 * the grids were never built.
	 */
	private void clearList(){
		if (attrsMap != null ) {
			attrsMap.clear();
			attrsMap = null;
		}
		if (allGoods != null) {
			allGoods.clear();
			allGoods = null;
		}
		attrs = null;
		if (adapters != null) {
			adapters.clear();
			adapters = null;
		}
		if (lastItem != null) {
			lastItem.clear();
			lastItem = null;
		}
		if (gridViews != null) {
			gridViews.clear();
			gridViews = null;
		}
		if (dataMap != null) {
			dataMap.clear();
			dataMap = null;
		}
		if (attrsChoose != null ) {
			attrsChoose.clear();	
			attrsChoose = null;
		}
	}
	
	/**
	 * A favorite exists when FavoriteTools returns a record for this transaction id.
	 */
	private boolean checkIsFavorite(){
		return FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId()) != null;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Order matters here: initLayout inflates the views and buttons that updateUiView fills,
		// and the handler must exist before sendUpdateUiMsg calls it.
		super.setAndStart(transaction);

		showSlide();

		initLayout();

		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateUiView();
			}
		});
		sendUpdateUiMsg();

	};

	private void sendUpdateUiMsg() {
		// With no item of this type, the page hides its content and buttons and leaves currentItem
		// as it was.
		List<Item> itemsFromType = MousekeTools.getItemsFromType(
				transaction.getTransactionId(),
				"27", 0);
		if (itemsFromType.size() == 0) {
			hasSlideCurrentLayout.setVisibility(View.GONE);
			underLoginUiViewLayout.setVisibility(View.GONE);
			return;
		}else{
			hasSlideCurrentLayout.setVisibility(View.VISIBLE);
			underLoginUiViewLayout.setVisibility(View.VISIBLE);
		}
		// Only the first item is shown; any others are ignored.
		currentItem = itemsFromType.get(0);
		favoriteAndRatingItem = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		// Ends in onUpdateUi, which runs updateUiView.
		updateUiHander.sendUpdateUiMsg();
	}

	/**
	 * 收藏按钮点击后 根据 currentShopHasBeFavorite 添加或删除收藏
	 * 收藏请求成功后 根据本地数据库查询添加的favorite判断需要显示的图片
	 * 
	 */
	private void editFavorite() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		// Called on every updateUiView, so each call replaces the previous listener rather than
		// adding another.
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				// Blocks a second request while one is pending; the login check above returns
				// first when the user must sign in.
				if (isFavoriteRequesting) {
					return;
				}
				isFavoriteRequesting = true;
				if (currentShopHasBeFavorite) {
					FavoriteTools.sendFavoriteDeleteRequest(
							FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId()),
							context, ShopDetailsModule.this, "goods");
					// On delete the flag is cleared at once; setFavorite later resets it from the
					// stored record either way.
					currentShopHasBeFavorite = false;
				} else {
					// On add the flag stays false here; setFavorite sets it once the record is
					// found.
					item = FavoriteTools.getItemFromItemId(transaction.getTransactionId());
					FavoriteTools.sendFavoriteAddRequest(item, context,
							10012, ShopDetailsModule.this,
							"goods");
				}
			}
		});
	}

	private void initLayout() {
		// Buttons come first because their layout listener attaches the slide and this inflated
		// layout. The layout is assigned before any layout pass can run.
		initBtnsLayout();

		layout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.shop_details"), null);

		title = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_title"));

		title_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_title_context"));

		subtitle = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_subtitle"));

		subtitle_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_subtitle_context"));
		subtitle_context.setTextColor(Color.GRAY);

		kucun = (PayTextView) layout.findViewById(ResourceIndex.getResourceId("R.id.pay_details_kucun"));

		kucun_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_kucun_context"));

		price = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_price"));

		price_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_price_context"));

		shopNumber = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shop_number"));

		webViewLayout = (LinearLayout) layout.findViewById(ResourceIndex.
				getResourceId("R.id.pay_details_desc_context"));
		// The web view is built with the application context and added by hand into the
		// description container.
		desc_context = new ProgressWebView(context.getApplicationContext(), null);
		webViewLayout.addView(desc_context);
		MousekeTools.initWebView(desc_context, context, false);

		color = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shop_color"));

		size = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shop_size"));

		subtitle.setTextColor(Color.BLACK);
		title_context.setTextColor(Color.BLACK);
		kucun_context.setTextColor(Color.BLACK);
		price_context.setTextColor(Color.BLACK);

		numberButton = (ControlNumberButton) layout
				.findViewById(ResourceIndex.getResourceId("R.id.pay_details_control_num"));
		
		// Sets a bottom padding of a sixth of the screen height, for example 320 px on a screen
		// 1920 px tall.
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		int i = screenHeight/6;
		numberButton.setPadding(0, 0, 0, i);
		
	}

	private void initGridView() {
		// Set first, so later updateUiView calls reuse these grids and their picks instead of
		// building them again.
		hasInitGridView = true;
		adapters = new HashMap<String, SimpleAdapter>();
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, GridView>();
		dataMap = new HashMap<String, List<HashMap<String, Object>>>();
		// A fresh map discards any picks made before the grids existed.
		attrsChoose = new HashMap<String, String>();

		// Fills attrsMap, which the loop below reads for each attribute's values.
		getAttrNumber();

		LinearLayout attrLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_attr_layout"));
		int size2 = attrs.length;
		AyLog.d("initGridView", "size = " + size2);
		for (int i = 0; i < size2; i++) {
			AyLog.d("initGridView", attrs[i]);
			LinearLayout shop_detail_attr = (LinearLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.shop_detail_attr"), null);
			attrLayout.addView(shop_detail_attr, params);

			GridView gridView = (GridView) findViewById(shop_detail_attr, ResourceIndex.getResourceId("R.id.pay_details_choose_attr_gridview"));

			TextView shop_attr = (TextView) findViewById(shop_detail_attr, ResourceIndex
					.getResourceId("R.id.pay_details_shop_attr"));
			// The label uses the display name from ShoppingPeople's map when one exists, and
			// otherwise the raw attribute key.
			String attr2 = ShoppingPeople.key_attr_value_Map.get(attrs[i]);
			shop_attr.setText(attr2 == null ? attrs[i] : attr2);

			gridView.setSelector(new ColorDrawable(0));

			gridViews.put(attrs[i], gridView);
			// Index 0 is highlighted at start, matching the first value chosen below.
			lastItem.put(attrs[i], 0);

			List<String> values = attrsMap.get(attrs[i]);
			int size3 = values.size();
			
			// An attribute with no values keeps an empty grid with no adapter or click listener,
			// and gets no attrsChoose entry.
			if (size3 == 0) {
				continue;
			}
			
			List<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < size3; j++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("radioIcon", ResourceIndex
						.getResourceId("R.drawable.check_selector_after"));
				map.put("radioText", values.get(j));
				dataSource.add(map);
			}
			dataMap.put(attrs[i], dataSource);

			SimpleAdapter adapter = new SimpleAdapter(context, dataSource, ResourceIndex
					.getResourceId("R.layout.shopdetails_grid_item"), new String[] {
					"radioIcon", "radioText",

			}, new int[] { ResourceIndex.getResourceId("R.id.item_RadioImg"),
					ResourceIndex.getResourceId("R.id.item_RadioText") });
			// save the first one item selected

			changeItemImg(adapter, 0, true);
			AyLog.d("initGridView", values.get(0).toString());
			// Seeding attrsChoose with each first value lets the first lookup find the variant
			// made of all first values.
			attrsChoose.put(attrs[i], values.get(0).toString());
			adapters.put(attrs[i], adapter);
			gridView.setAdapter(adapter);
			gridView.requestFocus();
			gridView.setOnItemClickListener(new MyAttrsOnItemClick(attrs[i]));
		}
		// Resolves the current goods once all grids exist.
		updateUiWithCurrentShop();
	}

	/**
	 * Per-attribute adapters; click handling reads and changes their row maps.
	 */
	Map<String, SimpleAdapter> adapters;
	boolean hasInitGridView = false;

	Map<String, List<HashMap<String, Object>>> dataMap;

	/**
	 * Changes the icon in the adapter's own row map, since SimpleAdapter.getItem returns the
	 * stored map; notifyDataSetChanged then redraws the grid. The before drawable marks the picked
	 * value and the after drawable marks an unpicked one.
	 */
	private void changeItemImg(SimpleAdapter adapter, int index, boolean hasClicked) {
		HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(index);
		if (hasClicked) {
			map.put("radioIcon", ResourceIndex
					.getResourceId("R.drawable.check_selector_before"));
		} else {
			map.put("radioIcon", ResourceIndex
					.getResourceId("R.drawable.check_selector_after"));
		}
		adapter.notifyDataSetChanged();
	}

	LinearLayout btnsLayout;

	private void initBtnsLayout() {
		underLoginUiViewLayout.setVisibility(View.VISIBLE);
		btnsLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.shop_details_btn"), null);
		// One padding value is used twice: below the buttons here and, added to the buy button's
		// height, below the scrolling content.
		int pad = (int) MousekeTools.getRightSize(20, 0, 0);
		btnsLayout.setPadding(0, 0, 0, pad);
		
		underLoginUiViewLayout.addView(btnsLayout);
		
		shoppingCatButton = (ShoppingCatBtnFirst) btnsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shoppingCat_btn"));
		shoppingCatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())return;
				displayNextLevel(null, null, "10032", "", null);
			}
		});

		shop_details_rating = (SpotliveImageView) btnsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shoppingCat_rating"));
		shop_details_rating.setImageResource(ResourceIndex
				.getResourceId("R.drawable.comment_shop_icon"));
		shop_details_rating.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				evaluation(favoriteAndRatingItem);
			}

		});

		shop_details_favorite = (SpotliveImageView) btnsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shoppingCat_favorite"));
		shop_details_favorite.setImageResource(ResourceIndex
				.getResourceId("R.drawable.shop_sharing_icon"));
		shop_details_favorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (transaction == null) {
					return;
				}
				SpotLiveEngine.startShareActivity(context, transaction.getTransactionId()
						+ "", transaction.getParentId() + "");
			}
		});

		pay_soon = (AyButton) btnsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_shop_soon"));
		pay_soon.setEnabled(true);

		save2ShoppingCat = (AyButton) btnsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_save_to_shoppingcart"));
		save2ShoppingCat.setEnabled(true);

		pay_soon.setText("立即购买");
		save2ShoppingCat.setText("放入购物车");

		pay_soon.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// onGlobalLayout fires on every layout pass, and this flag limits the work to
					// the first pass. Adding the same child views again would throw, because they
					// already have a parent.
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							// Example: a 96 px button and a 30 px pad give 126 px of padding, so
							// the content can scroll clear of the buttons.
							hasSlideLayout.setPadding(0, 0, 0, pay_soon.getMeasuredHeight()
									+ pad);
							hasSlideCurrentLayout.addView(slideViewModule, params);
							hasSlideCurrentLayout.addView(layout, params);
						}
					}
				});

		pay_soon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				payForShopSoon();
			}
		});

		save2ShoppingCat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveToShoppintCat();
			}
		});
	}

	private void saveToShoppintCat() {
		// Without a matching variant the tap does nothing.
		if (goods_current == null) {
			return;
		}
		// A count of zero means no stock or nothing chosen, so a toast asks for a quantity instead
		// of adding.
		int number = numberButton.getCount();
		if (number == 0) {
			Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
		} else {
			goods_current.setGoodsNum(number);
			AyLog.d("saveToShoppintCat", goods_current.toString());
			// The cart receives the result of goods_current.clone(), while goods_current stays in
			// use for later picks.
			ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current
					.clone());

			// Refreshes the count shown on the cart button.
			shoppingCatButton.updateShoppingCatNum();
		}
	}

	private void payForShopSoon() {
		if (goods_current == null) {
			return;
		}
		int number = numberButton.getCount();
		if (0 == number) {
			Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
		} else {
			goods_current.setGoodsNum(number);
			// Unlike the cart path, this hands over goods_current itself and then opens the next
			// level "10033".
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods_current);
			displayNextLevel(null, null, "10033", "", null);
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (desc_context != null) {
			desc_context.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (desc_context != null) {
			desc_context.onResume();
		}
		if (shoppingCatButton != null) {
			shoppingCatButton.updateShoppingCatNum();
		}
		
		// Rechecks the stored favorite on each resume and sets both the icon and the flag that the
		// click handler reads.
		if (checkIsFavorite()) {
			title_qrcode.setImageBitmap(hasFavorite);
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			title_qrcode.setImageBitmap(notFavorite);
		}
	}

	/**
	 * Runs on the UpdateUiHander callback. It reparses options on every call and rebuilds
	 * allGoods from scratch, so each later call through updateList picks up current variants.
	 */
	private void updateUiView() {
		editFavorite();
		initAttrsMap();
		title_context.setText(currentItem.getTitle());
		subtitle_context.setText(currentItem.getSubtitle());
		String desc_url = currentItem.getDesc_url();
		if (desc_url == null || "".equals(desc_url)) {

			desc_context.setVisibility(View.GONE);

		} else {
			desc_context.setVisibility(View.VISIBLE);
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			String descWebUrl = MousekeTools.makeDescWebViewUrl(currentItem, screenWidth);
			desc_context.loadUrl(descWebUrl);
		}
		
		// With no attributes, the goods are resolved directly. Otherwise the grids are built once
		// and initGridView resolves the current goods; later refreshes resolve them again.
		if (attrs == null || attrs.length <= 0) {
			// only update ui here
			updateUiWithCurrentShop();
		} else if (!hasInitGridView) {
			initGridView();
		} else {
			updateUiWithCurrentShop();
		}
	}

	private void updateUiWithCurrentShop() {
		// May set goods_current to null, which the handler shows as placeholders.
		goods_current = getGoodsWithAttr();

		// What 1 is the only case the handler acts on; the message is queued and handled on the
		// handler's looper.
		Message message = new Message();
		message.what = 1;

		updateUi.sendMessage(message);
	}

	Map<String, List<String>> attrsMap;

	/**
	 * Parses the item's options JSON into attrs (attributes.attr, which fixes grid order) and one
	 * Goods per key under "data". A JSONException anywhere stops parsing; attrs and any Goods
	 * added so far are kept. A null options string stops it the same way.
	 */
	private void initAttrsMap() {
		// Cleared first, so a refresh never keeps variants from an earlier parse.
		allGoods.clear();
		String goodsAttrString = getGoodsAttrString();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(goodsAttrString);

			JSONObject jsonObject2 = jsonObject.getJSONObject("attributes");
			JSONArray jsonArray = jsonObject2.getJSONArray("attr");
			int length = jsonArray.length();
			attrs = new String[length];
			for (int i = 0; i < length; i++) {
				attrs[i] = jsonArray.optString(i);
			}

			JSONObject jsonObject3 = jsonObject.getJSONObject("data");
			Iterator<String> iterator2 = jsonObject3.keys();
			while (iterator2.hasNext()) {
				String next = iterator2.next();
				JSONObject jsonObject4 = jsonObject3.getJSONObject(next);

				Goods goods = new Goods();
				// Shared fields come from currentItem; only the serial number, attributes, prices
				// and stock differ between variants.
				goods.setRate(currentItem.getOption4());
				goods.setSku(currentItem.getOption8());
				goods.setGoodsName(currentItem.getTitle());
				// The key under "data" becomes the serial number.
				goods.setGoodsSerialnumber(next);
				goods.setGoodsImageId(currentItem.getItemId() + "");
				goods.setModifyTime(currentItem.getTime());
				goods.setHasImage(currentItem.getImage());
				goods.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
				goods.setStartTime(MousekeTools.getStartTime(currentItem));
				goods.setEndTime(MousekeTools.getEndTime(currentItem));
				goods.setParentId(currentItem.getParentId());

				int length2 = attrs.length;
				JSONObject jsonObject5 = new JSONObject();
				for (int j = 0; j < length2; j++) {
					String key = attrs[j];
					// Only the listed attributes are copied, in attrs order, so getGoodsWithAttr
					// compares variants on these keys.
					String string = jsonObject4.getString(key);
					jsonObject5.put(key, string);
				}
				goods.setAttrJsonStr(jsonObject5);
				String price = jsonObject4.getString("attrPrice");
				goods.setGoodsPrice(price);
				// attrOriginalPrice is optional; when it is missing, the placeholder string stays.
				String originalPrice = "未定";
				try {
					originalPrice = jsonObject4.getString("attrOriginalPrice");
				} catch (Exception e) {
					// no original price given, keep the default
				}
				goods.setOriginalPrice(originalPrice);
				// A missing or non-numeric attrStock leaves stock at 0, so the variant is shown
				// with quantity 0.
				int inventory = 0;
				try {
					inventory = Integer.parseInt(jsonObject4.getString("attrStock"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				goods.setGoodsInventory(inventory);
				allGoods.add(goods);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	Map<String, GridView> gridViews;

	/**
	 * With no variants, a single Goods is made from the item itself. Otherwise it returns the
	 * first variant whose values equal every pick, or null if none does.
	 */
	private Goods getGoodsWithAttr() {
		int size = allGoods.size();
		if (size == 0) {
			Goods goods = new Goods();
			goods.setRate(currentItem.getOption4());
			goods.setSku(currentItem.getOption8());
			goods.setGoodsName(currentItem.getTitle());
			goods.setGoodsSerialnumber(currentItem.getItemId() + "");
			goods.setGoodsImageId(currentItem.getItemId() + "");
			goods.setModifyTime(currentItem.getTime());
			goods.setHasImage(currentItem.getImage());
			// Here the original price, price and stock come from the item's option6, option9 and
			// option7 fields; an unparseable option7 gives stock 0.
			goods.setOriginalPrice(currentItem.getOption6());
			goods.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
			goods.setStartTime(MousekeTools.getStartTime(currentItem));
			goods.setEndTime(MousekeTools.getEndTime(currentItem));
			goods.setParentId(currentItem.getParentId());

			goods.setAttrJsonStr(new JSONObject());
			goods.setGoodsPrice(currentItem.getOption9());
			int inventory = 0;
			try {
				inventory = Integer.parseInt(currentItem.getOption7());
			} catch (Exception e) {
				e.printStackTrace();
			}
			goods.setGoodsInventory(inventory);
			return goods;
		}
		// The picks are copied into a JSONObject so both sides of the comparison are read with
		// getString.
		JSONObject jsonObject = new JSONObject();
		Iterator<String> iterator = attrsChoose.keySet().iterator();
		List<String> keys = new ArrayList<String>();
		while (iterator.hasNext()) {
			String next = iterator.next();
			keys.add(next);
			try {
				jsonObject.put(next, attrsChoose.get(next));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Example: picks color=blue, size=S against variants {red,S} and {blue,S}; the first fails
		// on color, and the second matches and is returned. With no picks, the first variant
		// matches.
		boolean hasSame = true;

		int size2 = keys.size();
		for (int i = 0; i < size; i++) {
			hasSame = true;
			for (int j = 0; j < size2; j++) {
				try {
					// A key missing on either side throws, is logged, and leaves hasSame unchanged
					// for that key.
					String str = allGoods.get(i).getAttrJsonStr().getString(keys.get(j));
					String str2 = jsonObject.getString(keys.get(j));
					if (!str.equals(str2)) {
						hasSame = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (hasSame) {
				return allGoods.get(i);
			}
		}

		// No variant has this combination, so the handler shows placeholders and a zero quantity.
		return null;
	}

	/**
	 * Builds attrsMap: for each attribute, its distinct values across allGoods in first-seen
	 * order. Example: variants {red,S}, {red,M} and {blue,S} give color [red, blue] and size [S,
	 * M].
	 */
	private void getAttrNumber() {
		int length = attrs.length;
		for (int i = 0; i < length; i++) {
			String attr = attrs[i];
			List<String> attrNum = new ArrayList<String>();
			int size = allGoods.size();
			String cur = "null";
			for (int j = 0; j < size; j++) {
				try {
					String string = allGoods.get(j).getAttrJsonStr().getString(attr);
					// The list check alone removes duplicates; cur only skips a repeat of the last
					// value added.
					if (string.equals(cur) || attrNum.contains(string)) {
						continue;
					} else {
						attrNum.add(string);
						cur = string;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			attrsMap.put(attr, attrNum);
		}
	}

	private String getGoodsAttrString() {
		if (currentItem == null) {
			return null;
		}
		return currentItem.getOptions();
	}

	Map<String, Integer> lastItem;

	/**
	 * One listener per attribute grid, bound to that attribute's key in lastItem, adapters and
	 * attrsChoose.
	 */
	private class MyAttrsOnItemClick implements AdapterView.OnItemClickListener {

		String attr;

		public MyAttrsOnItemClick(String attr) {
			this.attr = attr;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Integer integer = lastItem.get(attr);
			SimpleAdapter simpleAdapter = adapters.get(attr);
			// Un-highlights the previous cell only when a different cell was tapped; the Integer
			// unboxes for the comparison.
			if (integer != position && integer >= 0) {
				changeItemImg(simpleAdapter, integer, false);
			}
			lastItem.put(attr, position);
			changeItemImg(simpleAdapter, position, true);

			HashMap<String, Object> hashMap = (HashMap<String, Object>) adapters.get(attr)
					.getItem(position);
			String text = (String) hashMap.get("radioText");
			// Tapping the value already chosen changes nothing else and skips the lookup.
			if (!text.equals(attrsChoose.get(attr))) {
				attrsChoose.put(attr, text);
			} else {
				return;
			}

			// Example: tapping blue in a color grid that showed red moves the highlight, stores
			// color=blue and resolves the matching variant again.
			updateUiWithCurrentShop();
		}
	}

	ProgressWebView desc_context;

	@Override
	public void updateList() {
		super.updateList();
		// Reloads the item and reparses its options, so a data refresh picks up new prices and
		// stock through the existing grids.
		sendUpdateUiMsg();
	}

	@Override
	public void addSuccess() {

	}

	@Override
	public void cancelSuccess() {

	}
	
	/**
	 * 显示评论模块
	 * 
	 */
	private void evaluation(Item infoItem) {
		// Opens the comments level for the item; without an item nothing happens.
		if (infoItem != null) {
			displayNextLevel(infoItem.getItemId(), infoItem.getParentId(),
					"10019", "", null);
			return;
		}
	}

	@Override
	public void setFavorite() {
		// Clears the request guard first so the user can tap again, then shows the stored state.
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			title_qrcode.setImageBitmap(hasFavorite);
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			title_qrcode.setImageBitmap(notFavorite);
		}
	}

	/**
	 * Built with the default constructor, so it is tied to the looper of the thread that creates
	 * the module; the messages it handles update views.
	 */
	Handler updateUi = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				// With no matching variant it shows placeholders and sets both the count and the
				// limit to zero.
				if (goods_current == null) {
					price_context.setText("暂无");
					kucun_context.setText("暂无");
					numberButton.setCount(0);
					numberButton.setMaxNumber(0);
					return;
				}

				price_context.setText(goods_current.getGoodsPrice());
				if (kucun_context != null) {
					int goodsInventory = goods_current.getGoodsInventory();
					int max = 0;
					// Example: stock 5 shows "5" with count 1 and limit 5; stock 0 or negative
					// shows "0" with count and limit 0.
					if (goodsInventory <= 0) {// 库存为0
						numberButton.setCount(0);
					} else {// 库存有了
						numberButton.setCount(1);
						max = goodsInventory;
					}
					kucun_context.setText(max + "");
					numberButton.setMaxNumber(max);
				}
				break;

			default:
				break;
			}
		};
	};

}
