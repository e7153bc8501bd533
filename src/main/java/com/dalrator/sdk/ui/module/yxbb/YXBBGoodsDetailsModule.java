/*
 * Shows one goods item on a details screen: its title, subtitle, point price, market price, stock,
 * a chooser for each attribute, and a count picker. setAndStart builds the views in initLayout and
 * then calls sendUpdateUiMsg, which loads the first type "27" item for the transaction into
 * currentItem and triggers updateUiView through updateUiHander. updateUiView parses the item's
 * options JSON into attrs and one Goods per variant in allGoods. It then either builds one tag row
 * per attribute or re-matches the variant directly. Each tag tap records a value in attrsChoose,
 * and updateUiWithCurrentShop picks the first matching Goods into goods_current and posts message
 * 1 to the updateUi handler, which refreshes the price and stock views. The exchange button
 * validates the count against goods_current before handing it to ShoppingPeople, and the favorite
 * button round-trips through FavoriteTools, which calls back into setFavorite.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class YXBBGoodsDetailsModule extends SpotliveModule implements FavoriteListener {
	ScrollView myScrollView;

	RelativeLayout descLayout;

	ImageView share;
	ImageView favorite;
	PayTextView favorite_name, share_name;
	PayTextView price_current;
	PayTextView price_current_title;
	LinearLayout yuanjiaLayout;
	PayTextView price_yuanjia_title;
	PayTextView price_yuanjia;
	PayTextView title_context;
	PayTextView sell_info_context;
	PayTextView kucun, kucun_context;
	PayTextView subtitle;
	PayTextView shopNumber, shopNumber_title;
	ControlNumberButton numberButton;
	PayTextView descText;
	RelativeLayout mainlayout;
	AyButton bottomLayout;
	LinearLayout slideLayout;

	private LinearLayout layout;

	/**
	 * Base text size for this screen, a few units below the app's default spacing; labels use it
	 * directly or shrink it by one or two.
	 */
	private int txtSize = AppHelper.defaultSpacing - 3;
	Goods goods_current;
	/**
	 * Marker value for "no original price". initAttrsMap stores it when a variant has no
	 * "attrOriginalPrice", and the handler hides the market-price row when it sees it.
	 */
	String price_weiding = "未定";
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
	 * builds the module. Message 1, the only case handled, redraws price, stock and the count
	 * picker from goods_current.
	 */
	Handler updateUi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null goods_current means no variant matches the current choices. The price and
				// stock are hidden, and the picker's count and maximum drop to 0, so
				// payForShopSoon rejects the purchase with the "choose a quantity" toast.
				if (goods_current == null) {
					price_current.setVisibility(View.GONE);
					kucun_context.setVisibility(View.GONE);

					numberButton.setCount(0);
					numberButton.setMaxNumber(0);
					sell_info_context.setVisibility(View.GONE);
				} else {
					// A picker count of 0 is stored on the goods as 1, so goods_current never
					// carries a zero quantity.
					int number = numberButton.getCount();
					if (number == 0) {
						number = 1;
						goods_current.setGoodsNum(1);
					} else {
						goods_current.setGoodsNum(number);
					}
					price_current.setVisibility(View.VISIBLE);
					kucun_context.setVisibility(View.VISIBLE);
					String originalPrice = goods_current.getOriginalPrice();
					// Hides the market-price row when the original price is empty or equals the
					// "未定" marker. Otherwise it shows the price with the RMB prefix.
					if (originalPrice.equals("") || originalPrice.equals(price_weiding)) {
						yuanjiaLayout.setVisibility(View.GONE);
					} else {
						yuanjiaLayout.setVisibility(View.VISIBLE);
						price_yuanjia.setText(ShoppingPeople.RMB + goods_current.getOriginalPrice());
					}
					String price = goods_current.getGoodsPrice();
					price_current.setText(price);
					// Each variant change resets the picker: stock 5 gives count 1 and maximum 5.
					// Stock 0 or negative, for example -2, is shown as 0 with count and maximum 0.
					if (kucun_context != null) {
						int inventory = goods_current.getGoodsInventory();
						if (inventory <= 0) {
							numberButton.setCount(0);
							inventory = 0;
						} else {
							numberButton.setCount(1);
						}
						kucun_context.setText("" + inventory);
						numberButton.setMaxNumber(inventory);
					} else {
						AyLog.d("updateUi", "kucun_context为空");
					}
				}
				break;
			}
		}
	};
	/**
	 * First type "27" item of the current transaction. It supplies the options JSON, title,
	 * subtitle and the fields used when there are no variants.
	 */
	private Item currentItem;
	/**
	 * Filled by getAttrNumber with each attribute's distinct values, in the order they first
	 * appear in allGoods.
	 */
	private Map<String, List<String>> attrsMap;// 模型,尺寸,颜色一类标题与值
	/**
	 * One Goods per key of the options "data" object. It is cleared and refilled on every
	 * updateUiView.
	 */
	private List<Goods> allGoods;// 所有的商品对象
	Item favoriteAndRatingItem;// 获取评分的id跟ParentId
	/**
	 * Set when initGridView runs, so the tag rows are inflated only once per module.
	 */
	boolean hasInitGridView = false;
	/**
	 * Holds -1 until a tag in that row is tapped. The click listener unboxes it, so every
	 * attribute must be put here before its listener can fire.
	 */
	Map<String, Integer> lastItem; // key 是attr,value是position
	Map<String, TagListView> gridViews;
	/**
	 * Starts empty. With no choices getGoodsWithAttr matches the first Goods in allGoods, so the
	 * screen opens showing that variant.
	 */
	Map<String, String> attrsChoose; // key 是attr,value是选择里的的值
	int colorRed = 0;
	int titleColor = 0;

	private UpdateUiHander updateUiHander;
	/**
	 * Attribute names from options "attributes.attr", in the order the tag rows are built.
	 * clearList sets it to null.
	 */
	private String[] attrs;

	@SuppressWarnings("deprecation")
	public YXBBGoodsDetailsModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		this.attrsMap = new HashMap<String, List<String>>();
		this.allGoods = new ArrayList<Goods>();
		this.attrsChoose = new HashMap<String, String>();
	}

	@Override
	public void addSuccess() {
	}

	@Override
	public void cancelSuccess() {
	}

	/**
	 * Adds this screen's views to the inherited allViewsInLayout list after the parent's own
	 * cleanup. It then empties the data collections and recycles updateUiHander if setAndStart
	 * created one.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(title_context);
		allViewsInLayout.add(sell_info_context);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(kucun);
		allViewsInLayout.add(kucun_context);
		allViewsInLayout.add(price_current_title);
		allViewsInLayout.add(price_current);
		allViewsInLayout.add(price_yuanjia_title);
		allViewsInLayout.add(price_yuanjia);
		allViewsInLayout.add(shopNumber);
		allViewsInLayout.add(numberButton);
		allViewsInLayout.add(descLayout);
		allViewsInLayout.add(share);
		allViewsInLayout.add(favorite);
		allViewsInLayout.add(bottomLayout);
		allViewsInLayout.add(layout);
		clearList();
		if (updateUiHander != null) {
			updateUiHander.recycle();
		}
	}

	/**
	 * lastItem and gridViews stay null until initGridView runs, hence the null checks.
	 */
	private void clearList() {
		if (attrsMap != null) {
			attrsMap.clear();
		}
		if (allGoods != null) {
			allGoods.clear();
		}
		attrs = null;
		if (lastItem != null) {
			lastItem.clear();
		}
		if (gridViews != null) {
			gridViews.clear();
		}
		if (attrsChoose != null) {
			attrsChoose.clear();
		}

	}

	/**
	 * The current transaction counts as a favorite when FavoriteTools finds a favorite record for
	 * its transaction id.
	 */
	private boolean checkIsFavorite() {
		Favorite favoriteTransaction2Stampric = FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId());
		return (favoriteTransaction2Stampric != null);
	}

	private void evaluation(Item item) {
		// Opens level "10019" for the given item's id and parent id.
		displayNextLevel(item.getItemId(), item.getParentId(), "10019", "", null);
	}

	/**
	 * Builds attrsMap from allGoods: for each attribute name it keeps each value once. Goods
	 * colored red, blue, red give the list [red, blue]. A goods missing the key throws
	 * JSONException, which is only logged, and that goods adds nothing to that attribute.
	 */
	private void getAttrNumber() {
		int size = attrs.length;
		for (int index = 0; index < size; index++) {
			String string = attrs[index];
			List<String> attrTags = new ArrayList<String>();
			int sizegoods = allGoods.size();
			String lastTag = "null";
			for (int i = 0; i < sizegoods; i++) {
				String attrStr;
				try {
					attrStr = allGoods.get(i).getAttrJsonStr().getString(string);
					if (!attrStr.equals(lastTag) && !attrTags.contains(attrStr)) {
						attrTags.add(attrStr);
					} else {
						attrStr = lastTag;
					}
					lastTag = attrStr;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			attrsMap.put(string, attrTags);
		}
	}

	/**
	 * Returns the raw options JSON of currentItem, or null before any item is loaded.
	 */
	private String getGoodsAttrString() {
		if (currentItem == null) {
			return null;
		}
		return currentItem.getOptions();
	}

	/**
	 * Returns the first goods whose attribute values equal every chosen value; attributes not yet
	 * chosen do not constrain. With attrsChoose {color: red} and goods [{color: blue, size: M},
	 * {color: red, size: L}], the second goods is returned. If no goods matches, the result is
	 * null.
	 */
	private Goods getGoodsWithAttr() {
		int size = allGoods.size();
		if (size != 0) {
			JSONObject chooseAttrJsonObject = new JSONObject();
			Iterator<String> iterator = attrsChoose.keySet().iterator();
			List<String> attrNames = new ArrayList<String>();
			while (iterator.hasNext()) {
				String next = iterator.next();
				attrNames.add(next);
				try {
					chooseAttrJsonObject.put(next, attrsChoose.get(next));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			int attrSize = attrNames.size();
			for (int goodIndex = 0; goodIndex < size; goodIndex++) {
				boolean matchSuccess = true;
				for (int nameIndex = 0; nameIndex < attrSize; nameIndex++) {
					try {
						// A JSONException here is only logged and leaves matchSuccess unchanged,
						// so an attribute the goods lacks does not rule it out.
						if (!allGoods.get(goodIndex).getAttrJsonStr().getString(attrNames.get(nameIndex))
								.equals(chooseAttrJsonObject.getString(attrNames.get(nameIndex)))) {
							matchSuccess = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (matchSuccess) {
					return allGoods.get(goodIndex);
				}
			}
		} else {
			Goods goods = new Goods();
			goods.setRate(currentItem.getOption4());
			goods.setSku(currentItem.getOption8());
			goods.setGoodsName(currentItem.getTitle());
			goods.setGoodsSerialnumber(currentItem.getItemId() + "");
			goods.setGoodsImageId(currentItem.getItemId() + "");
			goods.setModifyTime(currentItem.getTime());
			goods.setHasImage(currentItem.getImage());
			goods.setOriginalPrice(currentItem.getOption6());
			goods.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
			goods.setStartTime(MousekeTools.getStartTime(currentItem));
			goods.setEndTime(MousekeTools.getEndTime(currentItem));
			goods.setParentId(currentItem.getParentId());
			goods.setAttrJsonStr(new JSONObject());
			goods.setGoodsPrice(currentItem.getOption9());
			int inventory = 0;
			try {
				// A missing or non-numeric option7 leaves the stock at 0, which the handler then
				// shows as sold out.
				inventory = Integer.parseInt(currentItem.getOption7());
			} catch (Exception e) {
				e.printStackTrace();
			}
			goods.setGoodsInventory(inventory);
			return goods;
		}
		return null;
	}

	/**
	 * Each tag's id is its position in the list. The click listener compares that id with lastItem
	 * and uses it to find the tapped row entry.
	 */
	private List<Tag> getTags(List<String> attrTags_prices) {
		int lenght = attrTags_prices.size();
		List<Tag> tags = new ArrayList<Tag>();
		for (int index = 0; index < lenght; index++) {
			Tag tag = new Tag();
			tag.setId(index);
			tag.setChecked(true);
			tag.setTitle(attrTags_prices.get(index));
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * 解析数据
	 */
	private void initAttrsMap() {
		// Expects options shaped like
		// {"attributes":{"attr":[names]},"data":{serial:{name:value,...,"attrPrice","attrOriginalPrice","attrStock"}}}.
		// Null or malformed options land in the outer catch and leave allGoods empty, so
		// getGoodsWithAttr falls back to the single item.
		String goodsAttrString = getGoodsAttrString();
		try {
			JSONObject optJsonObject = new JSONObject(goodsAttrString);
			JSONObject attrsAndTitleJsonObject = optJsonObject.getJSONObject("attributes");
			JSONArray attrsJsonArray = attrsAndTitleJsonObject.getJSONArray("attr");
			int attrLength = attrsJsonArray.length();
			// attrs is assigned before "data" is read, so the rows can still be built when the
			// variant data fails to parse.
			attrs = new String[attrLength];
			for (int index = 0; index < attrLength; index++) {
				attrs[index] = attrsJsonArray.optString(index);
				AyLog.d("ShopDetailsSimpleModule", attrs[index]);
			}
			JSONObject goodsDetailsJsonObject = optJsonObject.getJSONObject("data");
			Iterator<String> iterator = goodsDetailsJsonObject.keys();
			while (iterator.hasNext()) {
				String serialNumber = iterator.next();
				// Each key of "data" becomes one Goods, and the key is used as its serial number.
				JSONObject goodsItemObject = goodsDetailsJsonObject.getJSONObject(serialNumber);
				Goods createGoods = new Goods();

				createGoods.setRate(currentItem.getOption4());
				createGoods.setSku(currentItem.getOption8());
				createGoods.setGoodsName(currentItem.getTitle());
				createGoods.setGoodsSerialnumber(serialNumber);
				createGoods.setGoodsImageId(currentItem.getItemId() + "");
				createGoods.setModifyTime(currentItem.getTime());
				createGoods.setHasImage(currentItem.getImage());
				createGoods.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
				createGoods.setStartTime(MousekeTools.getStartTime(currentItem));
				createGoods.setEndTime(MousekeTools.getEndTime(currentItem));
				createGoods.setParentId(currentItem.getParentId());
				int length2 = attrs.length;
				JSONObject attrJsonObject = new JSONObject();
				for (int index = 0; index < length2; index++) {
					String key = attrs[index];
					// getString throws if a variant lacks one of the listed attributes. The outer
					// catch then ends parsing, keeping only the variants added before it.
					attrJsonObject.put(key, goodsItemObject.getString(key));
				}
				createGoods.setAttrJsonStr(attrJsonObject);

				// "attrPrice" is required. If it is missing, the outer catch stops parsing at this
				// variant.
				String priceCurerntString = goodsItemObject.getString("attrPrice");
				createGoods.setGoodsPrice(priceCurerntString);
				String priceYuanjia = price_weiding;
				try {
					// A missing "attrOriginalPrice" keeps the "未定" marker, so this variant shows
					// no market price.
					priceYuanjia = goodsItemObject.getString("attrOriginalPrice");
				} catch (Exception e) {
				}
				createGoods.setOriginalPrice(priceYuanjia);
				int inventory = 0;
				try {
					// A missing or non-numeric "attrStock" gives stock 0.
					inventory = Integer.parseInt(goodsItemObject.getString("attrStock"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				createGoods.setGoodsInventory(inventory);
				allGoods.add(createGoods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the flag first, then computes the distinct values and inflates one row per attribute
	 * into the attribute layout, using the inherited params.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, TagListView>();
		getAttrNumber();
		LinearLayout mainLinearLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_attr_layout"));
		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);
		for (int i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			RelativeLayout gridLayout = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.shop_detail_attrs_tagview"), null);
			mainLinearLayout.addView(gridLayout, params);
			TagListView gridView = (TagListView) gridLayout.findViewById(ResourceIndex
					.getResourceId("R.id.pay_details_simple_taglistview"));
			TextView attr_name_textView = (TextView) gridLayout.findViewById(ResourceIndex
					.getResourceId("R.id.pay_details_simple_shop_attr"));
			attr_name_textView.setTextSize(txtSize - 1);
			attr_name_textView.setBackgroundResource(ResourceIndex
					.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));
			// Labels the row with the display name from ShoppingPeople.key_attr_value_Map when
			// there is one, otherwise with the raw attribute name.
			attr_name_textView.setText(ShoppingPeople.key_attr_value_Map.get(attrs[i]) == null ? attrs[i] + " : "
					: ShoppingPeople.key_attr_value_Map.get(attrs[i]) + " : ");
			gridViews.put(attrs[i], gridView);
			lastItem.put(attrs[i], -1);

			final List<String> attrTags_prices = attrsMap.get(attrs[i]);
			// An attribute with no values still gets its labelled row, but no tags and no
			// listener.
			if (attrTags_prices.size() == 0) {
				// 这里没有属性
			} else {
				final String attr = attrs[i];
				final List<Tag> mTags = getTags(attrTags_prices);
				final TagListView mTagListView = gridView;
				if (mTagListView != null) {
					mTagListView.setTags(mTags, true);
					mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {

						@Override
						public void onTagClick(TagView tagView, Tag tag) {
							int lastIndex = lastItem.get(attr);
							int currentClickIndex = tag.getId();
							int mTagsSize = mTags.size();
							// Tapping the tag that is already selected does nothing. Any other tap
							// repaints every tag in the row as selected or unselected, then
							// records the new position.
							if (lastIndex != currentClickIndex) {
								// 这时候才做操作
								for (int index = 0; index < mTagsSize; index++) {
									Tag mTag = mTags.get(index);
									TagView mTagView = (TagView) mTagListView.getViewByTag(mTag);
									if (index == currentClickIndex) {
										tag.setChecked(true);
										mTagView.setBackgroundResource(ResourceIndex
												.getResourceId("R.drawable.bg_shop_details_goumai_select"));
									} else {
										tag.setChecked(false);
										mTagView.setBackgroundResource(ResourceIndex
												.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
									}
								}
								lastItem.put(attr, currentClickIndex);
								String clickTagTitle = tag.getTitle();
								String string2 = attrsChoose.get(attr);
								// The screen is only refreshed when the chosen title actually
								// changes.
								if (!clickTagTitle.equals(string2)) {
									attrsChoose.put(attr, clickTagTitle);
									updateUiWithCurrentShop();
								}
							}
						}
					});
				}
			}
		}
		// Refreshes once after the rows are built, so the screen shows the goods matching the
		// still-empty choices, that is, the first variant.
		updateUiWithCurrentShop();
	}

	/**
	 * Must run before any refresh, because the update paths write straight into the views it looks
	 * up.
	 */
	private void initLayout() {
		colorRed = context.getResources().getColor(ResourceIndex.getResourceId("R.color.red_dalrator_color"));
		titleColor = context.getResources().getColor(ResourceIndex.getResourceId("R.color.screen_title"));
		layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.yxbb_goods_details"), null);
		myScrollView = (ScrollView) findViewById(layout, ResourceIndex.getResourceId("R.id.shop_details_scrollView"));
		mainlayout = (RelativeLayout) findViewById(layout, ResourceIndex.getResourceId("R.id.shop_details_main"));
		currentLayout.addView(layout, params);
		bottomLayout = (AyButton) findViewById(layout, ResourceIndex.getResourceId("R.id.yxbb_goods_details_next"));
		bottomLayout.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.slateGray,
				ThemeColors.white);
		bottomLayout.setText("立即兑换");

		slideLayout = (LinearLayout) findViewById(layout, ResourceIndex.getResourceId("R.id.yxbb_goods_details_slide"));

		// The description row is a tenth of the screen height, and its icon is half that: a
		// 1920-pixel-tall screen gives a 192-pixel row and a 96-pixel icon.
		int hight2 = SpotliveTabBarRootActivity.getScreenHeight() / 10;
		int size = hight2 / 2;

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, params1);

		// 图文详情
		params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight2);
		params1.leftMargin = (int) MousekeTools.getRightSize(12f, 0, 0);
		descLayout = (RelativeLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_desc_layout"));
		descText = (PayTextView) findViewById(layout, ResourceIndex.getResourceId("R.id.yxbb_goods_details_desc"));
		descText.setTextSize(txtSize - 2);
		descText.setTextColor(titleColor);
		Drawable drawableleft = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.shop_details_simple_desc"));
		drawableleft.setBounds(0, 0, size, size);
		descText.setCompoundDrawables(drawableleft, null, null, null);
		descLayout.setLayoutParams(params1);

		share_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_share_des"));
		share_name.setTextSize(txtSize - 2);
		favorite_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_favorite_des"));
		favorite_name.setTextSize(txtSize - 2);
		// Share and favorite icons are squares one thirteenth of the screen width, for example 83
		// pixels on a 1080-pixel-wide screen.
		int wid = SpotliveTabBarRootActivity.getScreenWidth() / 13;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wid, wid);
		share = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.yxbb_goods_details_share"));
		share.setLayoutParams(params2);
		share.setImageResource(ResourceIndex.getResourceId("R.drawable.shop_simple_share"));

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (transaction != null) {
						SpotLiveEngine.startShareActivity(context, currentItem.getItemId() + "",
								currentItem.getParentId() + "");
					}
				}
			}
		});

		favorite = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.yxbb_goods_details_favorite"));
		favorite.setLayoutParams(params2);
		favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));

		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					// isFavoriteRequesting blocks further taps while a request is outstanding;
					// setFavorite clears it.
					if (isFavoriteRequesting) {
						return;
					}
					isFavoriteRequesting = true;
					// On delete the flag flips to false at once. On add it stays false until
					// setFavorite re-reads the stored state.
					if (currentShopHasBeFavorite) {
						Favorite favoriteItem = FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId());
						FavoriteTools.sendFavoriteDeleteRequest(favoriteItem, context,
								YXBBGoodsDetailsModule.this, "goods");
						currentShopHasBeFavorite = false;
					} else {
						// item is an inherited field; it receives the item looked up by the
						// transaction id and is sent with type 10012.
						item = FavoriteTools.getItemFromItemId(transaction.getTransactionId());
						FavoriteTools.sendFavoriteAddRequest(item, context, 10012,
								YXBBGoodsDetailsModule.this, "goods");
					}
				}
			}
		});

		int colorPriceCurrenAndInfo = ThemeColors.scarletRed;
		/** 积分设置 */
		price_current = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_price_current"));
		price_current.setTextSize(txtSize);
		price_current.setTextColor(colorPriceCurrenAndInfo);
		price_current_title = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_price_current_title"));
		price_current_title.setTextColor(Color.GRAY);
		price_current_title.setTextSize(txtSize);
		price_current_title.setText("积分");
		/** 原价设置 */
		yuanjiaLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_price_yuanjia_layout"));
		price_yuanjia_title = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_price_yuanjia_title"));
		price_yuanjia_title.setTextColor(Color.GRAY);
		price_yuanjia_title.setTextSize(txtSize);
		price_yuanjia_title.setText("市场价");
		price_yuanjia = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_price_yuanjia"));
		price_yuanjia.setTextSize(txtSize);
		price_yuanjia.setTextColor(Color.GRAY);
		price_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		/** 标题，信息设置 */
		title_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_title_context"));
		title_context.setTextSize(txtSize);
		title_context.setTextColor(titleColor);
		sell_info_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_info_context"));
		sell_info_context.setTextColor(Color.rgb(255, 19, 0));

		kucun = (PayTextView) layout.findViewById(ResourceIndex.getResourceId("R.id.yxbb_goods_details_kucun"));
		kucun_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_kucun_context"));
		kucun.setText("库存");
		kucun.setTextSize(txtSize - 2);
		kucun.setTextColor(titleColor);
		kucun_context.setTextSize(txtSize - 2);
		kucun_context.setTextColor(titleColor);

		subtitle = (PayTextView) layout.findViewById(ResourceIndex.getResourceId("R.id.yxbb_goods_details_subtitle"));

		subtitle.setTextColor(titleColor);
		subtitle.setTextSize(txtSize - 2);

		// shopNumber and shopNumber_title are looked up with the same id, so they refer to one
		// view carrying both the label text and the styling.
		shopNumber = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_shop_number"));
		shopNumber.setText("商品个数:");
		shopNumber_title = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_shop_number"));
		shopNumber_title.setTextSize(txtSize - 2);

		shopNumber_title.setTextColor(titleColor);

		kucun_context.setTextColor(titleColor);

		numberButton = (ControlNumberButton) layout.findViewById(ResourceIndex
				.getResourceId("R.id.yxbb_goods_details_control_num"));
		// The count can be typed in only when CurrentApp.currentAppIsZhihedianlan() is true.
		if (CurrentApp.currentAppIsZhihedianlan()) {
			numberButton.setEditNumEnable(true);
		}
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					payForShopSoon();
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void payForShopSoon() {
		if (goods_current != null) {
			int number = numberButton.getCount();
			int inventory = goods_current.getGoodsInventory();
			if (number > inventory) {
				Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
			} else if (number == 0) {
				Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
			} else {
				goods_current.setGoodsNum(number);
				ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods_current);
				displayNextLevel(null, null, "10099", "", null);
			}
		}
	}

	@SuppressWarnings("unused")
	private void removeGoodsFromCat() {
		if (goods_current != null) {
			ShoppingPeople.shoppingPeople.removeCurrentGoodsFromCart(goods_current);
		}
	}

	/**
	 * Applies the same stock and zero checks as payForShopSoon, but adds goods_current.clone() to
	 * the shopping cart instead of opening the next level.
	 */
	private void saveToShoppintCat() {
		if (goods_current != null) {
			int goodsNum = numberButton.getCount();
			int inventory = goods_current.getGoodsInventory();
			if (goodsNum > inventory) {
				Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
			} else if (goodsNum == 0) {
				Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
			} else {
				goods_current.setGoodsNum(goodsNum);
				AyLog.d("saveToShoppintCat", goods_current.toString());
				ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current.clone());
			}
		}
	}

	private void sendUpdateUiMsg() {
		// When the transaction has no type "27" item, it returns without touching the screen;
		// setAndStart has already hidden the layout in that case.
		List<Item> itemsFromType = MousekeTools.getItemsFromType(transaction.getTransactionId(), "27", 0);
		if (itemsFromType.size() == 0) {
			return;
		}
		currentLayout.setVisibility(View.VISIBLE);
		// currentItem is set before updateUiHander fires, because updateUiView reads it.
		currentItem = itemsFromType.get(0);
		favoriteAndRatingItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		updateUiHander.sendUpdateUiMsg();
		String showDescFromItem = Item.getShowDescFromItem(currentItem, context,
				SpotliveTabBarRootActivity.getScreenWidth());
		// The description row opens the HTML detail page only when Item.getShowDescFromItem
		// returns text. Otherwise it reads "暂无图文详情" and gets no click handler.
		if (showDescFromItem == null || "".equals(showDescFromItem)) {
			descText.setText("暂无图文详情");
		} else {
			descText.setText("图文详情");
			descLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						if (currentItem != null) {
							MousekeTools.displayNextUi(currentItem.getItemId(), currentItem.getParentId(), SpotLiveEngine.FRAME_TYPE_DescHtml, "",
									null, SpotLiveEngine.userInfo, context);
						}
					}
				}
			});
		}
	}

	@Override
	public void setAndStart(AyTransaction t) {
		super.setAndStart(t);
		showSlide(true);
		initLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateUiView();
			}
		});
		if (MousekeTools.getItemsFromType(t.getTransactionId(), "27", 0).size() == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			sendUpdateUiMsg();
		}
		((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void setFavorite() {
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
		}

	}

	@Override
	public void updateList() {
		super.updateList();
		sendUpdateUiMsg();
	}

	private void updateUiView() {
		// hasInitGridView stops the attribute rows being rebuilt on later refreshes. initAttrsMap
		// still runs on every refresh and replaces the previous contents of allGoods.
		hasSlideCurrentLayout.setVisibility(View.VISIBLE);
		allGoods.clear();
		initAttrsMap();
		title_context.setText(currentItem.getTitle());
		sell_info_context.setVisibility(View.GONE);
		String currentItemSubtitle = currentItem.getSubtitle();
		if (currentItemSubtitle == null || "".equals(currentItemSubtitle)) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(currentItem.getSubtitle());
			subtitle.setVisibility(View.VISIBLE);
		}
		// With attributes, the first refresh builds the rows, and that itself picks the variant;
		// later refreshes only re-match. Without attributes, the match falls back to the single
		// goods built from currentItem.
		if (attrs != null && attrs.length > 0) {
			if (!hasInitGridView) {
				initGridView();
			} else {
				updateUiWithCurrentShop();
			}
		} else {
			updateUiWithCurrentShop();
		}
	}

	/**
	 * The goods is chosen straight away, but the views are redrawn by the updateUi handler once
	 * the message is processed on its looper.
	 */
	private void updateUiWithCurrentShop() {
		goods_current = getGoodsWithAttr();
		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	/**
	 * Mirrors whether the current transaction is a favorite. The favorite button reads it to
	 * choose between add and delete.
	 */
	boolean currentShopHasBeFavorite = false;
	/**
	 * True from a favorite tap until setFavorite runs, so a second tap cannot send another
	 * request.
	 */
	boolean isFavoriteRequesting = false;

}
