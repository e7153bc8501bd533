/*
 * Coupon record built from a JSON array of objects by the static getCouponsFromJson, with plain
 * getters and setters otherwise. Each key that is present is copied into its field, and absent
 * keys leave Java defaults (0 or null). hasUsed is the only derived state: it starts false and
 * becomes true when "number" is 0 or cannot be read as an int.
 */
package com.dalrator.sdk.beans;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldCoupon {

	/**
	 * Fields are package-private; outside the package they are reached through the accessors
	 * below.
	 */
	long id;
	int number;
	String couponCode;
	int couponRest;
	String couponUseEndTime;
	String couponUseStartTime;
	int couponNumForEveryBody;
	String couponDesc;
	String startDate;
	String endDate;
	/**
	 * Public and set only by the parser; setNumber does not update it.
	 */
	public boolean hasUsed=false;

	String title;
	String subtitle;
	long parentId;
	String modifyTime;
	String couponKey;
	int usedNumber;

	/**
	 * Returns every coupon parsed before the first JSONException and never null: a malformed array
	 * gives an empty list, while an error in the third element keeps the first two.
	 */
	public static List<OldCoupon> getCouponsFromJson(String json) {
		List<OldCoupon> couponList = new ArrayList<OldCoupon>();
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0, len=ja.length(); i < len; i++) {
				OldCoupon coupon = new OldCoupon();
				coupon.hasUsed = false;
				JSONObject jo = (JSONObject) ja.opt(i);
				if (jo.has("id")) {
					coupon.setId(jo.getLong("id"));
				}
				// org.json getInt also accepts numeric strings, so "3" stores 3 with hasUsed
				// false, while "x" throws and stores 0 with hasUsed true; a missing key leaves
				// number 0 but hasUsed false.
				if (jo.has("number")) {
					try {
						int number = jo.getInt("number");
						coupon.setNumber(number);
						if (number == 0) {
							coupon.hasUsed = true;// 用完了
						}
					} catch (Exception e) {
						coupon.setNumber(0);
						coupon.hasUsed = true;// 用完了
					}
				}
				// option5 to option7 hold the code, remaining count and per-person count, option3
				// and option4 the usage start and end, option8 and option9 the start and end
				// dates; these reads have no inner catch, so a non-numeric option6 or option7 ends
				// the whole parse.
				if (jo.has("option5")) {
					coupon.setCouponCode(jo.getString("option5"));
				}
				if (jo.has("option6")) {
					coupon.setCouponRest(jo.getInt("option6"));
				}
				if (jo.has("option7")) {
					coupon.setCouponNumForEveryBody(jo.getInt("option7"));
				}
				if (jo.has("option3")) {
					coupon.setCouponUseStartTime(jo.getString("option3"));
				}
				if (jo.has("option4")) {
					coupon.setCouponUseEndTime(jo.getString("option4"));
				}
				
				if (jo.has("option8")) {
					coupon.setStartDate(jo.getString("option8"));
				}
				if (jo.has("option9")) {
					coupon.setEndDate(jo.getString("option9"));
				}
				
				if (jo.has("description")) {
					coupon.setCouponDesc(jo.getString("description"));
				}
				if (jo.has("title")) {
					coupon.setTitle(jo.getString("title"));
				}
				if (jo.has("subtitle")) {
					coupon.setSubtitle(jo.getString("subtitle"));
				}
				if (jo.has("parentId")) {
					coupon.setParentId(jo.getLong("parentId"));
				}
				// The source key is spelled "modifdatetime".
				if (jo.has("modifdatetime")) {
					coupon.setModifyTime(jo.getString("modifdatetime"));
				}
				if (jo.has("couponKey")) {
					coupon.setCouponKey(jo.getString("couponKey"));
				}
				// An unreadable usedNumber counts as 0 and negatives clamp to 0, so -2 and "x"
				// both store 0.
				if (jo.has("usedNumber")) {
					int usedNumber = 0;
					try {
						usedNumber = jo.getInt("usedNumber");
					} catch (Exception e) {

					}
					AyLog.d("Coupon", "usedNumber-->" + usedNumber);
					if (usedNumber < 0) {
						usedNumber = 0;
					}
					coupon.setUsedNumber(usedNumber);
				}
				couponList.add(coupon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("Coupon", e.getMessage());
		}
		return couponList;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public String getCouponKey() {
		return couponKey;
	}

	public int getCouponNumForEveryBody() {
		return couponNumForEveryBody;
	}

	public int getCouponRest() {
		return couponRest;
	}

	public String getCouponUseEndTime() {
		return couponUseEndTime;
	}

	public String getCouponUseStartTime() {
		return couponUseStartTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public long getId() {
		return id;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public int getNumber() {
		return number;
	}

	public long getParentId() {
		return parentId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public int getUsedNumber() {
		return usedNumber;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public void setCouponKey(String couponKey) {
		this.couponKey = couponKey;
	}

	public void setCouponNumForEveryBody(int couponNumForEveryBody) {
		this.couponNumForEveryBody = couponNumForEveryBody;
	}

	public void setCouponRest(int couponRest) {
		this.couponRest = couponRest;
	}

	public void setCouponUseEndTime(String couponUseEndTime) {
		this.couponUseEndTime = couponUseEndTime;
	}

	public void setCouponUseStartTime(String couponUseStartTime) {
		this.couponUseStartTime = couponUseStartTime;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsedNumber(int usedNumber) {
		this.usedNumber = usedNumber;
	}
	

}
