/*
 * Models a product category parsed from JSON: scalar fields plus nested lists of images, two
 * product lists and booth merchants, each handed to that type's own parser. Three list builders
 * feed JSON objects into one of two per-object factories, and the isFront variant skips every
 * nested list, leaving those fields null. After parsing, getAllProducts and getFrontProducts merge
 * the cloud and regular product lists, cloud products first. The class is Serializable but
 * declares no serialVersionUID, so the runtime computes one from the class shape.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsCategory implements Serializable {

	/**
	 * 标签
id:流水索引
name:类别名称
priority:优先级

cloudProducts:实体(云端)商品列表

products:虚拟商品列表

categoryImgs:商品类别图片列表

boothsList:商圈对象集合 
	 */
	String id;
	String name;
	String tag;
	int priority;
	String disabled;
	/**
	 * Both product lists stay null when their key is absent or when the isFront factory builds the
	 * category; getAllProducts copes with that.
	 */
	List<MerchantsProduct> cloudProducts;
	List<MerchantsProduct> products;
	List<MerchantsImage> categoryImgs;
	List<Merchants> boothsList;
	String description;
	
	int suggestionLevel;
	
	/**
	 * Builds one category per array element with the full factory. Per-object errors are swallowed
	 * inside getMerchantsCategory, so the catch here only fires when the text is not a JSON array,
	 * which returns an empty list.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromJsonArray(
			String mcs) {
		List<MerchantsCategory> categories = new ArrayList<MerchantsCategory>();
		if (null == mcs || (null != mcs && mcs.equals(""))) {
			return categories;
		}
		try {
			JSONArray array = new JSONArray(mcs);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = (JSONObject) array.opt(i);
				MerchantsCategory category = getMerchantsCategory(object);
				categories.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}
	
	/**
	 * Same loop as the single-argument overload, passing isFront through so that true yields
	 * lightweight categories with no nested lists.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromJsonArray(
			String mcs, boolean isFront) {
		List<MerchantsCategory> categories = new ArrayList<MerchantsCategory>();
		if (null == mcs || (null != mcs && mcs.equals(""))) {
			return categories;
		}
		try {
			JSONArray array = new JSONArray(mcs);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = (JSONObject) array.opt(i);
				MerchantsCategory category = getMerchantsCategory(object, isFront);
				categories.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}
	
	
	/**
	 * Instead of a JSON array, walks a string of several JSON objects separated by
	 * MerStringOperator; each piece is parsed on its own, so a piece that fails JSON parsing is
	 * logged and skipped while the others are still added.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromStr(String mcs) {
		List<MerchantsCategory> categories = new ArrayList<MerchantsCategory>();
		if (null == mcs || (null != mcs && mcs.equals(""))) {
			return categories;
		}
		MerStringOperator sb = new MerStringOperator(mcs);
		while (sb.hasNext()) {
			try {
				String str = sb.getStringBetweenTag();
				JSONObject object = new JSONObject(str);
				MerchantsCategory category = getMerchantsCategory(object);
				categories.add(category);
			} catch (JSONException e) {
				e.printStackTrace();
				AyLog.d("Merchants", "categories e => " + e.getMessage());
			}
		}
		AyLog.d("Merchants", "categories size => " + categories.size());
		return categories;
	}
	
	
	
	
	
	/**
	 * Each key is read only if present; a JSONException on any key stops the remaining reads but
	 * still returns the partly filled category, so this never returns null. For example, a
	 * non-numeric priority keeps id and name but leaves tag, description and every nested list
	 * unset.
	 */
	public static MerchantsCategory getMerchantsCategory(JSONObject object) {
		MerchantsCategory category = new MerchantsCategory();
		try {
			if (object.has("id")) {
				category.setId(object.getString("id"));
			}
			if (object.has("name")) {
				category.setName(object.getString("name"));
			}
			if (object.has("priority")) {
				category.setPriority(object.getInt("priority"));
			}
			if (object.has("tag")) {
				category.setTag(object.getString("tag"));
			}
			if (object.has("suggestionLevel")) {
				category.setSuggestionLevel(object.getInt("suggestionLevel"));
			}
			if (object.has("disabled")) {
				category.setDisabled(object.getString("disabled"));
			}
			if (object.has("description")) {
				category.setDescription(object.getString("description"));
			}
			if (object.has("images")) {
				category.setCategoryImgs(MerchantsImage
						.getMerchantsImages(object.getString("images")));
			}
			if (object.has("products")) {
				category.setProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray((object.getString("products"))));
			}
			if (object.has("cloudProducts")) {
				category.setCloudProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray((object
								.getString("cloudProducts"))));
			}
			if (object.has("booths")) {
				category.setBoothsList(Merchants.getMerchantsFromJsonArray((object
						.getString("booths"))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return category;
	}
	
	/**
	 * Scalar keys are read exactly as in the single-argument factory; isFront true skips images,
	 * products, cloudProducts and booths entirely.
	 */
	public static MerchantsCategory getMerchantsCategory(JSONObject object, boolean isFront) {
		MerchantsCategory category = new MerchantsCategory();
		try {
			if (object.has("id")) {
				category.setId(object.getString("id"));
			}
			if (object.has("name")) {
				category.setName(object.getString("name"));
			}
			if (object.has("priority")) {
				category.setPriority(object.getInt("priority"));
			}
			if (object.has("tag")) {
				category.setTag(object.getString("tag"));
			}
			if (object.has("suggestionLevel")) {
				category.setSuggestionLevel(object.getInt("suggestionLevel"));
			}
			if (object.has("disabled")) {
				category.setDisabled(object.getString("disabled"));
			}
			if (object.has("description")) {
				category.setDescription(object.getString("description"));
			}
			if (!isFront) {
				if (object.has("images")) {
					category.setCategoryImgs(MerchantsImage
							.getMerchantsImages(object.getString("images")));
				}
				if (object.has("products")) {
					category.setProducts(MerchantsProduct
							.getMerchantsProductsFromJsonArray((object.getString("products"))));
				}
				if (object.has("cloudProducts")) {
					category.setCloudProducts(MerchantsProduct
							.getMerchantsProductsFromJsonArray((object
									.getString("cloudProducts"))));
				}
				if (object.has("booths")) {
					category.setBoothsList(Merchants.getMerchantsFromJsonArray((object
							.getString("booths"))));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return category;
	}
	
	
	/**
	 * Returns the first count items of the merged list, or the merged list itself when it holds
	 * count or fewer; any count of 0 or less gives an empty list. Example: 2 cloud and 3 regular
	 * products with count 3 gives both cloud products and the first regular one.
	 */
	public List<MerchantsProduct> getFrontProducts(int count) {
		List<MerchantsProduct> list = getAllProducts();
		if (list.size() > count) {
			List<MerchantsProduct> ls = new ArrayList<MerchantsProduct>();
			for (int i = 0; i < count; i++) {
				ls.add(list.get(i));
			}
			return ls;
		} else {
			return list;
		}
	}
	
	/**
	 * Copies references into a fresh list, cloud products before regular ones, skipping null or
	 * empty sublists; the result is never null, and adding to it does not change the category's
	 * own lists.
	 */
	public List<MerchantsProduct> getAllProducts() {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		if (null != cloudProducts && cloudProducts.size() > 0) {
			for (MerchantsProduct bi : cloudProducts) {
				list.add(bi);
			}
		}
		if (null != products && products.size() > 0) {
			for (MerchantsProduct bi : products) {
				list.add(bi);
			}
		}
		return list;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getDisabled() {
		return disabled;
	}
	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
	public List<MerchantsProduct> getCloudProducts() {
		return cloudProducts;
	}
	public void setCloudProducts(List<MerchantsProduct> cloudProducts) {
		this.cloudProducts = cloudProducts;
	}
	public List<MerchantsProduct> getProducts() {
		return products;
	}
	public void setProducts(List<MerchantsProduct> products) {
		this.products = products;
	}
	public List<MerchantsImage> getCategoryImgs() {
		return categoryImgs;
	}
	public void setCategoryImgs(List<MerchantsImage> categoryImgs) {
		this.categoryImgs = categoryImgs;
	}
	public List<Merchants> getBoothsList() {
		return boothsList;
	}
	public void setBoothsList(List<Merchants> boothsList) {
		this.boothsList = boothsList;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSuggestionLevel() {
		return suggestionLevel;
	}
	public void setSuggestionLevel(int suggestionLevel) {
		this.suggestionLevel = suggestionLevel;
	}
	
	
}
