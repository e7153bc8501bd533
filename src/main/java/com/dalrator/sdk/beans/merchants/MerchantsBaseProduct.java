/*
 * Turns a JSON array string into a list of MerchantsProduct objects, copying each known key
 * through the product's setters and handing the nested images and pricing values to the
 * MerchantsImage and MerchantsPricing parsers. The public fields declared here are not filled by
 * this parser, which builds MerchantsProduct instances instead. Null or empty input gives an empty
 * list, never null.
 */
package com.dalrator.sdk.beans.merchants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsBaseProduct {
	
	public String tag;
	public int id;
	public String name;
	public String sku;
	public String description;
	public String shortDescription;
	public double weight;
	public String weightUnit;
	public String newFrom;
	public String newTo;
	public double shippingPrice;
	public String priority;
	public String disabled;
	
	/**
	 * A JSONException from the array text or from any element stops the loop and returns the
	 * products parsed so far; for example, a bad key in the third element leaves a two-item list.
	 */
	public static List<MerchantsProduct> getMerchantsBaseProducts(String mps) {
		List<MerchantsProduct> ls = new ArrayList<MerchantsProduct>();
		if (null == mps || (null != mps && mps.equals(""))) {
			return ls;
		}
		try {
	        JSONArray array = new JSONArray(mps);
	        int len = array.length();
	        JSONObject object = null;
	        for(int i = 0; i < len;i++){
	        	// Each element is parsed into a MerchantsProduct, which is then added to ls.
	        	// The returned list therefore holds one product per array element.
	        	MerchantsProduct merchantsProduct = new MerchantsProduct();
	        	object = (JSONObject) array.opt(i);
	        	if(object.has("id")){
	        		merchantsProduct.setId(object.getInt("id"));
	        	}
				if(object.has("name")){
					merchantsProduct.setName(object.getString("name"));
				}
				if(object.has("sku")){
					merchantsProduct.setSku(object.getString("sku"));
				}
				// getInt accepts a numeric string such as "5", but a non-numeric priority throws
				// and ends the whole parse at this element.
				if(object.has("priority")){
					merchantsProduct.setPriority(object.getInt("priority"));
				}
				if(object.has("description")){
					merchantsProduct.setDescription(object.getString("description"));
				}
				if(object.has("shortDescription")){
					merchantsProduct.setShortDescription(object.getString("shortDescription"));
				}
				if(object.has("weight")){
					merchantsProduct.setWeight(object.getDouble("weight"));
				}
				if (object.has("shippingPrice")) {
					merchantsProduct.setShippingPrice(object.getDouble("shippingPrice"));
				}
				if(object.has("weightUnit")){
					merchantsProduct.setWeightUnit(object.getString("weightUnit"));
				}
				if(object.has("newFrom")){
					merchantsProduct.setNewFrom(object.getString("newFrom"));
				}
				if(object.has("newTo")){
					merchantsProduct.setNewTo(object.getString("newTo"));
				}
				if(object.has("disabled")){
					merchantsProduct.setDisabled(object.getString("disabled"));
				}
				// The nested value is passed on as a string and parsed again by the nested class's
				// own method, which builds its own list or object.
				if(object.has("images")){
					merchantsProduct.setProductImgs(MerchantsImage.getMerchantsImages(object.getString("images")));
				}
				if (object.has("pricing")) {
					merchantsProduct.setPricing(MerchantsPricing.getMerchantsPricing(object.getString("pricing")));
				}
				if (object.has("tag")) {
					merchantsProduct.tag = object.getString("tag");
				}
				ls.add(merchantsProduct);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return ls;
	}
	
}
