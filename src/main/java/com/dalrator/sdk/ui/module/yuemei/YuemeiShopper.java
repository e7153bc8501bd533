/*
 * Parses a JSON object whose members are JSON-object strings into shopper records, each holding
 * creation, tiedDate and tiedUser.
 */
package com.dalrator.sdk.ui.module.yuemei;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class YuemeiShopper {

	public String creation;
	public String tiedDate;
	public UserInfo tiedUser;

	/**
	 * Any exception ends parsing silently and returns the records collected so far. Malformed
	 * top-level JSON therefore gives an empty list.
	 */
	public static List<YuemeiShopper> getYuemeiShoppers(String json) {
		List<YuemeiShopper> list = new ArrayList<YuemeiShopper>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> its = jsonObject.keys();
			while (its.hasNext()) {
				String key = its.next();
				JSONObject object = new JSONObject(jsonObject.getString(key));
				YuemeiShopper asker = new YuemeiShopper();
				// Keys that are absent leave the matching fields null.
				if (object.has("creation")) asker.creation = object.getString("creation");
				if (object.has("tiedDate")) asker.tiedDate = object.getString("tiedDate");
				if (object.has("tiedUser")) asker.tiedUser = UserInfo.getUserInfo(object.getString("tiedUser"));
				list.add(asker);

			}
		} catch (Exception e) {

		}
		return list;
	}

}
