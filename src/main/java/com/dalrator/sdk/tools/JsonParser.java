/*
 * Turns JSON text from the server into app objects and into static settings held by other classes.
 * getDataFromQrcode is the main path. It reads the top-level server configuration and fills a
 * ServerDataFromQrcode result. Along the way it overwrites shared static fields for payment, gift
 * cards, ads, default location, categories and user groups, so what other code sees depends on
 * which keys the last parsed response carried. getNoteList turns a JSON array into Item records by
 * calling getItemFromJson once per element, and saveGloabalAdmobId stores two ad unit values
 * through the app setting handler. Most parse errors are printed and swallowed, so callers get
 * partial or empty results instead of exceptions.
 */
package com.dalrator.sdk.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.info.AppInfo;
import com.dalrator.sdk.adapter.DalratorGpsAdapter;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.PostRules;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Keys;
import com.dalrator.sdk.pay.paymoduleitem.MiniPay;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.ui.module.clean.GiftCard;
import com.dalrator.sdk.ui.module.merchants.MerchantsSearchByKeys;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoQQService;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields; every change its methods make lands in static fields of other classes
 * or in the returned objects.
 */
public class JsonParser {
	/**
	 * Reads the three URL strings under the nested "videos" object. When the text is not JSON,
	 * "videos" is missing, or one of the keys is absent, the exception is printed and the map
	 * keeps only the keys put before the failure. For example, it holds just "streaming" when
	 * "https" is missing.
	 */
	public static Map<String, String> GetVideoStrFromJsonStr(String videoStrJson) {
		Map<String, String> str = new HashMap<String, String>();
		try {
			JSONObject videosObj = new JSONObject(videoStrJson);
			JSONObject videoJSON = videosObj.getJSONObject("videos");
			str.put("streaming", videoJSON.getString("streaming"));
			str.put("https", videoJSON.getString("https"));
			str.put("http", videoJSON.getString("http"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns null when a JSONException escapes the inner handlers, such as invalid top-level JSON
	 * or a non-object "appAssets". Static fields already changed before that point keep their new
	 * values.
	 */
	public static ServerDataFromQrcode getDataFromQrcode(String responseJsonStr) {
		ServerDataFromQrcode resultServerData = new ServerDataFromQrcode();

		try {
			JSONObject jo = new JSONObject(responseJsonStr);
			if (jo.has("globalSetting")) {
				String globalSetting = jo.getString("globalSetting");
				// Ad ids are saved in their own try so that a malformed Ads section does not stop
				// the rest of the parse.
				try {
					saveGloabalAdmobId(globalSetting);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A default credential comes from GlobalAppSpecialSetting.PublicData only when
				// nobody is logged in and the app is one of these three variants, so a logged-in
				// session keeps its own value. A globalSetting that fails to parse here ends the
				// whole method with null.
				if (!DalratorLoginAdapter.hasLogin()) {
					if (CurrentApp.currentAppIsLoveTheCity() || CurrentApp.currentAppIsShangchengshenghuo() || CurrentApp.currentAppIsLoveTheCity_Booth()) {
						JSONObject globalSettingObj = new JSONObject(globalSetting);
						if (globalSettingObj.has("GlobalAppSpecialSetting")) {
							JSONObject globalAppSpecialSettingObj = globalSettingObj.getJSONObject("GlobalAppSpecialSetting");
							if (globalAppSpecialSettingObj.has("PublicData")) {
								JSONObject publicDataObj = globalAppSpecialSettingObj.getJSONObject("PublicData");
								if (publicDataObj.has("GlobalDefaultAYSSID")) {
									DalratorLoginAdapter.dalrator_credential_value = publicDataObj.getString("GlobalDefaultAYSSID");
								}
							}
						}
					}
				}
			}

			if (jo.has("modify_time")) {
				resultServerData.setModify_time(jo.getString("modify_time") == null ? "0" : jo.getString("modify_time"));
			}
			if (jo.has("allCountry")) {
				MatchCountriesTools.saveAllCountryJsonArrayStrToVarSettingDb(jo.getString("allCountry"));
			}
			if (jo.has("secretKey")) {
				String Skey = jo.getString("secretKey");
				resultServerData.setSecretKey(Skey);
			}
			if (jo.has("name")) {
				resultServerData.setServer_name(jo.getString("name"));
			}
			if (jo.has("alipayCallback")){
				// The payment callback path from the response is stored globally in
				// AppHelper.extraPath for use outside this method.
				AppHelper.extraPath = jo.getString("alipayCallback");
			}
			if (jo.has("ecommerce")) {

				// getString returns the text of a nested object as well as a plain string, so
				// parsing that text again accepts both forms. The same pattern is used for each
				// nested section below.
				JSONObject jo_1 = new JSONObject(jo.getString("ecommerce"));
				if (jo_1.has("currency")) {
					// Only the exact code "EUR" gives the euro sign; any other currency code gives
					// the yen sign.
					ShoppingPeople.RMB = getHuoBiStr(jo_1.getString("currency"));
				}
			}
			if (jo.has("cloud")) {
				SpotLiveEngine.ayfoCloud = AyfoCloud.getAyfoCloud(jo.getString("cloud"));
			}

			// The gift card list is shared, so it is created once and emptied on every call; cards
			// never pile up across responses.
			if (SpotLiveEngine.giftCards == null) {
				SpotLiveEngine.giftCards = new ArrayList<GiftCard>();
			} else {
				SpotLiveEngine.giftCards.clear();
			}

			// Outside debug mode three fixed cards are loaded first. They stay only if the
			// response has no appAssets.giftCard, which empties the list before adding its own
			// cards.
			if (!AppFlags.debugMode) {
				GiftCard giftCard = new GiftCard();
				giftCard.setSku("1234567890");
				giftCard.setPrice("50.0");
				giftCard.setCurrency("RMB");
				SpotLiveEngine.giftCards.add(giftCard);
				giftCard = new GiftCard();
				giftCard.setSku("0987654321");
				giftCard.setPrice("100.0");
				giftCard.setCurrency("RMB");
				SpotLiveEngine.giftCards.add(giftCard);
				giftCard = new GiftCard();
				giftCard.setSku("098765432190");
				giftCard.setPrice("150.0");
				giftCard.setCurrency("RMB");
				SpotLiveEngine.giftCards.add(giftCard);
			}
			if (jo.has("appAssets")) {
				JSONObject appAssets = jo.getJSONObject("appAssets");
				if (appAssets.has("giftCard")) {
					SpotLiveEngine.giftCards.clear();
					JSONObject giftCards = appAssets.getJSONObject("giftCard");
					// Each key of the giftCard object is one card. The key itself is not stored,
					// and cards are added in the JSON object's key iteration order. Fields a card
					// lacks keep GiftCard's defaults. A non-object entry or a non-numeric "value"
					// throws and makes the whole method return null.
					Iterator<String> iterator = giftCards.keys();
					while (iterator.hasNext()) {
						String next = iterator.next();
						JSONObject giftcard = giftCards.getJSONObject(next);
						GiftCard giftCard = new GiftCard();
						if (giftcard.has("name")) {
							giftCard.setName(giftcard.getString("name"));
						}
						if (giftcard.has("sku")) {
							giftCard.setSku(giftcard.getString("sku"));
						}
						if (giftcard.has("privateSku")) {
							giftCard.setPrivateSku(giftcard.getString("privateSku"));
						}
						if (giftcard.has("price")) {
							giftCard.setPrice(giftcard.getString("price"));
						}
						if (giftcard.has("currency")) {
							giftCard.setCurrency(giftcard.getString("currency"));
						}
						if (giftcard.has("value")) {
							giftCard.setValue(giftcard.getDouble("value"));
						}
						SpotLiveEngine.giftCards.add(giftCard);
					}
				}
			}

			// The label lets the catch below leave this block with break when orgSetting or any
			// nested part fails to parse, which skips AppUpdate. Settings written before the
			// failure are kept.
			parseOrgSetting:
			if (jo.has("orgSetting")) {
				JSONObject orgSettingObj = null;
				try {
					orgSettingObj = new JSONObject(jo.getString("orgSetting"));
					if (orgSettingObj.has("Alipay")) {
						JSONObject aliPayObj = new JSONObject(orgSettingObj.getString("Alipay"));
						// In debug mode a missing partnerId clears the partner key; outside debug
						// mode the earlier value stays.
						if (aliPayObj.has("partnerId")) {
							Keys.DEFAULT_PARTNER = aliPayObj.getString("partnerId");
						} else if (AppFlags.debugMode) {
							Keys.DEFAULT_PARTNER = "";
						}
						if (aliPayObj.has("account")) {
							Keys.DEFAULT_SELLER = aliPayObj.getString("account");
						} else if (AppFlags.debugMode) {
							Keys.DEFAULT_PARTNER = "";
						}

						if (aliPayObj.has("privateKey")) {// 支付宝私匙
							Keys.PRIVATE = aliPayObj.getString("privateKey");
						}
					}
					if (orgSettingObj.has("AppSpecialSetting")) {// AppSpecialSetting
						JSONObject appSpecialSettingObj = new JSONObject(orgSettingObj.getString("AppSpecialSetting"));
						if (appSpecialSettingObj.has("CommonData")) {
							String CommonData = appSpecialSettingObj.getString("CommonData");
							JSONObject commonObj = new JSONObject(CommonData);
							if (commonObj.has("Chat")) { // QQ的用户cc
								// Each nesting level is parsed again from its string form. A
								// missing level just skips the settings below it, while malformed
								// text jumps to the orgSetting catch.
								JSONObject CHATObj = new JSONObject(commonObj.getString("Chat"));
								if (CHATObj.has("QQ")) {
									JSONObject QQObj = new JSONObject(CHATObj.getString("QQ"));
									if (QQObj.has("chatWith")) {
										String chatWith = QQObj.getString("chatWith");
										UserInfoQQService.QQServices = chatWith;
									}
								}
							}
							if (commonObj.has("AppForumID")) {
								// getLong also accepts numeric strings such as "12". Any other
								// text throws into the orgSetting catch.
								ForumTools.appForumId = commonObj.getLong("AppForumID");
							}

							if (commonObj.has("CM_DefaultLocation")) {

								JSONObject CM_DefaultLocationObj = new JSONObject(commonObj.getString("CM_DefaultLocation"));

								if (CM_DefaultLocationObj.has("longitude")) {
									DalratorGpsAdapter.backgroundLon = CM_DefaultLocationObj.getDouble("longitude");
								}

								if (CM_DefaultLocationObj.has("latitude")) {
									DalratorGpsAdapter.backgroundLat = CM_DefaultLocationObj.getDouble("latitude");
								}

							}

							if (commonObj.has("CM_SmartPay")) {
								String CM_SmartPay = commonObj.getString("CM_SmartPay");

								// The CM_SmartPay text is parsed twice. One copy is kept whole as
								// PayModuleItem.orderSubmitJson, and the other is read here for
								// postage rules, minimum consumption and alert texts.
								PayModuleItem.orderSubmitJson = new JSONObject(CM_SmartPay);
								JSONObject dealObj = new JSONObject(CM_SmartPay);
								if (dealObj.has("postageRules")) {
									PostRules.postageRules = dealObj.getString("postageRules");
								}
								if (dealObj.has("marketingPrinciples")) {
									JSONObject marketingPrinciplesObj = new JSONObject(dealObj.getString("marketingPrinciples"));
									if (marketingPrinciplesObj.has("minimumConsumption")) {
										// A new MiniPay replaces the shared one whenever
										// minimumConsumption is present. If "alert" or "money" is
										// missing, that field keeps MiniPay's default.
										MiniPay miniPay = new MiniPay();
										JSONObject minimumConsumptionObj = new JSONObject(marketingPrinciplesObj.getString("minimumConsumption"));
										if (minimumConsumptionObj.has("alert")) {
											miniPay.message = minimumConsumptionObj.getString("alert");
										}
										if (minimumConsumptionObj.has("money")) {
											miniPay.miniMoney = minimumConsumptionObj.getInt("money");

										}
										PayModuleItem.miniPay = miniPay;
									}
									if (marketingPrinciplesObj.has("buyingPermission")) {
										PayModule.buyingPermission = marketingPrinciplesObj.getString("buyingPermission");
									}
								}
								if (dealObj.has("sceneAlert")) {
									String sceneAlert = dealObj.getString("sceneAlert");
									JSONObject sceneAlertObj = new JSONObject(sceneAlert);
									if (sceneAlertObj.has("firstTimeGetNewestPrice")) {
										String firstTimeGetNewestPrice = sceneAlertObj.getString("firstTimeGetNewestPrice");
										// Empty alert texts are skipped so the existing PayModule
										// messages remain; the same rule holds for the two texts
										// below.
										if (!TextUtils.isEmpty(firstTimeGetNewestPrice)) {
											PayModule.firstTimeGetNewestPrice = firstTimeGetNewestPrice;
										}
									}
									if (sceneAlertObj.has("lastTimeGetNewestPrice")) {
										String lastTimeGetNewestPrice = sceneAlertObj.getString("lastTimeGetNewestPrice");
										if (!TextUtils.isEmpty(lastTimeGetNewestPrice)) {
											PayModule.lastTimeGetNewestPrice = lastTimeGetNewestPrice;
										}
									}
									if (sceneAlertObj.has("validationFails")) {
										String validationFails = sceneAlertObj.getString("validationFails");
										if (!TextUtils.isEmpty(validationFails)) {
											PayModule.validationFails = validationFails;
										}
									}
								}
							}
						}
						if (appSpecialSettingObj.has("InterfaceData")) {
							String InterfaceData = appSpecialSettingObj.getString("InterfaceData");
							JSONObject specialObj = new JSONObject(InterfaceData);
							if (specialObj.has("SpecialDataDict")) {
								JSONObject specialDict = new JSONObject(specialObj.getString("SpecialDataDict"));
								// The dictionary is written out again as text so fastjson can map
								// it onto the SpecialDataDict bean.
								String sJsonStr = specialDict.toString();
								ZZT.specialDataDict = JSON.parseObject(sJsonStr, SpecialDataDict.class);
							}

							if (specialObj.has("OneLevelCityData_1")) {
								JSONArray cats = new JSONArray(specialObj.getString("OneLevelCityData_1"));
								int len = cats.length();
								// spareNames is replaced by an array exactly as long as the JSON
								// array. An empty array gives a zero-length array, not null.
								AppHelper.spareNames = new String[len];
								for (int i = 0; i < len; i++) {
									String obj1 = cats.getString(i);
									AppHelper.spareNames[i] = obj1;
								}
							}
							if (specialObj.has("ThreeLevelKeyArray_1")) { // 商家搜索信息
								MerchantsSearchByKeys.threeLevelKeyArray_1 = specialObj.getString("ThreeLevelKeyArray_1");
							}

							if (specialObj.has("GoodsClass")) { // 商品分类
								String GoodsclassString = specialObj.getString("GoodsClass");
								MM_Kind.mmkinds = MM_Kind.getMMKinds(GoodsclassString);
							}
							if (specialObj.has("OneLevelClassifyData_1")) {
								String OneLevelClassifyData_1 = specialObj.getString("OneLevelClassifyData_1");
								MM_Kind.ChuchengClassifyData = MM_Kind.getProductKeysOfChucheng(OneLevelClassifyData_1);
							}
							if (specialObj.has("TwoLevelClassifyData_1")) {
								String TwoLevelClassifyData_1 = specialObj.getString("TwoLevelClassifyData_1");
								MM_Kind.LZClassifyData = MM_Kind.getMMKinds(TwoLevelClassifyData_1);
							}
							if (specialObj.has("TwoLevelClassifyData_2")) {
								String TwoLevelClassifyData_2= specialObj.getString("TwoLevelClassifyData_2");
								MM_Kind.LZClassifyData_2 = MM_Kind.getMMKinds(TwoLevelClassifyData_2);
							}
							// The Wuliushijie app reads regions from TwoLevelCityData_2 and every
							// other app reads them from TwoLevelCityData_1. Both fill the same
							// LZRegionData field.
							if (CurrentApp.currentAppIsWuliushijie()) {
								if (specialObj.has("TwoLevelCityData_2")) {
									String TwoLevelCityData_2 = specialObj.getString("TwoLevelCityData_2");
									MM_Kind.LZRegionData = MM_Kind.getMMKinds(TwoLevelCityData_2);
								}
							}else{
								if (specialObj.has("TwoLevelCityData_1")) {
									String TwoLevelCityData_1 = specialObj.getString("TwoLevelCityData_1");
									MM_Kind.LZRegionData = MM_Kind.getMMKinds(TwoLevelCityData_1);
								}
							}
							if (specialObj.has("TwoLevelDistrictData_1")) {
								String TwoLevelDistrictData_1 = specialObj.getString("TwoLevelDistrictData_1");
								MM_Kind.TwoLevelDistrictData = MM_Kind.getMMKinds(TwoLevelDistrictData_1);
							}
							if (specialObj.has("OneLevelSpecData_1")) {
								String OneLevelSpecData_1 = specialObj.getString("OneLevelSpecData_1");
								JSONArray danweiListJSONArray = new JSONArray(OneLevelSpecData_1);
								int len = danweiListJSONArray.length();
								// A new list is created only when the array has entries. With an
								// empty array the earlier list is left untouched, even if it is
								// null, and the loop does not run.
								if (len > 0) {
									MM_Kind.danweiList = new ArrayList<String>();
								}
								for (int i = 0; i < len; i++) {
									String obj1 = danweiListJSONArray.getString(i);
									MM_Kind.danweiList.add(obj1);
								}
							}

						}
						if (appSpecialSettingObj.has("UserGroupData")) {// 物流世界
							JSONObject UserGroupDataObj = new JSONObject(appSpecialSettingObj.getString("UserGroupData"));
							if (UserGroupDataObj.has("InsuranceRate")) {
								JSONObject InsuranceRateObj = new JSONObject(UserGroupDataObj.getString("InsuranceRate"));
								// Rates are merged into the shared map. Keys in this response
								// overwrite matching entries, but keys from earlier responses that
								// are absent now remain.
								if (UserInfo.huiyuanNameValue == null)
									UserInfo.huiyuanNameValue = new HashMap<String, String>();
								Iterator<String> iterator = InsuranceRateObj.keys();
								while (iterator.hasNext()) {
									String next = iterator.next();
									UserInfo.huiyuanNameValue.put(next, InsuranceRateObj.getString(next));
								}

							}
							if (UserGroupDataObj.has("WLSJ_driverGroupsArray")) {// 司机群
								JSONArray WLSJ_driverGroupsArrayObj = new JSONArray(UserGroupDataObj.getString("WLSJ_driverGroupsArray"));
								int len = WLSJ_driverGroupsArrayObj.length();
								// The driver and user group lists are cleared first, so afterwards
								// each holds exactly this response's entries, in array order.
								UserInfo.WLSJ_DriverQun.clear();
								for (int i = 0; i < len; i++) {
									String obj1 = WLSJ_driverGroupsArrayObj.getString(i);
									UserInfo.WLSJ_DriverQun.add(obj1);
								}

							}
							if (UserGroupDataObj.has("WLSJ_UserGroupsArray")) {// 个人群
								JSONArray WLSJ_UserGroupsArrayObj = new JSONArray(UserGroupDataObj.getString("WLSJ_UserGroupsArray"));
								int len = WLSJ_UserGroupsArrayObj.length();
								UserInfo.WLSJ_GerenQun.clear();
								for (int i = 0; i < len; i++) {
									String obj1 = WLSJ_UserGroupsArrayObj.getString(i);
									UserInfo.WLSJ_GerenQun.add(obj1);
								}

							}
						}
					}
				} catch (Exception e) {
					// Any failure inside orgSetting is logged under the "Alipay" tag. In debug
					// mode it also clears the partner key.
					e.printStackTrace();
					AyLog.d("Alipay", e.getMessage());
					if (AppFlags.debugMode) {
						Keys.DEFAULT_PARTNER = "";
					}
					// a broken orgSetting skips the app update part
					break parseOrgSetting;
				}

				// AppUpdate is read in its own try, and its errors are dropped silently. A bad
				// AppUpdate only leaves the result's appUpdate unset. orgSettingObj is non-null
				// here because the break above skips this block when parsing failed.
				try {
					if (orgSettingObj.has("AppUpdate")) {// 应用更新
						JSONObject appUpdate = orgSettingObj.getJSONObject("AppUpdate");
						if (appUpdate.has("androidUpdate")) {
							// Each update field goes into an AppInfo setter named after a
							// different key: URL into token, appKey into nickname, message into
							// avatar, mustUpdate into enabled, name into email and version into
							// phone. Readers must use the matching getters.
							AppInfo appInfo = new AppInfo();
							JSONObject androidUpdateObj = appUpdate.getJSONObject("androidUpdate");
							if (androidUpdateObj.has("URL")) {
								appInfo.setToken(androidUpdateObj.getString("URL"));
							}
							if (androidUpdateObj.has("appKey")) {
								appInfo.setNickname(androidUpdateObj.getString("appKey"));
							}
							if (androidUpdateObj.has("message")) {
								appInfo.setAvatar(androidUpdateObj.getString("message"));
							}
							if (androidUpdateObj.has("mustUpdate")) {
								appInfo.setEnabled(androidUpdateObj.getString("mustUpdate"));
							}
							if (androidUpdateObj.has("name")) {
								appInfo.setEmail(androidUpdateObj.getString("name"));
							}
							if (androidUpdateObj.has("version")) {
								appInfo.setPhone(androidUpdateObj.getString("version"));
							}
							resultServerData.setAppUpdate(appInfo);
						}

					}
				} catch (Exception e) {
				}
			}
			// When SpotLiveEngine.SecretKey equals this fixed string, the partner key is cleared,
			// overriding any value set from orgSetting.
			if (SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY_PLACEHOLDER")) {
				Keys.DEFAULT_PARTNER = "";
			}
			if (jo.has("app_id")) {
				resultServerData.setApp_id(jo.getString("app_id"));
			}
			if (jo.has("country")) {
				resultServerData.setCountry(jo.getString("country"));
			}
			if (jo.has("disabled")) {
				resultServerData.setDisabled(jo.getString("disabled"));
			}
			if (jo.has("google_play_url")) {
				resultServerData.setGoogle_play_url(jo.getString("google_play_url") == null ? AppHelper.baseUrl : jo.getString("google_play_url"));
			}
			if (jo.has("version")) {
				// When the key is present, the version string from the response is stored as-is;
				// the fixed literal is only the fallback of the null check.
				resultServerData.setVersion(jo.getString("version") == null ? "201308091806" : jo.getString("version"));
			}
			if (jo.has("description")) {
				// The result keeps the full description, but the share text is cut to at most 100
				// characters. A 250-character description becomes substring(0, 100), while a
				// 40-character one is kept whole.
				resultServerData.setDescription(jo.getString("description") == null ? "no description" : jo.getString("description"));
				DalratorShare.description = resultServerData.getDescription();
				int len = DalratorShare.description.length();
				if (len > 100) {
					len = 100;
				}
				DalratorShare.description = DalratorShare.description.substring(0, len);
			}
			if (jo.has("browserMode")) {
				// getInt accepts numeric strings too. Any other value throws and makes the method
				// return null.
				resultServerData.browserMode = jo.getInt("browserMode");
			}

		} catch (JSONException e) {
			resultServerData = null;
			e.printStackTrace();
		}

		return resultServerData;
	}

	/**
	 * The match is exact and case-sensitive: "EUR" gives "€", while "eur" or "USD" give "¥".
	 */
	private static String getHuoBiStr(String currency) {
		return currency.equals("EUR") ? "€" : "¥";
	}

	/**
	 * Maps one server item object onto a new Item. Every Item starts with a zero browse count, the
	 * given hoodtag and the toModify sync state, then each key present overwrites its field. The
	 * whole body sits in one try, so a bad value such as a non-numeric item_id stops the mapping
	 * at that key. The partly filled Item is then returned instead of null.
	 */
	public static Item getItemFromJson(JSONObject jo_item, long hoodtag) {
		Item item = null;
		try {
			item = new Item();

			item.setBrowse(0L);
			item.setHoodTag(hoodtag);
			item.setSyncing(Item.toModify);

			if (jo_item.has("item_id")) {
				item.setItemId(jo_item.getLong("item_id"));
			}
			if (jo_item.has("itemSid")) {
				item.setItemSid(jo_item.getString("itemSid"));
			}
			if (jo_item.has("parent_id")) {
				item.setParentId(jo_item.getLong("parent_id"));
			}
			if (jo_item.has("hide_title")) {
				String hideTitle = jo_item.getString("hide_title");
				// An empty hide_title is stored as "0".
				hideTitle = hideTitle == null || hideTitle.equals("") ? "0" : hideTitle;
				item.setHideTitle(hideTitle);
			}
			if (jo_item.has("app_name")) {
				item.setAppName(jo_item.getString("app_name"));
			}
			if (jo_item.has("title")) {
				item.setTitle(MousekeTools.dealNullString(jo_item.getString("title"), ""));
			}

			if (jo_item.has("screen_dpi")) {
				item.setScreen_dpi(jo_item.getString("screen_dpi"));
			}

			if (jo_item.has("hood_type")) {
				// Most text fields go through MousekeTools.dealNullString, each with its own
				// second argument, for example "0" for hood_type and "2" for option1.
				item.setHood_type(MousekeTools.dealNullString(jo_item.getString("hood_type"), "0"));
			}
			if (jo_item.has("description_url")) {
				item.setDesc_url(MousekeTools.dealNullString(jo_item.getString("description_url"), ""));
			}

			if (jo_item.has("type")) {
				item.setType(jo_item.getString("type"));
			}
			// description_info writes the same desc_url field as description_url, and being read
			// later it decides the value when both keys are present.
			if (jo_item.has("description_info")) {
				item.setDesc_url(MousekeTools.dealNullString(jo_item.getString("description_info"), ""));
			}
			if (jo_item.has("subtitle")) {
				item.setSubtitle(MousekeTools.dealNullString(jo_item.getString("subtitle"), ""));
			}
			if (jo_item.has("latitude")) {
				item.setLatitude(MousekeTools.dealNullString(jo_item.getString("latitude"), "0"));
			}
			if (jo_item.has("longitude")) {
				item.setLongitude(MousekeTools.dealNullString(jo_item.getString("longitude"), "0"));
			}
			if (jo_item.has("options")) {
				item.setOptions(MousekeTools.dealNullString(jo_item.getString("options"), ""));
			}
			if (jo_item.has("modifdatetime"))
				item.setTime(jo_item.getString("modifdatetime"));

			if (jo_item.has("screen_title"))
				item.setScreentitle(MousekeTools.dealNullString(jo_item.getString("screen_title"), ""));

			if (jo_item.has("description")) {
				item.setDescription(MousekeTools.dealNullString(jo_item.getString("description"), ""));
			}

			if (jo_item.has("order"))
				item.setOrder(jo_item.getLong("order"));

			if (jo_item.has("content")) {
				item.setContent(MousekeTools.dealNullString(jo_item.getString("content"), ""));
			}
			if (jo_item.has("option0")) {
				item.setOption0(MousekeTools.dealNullString(jo_item.getString("option0"), ""));
			}
			if (jo_item.has("option1")) {
				item.setOption1(MousekeTools.dealNullString(jo_item.getString("option1"), "2"));
			}
			if (jo_item.has("option2")) {
				item.setOption2(MousekeTools.dealNullString(jo_item.getString("option2"), ""));
			}
			if (jo_item.has("option3")) {
				item.setOption3(MousekeTools.dealNullString(jo_item.getString("option3"), ""));
			}
			if (jo_item.has("option4")) {
				String option4 = jo_item.getString("option4");
				item.setOption4(MousekeTools.dealNullString(option4, "0"));
				// option4 ends up "0" when the key is missing or the raw value is empty, whatever
				// dealNullString returns for an empty string.
				if (option4.equals("")) {
					item.setOption4("0");
				}
			} else {
				item.setOption4("0");
			}
			if (jo_item.has("option5")) {
				item.setOption5(MousekeTools.dealNullString(jo_item.getString("option5"), ""));
			}
			if (jo_item.has("option6")) {
				item.setOption6(MousekeTools.dealNullString(jo_item.getString("option6"), ""));
			}
			if (jo_item.has("option7")) {
				item.setOption7(MousekeTools.dealNullString(jo_item.getString("option7"), ""));
			}
			if (jo_item.has("option8")) {
				item.setOption8(MousekeTools.dealNullString(jo_item.getString("option8"), ""));
			}
			if (jo_item.has("option9")) {
				item.setOption9(MousekeTools.dealNullString(jo_item.getString("option9"), ""));
			}
			if (jo_item.has("childChangedDate")) {
				item.setChildChangedDate(MousekeTools.dealNullString(jo_item.getString("childChangedDate"), "0"));
			}else{
				// A missing childChangedDate is stored as "0", so the field is always set.
				item.setChildChangedDate("0");
			}
			if (jo_item.has("rating")) {
				String rating = jo_item.getString("rating");
				// An empty, "0" or "null" rating is replaced by "100". For example, "0" becomes
				// "100", while "85" stays "85".
				if ("".equals(rating) || "0".equals(rating) || rating.equals("null"))
					rating = "100";
				item.setRating(rating);
			}
			if (jo_item.has("image")) {
				item.setImage(jo_item.getString("image"));
			}
			if (jo_item.has("next_access_level"))
				item.setNext_access_level(jo_item.getLong("next_access_level"));

			if (jo_item.has("socialUser")) {
				item.setSocialUser(jo_item.getString("socialUser"));
			}

			if (jo_item.has("useAsMacro")) {
				item.setUseAsMacro(MousekeTools.dealNullString(jo_item.getString("useAsMacro"), "0"));
			} else {
				item.setUseAsMacro("0");
			}

			if (jo_item.has("touch_set_item_type")) {
				item.setTouchSetItemType(MousekeTools.dealNullString(jo_item.getString("touch_set_item_type"), "0"));
			}

			if (jo_item.has("spotLayout")) {
				long spotLayout = 0;
				// Unlike the other numeric keys, a spotLayout that can't be read as a long falls
				// back to 0. It does not end the rest of the mapping.
				try {
					spotLayout = jo_item.getLong("spotLayout");
				} catch (Exception e) {
				}
				item.setSpotLayout(spotLayout);
			} else {
				item.setSpotLayout(0L);
			}

			if (jo_item.has("tapImg")) {
				item.setTapImg(jo_item.getString("tapImg"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Returns an empty list for null input. The text is parsed as a JSON array; if it is not one,
	 * the constructor throws and the list stays empty. Elements are mapped in array order with the
	 * same hoodtag, and only non-null Items are added.
	 */
	public static List<Item> getNoteList(String result, long hoodtag) {
		List<Item> notes = new ArrayList<Item>();
		if (result != null) {
			try {
				if (MousekeTools.isJsonString(result)) {
					JSONObject jo = new JSONObject(result);
					if (jo.has("disabled")) {

						// the outcome of this check is not used
						if (jo.getString("disabled").equals("1")) {
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {

				// Object text passes the first block but fails here, so a response that is a
				// single object gives an empty list.
				JSONArray items = new JSONArray(result);
				for (int index = 0; index < items.length(); index++) {
					JSONObject item = (JSONObject) items.opt(index);
					Item aitem = getItemFromJson(item, hoodtag);
					if (aitem != null)
						notes.add(aitem);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notes;

	}

	/**
	 * Once "Ads" exists, the full Smartphones.AndroidBanner and AndroidInterstitial path must be
	 * present. A missing level throws before any write, so neither id is stored. The two values go
	 * into AppHelper's settings group under its banner and interstitial keys.
	 */
	public static void saveGloabalAdmobId(String globalSetting) {
		try {
			JSONObject globalSettingObj = new JSONObject(globalSetting);
			if (globalSettingObj.has("Ads")) {
				JSONObject adsObj = globalSettingObj.getJSONObject("Ads");
				JSONObject smartphonesObj = adsObj.getJSONObject("Smartphones");
				JSONObject androidBannerObj = smartphonesObj.getJSONObject("AndroidBanner");
				JSONObject androidInterstitialObj = smartphonesObj.getJSONObject("AndroidInterstitial");
				String androidBanner = androidBannerObj.getString("value");
				String androidInterstitial = androidInterstitialObj.getString("value");
				MousekeTools.getAppSettingHandler().writeSetting(AppHelper.admobBannerKey, androidBanner, AppHelper.settingGroup);
				MousekeTools.getAppSettingHandler().writeSetting(AppHelper.admobInterstitialKey, androidInterstitial, AppHelper.settingGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
