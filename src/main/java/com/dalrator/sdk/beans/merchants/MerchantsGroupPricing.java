/*
 * Describes one tier of quantity-based pricing and the price group it belongs to, parsed either
 * from a single JSON object or from an array of them. Both parsers copy only present keys with the
 * same field mapping, so absent ints and the price stay 0 and the name stays null.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.engine.MousekeTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数量价格组合
 */
public class MerchantsGroupPricing implements Serializable {
	/**
	 * id，
qtyAbove，
groupPrice：层级价格
groupId
groupName
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public int qtyAbove;
	public double groupPrice;
	public int groupId;
	public String groupName;
	
	/**
	 * Never returns null: text that MousekeTools.isJsonString rejects skips parsing and yields an
	 * all-default tier, and a JSON error partway keeps only the fields read before it, in the
	 * order id, groupPrice, qtyAbove, groupId, groupName.
	 */
	public static MerchantsGroupPricing getMerchantsGroupPricing(String mgps) {
		MerchantsGroupPricing groupPricing = new MerchantsGroupPricing();
		if (MousekeTools.isJsonString(mgps)) {
			try {
				JSONObject object = new JSONObject(mgps);
				if (object.has("id")) {
					groupPricing.id = object.getInt("id");
				}
				if (object.has("groupPrice")) {
					groupPricing.groupPrice = object.getDouble("groupPrice");
				}
				if (object.has("qtyAbove")) {
					groupPricing.qtyAbove = object.getInt("qtyAbove");
				}
				if (object.has("groupId")) {
					groupPricing.groupId = object.getInt("groupId");
				}
				if (object.has("groupName")) {
					groupPricing.groupName = object.getString("groupName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return groupPricing;
	}
	
	/**
	 * Unlike the single parser there is no up-front string check; a JSONException from the array
	 * text or from any element ends the loop and returns the tiers collected so far, so bad array
	 * text gives an empty list.
	 */
	public static List<MerchantsGroupPricing> getMerchantsGroupPricings(String mgps) {
		List<MerchantsGroupPricing> list = new ArrayList<MerchantsGroupPricing>();
		try {
			JSONArray array = new JSONArray(mgps);
	        int len = array.length();
	        JSONObject object = null;
	        for(int i = 0; i < len;i++){
	        	object = (JSONObject) array.opt(i);
	        	MerchantsGroupPricing groupPricing = new MerchantsGroupPricing();
	        	if (object.has("id")) {
					groupPricing.id = object.getInt("id");
				}
				if (object.has("groupPrice")) {
					groupPricing.groupPrice = object.getDouble("groupPrice");
				}
				if (object.has("qtyAbove")) {
					groupPricing.qtyAbove = object.getInt("qtyAbove");
				}
				if (object.has("groupId")) {
					groupPricing.groupId = object.getInt("groupId");
				}
				if (object.has("groupName")) {
					groupPricing.groupName = object.getString("groupName");
				}
				list.add(groupPricing);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
