/*
 * Shows a group-buy product detail screen. setAndStart takes the product or product id handed over
 * through inherited fields. Failing both, it reads a product id stored on the transaction's item
 * and loads that product from the sync server. Once tempProduct is set, initMainLayout inflates
 * the scroll view and fills its sections in order: image slider, price block with a buy button,
 * booth card, purchase notes, rating link and package lists. The booth card comes from a second
 * request. Buy and description clicks hand data to the next screen through static fields before
 * switching frames.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.beans.merchants.XOptions;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.TaocanAdapter;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YXProductDetailsModule extends BaseProductDetailsModule {

	/**
	 * Root of the inflated detail layout; every findViewById in the init methods searches inside
	 * it, so it must be set by initMainLayout before any of them run.
	 */
	private ScrollView mainLayout;
	AyButton paySoon;
	TextView showPrice, returnOutDate, returnAny, sellPrice_tag, sellPrice,
			sellCount, meituanPrice;

	/**
	 * The booth card starts hidden and becomes visible only when the reply holds at least one
	 * non-null merchant. Any parse error or a failed request is swallowed, so the card simply
	 * stays hidden. Only the first merchant and its first address are used.
	 */
	private void initBoothInfo() {
		booth_part_layout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_layout"));
		booth_part_layout.setVisibility(View.GONE);
		boothName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_name"));
		street = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_address"));
		distance = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_booth_info_distance"));
		boothPhone = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_phone"));
		// Requests the booth by the product's cloud booth id; the second argument is passed
		// through to the request body as given.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject requestJson = TaskJsonBody
				.json_GetBoothDetailsById(
						String.valueOf(tempProduct.getCloudBoothId()),
						"cloudProducts,booths");
		task.setRequestUrl(AppHelper.syncUrl, requestJson);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseJson) {
				try {
					JSONObject dataJson = new JSONObject(responseJson);
					if (dataJson.has("options")) {
						final List<Merchants> merchantsList = Merchants
								.getMerchants(dataJson.getString("options"));
						if (merchantsList != null && merchantsList.size() > 0) {
							Merchants merchants = merchantsList.get(0);
							if (merchants != null) {
								booth_part_layout.setVisibility(View.VISIBLE);
								boothName.setText(merchants.getName());
								final MerchantsAddress address = merchants
										.getFirstAddress();
								// Street, phone click and distance are bound only when an address
								// exists. Without one, the card shows just the merchant name and
								// the phone row does nothing.
								if (address != null) {
									street.setText(address.streetAddress);
									boothPhone
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													AyDialog.showCallPhoneDialog(
															context,
															address.contactTelephone);
												}
											});
									distance.setText(MerchantsTool
											.getDistanceToSaleAddress(address));
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String failedMessage) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Binds the price block and the buy button. The texts are filled only when tempProduct is
	 * non-null; the views are looked up and styled either way.
	 */
	private void initProductBaseInfoLayout() {
		sellPrice_tag = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_info_price_tag"));
		sellPrice = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_info_sellprice"));
		showPrice = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_info_showprice"));
		returnOutDate = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_info_return_timeout"));
		returnAny = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_info_return_any"));
		sellCount = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_info_sellcount"));
		paySoon = (AyButton) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_info_paysoon"));
		paySoon.setSpecialBtn(context, ThemeColors.tangerine,
				ThemeColors.lightGray, ThemeColors.white);
		paySoon.setText("立即购买");
		// Horizontal padding is 12dp in pixels and vertical padding is two thirds of it in integer
		// math; for example at 36px horizontal the vertical padding is 24px.
		int textPaddingLeft = DensityUtil.dip2px(context, 12);
		paySoon.setAyPadding(textPaddingLeft, textPaddingLeft * 2 / 3,
				textPaddingLeft, textPaddingLeft * 2 / 3);
		paySoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard stops a fast second tap from building the goods twice and
				// opening two pay screens.
				if (AvoidDoubleClick.clickAble()) {
					// The pay module reads the purchase from this static field, so it has to be
					// assigned before displayNextUi switches to the simple pay frame.
					SimplePayModule.currentGoods = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(tempProduct, null);
					MousekeTools.displayNextUi(null, null,
							SpotLiveEngine.FRAME_TYPE_PayModule_Simple, null, null, context);
				}
			}
		});
		meituanPrice = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_info_meituanprice"));

		sellPrice_tag.setTextColor(ThemeColors.resolveThemeColor());
		sellPrice.setTextColor(ThemeColors.resolveThemeColor());

		if (tempProduct != null) {
			sellPrice_tag.setText(ShoppingPeople.RMB);
			sellPrice.setText("	" + tempProduct.getSellPrice());
			showPrice.setText("门市价	:	" + ShoppingPeople.RMB
					+ tempProduct.getShowPrice());
			meituanPrice.setText("美团价	:	" + ShoppingPeople.RMB
					+ tempProduct.getMeituanPrice());
			returnOutDate.setText("过期退");
			returnAny.setText("随时退");
			sellCount.setText("已售	" + tempProduct.getTotalMainSold());
		}
	}

	/**
	 * Moves the product handed over through the inherited currentProduct/currentProductId into
	 * this module's own fields and clears the inherited ones. Afterwards they read null until
	 * something assigns them again. setAndStart runs this after super.setAndStart.
	 */
	private void static2Normal() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;
		currentProduct = null;
		currentProductId = null;
	}

	TextView boothName, street, distance;
	LinearLayout booth_part_layout, boothPhone;
	LinearLayout inDateLayout, notUseLayout, useTimeLayout, useRuleLayout;
	TextView inDate, notUse, useTime, useRule;
	LinearLayout ratLayout;
	TextView ratText;
	LinearLayout taocanLayout;
	LinearLayout descLayout;
	TextView descText;
	/**
	 * Product being shown. Every path that reaches initMainLayout sets it to a non-null value
	 * first, and initNotes2Buy and initTaocan rely on that by reading it without a null check.
	 */
	private MerchantsProduct tempProduct;
	private String tempProductId;

	public YXProductDetailsModule(Context c) {
		super(c);
	}

	/**
	 * Loads a single product by id. On success the first product in "options" becomes tempProduct
	 * and the page is built. An empty list, a parse error or a failure leaves the screen without
	 * the detail layout. A null id sends no request.
	 */
	private void getCurrentProduct(String productId) {
		if (productId != null) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject requestJson = TaskJsonBody
					.json_GetProductDetailsById(productId);
			task.setRequestUrl(AppHelper.syncUrl, requestJson);
			task.hideDialog(false);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String responseJson) {
					try {
						JSONObject dataJson = new JSONObject(responseJson);
						if (dataJson.has("options")) {
							List<MerchantsProduct> merchantsProducts = MerchantsProduct
									.getMerchantsProductsFromStr(dataJson
											.getString("options"));
							if (merchantsProducts != null
									&& merchantsProducts.size() > 0) {
								tempProduct = merchantsProducts.get(0);
								initMainLayout();
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailed(String failedMessage) {
				}
			});
			task.executeFirst(taskTag);
		}
	}

	/**
	 * Builds a product filter from the item's option8 JSON array using only its first element; for
	 * example "[15,22]" gives "productIds=[15]". Elements that are not numbers become 0 through
	 * optInt. An empty array, a parse error or a null item give a null filter.
	 */
	private String getFilter(Item item) {
		String filter = null;
		if (item != null) {
			String option8 = item.getOption8();
			List<Integer> productIds = new ArrayList<Integer>();
			try {
				JSONArray mJsonArray = new JSONArray(option8);
				int len = mJsonArray.length();
				for (int i = 0; i < len; ++i) {
					int productId = mJsonArray.optInt(i);
					productIds.add(Integer.valueOf(productId));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (productIds.size() != 0) {
				int productId = productIds.get(0);
				StringBuffer filterBuffer = new StringBuffer();
				filterBuffer.append("productIds=[").append(productId + "]");
				filter = filterBuffer.toString();
			}
		}
		return filter;
	}

	/**
	 * Builds the "not available" text from the P_NOT_AVAILABLE_DATE attribute, shaped as
	 * {"list":{"week":[...],"others":[...]}}. Week codes mon to sun become Chinese weekday names
	 * joined by "、". Each "others" entry is a JSON string giving a from date with an optional to
	 * date. For example week ["sat","sun"] and others [{"from":"A","to":"B"}] give
	 * "星期六、星期日、A\t至\tB". A JSON error stops parsing but keeps the text built so far. Non-JSON
	 * input returns "".
	 */
	private String getNOT_AVAILABLE_DATE() {
		String not_available_date = tempProduct
				.getValueOtherAttr("P_NOT_AVAILABLE_DATE");
		StringBuilder not_available = new StringBuilder();
		if (MousekeTools.isJsonString(not_available_date)) {
			try {
				JSONObject jsonObj = new JSONObject(not_available_date);
				if (jsonObj.has("list")) {
					JSONObject list = jsonObj.getJSONObject("list");
					if (list.has("week")) {
						JSONArray weeks = list.getJSONArray("week");
						int len = weeks.length();
						for (int i = 0; i < len; ++i) {
							String week = weeks.getString(i);
							if (week.equals("mon")) {
								not_available.append("星期一");
							} else if (week.equals("tue")) {
								not_available.append("星期二");
							} else if (week.equals("wed")) {
								not_available.append("星期三");
							} else if (week.equals("thu")) {
								not_available.append("星期四");
							} else if (week.equals("fri")) {
								not_available.append("星期五");
							} else if (week.equals("sat")) {
								not_available.append("星期六");
							} else if (week.equals("sun")) {
								not_available.append("星期日");
							}
							if (i < len - 1 && week.length() > 0)
								not_available.append("、");
						}
					}
					if (list.has("others")) {
						JSONArray others = list.getJSONArray("others");
						int len = others.length();
						for (int i = 0; i < len; ++i) {
							String other = others.getString(i);
							JSONObject otherObj = new JSONObject(other);
							// Joins the first date range onto any weekday text that came before
							// it; later ranges get their separator from the check at the end of
							// the loop.
							if (not_available.length() > 0 && i == 0)
								not_available.append("、");
							if (otherObj.has("from")) {
								not_available.append(otherObj
										.getString("from"));
								if (otherObj.has("to")) {
									not_available.append("\t至\t");
									not_available.append(otherObj
											.getString("to"));
								}
							}
							if (i < len - 1)
								not_available.append("、");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return not_available.toString();
	}

	/**
	 * Fallback load when no product or id was handed over. It queries by the filter from the item
	 * and asks for one result. The task runs with execute() rather than executeFirst(taskTag),
	 * unlike the other two requests here.
	 */
	private void getProduct(Item item) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		String filter = getFilter(item);
		JSONObject requestJson = TaskJsonBody.json_GetProductsByFilter(filter,
				null, 1);
		task.setRequestUrl(AppHelper.syncUrl, requestJson);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseJson) {
				tempProduct = initCurrentProduct(responseJson);
				if (tempProduct != null) {
					initMainLayout();
				}
			}

			@Override
			public void onFailed(String failedMessage) {
			}
		});
		task.execute();
	}

	/**
	 * Picks the data source in priority order: product already in memory, then a known product id,
	 * then the transaction's item. If none is available, nothing is requested and no layout is
	 * shown.
	 */
	private void getProductOrnot() {
		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					getProduct(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			initMainLayout();
		}
	}

	/**
	 * Builds the usable-time text from P_SERVICE_TIME. Type "all" gives "24小时可用". Type "some"
	 * joins range.data from/to pairs with "、" and then appends range.tips after "，" when both
	 * parts are non-empty. For example data [{"from":"A","to":"B"}] with tips "T" gives "A\t至\tBT"
	 * joined by "，". Any other type gives "".
	 */
	private String getUseDate() {
		String useDate = tempProduct.getValueOtherAttr("P_SERVICE_TIME");
		StringBuilder use = new StringBuilder();
		if (MousekeTools.isJsonString(useDate)) {
			try {
				JSONObject jsonObj = new JSONObject(useDate);
				if (jsonObj.has("type")) {
					String type = jsonObj.getString("type");
					if (type.equals("all")) {
						use.append("24小时可用");
					} else if (type.equals("some")) {
						if (jsonObj.has("range")) {
							JSONObject range = jsonObj.getJSONObject("range");
							if (range.has("data")) {
								JSONArray datas = range.getJSONArray("data");
								int len = datas.length();
								for (int i = 0; i < len; ++i) {
									JSONObject data = datas.getJSONObject(i);
									if (data.has("from")) {
										use.append(data.getString("from"));
										if (data.has("to")) {
											use.append("\t至\t");
											use.append(data.getString("to"));
										}
									}
									if (i < len - 1)
										use.append("、");
								}
							}
							if (range.has("tips")) {
								String tips = range.getString("tips");
								if (use.length() > 0 && tips.length() > 0)
									use.append("，");
								use.append(tips);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return use.toString();
	}

	/**
	 * Joins the buy-info texts for these fourteen attribute keys in list order, skipping keys
	 * whose content is empty. Whether a newline follows depends only on the key's position in the
	 * list, not on whether any later key has content.
	 */
	private String getUseRule() {
		StringBuilder use_rule = new StringBuilder();
		List<String> constsList = new ArrayList<String>();
		constsList.add("P_NUMBER_OF_MEALS");
		constsList.add("P_WHETHER_APPOINTMENT");
		constsList.add("P_LIMITED_PURCHASING");
		constsList.add("P_LIMITED_USING_PEOPLE");
		constsList.add("P_LIMITED_USING_COUPON");
		constsList.add("P_SHOW_INVOICE_INFOR");
		constsList.add("P_PACKING_SERVICE");
		constsList.add("P_TAKE_FOOD_AWAY");
		constsList.add("P_NAPKINS_SERVICE");
		constsList.add("P_WIFI_SERVICE");
		constsList.add("P_PARKING_SERVICE");
		constsList.add("P_OTHER_PREFERENTIAL");
		constsList.add("P_PACKAGE_MORE_INFOR");
		constsList.add("P_PROTOCOL_MORE_INFOR");
		int len = constsList.size();
		for (int i = 0; i < len; ++i) {
			String con = constsList.get(i);
			String content = YXTools.getBuyInfoContent(tempProduct, con);
			if (content.length() > 0) {
				use_rule.append(content);
				if (i < len - 1) {
					// 没到底
					use_rule.append("\n");
				}
			}
		}
		return use_rule.toString();
	}

	/**
	 * Returns the first product parsed from the reply's "options", or null when the key is absent,
	 * the list is empty or the JSON is invalid.
	 */
	private MerchantsProduct initCurrentProduct(String responseJson) {
		try {
			JSONObject json = new JSONObject(responseJson);
			if (json.has("options")) {
				List<MerchantsProduct> merchantsProducts = MerchantsProduct
						.getMerchantsProductsFromStr(json.getString("options"));
				if (merchantsProducts != null && merchantsProducts.size() > 0) {
					return merchantsProducts.get(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each call inflates a new scroll view and adds it to currentLayout. The section init order
	 * matters: initSlideLayout and the following sections all look up views inside the mainLayout
	 * assigned here.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.product_details_yx"),
				null);
		currentLayout.addView(mainLayout, params);

		initSlideLayout();
		initProductBaseInfoLayout();
		initBoothInfo();
		initNotes2Buy();
		initRatlayout();
		initTaocan();
	}

	private void initNotes2Buy() {
		inDateLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_notes_indate"));
		notUseLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_notes_notuse"));
		useTimeLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_notes_usetime"));
		useRuleLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_yx_notes_userule"));
		inDate = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_notes_indate_value"));
		notUse = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_notes_notuse_vaule"));
		useTime = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_notes_usetime_value"));
		useRule = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_notes_userule_value"));
		// The dates are skipped when null or the literal string "null". A range gives
		// "from\t至\tto"; a to date alone still gets the "至" prefix. Each notes row is hidden when
		// its text comes out empty.
		StringBuilder sb = new StringBuilder();
		if (tempProduct.fromTime != null && !tempProduct.fromTime.equals("null"))
			sb.append(MousekeTools.getDateFromTime(tempProduct.fromTime,
					"yyyy-MM-dd"));
		if (tempProduct.toTime != null && !tempProduct.toTime.equals("null")) {
			sb.append("\t至\t");
			sb.append(MousekeTools
					.getDateFromTime(tempProduct.toTime, "yyyy-MM-dd"));
		}
		String indate = sb.toString();
		if (indate.length() > 0) {
			inDateLayout.setVisibility(View.VISIBLE);
			inDate.setText(indate);
		} else {
			inDateLayout.setVisibility(View.GONE);
		}
		String noUseDate = getNOT_AVAILABLE_DATE();
		if (noUseDate.length() > 0) {
			notUseLayout.setVisibility(View.VISIBLE);
			notUse.setText(noUseDate);
		} else {
			notUseLayout.setVisibility(View.GONE);
		}
		String useDate = getUseDate();
		if (useDate.length() > 0) {
			useTimeLayout.setVisibility(View.VISIBLE);
			useTime.setText(useDate);
		} else {
			useTimeLayout.setVisibility(View.GONE);
		}
		String useRuleStr = getUseRule();
		if (useRuleStr.length() > 0) {
			useRuleLayout.setVisibility(View.VISIBLE);
			this.useRule.setText(useRuleStr);
		} else {
			useRuleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping "check all" opens the product's rating flow only when the double-click guard allows
	 * it, needLoginFromLoginActivity returns false and a product is loaded.
	 */
	private void initRatlayout() {
		ratLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.booth_details_rat_layout_checkalllayout"));
		ratText = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.booth_details_rat_layout_checkall"));
		ratText.setTextColor(ThemeColors.resolveThemeColor());
		ratLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						if (tempProduct != null) {
							RateTools.evaluation(context,
									tempProduct);
						}
					}
				}
			}
		});
	}

	/**
	 * The slider is always added to the layout, but images are set and playback started only when
	 * a product exists. slideLayoutHasShow records that it was started.
	 */
	private void initSlideLayout() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		LinearLayout layout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.product_details_yx_slidelayout"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(slideViewModule, params);
		if (tempProduct != null) {
			slideViewModule.setMerchantsImages(tempProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
		}
	}

	/**
	 * Inflates one package row per XOptions group, showing the group name over a list adapted from
	 * its options. A null list adds no rows.
	 */
	private void initTaocan() {
		taocanLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_details_yx_taocan"));
		descLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_check_desc_layout"));
		descText = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.product_yx_check_desc"));
		descText.setTextColor(ThemeColors.resolveThemeColor());
		List<XOptions> xOptionsList = tempProduct.getxOptionsList();
		if (xOptionsList != null) {
			for (XOptions options : xOptionsList) {
				LinearLayout item = (LinearLayout) View
						.inflate(context,
								ResourceIndex
										.getResourceId("R.layout.product_details_yx_taocan_item"),
								null);
				taocanLayout.addView(item);
				TextView tag = (TextView) item.findViewById(ResourceIndex
						.getResourceId("R.id.taocan_item_name"));
				AyListView list = (AyListView) item.findViewById(ResourceIndex
						.getResourceId("R.id.taocan_item_products"));
				TaocanAdapter adapter = new TaocanAdapter(options.options);
				tag.setText(options.name);
				list.setAdapter(adapter);
			}
		}
		descLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description screen reads its page id from this static field. The field is
				// overwritten on every tap, but the frame opens only for a non-empty id that is
				// not the string "null".
				HtmlDescModule.uid = tempProduct.getHtmlPageUID();
				if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("")
						&& !HtmlDescModule.uid.equals("null"))
					MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_MerchantsDesc,
							"", null, SpotLiveEngine.userInfo, context);
			}
		});
	}

	/**
	 * Entry point when the screen opens. The inherited state is copied by static2Normal only after
	 * super.setAndStart has run, and then getProductOrnot either builds the page at once or waits
	 * for a network reply.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		syncShareBoxData(false);
		super.setAndStart(transaction);
		static2Normal();
		setTitle("团购详情");
		getProductOrnot();
	}
}
