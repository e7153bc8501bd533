/*
 * Maps bid JSON onto WuliushijieGoodsBid: the JSONObject overload copies each known key when
 * present, and the String overload parses an array and runs that overload on every element.
 * hasDeal turns the integer deal flag into a boolean.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieGoodsBid {
	/**
	 * (int):是否成交,
	 */
	public int deal;
	/**
	 * (String):错误消息,
	 */
	public String message;
	/**
	 * (String):商品标题,
	 */
	public String title;
	/**
	 * (double):喊价,
	 */
	public double price;
	/**
	 * (long):出价编号,
	 */
	public long bidId;
	/**
	 * (int):到期时间,
	 */
	public int expired;
	/**
	 * (int):成交时间,
	 */
	public int dealDate;
	/**
	 * (int):开始时间
	 */
	public int start;
	/**
	 * (UserInfo):卖家
	 */
	public UserInfo seller;

	/**
	 * Returns null for a null object. Absent keys keep Java defaults (0, 0.0, null); a wrong-typed
	 * value throws, so the returned bid holds only the fields read before it, and the error is
	 * logged.
	 */
	public static WuliushijieGoodsBid getWuliushijieGoodsBids(JSONObject obj) {
		if (obj == null)
			return null;
		WuliushijieGoodsBid bid = new WuliushijieGoodsBid();
		try {
			if (obj.has("bidId")) {
				bid.bidId = obj.getLong("bidId");
			}
			if (obj.has("deal")) {
				bid.deal = obj.getInt("deal");
			}
			if (obj.has("dealDate")) {
				bid.dealDate = obj.getInt("dealDate");
			}
			if (obj.has("expired")) {
				bid.expired = obj.getInt("expired");
			}
			if (obj.has("start")) {
				bid.start = obj.getInt("start");
			}
			if (obj.has("message")) {
				bid.message = obj.getString("message");
			}
			if (obj.has("price")) {
				bid.price = obj.getDouble("price");
			}
			if (obj.has("title")) {
				bid.title = obj.getString("title");
			}
			if (obj.has("seller")) {
				bid.seller = UserInfo.getUserInfo(obj.getString("seller"));
			}
			if (obj.has("buyer")) {
				bid.seller = UserInfo.getUserInfo(obj.getString("buyer"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("WuliushijieGoodsBid", e.getMessage());
		}
		return bid;
	}

	public static List<WuliushijieGoodsBid> getWuliushijieGoodsBids(String bidsString) {
		if (bidsString == null || "".equals(bidsString) || "null".equals(bidsString))
			return null;
		List<WuliushijieGoodsBid> bids = new ArrayList<WuliushijieGoodsBid>();
		try {
			JSONArray fromArray = new JSONArray(bidsString);
			int length = fromArray.length();
			for (int i = 0; i < length; i++) {
				// optJSONObject returns null for a non-object element, and the overload maps that
				// to null, so the list can hold null entries.
				bids.add(getWuliushijieGoodsBids(fromArray.optJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("WuliushijieGoodsBid", e.getMessage());
		}
		return bids;
	}

	/**
	 * True only when deal is exactly 1; 0 or any other value gives false.
	 */
	public boolean hasDeal() {
		boolean dealDone = false;
		switch (this.deal) {
		case 1:
			dealDone = true;
			break;
		}
		return dealDone;
	}
}
