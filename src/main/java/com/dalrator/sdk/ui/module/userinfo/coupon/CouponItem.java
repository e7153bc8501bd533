/*
 * Holds one coupon's fields as parsed from its JSON text, with status codes for usable, used and
 * recycled coupons. getCouponItem fills only the fields whose keys are present, and
 * getArrayInOrder turns a list of items back into a JSON array of their codes.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import com.dalrator.sdk.tools.AyLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponItem {
	
	/**
	 * Values compared against the status field.
	 */
	public static final int canUse = 0;
	public static final int hasUse = 1;
	public static final int hasRecycle = 2;
	
	public String after;
	public String before;
	public String code;
	public String htmlPageUID;
	public long id;
	public String modification;
	public String name;
	public int status;
	public double value;
	
	/**
	 * Keeps list order, so codes[i] is the code of couponItems.get(i); a null or empty list
	 * returns null, not an empty array.
	 */
	public static JSONArray getArrayInOrder(List<CouponItem> couponItems) {
		JSONArray codes = null;
		if(null != couponItems){
			int size = couponItems.size();
			if(size != 0){
				codes = new JSONArray();
				try {
					for (int i = 0; i < size; i++) {
						codes.put(couponItems.get(i).code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return codes;
	}
	
	public static CouponItem getCouponItem(String string){
		CouponItem couponItem = null;
		// Null, empty and "[]" input yield null; any other input yields an item, even when parsing
		// fails.
		if(null != string && !"".equals(string) && !"[]".equals(string)){
			couponItem = new CouponItem();
			try {
				JSONObject obj = new JSONObject(string);
				if(obj.has("after")){
					couponItem.after = obj.getString("after");
				}
				if(obj.has("before")){
					couponItem.before = obj.getString("before");
				}
				if(obj.has("code")){
					couponItem.code = obj.getString("code");
				}
				if(obj.has("value")){
					couponItem.value = obj.getDouble("value");
				}
				if(obj.has("htmlPageUID")){
					String htmlPageUID = obj.getString("htmlPageUID");
					// The text "null", which is what getString returns for a JSON null, is stored
					// as an empty string instead.
					couponItem.htmlPageUID = htmlPageUID.equals("null") ?"":htmlPageUID;
				}
				if(obj.has("id")){
					couponItem.id = obj.getLong("id");
				}
				if(obj.has("modification")){
					couponItem.modification = obj.getString("modification");
				}
				if(obj.has("name")){
					couponItem.name = obj.getString("name");
				}
				if(obj.has("status")){
					couponItem.status = obj.getInt("status");
				}
				
			} catch (Exception e) {
				// On a parse error the fields read so far are kept, and the partly filled item is
				// still returned.
				e.printStackTrace();
				 AyLog.d("优惠券", e.getMessage());
			}
		}
		return couponItem;
	}

	@Override
	public String toString() {
		return "CouponItem [after=" + after + ", before=" + before + ", code="
				+ code + ", htmlPageUID=" + htmlPageUID + ", id=" + id
				+ ", modification=" + modification + ", name=" + name
				+ ", status=" + status + ", value=" + value + "]";
	}

}
