/*
 * Models one merchant product as a Serializable bean and turns server JSON into it:
 * getMerchantsProduct builds a fresh object, clone2Product refills an existing one, and the list
 * readers apply getMerchantsProduct to JSON arrays, to MerStringOperator pieces, to an options
 * wrapper or to order wrappers. Besides plain fields, the parsers keep the raw propertiesJson text
 * and unpack a few of its entries into public strings, while getValueOtherAttr reparses that text
 * on demand. Price, minimum quantity and group id are computed at call time from pricing,
 * inventory and the member level of the locally stored login, falling back to 0 or 1 when data is
 * missing. The display helpers put the product or its id into static fields of detail modules
 * before calling MousekeTools.displayNextUi, and the sync helpers queue a GET_PRODUCTS_TASK by
 * product id on ThreadEngine.
 */
package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.ProductOrder;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields stay null or at their initializers until a parser sets them, so code reading a
 * partly filled product must expect null lists, pricing, inventory and images.
 */
public class MerchantsProduct implements Serializable {
	public boolean delete = false;
	public boolean beEditByManager = false;
	/**
	 * Fixed serial id; changing it makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4903107312403938616L;
	/**
	 * -1 means no layout came from the JSON; a spotLayout key whose value is not an int is stored
	 * as 0 instead. showProductDetailsBySpotlayout picks the detail screen from this value, and
	 * both -1 and 0 end in its default branch.
	 */
	int spotLayout = -1;
	/**
	 * Written on every parse that gets this far, with 0 when the key is missing or is not an int.
	 */
	int totalMainSold = 0;

	int id;
	String name;
	/**
	 * Starts empty rather than null, so getSku gives an empty string for a product whose JSON had
	 * no sku key.
	 */
	String sku = "";
	int priority = 0;
	String description;
	String shortDescription;
	/**
	 * Raw weight from the server; getWeightShowForWLSJ divides it by 1000 for display.
	 */
	double weight = 0;
	double shippingPrice = 0;
	String weightUnit;
	public String fromTime;
	public String toTime;
	String newFrom;
	String newTo;
	/**
	 * Kept as the raw string from the JSON; this class never converts it to a boolean.
	 */
	String disabled;

	/**
	 * getFirstImg returns the first entry of this list. clone2Product keeps the old list when the
	 * JSON gives an empty one, while getMerchantsProduct replaces it even with an empty list.
	 */
	List<MerchantsImage> productImgs;
	/**
	 * The three nested product lists are read with getMerchantsProductsFromJsonArray, so each
	 * entry is a fresh object built by getMerchantsProduct, and entries that fail to parse are
	 * dropped.
	 */
	List<MerchantsProduct> relatedProductSet;
	List<MerchantsProduct> crossSellsProductSet;
	List<MerchantsProduct> upSellsProductSet;
	MechantsLinkedTags linkedTags;
	MerchantsInventory inventory;
	MerchantsPricing pricing;
	/**
	 * Single image from the image key, separate from productImgs; getFirstImg does not fall back
	 * to it.
	 */
	MerchantsImage productImg;
	String tag;
	String brand;
	String htmlPageUID;
	private UserInfo cloudAuthor;
	public UserInfo releaseInfo;
	String cloudCategoryName;
	/**
	 * Filled from cloudCategory.id; getMySelfPostMap sends it as categoryId when no Merchants is
	 * given.
	 */
	long cloudCategoryId;
	ProductOrder productOrder;
	/**
	 * Parsed from the valueSet key through MerchantsAttributes.getSingleMerchantsAttributes.
	 */
	public MerchantsAttributes valueSet;
	MerchantsGroupPricing groupPricing;
	/**
	 * Looked up in cloudBoothInfo under the decimal text of cloudBoothId, so it can only be found
	 * once cloudBoothId has been set.
	 */
	String cloudBoothName;

	public String getCloudBoothName() {
		return cloudBoothName;
	}

	public void setCloudBoothName(String cloudBoothName) {
		this.cloudBoothName = cloudBoothName;
	}

	/**
	 * getMerchantsProduct sets 0 when the key is missing, so this initial 1 only survives on
	 * products built directly or refilled through clone2Product, which never touches this field.
	 */
	int eDelivery = 1; // 0:No / 1:Yes

	public int geteDelivery() {
		return eDelivery;
	}

	public void seteDelivery(int eDelivery) {
		this.eDelivery = eDelivery;
	}

	/**
	 * Stays 0 until the first element of the cloudBooth array is read; the parsers also use it as
	 * the lookup key into cloudBoothInfo.
	 */
	long cloudBoothId = 0;

	public long getCloudBoothId() {
		return cloudBoothId;
	}

	public void setCloudBoothId(long cloudBoothId) {
		this.cloudBoothId = cloudBoothId;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public void setHtmlPageUID(String htmlPageUID) {
		this.htmlPageUID = htmlPageUID;
	}

	List<XOptions> xOptionsList; // even there is only one option, there will be a list

	public List<XOptions> getxOptionsList() {
		return xOptionsList;
	}

	public void setxOptionsList(List<XOptions> xOptionsList) {
		this.xOptionsList = xOptionsList;
	}

	// Fills the given product from the json; returns null on a json error
	public static MerchantsProduct clone2Product(JSONObject jsonObject, MerchantsProduct merchantsProduct) {
		// Unlike getMerchantsProduct, this leaves eDelivery untouched, reads the registry key, and
		// lets a malformed cloudBoothInfo abort the whole fill. Fields written before a
		// JSONException stay on the passed object even though null is returned.
		try {
			if (jsonObject.has("htmlPageUID")) {
				merchantsProduct.setHtmlPageUID(jsonObject.getString("htmlPageUID"));
			}

			if (jsonObject.has("cloudCategory")) {
				// cloudCategory must be a nested object here; a string-encoded value makes
				// getJSONObject throw and the fill ends with null.
				JSONObject category = jsonObject.getJSONObject("cloudCategory");
				if (category.has("id")) {
					merchantsProduct.setCloudCategoryId(category.getLong("id"));
				}
				if (category.has("name")) {
					merchantsProduct.setCloudCategoryName(category.getString("name"));
				}
			}
			if (jsonObject.has("spotLayout")) {
				// Because the key exists, a value that is not an int stores 0 rather than keeping
				// the old value; only a missing key leaves spotLayout as it was.
				int spotLayout = 0;
				try {
					spotLayout = jsonObject.getInt("spotLayout");
				} catch (Exception e) {
				}
				merchantsProduct.setSpotLayout(spotLayout);
			}
			if (jsonObject.has("valueSet")) {
				merchantsProduct.valueSet = MerchantsAttributes.getSingleMerchantsAttributes(jsonObject.getString("valueSet"));
			}
			if (jsonObject.has("cloudAuthor")) {
				merchantsProduct.setCloudAuthor(UserInfo.getUserInfo(jsonObject.getString("cloudAuthor")));
			}
			if (jsonObject.has("cloudBooth")) {
				// Only the first booth id is used; an empty array leaves the id unchanged.
				JSONArray booth = jsonObject.getJSONArray("cloudBooth");
				if (booth.length() > 0) {
					merchantsProduct.setCloudBoothId(booth.getLong(0));
				}
			}

			if (jsonObject.has("cloudBoothInfo")) {
				// Must come after the cloudBooth step, since the key is built from the id it set:
				// cloudBooth [57] gives the key "57", and the name is then read from
				// cloudBoothInfo["57"].name. Without a cloudBooth key the product's current id is
				// used. Parse errors here are not caught locally and end the whole fill.
				JSONObject boothInfo = new JSONObject(jsonObject.getString("cloudBoothInfo"));
				String key = "" + merchantsProduct.getCloudBoothId();
				if (boothInfo.has(key)) {
					JSONObject booth = new JSONObject(boothInfo.getString(key));
					if (booth.has("name")) {
						merchantsProduct.setCloudBoothName(booth.getString("name"));
					}
				}
			}

			if (jsonObject.has("id")) {
				// getInt accepts numbers and numeric strings; anything else throws and the method
				// returns null.
				merchantsProduct.setId(jsonObject.getInt("id"));
			}

			if (jsonObject.has("name")) {
				merchantsProduct.setName(jsonObject.getString("name"));
			}

			if (jsonObject.has("totalMainSold")) {
				// A missing key and a non-int value both reset the count to 0, overwriting
				// whatever the reused object held.
				int totalMainSold = 0;
				try {
					totalMainSold = jsonObject.getInt("totalMainSold");
				} catch (Exception e) {
				}
				merchantsProduct.setTotalMainSold(totalMainSold);
			} else {
				merchantsProduct.setTotalMainSold(0);
			}

			if (jsonObject.has("sku")) {
				merchantsProduct.setSku(jsonObject.getString("sku"));
			}

			if (jsonObject.has("priority")) {
				merchantsProduct.setPriority(jsonObject.getInt("priority"));
			}

			if (jsonObject.has("description")) {
				merchantsProduct.setDescription(jsonObject.getString("description"));
			}

			if (jsonObject.has("shortDescription")) {
				merchantsProduct.setShortDescription(jsonObject.getString("shortDescription"));
			}

			if (jsonObject.has("weight")) {
				merchantsProduct.setWeight(jsonObject.getDouble("weight"));
			}
			if (jsonObject.has("propertiesJson")) {
				// The raw text is stored before unpacking, so getValueOtherAttr can still read it
				// if the unpacking fails. Each entry is read with getString and reparsed, which
				// accepts either a nested object or a string holding JSON, and only its value
				// field is copied. An error stops the unpacking at that entry and keeps the fields
				// already set.
				merchantsProduct.propertiesJson = jsonObject.getString("propertiesJson");
				try {
					JSONObject userProperty = new JSONObject(merchantsProduct.propertiesJson);
					if (userProperty.has("REGION")) {
						JSONObject attr = new JSONObject(userProperty.getString("REGION"));
						if (attr.has("value")) {
							merchantsProduct.registry_REGION_value = attr.getString("value");
						}
					}
					if (userProperty.has("CLASSIFY")) {
						JSONObject attr = new JSONObject(userProperty.getString("CLASSIFY"));
						if (attr.has("value")) {
							merchantsProduct.registry_CLASSIFY_value = attr.getString("value");
						}
					}
					if (userProperty.has(product_cateKey)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_cateKey));
						if (attr.has("value")) {
							merchantsProduct.registry_PRODUCTCLASSIFY = attr.getString("value");
						}
					}

					if (userProperty.has(product_SPECIFICATION)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_SPECIFICATION));
						if (attr.has("value")) {
							merchantsProduct.SPECIFICATION = attr.getString("value");
						}
					}

					if (userProperty.has(product_MODEL)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_MODEL));
						if (attr.has("value")) {
							merchantsProduct.MODEL = attr.getString("value");
						}
					}

					if (userProperty.has(product_REAL_RELATED)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_REAL_RELATED));
						if (attr.has("value")) {
							merchantsProduct.REAL_RELATED = attr.getString("value");
						}
					}
				} catch (Exception e) {
				}
			}
			// Runs after the top-level propertiesJson step, so a propertiesJson inside registry
			// replaces the stored text and every field it also sets; fields it does not mention
			// keep their earlier values. A registry value that is not valid JSON goes to the outer
			// catch and the fill returns null.
			if (jsonObject.has("registry")) {
				JSONObject registryJson = new JSONObject(jsonObject.getString("registry"));
				if (registryJson.has("propertiesJson")) {
					merchantsProduct.propertiesJson = registryJson.getString("propertiesJson");
					try {
						JSONObject userProperty = new JSONObject(merchantsProduct.propertiesJson);
						if (userProperty.has("REGION")) {
							JSONObject attr = new JSONObject(userProperty.getString("REGION"));
							if (attr.has("value")) {
								merchantsProduct.registry_REGION_value = attr.getString("value");
							}
						}
						if (userProperty.has("CLASSIFY")) {
							JSONObject attr = new JSONObject(userProperty.getString("CLASSIFY"));
							if (attr.has("value")) {
								merchantsProduct.registry_CLASSIFY_value = attr.getString("value");
							}
						}

						if (userProperty.has(product_cateKey)) {
							JSONObject attr = new JSONObject(userProperty.getString(product_cateKey));
							if (attr.has("value")) {
								merchantsProduct.registry_PRODUCTCLASSIFY = attr.getString("value");
							}
						}

						if (userProperty.has(product_SPECIFICATION)) {
							JSONObject attr = new JSONObject(userProperty.getString(product_SPECIFICATION));
							if (attr.has("value")) {
								merchantsProduct.SPECIFICATION = attr.getString("value");
							}
						}

						if (userProperty.has(product_MODEL)) {
							JSONObject attr = new JSONObject(userProperty.getString(product_MODEL));
							if (attr.has("value")) {
								merchantsProduct.MODEL = attr.getString("value");
							}
						}

						if (userProperty.has(product_REAL_RELATED)) {
							JSONObject attr = new JSONObject(userProperty.getString(product_REAL_RELATED));
							if (attr.has("value")) {
								merchantsProduct.REAL_RELATED = attr.getString("value");
							}
						}

					} catch (Exception e) {
					}
				}
			}

			if (jsonObject.has("shippingPrice")) {
				merchantsProduct.setShippingPrice(jsonObject.getDouble("shippingPrice"));
			}

			if (jsonObject.has("weightUnit")) {
				merchantsProduct.setWeightUnit(jsonObject.getString("weightUnit"));
			}

			if (jsonObject.has("fromTime")) {
				merchantsProduct.fromTime = jsonObject.getString("fromTime");
			}
			if (jsonObject.has("toTime")) {
				merchantsProduct.toTime = jsonObject.getString("toTime");
			}

			if (jsonObject.has("newFrom")) {
				merchantsProduct.setNewFrom(jsonObject.getString("newFrom"));
			}
			if (jsonObject.has("newTo")) {
				merchantsProduct.setNewTo(jsonObject.getString("newTo"));
			}
			if (jsonObject.has("disabled")) {
				merchantsProduct.setDisabled(jsonObject.getString("disabled"));
			}
			/* images list */
			if (jsonObject.has("images")) {
				List<MerchantsImage> images = MerchantsImage.getMerchantsImages(jsonObject.getString("images"));
				// An empty list is not stored, so images already on the reused object survive;
				// getMerchantsProduct stores the list regardless.
				if (images.size() != 0) {
					merchantsProduct.setProductImgs(images);
				}
			}
			if (jsonObject.has("relatedProductSet")) {
				// Nested products go through getMerchantsProduct, not clone2Product, so they are
				// fresh objects whose eDelivery defaults to 0.
				List<MerchantsProduct> reProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("relatedProductSet"));
				merchantsProduct.setRelatedProductSet(reProductSet);
			}
			if (jsonObject.has("crossSellsProductSet")) {
				List<MerchantsProduct> crossSellsProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("crossSellsProductSet"));
				merchantsProduct.setCrossSellsProductSet(crossSellsProductSet);
			}
			if (jsonObject.has("upSellsProductSet")) {
				List<MerchantsProduct> upSellsProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("upSellsProductSet"));
				merchantsProduct.setUpSellsProductSet(upSellsProductSet);
			}
			if (jsonObject.has("linkedTags")) {
				MechantsLinkedTags mechantsLinkedTags = MechantsLinkedTags.getMechantsLinkedTags(jsonObject.getString("linkedTags"));
				merchantsProduct.setLinkedTags(mechantsLinkedTags);
			}

			if (jsonObject.has("pricing")) {
				MerchantsPricing merchantsPricing = MerchantsPricing.getMerchantsPricing(jsonObject.getString("pricing"));
				merchantsProduct.setPricing(merchantsPricing);
			}
			if (jsonObject.has("inventory")) {
				MerchantsInventory inventory = MerchantsInventory.getMerchantsInventory(jsonObject.getString("inventory"));
				merchantsProduct.setInventory(inventory);
			}
			if (jsonObject.has("image")) {
				MerchantsImage merchantsImage = MerchantsImage.getMerchantsImage(jsonObject.getString("image"));
				merchantsProduct.setProductImg(merchantsImage);
			}

			if (jsonObject.has("xOptions")) {
				List<XOptions> xOptionsList = XOptions.getXOptions(jsonObject.getString("xOptions"));
				merchantsProduct.setxOptionsList(xOptionsList);
			}

			if (jsonObject.has("tag")) {
				String tag = jsonObject.getString("tag");
				merchantsProduct.setTag(tag);
			}
			if (jsonObject.has("brand")) {
				String brand = jsonObject.getString("brand");
				// getString yields the text "null" for a JSON null on Android, so that text, an
				// empty string and a missing key all give the same fixed fallback label, and
				// getBrand is never null or empty after a successful parse.
				if (brand.equals("") || brand.equals("null")) {
					brand = "其它";
				}
				merchantsProduct.setBrand(brand);
			} else {
				merchantsProduct.setBrand("其它");
			}

			if (jsonObject.has("order")) {
				String orderStr = jsonObject.getString("order");
				ProductOrder productOrder = ProductOrder.getProductOrder(orderStr);
				merchantsProduct.setProductOrder(productOrder);
			}

			if (jsonObject.has("groupPricing")) {
				String json = jsonObject.getString("groupPricing");
				MerchantsGroupPricing groupPricing = MerchantsGroupPricing.getMerchantsGroupPricing(json);
				merchantsProduct.setGroupPricing(groupPricing);
			}
			return merchantsProduct;
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("内存", e.getMessage());
		}
		// Reached only after a JSONException; any other runtime exception from the nested parsers
		// propagates to the caller.
		return null;
	}

	/**
	 * Builds a new product from one JSON object, mirroring clone2Product field by field with these
	 * differences: eDelivery defaults to 0, cloudBoothInfo errors are swallowed, an empty images
	 * list is stored, and the registry key is not read. Returns null only when a top-level read
	 * throws a JSONException.
	 */
	public static MerchantsProduct getMerchantsProduct(JSONObject jsonObject) {
		MerchantsProduct merchantsProduct = new MerchantsProduct();
		try {
			if (jsonObject.has("eDelivery")) {
				merchantsProduct.seteDelivery(jsonObject.getInt("eDelivery"));
			} else {
				// A missing key gives 0 here, overriding the field initializer of 1.
				merchantsProduct.seteDelivery(0);
			}
			if (jsonObject.has("htmlPageUID")) {
				merchantsProduct.setHtmlPageUID(jsonObject.getString("htmlPageUID"));
			}

			if (jsonObject.has("cloudCategory")) {
				JSONObject category = jsonObject.getJSONObject("cloudCategory");
				if (category.has("id")) {
					merchantsProduct.setCloudCategoryId(category.getLong("id"));
				}
				if (category.has("name")) {
					merchantsProduct.setCloudCategoryName(category.getString("name"));
				}
			}
			if (jsonObject.has("spotLayout")) {
				int spotLayout = 0;
				try {
					spotLayout = jsonObject.getInt("spotLayout");
				} catch (Exception e) {
				}
				merchantsProduct.setSpotLayout(spotLayout);
			}
			if (jsonObject.has("valueSet")) {
				merchantsProduct.valueSet = MerchantsAttributes.getSingleMerchantsAttributes(jsonObject.getString("valueSet"));
			}
			if (jsonObject.has("cloudAuthor")) {
				merchantsProduct.setCloudAuthor(UserInfo.getUserInfo(jsonObject.getString("cloudAuthor")));
			}
			if (jsonObject.has("cloudBooth")) {
				JSONArray booth = jsonObject.getJSONArray("cloudBooth");
				if (booth.length() > 0) {
					merchantsProduct.setCloudBoothId(booth.getLong(0));
				}
			}

			if (jsonObject.has("cloudBoothInfo")) {
				// Own try block, so a malformed cloudBoothInfo only costs the booth name instead
				// of the whole product.
				try {
					JSONObject boothInfo = new JSONObject(jsonObject.getString("cloudBoothInfo"));
					String key = "" + merchantsProduct.getCloudBoothId();
					if (boothInfo.has(key)) {
						JSONObject booth = new JSONObject(boothInfo.getString(key));
						if (booth.has("name")) {
							merchantsProduct.setCloudBoothName(booth.getString("name"));
						}
					}
				} catch (Exception e) {
				}
			}

			if (jsonObject.has("id")) {
				merchantsProduct.setId(jsonObject.getInt("id"));
			}

			if (jsonObject.has("name")) {
				merchantsProduct.setName(jsonObject.getString("name"));
			}

			if (jsonObject.has("totalMainSold")) {
				int totalMainSold = 0;
				try {
					totalMainSold = jsonObject.getInt("totalMainSold");
				} catch (Exception e) {
				}
				merchantsProduct.setTotalMainSold(totalMainSold);
			} else {
				merchantsProduct.setTotalMainSold(0);
			}

			if (jsonObject.has("sku")) {
				merchantsProduct.setSku(jsonObject.getString("sku"));
			}

			if (jsonObject.has("priority")) {
				merchantsProduct.setPriority(jsonObject.getInt("priority"));
			}

			if (jsonObject.has("description")) {
				merchantsProduct.setDescription(jsonObject.getString("description"));
			}

			if (jsonObject.has("shortDescription")) {
				merchantsProduct.setShortDescription(jsonObject.getString("shortDescription"));
			}

			if (jsonObject.has("weight")) {
				merchantsProduct.setWeight(jsonObject.getDouble("weight"));
			}
			if (jsonObject.has("propertiesJson")) {
				merchantsProduct.propertiesJson = jsonObject.getString("propertiesJson");
				try {
					JSONObject userProperty = new JSONObject(merchantsProduct.propertiesJson);
					if (userProperty.has("REGION")) {
						JSONObject attr = new JSONObject(userProperty.getString("REGION"));
						if (attr.has("value")) {
							merchantsProduct.registry_REGION_value = attr.getString("value");
						}
					}
					if (userProperty.has("CLASSIFY")) {
						JSONObject attr = new JSONObject(userProperty.getString("CLASSIFY"));
						if (attr.has("value")) {
							merchantsProduct.registry_CLASSIFY_value = attr.getString("value");
						}
					}
					if (userProperty.has(product_cateKey)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_cateKey));
						if (attr.has("value")) {
							merchantsProduct.registry_PRODUCTCLASSIFY = attr.getString("value");
						}
					}

					if (userProperty.has(product_SPECIFICATION)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_SPECIFICATION));
						if (attr.has("value")) {
							merchantsProduct.SPECIFICATION = attr.getString("value");
						}
					}

					if (userProperty.has(product_MODEL)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_MODEL));
						if (attr.has("value")) {
							merchantsProduct.MODEL = attr.getString("value");
						}
					}

					if (userProperty.has(product_REAL_RELATED)) {
						JSONObject attr = new JSONObject(userProperty.getString(product_REAL_RELATED));
						if (attr.has("value")) {
							merchantsProduct.REAL_RELATED = attr.getString("value");
						}
					}
				} catch (Exception e) {
				}
			}

			if (jsonObject.has("shippingPrice")) {
				merchantsProduct.setShippingPrice(jsonObject.getDouble("shippingPrice"));
			}

			if (jsonObject.has("weightUnit")) {
				merchantsProduct.setWeightUnit(jsonObject.getString("weightUnit"));
			}

			if (jsonObject.has("fromTime")) {
				merchantsProduct.fromTime = jsonObject.getString("fromTime");
			}
			if (jsonObject.has("toTime")) {
				merchantsProduct.toTime = jsonObject.getString("toTime");
			}

			if (jsonObject.has("newFrom")) {
				merchantsProduct.setNewFrom(jsonObject.getString("newFrom"));
			}
			if (jsonObject.has("newTo")) {
				merchantsProduct.setNewTo(jsonObject.getString("newTo"));
			}
			if (jsonObject.has("disabled")) {
				merchantsProduct.setDisabled(jsonObject.getString("disabled"));
			}
			/* images list */
			if (jsonObject.has("images")) {
				List<MerchantsImage> images = MerchantsImage.getMerchantsImages(jsonObject.getString("images"));
				// Stored even when empty, unlike in clone2Product.
				merchantsProduct.setProductImgs(images);
			}
			if (jsonObject.has("relatedProductSet")) {
				List<MerchantsProduct> reProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("relatedProductSet"));
				merchantsProduct.setRelatedProductSet(reProductSet);
			}
			if (jsonObject.has("crossSellsProductSet")) {
				List<MerchantsProduct> crossSellsProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("crossSellsProductSet"));
				merchantsProduct.setCrossSellsProductSet(crossSellsProductSet);
			}
			if (jsonObject.has("upSellsProductSet")) {
				List<MerchantsProduct> upSellsProductSet = getMerchantsProductsFromJsonArray(jsonObject.getString("upSellsProductSet"));
				merchantsProduct.setUpSellsProductSet(upSellsProductSet);
			}
			if (jsonObject.has("linkedTags")) {
				MechantsLinkedTags mechantsLinkedTags = MechantsLinkedTags.getMechantsLinkedTags(jsonObject.getString("linkedTags"));
				merchantsProduct.setLinkedTags(mechantsLinkedTags);
			}

			if (jsonObject.has("xOptions")) {
				List<XOptions> xOptionsList = XOptions.getXOptions(jsonObject.getString("xOptions"));
				merchantsProduct.setxOptionsList(xOptionsList);
			}

			if (jsonObject.has("pricing")) {
				MerchantsPricing merchantsPricing = MerchantsPricing.getMerchantsPricing(jsonObject.getString("pricing"));
				merchantsProduct.setPricing(merchantsPricing);
			}
			if (jsonObject.has("inventory")) {
				MerchantsInventory inventory = MerchantsInventory.getMerchantsInventory(jsonObject.getString("inventory"));
				merchantsProduct.setInventory(inventory);
			}
			if (jsonObject.has("image")) {
				MerchantsImage merchantsImage = MerchantsImage.getMerchantsImage(jsonObject.getString("image"));
				merchantsProduct.setProductImg(merchantsImage);
			}

			if (jsonObject.has("tag")) {
				String tag = jsonObject.getString("tag");
				merchantsProduct.setTag(tag);
			}
			if (jsonObject.has("brand")) {
				String brand = jsonObject.getString("brand");
				if (brand.equals("") || brand.equals("null")) {
					brand = "其它";
				}
				merchantsProduct.setBrand(brand);
			} else {
				merchantsProduct.setBrand("其它");
			}

			if (jsonObject.has("order")) {
				String orderStr = jsonObject.getString("order");
				ProductOrder productOrder = ProductOrder.getProductOrder(orderStr);
				merchantsProduct.setProductOrder(productOrder);
			}

			if (jsonObject.has("groupPricing")) {
				String json = jsonObject.getString("groupPricing");
				MerchantsGroupPricing groupPricing = MerchantsGroupPricing.getMerchantsGroupPricing(json);
				merchantsProduct.setGroupPricing(groupPricing);
			}
			return merchantsProduct;
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Null or empty input gives an empty list, never null, and products that come back null are
	 * skipped. An element that is not a JSON object makes the cast throw, and the catch turns that
	 * into an early stop: products before it are kept and the rest are lost.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromJsonArray(String jsonStr) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONArray arrayProducts = new JSONArray(jsonStr);
				int arrayProductslength = arrayProducts.length();
				for (int i = 0; i < arrayProductslength; i++) {
					// opt returns JSONObject.NULL for a JSON null entry, and that value fails the
					// cast as well.
					JSONObject productItem = (JSONObject) arrayProducts.opt(i);
					MerchantsProduct merchantsProduct = getMerchantsProduct(productItem);
					if (merchantsProduct != null)
						products.add(merchantsProduct);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return products;
	}

	/**
	 * Input that fails MousekeTools.isJsonString or has no options key gives an empty list;
	 * otherwise the text under options is handed to getMerchantsProductsFromStr, not to the JSON
	 * array reader.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromOptions(String jsonStr) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		if (MousekeTools.isJsonString(jsonStr)) {
			try {
				JSONObject jsonData = new JSONObject(jsonStr);
				if (jsonData.has("options")) {
					products = getMerchantsProductsFromStr(jsonData.getString("options"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return products;
	}

	/**
	 * Splits the text with MerStringOperator and parses each piece as one product object. A piece
	 * that is not valid JSON is skipped and the loop goes on, unlike
	 * getMerchantsProductsFromJsonArray, which stops at the first bad element.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromStr(String jsonStr) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

		if (jsonStr != null && !jsonStr.equals("")) {
			MerStringOperator merStringOperator = new MerStringOperator(jsonStr);
			while (merStringOperator.hasNext()) {
				try {
					String singleJson = merStringOperator.getStringBetweenTag();
					JSONObject produceJson = new JSONObject(singleJson);
					MerchantsProduct merchantsProduct = getMerchantsProduct(produceJson);
					if (merchantsProduct != null) {
						products.add(merchantsProduct);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return products;
	}

	/**
	 * Same splitting and per-piece skipping as the one-argument overload, plus an optional stock
	 * filter.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromStr(String jsonStr, boolean avaliableOnly) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

		if (jsonStr != null && !jsonStr.equals("")) {
			MerStringOperator merStringOperator = new MerStringOperator(jsonStr);
			while (merStringOperator.hasNext()) {
				try {
					String singleJson = merStringOperator.getStringBetweenTag();
					JSONObject produceJson = new JSONObject(singleJson);
					MerchantsProduct merchantsProduct = getMerchantsProduct(produceJson);
					if (merchantsProduct != null) {
						if (avaliableOnly) {
							// With avaliableOnly, only products whose default stock quantity is
							// above 0 are kept. Products with no inventory or no default entry
							// are skipped.
							if (merchantsProduct.getInventory() != null && merchantsProduct.getInventory().getDefaultInventory() != null
									&& merchantsProduct.getInventory().getDefaultInventory().quantity > 0) {
								products.add(merchantsProduct);
							}
						} else {
							products.add(merchantsProduct);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return products;
	}

	/**
	 * Returns a map with one entry, requestData, holding the JSON text. Only category, pid, name,
	 * sku and price come from the arguments; the rest are fixed values, including quantity 1,
	 * disabled set to true and zero coordinates. price is getSellPrice, so it depends on the
	 * stored login and member level at the moment of the call.
	 */
	public static Map<String, String> getMySelfPostMap(MerchantsProduct product, Merchants merchants) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject jsonData = new JSONObject();
		try {
			// With no Merchants, categoryId is the product's numeric cloud category id; otherwise
			// it is an object with the Merchants name and its id as boundBoothId, so the same key
			// carries two different shapes.
			if (merchants == null) {
				jsonData.put("categoryId", product.getCloudCategoryId());
			} else {
				JSONObject categroyData = new JSONObject();
				categroyData.put("name", merchants.getName());
				categroyData.put("boundBoothId", merchants.getId());
				jsonData.put("categoryId", categroyData);
			}
			jsonData.put("pid", product.getId());
			jsonData.put("name", product.getName());
			jsonData.put("quantity", 1);// 放商品的数量
			jsonData.put("shortDescription", "删除");
			// Current time in whole seconds: 1234567 ms becomes 1234.
			jsonData.put("startDate", System.currentTimeMillis() / 1000);
			jsonData.put("endDate", "");
			jsonData.put("brand", "");
			jsonData.put("sku", product.getSku());

			jsonData.put("eDelivery", "no");
			jsonData.put("weight", 0.0);
			jsonData.put("unit", "kg");
			jsonData.put("shipping", "0");
			jsonData.put("price", product.getSellPrice());
			jsonData.put("minPrice", "0");
			jsonData.put("maxPrice", "0");
			jsonData.put("latitude", 0.0);
			jsonData.put("longitude", 0.0);
			jsonData.put("fromChinaMap", "no");
			jsonData.put("city", "北京市");
			jsonData.put("region", "北京市");
			jsonData.put("country", "China");
			jsonData.put("metaKeywords", "");
			jsonData.put("disabled", true);
			jsonData.put("metaDescription", "");
			jsonData.put("attrList", "");
			jsonData.put("registry", new JSONArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postMap.put("requestData", jsonData.toString());
		return postMap;
	}

	/**
	 * getValueOtherAttr reparses this text on every call, and the parsers also unpack some of its
	 * entries into the string fields below.
	 */
	public String propertiesJson = "";

	/**
	 * Each of these holds the value field of one propertiesJson entry and stays empty when the
	 * entry is missing or the unpacking stopped before reaching it.
	 */
	public String registry_CLASSIFY_value = ""; // 场景
	public String registry_REGION_value = ""; // 区域
	public String registry_PRODUCTCLASSIFY = ""; // 商品分类
	public String SPECIFICATION = ""; // 规格参数
	public String MODEL = ""; // 型号
	public String REAL_RELATED = ""; // 面料对应编号
	/**
	 * Entry names looked up in propertiesJson by the parsers; REGION and CLASSIFY are written out
	 * inline instead.
	 */
	public static final String product_cateKey = "PRODUCT_CLASSIFY";
	public static final String product_SPECIFICATION = "SPECIFICATION";
	public static final String product_MODEL = "MODEL";
	public static final String product_REAL_RELATED = "REAL_RELATED";

	/**
	 * Parses the string under each wrapper's object key as a product and skips wrappers without
	 * that key. A product that fails to parse is added as null, so callers must check elements. A
	 * JSONException, for example from an invalid object string, stops the loop and keeps what was
	 * read; an invalid outer array gives an empty list.
	 */
	public static List<MerchantsProduct> getProductList(String orders) {
		List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
		try {
			JSONArray jsonArray = new JSONArray(orders);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("object")) {
					String objectStr = jsonObject.getString("object");
					merchantsProducts.add(getMerchantsProduct(new JSONObject(objectStr)));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsProducts;
	}

	public static void showProductDetails(Context context, MerchantsProduct currentProduct) {
		// The statics are written before displayNextUi is called, and currentProductId is cleared,
		// so the product object is the only one of the two that is set.
		MerchantsGoodsDetailsModule.currentProduct = currentProduct;
		MerchantsGoodsDetailsModule.currentProductId = null;
		MerchantsGoodsDetailsModule.payForPoint = CurrentApp.productDetailsWidthPoint();
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsGoodsDetailsModule, context);
	}

	public static void showProductDetailsById(Context context, String currentProductId) {
		// Id-based counterpart: currentProduct is cleared, so currentProductId is the only one of
		// the two that is set.
		MerchantsGoodsDetailsModule.currentProduct = null;
		MerchantsGoodsDetailsModule.currentProductId = currentProductId;
		MerchantsGoodsDetailsModule.payForPoint = CurrentApp.productDetailsWidthPoint();
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsGoodsDetailsModule, context);
	}

	public static void syncCurrentProduct(Context context, String productId, BaseTask.ResponseListener responseListener) {
		// The id is placed into the filter text as given, so productId "42" gives productIds=[42].
		// The runnable is posted to ThreadEngine, and the listener is attached to it before
		// posting.
		String filter = "productIds=[" + productId + "]";
		JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(filter, null, -1);
		AyRunnable runnable = new AyRunnable(context, AppHelper.GET_PRODUCTS_TASK, jsonObject);
		runnable.setResponseListener(responseListener);
		ThreadEngine.getTe().postRunnable(runnable);
	}

	public static final String P_TYPE = "P_TYPE";
	public static final String P_TIME_TYPE = "P_TIME_TYPE";
	public static final String P_WHETHER_APPOINTMENT = "P_WHETHER_APPOINTMENT";

	// 商品属性详细配置
	// 国内
	public static final String P_LIAN_XI_REN = "P_LIAN_XI_REN";
	public static final String P_LIAN_XI_DIAN_HUA = "P_LIAN_XI_DIAN_HUA";
	public static final String P_SERVICE_TIME = "P_SERVICE_TIME";
	public static final String P_NAPKINS_SERVICE = "P_NAPKINS_SERVICE";
	public static final String P_WIFI_SERVICE = "P_WIFI_SERVICE";
	public static final String P_PARKING_SERVICE = "P_PARKING_SERVICE";
	public static final String P_NIAN_YUE = "P_NIAN_YUE";
	public static final String P_DA_XIAO = "P_DA_XIAO";
	public static final String P_PACKING_SERVICE = "P_PACKING_SERVICE";

	// 国外
	public static final String P_JIA_GE = "P_JIA_GE";
	public static final String P_BRAND = "P_BRAND";
	public static final String P_CLASSIFY = "P_CLASSIFY";
	public static final String P_XING_HAO = "P_XING_HAO";
	public static final String P_REGION = "P_REGION";
	public static final String product_MEITUAN_PRICE = "P_MEITUAN_PRICE";

	public static final String CANGKULEIXING = "CANGKULEIXING";// 仓库性质
	public static final String P_CHANGE_QUANTITY = "P_CHANGE_QUANTITY";// 换购数量
	public static final String P_OTHER_PREFERENTIAL = "P_OTHER_PREFERENTIAL";// 其他优惠

	///// 兑换专用
	public static final String P_LIMITED_PURCHASING = "P_LIMITED_PURCHASING";// 限购
	public static final String P_LIMITED_USING_COUPON = "P_LIMITED_USING_COUPON";// 限制使用优惠券
	public static final String P_LIMITED_USING_PEOPLE = "P_LIMITED_USING_PEOPLE";// 限制使用人群

	///// 套餐指南
	public static final String P_PROTOCOL_MORE_INFOR = "P_PROTOCOL_MORE_INFOR";
	public static final String P_SHOW_INVOICE_INFOR = "P_SHOW_INVOICE_INFOR";
	public static final String P_TAKE_FOOD_AWAY = "P_TAKE_FOOD_AWAY";
	public static final String P_PACKAGE_MORE_INFOR = "P_PACKAGE_MORE_INFOR";
	//// 会展专用
	public static final String P_ZHI_WEI_MING_CHENG ="P_ZHI_WEI_MING_CHENG";
	public static final String P_NUMBER_OF_MEALS = "P_NUMBER_OF_MEALS";

	///// 保险专用
	public static final String P_INSURANCE_CLAUSE = "P_INSURANCE_CLAUSE";
	public static final String P_IMPORTANT_INFORM = "P_IMPORTANT_INFORM";
	public static final String P_NOT_AVAILABLE_DATE = "P_NOT_AVAILABLE_DATE";
	public static final String P_ABLIGATIONS = "P_ABLIGATIONS";

	/**
	 * Layout codes matched as cases in showProductDetailsBySpotlayout, each opening its own detail
	 * frame.
	 */
	public static final int spot_sape_dingzhi = 72; // 拍定制
	public static final int spot_sape_yuyue = 74; // 预约服务
	public static final int post_yes = 0;
	public static final int post_no = 1;

	public long getCloudCategoryId() {
		return cloudCategoryId;
	}

	public void setCloudCategoryId(long cloudCategoryId) {
		this.cloudCategoryId = cloudCategoryId;
	}

	public String getCloudCategoryName() {
		return cloudCategoryName;
	}

	public void setCloudCategoryName(String cloudCategoryName) {
		this.cloudCategoryName = cloudCategoryName;
	}

	public UserInfo getCloudAuthor() {
		return cloudAuthor;
	}

	public void setCloudAuthor(UserInfo cloudAuthor) {
		this.cloudAuthor = cloudAuthor;
	}

	public ProductOrder getProductOrder() {
		return productOrder;
	}

	public void setProductOrder(ProductOrder productOrder) {
		this.productOrder = productOrder;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public MerchantsProduct() {
		super();
	}

	public MerchantsImage getProductImg() {
		return productImg;
	}

	public void setProductImg(MerchantsImage productImg) {
		this.productImg = productImg;
	}

	public List<MerchantsProduct> getCrossSellsProductSet() {
		return crossSellsProductSet;
	}

	public void setCrossSellsProductSet(List<MerchantsProduct> crossSellsProductSet) {
		this.crossSellsProductSet = crossSellsProductSet;
	}

	public List<MerchantsProduct> getUpSellsProductSet() {
		return upSellsProductSet;
	}

	public void setUpSellsProductSet(List<MerchantsProduct> upSellsProductSet) {
		this.upSellsProductSet = upSellsProductSet;
	}

	public double getWeight() {
		return weight;
	}

	public String getWeightShowForWLSJ() {
		// Divides weight by 1000 and appends a fixed unit label; a weight of exactly 0 returns the
		// fixed placeholder instead. For example 2500 gives 2.5 and 1000 gives 1.0 before the
		// label, since the double is turned into text as is.
		String jinliang = "未填";
		double douWeight = (getWeight() / 1000.0);
		// Same test as douWeight != 0, so small weights still show: 1 gives 0.001.
		if (douWeight - 0 != 0.0) {
			jinliang = douWeight + "吨";
		}
		return jinliang;
	}

	public List<MerchantsProduct> getRelatedProductSet() {
		return relatedProductSet;
	}

	public void setRelatedProductSet(List<MerchantsProduct> relatedProductSet) {
		this.relatedProductSet = relatedProductSet;
	}

	public String getNewFrom() {
		return newFrom;
	}

	public MerchantsImage getFirstImg() {
		// Null when the list is null or empty.
		List<MerchantsImage> merchantsImages = getProductImgs();
		MerchantsImage merchantsImage = null;
		if (merchantsImages != null && merchantsImages.size() > 0) {
			merchantsImage = merchantsImages.get(0);
		}
		return merchantsImage;
	}

	public void setNewFrom(String newFrom) {
		this.newFrom = newFrom;
	}

	public String getNewTo() {
		return newTo;
	}

	public void setNewTo(String newTo) {
		this.newTo = newTo;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public MechantsLinkedTags getLinkedTags() {
		return linkedTags;
	}

	public void setLinkedTags(MechantsLinkedTags linkedTags) {
		this.linkedTags = linkedTags;
	}

	public MerchantsInventory getInventory() {
		return inventory;
	}

	public void setInventory(MerchantsInventory inventory) {
		this.inventory = inventory;
	}

	public MerchantsPricing getPricing() {
		return pricing;
	}

	public void setPricing(MerchantsPricing pricing) {
		this.pricing = pricing;
	}

	public boolean betweenSpecial() {
		// True only while the current time in seconds is before specialPriceTo, read as
		// epoch-seconds text; only the end is checked. Missing pricing, a missing default price or
		// text that does not parse leaves the end at 0, which the current time is past, so the
		// result is false.
		long specialPriceTo = 0;
		long currentTime = System.currentTimeMillis() / 1000;
		try {
			specialPriceTo = Long.parseLong(this.pricing.defaultPrice.specialPriceTo);
		} catch (Exception e) {
		}
		return currentTime < specialPriceTo;
	}

	public MerchantsGroupPricing getGroupPricing() {
		return groupPricing;
	}

	public void setGroupPricing(MerchantsGroupPricing groupPricing) {
		this.groupPricing = groupPricing;
	}

	public double getMeituanPrice() {
		// Parses the value getValueOtherAttr returns for the price attribute key; an empty or
		// non-numeric value leaves 0.
		double meituanPrice = 0;
		try {
			String price = getValueOtherAttr(product_MEITUAN_PRICE);
			meituanPrice = Double.parseDouble(price);
		} catch (Exception e) {
		}
		return meituanPrice;
	}

	public double getPrice() {
		// A null pricing or default price is caught and 0 returned, so 0 can mean either a zero
		// price or missing data.
		double price = 0;
		try {
			price = this.pricing.defaultPrice.price;
		} catch (Exception e) {
		}
		return price;
	}

	public double getSpecialPrice() {
		double specialPrice = 0;
		try {
			specialPrice = this.pricing.defaultPrice.specialPrice;
		} catch (Exception e) {
		}
		return specialPrice;
	}

	public double getShowPrice() {
		// Returns manufacturerRetailPrice, not the selling price; 0 when pricing data is missing.
		double manufacturerRetailPrice = 0;
		try {
			manufacturerRetailPrice = this.pricing.defaultPrice.manufacturerRetailPrice;
		} catch (Exception e) {
		}
		return manufacturerRetailPrice;
	}

	public String getEndOfTime() {
		// "0" covers missing pricing, but a present default price whose specialPriceTo is null
		// returns null.
		String time = "0";
		try {
			time = this.pricing.defaultPrice.specialPriceTo;
		} catch (Exception e) {
		}
		return time;
	}

	public int getPriority() {
		return priority;
	}

	// 有会员价格以会员价格显示没有以 特价显示没有以普通价格显示
	public double getSellPrice() {
		// Only the stored user's first member level name is compared, against every group pricing
		// name, and the last match wins because the loop does not stop. Without a match, or when
		// logged out, the special price is used while betweenSpecial holds, else the default
		// price. Example: level matching a group at 80, active special 90 and price 100 gives 80;
		// logged out gives 90. Any exception returns what was set so far, usually 0.
		boolean hasMember = false;
		double sellPrice = 0;
		try {
			if (DalratorLoginAdapter.hasLogin()) {
				UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
				if (user != null) {
					List<String> levels = user.getHuiyuanLevelName();
					if (levels != null && levels.size() > 0) {
						String level = levels.get(0);
						// A null pricing throws here, and the outer catch returns 0 even for a
						// logged-in member.
						List<MerchantsGroupPricing> merchantsGroupPricings = getPricing().getGroupPricings();
						if (merchantsGroupPricings != null) {
							for (MerchantsGroupPricing pricing : merchantsGroupPricings) {
								if (pricing.groupName != null && level.equals(pricing.groupName)) {
									hasMember = true;
									sellPrice = pricing.groupPrice;
								}
							}
						}
					}
				}
				// hasMember stays false when the user is missing, has no levels, the group
				// pricings are null or no name matched.
				if (!hasMember) {
					boolean betweenSpecial = betweenSpecial();
					if (betweenSpecial) {
						sellPrice = getSpecialPrice();
					} else {
						sellPrice = this.pricing.defaultPrice.price;
					}
				}
			} else {
				boolean betweenSpecial = betweenSpecial();
				if (betweenSpecial) {
					sellPrice = getSpecialPrice();
				} else {
					sellPrice = this.pricing.defaultPrice.price;
				}
			}

		} catch (Exception e) {
		}
		return sellPrice;
	}

	public int getGroupId() {
		// Uses the same match as getSellPrice and returns the id of the last group pricing whose
		// name equals the user's first level; 0 when logged out, without levels, with no match or
		// on any exception.
		int groupId = 0;
		try {
			if (DalratorLoginAdapter.hasLogin()) {
				UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
				if (user != null) {
					List<String> levels = user.getHuiyuanLevelName();
					if (levels != null && levels.size() > 0) {
						String level = levels.get(0);
						List<MerchantsGroupPricing> merchantsGroupPricings = getPricing().getGroupPricings();
						if (merchantsGroupPricings != null) {
							for (MerchantsGroupPricing pricing : merchantsGroupPricings) {
								if (pricing.groupName != null && level.equals(pricing.groupName)) {
									groupId = pricing.id;
								}
							}
						}
					}
				}

			}

		} catch (Exception e) {
		}
		return groupId;
	}

	// 没有登录PopUpDialog的时候显示的最低起售
	public int getMinQty() {
		// Starts at 1, which is what comes back when anything on the path throws, for example a
		// product with no inventory or no default inventory entry. A matching member group
		// supplies qtyAbove; otherwise the default inventory's minimumQty is used.
		int minQty = 1;
		boolean hasMember = false;
		try {
			if (DalratorLoginAdapter.hasLogin()) {
				UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
				if (user != null) {
					List<String> levels = user.getHuiyuanLevelName();
					if (levels != null && levels.size() > 0) {
						String level = levels.get(0);
						List<MerchantsGroupPricing> merchantsGroupPricings = getPricing().getGroupPricings();
						if (merchantsGroupPricings != null) {
							for (MerchantsGroupPricing pricing : merchantsGroupPricings) {
								if (pricing.groupName != null && level.equals(pricing.groupName)) {
									hasMember = true;
									minQty = pricing.qtyAbove;
								}
							}
						}
					}
				}
				if (!hasMember) {
					// Reached for logged-in users without a matching group, so they get the same
					// minimum as logged-out users.
					minQty = getInventory().getDefaultInventory().minimumQty;
				}
			} else {
				minQty = getInventory().getDefaultInventory().minimumQty;
			}

		} catch (Exception e) {
		}
		return minQty;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getSpotLayout() {
		return spotLayout;
	}

	public void setSpotLayout(int spotLayout) {
		this.spotLayout = spotLayout;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	public void setShippingPrice(double shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public int getTotalMainSold() {
		return totalMainSold;
	}

	public void setTotalMainSold(int totalMainSold) {
		this.totalMainSold = totalMainSold;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public List<MerchantsImage> getProductImgs() {
		return productImgs;
	}

	public void setProductImgs(List<MerchantsImage> productImgs) {
		this.productImgs = productImgs;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSku() {
		return sku;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Reparses propertiesJson on each call. Unlike the parsers, it reads the entry with
	 * getJSONObject, so the entry must be a nested object; a string-encoded entry, a missing key,
	 * a missing value field or invalid text all give an empty string, with JSON errors printed.
	 */
	public String getValueOtherAttr(String key) {
		if (propertiesJson != null) {
			try {
				JSONObject userProperty = new JSONObject(this.propertiesJson);
				if (userProperty.has(key)) {
					JSONObject productJson = userProperty.getJSONObject(key);
					if (productJson.has("value")) {
						return productJson.getString("value");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * 140 and the default branch open the goods details module, 140 with payForPoint forced to
	 * true and the default with CurrentApp.productDetailsWidthPoint() as in showProductDetails.
	 * 72, 74, 141 and 203 set BaseProductDetailsModule.currentProduct and open their own frames.
	 * The unset values -1 and 0 go to the default.
	 */
	public void showProductDetailsBySpotlayout(Context context) {
		AyLog.d("商品详情_spotlayout", spotLayout + "");
		// This overwrites the field, not a local copy, so once the condition holds the product
		// keeps 141 for later calls and for serialization.
		if (!AppFlags.keepSpotLayout && CurrentApp.cAisYiXiang()) {
			spotLayout = 141;
		}
		switch (spotLayout) {
		case 140:
			MerchantsGoodsDetailsModule.currentProduct = this;
			MerchantsGoodsDetailsModule.currentProductId = null;
			MerchantsGoodsDetailsModule.payForPoint = true;
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsGoodsDetailsModule, context);
			break;
		// 国内的预约服务详情
		case spot_sape_yuyue:
			// These branches pass the product only through BaseProductDetailsModule.currentProduct
			// and leave the MerchantsGoodsDetailsModule statics as they were.
			BaseProductDetailsModule.currentProduct = this;
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Sape_product_yuyue, context);
			break;
		// 国内的定制详情
		case spot_sape_dingzhi:
			BaseProductDetailsModule.currentProduct = this;
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Sape_product_dingzhi, context);
			break;
		case 203:
			BaseProductDetailsModule.currentProduct = this;
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_Quanmin_PointMoney_ProductDetails, context);
			break;
		case 141:
			BaseProductDetailsModule.currentProduct = this;
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Product_Details_Yixiang, context);
			break;
		// 其他
		default:
			MerchantsGoodsDetailsModule.currentProduct = this;
			MerchantsGoodsDetailsModule.currentProductId = null;
			MerchantsGoodsDetailsModule.payForPoint = CurrentApp.productDetailsWidthPoint();
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsGoodsDetailsModule, context);
			break;
		}
	}

	public void syncCurrentProduct(Context context) {
		// Same fetch as the static overload but for this product's id and with no response
		// listener set, so no result is delivered back through this call.
		String filter = "productIds=[" + getId() + "]";
		JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(filter, null, -1);
		AyRunnable runnable = new AyRunnable(context, AppHelper.GET_PRODUCTS_TASK, jsonObject);
		ThreadEngine.getTe().postRunnable(runnable);
	}
}
